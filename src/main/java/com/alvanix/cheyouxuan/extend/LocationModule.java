/*
 * Gets a single coordinate reading for a Weex page using the platform location service.
 * getLocationInfo requests fine-location permission, reads an "lng_lat" string from LocationUtils,
 * and fires the global event locationInfoCallback with code "200" and the two values, or "404"
 * with blanks. A denial shows only a toast, and no event is sent.
 */
package com.alvanix.cheyouxuan.extend;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.util.LocationUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：获取定位模块
 */
public class LocationModule extends WXModule {

    /**
     * Unlike LocationByAMapModule, this module sends no cityCode or city fields under the same
     * event name.
     */
    private static final String TAG = "LocationModule";

    private static final String CODE = "code";
    private static final String CODE_SUCCESS = "200";
    private static final String CODE_FAIL = "404";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    /**
     * 回调名称
     */
    private static final String LOCATION_CALLBACK_NAME = "locationInfoCallback";

    private LocationUtils locationUtils;

    private CompositeDisposable compositeDisposable;

    /**
     * 位置改变监听器
     */
    static class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * 获取定位信息
     */
    @JSMethod(uiThread = true)
    public void getLocationInfo() {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        // Recreated on every call, which replaces the previous instance.
        locationUtils = new LocationUtils(mWXSDKInstance.getContext(), new MyLocationListener());
        // Created fresh on every call instead of being cached in a field.
        RxPermissions rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getUIContext());
        compositeDisposable.add(
                rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    String infoString = locationUtils.getLngAndLat();
                                    // A null or empty reading takes the failure branch, which
                                    // sends code "404".
                                    if (!TextUtils.isEmpty(infoString)) {
                                        sendMessageToWeex(true, infoString);
                                    } else {
                                        sendMessageToWeex(false, infoString);
                                    }
                                } else {
                                    Toast.makeText(mWXSDKInstance.getUIContext(), R.string.location_permission_tip, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Permission errors are only logged, and the page receives no
                                // event.
                                Log.e(TAG, "accept: error...");
                            }
                        })
        );

    }

    /**
     * 发送消息给Weex
     *
     * @param status       定位信息的状态
     * @param locationInfo 经纬度信息,用_分隔
     */
    private void sendMessageToWeex(boolean status, String locationInfo) {
        Map<String, Object> params = new HashMap<>();
        if (status) {
            // The string must contain an underscore: "120.15_30.28" gives longitude "120.15" and
            // latitude "30.28", both kept as strings.
            String[] split = locationInfo.split("_");
            params.put(CODE, CODE_SUCCESS);
            params.put(LONGITUDE, split[0]);
            params.put(LATITUDE, split[1]);
        } else {
            params.put(CODE, CODE_FAIL);
            params.put(LONGITUDE, "");
            params.put(LATITUDE, "");
        }
        mWXSDKInstance.fireGlobalEventCallback(LOCATION_CALLBACK_NAME, params);
    }

    /**
     * 清除资源
     */
    @JSMethod(uiThread = true)
    public void clear() {
        // Only disposes the permission subscriptions; the next call creates a new LocationUtils
        // anyway.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
    }
}
