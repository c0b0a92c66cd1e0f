/*
 * Keeps one shared AMap location client and its options in static fields. initLocationClient must
 * run before startLocation or stopLocation, since both call methods on the client it creates.
 * startLocation sets battery-saving mode, registers the listener and applies the options on every
 * call, and location results arrive through that listener.
 */
package com.cynedor.app.utils;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德地图工具类（Utils)
 *
 */
public class AddressUtils {
    // 声明mlocationClient对象
    private static AMapLocationClient locationClient = null;
    // 声明locationOption对象
    private static AMapLocationClientOption locationOption = null;

    /**
     * 初始化LocationClient
     */
    public static void initLocationClient(Context context) {
        // Calling this again replaces the client and options without stopping the earlier client.
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
    }

    /**
     * 开始定位
     */
    public static void startLocation(
            AMapLocationListener aMapLocationListener) {

        // 设置定位模式为低功耗模式
        locationOption
                .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位监听
        locationClient.setLocationListener(aMapLocationListener);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public static void stopLocation() {
        // Stops updates; the client and listener stay set, so startLocation can be called again.
        locationClient.stopLocation();
    }


}
