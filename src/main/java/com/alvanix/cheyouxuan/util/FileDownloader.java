/*
 * Thin wrapper over okdownload: each downFile call builds a DownloadTask that saves url into
 * parentDirPath under fileName, queues it with the shared listener, and returns the task id.
 */
package com.alvanix.cheyouxuan.util;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;

/**
 * 文件下载器
 */
public class FileDownloader {

    private static final String TAG = "FileDownloader";

    /**
     * One listener receives the events of every task this downloader queues, so it must tell them
     * apart by task id.
     */
    private DownloadListener downloadListener;

    public FileDownloader(DownloadListener listener) {
        this.downloadListener = listener;
    }

    /**
     *
     * @param url 地址
     * @param parentDirPath 父目录
     * @param fileName 文件名称
     * @return 任务Id
     */
    public int downFile(String url, final String parentDirPath, final String fileName) {

        DownloadTask task = new DownloadTask.Builder(url, new File(parentDirPath)).setFilename(fileName).build();
        task.enqueue(downloadListener);
        return task.getId();
    }


}
