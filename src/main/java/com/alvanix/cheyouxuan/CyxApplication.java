/*
 * Registers the nine Weex modules that pages call by name, each under a string equal to its
 * class's simple name, when the application process starts.
 */
package com.alvanix.cheyouxuan;

import android.app.Application;

import com.alvanix.cheyouxuan.extend.ARModule;
import com.alvanix.cheyouxuan.extend.CacheModule;
import com.alvanix.cheyouxuan.extend.ChangeImageModule;
import com.alvanix.cheyouxuan.extend.LoadingModule;
import com.alvanix.cheyouxuan.extend.LocationByAMapModule;
import com.alvanix.cheyouxuan.extend.LocationModule;
import com.alvanix.cheyouxuan.extend.UMengModule;
import com.alvanix.cheyouxuan.extend.UpdateModule;
import com.alvanix.cheyouxuan.extend.WXWebModule;
import com.taobao.weex.WXSDKEngine;

/**
 * 注册页面调用的Weex模块
 */
public class CyxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before the process creates any activity, so every module is
        // registered before the start page's Weex instance can call one, as the tests do with
        // callModule("LoadingModule", ...).
        WXSDKEngine.registerModule("ARModule", ARModule.class);
        WXSDKEngine.registerModule("CacheModule", CacheModule.class);
        WXSDKEngine.registerModule("ChangeImageModule", ChangeImageModule.class);
        WXSDKEngine.registerModule("LoadingModule", LoadingModule.class);
        WXSDKEngine.registerModule("LocationByAMapModule", LocationByAMapModule.class);
        WXSDKEngine.registerModule("LocationModule", LocationModule.class);
        WXSDKEngine.registerModule("UMengModule", UMengModule.class);
        WXSDKEngine.registerModule("UpdateModule", UpdateModule.class);
        WXSDKEngine.registerModule("WXWebModule", WXWebModule.class);
    }
}
