/*
 * Path-based file helpers for creating directories, checking existence, naming, deleting,
 * measuring and copying files. Most of them report failure through a boolean result or by ignoring
 * it; getFileSize instead propagates read errors.
 */
package com.garralin.cloudquery_leader_chq.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void mkDirs(String path) {
        // The boolean result of mkdirs is dropped, so a failure to create the directory goes
        // unnoticed here.
        new File(path).mkdirs();
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 路径中最后一个分隔符后的文件名
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * 删除目录下的所有文件，deleteSelf 为 true 时同时删除目录本身
     */
    public static void deleteAllFilesOfDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // only the optional deletion of the path itself is attempted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are always emptied and removed, whatever deleteSelf says; the
                    // flag applies only to the top-level directory.
                    deleteAllFilesOfDir(file.getAbsolutePath(), true);
                } else {
                    file.delete();
                }
            }
        }
        if (deleteSelf) {
            // File.delete removes a directory only if it is empty, so any file that failed to
            // delete above keeps the directory in place.
            dir.delete();
        }
    }

    /**
     * 文件大小(字节)，文件不存在时为 0，读取出错时抛出异常
     */
    public static long getFileSize(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            // The size is read through the stream's channel. The stream is closed in finally even
            // when size() throws.
            return in.getChannel().size();
        } finally {
            in.close();
        }
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            // Opening the output stream creates the target or truncates an existing one before any
            // byte is copied.
            out = new FileOutputStream(targetPath);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream. Only the len bytes actually read are written, so
            // the last partial buffer is not padded.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
