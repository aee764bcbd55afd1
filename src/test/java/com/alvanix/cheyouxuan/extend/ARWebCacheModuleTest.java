/*
 * Checks three modules through the start page's Weex instance. ARModule starts the Unity activity
 * only for complete input on a connected network, WXWebModule starts the interior activity with
 * typed extras, and CacheModule reports and clears the picasso-cache folder. Each test launches a
 * fresh MainActivity and reads started intents and toasts from Robolectric's shadows.
 */
package com.alvanix.cheyouxuan.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alvanix.carNsSDK.NeishiActivity;
import com.alvanix.cheyouxuan.MainActivity;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.TestSupport;
import com.alvanix.cheyouxuan.unity.UnityPlayerActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The AR scene, the car interior and the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class ARWebCacheModuleTest {

    private MainActivity activity;
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launch();
        instance = activity.getWXSDKInstance();
    }

    /**
     * Pairs arguments as key then value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static HashMap<String, String> params(String... keysAndValues) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void toARSceneStartsUnityWithCar() {
        TestSupport.grant(Manifest.permission.CAMERA);
        instance.callModule("ARModule", "toARScene", params("appId", "a1", "carId", "c9"));
        // getNextStartedActivity removes the intent it returns, so each later null check sees only
        // what the following call started.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), started.getComponent().getClassName());
        // The page's appId and carId arrive in one JSON string under lowercased keys.
        assertEquals("{\"appid\":\"a1\",\"carid\":\"c9\"}", started.getStringExtra("json"));

        instance.callModule("ARModule", "toARScene", params("appId", "a1", "carId", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the module starts nothing and shows the network error string.
        shadowOf(manager).setActiveNetworkInfo(null);
        instance.callModule("ARModule", "toARScene", params("appId", "a1", "carId", "c9"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.net_work_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openUrlStartsInteriorWithExtras() {
        TestSupport.grant(Manifest.permission.READ_PHONE_STATE);
        instance.callModule("WXWebModule", "openUrl", params("media", "1", "type", "panorama", "carId", "12", "likes", "3"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NeishiActivity.class.getName(), started.getComponent().getClassName());
        // The page passes strings, but media and carId must arrive as int extras, since
        // getIntExtra answers its default 0 for a missing or differently typed extra.
        assertEquals(1, started.getIntExtra("media", 0));
        assertEquals("panorama", started.getStringExtra("type"));
        assertEquals(12, started.getIntExtra("carId", 0));
        assertEquals(3, started.getIntExtra("likes", 0));

        instance.callModule("WXWebModule", "openUrl", params("media", "1", "type", "panorama", "carId", "12"));
        // likes is optional: without it the intent carries no likes extra at all.
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("likes"));

        instance.callModule("WXWebModule", "openUrl", params("media", "1", "type", "panorama", "likes", "3"));
        // Without carId nothing starts and the incomplete-parameters toast shows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("参数不全或参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        File cache = new File(activity.getCacheDir(), "picasso-cache");
        new File(cache, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a"))) {
            // 1 MiB here and 512 KiB in a subfolder total 1572864 bytes, which the module reports
            // as 1.50, megabytes to two decimals.
            out.write(new byte[1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(cache, "sub/b"))) {
            out.write(new byte[512 * 1024]);
        }
        assertEquals("1.50", instance.callModule("CacheModule", "getCacheSize"));

        // clearCache must delete the files; afterwards a zero total is formatted as .00, with no
        // digit before the point.
        instance.callModule("CacheModule", "clearCache");
        assertFalse(new File(cache, "a").exists());
        assertEquals(".00", instance.callModule("CacheModule", "getCacheSize"));
    }
}
