/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK and installs
 * it only when its package and signatures match the running app. checkUpdate starts the chain: a
 * network check, an asynchronous request carrying the local versionName, parsing of the JSON reply
 * into UpdateInfo, a part-by-part comparison and then the dialog. Confirming requests storage
 * permission, names the file after the last URL segment and hands it to FileDownloader with a
 * FileDownLoaderListener. That listener shares the CompositeDisposable holding the permission
 * subscription and clears it when the task ends.
 */
package com.alvanix.cheyouxuan.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alvanix.cheyouxuan.R;
import com.alvanix.cheyouxuan.bean.UpdateInfo;
import com.alvanix.cheyouxuan.net.RequestManager;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 检查更新
 */

public class UpdateUtil {
    private static final String TAG = "UpdateUtil";

    /**
     * Static, so shared by every instance; set true when checkUpdate starts and back to false on
     * cancel, when the server version is not newer, and in taskEnd.
     */
    public static boolean isStart = false;
    /**
     * Set in downloadAPK from the URL's last path segment and passed on to the listener.
     */
    public String downloadApkName; //下载下来的apk的名字
    private Context context;
    /**
     * Built lazily in downloadAPK from the context cast to Activity, then reused.
     */
    private RxPermissions rxPermissions; //动态申请权限
    /**
     * Created lazily in downloadAPK and passed to the listener, which clears it when the download
     * ends.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * The context serves toasts, the dialog, resources and PackageManager, and must be an Activity
     * by the time downloadAPK runs, because it is cast there.
     */
    public UpdateUtil(Context context) {
        this.context = context;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // Set before the network check so that isStart covers the whole request, dialog and
        // download chain.
        UpdateUtil.isStart = true;
        //检查网络状态
        if (NetUtils.isConnected(context)) {
            //请求服务器，查看版本
            requestServerMsg();
        } else {
            //无网络
            Toast.makeText(context.getApplicationContext(), R.string.net_work_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求服务器，获取版本信息
     */
    private void requestServerMsg() {

        // The map stays empty; the local version travels in the URL path, and a null version
        // becomes the text "null" through string concatenation.
        Map<String, String> params = new HashMap<>();
        RequestManager.getInstance(context.getApplicationContext()).requestAsyn("https://update.example/v1/version_upgrade/" + getLocalVersion() + "/0", 0, params, new RequestManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // A null body is dropped with no toast.
                if (result != null) {
                    //比较版本号
                    compareVersion(result);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request only shows a toast; no retry is made.
                Toast.makeText(context, R.string.require_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 服务器的版本号与本地版本号进行比较
     */
    private void compareVersion(String result) {
        // Replies that do not start with "{" are ignored, so a plain-text or array body shows
        // nothing at all.
        if(result.startsWith("{")) {
            Log.e(TAG, "compareVersion: result:" + result);
            UpdateInfo updateInfo = JSONObject.parseObject(result, UpdateInfo.class);
            // A version of 0 is treated as an unusable reply, and nothing is shown.
            if (updateInfo != null && updateInfo.getVersion() != 0) {  //服务器请求数据正常，
                //获取本地app版本
                String localVersion = getLocalVersion();
                // The version is read again here; if the package lookup failed it is null and
                // nothing happens.
                if (localVersion != null) {
                    // The versions are compared part by part. For example, a server version of 1.3
                    // against a local "1.2" or "1.2.3" shows the dialog, while "1.3" against 1.3
                    // shows the up-to-date toast.
                    if (isNewer(updateInfo.getVersion(), localVersion.trim())) {
                        Log.e(TAG, "compareVersion serverVersion\t " + updateInfo.getVersion() + "\tlocalVersion\t" + localVersion);
                        //如果服务器版本高于本地的，则提示用户更新
                        showUpdateDialog(updateInfo);
                    } else {
                        UpdateUtil.isStart = false;
                        Toast.makeText(context, R.string.update_tips, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /***
     * 显示更新Dialog
     */
    private void showUpdateDialog(final UpdateInfo updateInfo) {
        if (updateInfo != null) {
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            View rootView = LayoutInflater.from(context).inflate(R.layout.layout_update_dialog, null);
            LinearLayout line_cancel = rootView.findViewById(R.id.line_update_cancel);
            LinearLayout line_ok = rootView.findViewById(R.id.line_update_ok);
            TextView tvMessage = rootView.findViewById(R.id.tv_update_message); //更新内容
            dialog.setContentView(rootView);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                // Both sizes derive from the screen width; a 1080 px wide screen gives an 864 x
                // 540 dialog.
                attributes.width = (int) (widthPixels * 0.8);
                attributes.height = (int) (widthPixels * 0.5);
                window.setAttributes(attributes);
                dialog.setCanceledOnTouchOutside(true);
            }
            String message = context.getResources().getString(R.string.update_message);
            // update_message is a format string whose placeholder takes the server version float.
            message = String.format(message, updateInfo.getVersion());
            tvMessage.setText(message);
            //点击取消，则关闭弹窗
            line_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpdateUtil.isStart = false;
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            //点击确实，则请求网站下载更新包
            line_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null URL the click does nothing and the dialog stays open.
                    if (updateInfo.getUrl() != null) {
                        dialog.dismiss();
                        Toast.makeText(context, R.string.updating, Toast.LENGTH_SHORT).show();
                        downloadAPK(updateInfo.getUrl());
                    }
                }
            });
            dialog.show();

        }
    }

    /**
     * 下载更新包
     */
    private void downloadAPK(final String downloadUrl) {
        // The cast needs an Activity context, or a ClassCastException is thrown.
        if (rxPermissions == null) {
            rxPermissions = new RxPermissions((Activity) context);
        }
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }

        // The subscription goes into the same CompositeDisposable that the listener clears in
        // taskEnd.
        compositeDisposable.add(rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // If permission is denied or the URL is empty, nothing is downloaded and
                        // no message is shown.
                        if (aBoolean && !TextUtils.isEmpty(downloadUrl)) {
                            //下载apk
                            downloadApkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

                            //如果存在需要删除
                            File apkFile = new File(Environment.getExternalStorageDirectory() + File.separator + downloadApkName);
                            // Any file of that name in external storage is removed before the
                            // download starts.
                            if (apkFile.exists()) {
                                Log.e(TAG, "accept: delete...");
                                apkFile.delete();
                            }

                            // The listener gets the same directory and name as the download, so
                            // taskEnd can rebuild the file path.
                            new FileDownloader(new FileDownLoaderListener(context,compositeDisposable,downloadApkName)).downFile(downloadUrl,Environment.getExternalStorageDirectory().getAbsolutePath(),downloadApkName);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }));
    }

    /**
     * Whether the server version is newer than the local versionName, read as dot-separated
     * numbers, so "1.10" is after "1.9". A missing part counts as 0.
     */
    private static boolean isNewer(float serverVersion, String localVersion) {
        // String.valueOf turns 1.3f into "1.3", split into ["1","3"]. Parts compare as integers
        // from the left and the first unequal pair decides: server 1.1 against local "1.10" gives
        // 1 = 1, then 1 < 10, so false. A part that is not a plain integer, such as "2-beta",
        // makes parseInt throw NumberFormatException.
        String[] server = String.valueOf(serverVersion).split("\\.");
        String[] local = localVersion.split("\\.");
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            int serverPart = i < server.length ? Integer.parseInt(server[i]) : 0;
            int localPart = i < local.length ? Integer.parseInt(local[i]) : 0;
            if (serverPart != localPart) {
                return serverPart > localPart;
            }
        }
        // All parts equal means not newer; 2.0 against "2" becomes [2,0] against [2,0] once the
        // missing part counts as 0.
        return false;
    }

    /**
     * 获取app 的本地版本号
     */
    private String getLocalVersion() {
        String localVersion = null;
        try {
            // Flags 0 is enough for versionName; the variable stays null when
            // NameNotFoundException is caught.
            localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }


    /**
     * Static nested okdownload listener holding the shared disposable and the APK name; only the
     * fetch callbacks log and only taskEnd acts, while the other callbacks are empty.
     */
    static class FileDownLoaderListener implements DownloadListener{
        private static final String TAG = "FileDownLoaderListener";
        private Context context;
        private CompositeDisposable compositeDisposable;
        private String apkName;

        public FileDownLoaderListener(Context context, CompositeDisposable compositeDisposable, String apkName) {
            this.context = context;
            this.compositeDisposable = compositeDisposable;
            this.apkName = apkName;
        }

        @Override
        public void taskStart(@NonNull DownloadTask task) {

        }

        @Override
        public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

        }

        @Override
        public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

        }

        @Override
        public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            Log.e(TAG, "fetchStart: " );
        }

        @Override
        public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
            // Logs each reported increment of bytes for the block.
            Log.e(TAG, "fetchProgress: "+increaseBytes );
        }

        @Override
        public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {
            Log.e(TAG, "fetchEnd: "+contentLength );
        }

        @Override
        public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
            Log.e(TAG, "taskEnd: "+cause.name() );
            if (compositeDisposable != null) {
                // Clearing disposes the permission subscription added in downloadAPK before the
                // result is handled.
                compositeDisposable.clear();
            }
            // Only COMPLETED leads to installation; any other cause shows its name in a toast, and
            // a completed task whose file is missing shows nothing.
            if (cause == EndCause.COMPLETED) {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), apkName);
                if (file.exists()) {
                    // The file is installed only when it passes isSignedAsInstalledApp; otherwise
                    // it is deleted and a failure toast is shown.
                    if (isSignedAsInstalledApp(file)) {
                        ApkUtils.installApk(context, file);
                    } else {
                        file.delete();
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                //失败
                Toast.makeText(context,"下载失败："+cause.name(),Toast.LENGTH_SHORT).show();
            }
            // Reset for every end cause, including the completed-but-missing case.
            UpdateUtil.isStart = false;
        }

        /**
         * 下载的apk需与当前应用包名一致且签名相同
         */
        private boolean isSignedAsInstalledApp(File apk) {
            PackageManager pm = context.getPackageManager();
            // getPackageArchiveInfo parses the downloaded file and returns null if it cannot; a
            // different package name also fails the check.
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            try {
                PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // Both arrays must be non-null and the archive's must be non-empty; Arrays.equals
                // then needs the same length and order, with each pair equal.
                return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                        && installedInfo.signatures != null
                        && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package cannot be found, the check fails.
                return false;
            }
        }
    }


}
