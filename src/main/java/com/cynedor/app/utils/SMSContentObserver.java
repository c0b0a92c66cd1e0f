/*
 * Watches SMS content changes and, for any URI other than the raw one, reads the newest inbox
 * message. If its body contains both the app name and the verification-code string, it takes the
 * first four consecutive digits. It stores them and posts them to the handler given to the
 * constructor.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.cynedor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听
 *
 */
public class SMSContentObserver extends ContentObserver {
    private static String TAG = SMSContentObserver.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;
    private String strContent;
    /**
     * Matches exactly four digits in a row. For a body such as "code 123456", the first match is
     * "1234", so longer codes are cut to their first four digits.
     */
    private String patternCoder = "\\d{4}";



    public SMSContentObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
        mHandler = handler;

    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogUtils.v(TAG, "onChange=" + uri.toString());
        if (!uri.toString().equals("content://sms/raw")) {

            Uri outSMSUri = Uri.parse("content://sms/inbox");
            // Sorted newest first, so moveToFirst lands on the latest received message.
            Cursor c = mContext.getContentResolver().query(outSMSUri, null, null,
                    null, "date desc");
            if (c != null) {
                LogUtils.i(TAG, "the number of send is " + c.getCount());
                StringBuilder sb = new StringBuilder();
                if (c.moveToFirst()) {
                    LogUtils.v(TAG, "moveToFirst");
                    String message = c.getString(c
                            .getColumnIndex("body"));
                    String address = c
                            .getString(c.getColumnIndex("address"));

                    // The cursor is closed as soon as body and address are read, and the else
                    // branch closes it too, so neither path leaves it open.
                    c.close();
                    if (checkString(message)) {
                        LogUtils.v(TAG, "checkString");
                        String code = patternCode(message);
                        LogUtils.v(TAG, "code parsed");
                        if (Util.isStringNotNull(code)) {
                            strContent = code;
                            LogUtils.v(TAG, "strContent set");
                            // Sent as what=22 with the code as obj, and delivered to mHandler
                            // itself, so it is handled on that handler's thread.
                            mHandler.obtainMessage(22, strContent).sendToTarget();
                        }
                    }
                } else {
                    c.close();
                }
            }
        }
    }

    /***
     * 是否符合要求，验证码
     *
     * @param message
     * @return true符合
     */
    private boolean checkString(String message) {
        // Both strings are read from resources on each call, so matching follows the current
        // locale's translations.
        return Util.isStringNotNull(message)
                && message.contains(mContext.getResources().getString(R.string.app_name))
                && message.contains(mContext.getResources().getString(R.string.verification_code));
    }

    /***
     * 解析获取短信中的验证码
     *
     * @param patternContent
     * @return 返回验证码
     */
    private String patternCode(String patternContent) {
        String s = null;
        if (Util.isStringNotNull(patternContent)) {
            Pattern p = Pattern.compile(patternCoder);

            Matcher matcher = p.matcher(patternContent);
            // Only the first match is taken. With no four-digit run the method returns null and
            // nothing is posted.
            if (matcher.find())

                s = matcher.group();

        }
        return s;
    }

    /**
     * Returns the last posted code, which is kept across later messages that don't match.
     */
    public String getstrContent() {

        return strContent;
    }

}
