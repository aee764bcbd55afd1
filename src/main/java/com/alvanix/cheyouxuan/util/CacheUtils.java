/*
 * Measures and deletes file trees by walking them recursively.
 */
package com.alvanix.cheyouxuan.util;

import java.io.File;
import java.io.IOException;

/**
 * 缓存工具类
 */
public class CacheUtils {

    /**
     * 目录下所有文件的字节数，目录不存在时为0
     */
    public static long getTotalSizeOfFilesInDir(File file) throws IOException {
        // A file counts its length, a directory sums its children, and a missing path counts 0; 1
        // MiB plus 512 KiB in a subfolder gives 1572864.
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    /**
     * 删除目录及其下所有文件
     */
    public static void delete(File file) throws IOException {
        // Children go first because a directory must be empty to delete; a missing path is
        // skipped, and the first failure throws.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("can't delete " + file);
        }
    }
}
