/*
 * Drives the app's location modules and its start-up advert refresh under Robolectric. The shadow
 * LocationManager supplies fixes, and a MockWebServer answers the advert and image requests. Each
 * test launches the app through TestSupport, then either calls a module through the page
 * instance's callModule and reads the global events it fires, or watches the server, the cache
 * file and the ad_verify preferences. fixUntil keeps feeding GPS fixes at one Beijing position and
 * idling the main looper until a condition holds, so a fix arrives whenever a listener happens to
 * register. setUp enables GPS for every test, and tearDown shuts the server down.
 */
package com.alvanix.cheyouxuan.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.TestSupport;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * AMap's and the system's location and the city advert that the start refreshes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    /**
     * Five permissions granted for the AMap tests; the denied test grants none and the
     * system-location test grants fine location only.
     */
    private static final String[] AMAP_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private LocationManager locationManager;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        locationManager = (LocationManager) TestSupport.app().getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled in every test; systemLocationGivesLastFix turns it off itself to
        // reach the network path.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        server = TestSupport.server();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Cleared after each test so the property does not carry into the next one.
        System.clearProperty("cyx.server");
    }

    /**
     * The GPS reports Beijing until the condition holds.
     */
    private void fixUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any fix is sent, so nothing is simulated if it already
        // holds; after ten seconds the assertion fails the test.
        while (!condition.call()) {
            assertTrue("no fix arrived", System.currentTimeMillis() < end);
            fix(LocationManager.GPS_PROVIDER);
            // The real sleep lets work on other threads, such as the advert HTTP request, progress
            // between fixes.
            Thread.sleep(50);
        }
    }

    private void fix(String provider) {
        Location location = new Location(provider);
        location.setLongitude(116.4);
        location.setLatitude(39.9);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation notifies the GPS listeners and also stores the fix as the provider's
        // last known location, which systemLocationGivesLastFix reads back.
        shadowOf(locationManager).simulateLocation(location);
        // Idling the main looper for 500 ms runs the callbacks the listeners posted, including the
        // event dispatch to the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aMapLocationReachesPage() throws Exception {
        TestSupport.grant(AMAP_PERMISSIONS);
        WXSDKInstance instance = TestSupport.launch().getWXSDKInstance();
        final List<Map<String, Object>> events = TestSupport.listen(instance, "locationInfoCallback");
        instance.callModule("LocationByAMapModule", "getLocationInfo");
        fixUntil(() -> !events.isEmpty());
        // Success is the string "200"; here the coordinates are Doubles, unlike the strings
        // LocationModule returns.
        assertEquals("200", events.get(0).get("code"));
        // AMap gives GCJ-02, a little off the GPS's WGS-84.
        assertEquals(116.4, (Double) events.get(0).get("longitude"), 0.02);
        assertEquals(39.9, (Double) events.get(0).get("latitude"), 0.02);
    }

    @Test
    public void aMapLocationDeniedGives404() throws Exception {
        // No permissions are granted, so the module answers without any fix.
        WXSDKInstance instance = TestSupport.launch().getWXSDKInstance();
        List<Map<String, Object>> events = TestSupport.listen(instance, "locationInfoCallback");
        instance.callModule("LocationByAMapModule", "getLocationInfo");
        // The event is read straight after the call, so the 404 answer is fired synchronously.
        assertEquals("404", events.get(0).get("code"));
        assertEquals("", events.get(0).get("longitude"));
        assertEquals("", events.get(0).get("city"));
        // The denial also shows the location_permission_tip toast.
        assertEquals(TestSupport.app().getString(R.string.location_permission_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemLocationGivesLastFix() throws Exception {
        TestSupport.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        WXSDKInstance instance = TestSupport.launch().getWXSDKInstance();
        List<Map<String, Object>> events = TestSupport.listen(instance, "locationInfoCallback");
        instance.callModule("LocationModule", "getLocationInfo");
        // Before any fix GPS has no last known location, so the first call answers 404.
        assertEquals("404", events.get(0).get("code"));

        // Waits on the stored last fix rather than on an event; the second call then reads it
        // back.
        fixUntil(() -> locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null);
        instance.callModule("LocationModule", "getLocationInfo");
        assertEquals("200", events.get(1).get("code"));
        // Values come back as strings, exactly the 116.4 and 39.9 that fix set.
        assertEquals("116.4", events.get(1).get("longitude"));
        assertEquals("39.9", events.get(1).get("latitude"));

        // The network is asked for one fix, with GPS on but no fix as above, and with GPS off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        instance.callModule("LocationModule", "getLocationInfo");
        // Neither network request has been answered yet, so both listeners are still registered.
        assertEquals(2, shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        fix(LocationManager.NETWORK_PROVIDER);
        // A single network fix removes both listeners, so each asked for one update only.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /**
     * The advert server names one image, which the image server answers with imageStatus.
     */
    private void serveAdvert(final int imageStatus) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only the image path gets imageStatus; every other request gets the advert JSON.
                if (request.getPath().equals("/ad.jpg")) {
                    return new MockResponse().setResponseCode(imageStatus).setBody(new Buffer().write("AD".getBytes()));
                }
                // The JSON's img_url points back at this server's /ad.jpg, and city_code 010 and
                // city_name are the values advertIsSavedForCity expects in ad_verify.
                return new MockResponse().setBody("{\"code\":200,\"city_code\":\"010\",\"city_name\":\"北京\",\"advs\":[{\"img_url\":\""
                        + server.url("/ad.jpg") + "\",\"img_link\":\"http://h/x\"}]}");
            }
        });
    }

    @Test
    public void advertIsSavedForCity() throws Exception {
        serveAdvert(200);
        TestSupport.grant(AMAP_PERMISSIONS);
        TestSupport.launch();
        final SharedPreferences preferences = TestSupport.app().getSharedPreferences("ad_verify", Context.MODE_PRIVATE);
        fixUntil(() -> server.getRequestCount() > 0);
        // takeRequest returns requests in arrival order, so this is the first one, the advert
        // POST.
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/v1/advert", request.getPath());
        String form = request.getBody().readUtf8();
        // The form is the assertion message, so a failure prints the whole body.
        assertTrue(form, form.contains("advs_kind=6") && form.contains("city_code=") && form.contains("city_name="));
        // Waits on ad_link, then checks that the cached image holds the two bytes AD that /ad.jpg
        // served.
        TestSupport.idleUntil(() -> preferences.contains("ad_link"));
        assertEquals("AD", new String(Files.readAllBytes(new File(TestSupport.app().getCacheDir(), "ad_image.jpg").toPath())));
        assertEquals("010", preferences.getString("city_code", null));
        assertEquals("北京", preferences.getString("city_name", null));
        assertEquals("http://h/x", preferences.getString("ad_link", null));
    }

    @Test
    public void advertImageErrorIsNotSaved() throws Exception {
        serveAdvert(404);
        TestSupport.grant(AMAP_PERMISSIONS);
        TestSupport.launch();
        // More than one request means the image was requested after the advert; its 404 must leave
        // nothing saved.
        fixUntil(() -> server.getRequestCount() > 1);
        // The real sleep and the idle give any late save a chance to happen before the absence
        // checks.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(TestSupport.app().getCacheDir(), "ad_image.jpg").exists());
        assertFalse(TestSupport.app().getSharedPreferences("ad_verify", Context.MODE_PRIVATE).contains("ad_link"));
    }

    @Test
    public void code500RemovesAdvert() throws Exception {
        // An image file and ad_link are planted before launch so the code 500 answer has something
        // to remove.
        final File image = new File(TestSupport.app().getCacheDir(), "ad_image.jpg");
        assertTrue(image.createNewFile());
        SharedPreferences preferences = TestSupport.app().getSharedPreferences("ad_verify", Context.MODE_PRIVATE);
        preferences.edit().putString("ad_link", "http://h/x").commit();
        // Code 500 arrives in the JSON body of the start's advert request.
        server.enqueue(new MockResponse().setBody("{\"code\":500}"));
        TestSupport.grant(AMAP_PERMISSIONS);
        TestSupport.launch();
        fixUntil(() -> !image.exists());
        // The link is removed along with the image.
        assertFalse(preferences.contains("ad_link"));
    }
}
