/*
 * Shows the invite-friends screen, where the title bar's back button closes it and the invite
 * button checks login first. A logged-in user gets a share dialog. Anyone else is sent to
 * LoginActivity for a result. share() keeps the dialog in a field so that onActivityResult can
 * pass results on to the dialog's ssoHandler. Share outcomes come back through onResponse and are
 * shown as toasts chosen by the response error code.
 */
package com.cynedor.app.main.vin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.ta.utdid2.android.utils.StringUtils;

public class InviteFriendsActivity extends BaseActivity implements IWeiboHandler.Response {
    /**
     * 邀请好友
     */
    private Button mBtInviteFriends;

    /**
     * Set only by share(), so it stays null until the first share; onActivityResult checks for
     * null before using it.
     */
    private ShareDialogFragment shareDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        initTitle();
        init();
    }

    private void init() {
        mBtInviteFriends = (Button) findViewById(R.id.bt_invite_friends);

        mBtInviteFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (hasLogined()) {
                    share();
                } else {
                    // Login is started with extra type 33 and request code 15. onActivityResult
                    // here does not test either value when the result comes back.
                    Intent intent = new Intent(InviteFriendsActivity.this, LoginActivity.class);
                    intent.putExtra("type", 33);
                    startActivityForResult(intent, 15);
                }
            }
        });
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "活动详情");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void share() {
        shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setI(1);
        // A stored invite URL takes precedence. When it is empty, the fixed URLTools.URL_INVATE is
        // shared instead.
        if (StringUtils.isEmpty(SharedPreferencesUtil.getInviteUrl(this))) {
            shareDialogFragment.setShareUrl(URLTools.URL_INVATE);
        } else {
            shareDialogFragment.setShareUrl(SharedPreferencesUtil.getInviteUrl(this));
        }
        // The style must be set before show() so that the dialog opens with the ShareDialog theme.
        shareDialogFragment.setStyle(0, R.style.ShareDialog);
        shareDialogFragment.show(getFragmentManager(), "ShareDialog");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the Weibo ssoHandler whenever the dialog and its handler both
        // exist, including the result of the login screen. That lets an authorization the dialog
        // started finish here.
        if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null) {
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // Codes other than 0, 1 and 2 show no toast. A null response shows a generic failure
            // toast instead.
            switch (baseResp.errCode) {
                case 0: // success
                    Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
                    break;
                case 1: // canceled
                    Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_LONG).show();
                    break;
                case 2: // failed
                    Toast.makeText(this, getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        } else {
            Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
        }
    }
}
