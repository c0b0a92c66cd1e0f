/*
 * Runs a traffic-violation lookup screen where the user picks a city and enters the plate suffix,
 * frame number and engine number. City data comes from the CityDataHolder cache or, failing that,
 * from a network call; the city whose name equals locCity becomes the initial selection, and
 * CityListActivity results can replace it later. loadView sets each input's hint, length limit and
 * keyboard limit from the selected city's plate prefix and its frame and engine length codes.
 * checkNum validates the fields against those same codes, then commitInfor sends the query and
 * opens IllegalDetailActivity with the parsed results. A custom KeyboardUtil keyboard replaces the
 * system soft input, and touching any non-EditText view closes it.
 */
package com.cynedor.app.main.tool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.tool.adapter.IllegalAdapter;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.main.tool.entity.CityEntity;
import com.cynedor.app.main.tool.entity.CityListEntity;
import com.cynedor.app.main.tool.entity.IllegalDetailEntity;
import com.cynedor.app.main.tool.entity.cityList;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.KeyboardUtil;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.TouchImageView;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.NotSupportCityDialog;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the city row, check button, progress link, both tip icons
 * and the dialog close icon; onClick dispatches them by view id.
 */
public class CheckIllegalActivity extends BaseActivity implements View.OnClickListener {
    private TextView current_city;
    private TextView licence;
    private TextView licence_fiest_num;
    private MaterialEditText licence_num;
    private MaterialEditText vin_num;
    private MaterialEditText engine_num;
    private TextView btn_check;
    /**
     * Shown when a city returned from the city list is not supported; it is created in init,
     * before any activity result can arrive.
     */
    private NotSupportCityDialog notSupportCityDialog;

    private Context context;
    /**
     * 自定义软键盘
     */
    private KeyboardUtil keyboardUtil;
    private Gson gson;

    /**
     * Currently selected city that drives loadView, checkNum and commitInfor; it stays null until
     * the city data yields a match for locCity or the user picks a city.
     */
    private CityEntity cityEntity;
    private Intent intent;

    /**
     * Replaced with the parsed result list on each successful query and handed to
     * IllegalDetailActivity as a Serializable extra.
     */
    private List<IllegalDetailEntity> illegalDetailEntities = new ArrayList<>();

    private AlertDialog alertDialogTip;
    /**
     * Lives inside dialogView, so its image is swapped before each showTipDialog call to show the
     * matching sample.
     */
    TouchImageView img_tip;
    private CityListEntity cityListEntity;
    /**
     * Gson target type built once in init for deserializing the result array into an ArrayList of
     * IllegalDetailEntity.
     */
    private Type listType;
    /**
     * Matched exactly against each city name to choose the initial city; if no name matches, no
     * city is selected and the form keeps its layout defaults.
     */
    private String locCity = "深圳";
    private GoogleApiClient client;

    /**
     * Grouped city data from the server, kept after initCityData so isNeedDrivingLicense can
     * search it by city name.
     */
    private List<cityList> cityList;
    private TextView tv_check_progress;
    //驾驶证判定
    private String isNeedDrivingLicense="不需要";

    /**
     * 弹出框
     */
    private View dialogView;

    private IllegalAdapter illegalAdapter;
    private ImageView img_vin;
    private ImageView img_engine;
    private ImageView iv_dialog_close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before init, because init can call loadView synchronously from cached
        // data and loadView writes into the views found here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_illegal);

        initTitle();
        initView();
        init();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The custom keyboard is not the system input method, so it is closed explicitly when the
        // screen goes to the background.
        if (isKeyboardShowing()) {
            closeKeyboard();
        }
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "查违章");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right title button opens the query history screen.
        TitlebarUtil.showRightFirstButton(this).setText("查询记录");
        TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckIllegalActivity.this, QueryRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    private void init() {
        gson = new Gson();
        intent = new Intent();
        // Uses city data cached by an earlier load when present, and falls back to the network
        // otherwise.
        cityListEntity = CityDataHolder.getInstance().getData();
        // The anonymous TypeToken subclass captures the full generic type, which Gson needs to
        // build typed list elements.
        listType = new TypeToken<ArrayList<IllegalDetailEntity>>() {
        }.getType();
        if (cityListEntity != null) {
            initCityData(cityListEntity);
        } else {
            getCityInfo();
        }
        notSupportCityDialog = new NotSupportCityDialog(this);

    }

    private void initView() {
        LinearLayout lin_loaction_city = (LinearLayout) findViewById(R.id.lin_location_city);
        current_city = (TextView) findViewById(R.id.text_city_name);
        licence = (TextView) findViewById(R.id.text_licence);//车牌前缀
        licence_fiest_num = (TextView) findViewById(R.id.text_licence_fiest_num);
        licence_num = (MaterialEditText) findViewById(R.id.edit_licence_num);
        vin_num = (MaterialEditText) findViewById(R.id.edit_vin_num);
        engine_num = (MaterialEditText) findViewById(R.id.edit_engine_num);
        btn_check = (TextView) findViewById(R.id.btn_finish);
        img_vin = (ImageView) findViewById(R.id.img_vin);
        img_engine = (ImageView) findViewById(R.id.img_engine);
        tv_check_progress = (TextView) findViewById(R.id.tv_check_progress);

        // Inflated once with no parent and reused by every tip dialog; img_tip and the close icon
        // are looked up inside it.
        dialogView = LayoutInflater.from(this).inflate(R.layout.driver_license_sample_layout, null);
        img_tip = (TouchImageView) dialogView.findViewById(R.id.img_tip);
        iv_dialog_close= (ImageView) dialogView.findViewById(R.id.driver_license_sample_layout_iv_dialog_close);
        // Installs the close-keyboard-on-touch handler across the whole view tree under lin_ui.
        setupUI(findViewById(R.id.lin_ui));
        lin_loaction_city.setOnClickListener(this);
        btn_check.setOnClickListener(this);
        tv_check_progress.setOnClickListener(this);

        img_vin.setOnClickListener(this);
        img_engine.setOnClickListener(this);
        iv_dialog_close.setOnClickListener(this);
    }

    /**
     * Runs only while the network is connected; otherwise nothing is requested and cityEntity
     * stays null.
     */
    private void getCityInfo() {
        if (isNetworkConnected()) {
            ProgressUtil.showWaittingDialog(this);
            WebServiceUtils.getInstance().getCities(new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        // The waiting dialog is closed only on a non-null response.
                        ProgressUtil.closeWaittingDialog();
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            cityListEntity = gson.fromJson(apiCallResult.getDataString(), CityListEntity.class);
                            // Caching the parsed list lets later instances of this screen skip the
                            // request through the init branch.
                            CityDataHolder.getInstance().setData(cityListEntity);
                            initCityData(cityListEntity);
                        } else {
                            Toast.makeText(CheckIllegalActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(CheckIllegalActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(CheckIllegalActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Flattens the grouped list into a single city list and selects the city named by locCity.
     */
    private void initCityData(CityListEntity data) {
        cityList = data.getCityList();
        List<CityEntity> mCityList = getProvince(cityList);
        initLocationCity(mCityList);
    }

    /**
     * Linear scan where the first name match wins and later duplicates are ignored; with no match,
     * neither cityEntity nor the views change.
     */
    public void initLocationCity(List<CityEntity> provinceList) {
        for (int i = 0; i < provinceList.size(); i++) {
            if (locCity.equals(provinceList.get(i).getCityname())) {
                cityEntity = provinceList.get(i);
                loadView(cityEntity);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any result that carries data is read as a city pick
        // under the extra key "cityEntity".
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            cityEntity = (CityEntity) data.getSerializableExtra("cityEntity");
            if (!cityEntity.isSupported()) {
                // Commit does nothing and cancel only dismisses the dialog; the unsupported city
                // is still loaded below, and loadView disables the check button for it.
                notSupportCityDialog.setData(new UpdateDialogOperate() {
                    @Override
                    public void executeCommit(String content) {
                    }

                    @Override
                    public void executeCancel(String content) {
                        if (notSupportCityDialog != null) {
                            notSupportCityDialog.dismiss();
                        }

                    }

                });
                notSupportCityDialog.show();
            }
            // The fields are cleared because the new city's length rules can differ from the old
            // ones.
            licence_num.setText("");
            vin_num.setText("");

            engine_num.setText("");
            loadView(cityEntity);
        }
    }

    /**
     * Plate prefix length selects the layout: a one-character prefix expects six more characters,
     * while a two-character prefix "XY" shows "X" in licence and "Y" in licence_fiest_num and
     * expects five more.
     */
    private void loadView(CityEntity cityEntity) {
        current_city.setText(cityEntity.getCityname());

        if (cityEntity.getPlatePrefix().length() == 1) {
            licence_num.setHint("车牌号后6位");
            licence_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            licence_fiest_num.setVisibility(View.INVISIBLE);
            licence.setText(cityEntity.getPlatePrefix());
            // Returning false lets the EditText handle the touch normally; showMyKeyboard replaces
            // the field's filters, so after the first touch the keyboard limit passed here (6 or
            // 5) is the one that applies.
            licence_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(licence_num, 6);
                    return false;
                }
            });

        } else if (cityEntity.getPlatePrefix().length() == 2) {
            licence_num.setHint("车牌号后5位");
            licence_fiest_num.setVisibility(View.VISIBLE);
            licence_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            String name = cityEntity.getPlatePrefix().toString();
            licence.setText(name.substring(0, 1));
            licence_fiest_num.setText(name.substring(1, name.length()));

            licence_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(licence_num, 5);
                    return false;
                }
            });

        }

        // Frame length codes as handled here: "99" requires a full 17-character number, "0" makes
        // the field optional with a 17-character cap, and any other value n asks for the last n
        // characters.
        if (cityEntity.getFrameLen().toString().equals("99")) {
            LinearLayout vin = (LinearLayout) findViewById(R.id.lin_no_need_vin);
            vin.setVisibility(View.VISIBLE);
            vin_num.setHint("请输入17位车架号");
            vin_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});

            vin_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(vin_num, 17);
                    return false;
                }
            });
        } else if (cityEntity.getFrameLen().toString().equals("0")) {
            LinearLayout vin = (LinearLayout) findViewById(R.id.lin_no_need_vin);
            vin.setVisibility(View.VISIBLE);
            vin_num.setHint("车架号(选填)");
            vin_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
            vin_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    showMyKeyboard(vin_num, 17);
                    return false;
                }
            });

            
        } else {

            LinearLayout vin = (LinearLayout) findViewById(R.id.lin_no_need_vin);
            vin.setVisibility(View.VISIBLE);
            vin_num.setHint("车架号后" + cityEntity.getFrameLen().toString() + "位");
            // Example: a frame length of "6" gives a six-character hint, filter and keyboard
            // limit; a non-numeric value makes parseInt throw NumberFormatException.
            int length = Integer.parseInt(cityEntity.getFrameLen().toString());

            vin_num.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
            vin_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(vin_num, length);
                    return false;
                }
            });

        }


        // Engine length codes mirror the frame codes, but no LengthFilter is set here, so the cap
        // only applies once showMyKeyboard installs it; both "99" and "0" pass a keyboard limit of
        // 99.
        if (cityEntity.getEngineLen().toString().equals("99")) {
            LinearLayout vin = (LinearLayout) findViewById(R.id.lin_no_need_engine);
            vin.setVisibility(View.VISIBLE);
            engine_num.setHint("请输入完整的发动机号");
            engine_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(engine_num, 99);
                    return false;
                }
            });
        } else if (cityEntity.getEngineLen().toString().equals("0")) {
            LinearLayout vin = (LinearLayout) findViewById(R.id.lin_no_need_engine);
            vin.setVisibility(View.VISIBLE);
            engine_num.setHint("发动机号(选填)");
            engine_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(engine_num, 99);
                    return false;
                }
            });
        } else {
            LinearLayout vin = (LinearLayout) findViewById(R.id.lin_no_need_engine);
            vin.setVisibility(View.VISIBLE);
            int  length = Integer.parseInt(cityEntity.getEngineLen().toString());
            engine_num.setHint("发动机号后" + length + "位");
            engine_num.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showMyKeyboard(engine_num, length);
                    return false;
                }
            });
        }
        // The check button is enabled only for supported cities.
        if (cityEntity.isSupported()) {
            btn_check.setEnabled(true);
        } else {
            btn_check.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_location_city:
                intent = new Intent(this, CityListActivity.class);
                // Request code 25 opens the city list, and the picked city comes back through
                // onActivityResult.
                startActivityForResult(intent, 25);
                break;
            case R.id.img_vin:
                // Both tip icons share one dialog and one image view, so the image must be set
                // before the dialog is shown.
                img_tip.setImageResource(R.drawable.driver_license_sample);

                showTipDialog();
                break;
            case R.id.img_engine:
                img_tip.setImageResource(R.drawable.img_tip_engine);
                showTipDialog();
                break;
            case R.id.btn_finish:
                checkNum();
                break;
            case R.id.tv_check_progress:
                Intent intent = new Intent(this, PayProgressActivity.class);
                startActivity(intent);
                break;
            case R.id.driver_license_sample_layout_iv_dialog_close:
                if(alertDialogTip!=null&&alertDialogTip.isShowing()){
                    alertDialogTip.dismiss();
                }

                break;
        }
    }

    /**
     * Validates every field against the selected city's rules; the first failure shows a message
     * and returns without sending anything. Example: a frame length of "6" with five characters
     * entered is rejected, while "0" skips the frame check.
     */
    private void checkNum() {
        if (cityEntity != null) {
            if (cityEntity.getPlatePrefix().length() == 1) {
                if (licence_num.getText().length() != 6) {
                    Toast.makeText(this, "请输入车牌号后6位", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (cityEntity.getPlatePrefix().length() == 2) {
                if (licence_num.getText().length() != 5) {
                    Toast.makeText(this, "请输入车牌号后5位", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // This local vin_num shadows the field, so the EditText is reached through
            // this.vin_num in this method.
            int vin_num = Integer.parseInt(cityEntity.getFrameLen().toString());
            if (vin_num > 0 && vin_num < 99) {
                if (this.vin_num.getText().length() != Integer.parseInt(cityEntity.getFrameLen())) {
                    Toast.makeText(this, "请输入车架号后" + cityEntity.getFrameLen() + "位", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (vin_num == 99) {
                if (cityEntity.getFrameLen().equals("99")) {
                    if (this.vin_num.getText().length() != 17) {
                        Toast.makeText(this, "请输入17位车架号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            int engine_num = Integer.parseInt(cityEntity.getEngineLen().toString());
            if (engine_num > 0&&engine_num<99) {
                if (this.engine_num.getText().length() != Integer.parseInt(cityEntity.getEngineLen())) {
                    Toast.makeText(this, "请输入发动机号后" + cityEntity.getEngineLen() + "位", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (engine_num == 99) {
                // With the "99" engine code, only a non-empty engine number is required; the
                // length is not checked.
                if (this.engine_num.getText().length() == 0) {

                    Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            commitInfor();
        } else {
            // With no city selected, commitInfor is still called, but its own precondition on
            // cityEntity makes it do nothing.
            commitInfor();
        }

    }


    /**
     * The dialog is created lazily on first use and then reused; zero view spacing lets dialogView
     * fill it.
     */
    private void showTipDialog(){
        if(alertDialogTip==null){
            alertDialogTip= new AlertDialog.Builder(this,R.style.MyDialog).create();
            alertDialogTip.getWindow().setGravity(Gravity.CENTER);
            alertDialogTip.setView(dialogView, 0, 0, 0, 0);
        }
        alertDialogTip.show();
        // The dismiss callback is set again on every show, and it closes the dialog only for a
        // clickId of -1.
        img_tip.setDissDialogInterface(new TouchImageView.DissDialogInterface() {
            @Override
            public void dissDialog(int clickId) {
                if (clickId == -1)
                    alertDialogTip.dismiss();
            }
        });
    }
    /**
     * Requires a connection, a selected city and a non-empty plate prefix. The driving-licence
     * flag is resolved first, and the plate is sent as the prefix plus the uppercased suffix, with
     * the frame and engine numbers also uppercased.
     */
    private void commitInfor() {
        if (isNetworkConnected() && cityEntity != null && Util.isStringNotNull(cityEntity.getPlatePrefix())) {
            isNeedDrivingLicense();
            ProgressUtil.showWaittingDialog(this);
            WebServiceUtils.getInstance().getIllegalInfor(current_city.getText().toString(),
                    cityEntity.getPlatePrefix().toString() + licence_num.getText().toString().toUpperCase(),
                    vin_num.getText().toString().toUpperCase(),
                    engine_num.getText().toString().toUpperCase(),
                    isNeedDrivingLicense, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            ProgressUtil.closeWaittingDialog();
                            if (response != null) {
                                try {
                                    // A "failure" status shows the server message; any other
                                    // status is parsed as success. A missing key throws
                                    // JSONException, which is caught after the waiting dialog has
                                    // already closed.
                                    if (response.get("status").equals("failure")) {
                                        Toast.makeText(CheckIllegalActivity.this, response.get("msg").toString(), Toast.LENGTH_SHORT).show();
                                    } else {

                                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);

                                        // listType makes Gson produce an ArrayList, which is what
                                        // makes the Serializable cast for the intent extra valid.
                                        illegalDetailEntities = gson.fromJson(apiCallResult.getDataString(), listType);
                                        intent = new Intent(CheckIllegalActivity.this, IllegalDetailActivity.class);
                                        intent.putExtra("illegal_info", (Serializable) illegalDetailEntities);
                                        intent.putExtra("licence_num", cityEntity.getPlatePrefix().toString() + licence_num.getText().toString());
                                        intent.putExtra("city", current_city.getText().toString());
                                        intent.putExtra("plate_num", cityEntity.getPlatePrefix().toString() + licence_num.getText().toString());
                                        intent.putExtra("engine_num", engine_num.getText().toString().toUpperCase());
                                        intent.putExtra("vin", vin_num.getText().toString().toUpperCase());
                                        intent.putExtra("isNeedDrivingLicense", isNeedDrivingLicense);
                                        startActivity(intent);

                                        // The fields are cleared after the details screen is
                                        // launched, so returning here shows an empty form.
                                        licence_num.setText("");
                                        vin_num.setText("");
                                        engine_num.setText("");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            // Only the JSONObject failure overload is handled here; it closes the
                            // waiting dialog.
                            ProgressUtil.closeWaittingDialog();
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }

                    });
        }
    }

    /**
     * 根据当前城市判断是否需要驾驶证
     */

    private void isNeedDrivingLicense() {
        // The labeled loop exits both loops on the first city whose name equals the displayed
        // city; if none matches, the flag keeps its previous value.
        outer:
        for (int i = 0; i < cityList.size(); i++) {

            for (CityEntity city : cityList.get(i).getCitylist()) {
                if (city.getCityname().equals(current_city.getText().toString())) {
                    isNeedDrivingLicense = city.getIsNeedDrivingLicense();
                    break outer;
                }
            }
        }
    }

    /**
     * Suppresses the system keyboard: a direct call on API 21 and later, reflection below that,
     * with any reflection error ignored. Each call creates a new KeyboardUtil, and
     * isKeyboardShowing and closeKeyboard act on the latest one.
     */
    private void showMyKeyboard(EditText edit, int length) {
        //禁止系统键盘显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            edit.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                method.setAccessible(true);
                method.invoke(edit, false);
            } catch (Exception e) {
            }//更低版本，不处理
        }
        //保存原输入类型
        int inputback = edit.getInputType();
        Log.d("inputback", "inputback" + inputback);

        keyboardUtil = new KeyboardUtil(this, this, edit);
        keyboardUtil.showKeyboard();
        inputFilterSpace(edit, length);
        edit.setInputType(inputback);

    }


    /**
     * Replaces all of the field's filters with a length cap followed by a space-stripping filter,
     * so any earlier LengthFilter from loadView is discarded.
     */
    public static void inputFilterSpace(EditText editText, final int num) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(num), new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Empty source means a deletion, and returning null keeps it unchanged.
                if (source.length() < 1) {
                    return null;
                }
                LogUtils.d("zj6", "src.toString()" + source.toString());
                char[] temp = source.toString().toCharArray();
                char[] newtemp = new char[temp.length];
                int count = 0;
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i] != ' ') {
                        newtemp[count++] = temp[i];
                    }
                }
                // Removing spaces leaves trailing '\0' slots, and trim drops them because it
                // strips characters at or below a space. Example: "A B" becomes the chars A, B,
                // \0, then "AB"; a lone " " becomes "" and the insertion is dropped.
                return String.valueOf(newtemp).trim();
            }
        }
        });
    }

    public void setupUI(View view) {
        // EditTexts are skipped so touching them opens the custom keyboard through their own
        // listener instead of closing it; ViewGroups get the listener as well.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (isKeyboardShowing()) {
                        closeKeyboard();
                    }
                    // Returning false leaves the touch to the view's normal handling, so clicks
                    // still work.
                    return false;
                }
            });
        }

        //递归处理子控件
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * @Fuction:重新组合城市数据
     */
    private List<CityEntity> getProvince(List<cityList> cityListDate) {
        // Concatenates every group's cities into one list, keeping group order and then city order
        // within each group.
        List<CityEntity> mCityList = new ArrayList<>();
        for (int i = 0; i < cityListDate.size(); i++) {
            for (int j = 0; j < cityListDate.get(i).getCitylist().size(); j++) {
                mCityList.add(cityListDate.get(i).getCitylist().get(j));
            }
        }
        return mCityList;
    }


    /**
     * 判断键盘是否在显示
     */
    public boolean isKeyboardShowing() {

        // Reports false until showMyKeyboard has created a keyboard.
        return keyboardUtil != null ? keyboardUtil.isShowing() : false;
    }



    public void closeKeyboard() {

        // Does nothing if no keyboard has been created yet.
        if (keyboardUtil != null)
            keyboardUtil.hideKeyboard();

    }


}
