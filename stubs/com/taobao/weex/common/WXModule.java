/*
 * Stand-in for Weex's WXModule, the base of every native module that a page calls. The bridge
 * (WXSDKInstance.callModule) creates one module per name and instance and sets mWXSDKInstance.
 */
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
