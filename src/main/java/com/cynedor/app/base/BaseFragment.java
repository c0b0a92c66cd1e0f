/*
 * Common base for the app's fragments, matching the activity helpers: it captures the screen width
 * in onCreate and offers a login check, a network check that shows a toast, and keyboard hiding.
 * Unlike the activity version, it guards against the fragment being detached from its activity.
 */
package com.cynedor.app.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cynedor.app.App;
import com.cynedor.app.R;

public class BaseFragment extends Fragment {

    /** 屏幕宽度（px） */
    protected int mWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWidth = getResources().getDisplayMetrics().widthPixels;
    }

    public boolean hasLogined() {
        return App.getInstance().getLogin() > 0;
    }

    /**
     * 网络是否可用，不可用时提示
     */
    public boolean isNetworkConnected() {
        // Falls back to the application context when the fragment is detached, so the check and
        // the toast still work.
        Context context = getActivity() != null ? getActivity() : App.getInstance();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        Toast.makeText(context, R.string.msg_network_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    public void hideKeyboard() {
        // A detached fragment has no window to take focus from, so nothing is done.
        if (getActivity() == null) {
            return;
        }
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
