/*
 * Gets the device location through the AMap SDK for a Weex page. getLocationInfo requests five
 * permissions, then starts LocationUtil with this module as its listener. Each onLocationChanged
 * fills the shared locationParams map and fires the global event locationInfoCallback. A denial
 * fires the same event with code "404" and blank fields, then shows a toast. clear disposes the
 * permission subscription and releases LocationUtil.
 */
package com.alvanix.cheyouxuan.extend;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.util.LocationUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * 描述：高德地图获取经纬度
 */
public class LocationByAMapModule extends WXModule implements AMapLocationListener {

    private static final String TAG = "LocationByAMapModule";

    private static final String CODE = "code";
    /**
     * Status codes are sent as strings, not numbers.
     */
    private static final String CODE_SUCCESS = "200";
    private static final String CODE_FAIL = "404";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    private static final String CITY_CODE = "cityCode";
    private static final String CITY = "city";
    /**
     * 回调名称
     */
    private static final String LOCATION_CALLBACK_NAME = "locationInfoCallback";

    private LocationUtil locationUtil;

    private CompositeDisposable compositeDisposable;

    private RxPermissions rxPermissions;

    /**
     * One map is reused for every event and cleared before each fill, so it always carries code,
     * longitude, latitude, cityCode and city. On success the coordinates are doubles; on failure
     * every field except code is an empty string.
     */
    private HashMap<String, Object> locationParams = new HashMap<>();


    /*
     * 获取经纬度
     */
    @JSMethod(uiThread = true)
    public void getLocationInfo() {
        if (rxPermissions == null) {
            // Built from the UI context cast to Activity, once, and reused on later calls.
            rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getUIContext());
        }
        if (locationUtil == null) {
            // The module is passed as the listener, so location results arrive in
            // onLocationChanged, not in the permission callback.
            locationUtil = new LocationUtil(mWXSDKInstance.getContext(), this);
        }
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(
                rxPermissions.request(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // All five permissions must be granted; one denial takes the
                                // failure branch.
                                if (aBoolean) {
                                    locationUtil.startLocation();
                                } else {
                                    locationParams.clear();
                                    locationParams.put(CODE, CODE_FAIL);
                                    locationParams.put(LONGITUDE, "");
                                    locationParams.put(LATITUDE, "");
                                    locationParams.put(CITY_CODE, "");
                                    locationParams.put(CITY, "");
                                    // The page gets the failure event before the toast, so it does
                                    // not wait for a location that will never come.
                                    mWXSDKInstance.fireGlobalEventCallback(LOCATION_CALLBACK_NAME, locationParams);
                                    Toast.makeText(mWXSDKInstance.getUIContext(), R.string.location_permission_tip, Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
        );
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // In AMap, error code 0 means success. For example, a result at 120.15, 30.28 sends
        // {code:"200", longitude:120.15, latitude:30.28, cityCode, city}.
        if (aMapLocation.getErrorCode() == 0) {
            locationParams.clear();
            locationParams.put(CODE, CODE_SUCCESS);
            locationParams.put(LONGITUDE, aMapLocation.getLongitude());
            locationParams.put(LATITUDE, aMapLocation.getLatitude());
            locationParams.put(CITY_CODE, aMapLocation.getCityCode());
            locationParams.put(CITY, aMapLocation.getCity());
        } else {
            locationParams.clear();
            locationParams.put(CODE, CODE_FAIL);
            locationParams.put(LONGITUDE, "");
            locationParams.put(LATITUDE, "");
            locationParams.put(CITY_CODE, "");
            locationParams.put(CITY, "");
        }
        // Fires for both success and error, so every location callback reaches the page.
        mWXSDKInstance.fireGlobalEventCallback(LOCATION_CALLBACK_NAME, locationParams);
    }

    /**
     * 清除资源
     */
    @JSMethod
    public void clear() {
        // Disposes the pending permission subscription first, then stops the location helper, if
        // either exists.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        if (locationUtil != null) {
            locationUtil.clear();
        }
    }
}
