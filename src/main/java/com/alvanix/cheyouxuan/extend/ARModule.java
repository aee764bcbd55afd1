/*
 * Lets a Weex page open the AR scene for a car. When the device has a network connection, the
 * camera permission is requested first. Once it is granted, the appId and carId parameters are
 * serialized to JSON through ARCar and passed to UnityPlayerActivity. The RxPermissions instance
 * is created on the first call and reused after that.
 */
package com.alvanix.cheyouxuan.extend;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.unity.UnityPlayerActivity;
import com.alvanix.cheyouxuan.util.NetUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

/**
 * 描述：AR模块
 */
public class ARModule extends WXModule {

    private static final String TAG = "ARModule";

    /**
     * Built lazily from the instance context, which is cast to Activity, so the module must run
     * inside an Activity context.
     */
    private RxPermissions rxPermissions;

    /**
     * 跳转到AR视景
     *
     * @param params 参数
     */
    @JSMethod
    public void toARScene(final HashMap<String, String> params) {
        // Without a connection, only the network-error toast is shown: no permission prompt and no
        // launch.
        if (NetUtils.isConnected(mWXSDKInstance.getContext())) {
            if (rxPermissions == null) {
                rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getContext());
            }
            rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe(new Consumer<Boolean>() {
                                   @Override
                                   public void accept(Boolean aBoolean) throws Exception {
                                       // A denied permission ends silently, with no toast and no
                                       // navigation.
                                       if (aBoolean) {
                                           Activity activity = (Activity) mWXSDKInstance.getContext();
                                           Intent intent = new Intent(activity, UnityPlayerActivity.class);
                                           String appId = params.get("appId");
                                           String carId = params.get("carId");
                                           // The ids are checked only after the permission is
                                           // granted, so bad parameters still cause the prompt. An
                                           // absent key (null) and an empty string both fail here.
                                           if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(carId)) {
                                               Toast.makeText(mWXSDKInstance.getContext(), "参数错误", Toast.LENGTH_SHORT).show();
                                               return;
                                           }
                                           // fastjson takes property names from the getters, so
                                           // the payload looks like {"appid":"a1","carid":"c9"},
                                           // with lowercase keys rather than the camel-case
                                           // parameter names.
                                           String json = JSONObject.toJSONString(new ARCar(appId, carId));
                                           Log.e(TAG, "toARScene: " + json);
                                           intent.putExtra("json", json);
                                           activity.startActivity(intent);
                                       }
                                   }
                               }, new Consumer<Throwable>() {
                                   // Errors from the permission request are swallowed, with no
                                   // message to the page or the user.
                                   @Override
                                   public void accept(Throwable throwable) throws Exception {

                                   }
                               }
                    );
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getResources().getString(R.string.net_work_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 车相关实体类
     */
    static class ARCar {
        private String appid;
        private String carid;

        public ARCar() {

        }

        /**
         * Holds the two ids only for serialization, and no validation happens here.
         */
        public ARCar(String appid, String carid) {
            this.appid = appid;
            this.carid = carid;
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getCarid() {
            return carid;
        }

        public void setCarid(String carid) {
            this.carid = carid;
        }
    }
}
