/*
 * Callback receiving a progress count, a total, and a done flag.
 */
package com.alvanix.cheyouxuan.extend.adapter.okhttp.progress.listener;

public interface RequestListener {
    void onRequest(long progress, long total, boolean done);
}
