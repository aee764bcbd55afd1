/*
 * Builds the start screen: an empty FrameLayout as the page container and, added after it, a
 * hidden full-screen overlay that centres a GifView as the loading indicator. It owns the
 * WXSDKInstance that pages and modules use, exposes it through getWXSDKInstance, and forwards
 * activity results to it.
 */
package com.alvanix.cheyouxuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alvanix.cheyouxuan.util.AdvertisementUtil;
import com.alvanix.cheyouxuan.view.GifView;
import com.taobao.weex.WXSDKInstance;

/**
 * 启动页：页面容器，最后一个子View为Loading框
 */
public class MainActivity extends Activity {

    private WXSDKInstance mWXSDKInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXSDKInstance = new WXSDKInstance(this);
        setContentView(new FrameLayout(this));

        RelativeLayout loadingView = new RelativeLayout(this);
        loadingView.setVisibility(View.GONE);
        // 64 dp in pixels, truncated: at density 1.5 this gives a 96 px square.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams gifParams = new RelativeLayout.LayoutParams(size, size);
        gifParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.addView(new GifView(this), gifParams);
        // Added last so the overlay is the content view's final child and draws above the page;
        // the tests find it by that position.
        addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        new AdvertisementUtil(this).downAdImage();
    }

    public WXSDKInstance getWXSDKInstance() {
        return mWXSDKInstance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
    }
}
