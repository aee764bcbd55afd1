/*
 * Exposes simple UI helpers to Weex. show and hide toggle a loading overlay found as the last
 * child of the Activity's content view. The overlay lookup happens lazily on the first show or
 * hide and is kept afterwards. There are also methods that return the instance id and show a
 * toast.
 */
package com.alvanix.cheyouxuan.extend;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alvanix.cheyouxuan.view.GifView;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 描述：Loading框
 */
public class LoadingModule extends WXModule {

    private static final String TAG = "LoadingModule";


    /**
     * Stays null while the UI context is null, so the lookup is retried on the next show or hide.
     */
    private ViewGroup rootView;
    private RelativeLayout loadingView;
    private GifView gifView;
    private FrameLayout frameLayoutBack;

    /**
     * 显示loading框，rootView不存在时，执行initView
     */
    @JSMethod
    public void show() {
        Log.e(TAG, "show: ...");
        if (rootView == null) {
            initView();
        }
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        if (mWXSDKInstance.getUIContext() != null) {
            rootView = ((Activity) mWXSDKInstance.getUIContext()).findViewById(android.R.id.content);
            if (rootView != null) {
                int childCount = rootView.getChildCount();
                // The last child must be a RelativeLayout, or the cast throws. With no children,
                // getChildAt(-1) returns null, and show and hide then do nothing.
                loadingView = (RelativeLayout) rootView.getChildAt(childCount - 1);
            }
        }
    }

    /**
     * 隐藏
     */
    @JSMethod
    public void hide() {
        if (rootView == null) {
            initView();
        }
        Log.e(TAG, "hide: ...");
        // The visibility check avoids redundant changes: hide sets GONE, and show sets VISIBLE.
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取weex实例id
     *
     * @param callback 回调
     */
    @JSMethod
    public void getInstanceId(JSCallback callback) {
        if (callback != null) {
            JSONObject jsonObject = new JSONObject();
            // The callback receives an object of the form {"id": instanceId}.
            jsonObject.put("id", mWXSDKInstance.getInstanceId());
            callback.invoke(jsonObject);
        }
    }

    /**
     * toast提示框
     *
     * @param str 显示内容
     */
    @JSMethod
    public void toast(String str) {
        Toast.makeText(mWXSDKInstance.getUIContext(), str, Toast.LENGTH_SHORT).show();
    }
}
