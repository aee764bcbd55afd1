/*
 * Bridges Weex JavaScript to the UMeng SDK for WeChat login and logout, WeChat sharing, and
 * analytics events and page tracking. Login and sharing first check the network, and login, logout
 * and sharing check that WeChat is installed; otherwise a toast is shown instead. Login and logout
 * results come back through UMAuthListenerCallback, which sends only a successful login's profile
 * to JavaScript as the global event wechatLoginCallback. Every WeChat call casts the instance
 * context to Activity, so the module only works when that context is an Activity. release frees
 * the share API's resources for that context.
 */
package com.alvanix.cheyouxuan.extend;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.util.NetUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;
import java.util.Map;

public class UMengModule extends WXModule {
    private static final String PLATFORM = "platformType";
    private static final String THUMB_URL = "thumbURL";
    private static final String TITLE = "title";
    private static final String URL = "webpageUrl";
    private static final String DESCRIPTION = "descr";
    private static final String ARTICLE_ID = "id";

    private static final String TAG = "UMengModule";


    /**
     * 友盟登陆
     */
    @JSMethod
    public void umengLogin() {
        // Offline, login shows the network error toast and does nothing else.
        if (!NetUtils.isConnected(mWXSDKInstance.getContext())) {
            Toast.makeText(mWXSDKInstance.getContext(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
        } else {
            if (isWechatInstalled(mWXSDKInstance.getContext())) {
                // getPlatformInfo authorizes and also returns the user profile; the callback is
                // built with isLogin true, so onComplete forwards that profile to JavaScript.
                UMShareAPI.get(mWXSDKInstance.getContext()).getPlatformInfo((Activity) mWXSDKInstance.getContext(), SHARE_MEDIA.WEIXIN, new UMAuthListenerCallback(true, mWXSDKInstance));
            } else {
                wechatTip(mWXSDKInstance.getContext());
            }
        }
    }

    /**
     * Shared by login, logout and share whenever WeChat is missing.
     */
    private void wechatTip(Context context) {
        Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
    }

    /**
     * 注销友盟登陆
     */
    @JSMethod
    public void umengLogout() {

        // Logout does not check the network, and it calls deleteOauth only while WeChat is
        // authorized, so logging out when not logged in does nothing silently.
        if (isWechatInstalled(mWXSDKInstance.getContext())) {
            if (UMShareAPI.get(mWXSDKInstance.getContext()).isAuthorize((Activity) mWXSDKInstance.getContext(), SHARE_MEDIA.WEIXIN)) {
                // The callback is built with isLogin false, so completing the logout fires no
                // event.
                UMShareAPI.get(mWXSDKInstance.getContext()).deleteOauth((Activity) mWXSDKInstance.getContext(), SHARE_MEDIA.WEIXIN, new UMAuthListenerCallback(false, mWXSDKInstance));
            }

        } else {
            wechatTip(mWXSDKInstance.getContext());
        }

    }


    /**
     * 友盟分享
     *
     * @param map 分享信息
     */
    @JSMethod
    public void umengShare(HashMap<String, String> map) {
        if (!NetUtils.isConnected(mWXSDKInstance.getContext())) {
            Toast.makeText(mWXSDKInstance.getContext(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
        } else {
            if (isWechatInstalled(mWXSDKInstance.getContext())) {
                // An empty map shares nothing and shows no toast.
                if (!map.isEmpty()) {
                    // platformType is parsed as an int: "1" shares a mini program card to a WeChat
                    // chat, "0" shares a web page to Moments, and any other number shares nothing.
                    if (Integer.valueOf(map.get(PLATFORM)) == 1) {
                        //微信小程序
                        UMMin umMin = new UMMin("车优选小程序");
                        Log.e(TAG, "umengShare: id\t" + map.get(ARTICLE_ID));
                        // The article id is appended to the page path, e.g. id "42" gives
                        // "/pages/newdetail/newdetail?id=42".
                        umMin.setPath("/pages/newdetail/newdetail?id=" + map.get(ARTICLE_ID));
                        umMin.setTitle(map.get(TITLE));
                        // The thumbnail is loaded from the thumbURL string.
                        umMin.setThumb(new UMImage(mWXSDKInstance.getContext(), map.get(THUMB_URL)));
                        umMin.setUserName("YOUR_MINI_PROGRAM_USERNAME");
                        new ShareAction((Activity) mWXSDKInstance.getContext()).withMedia(umMin)
                                .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(new UMShareListenerCallback()).share();
                    } else if (Integer.valueOf(map.get(PLATFORM)) == 0) {
                        //微信朋友圈
                        UMWeb web = new UMWeb(map.get(URL));
                        web.setTitle(map.get(TITLE));
                        web.setThumb(new UMImage(mWXSDKInstance.getContext(), map.get(THUMB_URL)));
                        web.setDescription(map.get(DESCRIPTION));
                        // The Moments share sends the webpageUrl page with its title, thumbnail
                        // and descr text.
                        new ShareAction((Activity) mWXSDKInstance.getContext()).withMedia(web)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(new UMShareListenerCallback()).share();
                    }
                }

            } else {
                wechatTip(mWXSDKInstance.getContext());
            }
        }
    }

    /**
     * Runs on the UI thread; an empty map sends only the event id, otherwise the map goes along as
     * event attributes.
     */
    @JSMethod(uiThread = true)
    public void umengEvent(String eventId, HashMap<String, String> map) {
        if (map.isEmpty()) {
            MobclickAgent.onEvent(mWXSDKInstance.getUIContext(), eventId);
        } else {
            MobclickAgent.onEvent(mWXSDKInstance.getUIContext(), eventId, map);
        }
    }

    /**
     * Starts tracking the named page; umengPageEnd ends it and should be given the same name.
     */
    @JSMethod(uiThread = true)
    public void umengPageStart(String name) {
        MobclickAgent.onPageStart(name);
    }

    @JSMethod(uiThread = true)
    public void umengPageEnd(String name) {
        MobclickAgent.onPageEnd(name);
    }


    /**
     * 释放友盟分享资源
     */
    @JSMethod
    public void release() {
        // Call when the page no longer needs sharing, so the share API drops what it holds for
        // this context.
        UMShareAPI.get(mWXSDKInstance.getContext()).release();
    }


    /**
     * All four callbacks are empty, so share start, success, failure and cancel are never reported
     * to JavaScript.
     */
    static class UMShareListenerCallback implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            //分享成功
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            //分享失败
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            //分享取消
        }
    }

    /**
     * 登陆授权回调
     */
    static class UMAuthListenerCallback implements UMAuthListener {
        /**
         * Name of the global event JavaScript listens on for the login result.
         */
        private static final String WECHAT_LOGIN_CALLBACK = "wechatLoginCallback";
        private WXSDKInstance mWXSDKInstance;
        /**
         * true for login and false for logout; only login results are forwarded.
         */
        private boolean isLogin = false;

        public UMAuthListenerCallback(boolean isLogin, WXSDKInstance instance) {
            this.isLogin = isLogin;
            this.mWXSDKInstance = instance;
        }


        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Only name, uid and iconurl are copied; a key the SDK leaves out becomes a null value
            // in the event.
            if (isLogin && !map.isEmpty()) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("name", map.get("name"));
                params.put("uid", map.get("uid"));
                params.put("iconurl", map.get("iconurl"));
                // With no instance the result is dropped, and JavaScript gets no event.
                if (mWXSDKInstance != null) {
                    mWXSDKInstance.fireGlobalEventCallback(WECHAT_LOGIN_CALLBACK, params);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Errors are only logged; JavaScript receives no failure event.
            Log.e(TAG, "onError: " + share_media.name() + "\t" + i + "\t" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    }



    /**
     * 判断微信客户端是否安装
     *
     * @param context 上下文
     * @return 是否安装
     */
    private static boolean isWechatInstalled(Context context) {
        // The context is cast to Activity, so a non-Activity context fails here.
        return UMShareAPI.get(context).isInstall((Activity) context, SHARE_MEDIA.WEIXIN);
    }
}
