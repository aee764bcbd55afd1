/*
 * Starts the app through its launcher intent, prints the content view tree, and checks the loading
 * overlay and LoadingModule's calls. It drives the module as a page would, through callModule on
 * the activity's WXSDKInstance, and reads results from views, a JSCallback and Robolectric's toast
 * record.
 */
package com.alvanix.cheyouxuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alvanix.cheyouxuan.view.GifView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android's launcher starts it, and the loading overlay.
 * README's start command runs this class and prints what the start shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prints one line per view, indented two spaces per level, with (hidden) when the view itself
     * is not VISIBLE; the GifView inside the hidden overlay still prints without the mark.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void startShowsPageAndLoadingOverlay() throws Exception {
        MainActivity activity = TestSupport.launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        print(content, "");
        // The overlay is found as the content view's last child, matching the order in which
        // MainActivity adds it.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(overlay.getChildAt(0) instanceof GifView);
        WXSDKInstance instance = activity.getWXSDKInstance();

        instance.callModule("LoadingModule", "show");
        assertEquals(View.VISIBLE, overlay.getVisibility());
        instance.callModule("LoadingModule", "hide");
        assertEquals(View.GONE, overlay.getVisibility());

        final List<Object> answers = new ArrayList<>();
        instance.callModule("LoadingModule", "getInstanceId", new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(data);
            }
        });
        // The callback has already run when callModule returns, and its answer's text is a JSON
        // object holding the instance id.
        assertEquals("{\"id\":\"" + instance.getInstanceId() + "\"}", answers.get(0).toString());

        instance.callModule("LoadingModule", "toast", "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }
}
