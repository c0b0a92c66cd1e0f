/*
 * Takes one order from creation to payment. onCreate reads the order inputs from the intent
 * extras, builds the pay countdown, then calls createOrder; its orderID is stored, handed to
 * setOrderIdInterface and starts the countdown. The pay button does nothing until orderId exists
 * and, when the city needs a driving license, until the photo has gone through two calls, upload
 * and then updateLicense. payOrder asks the server first and only on success calls Billing.pay; a
 * paid order cancels the countdown and moves to PayProgressActivity.
 */
package com.cynedor.app.main.tool.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.entity.UploadLicense;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.HttpUtils;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.ButtonTimeCountDay;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import billing.Billing;
import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单：下单、按城市要求上传行驶证、支付。
 * 未支付就离开（返回或倒计时结束）时以 "orderId" 交回订单号，由生成订单页取消该订单。
 */
public class SubmitOrdersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 支付方式
     */
    private static final int PAY_TYPE = 1;
    /**
     * 订单支付时限（毫秒）
     */
    private static final long PAY_TIME_LIMIT = 15 * 60 * 1000;

    /**
     * Log tag used for the createOrder response.
     */
    private String TAG = "SubmitOrdersActivity";
    private String orderCode, uniqueCode, current_city, plate_num, vin_num, engine_num;
    private String isNeedDrivingLicense;
    /**
     * Bundle.getDouble returns 0.0 when the extra is missing, so the price then shows as 0.0.
     */
    private Double totalPrice;
    /**
     * Null until createOrder parses an orderID; pay clicks and leave() both check it.
     */
    private String orderId;
    /**
     * Turns true only when updateLicense succeeds, not after the upload alone, and is never reset.
     */
    private boolean licenseUploaded = false;

    private TextView tv_city, tv_plate_num, tv_total_price, tv_count_down, bt_pay;
    private LinearLayout lin_upload_license;
    private ImageView iv_license;
    private View contentView;
    private AlertDialog photoDialog;
    /**
     * imgUri and licenseFile are set by takePhoto and read back when request 5 returns; imgUri
     * also becomes the preview image.
     */
    private Uri imgUri;
    private File licenseFile;

    private ButtonTimeCountDay timeCount;
    /**
     * Must be set before createOrder succeeds, since the success handler calls setId on it
     * directly.
     */
    private SetOrderIdInterface setOrderIdInterface;
    /**
     * One Gson instance shared by the license-upload handler.
     */
    private Gson gson = new Gson();

    /**
     * 订单号生成后交给倒计时，倒计时结束时随结果带回
     */
    public interface SetOrderIdInterface {
        void setId(String id);
    }

    public void setSetOrderIdInterface(SetOrderIdInterface setOrderIdInterface) {
        this.setOrderIdInterface = setOrderIdInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_orders);
        initTitle();
        initView();
        intitData();
        // intitData runs first because createOrder's success handler uses the countdown it builds.
        createOrder();
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "提交订单");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button takes the same path as the system back key.
                leave();
            }
        });
    }

    private void initView() {
        tv_city = (TextView) findViewById(R.id.tv_submit_city);
        tv_plate_num = (TextView) findViewById(R.id.tv_submit_plate_num);
        tv_total_price = (TextView) findViewById(R.id.tv_submit_total_price);
        tv_count_down = (TextView) findViewById(R.id.tv_submit_count_down);
        lin_upload_license = (LinearLayout) findViewById(R.id.lin_upload_license);
        iv_license = (ImageView) findViewById(R.id.iv_license);
        bt_pay = (TextView) findViewById(R.id.bt_submit_pay);
        lin_upload_license.setOnClickListener(this);
        bt_pay.setOnClickListener(this);

        // The photo-source view is inflated once and reused by the dialog; its camera and album
        // entries route through onClick.
        contentView = LayoutInflater.from(this).inflate(R.layout.alert_avatar_layout, null);
        ((TextView) contentView.findViewById(R.id.title_photo)).setText("上传行驶证");
        contentView.findViewById(R.id.alter_avatar_layout_tv_camera).setOnClickListener(this);
        contentView.findViewById(R.id.alter_avatar_layout_tv_album).setOnClickListener(this);
    }

    private void intitData() {
        Bundle bundle = getIntent().getExtras();
        orderCode = bundle.getString("orderCode");
        uniqueCode = bundle.getString("uniqueCode");
        totalPrice = bundle.getDouble("totalPrice");
        current_city = bundle.getString("city");
        plate_num = bundle.getString("plate_num");
        vin_num = bundle.getString("vin");
        engine_num = bundle.getString("engine_num");
        isNeedDrivingLicense = bundle.getString("isNeedDrivingLicense");

        tv_city.setText(current_city);
        tv_plate_num.setText(plate_num);
        // String.valueOf prints the raw double, e.g. 100.0 shows as "100.0" and 12.5 as "12.5".
        tv_total_price.setText(String.valueOf(totalPrice));
        // 该城市代缴需要行驶证时才显示上传
        lin_upload_license.setVisibility("需要".equals(isNeedDrivingLicense) ? View.VISIBLE : View.GONE);
        // 倒计时在构造时登记为订单号的接收者
        timeCount = new ButtonTimeCountDay(PAY_TIME_LIMIT, 1000, this);
        timeCount.setBt(tv_count_down);
    }

    /**
     * 生成订单，成功后开始支付倒计时
     */
    private void createOrder() {
        if (!isNetworkConnected()) {
            // With no network no order is made, so orderId stays null: pay clicks are ignored and
            // leave() returns no order id.
            return;
        }
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().createOrder(current_city, plate_num, engine_num, vin_num, orderCode, uniqueCode,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        if (response != null) {
                            LogUtils.v(TAG, "createOrder=" + response.toString());
                            ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                            if (apiCallResult.isSuccess()) {
                                try {
                                    // The data string must be a JSON object with an orderID key;
                                    // if the key is missing, getString throws before the
                                    // assignment, orderId stays null and the countdown never
                                    // starts.
                                    orderId = new JSONObject(apiCallResult.getDataString()).getString("orderID");
                                    setOrderIdInterface.setId(orderId);
                                    // The countdown starts only after the id has been handed to
                                    // setOrderIdInterface.
                                    timeCount.start();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(SubmitOrdersActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_upload_license:
                showPhotoDialog();
                break;
            case R.id.alter_avatar_layout_tv_camera:
                // These entries live in the dialog's view, so showPhotoDialog has already run and
                // photoDialog is not null here.
                photoDialog.dismiss();
                takePhoto();
                break;
            case R.id.alter_avatar_layout_tv_album:
                photoDialog.dismiss();
                choosePhotoFromAlbum();
                break;
            case R.id.bt_submit_pay:
                // Taps before an order exists are ignored silently.
                if (orderId == null) {
                    break;
                }
                // Pay is held only when the flag equals the literal 需要 and no license has been
                // accepted yet; any other flag value, including null, skips this check.
                if ("需要".equals(isNeedDrivingLicense) && !licenseUploaded) {
                    Toast.makeText(this, "请先上传行驶证", Toast.LENGTH_SHORT).show();
                    break;
                }
                payOrder();
                break;
        }
    }

    /**
     * 服务端支付订单，再交给支付
     */
    private void payOrder() {
        // The server-side pay call comes first; Billing.pay runs only if it reports success, with
        // the same orderId and PAY_TYPE.
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().payOrder(PAY_TYPE, orderId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        Billing.pay(orderId, PAY_TYPE, new Billing.Callback() {
                            @Override
                            public void onResult(boolean paid, String msg) {
                                // A payment not completed only shows Billing's message; the
                                // countdown keeps running and pay can be tried again.
                                if (paid) {
                                    paid();
                                } else {
                                    Toast.makeText(SubmitOrdersActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(SubmitOrdersActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付成功：查看代缴进度
     */
    private void paid() {
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        // Cancelling stops the countdown before it can expire and hand the order id back for
        // cancellation.
        timeCount.cancel();
        // 已支付的订单不交回订单号，生成订单页就不会取消它
        setResult(RESULT_OK);
        // The progress screen starts before finish, so the user lands there rather than back on
        // the caller.
        startActivity(new Intent(this, PayProgressActivity.class));
        finish();
    }

    private void showPhotoDialog() {
        // The dialog is built once around contentView and reused on later taps.
        if (photoDialog == null) {
            photoDialog = new AlertDialog.Builder(this).create();
            photoDialog.setView(contentView);
            photoDialog.setCanceledOnTouchOutside(true);
        }
        photoDialog.show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new file name from the current milliseconds, so earlier photos are
        // not overwritten.
        licenseFile = new File(Environment.getExternalStorageDirectory(),
                "license_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        imgUri = Uri.fromFile(licenseFile);
        //指定照片保存路径（SD卡）
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
        // With no camera app resolvable nothing happens and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Request code 5 marks a camera result; album picks use 6, and onActivityResult
            // switches on these two.
            startActivityForResult(intent, 5);
        }
    }

    private void choosePhotoFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 6);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the camera, uploads nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5:
                // The camera wrote to licenseFile, so the upload sends that file and the preview
                // uses imgUri.
                uploadLicense(licenseFile, imgUri);
                break;
            case 6:
                if (data != null && data.getData() != null) {
                    // The picked image is saved to a file by Util.saveToFile for the upload, while
                    // the picked content URI is kept for the preview.
                    uploadLicense(Util.saveToFile(this, data.getData(), "license_"), data.getData());
                }
                break;
        }
    }


    /**
     * 上传行驶证照片，再把它更新为该车的行驶证
     */
    private void uploadLicense(File file, final Uri uri) {
        WebServiceUtils.getInstance().initHeader();
        RequestParams params = new RequestParams();
        // The vin sent is the one from the intent extras.
        params.put("vin", vin_num);
        try {
            params.put("license", file);
        } catch (FileNotFoundException e) {
            // RequestParams.put throws FileNotFoundException for a missing file; then only a toast
            // shows, and neither the request nor the dialog starts.
            Toast.makeText(this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressUtil.showWaittingDialog(this);
        HttpUtils.getInstance().httpPostWebServiceJson(URLTools.URL_UPLOAD_LICENSE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        UploadLicense uploadLicense = gson.fromJson(apiCallResult.getDataString(), UploadLicense.class);
                        updateLicense(uploadLicense, uri);
                        // Returning here keeps the progress dialog open; updateLicense's callbacks
                        // close it.
                        return;
                    }
                    Toast.makeText(SubmitOrdersActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // Reached on a null body or a non-success result, so the dialog is closed here.
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateLicense(UploadLicense uploadLicense, final Uri uri) {
        // This second call uses the vin and lid from the upload response, not vin_num.
        WebServiceUtils.getInstance().updateLicese(uploadLicense.getVin(), uploadLicense.getLid(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Only here does the pay gate open and the preview show the photo.
                        licenseUploaded = true;
                        iv_license.setImageURI(uri);
                        Toast.makeText(SubmitOrdersActivity.this, "行驶证上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SubmitOrdersActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(SubmitOrdersActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 未支付离开：交回订单号（倒计时结束时 ButtonTimeCountDay 同样以 37 交回）
     */
    private void leave() {
        // Without an order id the screen finishes with no result set, so the caller gets the
        // default RESULT_CANCELED.
        if (orderId != null) {
            Intent intent = new Intent();
            intent.putExtra("orderId", orderId);
            setResult(37, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back always goes through leave(), so an unpaid order id is handed back with code
        // 37.
        leave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the countdown once the screen is gone; after paid() it has
        // already been cancelled.
        timeCount.cancel();
    }
}
