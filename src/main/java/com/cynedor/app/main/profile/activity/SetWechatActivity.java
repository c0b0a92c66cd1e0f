/*
 * Screen for editing a single text value and sending it to the server. Tapping tv_updata_wechat
 * runs commitData, which needs non-empty input and a network connection, and then updataWechat
 * posts the text through WebServiceUtils. On a successful API result, the sent text is saved with
 * SharedPreferencesUtil and the screen closes. Any other outcome shows a toast and leaves the
 * screen open. The title bar's left button also closes the screen.
 */
package com.cynedor.app.main.profile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class SetWechatActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit_wechat;
    private TextView tv_updata_wechat;
    private String wechat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only finds views inside the
        // content view.
        setContentView(R.layout.activity_set_wechat);
        initView();
        initTitlebar();
    }

    private void initView() {
        edit_wechat = (EditText) findViewById(R.id.edit_wechat);
        tv_updata_wechat = (TextView) findViewById(R.id.tv_updata_wechat);
        tv_updata_wechat.setOnClickListener(this);

    }

    private void initTitlebar() {
        TitlebarUtil.setTitle(this, "修改微信");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetWechatActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only tv_updata_wechat registers this activity as its listener, so that is the only id
        // handled; any other id does nothing.
        switch (v.getId()) {
            case R.id.tv_updata_wechat:
                commitData();
                break;


        }

    }

    private void commitData() {
        // Empty input or no connection returns silently, with no toast and no request. When both
        // checks pass, the keyboard is hidden before the request starts.
        if (edit_wechat.getText().toString().length() > 0 && isNetworkConnected()) {
            hideKeyboard();
            updataWechat();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach this method. They dismiss the soft keyboard of
        // the focused view, and the event still goes on to the default handling.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    private void updataWechat() {
        if (isNetworkConnected()) {
            // The text is read once here, so the request carries exactly this string even if the
            // field is edited while the request is in flight.
            final String sentWechat = edit_wechat.getText().toString();
            WebServiceUtils.getInstance().updateWechat(sentWechat, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A null body is ignored: no toast, and the screen stays open.
                    if (response != null) {
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            // Stores the string that was sent, not whatever the field holds when
                            // the response arrives.
                            SharedPreferencesUtil.setWechat(SetWechatActivity.this, sentWechat);
                            Toast.makeText(SetWechatActivity.this, "更新微信成功", Toast.LENGTH_SHORT).show();
                            SetWechatActivity.this.finish();
                        } else {
                            Toast.makeText(SetWechatActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // On an HTTP or transport failure the screen stays open with the input kept,
                    // and the toast shows the raw response text.
                    Toast.makeText(SetWechatActivity.this, responseString, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
