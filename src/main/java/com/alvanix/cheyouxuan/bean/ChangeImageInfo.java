/*
 * Holds an avatar upload's answer: a numeric code, 0 until set, and an img string, null until set.
 */
package com.alvanix.cheyouxuan.bean;

/**
 * 上传头像的返回
 */
public class ChangeImageInfo {
    private int code;
    private String img;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
