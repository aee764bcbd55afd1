package com.alvanix.cheyouxuan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alvanix.cheyouxuan.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private MockWebServer server;
    private RequestManager manager;

    /**
     * What a request ended in, and whether it was told on the main thread.
     */
    static class Result implements RequestManager.ReqCallBack<String> {
        String success;
        String failure;
        boolean onMainThread;

        @Override
        public void onReqSuccess(String result) {
            success = result;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onReqFailed(String errorMsg) {
            failure = errorMsg;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        void await() throws Exception {
            TestSupport.idleUntil(() -> success != null || failure != null);
            assertTrue(onMainThread);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        manager = RequestManager.getInstance(TestSupport.app());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("cyx.server");
    }

    @Test
    public void getSendsQueryAndPostSendsForm() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"version\":1.3}"));
        Result get = new Result();
        manager.requestAsyn("https://update.example/v1/version_upgrade/1.0/0", 0, Collections.singletonMap("a", "1 2"), get);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/v1/version_upgrade/1.0/0?a=1%202", request.getPath());
        get.await();
        assertEquals("{\"version\":1.3}", get.success);

        server.enqueue(new MockResponse().setBody("ok"));
        Map<String, String> params = new LinkedHashMap<>();
        params.put("city_code", "010");
        params.put("advs_kind", "6");
        Result post = new Result();
        manager.requestAsyn("https://api.carshop.example/v1/advert", 1, params, post);
        request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/v1/advert", request.getPath());
        assertEquals("city_code=010&advs_kind=6", request.getBody().readUtf8());
        post.await();
        assertEquals("ok", post.success);
    }

    @Test
    public void uploadSendsUserIdAndFile() throws Exception {
        File file = File.createTempFile("crop", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes());
        }
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        Result result = new Result();
        manager.uploadFile("https://app.example/v1/car/user/avatar", "u1", "img", "compress.jpg", file, result);
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/car/user/avatar", request.getPath());
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body, body.contains("name=\"userId\"\r\nContent-Length: 2\r\n\r\nu1"));
        assertTrue(body, body.contains("name=\"img\"; filename=\"compress.jpg\""));
        assertTrue(body, body.contains("JPEGDATA"));
        result.await();
        assertEquals("{\"code\":200}", result.success);
    }

    @Test
    public void errorStatusAndClosedServerFail() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        Result status = new Result();
        manager.requestAsyn("https://update.example/v1/x", 0, Collections.<String, String>emptyMap(), status);
        status.await();
        assertNotNull(status.failure);

        server.shutdown();
        Result closed = new Result();
        manager.requestAsyn("https://update.example/v1/x", 1, Collections.<String, String>emptyMap(), closed);
        closed.await();
        assertNotNull(closed.failure);
    }
}
