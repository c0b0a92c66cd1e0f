/*
 * Shows a full-screen ad overlay on top of an activity's content and removes it after a countdown
 * or a tap on the skip label. The picture comes from a file in the app's files folder and the tap
 * address from the "splash" preferences; updateSplashData writes both, downloading on a background
 * thread, so a new picture only appears on a later call to showSplashView. The countdown is a
 * Runnable that reposts itself once a second on the view's Handler until dismissSplashView removes
 * it.
 */
package com.cynedor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 启动广告页：盖在页面最上层显示上次缓存的广告图，倒计时结束或点击“跳过”后消失。
 * 广告图由 updateSplashData 下载缓存，下一次启动时显示。
 */
public class SplashView extends FrameLayout {

    public interface OnSplashViewActionListener {
        /** 点击广告图 */
        void onSplashImageClick(String actionUrl);

        /** 广告页消失，initiativeDismiss 为 true 表示用户点了跳过 */
        void onSplashViewDismiss(boolean initiativeDismiss);

        /** 广告页结束（消失或没有广告可显示） */
        void onIsDown();
    }

    /**
     * These names are shared by showSplashView and updateSplashData; renaming them strands the
     * data already stored.
     */
    private static final String SP_NAME = "splash";
    private static final String KEY_IMG_URL = "splash_img_url";
    private static final String KEY_ACTION_URL = "splash_action_url";
    private static final String IMG_FILE_NAME = "splash_img";

    private ImageView splashImageView;
    private TextView skipButton;
    private String actionUrl;
    private int duration;
    private OnSplashViewActionListener mListener;
    /**
     * Bound to the Looper of the thread that builds the view, so showSplashView must run on the
     * main thread for the timer and view updates to work.
     */
    private Handler handler = new Handler();

    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with duration 3: the runs at 0, 1 and 2 s show 3, 2 and 1, and the run at 3
            // s finds 0 and dismisses, so the page stays for duration seconds. A duration of 0 or
            // less dismisses on the first run.
            if (duration <= 0) {
                dismissSplashView(false);
            } else {
                skipButton.setText(getContext().getString(R.string.splash_skip, duration));
                duration--;
                handler.postDelayed(timerRunnable, 1000);
            }
        }
    };

    public SplashView(Activity activity) {
        super(activity);
        splashImageView = new ImageView(activity);
        splashImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImageView.setBackgroundColor(Color.WHITE);
        // The picture is added before the skip label, and FrameLayout draws later children on top,
        // so the label stays visible over it.
        addView(splashImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        splashImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // actionUrl is null when no tap address was ever stored.
                    mListener.onSplashImageClick(actionUrl);
                }
            }
        });

        skipButton = new TextView(activity);
        // All spacing is a multiple of this unit: horizontal padding of two units, vertical
        // padding of one, a top margin of three and a right margin of two.
        int padding = DensityUtil.dip2px(activity, 8);
        skipButton.setPadding(padding * 2, padding, padding * 2, padding);
        skipButton.setTextColor(Color.WHITE);
        skipButton.setBackgroundColor(Color.parseColor("#66000000"));
        LayoutParams skipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(0, padding * 3, padding * 2, 0);
        addView(skipButton, skipParams);
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSplashView(true);
            }
        });
    }

    /**
     * 显示广告页 durationTime 秒。没有缓存的广告图时显示 defaultBitmapRes，两者都没有则不显示、直接回调 onIsDown。
     */
    public static void showSplashView(Activity activity, int durationTime, Integer defaultBitmapRes,
                                      OnSplashViewActionListener listener) {
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        SplashView splashView = new SplashView(activity);
        splashView.mListener = listener;
        splashView.duration = durationTime;
        // Read on every call, so an address saved by updateSplashData applies at the next show.
        splashView.actionUrl = getSp(activity).getString(KEY_ACTION_URL, null);

        File imgFile = getImgFile(activity);
        // decodeFile returns null for a file it can't decode, which then falls back the same way
        // as a missing file.
        Bitmap bitmap = imgFile.exists() ? BitmapFactory.decodeFile(imgFile.getAbsolutePath()) : null;
        if (bitmap != null) {
            splashView.splashImageView.setImageBitmap(bitmap);
        } else if (defaultBitmapRes != null) {
            splashView.splashImageView.setImageResource(defaultBitmapRes);
        } else {
            if (listener != null) {
                listener.onIsDown();
            }
            return;
        }
        contentView.addView(splashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // post runs the first tick on the next pass of the main loop, so the label text appears
        // right away rather than after a second.
        splashView.handler.post(splashView.timerRunnable);
    }

    /**
     * 保存广告的跳转地址；广告图地址变了（或还没有缓存）时在后台下载，下次启动显示。图片地址为空时清除缓存的广告。
     */
    public static void updateSplashData(Activity activity, String imgUrl, String actionUrl) {
        final SharedPreferences sp = getSp(activity);
        // The tap address is saved at once, even while the download below is pending or if it
        // fails.
        sp.edit().putString(KEY_ACTION_URL, actionUrl).apply();
        final File imgFile = getImgFile(activity);
        // A null, empty or blank picture address deletes the cached picture and its recorded
        // address, so later launches use the default image or skip the page.
        if (!Util.isStringNotNull(imgUrl)) {
            imgFile.delete();
            sp.edit().remove(KEY_IMG_URL).apply();
            return;
        }
        if (imgUrl.equals(sp.getString(KEY_IMG_URL, null)) && imgFile.exists()) {
            return;
        }
        final String url = imgUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Downloads to a side file and swaps it in only when complete, so an interrupted
                // download leaves the previous picture in place.
                File tmp = new File(imgFile.getAbsolutePath() + ".tmp");
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = conn.getInputStream();
                        out = new FileOutputStream(tmp);
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        // Closing inside the try lets a failed flush reach the catch, which
                        // deletes the temp file instead of renaming it; the finally then closes
                        // quietly for the error paths.
                        out.close();
                        in.close();
                    } finally {
                        closeQuietly(out);
                        closeQuietly(in);
                        conn.disconnect();
                    }
                    // The address is recorded only after the rename succeeds, so a failed rename
                    // keeps the old address and the next call downloads again.
                    if (tmp.renameTo(imgFile)) {
                        sp.edit().putString(KEY_IMG_URL, url).apply();
                    }
                } catch (Exception e) {
                    tmp.delete();
                    LogUtils.e("SplashView", e.getMessage());
                }
            }
        }).start();
    }

    private void dismissSplashView(boolean initiativeDismiss) {
        // Stopping the timer first keeps a pending tick from calling this again.
        handler.removeCallbacks(timerRunnable);
        // Once the view is removed, a second call does nothing, so the listener hears about the
        // dismissal once: onSplashViewDismiss first, then onIsDown.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            if (mListener != null) {
                mListener.onSplashViewDismiss(initiativeDismiss);
                mListener.onIsDown();
            }
        }
    }

    /**
     * Accepts null because a stream may not have been opened when an error occurred.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static File getImgFile(Context context) {
        return new File(context.getFilesDir(), IMG_FILE_NAME);
    }
}
