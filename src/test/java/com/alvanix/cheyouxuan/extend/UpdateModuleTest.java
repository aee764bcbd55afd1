/*
 * Tests UpdateModule's update flow against a MockWebServer. It covers the version request, the
 * comparison with the installed versionName, the update dialog, the okdownload fetch and the
 * rejection of a file that is not this app's package. serve answers version requests with a chosen
 * version and treats every other request as a download of DOWNLOAD, answering HEAD and then a 206
 * range. setUp resets the static UpdateUtil.isStart before launching, because a static keeps its
 * value between tests in the same process.
 */
package com.alvanix.cheyouxuan.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.TestSupport;
import com.alvanix.cheyouxuan.util.UpdateUtil;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The app update: version check, dialog, download and the package check.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateModuleTest {

    /**
     * Not a valid package, so the check after download must reject it.
     */
    private static final byte[] DOWNLOAD = "not an APK of this app".getBytes();

    private MockWebServer server;
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        UpdateUtil.isStart = false;
        server = TestSupport.server();
        instance = TestSupport.launch().getWXSDKInstance();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        System.clearProperty("cyx.server");
    }

    /**
     * The version server answers with serverVersion; the download server serves DOWNLOAD as
     * okdownload asks for it (HEAD, then a range).
     */
    private void serve(final String serverVersion) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/v1/version_upgrade/")) {
                    // The version goes into the JSON unquoted, so serve("2.0") gives the number
                    // 2.0; url points at this server's /files/cyx.apk.
                    return new MockResponse().setBody("{\"version\":" + serverVersion + ",\"url\":\"" + server.url("/files/cyx.apk") + "\"}");
                }
                // Both the HEAD and the ranged GET carry the length of DOWNLOAD.
                MockResponse response = new MockResponse().setHeader("Content-Length", DOWNLOAD.length);
                if (request.getMethod().equals("HEAD")) {
                    return response;
                }
                // For the 22-byte body the header reads bytes 0-21/22.
                return response.setResponseCode(206).setHeader("Content-Range", "bytes 0-" + (DOWNLOAD.length - 1) + "/" + DOWNLOAD.length)
                        .setBody(new Buffer().write(DOWNLOAD));
            }
        });
    }

    @Test
    public void newerVersionDownloadsAndRejectsForeignApk() throws Exception {
        TestSupport.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // okdownload finds its context through its provider, and checks the free space.
        TestSupport.app().getContentResolver().getType(Uri.parse("content://com.alvanix.cheyouxuan.com.liulishuo.okdownload"));
        // Registers 1000 blocks, all free and available, for external storage so the free-space
        // check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        serve("2.0");
        instance.callModule("UpdateModule", "update");
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog message includes the server's version.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_message)).getText().toString().contains("2.0"));

        dialog.findViewById(R.id.line_update_ok).performClick();
        // Clicking OK dismisses the dialog before the download runs.
        assertFalse(dialog.isShowing());
        // This toast marks the end of the failed flow, after the downloaded file is rejected.
        TestSupport.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // Beyond the version check, at least one download request was made.
        assertTrue(server.getRequestCount() > 1);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "cyx.apk").exists());
        // The rejected file is gone and the static flag is back to false, so a later update can
        // start.
        assertFalse(UpdateUtil.isStart);
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // The test relies on the installed versionName being 1.0, so only the update_tips toast
        // shows.
        serve("1.0");
        instance.callModule("UpdateModule", "update");
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(TestSupport.app().getString(R.string.update_tips), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionsCompareByPart() throws Exception {
        PackageInfo installed = shadowOf(TestSupport.app().getPackageManager()).getInternalMutablePackageInfo(TestSupport.app().getPackageName());
        // Parts compare as numbers: 10 > 9, so 1.9 is not newer; read as a single decimal, 1.10
        // would be 1.1 and look older.
        installed.versionName = "1.10";
        serve("1.9");
        instance.callModule("UpdateModule", "update");
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(TestSupport.app().getString(R.string.update_tips), ShadowToast.getTextOfLatestToast());

        // Second parts 2 < 3, so 1.3 is newer than 1.2.3 although their part counts differ, and
        // the dialog shows.
        installed.versionName = "1.2.3";
        serve("1.3");
        instance.callModule("UpdateModule", "update");
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void failedRequestToasts() throws Exception {
        // A single 500 answer to the version request leads to the require_failed toast.
        server.enqueue(new MockResponse().setResponseCode(500));
        instance.callModule("UpdateModule", "update");
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(TestSupport.app().getString(R.string.require_failed), ShadowToast.getTextOfLatestToast());
    }
}
