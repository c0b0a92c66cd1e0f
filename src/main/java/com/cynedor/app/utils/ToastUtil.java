/*
 * Shows short-duration toasts, either at the system's default position or at a given gravity with
 * no offset; showToast with a gravity just calls show.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg, int gravity) {
        show(context, msg, gravity);
    }
}
