/*
 * Lets the user change their nickname on a screen with one text field and a finish button. On
 * creation it fetches the stored user's profile through WebServiceUtils.getUserInfo only to keep
 * the current sex, because modifyNameSex always sends name and sex together. Pressing the finish
 * view hides the keyboard, sends the typed name with that sex, and closes the screen at once. The
 * request's callback then shows a result toast and, on an API-level success, saves the new
 * nickname with SharedPreferencesUtil.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.entity.UserDataEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人昵称设置
 */
public class PersonalNicknameActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout add_data, one;
    private EditText edit_name;
    private TextView activity_finish, tex_btn;
    private Intent intent;
    private String TAG = "PersonalDataActivity";
    /**
     * Replaced by the parsed server profile in getUserInfonSex; the instance created in init is
     * only a placeholder until that reply arrives.
     */
    private UserDataEntity userDataEntity;
    private Gson gson;
    private Type userInforType;
    /**
     * Sex read from the server profile. It keeps this initial value until getUserInfonSex
     * succeeds, and it is sent unchanged with every nickname update.
     */
    private String sex = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_personal_data);
        // init starts the profile request before gson is assigned. The callback that uses gson
        // runs later, when the asynchronous reply arrives.
        init();
        initView();
        initTitlebar();
    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, "昵称");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 关闭
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the finish listener again on each resume; initView has already set the same
        // listener, so this repeats it.
        loadView();
    }

    private void init() {
        getUserInfonSex();
        gson = new Gson();
        userDataEntity = new UserDataEntity();
        userInforType = new TypeToken<ArrayList<UserDataEntity>>() {
        }.getType();
    }

    private void initView() {
        edit_name = (EditText) findViewById(R.id.fragment_report_met_vin);

        activity_finish = (TextView) findViewById(R.id.activity_finish);
        edit_name.setOnClickListener(this);
        activity_finish.setOnClickListener(this);
    }

    private void loadView() {
        activity_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_finish:
                commitData();
                break;
        }
    }

    private void commitData() {
        // With an empty field or no network connection, no request is sent, the screen stays open
        // and no message is shown.
        if (edit_name.getText().toString().length() > 0 && isNetworkConnected()) {
            hideKeyboard();
            UserInfor();
            // The screen closes as soon as the request is sent, without waiting for the reply; the
            // toast and the saved nickname come later from the callback.
            finish();
        }
    }

    /**
     * A touch that reaches the activity itself, and is not consumed by a child view, hides the
     * soft keyboard from whichever view holds focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    /*
个人信息修改
 */
    private void UserInfor() {
        // Checked again here, although commitData already requires a connection before calling
        // this method.
        if (isNetworkConnected()) {
            LogUtils.v(TAG, "UserInfor");
            // The name is read from the field at call time. The sex comes from the earlier profile
            // fetch, or is its initial value if that fetch has not succeeded.
            WebServiceUtils.getInstance().modifyNameSex(edit_name.getText().toString(), sex, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        // Only an API-level success, as judged by URLTools.getCommonApiResult,
                        // stores the nickname. A null body, or an HTTP success whose result
                        // reports failure, does nothing visible.
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            Toast.makeText(PersonalNicknameActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                            SharedPreferencesUtil.setUserNickname(PersonalNicknameActivity.this, edit_name.getText().toString());
                            LogUtils.d(TAG, "response" + response);
                        }
                    }
                }

                // Both failure overloads show the same toast. The library calls one or the other
                // depending on whether the error body parsed as a JSON array or as an object.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        LogUtils.v(TAG, "getSupportBrandFail=" + errorResponse.toString());
                    }
                    Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        LogUtils.v(TAG, "getSupportBrandFail=" + errorResponse.toString());
                    }
                    Toast.makeText(getApplicationContext(), "提交失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfonSex() {
        // With no stored user name, or a user id of 0, no request is made and sex keeps its
        // initial value.
        if (SharedPreferencesUtil.getUserName(PersonalNicknameActivity.this) == null || SharedPreferencesUtil.getMyUserId(PersonalNicknameActivity.this) == 0) {
            return;
        }
        WebServiceUtils.getInstance().getUserInfo(SharedPreferencesUtil.getUserName(PersonalNicknameActivity.this), SharedPreferencesUtil.getMyUserId(PersonalNicknameActivity.this), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        // The data part of the reply is parsed as a single UserDataEntity, and
                        // only its sex is kept for the later update.
                        userDataEntity = gson.fromJson(apiResultModel.getDataString(), UserDataEntity.class);
                        LogUtils.d(TAG,"userDataEntity"+String.valueOf(userDataEntity));
                        sex = userDataEntity.getSex();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The load-failure toast and the dialog close happen only when an error body
                // exists; other failures reach only the library's default handling.
                if (errorResponse != null) {
                    LogUtils.v(TAG, "fail" + errorResponse.toString());
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(PersonalNicknameActivity.this, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
