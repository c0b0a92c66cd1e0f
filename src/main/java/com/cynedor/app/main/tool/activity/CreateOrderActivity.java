/*
 * Builds an order summary from the violation entries passed in the launching intent. It shows the
 * entries in a list, joins their order and unique codes with "|", and totals the service charge
 * plus each entry's fee. onCreate runs initTitle, initView, init and intitData in that order, so
 * the views and listeners exist before data fills them. The pay button forwards the joined codes,
 * the total and the vehicle details to SubmitOrdersActivity. Any result that comes back carrying
 * data triggers a cancel request for the returned order id.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.tool.adapter.illegalOrderAdapter;
import com.cynedor.app.main.tool.entity.CityEntity;
import com.cynedor.app.main.tool.entity.CreateOrderEntity;
import com.cynedor.app.main.tool.entity.IllegalDetailEntity;
import com.cynedor.app.main.tool.entity.cityList;
import com.cynedor.app.view.ListViewForScrollView;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.FreeAccountDialog;
import com.cynedor.app.view.dialog.MessageDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 生成订单
 */

public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {
    private ListViewForScrollView mListView;
    private TextView tv_chargeAmount_order;
    private TextView tv_feeAmount_order;
    /**
     * Sum of chargeAmount and every entry's fee, filled once by calculate; the pay button does
     * nothing while this is exactly 0.0.
     */
    private Double totalPrice = 0.0;
    private TextView bt_pay_order, tv_total_price_wait;
    private List<IllegalDetailEntity> illegalDetailEntities = new ArrayList<>();
    private illegalOrderAdapter mIllegalOrderAdapter;
    /**
     * Service charge read from the intent extras; it counts once toward totalPrice, not once per
     * entry.
     */
    private Double chargeAmount = 0.0;
    /**
     * Sum of the entry fees alone, shown separately from the charge.
     */
    private Double totalFeeAmount = 0.0;
    /**
     * Pipe-joined order codes of all entries in list order, built by getOrderCode; it stays empty
     * when the list is null or empty.
     */
    private String orderCode = "";
    private String uniqueCode = "";
    /**
     * Default value only; intitData replaces it with the intent extra, which is null if that extra
     * is absent.
     */
    private String isNeedDrivingLicense = "不需要";
    private Gson gson;
    private CreateOrderEntity mCreateOrderEntity;
    private MessageDialog mMessageDialog;
    private View contentView;
    private final int success = 1;
    private final int fail = 0;
    private CheckBox check_box_certificates;
    private ImageView freeAccount_tip;
    private FreeAccountDialog mFreeAccountDialog;
    private ScrollView order_scrollView;
    private TextView title_photo, tv_alter_from_camera, tv_alter_from_album;
    private String current_city, vin_num, engine_num, plate_num;
    private List<cityList> mCityLists;
    private Handler handler;
    private Uri imgUri, uri_photo;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        initTitle();
        initView();
        // init must follow initView because it attaches listeners to views that initView looks up.
        init();
        // Runs last because it writes into the text views and list that initView found.
        intitData();
    }

    private void init() {
        mFreeAccountDialog = new FreeAccountDialog(this);
        bt_pay_order.setOnClickListener(this);
        freeAccount_tip.setOnClickListener(this);
        check_box_certificates.setOnClickListener(this);
        mMessageDialog = new MessageDialog(this);
        gson = new Gson();
    }

    private void initView() {
        // Inflated detached with a null parent, so its views exist for the click wiring below
        // without becoming part of this screen's layout.
        contentView = LayoutInflater.from(this).inflate(R.layout.alert_avatar_layout, null);
        title_photo = (TextView) contentView.findViewById(R.id.title_photo);
        tv_alter_from_camera = (TextView) contentView.findViewById(R.id.alter_avatar_layout_tv_camera);
        tv_alter_from_album = (TextView) contentView.findViewById(R.id.alter_avatar_layout_tv_album);

        mListView = (ListViewForScrollView) findViewById(R.id.listview_create_order);
        tv_chargeAmount_order = (TextView) findViewById(R.id.tv_chargeAmount_order);
        tv_feeAmount_order = (TextView) findViewById(R.id.tv_feeAmount_order);
        bt_pay_order = (TextView) findViewById(R.id.bt_pay_order);
        check_box_certificates = (CheckBox) findViewById(R.id.check_box_certificates);
        tv_total_price_wait = (TextView) findViewById(R.id.tv_total_price_wait);
        freeAccount_tip = (ImageView) findViewById(R.id.freeAccount_tip);
        order_scrollView = (ScrollView) findViewById(R.id.order_scrollView);
        title_photo.setText("上传行驶证");
        order_scrollView.smoothScrollBy(0, 0);
        tv_alter_from_camera.setOnClickListener(this);
        tv_alter_from_album.setOnClickListener(this);

    }

    /**
     * Expects the launching intent to carry extras: chargeAmount, city, vin, engine_num,
     * plate_num, isNeedDrivingLicense and the illegalDetailEntities list.
     */
    private void intitData() {
        Bundle bundle = getIntent().getExtras();
        chargeAmount = bundle.getDouble("chargeAmount");
        current_city = bundle.getString("city");
        vin_num = bundle.getString("vin");
        engine_num = bundle.getString("engine_num");
        plate_num = bundle.getString("plate_num");
        isNeedDrivingLicense = bundle.getString("isNeedDrivingLicense");
        tv_chargeAmount_order.setText(String.valueOf(chargeAmount));
        // The list arrives as a Serializable and is cast without a check; if the extra is absent
        // it is null, and the code-joining and calculate steps then skip their work.
        illegalDetailEntities = (List<IllegalDetailEntity>) bundle.getSerializable("illegalDetailEntities");
        mIllegalOrderAdapter = new illegalOrderAdapter(this, illegalDetailEntities);
        mListView.setAdapter(mIllegalOrderAdapter);
        mIllegalOrderAdapter.notifyDataSetChanged();
        // The codes are joined before calculate runs, and all three steps rely on
        // illegalDetailEntities having just been set.
        getOrderCode();
        getUniqueCode();
        calculate();
    }

    /**
     * Walks each city group's list and copies the flag of the first city whose name equals
     * current_city. The labelled break ends both loops at that first match; with no match, the
     * flag keeps its previous value.
     */
    private void isNeedDrivingLicense() {
        // 找到当前城市后停止全部查找
        outer:
        for (int i = 0; i < mCityLists.size(); i++) {
            for (CityEntity mCityEntity : mCityLists.get(i).getCitylist()) {
                if (mCityEntity.getCityname().equals(current_city)) {
                    isNeedDrivingLicense = mCityEntity.getIsNeedDrivingLicense();
                    if (isNeedDrivingLicense.equals("需要")) {

                    }
                    break outer;
                }
            }
        }
    }

    /**
     * Example: entries with order codes A, B and C give "A|B|C". The separator goes before every
     * entry except the first, so there is no leading or trailing pipe, and a single entry gives
     * just its own code. It appends to the field's current value, so it relies on running once,
     * from intitData.
     */
    private void getOrderCode() {
        if (illegalDetailEntities != null) {
            for (int i = 0; i < illegalDetailEntities.size(); i++) {
                if (i > 0) {
                    if (i < illegalDetailEntities.size()) {
                        orderCode = orderCode + "|";

                    }
                }
                orderCode = orderCode + illegalDetailEntities.get(i).getOrderCode();
            }
        }
    }

    /**
     * Joins the unique codes the same way getOrderCode joins order codes, so position n in one
     * string belongs to the same entry as position n in the other.
     */
    private void getUniqueCode() {
        if (illegalDetailEntities != null) {
            for (int i = 0; i < illegalDetailEntities.size(); i++) {
                if (i > 0) {
                    if (i < illegalDetailEntities.size()) {
                        uniqueCode = uniqueCode + "|";

                    }
                }
                uniqueCode = uniqueCode + illegalDetailEntities.get(i).getUniqueCode();
            }
        }
    }


    private void initTitle() {
        TitlebarUtil.setTitle(this, "生成订单");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateOrderActivity.this.finish();
            }
        });
        TitlebarUtil.showRightFirstButton(this).setText("服务说明");
        TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateOrderActivity.this, WebActivity.class);
                intent.putExtra("url", "http://api.vehicle-app.example/car_life.html");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.freeAccount_tip:
                showDialog();
                break;
            case R.id.bt_pay_order:
                // Compared exactly with 0.0, so the button does nothing when there are no entries
                // and the charge is zero.
                if (totalPrice != 0.0) {
                    Intent intent = new Intent(this, SubmitOrdersActivity.class);
                    intent.putExtra("orderCode", orderCode);
                    intent.putExtra("uniqueCode", uniqueCode);
                    intent.putExtra("totalPrice", totalPrice);
                    intent.putExtra("city", current_city);
                    intent.putExtra("plate_num", plate_num);
                    intent.putExtra("vin", vin_num);
                    intent.putExtra("engine_num", engine_num);
                    intent.putExtra("cityList", (Serializable) mCityLists);
                    intent.putExtra("isNeedDrivingLicense", isNeedDrivingLicense);
                    // Sent with request code 36, but onActivityResult does not check it.
                    startActivityForResult(intent, 36);
                }
                break;
        }
    }

    /**
     * Whenever the returned intent is not null, the order id it carries is sent to cancelOrder,
     * whatever the requestCode or resultCode. A confirmation toast appears only when the reply
     * reports success.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d("CreateOrderActivity", "requestCode=" + requestCode + "resultCode=" + resultCode);
        if (data != null) {
            orderId = data.getStringExtra("orderId");

            //cancelOrder
            WebServiceUtils.getInstance().cancelOrder(orderId, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            Toast.makeText(CreateOrderActivity.this, "订单取消成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Shows the server's raw response text as the toast message.
                    Toast.makeText(CreateOrderActivity.this, responseString, Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Both callbacks only dismiss the dialog and ignore their content argument; the dialog is
     * shown after they are set.
     */
    private void showDialog() {
        mFreeAccountDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String content) {
                if (mFreeAccountDialog != null) {
                    mFreeAccountDialog.dismiss();
                }
            }

            @Override
            public void executeCommit(String content) {
                mFreeAccountDialog.dismiss();

            }
        });
        mFreeAccountDialog.show();
    }

    /**
     * Adds to the current field values, so it relies on running once from intitData while both
     * totals start at 0.0. Example: a charge of 10.0 with fees 5 and 7.5 gives totalPrice 22.5 and
     * totalFeeAmount 12.5. Each fee goes through Double.valueOf.
     */
    private void calculate() {

        if (illegalDetailEntities != null) {
            // The charge is added once before the loop and only when the list exists; with a null
            // list both totals stay 0.0 and their views are not set.
            totalPrice = totalPrice + chargeAmount;
            for (int i = 0; i < illegalDetailEntities.size(); i++) {
                IllegalDetailEntity product = illegalDetailEntities.get(i);
                totalPrice = totalPrice + (Double.valueOf(product.getFeeAmount()));
                totalFeeAmount = totalFeeAmount + (Double.valueOf(product.getFeeAmount()));
            }
            tv_total_price_wait.setText(String.valueOf(totalPrice));
            tv_feeAmount_order.setText(String.valueOf(totalFeeAmount));
            LogUtils.e("price", totalPrice + "");
        }

    }

}
