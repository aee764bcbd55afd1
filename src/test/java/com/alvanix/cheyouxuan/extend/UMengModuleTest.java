/*
 * Exercises UMengModule through a launched MainActivity's page instance: WeChat login and its
 * callback, the share intents, the failure toasts and the analytics calls. WeChat is made to
 * appear installed by registering a com.tencent.mm package with the shadow PackageManager. The
 * intents the module starts are read from the shadow activity, and login results arrive as
 * wechatLoginCallback global events. setUp launches a fresh activity for each test.
 */
package com.alvanix.cheyouxuan.extend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.alvanix.cheyouxuan.MainActivity;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.TestSupport;
import com.alvanix.cheyouxuan.wxapi.WXEntryActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WeChat login, sharing to WeChat and analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class UMengModuleTest {

    private MainActivity activity;
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launch();
        instance = activity.getWXSDKInstance();
    }

    /**
     * Only a package name is registered; tests that skip this see WeChat as missing.
     */
    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void loginGivesWeChatUser() {
        installWeChat();
        List<Map<String, Object>> events = TestSupport.listen(instance, "wechatLoginCallback");
        instance.callModule("UMengModule", "umengLogin");
        // Login starts an activity aimed at the WeChat package; getNextStartedActivity also
        // removes it from the queue.
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getPackage());

        // WeChat answers through the app's callback activity.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent()
                .putExtra("name", "张三").putExtra("uid", "o42").putExtra("iconurl", "http://h/i.png")).setup();
        // Setting up WXEntryActivity with the user extras fires exactly one event to the page.
        assertEquals(1, events.size());
        assertEquals("张三", events.get(0).get("name"));
        assertEquals("o42", events.get(0).get("uid"));
        assertEquals("http://h/i.png", events.get(0).get("iconurl"));

        instance.callModule("UMengModule", "umengLogout");
        instance.callModule("UMengModule", "release");
        // Logout and release fire no further event, so the count stays 1.
        assertEquals(1, events.size());
    }

    @Test
    public void loginNeedsWeChatAndNetwork() {
        // With no WeChat package, login only toasts the install prompt.
        instance.callModule("UMengModule", "umengLogin");
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // WeChat is still missing, yet the toast becomes the network error, so the network check
        // comes before the WeChat one.
        shadowOf(manager).setActiveNetworkInfo(null);
        instance.callModule("UMengModule", "umengLogin");
        assertEquals(activity.getString(R.string.net_work_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsCardOrPageToWeChat() {
        installWeChat();
        HashMap<String, String> share = new HashMap<>();
        // platformType 1 shares a card whose path is built from id; 0 shares the webpage to
        // WEIXIN_CIRCLE with url and description.
        share.put("platformType", "1");
        share.put("id", "42");
        share.put("title", "新车");
        share.put("thumbURL", "http://h/t.png");
        share.put("webpageUrl", "http://h/p");
        share.put("descr", "说明");
        instance.callModule("UMengModule", "umengShare", share);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", card.getPackage());
        assertEquals("WEIXIN", card.getStringExtra("platform"));
        // The id is appended to the newdetail page: id 42 gives /pages/newdetail/newdetail?id=42.
        assertEquals("/pages/newdetail/newdetail?id=42", card.getStringExtra("path"));
        assertEquals("新车", card.getStringExtra("title"));
        assertEquals("http://h/t.png", card.getStringExtra("thumb"));

        // The same map is reused, so only platformType differs between the two shares.
        share.put("platformType", "0");
        instance.callModule("UMengModule", "umengShare", share);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("WEIXIN_CIRCLE", page.getStringExtra("platform"));
        assertEquals("http://h/p", page.getStringExtra("url"));
        assertEquals("说明", page.getStringExtra("description"));
    }

    /**
     * UMeng's real MobclickAgent takes the events; they fail here only if it can't be loaded.
     */
    @Test
    public void analyticsReachMobclickAgent() {
        HashMap<String, String> attributes = new HashMap<>();
        // The first event carries an empty attribute map, the second a single entry.
        instance.callModule("UMengModule", "umengEvent", "open", attributes);
        attributes.put("car", "c9");
        instance.callModule("UMengModule", "umengEvent", "open", attributes);
        // There are no assertions; the test passes as long as none of these calls throws.
        instance.callModule("UMengModule", "umengPageStart", "home");
        instance.callModule("UMengModule", "umengPageEnd", "home");
    }
}
