/*
 * Fetches an advert for the current city and caches its image for later display. downAdImage only
 * starts location; onLocationChanged, on a successful fix, posts the city code, city name and
 * advert kind to the server through RequestManager. A response with code 200 and at least one
 * advert downloads the first advert's image, once WRITE_EXTERNAL_STORAGE is granted, into the
 * cache directory as ad_image.jpg, then saves the city and the advert link in the ad_verify
 * preferences. Code 500 deletes that image and clears those preferences. The constructor casts its
 * context to Activity for RxPermissions, but keeps only the application context for the later
 * callbacks.
 */
package com.alvanix.cheyouxuan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.alvanix.cheyouxuan.bean.AdvertisementInfo;
import com.alvanix.cheyouxuan.net.RequestManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 广告工具类
 */
public class AdvertisementUtil implements AMapLocationListener {
    public static final String TAG = "AdvertisementUtil";

    /**
     * CITY_CODE and CITY_NAME serve both as request parameter names and as keys in the ad_verify
     * preferences.
     */
    public static final String CITY_CODE = "city_code";
    public static final String CITY_NAME = "city_name";
    public static final String AD_LINK = "ad_link";
    /**
     * Preference file holding the cached advert's city code, city name and link.
     */
    public static final String PREFERENCE_NAME = "ad_verify";
    private static final String AD_KIND = "advs_kind";
    /**
     * File name in the cache directory, written by downImageFile and deleted on a code 500 reply.
     */
    public static final String ADVERTISEMENT_IMAGE_NAME = "ad_image.jpg";


    private Context context;
    private LocationUtil locationUtil;
    private RxPermissions rxPermissions;

    public AdvertisementUtil(Context context) {
        // Keeps the application context for the asynchronous callbacks, while LocationUtil and
        // RxPermissions receive the context as passed in.
        this.context = context.getApplicationContext();
        locationUtil = new LocationUtil(context, this);
        rxPermissions = new RxPermissions((Activity) context);
    }

    public void downAdImage() {
        // The network request happens later, in onLocationChanged, once a location arrives.
        locationUtil.startLocation();
    }

    /**
     * 位置改变了
     *
     * @param amapLocation 位置信息
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A fix with a non-zero error code sends no request.
        if (amapLocation.getErrorCode() == 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put(CITY_CODE, amapLocation.getCityCode());
            params.put(CITY_NAME, amapLocation.getCity());
            params.put(AD_KIND, "6");
            RequestManager.getInstance(context)
                    .requestAsyn("https://api.carshop.example/v1/advert", 1, params, new RequestManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            // clear runs once the request answers, on success here and on failure
                            // below.
                            locationUtil.clear();
                            Log.e(TAG, "onReqSuccess: " + result);
                            // An empty body changes nothing.
                            if (!result.isEmpty()) {
                                AdvertisementInfo advertisementInfo = JSON.parseObject(result, AdvertisementInfo.class);
                                if (advertisementInfo != null) {
                                    // Code 200 with an empty advert list leaves the cache as it
                                    // is, and codes other than 200 and 500 are ignored.
                                    if (advertisementInfo.getCode() == 200) {
                                        if (!advertisementInfo.getAdvs().isEmpty()) {
                                            downImageFile(advertisementInfo);
                                        }
                                    } else if (advertisementInfo.getCode() == 500) {
                                        // Same path that downImageFile writes, so this removes the
                                        // cached image.
                                        File file = new File(context.getCacheDir().getPath() + File.separator + ADVERTISEMENT_IMAGE_NAME);
                                        Log.e(TAG, "onReqSuccess: " + file.getAbsolutePath());
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                                        // clear removes every key in ad_verify, not only the three
                                        // this class writes.
                                        sp.edit().clear().apply();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            Log.e(TAG, "onReqFailed: " + errorMsg);
                            locationUtil.clear();
                        }
                    });
        }
    }

    /**
     * 下载广告图片
     *
     * @param advertisementInfo 广告信息
     */
    private void downImageFile(final AdvertisementInfo advertisementInfo) {

        Log.e(TAG, "downImageFile: ...");
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // Only the first advert is used, and its image URL must contain more
                            // than whitespace.
                            String url = advertisementInfo.getAdvs().get(0).getImg_url();

                            if (url != null && url.trim().length() > 0) {
                                // A new OkHttpClient is built for each download.
                                OkHttpClient client = new OkHttpClient();

                                Request request = new Request.Builder().url(url).build();
                                // enqueue runs the call in the background, so the callbacks below
                                // run off the main thread.
                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        Log.e(TAG, "onFailure: " + e.getMessage());
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // An error status keeps the cached image and preferences.
                                        if (!response.isSuccessful()) {
                                            response.close();
                                            return;
                                        }
                                        String filePath = context.getCacheDir().getAbsolutePath() + File.separator;
                                        // The whole image body is read into memory before it is
                                        // saved.
                                        FileUtils.saveFile(filePath, ADVERTISEMENT_IMAGE_NAME, response.body().bytes());
                                        SharedPreferences sp = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        // Preferences are written only after the file is saved,
                                        // using the response's city and the first advert's link;
                                        // apply stores them asynchronously.
                                        editor.putString(CITY_CODE, advertisementInfo.getCity_code());
                                        editor.putString(CITY_NAME, advertisementInfo.getCity_name());
                                        editor.putString(AD_LINK, advertisementInfo.getAdvs().get(0).getImg_link());
                                        editor.apply();
                                    }
                                });
                            }
                        }
                    }
                });
    }
}
