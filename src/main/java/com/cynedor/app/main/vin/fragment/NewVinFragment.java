/*
 * Lets a logged-in user type a 17-character VIN on a custom on-screen keyboard and submit it for a
 * maintenance-record check. The check button starts a chain of steps, each begun from the previous
 * step's callback: checkVin validates the input, getBrand looks up the brand,
 * LicensePlateNumberActivity may collect a plate or engine number, checkTime warns about the
 * brand's query window, getPackageOverage reads the balance, showBrandName asks for confirmation,
 * and useChoice submits. The fields vin, brandsEntity, plate_number and motor_number carry state
 * between these steps. resetData clears them after a successful submit. Login, payment and plate
 * entry come back through onActivityResult, which resumes the chain at the matching step.
 */
package com.cynedor.app.main.vin.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.vin.LicensePlateNumberActivity;
import com.cynedor.app.main.vin.entity.BrandsEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.KeyboardUtil;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.VinAlgorithmUtils;
import com.cynedor.app.view.dialog.LackBalanceDialog;
import com.cynedor.app.view.dialog.NotSupportCheckTimeDialog;
import com.cynedor.app.view.dialog.ShowBrandNameDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VIN码查询维保记录：品牌 → 车牌/发动机号 → 查询时段 → 余额 → 提交查询
 */
public class NewVinFragment extends BaseFragment implements View.OnClickListener {
    private String TAG = "NewVinFragment";
    private View rootView;
    private EditText editVin;
    private ImageView iv_clear_edit;
    private TextView tv_check;
    private TextView tv_overage;

    /**
     * Replaced by a new instance on every touch of the VIN field; the keyboard helpers below
     * consult only the latest one and treat null as hidden.
     */
    private KeyboardUtil keyboardUtil;
    private Gson gson = new Gson();
    private BrandsEntity brandsEntity;
    /**
     * Upper-cased VIN captured by checkVin and reused by getBrand and useChoice, so edits to the
     * field during a running query do not change what is submitted.
     */
    private String vin = "";
    /**
     * Holds a VIN passed to setVinCode before the views existed; onActivityCreated applies it and
     * setVinCode then clears it.
     */
    private String vinCode;
    /**
     * Plate number (prefix plus number) and engine number sent by useChoice; checkVin resets both
     * to empty so values from an earlier VIN are not resent.
     */
    private String plate_number = "";
    private String motor_number = "";

    private ShowBrandNameDialog showBrandNameDialog;
    private LackBalanceDialog md_insufficient_balance;
    private NotSupportCheckTimeDialog md_not_support_check_time;

    public NewVinFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_vin, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialogs are built once per view creation and reused across queries; each use rebinds
        // their callbacks through setData.
        showBrandNameDialog = new ShowBrandNameDialog(getActivity());
        md_insufficient_balance = new LackBalanceDialog(getActivity());
        md_not_support_check_time = new NotSupportCheckTimeDialog(getActivity());
        // initView must run before initLoginView, which returns early while tv_check is still
        // null.
        initView();
        initLoginView();
        // 视图建立前传来的VIN码
        if (vinCode != null) {
            setVinCode(vinCode);
        }
    }

    private void initView() {
        editVin = (EditText) rootView.findViewById(R.id.new_vin_et_vin);
        iv_clear_edit = (ImageView) rootView.findViewById(R.id.new_vin_iv_clear);
        tv_check = (TextView) rootView.findViewById(R.id.new_vin_tv_check);
        tv_overage = (TextView) rootView.findViewById(R.id.new_vin_tv_overage);
        iv_clear_edit.setOnClickListener(this);
        tv_check.setOnClickListener(this);
        rootView.findViewById(R.id.new_vin_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击非编辑框区域，收回键盘
                if (isKeyboardShowing()) {
                    closeKeyboard();
                }
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });

        // 只用自定义键盘输入
        if (Build.VERSION.SDK_INT >= 21) {
            editVin.setShowSoftInputOnFocus(false);
        } else {
            // Older platforms reach the same setter through reflection; any failure is swallowed,
            // and then the system keyboard may still appear on focus.
            try {
                Method method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
                method.setAccessible(true);
                method.invoke(editVin, false);
            } catch (Exception e) {
            }
        }
        InsuranceCheckFragment.inputFilterSpace(editVin);
        editVin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The input type is saved and restored around showing the custom keyboard;
                // returning false lets the EditText still handle the touch, for example to place
                // the cursor.
                int inputback = editVin.getInputType();
                keyboardUtil = new KeyboardUtil(getActivity(), getActivity(), editVin);
                keyboardUtil.showKeyboard();
                editVin.setInputType(inputback);
                return false;
            }
        });
        editVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 字母一律大写
                editVin.removeTextChangedListener(this);
                editVin.setText(s.toString().toUpperCase());
                editVin.setSelection(s.toString().length());
                editVin.addTextChangedListener(this);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while there is text; the invalid-VIN toast
                // fires only at exactly 17 characters, so partial input is not flagged while
                // typing.
                iv_clear_edit.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (s.length() == 17 && !isLegalVin(s.toString())) {
                    Toast.makeText(getActivity(), R.string.vin_check_wrong_vin, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * A VIN passes only if VinAlgorithmUtils.isLegal accepts it and
     * InsuranceCheckFragment.stringNumbers does not return 17 for it; both checkVin and the text
     * watcher use this test.
     */
    private boolean isLegalVin(String vin) {
        return VinAlgorithmUtils.isLegal(vin) && InsuranceCheckFragment.stringNumbers(vin) != 17;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_vin_iv_clear:
                editVin.setText("");
                break;
            case R.id.new_vin_tv_check:
                // Without a login, LoginActivity opens with type 8 under request code 15; result
                // code 16 comes back through onActivityResult to refresh the button and balance.
                if (hasLogined()) {
                    checkVin();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            default:
                break;
        }
    }

    private void checkVin() {
        // The custom keyboard is hidden before any toast or dialog from the steps below.
        if (isKeyboardShowing()) {
            closeKeyboard();
        }
        vin = editVin.getText().toString().toUpperCase();
        // Under 17 characters only a length toast is shown; when isNetworkConnected is false
        // nothing further happens here.
        if (vin.length() < 17) {
            Toast.makeText(getActivity(), getString(R.string.vin_length_should_equal_17), Toast.LENGTH_SHORT).show();
        } else if (isNetworkConnected()) {
            if (!isLegalVin(vin)) {
                Toast.makeText(getActivity(), R.string.vin_check_wrong_vin, Toast.LENGTH_SHORT).show();
            } else {
                // Plate and engine numbers from an earlier query are cleared, so only those
                // collected for this VIN are submitted.
                plate_number = "";
                motor_number = "";
                getBrand();
            }
        }
    }

    /**
     * 查询品牌：维护中的品牌只提示名称；需要车牌或发动机号的品牌先去录入
     */
    private void getBrand() {
        // Every callback below closes this waiting dialog; the two onFailure overloads cover a
        // JSON error body and a plain-text one.
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().getbrand(vin, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                // A null response only closes the dialog and ends the flow without a message.
                if (response != null) {
                    LogUtils.v(TAG, "getbrand=" + response.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // The parsed brand stays in brandsEntity and is read by checkTime,
                        // showBrandName and useChoice.
                        brandsEntity = gson.fromJson(apiResultModel.getDataString(), BrandsEntity.class);
                        // has_fixed == 1 ends the flow after the name toast. A plate or engine
                        // requirement opens LicensePlateNumberActivity under request code 22, and
                        // onActivityResult resumes at checkTime. Any other brand goes straight to
                        // checkTime.
                        if (brandsEntity.getHas_fixed() == 1) {
                            Toast.makeText(getActivity(), String.format(getString(R.string.brand_name), brandsEntity.getName()), Toast.LENGTH_SHORT).show();
                        } else if (brandsEntity.getHas_plate() == 1 || brandsEntity.getHas_motor() == 1) {
                            Intent intent = new Intent(getActivity(), LicensePlateNumberActivity.class);
                            intent.putExtra("vin", vin);
                            intent.putExtra("plate", brandsEntity.getHas_plate());
                            intent.putExtra("motor", brandsEntity.getHas_motor());
                            intent.putExtra("brand", brandsEntity.getName());
                            startActivityForResult(intent, 22);
                        } else {
                            checkTime();
                        }
                    } else {
                        Toast.makeText(getActivity(), apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 不在品牌查询时段内先提醒，确认后再继续
     */
    private void checkTime() {
        // A return of 0 from Util.isTimeInInterval is taken as inside the brand's query window;
        // any other value shows the warning dialog, where confirming goes on to the balance check
        // and cancelling ends the flow.
        if (Util.isTimeInInterval(brandsEntity.getQuery_time_begin(), brandsEntity.getQuery_time_end()) != 0) {
            md_not_support_check_time.setData(new UpdateDialogOperate() {
                @Override
                public void executeCancel(String text) {
                    md_not_support_check_time.dismiss();
                }

                @Override
                public void executeCommit(String text) {
                    md_not_support_check_time.dismiss();
                    getPackageOverage();
                }
            }, brandsEntity.getName(), brandsEntity.getQuery_time_begin(), brandsEntity.getQuery_time_end());
            md_not_support_check_time.show();
        } else {
            getPackageOverage();
        }
    }

    /**
     * 余额足够则确认品牌后查询，不足则提示充值
     */
    private void getPackageOverage() {
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().packageOverage(0L, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        try {
                            // total is read from the top level of the response; if it is missing,
                            // the JSONException is only printed and the flow stops with the dialog
                            // already closed.
                            int total = response.getInt("total");
                            showOverage(total);
                            // The count is shown either way; a positive balance leads to the brand
                            // confirmation, while zero or less leads to the recharge prompt.
                            if (total > 0) {
                                showBrandName();
                            } else {
                                showInsufficientBalance();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showBrandName() {
        // Confirming the brand name is the last step before submitting; cancelling drops the query
        // but keeps the VIN in the field.
        showBrandNameDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                showBrandNameDialog.dismiss();
            }

            @Override
            public void executeCommit(String text) {
                showBrandNameDialog.dismiss();
                useChoice();
            }
        }, brandsEntity.getName());
        showBrandNameDialog.show();
    }

    // 余额不足，询问是否充值
    private void showInsufficientBalance() {
        md_insufficient_balance.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                md_insufficient_balance.dismiss();
            }

            @Override
            public void executeCommit(String text) {
                md_insufficient_balance.dismiss();
                Intent intent_pay = new Intent(getActivity(), PayActivity.class);
                // PayActivity opens with type 21 under request code 18; result code 19 re-runs the
                // balance check from onActivityResult.
                intent_pay.putExtra("type", 21);
                startActivityForResult(intent_pay, 18);
            }
        });
        md_insufficient_balance.show();
    }

    private void useChoice() {
        ProgressUtil.showWaittingDialog(getActivity());
        // Submits the brand id with whichever plate or engine number was collected; the one not
        // collected is sent as set by checkVin.
        WebServiceUtils.getInstance().useChoice(vin, brandsEntity.getId(), plate_number, motor_number, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    LogUtils.v(TAG, "useChoice=" + response.toString());
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // The success message depends on whether the brand's query window is open
                        // now, using the same 0-means-inside test as checkTime.
                        if (Util.isTimeInInterval(brandsEntity.getQuery_time_begin(), brandsEntity.getQuery_time_end()) == 0) {
                            Toast.makeText(getActivity(), R.string.has_summit_vin_report_at_check_time, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.has_summit_vin_report_not_at_check_time, Toast.LENGTH_SHORT).show();
                        }
                        // This step requires the host activity to be MainActivity; resetData runs
                        // before the tab switch so the form is empty when the user returns.
                        MainActivity mainActivity = (MainActivity) getActivity();
                        resetData();
                        // 在检查进行中页面
                        mainActivity.changeTabToReportFragmentAndRefresh(1);
                        mainActivity.updateCheckNum();
                    } else if (response.has("code") && apiResultModel.getCode() == 888) {
                        // 888：余额不足
                        showInsufficientBalance();
                    } else {
                        Toast.makeText(getActivity(), apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(getActivity(), R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(getActivity(), R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code pairs: 15/16 after login, 22/23 after plate or engine entry,
        // 18/19 after a recharge; any other pair is ignored.
        if (requestCode == 15 && resultCode == 16) {
            initLoginView();
        } else if (requestCode == 22 && resultCode == 23 && data != null) {
            // 车牌号带省份简称，或发动机号
            if (data.hasExtra("number")) {
                // Only one of the two values is set per return, the other keeps the value checkVin
                // gave it; for example city "X" and number "12345" give plate_number "X12345".
                plate_number = data.getStringExtra("city") + data.getStringExtra("number");
            } else {
                motor_number = data.getStringExtra("motor_number");
            }
            checkTime();
        } else if (requestCode == 18 && resultCode == 19) {
            // 充值成功，重新查余额
            getPackageOverage();
        }
    }

    /**
     * Fills the remaining-count label through a format string and makes it visible; called after
     * each successful balance read.
     */
    private void showOverage(int total) {
        tv_overage.setText(String.format(getString(R.string.vin_check_overage), total));
        tv_overage.setVisibility(View.VISIBLE);
    }

    /**
     * 更新剩余查询次数
     */
    public void updateData() {
        // Skipped before the views exist, while the fragment is detached, or when logged out;
        // unlike getPackageOverage, this refresh shows no waiting dialog and ignores failures.
        if (tv_overage == null || !isAdded() || !hasLogined()) {
            return;
        }
        WebServiceUtils.getInstance().packageOverage(0L, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isAdded is checked again because the fragment can be detached before the reply
                // arrives.
                if (response != null && isAdded()) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess() && response.has("total")) {
                        // optInt is used after has(), so a total that cannot be read as a number
                        // yields 0 instead of throwing.
                        showOverage(response.optInt("total"));
                    }
                }
            }
        });
    }

    public void setVinCode(String vinCode) {
        // Before onActivityCreated has built the views the value is parked in vinCode; afterwards
        // it goes straight into the field, where the watcher upper-cases it.
        if (editVin == null) {
            this.vinCode = vinCode;
            return;
        }
        this.vinCode = null;
        editVin.setText(vinCode);
    }

    public boolean isKeyboardShowing() {
        // False when no keyboard has been created yet, that is before the field was first touched.
        return keyboardUtil != null ? keyboardUtil.isShowing() : false;
    }

    public void closeKeyboard() {
        if (keyboardUtil != null) {
            keyboardUtil.hideKeyboard();
        }
    }

    public void resetData() {
        // Does nothing before the views exist; clearing the field also hides the clear button
        // through the watcher, and initLoginView then re-reads the balance.
        if (editVin == null) {
            return;
        }
        editVin.setText("");
        brandsEntity = null;
        plate_number = "";
        motor_number = "";
        initLoginView();
    }

    /**
     * 按登录状态刷新按钮和剩余次数
     */
    public void initLoginView() {
        // tv_check is null until initView has run, so earlier calls from outside return here;
        // tv_overage is set in the same place, so it is non-null below.
        if (tv_check == null) {
            return;
        }
        if (hasLogined()) {
            tv_check.setText(R.string.vin_check_query);
            updateData();
        } else {
            tv_check.setText(R.string.vin_check_login);
            tv_overage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard view belongs to the activity's view tree, not the fragment's, so it is
        // hidden here to keep it from staying on screen.
        if (isKeyboardShowing()) {
            closeKeyboard();
        }
    }
}
