/*
 * Writes bytes to a file in a directory, creating missing directories first and replacing an
 * existing file; the stream closes even if write fails.
 */
package com.alvanix.cheyouxuan.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 保存文件，目录不存在时创建
     */
    public static void saveFile(String dirPath, String fileName, byte[] bytes) throws IOException {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(bytes);
        }
    }
}
