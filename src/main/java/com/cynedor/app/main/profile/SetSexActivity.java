/*
 * Lets the user pick male or female and saves the choice to the server at once. On creation it
 * fetches the stored user's profile for two things: the current name, which modifyNameSex needs
 * along with the sex, and the check mark to show beside the current sex. Tapping either row sets
 * sex, swaps which check image is visible and sends the update. A successful reply shows a toast
 * and closes the screen, while a failure leaves it open for another try.
 */
package com.cynedor.app.main.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetSexActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rel_boy, rel_girl;
    private ImageView boy, girl;
    private String TAG = "SetSexActivity";
    /**
     * The value sent to the server. onClick sets it to one of the two literals.
     */
    private String sex = "";//选择性别
    /**
     * Filled from the fetched profile. Until that request succeeds, any update sends this initial
     * value as the name.
     */
    private String name="";//用户姓名
    private UserDataEntity userDataEntity;
    private Gson gson;
    private Toast toast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_setting_sex);
        init();
        // The profile request starts before initView looks up the check images. Its callback uses
        // boy and girl, which are assigned by the time the asynchronous reply arrives.
        getUserInfonName();
        initView();
        initTitlebar();

    }
    private void init() {
        gson = new Gson();
        toast = new Toast(this);
        userDataEntity = new UserDataEntity();

    }


    /**
     * Cancels the toast created in init whenever the screen leaves the foreground, and again in
     * onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        toast.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toast.cancel();
    }

    /**
     * 标题栏
     */
    private void initTitlebar() {
        TitlebarUtil.setTitle(this, "性别");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(); // 关闭
            }
        });
    }

    private void initView() {
        rel_boy = (RelativeLayout) findViewById(R.id.Rel_boy);
        rel_girl = (RelativeLayout) findViewById(R.id.Rel_girl);
        boy = (ImageView) findViewById(R.id.img_boy);
        girl = (ImageView) findViewById(R.id.img_girl);
        rel_boy.setOnClickListener(this);
        rel_girl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap sends its own request, so tapping a row twice, or both rows in quick
        // succession, sends one update per tap. The check images follow the last tap right away,
        // before any reply.
        switch (v.getId()) {
            case R.id.Rel_boy:
                sex = "男";
                boy.setVisibility(View.VISIBLE);
                girl.setVisibility(View.GONE);
                UserInfor();

                break;
            case R.id.Rel_girl:
                 sex = "女";
                 UserInfor();
                boy.setVisibility(View.GONE);
                girl.setVisibility(View.VISIBLE);
                break;
        }
    }
    /*
    个人信息修改
     */
    private void UserInfor() {
        // Without a network connection the new choice is shown on screen, but nothing is sent and
        // no message appears.
        if (isNetworkConnected()) {
            WebServiceUtils.getInstance().modifyNameSex(name, sex, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            Toast.makeText(SetSexActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                            LogUtils.d(TAG, "response" + response);
                            // The screen closes only after an API-level success. On failure it
                            // stays open with the new selection still displayed.
                            finish();
                        }
                    }
                }

                // This overload, for error bodies that parse as a JSON array, only logs and shows
                // no toast, unlike the JSONObject overload below.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        LogUtils.v(TAG, "getSupportBrandFail=" + errorResponse.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (errorResponse != null) {
                        LogUtils.v(TAG, "fail" + errorResponse.toString());
                    }
                    Toast.makeText(SetSexActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * 获取用户信息
     */
    private void getUserInfonName() {
        // With no stored user name, or a user id of 0, the profile is not fetched, so name keeps
        // its initial value and the code changes neither check image.
        if (SharedPreferencesUtil.getUserName(SetSexActivity.this) == null || SharedPreferencesUtil.getMyUserId(SetSexActivity.this) == 0) {
            return;
        }
        WebServiceUtils.getInstance().getUserInfo(SharedPreferencesUtil.getUserName(SetSexActivity.this), SharedPreferencesUtil.getMyUserId(SetSexActivity.this), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                    if (apiResultModel.isSuccess()) {
                        userDataEntity = gson.fromJson(apiResultModel.getDataString(), UserDataEntity.class);
                        LogUtils.d(TAG,"userDataEntity"+String.valueOf(userDataEntity));
                        // Kept for every later update, because modifyNameSex takes the name and
                        // sex together.
                        name = userDataEntity.getName();
                        // Any accepted sex other than the male literal shows the female check.
                        // When Util.isStringNotNull rejects the value, both images stay as the
                        // layout set them.
                        if (Util.isStringNotNull(userDataEntity.getSex())) {
                            if (userDataEntity.getSex().equals("男")) {
                                boy.setVisibility(View.VISIBLE);
                                girl.setVisibility(View.GONE);
                            } else {
                                boy.setVisibility(View.GONE);
                                girl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The dialog close and the load-failure toast happen only when an error body
                // exists.
                if (errorResponse != null) {
                    LogUtils.v(TAG, "fail" + errorResponse.toString());
                    ProgressUtil.closeWaittingDialog();
                    Toast.makeText(SetSexActivity.this, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
