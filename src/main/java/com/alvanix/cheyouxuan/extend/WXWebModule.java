/*
 * Opens NeishiActivity from Weex JavaScript with parameters from a string map, after requesting
 * READ_PHONE_STATE through RxPermissions. openUrl logs every parameter, asks for the permission,
 * and, if it is granted, copies media, type, carId and the optional likes into a Bundle on the
 * launch Intent. A denied permission ends the call with no message. The instance context is cast
 * to Activity, so the module needs an Activity context.
 */
package com.alvanix.cheyouxuan.extend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alvanix.carNsSDK.NeishiActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * h5module
 */
public class WXWebModule extends WXModule {

    private static final String TAG = "WXWebModule";
    private static final String MEDIA_KEY = "media";
    private static final String TYPE_KEY = "type";
    private static final String CARID_KEY = "carId";
    private static final String LIKES = "likes";
    /**
     * Created on the first openUrl call and then reused for this module, bound to that Activity.
     */
    private RxPermissions rxPermissions;

    @JSMethod(uiThread = true)
    public void openUrl(final HashMap<String, String> params) {
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getContext());
        }
        // Every key and value is logged before the permission request, whatever its outcome.
        for (String s : params.keySet()) {
            Log.e(TAG, "openUrl: s:" + s + "=" + params.get(s));
        }
        // The first consumer receives whether the permission was granted; the second receives
        // errors thrown along the way.
        rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // When permission is denied nothing happens, not even a toast.
                if (aBoolean) {
                    // media, type and carId must all be present, otherwise a toast is shown; likes
                    // may be left out. media, carId and likes are stored as ints ("12" becomes 12),
                    // and type as a string.
                    if (params.containsKey(MEDIA_KEY) && params.containsKey(TYPE_KEY) && params.containsKey(CARID_KEY)) {
                        Intent intent = new Intent(mWXSDKInstance.getContext(), NeishiActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(MEDIA_KEY, Integer.valueOf(params.get(MEDIA_KEY)));
                        bundle.putString(TYPE_KEY, params.get(TYPE_KEY));
                        bundle.putInt(CARID_KEY, Integer.valueOf(params.get(CARID_KEY)));
                        if (params.get(LIKES) != null) {
                            bundle.putInt(LIKES, Integer.valueOf(params.get(LIKES)));
                        }
                        intent.putExtras(bundle);
                        // The activity is started from the instance context, which is the Activity
                        // cast above.
                        mWXSDKInstance.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(mWXSDKInstance.getContext(), "参数不全或参数错误", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        }, new Consumer<Throwable>() {
            // A parameter that is not a number gets the same toast as a missing one; errors from
            // the permission request are dropped.
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (throwable instanceof NumberFormatException) {
                    Toast.makeText(mWXSDKInstance.getContext(), "参数不全或参数错误", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }
}
