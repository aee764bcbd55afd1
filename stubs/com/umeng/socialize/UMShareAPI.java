/*
 * Stand-in for UMeng's share and WeChat SDK, which no registry here serves (a sign-in service, so
 * it is not rebuilt). WeChat is the app installed as com.tencent.mm: login hands it an Intent and
 * waits for its answer through the app's WXEntryActivity (a WXCallbackActivity), which carries
 * the user's name, uid and iconurl, or an "error", or "cancel".
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_AUTH = "com.tencent.mm.action.AUTH";
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;
    private static final String[] USER_KEYS = {"name", "uid", "iconurl"};

    private static UMShareAPI sInstance;

    private final Context mContext;
    /**
     * In this stub a login is remembered only in this in-memory set, so isAuthorize is false again
     * after the process restarts, or once get() builds a new instance for another application
     * context. UMeng itself keeps the WeChat token in stored preferences, so there it survives a
     * restart.
     */
    private final Set<SHARE_MEDIA> mAuthorized = EnumSet.noneOf(SHARE_MEDIA.class);
    private UMAuthListener mAuthListener;
    private SHARE_MEDIA mAuthPlatform;

    private UMShareAPI(Context context) {
        mContext = context;
    }

    /**
     * One for the application.
     */
    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new UMShareAPI(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        mAuthListener = listener;
        mAuthPlatform = platform;
        try {
            activity.startActivity(new Intent(ACTION_AUTH).setPackage(WECHAT_PACKAGE)
                    .putExtra("caller", activity.getPackageName()));
        } catch (ActivityNotFoundException e) {
            mAuthListener = null;
            listener.onError(platform, ACTION_GET_INFO, e);
        }
    }

    /**
     * WeChat's answer, as WXCallbackActivity receives it.
     */
    public void onWeChatResponse(Intent data) {
        UMAuthListener listener = mAuthListener;
        mAuthListener = null;
        if (listener == null) {
            return;
        }
        if (data.getBooleanExtra("cancel", false)) {
            listener.onCancel(mAuthPlatform, ACTION_GET_INFO);
        } else if (data.hasExtra("error")) {
            listener.onError(mAuthPlatform, ACTION_GET_INFO, new Exception(data.getStringExtra("error")));
        } else {
            mAuthorized.add(mAuthPlatform);
            Map<String, String> info = new HashMap<>();
            for (String key : USER_KEYS) {
                info.put(key, data.getStringExtra(key));
            }
            listener.onComplete(mAuthPlatform, ACTION_GET_INFO, info);
        }
    }

    public boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return mAuthorized.contains(platform);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        mAuthorized.remove(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public void release() {
        mAuthListener = null;
    }
}
