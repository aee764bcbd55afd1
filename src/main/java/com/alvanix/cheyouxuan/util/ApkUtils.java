/*
 * Opens the system installer for an APK file by sending an ACTION_VIEW intent that carries the
 * file's URI and the package-archive MIME type.
 */
package com.alvanix.cheyouxuan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装apk
 */
public class ApkUtils {

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
