/*
 * Downloads a URL into dir/name in one of two ways: synchronously, with any error message appended
 * to a buffer, or queued on a background thread that reports through a DownloadCallback. Both
 * paths go through fetch. fetch streams the response in 8 KB blocks to the file and deletes the
 * partial file when any IOException occurs. The executor has one thread, so queued downloads run
 * one at a time in submission order.
 */
package com.garralin.cloudquery_leader_chq.net.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载：downloadFile 同步下载，download 在后台线程上依次下载并回调进度
 */
public class DownloadMgr {
    private static final DownloadMgr INSTANCE = new DownloadMgr();
    /**
     * One worker thread is shared through the singleton, so a new download waits until earlier
     * ones end.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DownloadMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Runs on the caller's thread. On an I/O failure it returns false and appends the exception
     * message to err, so err must then be non-null.
     */
    public boolean downloadFile(String url, String dir, String name, StringBuffer err) {
        try {
            fetch(url, dir, name, null);
            return true;
        } catch (IOException e) {
            err.append("下载失败：").append(e.getMessage());
            return false;
        }
    }

    public void download(final String url, final String dir, final String name, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, dir, name, callback);
                } catch (InterruptedIOException e) {
                    callback.onCancel();
                    return;
                } catch (IOException e) {
                    callback.onFail(e);
                    return;
                }
                callback.onFinish();
            }
        });
    }

    /**
     * 下载到 dir/name，失败时删除未下载完的文件
     */
    private void fetch(String url, String dir, String name, DownloadCallback callback) throws IOException {
        // Missing parent directories are created first, and an existing file with the same name is
        // overwritten.
        new File(dir).mkdirs();
        File file = new File(dir, name);
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // This is -1 when the server sends no length, so every reported percent is then 0.
        long total = connection.getContentLength();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long current = 0;
            // Starting at -1 ensures the first block always reports progress, even at 0%.
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                // The check runs after each read, so the block just read is dropped when the
                // thread has been interrupted.
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedIOException("下载已取消");
                }
                out.write(buffer, 0, len);
                current += len;
                // The long multiplication avoids overflow, and division truncates. For example,
                // total 20000 and current 8192 give 819200 / 20000 = 40.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                // Progress is reported only when the whole percent changes, which limits callbacks
                // to one per percent step.
                if (callback != null && percent != lastPercent) {
                    lastPercent = percent;
                    callback.onProgress(percent, total, current);
                }
            }
        } catch (IOException e) {
            // The output stream is closed and nulled before the delete so the file is released and
            // finally does not close it again.
            if (out != null) {
                out.close();
                out = null;
            }
            file.delete();
            throw e;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
