/*
 * Stand-in for UMeng's share and WeChat SDK (not served by any registry here; a sign-in
 * service, so not rebuilt): see UMShareAPI.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }
}
