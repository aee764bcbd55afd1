/*
 * Checks RequestManager.requestAsyn against a MockWebServer, with Result recording which callback
 * fired and on which thread. Requests name an update.example URL yet reach the local server, so
 * the tests check the path and query. Each request is followed by await, which idles until either
 * callback has fired and then asserts that it ran on the main looper.
 */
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

import java.util.Collections;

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
            // Set in both callbacks, so it reflects whichever ran last.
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
    public void getSendsQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"version\":1.3}"));
        Result get = new Result();
        // Type 0 sends a GET; the entry a=1 2 goes into the query with its space encoded as %20.
        manager.requestAsyn("https://update.example/v1/version_upgrade/1.0/0", 0, Collections.singletonMap("a", "1 2"), get);
        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/v1/version_upgrade/1.0/0?a=1%202", request.getPath());
        get.await();
        assertEquals("{\"version\":1.3}", get.success);
    }

    @Test
    public void errorStatusAndClosedServerFail() throws Exception {
        // A 500 status reaches onReqFailed even though the response has a body.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        Result status = new Result();
        manager.requestAsyn("https://update.example/v1/x", 0, Collections.<String, String>emptyMap(), status);
        status.await();
        assertNotNull(status.failure);

        // With the server shut down the connection fails outright; that failure must still reach
        // onReqFailed on the main thread.
        server.shutdown();
        Result closed = new Result();
        manager.requestAsyn("https://update.example/v1/x", 1, Collections.<String, String>emptyMap(), closed);
        closed.await();
        assertNotNull(closed.failure);
    }
}
