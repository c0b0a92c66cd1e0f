/*
 * Common base for the app's activities. Each one reads the screen size on creation and listens for
 * the "ExitApp" broadcast for its whole lifetime, closing itself when it arrives, so one broadcast
 * ends every open page. It also offers login, network, keyboard, version and status-bar helpers
 * that subclasses call as needed.
 */
package com.cynedor.app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cynedor.app.App;
import com.cynedor.app.R;

public class BaseActivity extends FragmentActivity {

    /** 主页是否在前台（MainActivity 的 onResume/onPause 中设置） */
    public static boolean isForeground = false;

    /** 屏幕宽高（px） */
    protected int mWidth;
    protected int mHeight;

    /** 主页连按两次返回退出时发出 "ExitApp"，所有页面随之关闭 */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        // Registered in onCreate and unregistered in onDestroy; a subclass that overrides either
        // must call super, because unregistering a receiver that was never registered throws.
        registerReceiver(exitReceiver, new IntentFilter("ExitApp"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    public boolean hasLogined() {
        // Any positive stored status counts as logged in; 0 means logged out.
        return App.getInstance().getLogin() > 0;
    }

    /**
     * 网络是否可用，不可用时提示
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline and show the
        // toast.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(this, R.string.msg_network_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    public void hideKeyboard() {
        // The focused view supplies the window token; with nothing focused the keyboard is left as
        // it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package lookup fails.
            return "";
        }
    }

    /**
     * 状态栏颜色：true 时与标题栏同色，false 时保持系统默认
     */
    public void setTitle(boolean isTitleColor) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // colour even when true is passed.
        if (isTitleColor && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.title_bar_bg_color));
        }
    }
}
