/*
 * Callback receiving a progress count, a total, and a done flag.
 */
package com.alvanix.cheyouxuan.extend.adapter.okhttp.progress.listener;

public interface ResponseListener {
    void onResponse(long progress, long total, boolean done);
}
