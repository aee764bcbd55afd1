/*
 * Stand-in for UMeng's share and WeChat SDK (not served by any registry here; a sign-in
 * service, so not rebuilt): see UMShareAPI.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

/**
 * Hands the media's fields to WeChat in an ACTION_SEND Intent.
 */
public class ShareAction {
    private final Activity mActivity;
    private BaseMediaObject mMedia;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        mMedia = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        mListener.onStart(mPlatform);
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(UMShareAPI.WECHAT_PACKAGE)
                .putExtra("platform", mPlatform.name());
        mMedia.putInto(intent);
        try {
            mActivity.startActivity(intent);
            mListener.onResult(mPlatform);
        } catch (ActivityNotFoundException e) {
            mListener.onError(mPlatform, e);
        }
    }
}
