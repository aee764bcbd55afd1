/*
 * Stand-in for UMeng's share and WeChat SDK (not served by any registry here; a sign-in
 * service, so not rebuilt): see UMShareAPI.
 */
package com.umeng.socialize.media;

import android.content.Intent;

/**
 * A mini-program card: the page path inside the mini program and the program's user name.
 */
public class UMMin extends BaseMediaObject {
    private String mPath;
    private String mUserName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public void putInto(Intent intent) {
        super.putInto(intent);
        intent.putExtra("path", mPath).putExtra("userName", mUserName);
    }
}
