package cn.jiguang.analytics.android.api;

import android.content.Context;

/**
 * Stands in for JAnalyticsInterface (the JAnalytics service can't be had here): events are not
 * sent anywhere.
 */
public class JAnalyticsInterface {

    public static void onEvent(Context context, CountEvent event) {
    }
}
