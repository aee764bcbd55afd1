package com.alvanix.cheyouxuan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/**
 * What the tests share: the app started as Android's launcher starts it, a page's listener for a
 * global event, and the servers reached through the cyx.server setting.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /**
     * The launcher activity, found and started as Android's launcher would.
     */
    public static MainActivity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<?> activityClass = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass.asSubclass(MainActivity.class), intent).setup().get();
    }

    /**
     * The events a page listening for eventName receives.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> listen(WXSDKInstance instance, String eventName) {
        final List<Map<String, Object>> events = new ArrayList<>();
        instance.addEventListener(eventName, new JSCallback() {
            @Override
            public void invoke(Object data) {
                events.add((Map<String, Object>) data);
            }
        });
        return events;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * A server that every request of the app reaches, whatever host its URL names.
     */
    public static MockWebServer server() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("cyx.server", server.url("/").toString());
        return server;
    }
}
