/*
 * Lets a signed-in user look up insurance claim records for a vehicle through a two-tab screen,
 * either by 17-character VIN or by a province prefix plus a six-character plate, typed on custom
 * in-app keyboards. Each tab moves between a query state and a pay state held in tagSumbit (1 and
 * 2 for VIN, 3 and 4 for plate). The first press asks the server for a claim count and switches
 * the tab to its pay state. A later press pays for the report and opens the returned record in
 * WebActivity. VIN edits, and plate edits that leave fewer than six characters, drop the tab back
 * to its query state, and switching tabs saves and restores each tab's state through tempFlagVin
 * and tempFlagPlate. A payment refused with code 1001 opens a recharge dialog leading to
 * PayActivity, and users who are not logged in are sent to LoginActivity instead.
 */
package com.cynedor.app.main.vin.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.InsuranceRecordEntity;
import com.cynedor.app.main.vin.CheckProvinceKeyboard;
import com.cynedor.app.main.vin.entity.AbstractDialogOperate;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.EncodeUTFUtils;
import com.cynedor.app.utils.KeyboardUtil;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.VinAlgorithmUtils;
import com.cynedor.app.utils.jmchatting.DialogCreator;
import com.cynedor.app.utils.jmchatting.IdHelper;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and state of both tabs; views are looked up once in initView, so most methods
 * below need onActivityCreated to have run before they are called.
 */
public class InsuranceCheckFragment extends BaseFragment implements View.OnClickListener{
    private View rootView;

    private RelativeLayout rl_bottom;
    private LinearLayout linear_vin;
    private LinearLayout lv_plate;
    private TextView tv_check_insurance_vin;
    EditText editVin;
    private ImageView iv_clear_edit;
    private TextView tv_insurance_name;
    private TextView tv_insurance_num_plate;
    private TextView tv_insurance_unit_plate;
    private TextView tv_insurance_unit;
    private TextView tv_insurance_num;
    private TextView tv_vin_check_title;
    private TextView tv_plate_check_title;
    private TextView tv_check_insurance_plate;
    private TextView tv_price_insurance_plate;
    private TextView plate_city;
    private MaterialEditText edit_plate_number;
    private LinearLayout lv_insurance_num_plate,lv_insurance_num;
    private TextView tv_price_insurance_vin;
    TextView tv_check_report_table;

    /**
     * Upper-case copy of the VIN text, written by the VIN watcher and consumed by mHandler, which
     * writes it back into the field and then sets it to null; an empty field leaves it unchanged.
     */
    private String vinStr = "";
    /**
     * Set from the checksum and the repeated-character check only when the VIN field holds
     * exactly 17 characters.
     */
    private boolean isLegal = false;
    /**
     * True while the VIN tab is visible; the tab handlers use it to decide which saved state,
     * tempFlagVin or tempFlagPlate, belongs to the tab being left.
     */
    private boolean isFromVin = true;

    private CheckProvinceKeyboard provinceKeyboard;
    private String licensePlateNumber = "";

    /**
     * Current screen state, read by changText and insuranceDetails: 1 VIN query, 2 VIN pay, 3
     * plate query, 4 plate pay; only the visible tab's state lives here while the other tab's
     * waits in tempFlagVin or tempFlagPlate.
     */
    private int tagSumbit = 1;
    /**
     * Set only by changText: each is true in its tab's pay state (2 or 4) and false in its query
     * state (1 or 3), so checkVin and checkPlate know whether a press should query the count or
     * pay.
     */
    private boolean isPayVin = false;
    private boolean isPayPlate = false;
    /**
     * Saved per-tab states, starting at each tab's query state (1 and 3), copied into tagSumbit
     * whenever that tab is shown.
     */
    private int tempFlagVin = 1;
    private int tempFlagPlate = 3;
    /**
     * Record ids returned by the pay calls; 0 means nothing has been paid for the current input,
     * so the next pay-state press calls the pay endpoint instead of opening the report, and
     * changText resets them to 0 in the query states.
     */
    private int insurance_id_vin = 0;
    private int insurance_id_plate = 0;
    /**
     * True until a count request for that tab succeeds; while true, the query states keep every
     * count view hidden instead of showing the last result layout.
     */
    private boolean isFirstPlate = true;
    private boolean isFirstVin = true;

    GestureDetector detector;
    /**
     * Replaced with a new instance on every touch of either input field, so isKeyboardShowing and
     * closeKeyboard act on the keyboard of the field touched last; null until the first touch.
     */
    private KeyboardUtil keyboardUtil;
    /**
     * Kept as a field because the click listener in payDialog is built before the dialog exists
     * and must dismiss it later.
     */
    private Dialog mDialog;
    private Gson mGson = new Gson();
    /**
     * Records parsed from successful pay responses; insuranceDetails picks one by tagSumbit, and
     * changText clears each one when its tab returns to the query state.
     */
    private InsuranceRecordEntity vinBean;
    private InsuranceRecordEntity plateBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds it to the container, and every
        // later findViewById goes through this view.
        rootView = inflater.inflate(R.layout.activity_check_insurance, container, false);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initView so the province dialog exists before plate_city can be clicked;
        // both need the activity, which is available from this callback on.
        provinceKeyboard = new CheckProvinceKeyboard(getActivity());
        initView();
    }

    /**
     * 初始化界面ui
     */
    TextView car_change,message_change,vin_change,report_change,persion_change;
    /**
     * Looks up the views once, sends every click to onClick, and installs both input setups, edit
     * for the VIN field and editPlate for the plate field; the plate prefix starts as 粤.
     */
    private void initView() {
        car_change = (TextView)rootView.findViewById(R.id.tv_car_home);
        message_change = (TextView)rootView.findViewById(R.id.activity_main_btn_vehicle_report);
        vin_change = (TextView)rootView.findViewById(R.id.tab_vin_check2);
        report_change = (TextView)rootView.findViewById(R.id.tab_report);
        persion_change = (TextView)rootView.findViewById(R.id.activity_main_btn_profile);

        car_change.setOnClickListener(this);
        message_change.setOnClickListener(this);
        vin_change.setOnClickListener(this);
        report_change.setOnClickListener(this);
        persion_change.setOnClickListener(this);

        tv_check_report_table = (TextView)rootView.findViewById(R.id.tv_check_report_table);


        tv_check_report_table.setOnClickListener(this);

        linear_vin = (LinearLayout) rootView.findViewById(R.id.linear_vin);
        editVin = (EditText) rootView.findViewById(R.id.vin_check_et_vin);
        iv_clear_edit = (ImageView) rootView.findViewById(R.id.img_clear_edit);
        iv_clear_edit.setOnClickListener(this);

        // Every view in this subtree that is not an EditText closes the custom keyboard when
        // touched.
        setupUI(rootView.findViewById(R.id.lv_insurance_search));

        edit();

        tv_check_insurance_vin = (TextView) rootView.findViewById(R.id.tv_check_insurance_vin);
        tv_check_insurance_vin.setOnClickListener(this);
        tv_price_insurance_vin = (TextView) rootView.findViewById(R.id.tv_price_insurance_vin);

        tv_insurance_num = (TextView) rootView.findViewById(R.id.tv_insurance_num);
        lv_insurance_num = (LinearLayout) rootView.findViewById(R.id.lv_insurance_num);

        tv_insurance_name = (TextView) rootView.findViewById(R.id.tv_insurance_name);
        tv_insurance_unit = (TextView) rootView.findViewById(R.id.tv_insurance_unit);

        tv_vin_check_title = (TextView) rootView.findViewById(R.id.tv_vin_check_title);
        tv_vin_check_title.setOnClickListener(this);
        tv_plate_check_title = (TextView) rootView.findViewById(R.id.tv_plate_check_title);
        tv_plate_check_title.setOnClickListener(this);

        tv_check_insurance_plate = (TextView) rootView.findViewById(R.id.tv_check_insurance_plate);
        tv_check_insurance_plate.setOnClickListener(this);
        tv_price_insurance_plate = (TextView) rootView.findViewById(R.id.tv_price_insurance_plate);
        lv_plate = (LinearLayout) rootView.findViewById(R.id.lv_plate);

        plate_city = (TextView) rootView.findViewById(R.id.plate_city);
        plate_city.setOnClickListener(this);
        plate_city.setText("粤");
        edit_plate_number = (MaterialEditText) rootView.findViewById(R.id.edit_plate_number);
        // Six characters follow the province prefix; the plate watcher enables the query button
        // only at exactly this length.
        edit_plate_number.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editPlate();
        lv_insurance_num_plate = (LinearLayout) rootView.findViewById(R.id.lv_insurance_num_plate);
        tv_insurance_num_plate = (TextView) rootView.findViewById(R.id.tv_insurance_num_plate);
        tv_insurance_unit_plate = (TextView) rootView.findViewById(R.id.tv_insurance_unit_plate);
    }

    /**
     * Replaces the system soft keyboard with KeyboardUtil for the plate field and keeps its text
     * upper case.
     */
    private void editPlate(){
        // setShowSoftInputOnFocus is public from API 21; below that it is reached by reflection,
        // and any failure is swallowed, leaving the field's default focus behavior.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            edit_plate_number.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
                method.setAccessible(true);
                method.invoke(edit_plate_number, false);
            } catch (Exception e) {
            }
        }

        edit_plate_number.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The input type is saved before the custom keyboard is shown and put back after
                // it, so the field ends the touch with the type it had before.
                int inputback=edit_plate_number.getInputType();
                Log.d("inputback", "inputback"+inputback);
                keyboardUtil = new KeyboardUtil(getActivity(), getActivity(), edit_plate_number);
                keyboardUtil.showKeyboard();
                edit_plate_number.setInputType(inputback);
                // Returning false lets the EditText handle the touch itself, so it still takes
                // focus and places the cursor.
                return false;
            }
        });

        // 默认一开始字母都是大写
        edit_plate_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is detached while the upper-case text is written back; otherwise
                // setText would call onTextChanged again and recurse without end. Example: typing
                // b12 leaves B12 with the cursor after the 2.
                edit_plate_number.removeTextChangedListener(this);// 避免死循环
                edit_plate_number.setText(s.toString().toUpperCase());
                edit_plate_number.setSelection(s.toString().length());
                edit_plate_number.addTextChangedListener(this);
                licensePlateNumber = edit_plate_number.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit restores the blue background and grey count text, undoing the grey,
                // disabled look set after a zero count.
                GradientDrawable p = (GradientDrawable) tv_check_insurance_plate.getBackground();
                p.setColor(Color.parseColor("#3D5B96"));
                changPlateTextColor(false);
                // At exactly six characters the button is enabled and the state is left as it is;
                // shorter text returns to state 3, which clears the plate pay flag, id and record.
                if (edit_plate_number.getEditableText().length() == 6){
                        tv_check_insurance_plate.setEnabled(true);
                }else {
                    tagSumbit = 3;
                    changText();
                }

            }
        });
    }

    /**
     * restData
     */
    public void restData(){
        // Clearing both fields fires their text watchers, which reset the plate state to 3 and
        // then the VIN state to 1; the pending VIN rewrite is dropped and, on the plate tab, the
        // plate state is set again. The entities are cleared after that.
        edit_plate_number.setText("");
        editVin.setText("");
        mHandler.removeMessages(MSG_UPDATE_VIN_EDIT);
        if (!isFromVin) {
            tagSumbit = 3;
            changText();
        }
        plateBean = null;
        vinBean = null;
    }
    /**
     * Orange marks a fresh VIN count (called with true after a successful count), grey a stale one
     * (called with false on every VIN edit).
     */
    private void changTextColor(boolean tag){
        int temTagColor = R.color.car_list_text_orange;
        if (!tag){
            temTagColor = R.color.text_gray_insurance;
        }
        tv_insurance_unit.setTextColor(getResources().getColor(temTagColor));
        tv_insurance_num.setTextColor(getResources().getColor(temTagColor));

    }

    /**
     * Same colouring for the plate count views: orange after a successful plate count, grey after
     * any plate edit.
     */
    private void changPlateTextColor(boolean flag){
        int temTagColor = R.color.car_list_text_orange;
        if (!flag){
            temTagColor = R.color.text_gray_insurance;
        }
        tv_insurance_unit_plate.setTextColor(getResources().getColor(temTagColor));
        tv_insurance_num_plate.setTextColor(getResources().getColor(temTagColor));
    }
    private void checkNumText(){
        tv_check_insurance_vin.setText("查询");
        tv_price_insurance_vin.setVisibility(View.GONE);
    }
    private void payInsurance(){
        tv_check_insurance_vin.setText("付费查看");
        tv_price_insurance_vin.setVisibility(View.VISIBLE);
    }

    /**
     * Applies tagSumbit to the buttons and result views. States 1 and 3 clear that tab's pay flag,
     * state 1 also the VIN id and record, state 3 the plate id and record; states 2 and 4 set the
     * pay flag and show the price. Any other value changes nothing.
     */
    private void changText(){
        switch (tagSumbit){
            case 1:
                tv_check_insurance_vin.setText("查询");
                tv_check_insurance_vin.setVisibility(View.VISIBLE);
                tv_price_insurance_vin.setVisibility(View.GONE);
                tv_check_insurance_plate.setVisibility(View.GONE);
                tv_price_insurance_plate.setVisibility(View.GONE);
                isPayVin = false;
                // Before the first successful VIN count all result views stay hidden; after it the
                // VIN count views stay visible with the last count they showed, and the plate
                // count views are hidden.
                if (isFirstVin){
                    lv_insurance_num.setVisibility(View.GONE);
                    tv_insurance_name.setVisibility(View.GONE);
                    tv_insurance_unit.setVisibility(View.GONE);
                    lv_insurance_num_plate.setVisibility(View.GONE);
                    tv_insurance_unit_plate.setVisibility(View.GONE);
                }else {
                    lv_insurance_num.setVisibility(View.VISIBLE);
                    tv_insurance_name.setVisibility(View.VISIBLE);
                    tv_insurance_unit.setVisibility(View.VISIBLE);
                    lv_insurance_num_plate.setVisibility(View.GONE);
                    tv_insurance_unit_plate.setVisibility(View.GONE);
                }

                insurance_id_vin = 0;
                vinBean = null;
                break;

            case 2:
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

            case 3:
                tv_check_insurance_plate.setText("查询");
                tv_check_insurance_plate.setVisibility(View.VISIBLE);
                tv_price_insurance_plate.setVisibility(View.GONE);
                tv_check_insurance_vin.setVisibility(View.GONE);
                tv_price_insurance_vin.setVisibility(View.GONE);
                isPayPlate = false;
                insurance_id_plate = 0;
                plateBean = null;
                // After a first successful plate count, the shared name label and the plate count
                // views stay visible and the VIN count views are hidden.
                if (isFirstPlate){
                    lv_insurance_num.setVisibility(View.GONE);
                    tv_insurance_name.setVisibility(View.GONE);
                    tv_insurance_unit.setVisibility(View.GONE);
                    lv_insurance_num_plate.setVisibility(View.GONE);
                    tv_insurance_unit_plate.setVisibility(View.GONE);
                }else {
                    lv_insurance_num.setVisibility(View.GONE);
                    tv_insurance_name.setVisibility(View.VISIBLE);
                    tv_insurance_unit.setVisibility(View.GONE);
                    lv_insurance_num_plate.setVisibility(View.VISIBLE);
                    tv_insurance_unit_plate.setVisibility(View.VISIBLE);
                }

                break;

            case 4:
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

    // 点击非编辑框区域，收回键盘
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            // EditText views are skipped so that touching an input field does not close the
            // keyboard it is about to open; returning false lets the touch continue to the view's
            // own handling.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    // 如果显式则进行收回，不显式则不作处理
                    if (isKeyboardShowing()) {
                        closeKeyboard();
                    }

                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recurses into children so the whole subtree, however deep, gets the listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * 键盘是否处于显现状态
     */
    public boolean isKeyboardShowing() {
        // False until either input field has been touched, because keyboardUtil is only created
        // then.
        return keyboardUtil != null ? keyboardUtil.isShowing() : false;
    }

    /**
     * 关闭键盘
     */
    public void closeKeyboard() {
        if (keyboardUtil != null) {
            keyboardUtil.hideKeyboard();
        }
    }

    /**
     * Same custom-keyboard setup as editPlate, for the VIN field, plus upper-casing through vinStr
     * and mHandler and validation once 17 characters are present.
     */
    private void edit(){
        if (Build.VERSION.SDK_INT >= 21) {
            editVin.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[] { boolean.class });
                method.setAccessible(true);
                method.invoke(editVin, false);
            } catch (Exception e) {
            }
        }

        editVin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputback=editVin.getInputType();
                Log.d("inputback", "inputback"+inputback);
                keyboardUtil = new KeyboardUtil(getActivity(), getActivity().getApplicationContext(), editVin);
                keyboardUtil.showKeyboard();
                // 此处必须添加如下2行代码（防止VIN码输入时带有空格）
                inputFilterSpace(editVin);
                editVin.setInputType(inputback);
                return false;
            }
        });


        // 默认一开始字母都是大写
        editVin.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                s.toString().toUpperCase();
            }
            // 此处不添加任何内容
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Resets the look left by a zero count: blue background and grey count text.
                GradientDrawable p = (GradientDrawable) tv_check_insurance_vin.getBackground();
                p.setColor(Color.parseColor("#3D5B96"));
                changTextColor(false);
                if (!TextUtils.isEmpty(s.toString())) {
                    vinStr = s.toString().toUpperCase();
                }
                // A non-empty field shows the clear icon and enables the query button; an empty
                // one hides the icon and disables the button.
                if (s.length() > 0) {
                    iv_clear_edit.setVisibility(View.VISIBLE);
                    tv_check_insurance_vin.setEnabled(true);
                    // Any edit, at 17 characters as well as shorter, drops back to state 1, so
                    // editing a VIN that was already counted clears its result and payment state.
                    // Only a full 17-character VIN is checked.
                    if (s.length() == 17) {
                        tagSumbit = 1;
                        changText();
                        // Example of the second check: 17 copies of the same character make
                        // stringNumbers return 17, so isLegal is forced false even if the checksum
                        // passed. That branch returns before the rewrite message is posted, so the
                        // text is not upper-cased in that case.
                        isLegal = VinAlgorithmUtils.isLegal(s.toString());
                        if (stringNumbers(s.toString()) == 17){
                            isLegal = false;
                            Toast.makeText(getActivity(),"请输入正确的VIN码",Toast.LENGTH_LONG).show();
                            return;
                        }else {
                            if (!isLegal) {
                                Toast.makeText(getActivity(),"请输入正确的VIN码",Toast.LENGTH_LONG).show();
                            }
                        }
                    }else {
                        tagSumbit = 1;
                        changText();
                    }
                } else {
                    tagSumbit = 1;
                    changText();
                    iv_clear_edit.setVisibility(View.GONE);
                    tv_check_insurance_vin.setEnabled(false);
                }
                // The upper-case rewrite is posted instead of done here, so it happens after this
                // watcher call has returned; mHandler then writes vinStr back with setText.
                mHandler.sendEmptyMessage(MSG_UPDATE_VIN_EDIT);
            }
        });
    }
    /**
     * 相同的字符串的数量
     */
    public static int stringNumbers(String str) {
        // Counts the characters equal to the first one, the first included: ABCA gives 2, 17
        // identical characters give 17, and an empty string gives 0 because the loop body never
        // runs.
        int counter = 0;
        for (int i = 0; i < str.length(); i++) {
            char firstChar = str.charAt(0);
            char temp = str.charAt(i);
            if (firstChar == temp) {
                counter++;
            }
        }
        return counter;
    }
    /**
     * 防止在软键盘中输入空格导致输入错误
     */
    public static void inputFilterSpace(final EditText edit) {
        // Replaces any filters already on the field with a 17-character cap followed by a space
        // stripper; it runs on every touch of the VIN field and in setVinCode, and filters apply
        // to setText as well as to typing.
        edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(17), new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                // Returning null keeps a deletion or an empty replacement as it is.
                if (src.length() < 1) {
                    return null;
                }
                LogUtils.d("zj6","src.toString()"+src.toString());
                // Non-space characters are packed to the front of an array of the same size, and
                // the unused tail stays at the null character, which trim removes. Example: A B C
                // (five characters) fills A, B, C, then two nulls and returns ABC.
                char[] temp = src.toString().toCharArray();
                char[] result = new char[temp.length];
                int j = 0;
                for (int i = 0; i < temp.length; i++) {
                    if (temp[ i ] != ' ') {
                        result[j ++] = temp[ i ];
                    }
                }
                return String.valueOf(result).trim();
            }
        } });
    }

    private static final int MSG_UPDATE_VIN_EDIT = 0;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * creates the fragment; it applies the rewrite posted by the VIN watcher.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_VIN_EDIT:
                    // setText calls the VIN watcher again at once, and the watcher stores the same
                    // text and posts a new message; removeMessages right after drops that message,
                    // so the rewrite happens once per edit. With removeMessages placed before
                    // setText, every rewrite would post another.
                    editVin.setText(vinStr);
                    // Puts the cursor after the last character of the rewritten text.
                    editVin.setSelection(editVin.getText().length());
                    mHandler.removeMessages(MSG_UPDATE_VIN_EDIT);
                    vinStr = null;
                    break;
            }
        }
    };

    //onclick
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            // The plate state is saved only if the plate tab was showing, so tapping the VIN title
            // twice does not overwrite it. Example: in plate state 4, tapping here stores 4 in
            // tempFlagPlate and restores tempFlagVin, which is 1 at first.
            case R.id.tv_vin_check_title:
                tv_plate_check_title.setTextColor(getResources().getColor(R.color.dialog_copy_text_cancel));
                tv_vin_check_title.setTextColor(getResources().getColor(R.color.tab_discover_gb));
                if (!isFromVin){
                    tempFlagPlate = tagSumbit;
                }
                isFromVin = true;
                lv_plate.setVisibility(View.GONE);
                linear_vin.setVisibility(View.VISIBLE);
                tagSumbit = tempFlagVin;
                changText();
                break;

            // Mirror of the VIN case: saves the VIN state only when leaving the VIN tab and
            // restores the plate state, 3 until a plate count succeeds.
            case R.id.tv_plate_check_title:
                tv_vin_check_title.setTextColor(getResources().getColor(R.color.dialog_copy_text_cancel));
                tv_plate_check_title.setTextColor(getResources().getColor(R.color.tab_discover_gb));
                if (isFromVin){
                    tempFlagVin = tagSumbit;
                }
                isFromVin = false;
                lv_plate.setVisibility(View.VISIBLE);
                linear_vin.setVisibility(View.GONE);
                tagSumbit = tempFlagPlate;
                changText();
                break;

            // Clearing fires the VIN watcher, which returns the tab to state 1, hides this icon
            // and disables the query button.
            case R.id.img_clear_edit:
                editVin.setText("");
                break;

            case R.id.plate_city:
                showProvinceKeyboard();
                break;

            // Without a login the press opens LoginActivity with type 8 and request code 15
            // instead of checking.
            case R.id.tv_check_insurance_vin:
                if (hasLogined())
                    checkVin();
                else{
                    Intent intent1 = new Intent(getActivity(),LoginActivity.class);
                    intent1.putExtra("type",8);
                    startActivityForResult(intent1,15);
                }
                break;

            case R.id.tv_check_insurance_plate:

                if (hasLogined())
                    checkPlate();
                else {
                    Intent intent1 = new Intent(getActivity(),LoginActivity.class);
                    intent1.putExtra("type",8);
                    startActivityForResult(intent1,15);
                }
                break;


            // Sets result code 415 with position 0 on the hosting activity.
            case R.id.tv_car_home:
                intent.putExtra("position",0);
                getActivity().setResult(415,intent);
                break;

            case R.id.activity_main_btn_vehicle_report:
                intent.putExtra("position",1);
                break;

            case R.id.tab_report:
                intent.putExtra("position",3);
                break;

            case R.id.activity_main_btn_profile:
                intent.putExtra("position",4);

                break;

            default :
                break;
        }

    }

    /**
     * Routes a plate press by state: a length other than six shows an error; in the pay state an
     * id of 0 starts payment, otherwise the paid report opens; in any other state the count is
     * queried. No network check is made on this path.
     */
    private void checkPlate() {
        if (edit_plate_number.getText().toString().length() != 6){
            Toast.makeText(getActivity(),"请输入正确的车牌号",Toast.LENGTH_SHORT).show();
        }else if (isPayPlate){
            if (insurance_id_plate == 0){
                payInsuranceFromPlate();
            }else {
                insuranceDetails();
            }

        }else {
            checkInsureNumFormPlate();
        }
    }

    /**
     * 车牌查询
     */
    private void checkInsureNumFormPlate() {
        // The request key is the prefix plus the upper-cased six characters; e.g. 粤 and b12345
        // give 粤B12345.
        String plate = plate_city.getText().toString() + edit_plate_number.getText().toString().toUpperCase();
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().insuranceNumfromPlate(plate, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                if (response != null){
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        // Only a successful result that carries count changes the screen: the
                        // plate tab moves to pay state 4 and the count is shown in orange. A
                        // missing count or a failed result leaves the screen as it was.
                        if (response.has("count")){
                            int count ;
                            try {
                                count = response.getInt("count");
                                changPlateTextColor(true);
                                isFirstPlate = false;
                                tagSumbit = 4;
                                changText();
                                tv_insurance_num_plate.setText(""+ count);
                                // 查询次数为0；不可点击；
                                if (count == 0){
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
            // Both failure overloads only close the waiting dialog; no message is shown to the
            // user.
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });
    }



    /**
     * 车牌付费查询
     */
    private void payInsuranceFromPlate() {
        // Pay request for the current plate; on success the parsed record and its id are stored
        // and insuranceDetails opens it, which needs tagSumbit to be 4 to pick plateBean.
        ProgressUtil.showWaittingDialog(getActivity());
        String plate = plate_city.getText().toString() + edit_plate_number.getText().toString().toUpperCase();
        WebServiceUtils.getInstance().payInsuranceFromPlate(plate,new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null){
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        // The whole response body is parsed into an InsuranceRecordEntity with
                        // Gson.
                        plateBean = mGson.fromJson(response.toString(),InsuranceRecordEntity.class);
                        insurance_id_plate = plateBean.getInsure_id();
                        insuranceDetails();
                    }else {
                        ProgressUtil.closeWaittingDialog();
                        try {
                            int code = response.getInt("code");
                            // 1001 moves the plate tab into the pay state and opens the recharge
                            // dialog; 1002 means no report can be produced for this plate; other
                            // codes show the server's message.
                            if (code == 1001){
                                tagSumbit = 4;
                                changText();
                                payDialog();

                            }else if (code == 1002){
                                Toast.makeText(getActivity(),"该出险不能正常出报告",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getActivity(),apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });

    }

    /**
     * 显示省份简称
     */
    private void showProvinceKeyboard() {
        // Each opening installs a fresh callback that writes the picked short name into plate_city
        // and closes the dialog.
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
     * 查询VIN码
     */
    private void checkVin() {
        //判断VIN码长度
        if(editVin.getText().toString().length() < 17){
            Toast.makeText(getActivity(), getString(R.string.vin_length_should_equal_17), Toast.LENGTH_SHORT).show();
        }else if (isNetworkConnected()) {
            // Checks run in order: length, network, legality, state; when isNetworkConnected
            // returns false this method does nothing more. isLegal reflects the last time the
            // field held 17 characters.
            if (!isLegal) {
                Toast.makeText(getActivity(),"请输入正确的VIN码",Toast.LENGTH_SHORT).show();
            }else if (isPayVin){
                if (insurance_id_vin == 0){
                    payInsuranceFromVin();
                }else {
                    insuranceDetails();
                }
            }else {
                checkInsureNumFormVin();
            }
        }
    }

    /**
     * 付费查询VIN码
     */
    private void payInsuranceFromVin() {
        // Pay request keyed by the upper-cased VIN; on success it stores vinBean and
        // insurance_id_vin and opens the report, and errors are handled as in the plate flow, with
        // 1001 moving to state 2 and opening the recharge dialog.
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().payInsuranceFromVin(editVin.getText().toString().toUpperCase(),new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null){
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        vinBean = mGson.fromJson(response.toString(),InsuranceRecordEntity.class);
                        insurance_id_vin = vinBean.getInsure_id();
                        insuranceDetails();
                    }else {
                        ProgressUtil.closeWaittingDialog();
                        try {
                            int code = response.getInt("code");
                            // 没报告，付费查询
                            if (code == 1001){
                                tagSumbit = 2;
                                changText();
                                payDialog();

                            }else if (code == 1002){
                                Toast.makeText(getActivity(),"该出险不能正常出报告",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(getActivity(),apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(),apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }

                }

            }
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });

    }

    /**
     * Opens the paid record in WebActivity; the record is chosen by tagSumbit, so in any state but
     * 2 or 4, or after an edit cleared the record, the user is asked to submit again.
     */
    private void insuranceDetails(){
        InsuranceRecordEntity temp = null;
        if (tagSumbit == 2){
            temp = vinBean;
        }else if(tagSumbit == 4){
            temp = plateBean;
        }
        if (temp == null){
            Toast.makeText(getActivity(),"请重新提交",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("url", temp.getShow_url());
        intent.putExtra("share_url", temp.getShare_url());
        intent.putExtra("name", "出险记录 | 鉴别二手车少不了");
        intent.putExtra("showShare", true);
        // The share text is the claim count in brackets followed by the record's VIN or plate
        // share string; e.g. a claim count of 3 gives [3条] and then that string.
        if (tagSumbit == 2){
            intent.putExtra("share_desc", "[" + temp.getClaimCount() + "条]" + temp.getShare_vin());
        }else {
            intent.putExtra("share_desc", "[" + temp.getClaimCount() + "条]" + temp.getShare_plate());
        }

        intent.putExtra("share_img", URLTools.URL_CHEDOG_LOGO);
        intent.putExtra("isArticle", true);
        startActivity(intent);
    }

    /**
     * 查询出险记录条数(根据VIN码)
     */
    private void checkInsureNumFormVin() {
        ProgressUtil.showWaittingDialog(getActivity());
        // Count request keyed by the upper-cased VIN; a successful result with count moves the VIN
        // tab to pay state 2, marks the VIN results as seen and shows the count in orange.
        WebServiceUtils.getInstance().insuranceNumfromVin(editVin.getText().toString().toUpperCase(),new JsonHttpResponseHandler(){
            public void onSuccess(int statusCode, Header[] headers, JSONObject response){
                if (response != null){
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        if (response.has("count")){
                            try {
                                int count = response.getInt("count");
                                changTextColor(true);
                                isFirstVin = false;
                                tagSumbit = 2;
                                changText();
                                tv_insurance_num.setText(""+ count);
                                // 查询次数为0；不可点击
                                if (count == 0){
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
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });
    }

    /**
     * Shows a two-button dialog: the view whose id matches jmui_cancel_btn only dismisses it, and
     * any other button opens PayActivity with type 21 and request code 412, then dismisses.
     */
    private void payDialog(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.getId() == IdHelper.getViewID(getActivity(), "jmui_cancel_btn")){
                    // 取消按钮监听
                    mDialog.dismiss();

                }else{
                    // 充值按钮监听
                    Intent intent = new Intent(getActivity(),PayActivity.class);
                    intent.putExtra("type",21);
                    startActivityForResult(intent,412);
                    mDialog.dismiss();
                }
            }
        };
        mDialog = DialogCreator.createButtonDialog(getActivity(), "去充值" , "暂不充值" , "您当前余额不足，请充值后查看", listener);
        Button commit = (Button) mDialog.findViewById(IdHelper.getViewID(getActivity(), "jmui_commit_btn"));
        commit.setTextColor(getResources().getColor(R.color.tab_discover_gb));
        // Width is 80 percent of mWidth, e.g. 864 when mWidth is 1080, and height wraps the
        // content; the layout is set before show.
        mDialog.getWindow().setLayout((int) (0.8 * mWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }
    /**
     * Hides the custom keyboard whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isKeyboardShowing()) {
            closeKeyboard();
        }
    }



    // 恢复查询按钮的背景颜色
    @Override
    public void onDestroy() {
        super.onDestroy();
        // setColor changes the background drawable objects themselves, not any saved view state,
        // so both are set back to blue here to drop a grey left by a zero count.
        GradientDrawable p = (GradientDrawable) tv_check_insurance_vin.getBackground();
        p.setColor(Color.parseColor("#3D5B96"));
        GradientDrawable p1 = (GradientDrawable) tv_check_insurance_plate.getBackground();
        p1.setColor(Color.parseColor("#3D5B96"));
    }

    private String vinCode;
    /**
     * Fills the VIN field from outside, switching to the VIN tab first if the plate tab is
     * showing. It reads views from initView, so it must be called after onActivityCreated. setText
     * runs the filters and then the VIN watcher, so a 17-character value is validated as if typed.
     */
    public void setVinCode(String vinCode){
        this.vinCode = vinCode;

        // Same steps as tapping the VIN title: the plate state is saved and the VIN state
        // restored.
        if (!isFromVin){
            tv_plate_check_title.setTextColor(getResources().getColor(R.color.dialog_copy_text_cancel));
            tv_vin_check_title.setTextColor(getResources().getColor(R.color.tab_discover_gb));
            if (!isFromVin){
                tempFlagPlate = tagSumbit;
            }
            isFromVin = true;
            lv_plate.setVisibility(View.GONE);
            linear_vin.setVisibility(View.VISIBLE);
            tagSumbit = tempFlagVin;
            changText();
        }

        // 防止VIN码输入时带有空格
        EditText editText = (EditText) rootView.findViewById(R.id.vin_check_et_vin);
        // Installed here because the touch handler that normally adds the filters may not have run
        // yet. The 17-character cap applies before spaces are removed, so an 18-character value
        // with one space ends up 16 characters long.
        inputFilterSpace(editText);
        EncodeUTFUtils.encodeUtf8(vinCode);
        editText.setText(vinCode);
    }


}
