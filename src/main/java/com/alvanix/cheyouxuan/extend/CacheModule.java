/*
 * Two Weex methods, both run off the UI thread, measure and delete the picasso-cache directory
 * under the app's cache dir. Both build the same path and report IOException only as a stack
 * trace.
 */
package com.alvanix.cheyouxuan.extend;

import com.alvanix.cheyouxuan.util.CacheUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 缓存模块
 */
public class CacheModule extends WXModule {

    private static final String TAG = "CacheModule";

    /**
     * Appended to the getCacheDir() string, which has no trailing separator, so the leading slash
     * is required.
     */
    private static final String PICASSO_CACHE_NAME = "/picasso-cache";

    /**
     * 获取缓存大小（MB）
     *
     * @return 缓存大小
     */
    @JSMethod(uiThread = false)
    public String getCacheSize() {
        String path = mWXSDKInstance.getContext().getCacheDir() + PICASSO_CACHE_NAME;
        // Stays empty if measuring throws, so the page receives "" instead of a number.
        String cacheSize = "";
        try {
            long cacheSizeInBytes = CacheUtils.getTotalSizeOfFilesInDir(new File(path));
            DecimalFormat df = new DecimalFormat("#.00");
            // Bytes become megabytes: for example 3,670,016 / 1024 / 1024 = 3.5, formatted as
            // "3.50". With the "#.00" pattern there is no leading zero, so 0.5 MB gives ".50" and
            // an empty directory gives ".00".
            cacheSize = df.format(cacheSizeInBytes / 1024f / 1024f);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    /**
     * 清除缓存
     */
    @JSMethod(uiThread = false)
    public void clearCache() {
        String path = mWXSDKInstance.getContext().getCacheDir() + PICASSO_CACHE_NAME;
        try {
            CacheUtils.delete(new File(path));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
