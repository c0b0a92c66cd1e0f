package cn.jpush.android.api;

import android.content.Context;

/**
 * Stands in for JPushInterface (the JPush service can't be had here): there is no push channel,
 * so stopping and resuming it changes nothing.
 */
public class JPushInterface {

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
