/*
 * Shows a short toast with the jmui_error_code text formatted with the status number, centered on
 * screen when isCenter is true and at the default position otherwise.
 */
package com.cynedor.app.utils.jmchatting;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.cynedor.app.R;

/**
 * 聊天账号接口返回错误码时的提示
 */
public class HandleResponseCode {

    public static void onHandle(Context context, int status, boolean isCenter) {
        Toast toast = Toast.makeText(context, context.getString(R.string.jmui_error_code, status), Toast.LENGTH_SHORT);
        if (isCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
