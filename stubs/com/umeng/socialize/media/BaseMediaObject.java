/*
 * Stand-in for UMeng's share and WeChat SDK (not served by any registry here; a sign-in
 * service, so not rebuilt): see UMShareAPI.
 */
package com.umeng.socialize.media;

import android.content.Intent;

/**
 * What every shared medium carries; putInto writes it into the Intent handed to WeChat.
 */
public abstract class BaseMediaObject {
    private final String mUrl;
    private String mTitle;
    private UMImage mThumb;
    private String mDescription;

    BaseMediaObject(String url) {
        mUrl = url;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setThumb(UMImage thumb) {
        mThumb = thumb;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void putInto(Intent intent) {
        intent.putExtra("url", mUrl).putExtra("title", mTitle).putExtra("description", mDescription)
                .putExtra("thumb", mThumb == null ? null : mThumb.mUrl);
    }
}
