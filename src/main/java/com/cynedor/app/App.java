/*
 * Application subclass that keeps a static reference to itself, so any code can reach the login
 * state, account and token through App.getInstance(). Every getter and setter only forwards to
 * SharedPreferencesUtil, with this object as the context. onCreate prepares LitePal and the chat
 * preference store. clean wipes the account and resets the user id to 0, and loginOutOfData also
 * sends a broadcast limited to this app so listeners can refresh.
 */
package com.cynedor.app;

import android.app.Application;
import android.content.Intent;

import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.jmchatting.SharePreferenceManager;

import org.litepal.LitePal;

/**
 * 登录状态与账号信息都经 SharedPreferencesUtil 保存在 "setting" 中，重启后仍在。
 */
public class App extends Application {

    /**
     * Set in onCreate and null before that, so getInstance must not be called before the
     * Application has been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so code they run can already reach getInstance.
        instance = this;
        LitePal.initialize(this);
        SharePreferenceManager.init(this, "JChat_configs");
    }

    /**
     * @return 0、没登录 1、已登录
     */
    public int getLogin() {
        return SharedPreferencesUtil.getLoginStatus(this);
    }

    public void setLogin(int login) {
        SharedPreferencesUtil.setLoginStatus(this, login);
    }

    /** 登录手机号 */
    public String getUsername() {
        return SharedPreferencesUtil.getUserName(this);
    }

    public void setUsername(String username) {
        SharedPreferencesUtil.setUserName(this, username);
    }

    public String getPassword() {
        return SharedPreferencesUtil.getPassWord(this);
    }

    public String getAccessToken() {
        return SharedPreferencesUtil.getToken(this);
    }

    public void setAccessToken(String accessToken) {
        SharedPreferencesUtil.setToken(this, accessToken);
    }

    /** token 创建时间（秒） */
    public String getTokenCreatedAt() {
        return SharedPreferencesUtil.getTokenCreatedAt(this);
    }

    public void setMyUserId(int id) {
        SharedPreferencesUtil.setMyUserId(this, id);
    }

    /**
     * 退出登录：清除账号信息
     */
    public void clean() {
        SharedPreferencesUtil.cleanSP(this);
        // Runs after cleanSP, so the user id ends at 0 whatever cleanSP removes.
        SharedPreferencesUtil.setMyUserId(this, 0);
    }

    /**
     * token 失效（接口返回 701）：清除账号信息，并通知主页刷新个人页面和 VIN 码查询页面
     */
    public void loginOutOfData() {
        clean();
        // setPackage limits delivery to receivers in this app; those receivers must filter on the
        // action "token_faiture" spelled exactly as here.
        sendBroadcast(new Intent("token_faiture").setPackage(getPackageName()));
    }
}
