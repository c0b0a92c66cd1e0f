/*
 * Drives a phone-number verification screen that runs in one of four modes picked by the "type"
 * intent extra: registration (8), password reset (9), phone-number change (10) and password change
 * (11). The user asks for an SMS code, which starts a 60-second countdown and sets
 * hasReceiveVerificationCode. An SMS content observer posts to mHandler so an incoming code can
 * fill an empty code field. Submitting checks the password length (when that row is shown), the
 * network and the number, then asks the server to verify the code; on success the mode picks the
 * next request or screen. Registration then creates the account, stores the returned user data and
 * logs into the JMessage chat client before finishing with result 16.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.message.bean.UserEntry;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SMSContentObserver;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.jmchatting.HandleResponseCode;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证页面（注册、重置密码、修改手机号、修改密码）
 */

public class VerifyTelephoneActivity extends BaseActivity {

    /**
     * Log tag passed to the LogUtils and Log calls below.
     */
    private String TAG = "VerifyTelephoneActivity";

    private Context context;   // 上下文context
    private SMSContentObserver smsContentObserver;
    private Handler mHandler;   // Handler
    /**
     * Stays 0 when the intent has no "type" extra; 0 matches no case in loadView or verifyCode, so
     * no mode-specific setup runs and a verified code leads to no further step.
     */
    private int type;   // 页面跳转flag(控制页面逻辑走向)
    /**
     * Sent with every code request; loadView sets it to 1 for modes 8 and 10 and leaves it 0 for
     * modes 9 and 11.
     */
    private int isNewNumber = 0; //是否是新的号码
    /**
     * Becomes true only after the server reports the code was sent; summit refuses to verify until
     * then. It is written to and read back from the instance state so it survives recreation.
     */
    private boolean hasReceiveVerificationCode = false;//判断是否已经发送验证码
    /**
     * Created on the first successful send and reused for later sends; cancelled in onDestroy.
     */
    private MyCount mc;// 获取验证码倒计时
    private Gson gson = new Gson();


    // 控件
    private MaterialEditText met_telephone;   // 手机号码
    private MaterialEditText met_code;    // 验证码
    private Button btn_get_verification_code;// 获取验证码
    private TextView tv_summit;   // 确认提交
    private LinearLayout ll_agreement;  // 条款
    private TextView tv_agreement;  // 注册协议
    private TextView tv_login; // 登陆（已有账号，直接登陆）
    private LinearLayout setting_password;
    private MaterialEditText edit_setting_password;
    private ImageView img_see_word;
    private LinearLayout tipe_forget_password;
    /**
     * True means the next tap on the eye icon reveals the password; the click handler flips it
     * after each tap.
     */
    private boolean mbDisplayFlg = true;
    private boolean isAgree = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_telephone);
        // initHandler must run before init, because init hands mHandler to the SMS observer;
        // initView must run before loadView, which configures and wires the widgets it finds.
        initHandler();   // 初始化Handler
        init();    // 初始化本Activity所用到的一些变量
        initTitlebar();   // 初始化标题栏
        initView();   // 初始化控件
        loadView();   // 填充控件
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the sent-code flag is saved; without it a recreated screen would ask for a new code
        // even though one was already sent.
        outState.putBoolean("hasReceiveVerificationCode", hasReceiveVerificationCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in init. Cancelling the timer stops onTick and onFinish
        // from touching the button after the screen is gone.
        getContentResolver().unregisterContentObserver(smsContentObserver);
        if (mc != null) {
            mc.cancel();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag saved in onSaveInstanceState, so submit stays allowed after rotation.
        hasReceiveVerificationCode = savedInstanceState.getBoolean("hasReceiveVerificationCode");
    }

    /**
     * 初始化本Activity所用到的一些变量_Initialize the variables used in this Activity
     */
    private void init() {
        context = this;
        // The observer receives mHandler so it can report SMS changes back through handleMessage.
        smsContentObserver = new SMSContentObserver(this, mHandler);
        // Registration happens here, before initView, so the observer is live from the start of
        // the screen.
        registerContentObservers();
        if (getIntent().hasExtra("type")) {
            // The default 0 is used only if the extra exists but holds no int value.
            type = getIntent().getIntExtra("type", 0);
        }
    }

    /**
     * 初始化标题栏_Initialize the title bar
     */
    private void initTitlebar() {
        // 返回按钮_go back
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without setting a result.
                VerifyTelephoneActivity.this.finish();
            }
        });
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        // Created in onCreate with no Looper argument, so it binds to the main thread's looper and
        // handleMessage may touch views directly.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 22 is the only message code acted on; any other code is ignored.
                    case 22:
                        String code = smsContentObserver.getstrContent();
                        // Fills the field only when it is empty, so a code the user is already
                        // typing is never overwritten; the selection call then places the cursor
                        // after the inserted text.
                        if (met_code.getText().length() == 0) {
                            met_code.setText(code);
                            met_code.setSelection(met_code.getText().length());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 初始化控件_Initialize the widget
     */
    private void initView() {
        tv_login = (TextView) findViewById(R.id.activity_verify_telephone_tv_login);
        met_telephone = (MaterialEditText) findViewById(R.id.activity_verify_telephone_met_telephone);
        met_code = (MaterialEditText) findViewById(R.id.activity_verify_telephone_met_code);
        btn_get_verification_code = (Button) findViewById(R.id.activity_verify_telephone_btn_get_verification_code);
        tv_summit = (TextView) findViewById(R.id.activity_verify_telephone_tv_summit);
        ll_agreement = (LinearLayout) findViewById(R.id.activity_verify_telephone_ll_agreement);
        tv_agreement = (TextView) findViewById(R.id.activity_verify_telephone_tv_agreement);
        edit_setting_password = (MaterialEditText) findViewById(R.id.edit_setting_password);
        setting_password = (LinearLayout) findViewById(R.id.setting_password);
        tipe_forget_password = (LinearLayout) findViewById(R.id.tipe_forget_password);
        img_see_word = (ImageView) findViewById(R.id.img_see_password);
        // Both fields get the phone keypad, because the number and the code are entered as digits.
        met_telephone.setInputType(InputType.TYPE_CLASS_PHONE);
        met_code.setInputType(InputType.TYPE_CLASS_PHONE);
        img_see_word.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When mbDisplayFlg is true the password is shown as plain text and the icon
                // changes to password_see; otherwise it is masked again. The selection keeps the
                // cursor at the end after the transformation changes.
                if (!mbDisplayFlg) {
                    img_see_word.setImageResource(R.drawable.password_unsee);
                    edit_setting_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    img_see_word.setImageResource(R.drawable.password_see);
                    edit_setting_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                edit_setting_password.setSelection(edit_setting_password.getText().toString().length());
                mbDisplayFlg = !mbDisplayFlg;
                edit_setting_password.postInvalidate();
            }
        });
    }

    /**
     * 注册短信内容改变时触发的观察者_Registered When the content changes, the trigger observers
     */
    private void registerContentObservers() {
        // 短信内容_text
        Uri smsUri = Uri.parse("content://sms");
        // 注册内容观察者
        getContentResolver().registerContentObserver(
                smsUri, true, smsContentObserver);
    }

    /**
     * 填充控件
     */
    private void loadView() {
        // Mode setup. Registration shows the login link, the agreement and the password row; reset
        // shows the password row and the forgot-password tip; phone change only swaps the hint;
        // password change locks the number to the stored username. Modes 10 and 11 leave the
        // password row hidden, which is why the submit click skips the password check for them.
        switch (type) {
            case 8: // 注册
                TitlebarUtil.setTitle(this, R.string.register);
                isNewNumber = 1;
                tv_login.setVisibility(View.VISIBLE);
                ll_agreement.setVisibility(View.VISIBLE);
                setting_password.setVisibility(View.VISIBLE);
                tv_summit.setText("完成注册");
                break;
            case 9:
                TitlebarUtil.setTitle(this, "重置密码");
                setting_password.setVisibility(View.VISIBLE);
                tv_summit.setText("确认提交");
                tipe_forget_password.setVisibility(View.VISIBLE);
                break;
            case 10: // 修改手机号
                TitlebarUtil.setTitle(this, R.string.verify_new_telephone);
                met_telephone.setHint(getString(R.string.new_telephone));
                tv_summit.setText(R.string.summit);
                isNewNumber = 1;
                break;
            case 11: //修改密码
                TitlebarUtil.setLeftTitle(this, R.string.title_activity_verify_password);
                // The text watchers are added only after this switch, so this setText fires no
                // watcher; that is why the get-code button is enabled by hand on the next lines.
                met_telephone.setText(App.getInstance().getUsername());
                met_telephone.setFocusable(false);//不可编辑
                // Without this line the button would keep its layout state even though the
                // prefilled number is never edited.
                btn_get_verification_code.setEnabled(true);
                met_code.requestFocus();
                break;
            default:
                break;
        }
        // 获取验证码_get verification code
        btn_get_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerificationCode();
            }
        });
        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyTelephoneActivity.this, WebActivity.class);
                // Opens the agreement page bundled in the app assets inside WebActivity.
                intent.putExtra("url", "file:///android_asset/agreement.html");
                VerifyTelephoneActivity.this.startActivity(intent);
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyTelephoneActivity.this, LoginActivity.class);
                // FLAG_ACTIVITY_FORWARD_RESULT passes this screen's result target on to
                // LoginActivity, so the login screen's result reaches whoever started this screen;
                // this screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                VerifyTelephoneActivity.this.finish();
            }
        });
        // 手机号码监听
        met_telephone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 10 characters enables the get-code button. Submit is enabled only when
                // the code field also holds exactly 4 characters; any shorter number disables both
                // buttons.
                if (s.length() > 10) {
                    btn_get_verification_code.setEnabled(true);
                    if (met_code.getEditableText().toString().length() == 4) {
                        tv_summit.setEnabled(true);
                    }
                } else {
                    btn_get_verification_code.setEnabled(false);
                    tv_summit.setEnabled(false);
                }
            }
        });

        // 验证码监听
        met_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher requires exactly 11 phone characters, while the phone watcher
                // accepts any length above 10. With a 12-character number, get-code is enabled but
                // typing the code keeps submit disabled.
                if (s.length() == 4 && met_telephone.getEditableText().length() == 11) {
                    tv_summit.setEnabled(true);
                } else {
                    tv_summit.setEnabled(false);
                }
            }
        });
        // 密码输入监听
        edit_setting_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Accepts 6 to 18 characters. This does not check the phone or code fields, and
                // each of the three watchers overwrites tv_summit's enabled state, so the last
                // field edited decides it.
                if (s.length() > 5 && s.length() < 19) {
                    tv_summit.setEnabled(true);
                } else {
                    tv_summit.setEnabled(false);
                }
            }
        });

        // 提交(验证手机号和验证码)_summit:verify phone number and verification code
        tv_summit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有注册和重置密码(8/9)显示密码行，修改手机号/修改密码(10/11)不校验密码
                if (setting_password.getVisibility() == View.VISIBLE && ((edit_setting_password.getText().toString().length() < 6)
                        || (edit_setting_password.getText().toString().length() > 18))) {
                    // The length is re-checked on click because the other watchers can enable
                    // submit while the password is still out of range.
                    Toast.makeText(VerifyTelephoneActivity.this, "请输入6到18位密码", Toast.LENGTH_SHORT).show();
                } else {
                    summit();
                }

            }
        });
    }

    /**
     * 提交_summit
     */
    private void summit() {
        // If there is no network or the number is invalid, the method just returns without
        // verifying. The waiting dialog opened below is closed in verifyCode's callbacks.
        if (isNetworkConnected() && Util.isPhoneNumberValid(this, met_telephone.getText().toString())) {
            if (!hasReceiveVerificationCode) {
                // Reached when no send has succeeded yet, or when a send failed on the server
                // side.
                Toast.makeText(this, R.string.please_get_verification_code_first, Toast.LENGTH_SHORT).show();
            } else {
                ProgressUtil.showWaittingDialog(context);
                verifyCode();   // 验证验证码_verify verification code
            }
        }
    }

    /**
     * Registers the account with the phone, the password and the fixed argument 2. On success the
     * login flag is set first, the data object is parsed into a UserEntity and saved, and the
     * phone, the non-zero id and the non-empty token are stored in App. The chat login then
     * starts; the screen closes only from its callback.
     */
    private void setPasswordForRegister() {
        ProgressUtil.showWaittingDialog(VerifyTelephoneActivity.this);
        WebServiceUtils.getInstance().register(met_telephone.getText().toString(),
                edit_setting_password.getText().toString(), 2,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        if (response != null) {
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                            if (apiResultModel.isSuccess()) {
                                // The login flag is set before the chat login; if reading
                                // invite_code or nick_name fails, or jmLogin reports a non-zero
                                // status, it is put back to 0.
                                App.getInstance().setLogin(1);
                                if (response.has("data")) {
                                    try {
                                        UserEntity usernew = gson.fromJson(apiResultModel.getDataString(), UserEntity.class);
                                        LogUtils.v(TAG, usernew.toString());
                                        // The parsed entity is saved before the individual fields
                                        // are copied into App.
                                        usernew.save();
                                        // Each of phone, id and token sits in its own try block,
                                        // so a JSONException on one key does not skip the ones
                                        // after it.
                                        if (response.getJSONObject("data").has("phone") &&
                                                !response.getJSONObject("data").getString("phone").equals("")) {
                                            App.getInstance().setUsername(response.getJSONObject("data").getString("phone"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (response.getJSONObject("data").has("id") && response.getJSONObject("data").getInt("id") != 0) {
                                            App.getInstance().setMyUserId(response.getJSONObject("data").getInt("id"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (response.getJSONObject("data").has("token") &&
                                                !response.getJSONObject("data").getString("token").equals("")) {
                                            App.getInstance().setAccessToken(response.getJSONObject("data").getString("token"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // invite_code from the server is passed as the password
                                    // argument of jmLogin, and the phone entered is passed as the
                                    // chat username.
                                    String invite_code = response.getJSONObject("data").getString("invite_code");
                                    String nickName = response.getJSONObject("data").getString("nick_name");
                                    jmLogin(met_telephone.getText().toString(), invite_code, nickName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    App.getInstance().setLogin(0);
                                    // On a read failure the token is overwritten with the literal
                                    // "failure" rather than cleared, and the user sees the generic
                                    // submit-failure toast.
                                    App.getInstance().setAccessToken("failure");
                                    Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    // jmLogin only starts an asynchronous call, so this value is
                                    // stored before the chat login callback runs.
                                    if (response.getJSONObject("data").has("wechat")) {
                                        String wechat = response.getJSONObject("data").getString("wechat");
                                        SharedPreferencesUtil.setWechat(VerifyTelephoneActivity.this, wechat);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // If the server rejects the registration, nothing is stored and
                                // its message is shown.
                                Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // The two onFailure overloads cover error bodies that could not and could
                        // be parsed as JSON; both close the dialog and show the same toast.
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * On status 0, makes sure a local UserEntry exists for the chat user and app key, creating one
     * only when getUser returns null so no duplicate is saved. It then sets the relogin and
     * retData flags, marks the user logged in, hides the keyboard, sets result 16 and finishes. On
     * any other status it resets the login state and passes the status to HandleResponseCode.
     */
    private void jmLogin(String username, String password, final String nickName) {
        JMessageClient.login(username, password, new BasicCallback() {
            @Override
            public void gotResult(final int status, final String desc) {
                if (0 == status) {
                    // Both values come from the chat client's own account info after login, not
                    // from the values passed in.
                    String jm_username = JMessageClient.getMyInfo().getUserName();
                    String appKey = JMessageClient.getMyInfo().getAppKey();
                    UserEntry user = UserEntry.getUser(jm_username, appKey);
                    if (user == null) {
                        UserEntry userEntry = new UserEntry(jm_username, appKey);
                        userEntry.save();
                    }
                    Log.i("LoginController", "status = " + status);
                    SharedPreferencesUtil.setRelogin(VerifyTelephoneActivity.this, true);
                    SharedPreferencesUtil.setRetData(VerifyTelephoneActivity.this, true);
                    App.getInstance().setLogin(1);
                    // Hides the keyboard before the screen finishes.
                    closeSoftKeyboard();
                    setResult(16);
                    Toast.makeText(context, R.string.msg_register_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    App.getInstance().setLogin(0);
                    App.getInstance().setAccessToken("failure");
                    Log.i("LoginController", "status = " + status);
                    HandleResponseCode.onHandle(VerifyTelephoneActivity.this, status, false);
                }
            }
        });
    }

    /**
     * 验证验证码_verify verification code
     */
    private void verifyCode() {
        // The dialog opened in summit is closed at the start of each callback here. Modes 8, 9 and
        // 10 then open their own dialog for the follow-up request, while mode 11 just moves on to
        // another screen.
        WebServiceUtils.getInstance().verifyCode(met_telephone.getText().toString(),
                met_code.getText().toString(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        LogUtils.v(TAG, response.toString());
                        ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                        if (apiResultModel.isSuccess()) { // 验证码正确_right verification code
                            // The code is checked once here; the follow-up step for each mode does
                            // not send it again.
                            switch (type) {
                                case 8:
                                    verifyTelephoneForRegister();
                                    break;
                                case 9:
                                    verifyTelephoneForForgotPassword();
                                    break;
                                case 10:
                                    verifyTelephoneForAlterTelephone();
                                    break;
                                case 11:
                                    verifyTelephoneForAlterPassword();
                                    break;
                                default:
                                    break;

                            }
                        } else {
                            // Shows the server's message for a wrong or expired code; the flag
                            // stays true, so the user can retry without a new send.
                            Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * No server call is made here. PasswordActivity gets type 14 and the verified phone, and this
     * screen finishes so Back does not return to it.
     */
    private void verifyTelephoneForAlterPassword() {
        Intent intent = new Intent(this, PasswordActivity.class);
        intent.putExtra("type", 14);
        intent.putExtra("phone", met_telephone.getText().toString());
        startActivity(intent);
        finish();
    }

    private void verifyTelephoneForForgotPassword() {
        // Reset needs no separate step after verification, so it goes straight to the password
        // request.
        setPasswordForForgotPassword();
    }

    private void setPasswordForForgotPassword() {
        ProgressUtil.showWaittingDialog(context);
        LogUtils.d(TAG, "setPasswordForForgotPassword");
        // Sends the verified phone with the new password typed into the password row.
        WebServiceUtils.getInstance().forgetPassword(met_telephone.getText().toString(),
                edit_setting_password.getText().toString(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();
                        if (response != null) {
                            LogUtils.d(TAG, "setPasswordForForgotPassword_response" + response.toString());
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                            if (apiResultModel.isSuccess()) {
                                Toast.makeText(context, R.string.msg_reset_success, Toast.LENGTH_SHORT).show();
                                // Finishes without setting a result, unlike the registration and
                                // phone-change paths, which set 16.
                                finish();
                            } else {
                                Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                        Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
                        // The error body may be null, so it is logged only when present.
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
                }
        );
    }

    /**
     * 修改手机号，验证新的手机号码有效后替换手机号码_update phone number
     */
    private void verifyTelephoneForAlterTelephone() {
        ProgressUtil.showWaittingDialog(context);
        // Only the new number is sent; the code for it was already checked by verifyCode.
        WebServiceUtils.getInstance().resetMobile(met_telephone.getText().toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                if (apiResultModel.isSuccess()) {
                    // Updating the stored username means later password-change screens (mode 11)
                    // prefill the new number.
                    App.getInstance().setUsername(met_telephone.getText().toString());
                    Toast.makeText(context, R.string.msg_modified_success, Toast.LENGTH_SHORT).show();
                    setResult(16);
                    finish();
                } else {
                    Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 验证手机号码有效后设置密码完成注册
     */
    private void verifyTelephoneForRegister() {
        // The server checks the code first; this step then creates the account using the password
        // row.
        setPasswordForRegister();   // 注册成功后jmLogin里setResult(16)并finish
    }

    /**
     * 获取验证码_get verificaiton code
     */
    private void getVerificationCode() {
        // Uses the same network and number guard as summit; isNewNumber is sent as given by the
        // current mode.
        if (isNetworkConnected() && Util.isPhoneNumberValid(this, met_telephone.getText().toString())) {
            ProgressUtil.showWaittingDialog(context);
            WebServiceUtils.getInstance().sendVerificationCode(met_telephone.getText().toString(),
                    isNewNumber,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            ProgressUtil.closeWaittingDialog();
                            if (response.toString() != null) {
                                Log.v(TAG, response.toString());
                                ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                                if (apiResultModel.isSuccess()) { // 验证码发送成功
                                    // This is the only line that sets the flag, so summit allows
                                    // verification only after a successful send.
                                    hasReceiveVerificationCode = true;
                                    // Clearing the field lets handleMessage fill in the new code,
                                    // because it writes only into an empty field.
                                    met_code.setText("");
                                    countDown();
                                } else {
                                    Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            ProgressUtil.closeWaittingDialog();
                            Toast.makeText(context, R.string.msg_send_verification_code_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            ProgressUtil.closeWaittingDialog();
                            Toast.makeText(context, R.string.msg_send_verification_code_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
            );
        }
    }

    /**
     * 获取验证码成功倒计时_count down
     */
    private void countDown() {
        // Runs only after a successful send and moves focus to the code field for entry.
        Toast.makeText(this, R.string.msg_send_verification_code_success, Toast.LENGTH_SHORT).show();
        met_code.requestFocus();// 输入焦点_input focus
        if (mc == null) {
            // 60000 ms total with a 1000 ms step gives about sixty ticks, one per second.
            mc = new MyCount(60000, 1000);
        }
        mc.start();
    }

    /**
     * Runs the resend countdown on the get-code button: it disables the button and shows the
     * seconds left while running, and restores the label when done.
     */
    class MyCount extends android.os.CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick because the phone watcher re-enables the button whenever the
            // number is edited during the countdown.
            btn_get_verification_code.setEnabled(false);// 不可点击_disabled
            // Uses integer division, so 59990 ms left shows "59s".
            btn_get_verification_code.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Re-enabled only for exactly 11 characters; for any other length the button stays
            // disabled and only its label is reset.
            if (met_telephone.getEditableText().length() == 11) {
                btn_get_verification_code.setEnabled(true);
            }
            btn_get_verification_code.setText(R.string.get_verification_code);
        }
    }

    /**
     * 强制隐藏输入法键盘_compel hiding keyboard
     */
    public void closeSoftKeyboard() {
        // Hides the keyboard using the window token of the view that has focus; HIDE_NOT_ALWAYS is
        // the flag passed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
