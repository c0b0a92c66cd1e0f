/*
 * Shows and dismisses one app-wide waiting dialog with a spinning image, held in a static field so
 * any caller can close it. The dialog starts non-cancelable, and three seconds after it is shown a
 * background timer makes it cancelable. unclose turns cancelability off again while the dialog is
 * still open.
 */
package com.cynedor.app.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cynedor.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressUtil {

    /**
     * Replaced on each show and set to null on close, so at most one dialog is held at a time.
     */
    private static ProgressDialog mWaittingDialog;

    public static void showWaittingDialog(Context context) {
        try {
            if (mWaittingDialog != null) {
                mWaittingDialog.dismiss();
                mWaittingDialog = null;
            }

            mWaittingDialog = new ProgressDialog(context, R.style.waitting_dialog);
            mWaittingDialog.setCancelable(false);

            View mView = mWaittingDialog.getLayoutInflater().inflate(R.layout.layout_waitting_dialog, null);

            // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5F on both axes spins the image
            // about its centre: one full turn per 1000 ms at linear speed, repeating forever.
            Animation rotateAnimation = new RotateAnimation(0F, 360F, 1, 0.5F, 1, 0.5F);
            LinearInterpolator lir = new LinearInterpolator();
            rotateAnimation.setInterpolator(lir);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000L);
            ((ImageView) mView.findViewById(R.id.loadingImageView)).setAnimation(rotateAnimation);
            ((ImageView) mView.findViewById(R.id.loadingImageView)).startAnimation(rotateAnimation);

            mWaittingDialog.show();
            // The content view is set after show() because ProgressDialog builds its own layout
            // when first shown, and that layout would replace a view set earlier.
            mWaittingDialog.setContentView(mView);

            final Timer timer = new Timer(true);
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Reads the static field, not a captured dialog, so if a newer dialog was
                    // shown within the three seconds, this timer makes that newer one cancelable
                    // early.
                    if (mWaittingDialog != null) {
                        mWaittingDialog.setCancelable(true);
                    }
                    timer.cancel();
                }
            };
            timer.schedule(task, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeWaittingDialog() {
        try {
            if (mWaittingDialog != null) {
                mWaittingDialog.dismiss();
            }

            mWaittingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unclose() {
        if (mWaittingDialog != null) {
            mWaittingDialog.setCancelable(false);
        }
    }
}
