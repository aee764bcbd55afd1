/*
 * Wraps one AMap location client set for a single high-accuracy fix with address data; results
 * reach the listener given to the constructor.
 */
package com.alvanix.cheyouxuan.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德定位工具类：单次高精度定位，带地址信息
 */
public class LocationUtil {

    private AMapLocationClient locationClient;

    public LocationUtil(Context context, AMapLocationListener listener) {
        // The application context keeps the client from holding an activity.
        locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A once-only request stops after the first result, so each startLocation yields one fix.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(listener);
    }

    public void startLocation() {
        locationClient.startLocation();
    }

    /**
     * 停止定位，之后可再次startLocation
     */
    public void clear() {
        locationClient.stopLocation();
    }
}
