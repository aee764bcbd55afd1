/*
 * checkNull returns true for a non-null object and false for null.
 */
package com.alvanix.cheyouxuan.extend.adapter.okhttp.utils;

/**
 * 断言
 */


public class Assert {
    public static boolean checkNull(Object checkable) {
        return checkable != null;
    }
}
