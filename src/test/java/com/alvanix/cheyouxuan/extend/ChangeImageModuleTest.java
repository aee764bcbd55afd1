/*
 * Plays the whole avatar change against a local MockWebServer. The page calls changeImage with a
 * user id, and a popup offers camera or gallery. The test stands in for the camera, gallery and
 * crop apps by writing files and delivering results, then checks the multipart upload and what the
 * page or user sees. Cases cover a plain photo, an EXIF-rotated photo, a gallery pick with a
 * refused upload, and denied permissions.
 */
package com.alvanix.cheyouxuan.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.alvanix.cheyouxuan.MainActivity;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.TestSupport;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Changing the avatar: popup, camera or gallery, crop, upload, and the page's event.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeImageModuleTest {

    private MockWebServer server;
    private MainActivity activity;
    private WXSDKInstance instance;
    private List<Map<String, Object>> events;

    /**
     * Android's media provider, which Robolectric lacks: Android asks it to scan the camera's
     * output file for an app that targets SDK 23; it gives the file's URI back.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers the scan call by turning the path in arg back into a file URI under
         * EXTRA_STREAM; the remaining methods are stubs returning null, 0 or true.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Registered under the media authority before launch, so the provider is in place when the
        // camera result is handled.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Started before launch, so cyx.server already points every request at this server when
        // the upload happens.
        server = TestSupport.server();
        activity = TestSupport.launch();
        instance = activity.getWXSDKInstance();
        // Collects the changeImageForAndroid events the module sends to the page.
        events = TestSupport.listen(instance, "changeImageForAndroid");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the property keeps later tests in the same JVM from sending requests to a
        // stopped server.
        System.clearProperty("cyx.server");
    }

    /**
     * The page asks for a new avatar and the user taps one of the popup's rows.
     */
    private ShadowActivity.IntentForResult choose(int row) {
        // Both permissions are granted first; without them changeImage shows a refusal toast and
        // no popup.
        TestSupport.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        instance.callModule("ChangeImageModule", "changeImage", "u1");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(row).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static File output(ShadowActivity.IntentForResult started) {
        // The file the camera or crop app is told to write, taken from the URI in EXTRA_OUTPUT.
        return new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // An all-black RGB JPEG of the given size, written with the desktop ImageIO available
        // under Robolectric.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    /**
     * The crop app answers with its file, and the upload is served.
     */
    private void cropAndUpload(String answer) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(273, crop.requestCode);
        // Stands in for the crop app by writing known bytes where it was told to, so the upload
        // body can be checked for them.
        try (FileOutputStream out = new FileOutputStream(output(crop))) {
            out.write("CROPPED".getBytes());
        }
        // The answer is queued before the result is delivered, because delivering it starts the
        // upload.
        server.enqueue(new MockResponse().setBody(answer));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // takeRequest blocks until the upload arrives; cyx.server routes it here whatever host the
        // module's URL names.
        RecordedRequest upload = server.takeRequest();
        assertEquals("/v1/car/user/avatar", upload.getPath());
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = upload.getBody().readUtf8();
        // The userId field holds the id passed to changeImage, two bytes long; the file part is
        // named img with filename compress.jpg.
        assertTrue(body, body.contains("name=\"userId\"\r\nContent-Length: 2\r\n\r\nu1"));
        assertTrue(body, body.contains("name=\"img\"; filename=\"compress.jpg\"") && body.contains("CROPPED"));
        // RequestManager posts its callbacks to the main looper, whose queued work runs here only
        // when idled, so the loop idles until the page gets an event or a toast appears.
        TestSupport.idleUntil(() -> !events.isEmpty() || ShadowToast.shownToastCount() > 0);
        // The cropped file must be gone once the answer has been handled.
        assertFalse(output(crop).exists());
    }

    @Test
    public void photoIsCroppedUploadedAndSentToPage() throws Exception {
        ShadowActivity.IntentForResult camera = choose(R.id.line_open_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(272, camera.requestCode);
        writeJpeg(output(camera), 4, 2);
        // A camera told where to write returns no data intent, so null is delivered.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        cropAndUpload("{\"code\":200,\"img\":\"http://h/a.jpg\"}");
        // On code 200 the page's event carries the img value under url.
        assertEquals("http://h/a.jpg", events.get(0).get("url"));
        assertFalse(output(camera).exists());
    }

    @Test
    public void rotatedPhotoIsTurnedBeforeCrop() throws Exception {
        ShadowActivity.IntentForResult camera = choose(R.id.line_open_camera);
        File photo = output(camera);
        writeJpeg(photo, 4, 2);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        // Tagging the photo as rotated 90 degrees means the module must turn it before cropping.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // peek leaves the crop request queued; the crop must read the same path, now rewritten 2
        // wide and 4 high from the 4 by 2 original.
        ShadowActivity.IntentForResult crop = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(photo.getAbsolutePath(), crop.intent.getData().getPath());
        BufferedImage turned = ImageIO.read(photo);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
    }

    @Test
    public void pickedImageIsCroppedAndRefusedUploadToasts() throws Exception {
        ShadowActivity.IntentForResult gallery = choose(R.id.line_open_gallery);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(274, gallery.requestCode);
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 2, 2);
        // A file URI names the picked image directly, and the crop must be started on that same
        // path.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getAbsolutePath(), shadowOf(activity).peekNextStartedActivityForResult().intent.getData().getPath());

        cropAndUpload("{\"code\":500}");
        // Code 500 sends no event and shows the upload error string instead.
        assertTrue(events.isEmpty());
        assertEquals(activity.getString(R.string.upload_image_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsToast() {
        instance.callModule("ChangeImageModule", "changeImage", "u1");
        // No permissions were granted here, so the module refuses with a toast and never opens the
        // popup.
        assertEquals("您拒绝了权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
    }
}
