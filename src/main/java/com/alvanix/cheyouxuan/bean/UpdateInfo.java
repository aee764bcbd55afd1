/*
 * Holds version data: a float version number, 0 until set, and a url string, null until set.
 */
package com.alvanix.cheyouxuan.bean;

/**
 * 版本信息
 */
public class UpdateInfo {
    private float version;
    private String url;

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
