/*
 * Collects either a licence plate number or an engine number for a VIN received in the launching
 * intent, using a custom on-screen keyboard instead of the system soft keyboard. init reads the
 * mode flags from the intent, initView sets up the field for the chosen mode, and loadView wires
 * the field's touch, text and confirm handlers. Every edit is forced to upper case and decides
 * whether the confirm button is enabled. Confirming returns the entered value to the caller with
 * result code 23; in plate mode the province prefix, chosen from a separate dialog keyboard, is
 * returned as well.
 */
package com.cynedor.app.main.vin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.vin.entity.AbstractDialogOperate;
import com.cynedor.app.utils.KeyboardUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Method;

/**
 * 车牌录入
 */
public class LicensePlateNumberActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_vin;
    private TextView tv_sure;
    private MaterialEditText met_license_plate;
    private TextView tv_supplement;
    private String vin = "";
    private String licensePlateNumber = "";
    /**
     * motor is 1 for engine-number mode and plate is 1 for plate mode; when the intent has no vin
     * extra both stay 0, so the confirm button is never enabled.
     */
    private int motor = 0;
    private int plate = 0;
    private String brand = "";

    private TextView city;
    /**
     * Created anew on every touch of the input field, so it is null until the first touch and the
     * keyboard helpers below report no keyboard until then.
     */
    private KeyboardUtil keyboardUtil;
    private CheckProvinceKeyboard provinceKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license_plate_number);
        // One dialog instance is kept and reused for every tap on the province prefix.
        provinceKeyboard = new CheckProvinceKeyboard(this);
        init();
        initTitlebar();
        initView();
        loadView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the custom keyboard when the screen leaves the foreground.
        if (isKeyboardShowing()) {
            closeKeyboard();
        }
    }

    private void init() {
        if (getIntent() != null && getIntent().hasExtra("vin")) {
            vin = getIntent().getStringExtra("vin");
            motor = getIntent().getIntExtra("motor", 0);
            // plate defaults to 1, so plate mode applies whenever a vin extra is present and the
            // caller does not pass plate.
            plate = getIntent().getIntExtra("plate", 1);
            brand = getIntent().getStringExtra("brand");
        }
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, R.string.title_fragment_vin_check);
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_vin = (TextView) findViewById(R.id.activity_license_plate_number_tv_vin);
        tv_sure = (TextView) findViewById(R.id.activity_license_plate_number_tv_sure);
        met_license_plate = (MaterialEditText) findViewById(R.id.activity_license_plate_number_met_license_plate_number);
        tv_supplement = (TextView) findViewById(R.id.tv_supplement);
        city = (TextView) findViewById(R.id.plate_city);
        setupUI(findViewById(R.id.lin_plate_num));

        city.setOnClickListener(this);
        city.setText("粤");
        // Engine-number mode hides the province prefix and sets no length limit; plate mode caps
        // the field at six characters.
        if (motor == 1) {
            city.setVisibility(View.GONE);
            met_license_plate.setHint("请输入发动机号");
            tv_supplement.setText("发动机号");
        } else {
            //添加长度限制
            InputFilter[] filters = {new InputFilter.LengthFilter(6)};
            met_license_plate.setFilters(filters);

        }

    }

    private void loadView() {
        tv_vin.setText("您查询的" + brand + "(" + vin + ")");
        // Stops the system soft keyboard from opening on focus, so only the custom keyboard
        // appears; below API 21 the same method is reached by reflection.
        if (Build.VERSION.SDK_INT >= 21) {
            met_license_plate.setShowSoftInputOnFocus(false);
        } else {
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(met_license_plate, false);
            } catch (Exception e) {

            }
        }
        met_license_plate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int inputback = met_license_plate.getInputType();
                Log.d("inputback", "inputback" + inputback);
                // A new keyboard helper is bound to the field on each touch before it is shown.
                keyboardUtil = new KeyboardUtil(LicensePlateNumberActivity.this, LicensePlateNumberActivity.this, met_license_plate);
                keyboardUtil.showKeyboard();

                // The input type read before showKeyboard is written back afterwards, so any
                // change showKeyboard makes to it does not persist.
                met_license_plate.setInputType(inputback);
                // Returning false lets the field still process the touch itself, for example to
                // take focus and place the cursor.
                return false;
            }
        });
        met_license_plate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText fires this watcher again, so it is removed for the rewrite and re-added
                // afterwards to avoid endless recursion.
                met_license_plate.removeTextChangedListener(this);
                met_license_plate.setText(s.toString().toUpperCase());
                // setText puts the cursor at the start, so it is moved back to the end of the
                // text.
                met_license_plate.setSelection(s.toString().length());
                met_license_plate.addTextChangedListener(this);
                licensePlateNumber = met_license_plate.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The plate check runs first, so when both flags are 1 the six-character rule
                // wins; in engine mode alone, two characters such as "AB" already enable confirm.
                if (plate == 1 && met_license_plate.getEditableText().length() > 5) {
                    tv_sure.setEnabled(true);
                } else if (motor == 1 && met_license_plate.getEditableText().length() > 1) {

                    tv_sure.setEnabled(true);
                } else {
                    tv_sure.setEnabled(false);
                }

            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                // Plate mode returns the upper-cased number plus the prefix text as "city"; engine
                // mode returns only "motor_number".
                if (plate == 1) {
                    it.putExtra("number", met_license_plate.getText().toString().toUpperCase());
                    it.putExtra("city", city.getText().toString());
                    setResult(23, it);
                    finish();
                } else if (motor == 1) {
                    it.putExtra("motor_number", met_license_plate.getText().toString().toUpperCase());
                    setResult(23, it);
                    finish();
                } else {
                    Log.d("zj2", "===2222===");
                }

            }
        });
    }

    public void setupUI(View view) {

        // Every non-EditText view under the given root closes the custom keyboard when touched,
        // and returning false lets the touch carry on to its normal handling.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isKeyboardShowing()) {
                        closeKeyboard();
                    }
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recurses into each child so nested layouts get the same listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    public boolean isKeyboardShowing() {
        if (keyboardUtil != null) {
            return keyboardUtil.isShowing();
        }
        return false;
    }

    public void closeKeyboard() {
        if (keyboardUtil != null) {
            keyboardUtil.hideKeyboard();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plate_city:
                showProvinceKeyboard();
                break;
            default:
                break;

        }
    }

    /**
     * The callback is set anew before each show; choosing a province writes it into the prefix and
     * closes the dialog.
     */
    private void showProvinceKeyboard() {
        provinceKeyboard.setDialogOperate(new AbstractDialogOperate() {
            @Override
            public void executePrivinceName(String name) {
                city.setText(name);
                provinceKeyboard.dismiss();
            }
        });
        provinceKeyboard.showDialogButton(0.5f);
        provinceKeyboard.show();

    }

}
