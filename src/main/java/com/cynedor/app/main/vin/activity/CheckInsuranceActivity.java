/*
 * Runs the screen that looks up a vehicle's insurance claim records, either by a 17-character VIN
 * or by a province prefix plus a 6-character plate. Each lookup takes two server calls: a first
 * tap fetches how many records exist and moves that panel into pay mode, and a second tap requests
 * an insure_id and opens WebActivity on the details page. The int tagSumbit holds the current mode
 * (1 to 4), and changText() redraws the buttons and count rows from it; tempFlagVin and
 * tempFlagPlate keep each panel's mode across tab switches. Both inputs use an in-app KeyboardUtil
 * instead of the system keyboard, and a rightward fling on the scroll view closes the screen.
 */
package com.cynedor.app.main.vin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.vin.CheckProvinceKeyboard;
import com.cynedor.app.main.vin.entity.AbstractDialogOperate;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.KeyboardUtil;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.VinAlgorithmUtils;
import com.cynedor.app.utils.jmchatting.DialogCreator;
import com.cynedor.app.utils.jmchatting.IdHelper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质保查询
 */
public class CheckInsuranceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bottom tab entries; onClick returns each one to the caller as a "position" extra with result
     * code 415 and then finishes.
     */
    TextView persion_change;
    TextView car_change;
    TextView report_change;
    TextView message_change;
    TextView vin_change;
    /**
     * VIN input; its text watcher puts the VIN panel back in mode 1 after every edit and posts
     * MSG_UPDATE_VIN_EDIT to write the upper-cased text back into the field.
     */
    EditText editVin;
    /**
     * Upper-cased VIN waiting for mHandler to write it into editVin; mHandler sets it to null once
     * written, and only a non-empty edit fills it again.
     */
    private String vinStr = "";
    /**
     * Result of VinAlgorithmUtils.isLegal on the last 17-character entry; checkVin refuses to call
     * the server while it is false.
     */
    private boolean isLegal = false;
    TextView tv_check_report_table;
    private boolean isFromVin = true;   // 控制两个切换页面
    /**
     * Trimmed, upper-cased plate text, refreshed on every change to edit_plate_number.
     */
    private String licensePlateNumber = "";
    private int tagSumbit = 1;   // 1:vin 查询页面 2：vin 购买页面  3：车牌查询页面 4：车牌购买页面
    /**
     * True only in mode 2; checkVin then asks for an insure_id instead of a record count.
     */
    private boolean isPayVin = false;    //控制是否是支付界面
    /**
     * True only in mode 4; checkPlate then asks for an insure_id instead of a record count.
     */
    private boolean isPayPlate = false;    //控制是否是支付界面
    /**
     * Mode the VIN panel had when the user last left its tab; copied back into tagSumbit when the
     * VIN title is tapped.
     */
    private int tempFlagVin = 1;  //1:vin 查询页面 2：vin 购买页面
    /**
     * Mode the plate panel had when the user last left its tab; starts at 3 so the first visit
     * shows the query button.
     */
    private int tempFlagPlate = 3;  //3:车牌查询页面 4：车牌购买页面

    /**
     * The only message mHandler acts on; it triggers the write-back of vinStr into editVin.
     */
    private static final int MSG_UPDATE_VIN_EDIT = 0;

    /**
     * Record id returned by payInsuranceFromVin. 0 means none yet, and changText mode 1 sets it
     * back to 0, so after any VIN edit a fresh id is requested before details open.
     */
    private int insurance_id_vin = 0;
    /**
     * Record id returned by payInsuranceFromPlate. 0 means none yet, and changText mode 3 sets it
     * back to 0.
     */
    private int insurance_id_plate = 0;

    /**
     * Dialog built by the latest payDialog call; that dialog's click listener dismisses it through
     * this field.
     */
    private Dialog mDialog;
    private LinearLayout linear_vin;

    /**
     * True until a count has come back for a plate; in mode 3 it keeps every count row hidden
     * instead of showing an earlier result.
     */
    private boolean isFirstPlate = true;
    /**
     * True until a count has come back for a VIN; in mode 1 it keeps every count row hidden
     * instead of showing an earlier result.
     */
    private boolean isFirstVin = true;

    private TextView tv_plate_check_title;
    private RelativeLayout rl_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // rl_bottom is hidden here and nothing in this class shows it again. The province keyboard
        // is created once and reused by every showProvinceKeyboard call.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_insurance);
        setTitle(true);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rl_bottom.setVisibility(View.GONE);
        provinceKeyboard = new CheckProvinceKeyboard(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

        // Binds every view and click listener. setupUI then walks the search layout so that
        // touching anything except a text field closes the in-app keyboard.
        car_change = (TextView) findViewById(R.id.tv_car_home);
        message_change = (TextView) findViewById(R.id.activity_main_btn_vehicle_report);
        vin_change = (TextView) findViewById(R.id.tab_vin_check2);
        report_change = (TextView) findViewById(R.id.tab_report);
        persion_change = (TextView) findViewById(R.id.activity_main_btn_profile);
        car_change.setOnClickListener(this);
        message_change.setOnClickListener(this);
        vin_change.setOnClickListener(this);
        report_change.setOnClickListener(this);
        persion_change.setOnClickListener(this);

        tv_check_report_table = (TextView) findViewById(R.id.tv_check_report_table);
        tv_check_report_table.setOnClickListener(this);

        linear_vin = (LinearLayout) findViewById(R.id.linear_vin);
        editVin = (EditText) findViewById(R.id.vin_check_et_vin);
        iv_clear_edit = (ImageView) findViewById(R.id.img_clear_edit);
        iv_clear_edit.setOnClickListener(this);

        //点击隐藏键盘
        setupUI(findViewById(R.id.lv_insurance_search));
        edit();
        tv_check_insurance_vin = (TextView) findViewById(R.id.tv_check_insurance_vin);
        tv_check_insurance_vin.setOnClickListener(this);
        tv_price_insurance_vin = (TextView) findViewById(R.id.tv_price_insurance_vin);

        tv_insurance_num = (TextView) findViewById(R.id.tv_insurance_num);
        lv_insurance_num = (LinearLayout) findViewById(R.id.lv_insurance_num);
        tv_insurance_name = (TextView) findViewById(R.id.tv_insurance_name);
        tv_insurance_unit = (TextView) findViewById(R.id.tv_insurance_unit);
        tv_vin_check_title = (TextView) findViewById(R.id.tv_vin_check_title);
        tv_vin_check_title.setOnClickListener(this);

        tv_plate_check_title = (TextView) findViewById(R.id.tv_plate_check_title);
        tv_plate_check_title.setOnClickListener(this);

        tv_check_insurance_plate = (TextView) findViewById(R.id.tv_check_insurance_plate);
        tv_check_insurance_plate.setOnClickListener(this);
        tv_price_insurance_plate = (TextView) findViewById(R.id.tv_price_insurance_plate);

        lv_plate = (LinearLayout) findViewById(R.id.lv_plate);

        plate_city = (TextView) findViewById(R.id.plate_city);
        plate_city.setOnClickListener(this);

        // Default province prefix; showProvinceKeyboard replaces it with the name the user picks.
        plate_city.setText("粤");
        edit_plate_number = (MaterialEditText) findViewById(R.id.edit_plate_number);
        // Caps the typed part of the plate at 6 characters, the same length checkPlate and
        // afterTextChanged test for. The province prefix lives in plate_city and is not counted.
        edit_plate_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});

        editPlate();
        lv_insurance_num_plate = (LinearLayout) findViewById(R.id.lv_insurance_num_plate);
        tv_insurance_num_plate = (TextView) findViewById(R.id.tv_insurance_num_plate);
        tv_insurance_unit_plate = (TextView) findViewById(R.id.tv_insurance_unit_plate);

        // The detector reports to GestureListener, and TouhListener hands it every touch on the
        // scroll view so that onFling can close the screen.
        detector = new GestureDetector(new GestureListener());  //开启手势
        ScrollView layout = (ScrollView) findViewById(R.id.vertical_scroll_view);
        layout.setOnTouchListener(new TouhListener());
        layout.setLongClickable(true);
    }

    private void editPlate() {
        // Turns off the system keyboard on focus so that only KeyboardUtil appears. From API 21
        // the setter is public; below that it is tried by reflection, and any failure is ignored,
        // which leaves the setting unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            edit_plate_number.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(edit_plate_number, false);
            } catch (Exception e) {
            }
        }

        // A fresh KeyboardUtil is built and shown on every touch. The input type is read first and
        // set back afterwards, so the field keeps the type it had before. Returning false lets the
        // EditText still handle the touch itself.
        edit_plate_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputback = edit_plate_number.getInputType();//关键代码
                Log.d("inputback", "inputback" + inputback);
                keyboardUtil = new KeyboardUtil(CheckInsuranceActivity.this, CheckInsuranceActivity.this, edit_plate_number);
                keyboardUtil.showKeyboard();
                edit_plate_number.setInputType(inputback);
                return false;
            }
        });


        edit_plate_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is removed while setText runs, because setText would call
                // onTextChanged again and recurse without end. The cursor then goes to the end of
                // the new text. Example: typing "b" after "A12" gives "A12b", which is rewritten
                // as "A12B" with the cursor at 4.
                edit_plate_number.removeTextChangedListener(this);
                edit_plate_number.setText(s.toString().toUpperCase());
                edit_plate_number.setSelection(s.toString().length());
                edit_plate_number.addTextChangedListener(this);

                licensePlateNumber = edit_plate_number.getText().toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit restores the button colour and greys the count, undoing the grey
                // background that a zero count sets in checkInsureNumFormPlate.
                GradientDrawable p = (GradientDrawable) tv_check_insurance_plate.getBackground();
                p.setColor(Color.parseColor("#3D5B96"));

                changPlateTextColor(false);

                // At exactly 6 characters the button is enabled and the mode is kept. Any other
                // length drops back to mode 3, which clears isPayPlate and insurance_id_plate, so
                // the next tap fetches a new count.
                if (edit_plate_number.getEditableText().length() == 6) {
                    tv_check_insurance_plate.setEnabled(true);
                } else {
                    tagSumbit = 3;
                    changText();
                }

            }
        });
    }

    /**
     * Orange when tag is true, which happens only when a VIN count has just arrived; grey
     * otherwise. Applies to the VIN count and its unit label.
     */
    private void changTextColor(boolean tag) {
        int temTagColor = R.color.car_list_text_orange;
        if (tag) {
            temTagColor = R.color.car_list_text_orange;
        } else {
            temTagColor = R.color.text_gray_insurance;
        }

        tv_insurance_unit.setTextColor(getResources().getColor(temTagColor));
        tv_insurance_num.setTextColor(getResources().getColor(temTagColor));
    }

    /**
     * Same colour rule as changTextColor, applied to the plate panel's count and unit.
     */
    private void changPlateTextColor(boolean flag) {
        int temTagColor = R.color.car_list_text_orange;
        if (flag) {
            temTagColor = R.color.car_list_text_orange;
        } else {
            temTagColor = R.color.text_gray_insurance;
        }

        tv_insurance_unit_plate.setTextColor(getResources().getColor(temTagColor));
        tv_insurance_num_plate.setTextColor(getResources().getColor(temTagColor));
    }

    private void checkNumText() {
        tv_check_insurance_vin.setText("查询");
        tv_price_insurance_vin.setVisibility(View.GONE);
    }

    private void payInsurance() {
        tv_check_insurance_vin.setText("付费查看");
        tv_price_insurance_vin.setVisibility(View.VISIBLE);
    }


    /**
     * Redraws both panels' buttons and count rows from tagSumbit. Modes 1 and 3 are query modes:
     * they clear that side's pay flag, and the earlier count stays hidden until isFirstVin or
     * isFirstPlate is false. Modes 2 and 4 are pay modes: the button reads "付费查看", the price
     * shows, and the pay flag is set, so the next tap asks for an insure_id. Any other value
     * leaves every view as it is.
     */
    private void changText() {
        switch (tagSumbit) {
            case 1:   //vin查询
                tv_check_insurance_vin.setText("查询");
                tv_check_insurance_vin.setVisibility(View.VISIBLE);
                tv_price_insurance_vin.setVisibility(View.GONE);

                tv_check_insurance_plate.setVisibility(View.GONE);
                tv_price_insurance_plate.setVisibility(View.GONE);

                isPayVin = false;
                if (isFirstVin) {
                    lv_insurance_num.setVisibility(View.GONE);
                    tv_insurance_name.setVisibility(View.GONE);
                    tv_insurance_unit.setVisibility(View.GONE);
                    lv_insurance_num_plate.setVisibility(View.GONE);
                    tv_insurance_unit_plate.setVisibility(View.GONE);
                } else {
                    lv_insurance_num.setVisibility(View.VISIBLE);
                    tv_insurance_name.setVisibility(View.VISIBLE);
                    tv_insurance_unit.setVisibility(View.VISIBLE);
                    lv_insurance_num_plate.setVisibility(View.GONE);
                    tv_insurance_unit_plate.setVisibility(View.GONE);
                }
                // Clearing the id here means that checkVin, once back in mode 2, calls
                // payInsuranceFromVin again rather than reusing an id that belongs to an earlier
                // VIN.
                insurance_id_vin = 0;
                break;
            case 2:   //vin购买
                tv_check_insurance_vin.setText("付费查看");
                tv_check_insurance_vin.setVisibility(View.VISIBLE);
                tv_price_insurance_vin.setVisibility(View.VISIBLE);

                tv_check_insurance_plate.setVisibility(View.GONE);
                tv_price_insurance_plate.setVisibility(View.GONE);

                isPayVin = true;
                lv_insurance_num.setVisibility(View.VISIBLE);
                tv_insurance_name.setVisibility(View.VISIBLE);
                tv_insurance_unit.setVisibility(View.VISIBLE);

                lv_insurance_num_plate.setVisibility(View.GONE);
                tv_insurance_unit_plate.setVisibility(View.GONE);

                break;
            case 3://车牌查询
                tv_check_insurance_plate.setText("查询");
                tv_check_insurance_plate.setVisibility(View.VISIBLE);
                tv_price_insurance_plate.setVisibility(View.GONE);

                tv_check_insurance_vin.setVisibility(View.GONE);
                tv_price_insurance_vin.setVisibility(View.GONE);

                isPayPlate = false;

                // Same reset for the plate side: a plate edited after a purchase needs a new
                // insure_id before its details can open.
                insurance_id_plate = 0;
                if (isFirstPlate) {
                    lv_insurance_num.setVisibility(View.GONE);
                    tv_insurance_name.setVisibility(View.GONE);
                    tv_insurance_unit.setVisibility(View.GONE);
                    lv_insurance_num_plate.setVisibility(View.GONE);
                    tv_insurance_unit_plate.setVisibility(View.GONE);
                } else {
                    lv_insurance_num.setVisibility(View.GONE);
                    tv_insurance_name.setVisibility(View.VISIBLE);
                    tv_insurance_unit.setVisibility(View.GONE);
                    lv_insurance_num_plate.setVisibility(View.VISIBLE);
                    tv_insurance_unit_plate.setVisibility(View.VISIBLE);
                }

                break;
            case 4://车牌购买
                tv_check_insurance_plate.setText("付费查看");
                tv_check_insurance_plate.setVisibility(View.VISIBLE);
                tv_price_insurance_plate.setVisibility(View.VISIBLE);

                tv_check_insurance_vin.setVisibility(View.GONE);
                tv_price_insurance_vin.setVisibility(View.GONE);

                isPayPlate = true;
                tv_insurance_unit_plate.setVisibility(View.VISIBLE);

                lv_insurance_num.setVisibility(View.GONE);
                tv_insurance_name.setVisibility(View.VISIBLE);
                tv_insurance_unit.setVisibility(View.VISIBLE);
                lv_insurance_num_plate.setVisibility(View.VISIBLE);
                tv_insurance_unit_plate.setVisibility(View.VISIBLE);


                break;
        }
    }

    /**
     * 隐藏输入键盘
     *
     * @param view
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Only views that are not EditText get this listener, so the two input fields keep the
            // touch handlers set in edit() and editPlate().
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if (isKeyboardShowing()) {
                        closeKeyboard();
                    }
                    // Returning false leaves the touch to the view's normal handling, so buttons
                    // still receive their clicks after the keyboard closes.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // The recursion reaches nested layouts at any depth, because each child that is a
            // ViewGroup walks its own children.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    public boolean isKeyboardShowing() {
        // Returns false while no KeyboardUtil exists yet, which is the case until one of the two
        // inputs has been touched.
        return keyboardUtil != null ? keyboardUtil.isShowing() : false;
    }

    public void closeKeyboard() {
        // Does nothing until a KeyboardUtil exists; otherwise it hides the one built most
        // recently.
        if (keyboardUtil != null) {
            keyboardUtil.hideKeyboard();
        }
    }


    private void edit() {
        // Same keyboard setup as editPlate, applied to the VIN field; the touch handler also
        // installs inputFilterSpace on each touch.
        if (Build.VERSION.SDK_INT >= 21) {
            editVin.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                method.setAccessible(true);
                method.invoke(editVin, false);
            } catch (Exception e) {
            }
        }

        editVin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputback = editVin.getInputType();//关键代码
                Log.d("inputback", "inputback" + inputback);
                keyboardUtil = new KeyboardUtil(CheckInsuranceActivity.this, getApplicationContext(), editVin);
                keyboardUtil.showKeyboard();
                // setFilters replaces the field's whole filter list with the 17-character cap and
                // the space filter, so calling it on every touch leaves exactly those two filters.
                inputFilterSpace(editVin);
                editVin.setInputType(inputback);
                return false;
            }
        });

        editVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                s.toString().toUpperCase();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit restores the button colour and greys the count, undoing the grey
                // background and disabled button that a zero count sets in checkInsureNumFormVin.
                GradientDrawable p = (GradientDrawable) tv_check_insurance_vin.getBackground();
                p.setColor(Color.parseColor("#3D5B96"));

                changTextColor(false);
                // vinStr changes only on non-empty text, so clearing the field leaves vinStr as it
                // was before, which may be null after an earlier write-back.
                if (!TextUtils.isEmpty(s.toString())) {
                    vinStr = s.toString().toUpperCase();
                }

                // Non-empty input shows the clear icon and enables the button; empty input hides
                // the icon and disables the button. Every branch ends in mode 1.
                if (s.length() > 0) {    // 输入vin的时候
                    iv_clear_edit.setVisibility(View.VISIBLE);
                    tv_check_insurance_vin.setEnabled(true);
                    if (s.length() == 17) {    // VIN 长度为17的时候

                        tagSumbit = 1;
                        changText();
                        // Only a full 17-character entry is checked. Shorter input keeps the old
                        // isLegal value, but checkVin rejects it on length before it ever reads
                        // isLegal.
                        isLegal = VinAlgorithmUtils.isLegal(s.toString());
                        if (!isLegal) {
                            Toast.makeText(CheckInsuranceActivity.this, "请输入正确的VIN码", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Any edit, at 17 chars as well as shorter, goes back to VIN query mode.
                        // That clears insurance_id_vin and pay mode, so a new count must be
                        // fetched before paying.
                        tagSumbit = 1;
                        changText();
                    }


                } else {  //没有输入的时候

                    iv_clear_edit.setVisibility(View.GONE);
                    tv_check_insurance_vin.setEnabled(false);
                    tagSumbit = 1;
                    changText();
                }

                // The write-back is posted instead of done here, so it runs after this callback
                // returns; mHandler explains how the loop that follows comes to a stop.
                mHandler.sendEmptyMessage(MSG_UPDATE_VIN_EDIT);
            }

        });

    }


    /**
     * Installs a filter that removes every space from inserted text. result is sized for the worst
     * case, so unused slots stay '\0', and trim() removes them because it strips every character
     * up to ' '. An empty source returns null, which keeps the insertion as it is.
     */
    public static void inputFilterSpace(EditText edit) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                if (src.length() < 1) return null;
                LogUtils.d("zj6", "src.toString()" + src.toString());

                char[] temp = src.toString().toCharArray();
                char[] result = new char[temp.length];
                int j = 0;
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i] != ' ')
                        result[j++] = temp[i];
                }

                // Example: pasting "AB C" fills result with A, B, C, '\0', which gives "ABC\0" and
                // then "ABC" after trim().
                return String.valueOf(result).trim();
            }
        };
        // The LengthFilter runs first, so the space filter sees text already cut to fit 17
        // characters; removing spaces can leave the field shorter than 17.
        edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17), filter});
    }


    /**
     * Views bound in initView. The *_plate views belong to the plate panel, the others to the VIN
     * panel; tv_insurance_name is shown by both.
     */
    private ImageView iv_clear_edit;
    private TextView tv_check_insurance_vin;
    private TextView tv_price_insurance_vin;
    private TextView tv_check_insurance_plate;
    private TextView tv_price_insurance_plate;
    private TextView tv_insurance_num;
    private LinearLayout lv_insurance_num;
    private LinearLayout lv_insurance_num_plate;
    private TextView tv_insurance_name;
    private TextView tv_insurance_unit;
    private TextView tv_vin_check_title;

    private TextView tv_insurance_num_plate;
    private TextView tv_insurance_unit_plate;

    private TextView plate_city;
    private LinearLayout lv_plate;
    private MaterialEditText edit_plate_number;
    /**
     * Shared by both inputs and replaced on every touch of either one, so isKeyboardShowing and
     * closeKeyboard only act on the latest instance.
     */
    private KeyboardUtil keyboardUtil;
    private CheckProvinceKeyboard provinceKeyboard;


    @Override
    public void onClick(View v) {
        // Handles every click registered in initView. The bottom tabs return a position with
        // result code 415. The two title tabs swap panels while saving and restoring each panel's
        // mode. The two query buttons run only after login.
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.tv_car_home:
                intent.putExtra("position", 0);
                setResult(415, intent);
                finish();
                break;
            case R.id.activity_main_btn_vehicle_report:
                intent.putExtra("position", 1);
                setResult(415, intent);
                finish();
                break;
            case R.id.tab_report:
                intent.putExtra("position", 3);
                setResult(415, intent);
                finish();
                break;
            case R.id.activity_main_btn_profile:
                intent.putExtra("position", 4);
                setResult(415, intent);
                finish();
                break;
            case R.id.tab_vin_check2:
                finish();

                break;

            case R.id.tv_check_report_table:
                finish();
                break;
            case R.id.tv_vin_check_title:
                tv_plate_check_title.setTextColor(getResources().getColor(R.color.dialog_copy_text_cancel));
                tv_vin_check_title.setTextColor(getResources().getColor(R.color.tab_discover_gb));
                // The plate mode is saved only when leaving the plate tab, so tapping the VIN
                // title while already on it never writes a VIN mode into tempFlagPlate. Example:
                // in mode 2 on the VIN tab, tapping the plate title stores 2 in tempFlagVin and
                // loads tempFlagPlate (3 at start); tapping VIN again stores 3 and restores 2.
                if (!isFromVin) {
                    tempFlagPlate = tagSumbit;
                }
                isFromVin = true;
                lv_plate.setVisibility(View.GONE);
                linear_vin.setVisibility(View.VISIBLE);

                tagSumbit = tempFlagVin;
                changText();
                break;
            case R.id.tv_plate_check_title:
                tv_vin_check_title.setTextColor(getResources().getColor(R.color.dialog_copy_text_cancel));
                tv_plate_check_title.setTextColor(getResources().getColor(R.color.tab_discover_gb));
                // The mirror case: the VIN mode is saved only when the plate title is tapped from
                // the VIN tab.
                if (isFromVin) {
                    tempFlagVin = tagSumbit;
                }
                isFromVin = false;
                lv_plate.setVisibility(View.VISIBLE);
                linear_vin.setVisibility(View.GONE);
                tagSumbit = tempFlagPlate;
                changText();
                break;

            case R.id.img_clear_edit:      //点击清除输入文本
                // Clearing fires afterTextChanged with empty text, which hides this icon, disables
                // the query button and returns to mode 1.
                editVin.setText("");
                break;

            case R.id.plate_city:
                showProvinceKeyboard();
                break;

            case R.id.tv_check_insurance_vin: //vin 质保查询

                // Without login, LoginActivity opens for request code 15 with type 8 and the query
                // does not run.
                if (hasLogined()) {
                    checkVin();
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("type", 8);
                    startActivityForResult(intent1, 15);
                }

                break;
            case R.id.tv_check_insurance_plate://车牌查询

                if (hasLogined()) {
                    checkPlate();
                } else {
                    Intent intent1 = new Intent(this, LoginActivity.class);
                    intent1.putExtra("type", 8);
                    startActivityForResult(intent1, 15);
                }

                break;
        }
    }

    /**
     * 车牌查询
     */
    private void checkPlate() {

        // The check counts only the typed part, not the province prefix. In pay mode with no id
        // yet, it buys one; with an id, it opens the details at once; in query mode, it fetches
        // the count.
        if (edit_plate_number.getText().toString().length() != 6) {
            Toast.makeText(this, "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
        } else {
            if (isPayPlate) {   //付费查看
                if (insurance_id_plate == 0) {  // 跳转付费页面
                    payInsuranceFromPlate();
                } else {    // 跳转查看页面

                    insuranceDetails();
                }
            } else {       // 查询质保记录条数
                checkInsureNumFormPlate();
            }
        }
    }

    private void checkInsureNumFormPlate() {

        // The province prefix and the typed part are joined; for example "粤" and "B12345" give
        // "粤B12345".
        String plate = plate_city.getText().toString() + edit_plate_number.getText().toString().toUpperCase();

        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().insuranceNumfromPlate(plate, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The waiting dialog is closed before success is checked, so an unsuccessful
                // result or a missing count ends with no message and no change of mode.
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        if (response.has("count")) {
                            try {

                                // A count always moves the panel to mode 4 and marks isFirstPlate
                                // false, even when the count is 0.
                                int count = response.getInt("count");

                                changPlateTextColor(true);
                                isFirstPlate = false;

                                tagSumbit = 4;
                                changText();

                                tv_insurance_num_plate.setText(count + "");
                                // With zero records the pay button is greyed and disabled; the
                                // next plate edit restores its colour, and reaching 6 characters
                                // enables it again.
                                if (count == 0) {

                                    tv_check_insurance_plate.setEnabled(false);
                                    GradientDrawable p = (GradientDrawable) tv_check_insurance_plate.getBackground();
                                    p.setColor(Color.parseColor("#B2B2B2"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This overload only closes the waiting dialog; the JSON overload below also shows
                // msg_load_fail.
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(CheckInsuranceActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server for a record id for the full plate. On success it stores insure_id and opens
     * the details right away; tagSumbit is already 4 when checkPlate calls this, so
     * insuranceDetails picks insurance_id_plate.
     */
    private void payInsuranceFromPlate() {

        ProgressUtil.showWaittingDialog(this);
        // The province prefix is joined to the 6 typed chars, as in checkInsureNumFormPlate().
        WebServiceUtils.getInstance().payInsuranceFromPlate(plate_city.getText().toString() + edit_plate_number.getText().toString().toUpperCase(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        if (response.has("insure_id")) {
                            try {
                                insurance_id_plate = response.getInt("insure_id");
                                insuranceDetails();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        ProgressUtil.closeWaittingDialog();
                        try {
                            // A response that has no int code falls into the catch, which shows
                            // the server message instead.
                            int code = response.getInt("code");
                            // Code 1001 switches to plate pay state and opens the top-up dialog.
                            // Code 1002 only shows a toast. Other codes show the server's message.
                            if (code == 1001) {
                                tagSumbit = 4;
                                changText();
                                payDialog();
                            } else if (code == 1002) {
                                Toast.makeText(CheckInsuranceActivity.this, "该出险不能正常出报告", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CheckInsuranceActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CheckInsuranceActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(CheckInsuranceActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void showProvinceKeyboard() {
        // The callback is replaced on every opening; it copies the picked province name into
        // plate_city and closes the keyboard.
        provinceKeyboard.setDialogOperate(new AbstractDialogOperate() {
            @Override
            public void executePrivinceName(String name) {
                plate_city.setText(name);
                provinceKeyboard.dismiss();
            }
        });

        provinceKeyboard.showDialogButton(0.5f);
        provinceKeyboard.show();
    }


    /**
     * vin 查询
     */
    private void checkVin() {
        // The checks run in order: length, then network, then isLegal. When isNetworkConnected()
        // returns false, the method returns without any message.
        if (editVin.getText().toString().length() < 17) {
            Toast.makeText(this, getString(R.string.vin_length_should_equal_17), Toast.LENGTH_SHORT).show();
        } else {
            if (isNetworkConnected()) {
                if (isLegal) {
                    if (isPayVin) {   //付费查看
                        // Same branching as checkPlate: in mode 2 with no id it buys one, with an
                        // id it opens the details; in mode 1 it fetches the count.
                        if (insurance_id_vin == 0) {  // 跳转付费页面
                            payInsuranceFromVin();
                        } else {    // 跳转查看页面

                            insuranceDetails();
                        }
                    } else {       // 查询质保记录条数
                        checkInsureNumFormVin();

                    }


                } else {
                    Toast.makeText(this, "请输入正确的VIN码", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * Asks the server for a record id for the upper-cased VIN. On success it stores insure_id in
     * insurance_id_vin and opens the details while tagSumbit is still 2.
     */
    private void payInsuranceFromVin() {

        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().payInsuranceFromVin(editVin.getText().toString().toUpperCase(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        if (response.has("insure_id")) {
                            try {
                                insurance_id_vin = response.getInt("insure_id");
                                insuranceDetails();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        ProgressUtil.closeWaittingDialog();
                        try {
                            // As in the plate flow, a response without an int code reaches the
                            // catch and shows the server message.
                            int code = response.getInt("code");
                            // Same as the plate flow: 1001 offers the top-up dialog, 1002 shows a
                            // toast, and other codes show the server's message.
                            if (code == 1001) {
                                tagSumbit = 2;
                                changText();
                                payDialog();
                            } else if (code == 1002) {
                                Toast.makeText(CheckInsuranceActivity.this, "该出险不能正常出报告", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CheckInsuranceActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CheckInsuranceActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(CheckInsuranceActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void insuranceDetails() {
        // Picks the id by mode: 2 uses insurance_id_vin and 4 uses insurance_id_plate. Any other
        // mode, or an id of 0, shows "请重新提交" instead. Example: after payInsuranceFromVin stores 57
        // while tagSumbit is 2, the page opened is URL_INSURE_DELATILS followed by "57".
        int insurance_id = 0;
        if (tagSumbit == 2) {     //vin
            insurance_id = insurance_id_vin;
        } else if (tagSumbit == 4) {  //车牌
            insurance_id = insurance_id_plate;
        }
        if (insurance_id == 0) {
            Toast.makeText(this, "请重新提交", Toast.LENGTH_SHORT).show();
        } else {

            Intent intent = new Intent(this, WebActivity.class);
            // The same details URL is passed both for display and for sharing.
            intent.putExtra("url", URLTools.URL_INSURE_DELATILS + String.valueOf(insurance_id));
            intent.putExtra("share_url", URLTools.URL_INSURE_DELATILS + String.valueOf(insurance_id));
            intent.putExtra("name", "出险记录");
            intent.putExtra("showShare", true);
            intent.putExtra("share_desc", "");
            intent.putExtra("share_img", URLTools.URL_CHEDOG_LOGO);
            intent.putExtra("isArticle", true);
            startActivity(intent);
        }
    }


    /**
     * vin 询问此vin码 有多少条的质保记录
     */
    private void checkInsureNumFormVin() {
        // Works like checkInsureNumFormPlate for the VIN panel: any count moves it to mode 2,
        // marks isFirstVin false, and a count of 0 greys and disables the button.
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().insuranceNumfromVin(editVin.getText().toString().toUpperCase(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (response != null) {
                    // As in the plate flow, the waiting dialog closes before success is checked,
                    // so an unsuccessful result changes nothing on screen.
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        if (response.has("count")) {
                            try {

                                int count = response.getInt("count");

                                changTextColor(true);
                                isFirstVin = false;
                                tagSumbit = 2;
                                changText();

                                tv_insurance_num.setText(count + "");
                                if (count == 0) {

                                    tv_check_insurance_vin.setEnabled(false);
                                    GradientDrawable p = (GradientDrawable) tv_check_insurance_vin.getBackground();
                                    p.setColor(Color.parseColor("#B2B2B2"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(CheckInsuranceActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    //弹出付费对话框
    private void payDialog() {
        // Any button other than the cancel one counts as confirming: it opens PayActivity with
        // type 21 for request code 412 and then closes the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == IdHelper.getViewID(CheckInsuranceActivity.this, "jmui_cancel_btn")) {
                    mDialog.dismiss();
                } else {
                    Intent intent = new Intent(CheckInsuranceActivity.this, PayActivity.class);
                    intent.putExtra("type", 21);
                    startActivityForResult(intent, 412);
                    mDialog.dismiss();
                }
            }
        };
        // A new dialog is built on every call and stored in mDialog so the listener above can
        // dismiss it.
        mDialog = DialogCreator.createButtonDialog(CheckInsuranceActivity.this, "去充值", "暂不充值",
                "您当前余额不足，请充值后查看", listener);
        Button commit = (Button) (mDialog.findViewById(IdHelper.getViewID(CheckInsuranceActivity.this, "jmui_commit_btn")));
        commit.setTextColor(getResources().getColor(R.color.tab_discover_gb));
        // The width is 80% of mWidth, rounded down; for example 1080 gives 864 pixels, and the
        // height wraps the content.
        mDialog.getWindow().setLayout((int) (0.8 * mWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    /**
     * Writes vinStr into editVin. setText fires afterTextChanged again, which fills vinStr once
     * more and posts another MSG_UPDATE_VIN_EDIT. removeMessages then drops that message and
     * vinStr is cleared, so each user edit causes one write-back instead of an endless loop.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_VIN_EDIT:
                    editVin.setText(vinStr);
                    // Putting the cursor at the end lets typing continue after the rewritten text.
                    editVin.setSelection(editVin.getText().length());//将光标设置到最后一个字符

                    mHandler.removeMessages(MSG_UPDATE_VIN_EDIT);
                    vinStr = null;
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onPause() {
        super.onPause();
        // Hides the in-app keyboard so it is not left open while the screen is in the background.
        if (isKeyboardShowing()) {
            closeKeyboard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Puts both query buttons' backgrounds back to the colour afterTextChanged uses, undoing
        // the grey set after a count of zero.
        GradientDrawable p = (GradientDrawable) tv_check_insurance_vin.getBackground();
        p.setColor(Color.parseColor("#3D5B96"));

        GradientDrawable p1 = (GradientDrawable) tv_check_insurance_plate.getBackground();
        p1.setColor(Color.parseColor("#3D5B96"));
    }


    class TouhListener implements View.OnTouchListener {

        /**
         * Returns whatever the detector reports. Every callback in GestureListener returns false,
         * so the scroll view keeps its own scrolling.
         */
        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }

    GestureDetector detector;

    /**
     * 手势监听器
     *
     */
    class GestureListener implements GestureDetector.OnGestureListener {

        /**
         * 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发
         */
        public boolean onDown(MotionEvent e) {
            return false;
        }

        /**
         * 用户按下触摸屏、快速移动后松开即触发这个事件
         * e1：第1个ACTION_DOWN MotionEvent
         * e2：最后一个ACTION_MOVE MotionEvent
         * velocityX：X轴上的移动速度，像素/秒
         * velocityY：Y轴上的移动速度，像素/秒
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling that ends more than 50 pixels to the right of where it started closes the
            // screen. For example, from x=100 to x=180 gives 80, which is over 50. Leftward and
            // vertical flings pass the checks below without doing anything.
            if (e2.getX() - e1.getX() > 50) {    // 返回
                CheckInsuranceActivity.this.finish();
            }

            if (Math.abs(e2.getX() - e1.getX()) > 50) {
                // Fling left
                // Fling right

            }

            if (Math.abs(e2.getY() - e1.getY()) > 50) {
                // Fling up
            }
            if (e2.getY() - e1.getY() > 50) {
                // Fling down
            }
            // Returns false even after finish(), so the touch is still passed on to the scroll
            // view.
            return false;
        }

        /**
         * 用户长按触摸屏，由多个MotionEvent ACTION_DOWN触发
         */
        public void onLongPress(MotionEvent e) {

        }

        /**
         * 用户按下触摸屏，并拖动，由多个MotionEvent ACTION_MOVE触发
         * e1：第1个ACTION_DOWN MotionEvent
         * e2：最后一个ACTION_MOVE MotionEvent
         * distanceX：滑动的距离
         * distanceY：滑动的距离
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        /**
         * 用户按下触摸屏，尚未松开或拖动，由1个MotionEvent ACTION_DOWN触发
         * 注意和onDown()的区别，强调的是没有松开或者拖动的状态
         */
        public void onShowPress(MotionEvent e) {

        }

        /**
         * 用户轻触触摸屏后松开，由1个MotionEvent ACTIONUP触发
         * 即触发点击事件
         * Touch了滑动一点距离后，up时触发
         */
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }
}
