/*
 * Collects a new password twice and submits it to one of three server calls chosen by the integer
 * "type" extra: 12 registers the phone number from the intent, 13 resets a forgotten password for
 * that phone, and 14 changes the password. onCreate reads the intent, then finds the views, then
 * wires listeners; loadView depends on the fields that init and initView assign, so that order
 * matters. The activity watches its own two fields and enables submit only when both hold more
 * than five characters, and an eye icon toggles masking of the first field. Every request shows a
 * waiting dialog that each callback closes; success shows a toast and finishes. Registration also
 * stores the returned user and pushes login state, username, user id and token into the App
 * singleton.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.MaterialDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordActivity extends BaseActivity implements TextWatcher {
    /**
     * Holds the new password; its text is what every request sends.
     */
    private MaterialEditText met_password;
    /**
     * Only compared against met_password before submitting; its own text is never sent.
     */
    private MaterialEditText met_comfirm_password;

    private ImageView see_word;
    private TextView tv_summit;
    /**
     * Stays 0 when the extra is absent, which matches no case in loadView or summit, so no title
     * is set and a valid submit sends nothing.
     */
    private int type;
    /**
     * Set to an empty string when the "phone" extra is missing, and left null only if there is no
     * intent at all.
     */
    private String phone;
    private Gson gson;
    private MaterialDialog dialog;
    private Context context;
    private String msg;
    private String TAG = PasswordActivity.class.getSimpleName();
    /**
     * Passed unchanged as the source argument of the register call.
     */
    private int source = 2;
    /**
     * Flipped on every eye click; a click while false masks the field and shows the unsee icon, a
     * click while true unmasks it.
     */
    private boolean isHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        init();
        initTitlebar();
        initView();
        loadView();
    }

    /**
     * Must run before loadView, because type picks the title, hints and later the request.
     */
    private void init() {
        context = this;
        gson = new Gson();
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            if (getIntent().hasExtra("phone")) {
                phone = getIntent().getStringExtra("phone");
            } else {
                phone = "";
            }
        }
    }

    private void initTitlebar() {
        TitlebarUtil.showLeftFirstButton(this)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private void initView() {
        // These lookups must happen before loadView, which attaches listeners to the same views.
        met_password = (MaterialEditText) findViewById(R.id.activity_password_new_password);
        met_comfirm_password = (MaterialEditText) findViewById(R.id.activity_password_comfirm_password);
        see_word = (ImageView) findViewById(R.id.see_word_btn);
        tv_summit = (TextView) findViewById(R.id.activity_password_tv_summit);
    }

    private void loadView() {
        // For 12 only, the hints are replaced; 13 and 14 share a title; any other value keeps the
        // layout's title and hints.
        switch (type) {
            case 12:
                TitlebarUtil.setTitle(this, getString(R.string.register));
                met_password.setHint(getString(R.string.hint_password));
                met_comfirm_password.setHint(getString(R.string.hint_comfirm_passord));
                break;
            case 13:
            case 14:
                TitlebarUtil.setTitle(this, getString(R.string.set_new_password));
                break;
        }
        // The activity is the watcher for both fields, so afterTextChanged re-checks both lengths
        // whichever field changed.
        met_password.addTextChangedListener(this);
        met_comfirm_password.addTextChangedListener(this);
        see_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks the icon and the transformation for the state after this click, then
                // inverts the flag to match.
                if(isHidden){
                    see_word.setImageResource(R.drawable.password_see);
                    met_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    see_word.setImageResource(R.drawable.password_unsee);
                    met_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                // Redraws the field and then places the cursor after the last character, so typing
                // continues at the end once the masking changes.
                met_password.postInvalidate();
                CharSequence charSequence = met_password.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
        tv_summit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summit();
            }
        });
    }

    private void summit() {
        // When isNetworkConnected returns false, the tap does nothing here.
        if (isNetworkConnected()) {
            // Compares the full text of both fields; any difference, including case or spacing,
            // counts as a mismatch.
            if (!met_password.getEditableText().toString().equals(met_comfirm_password.getEditableText().toString())) {
                // Clearing both fields also fires afterTextChanged, which disables the submit
                // button until six or more characters are typed again in each.
                met_comfirm_password.setText("");
                met_password.setText("");
                // Builds a toast with the custom toast_layout view and puts the message into its
                // toast_tex text view.
                View toastRoot = getLayoutInflater().inflate(R.layout.toast_layout, null);
                Toast toast = new Toast(getApplicationContext());
                toast.setView(toastRoot);
                TextView textView = (TextView) toastRoot.findViewById(R.id.toast_tex);
                textView.setText("两次输入的密码不一致，请重新输入");
                toast.show();
            } else {
                // Routes to the request matching the mode chosen at launch; the same password text
                // is read again inside each method.
                switch (type) {
                    case 12:
                        setPasswordForRegister();
                        break;
                    case 13:
                        setPasswordForForgotPassword();
                        break;
                    case 14:
                        setPassword(); //修改密码
                        break;
                }
            }
        }
    }

    /**
     * 已有账号但遗忘密码
     */
    private void setPasswordForForgotPassword() {
        // Sends the phone from the intent with the new password; the dialog opened here is closed
        // in whichever callback runs.
        ProgressUtil.showWaittingDialog(context);
        LogUtils.d(TAG, "setPasswordForForgotPassword");
        WebServiceUtils.getInstance().forgetPassword(phone, met_password.getText().toString(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        // A null body only closes the dialog, leaving the screen open with no
                        // message.
                        if (response != null) {
                            LogUtils.d(TAG, "setPasswordForForgotPassword_response" + response.toString());
                            // The server's success flag, not the HTTP status, decides between
                            // finishing and showing the server's message.
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                            if (apiResultModel.isSuccess()) {
                                Toast.makeText(context, R.string.msg_reset_success,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, apiResultModel.getMsg(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                        if (errorResponse != null) {
                            LogUtils.d(TAG, "setPasswordForForgotPassword_response_fail" + errorResponse.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 修改密码
     */
    private void setPassword() {
        ProgressUtil.showWaittingDialog(context);
        // Sends only the new password, without the phone, and on success shows the modified
        // message and finishes.
        WebServiceUtils.getInstance().resetPassword(met_password.getText().toString(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        if (response != null) {
                            LogUtils.d(TAG, response.toString());
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                            if (apiResultModel.isSuccess()) {
                                Toast.makeText(context, R.string.msg_modified_success,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, apiResultModel.getMsg(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Same failure handling as the forgot-password request: close the dialog, show
                    // the submit-failed toast, log any JSON body.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                        if (errorResponse != null) {
                            LogUtils.d(TAG, "fail" + errorResponse.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 设置密码（注册）
     */
    private void setPasswordForRegister() {
        // Sends the phone, the password and source to the register call.
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().register(phone, met_password.getText().toString(), source,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        if (response != null) {
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                            if (apiResultModel.isSuccess()) {
                                // The login flag is set before the data is read, so it stays set
                                // even when "data" is missing or parsing fails.
                                App.getInstance().setLogin(1);
                                if (response.has("data")) {
                                    try {
                                        // The user entity is parsed from the result's data string
                                        // and saved before any field is copied into App.
                                        UserEntity userEntity = gson.fromJson(apiResultModel.getDataString(), UserEntity.class);
                                        LogUtils.v(TAG, userEntity.toString());
                                        //存储用户信息
                                        userEntity.save();
                                        // The username is copied only when "phone" exists and is
                                        // not empty; a JSONException here skips only this step, as
                                        // the id and token blocks have their own try.
                                        if (response.getJSONObject("data").has("phone") &&
                                                !response.getJSONObject("data").getString("phone").equals("")) {
                                            App.getInstance().setUsername(response.getJSONObject("data").getString("phone"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The id is stored only when present and non-zero, e.g. id
                                        // 0 leaves the stored user id untouched.
                                        if (response.getJSONObject("data").has("id") &&
                                                response.getJSONObject("data").getInt("id") != 0) {
                                            App.getInstance().setMyUserId(response.getJSONObject("data").getInt("id"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The token is stored only when present and non-empty.
                                        if (response.getJSONObject("data").has("token") &&
                                                !response.getJSONObject("data").getString("token").equals("")) {
                                            App.getInstance().setAccessToken(response.getJSONObject("data").getString("token"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The keyboard is hidden before finishing, while a focused view
                                // still exists to supply a window token.
                                closeSoftKeyboard();
                                // Result code 16 tells the calling activity that registration
                                // succeeded; failure paths set no result.
                                setResult(16);
                                Toast.makeText(context, R.string.msg_register_success, Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Unlike the other two requests, registration failures are not logged.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Required by TextWatcher but unused; all checks run in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit clears errors shown on either field.
        met_password.setError(null);
        met_comfirm_password.setError(null);
        // Both lengths must exceed five: 6 and 6 characters enable submit, while 6 and 5 disable
        // it. Before the first edit, the button keeps the state set in the layout.
        if (met_password.getEditableText().length() > 5 && met_comfirm_password.getEditableText().length() > 5) {
            tv_summit.setEnabled(true);
        } else {
            tv_summit.setEnabled(false);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the currently focused view, called after a
     * successful registration.
     */
    public void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
