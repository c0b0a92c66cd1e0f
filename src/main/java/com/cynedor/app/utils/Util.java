/*
 * Small stateless helpers for text checks, phone checks, bitmap bytes, time windows and copying a
 * picked image into the cache folder.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.cynedor.app.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {

    public static boolean isStringNotNull(String str) {
        // Returns false for null, empty or whitespace-only text; " a " counts as set.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 手机号码格式校验，不合格时提示
     */
    public static boolean isPhoneNumberValid(Context context, String phone) {
        // Accepts 11 digits that start with 1 and have a second digit from 3 to 9, e.g.
        // 13812345678; any other input shows a short toast and returns false.
        if (phone != null && phone.matches("^1[3-9]\\d{9}$")) {
            return true;
        }
        Toast.makeText(context, R.string.msg_phone_invalid, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * 微信分享缩略图
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output; with needRecycle
        // set, the bitmap can't be used after this call.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * now 与 last 相差是否超过 minutes 分钟（毫秒时间）
     */
    public static boolean isTimeIntervalLargerThan(long now, long last, int minutes) {
        // The long literals keep the multiplication out of int overflow; minutes = 5 means
        // strictly more than 300000 ms.
        return now - last > minutes * 60L * 1000L;
    }

    /**
     * 当前时间是否处于 begin～end（"HH:mm"）之间：在其中返回 0，早于 begin 返回 -1，晚于 end 返回 1。
     * 未给出时间段时不限时间，返回 0。
     */
    public static int isTimeInInterval(String begin, String end) {
        if (!isStringNotNull(begin) || !isStringNotNull(end)) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            // The current time goes through the same format, so seconds are dropped and all three
            // values become minutes since midnight, e.g. 09:00 is 540.
            int nowMinute = minuteOfDay(format.format(new Date()), format);
            int beginMinute = minuteOfDay(begin.trim(), format);
            int endMinute = minuteOfDay(end.trim(), format);
            // When begin is later than end, the window is read as crossing midnight: for
            // 23:30–05:00, 01:00 returns 0 and 12:00 returns 1, and such a window never returns
            // -1.
            if (beginMinute <= endMinute) {
                // Endpoints count as inside: for 09:00–18:00, 08:59 gives -1 and 18:01 gives 1.
                if (nowMinute < beginMinute) {
                    return -1;
                }
                return nowMinute > endMinute ? 1 : 0;
            }
            // 跨零点的时间段，例如 22:00～06:00
            return nowMinute >= beginMinute || nowMinute <= endMinute ? 0 : 1;
        } catch (Exception e) {
            LogUtils.e("Util", e.getMessage());
            // A time that fails to parse also gives -1, the same result as a time before the
            // window.
            return -1;
        }
    }

    private static int minuteOfDay(String time, SimpleDateFormat format) throws Exception {
        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute of the parsed date are read, so the date that parsing fills in
        // does not matter.
        calendar.setTime(format.parse(time));
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * 把相册图片复制成缓存文件以便上传
     */
    public static File saveToFile(Context context, Uri uri, String prefix) {
        // The millisecond timestamp keeps names from different calls apart; the .jpg ending is
        // used whatever the content is.
        File file = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
        try {
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned even when the copy failed with an IOException, so it may be empty
        // or missing.
        return file;
    }
}
