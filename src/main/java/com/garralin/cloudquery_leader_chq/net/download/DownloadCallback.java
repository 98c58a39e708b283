/*
 * Callbacks that DownloadMgr.download invokes with progress and when a download finishes, fails or
 * is cancelled.
 */
package com.garralin.cloudquery_leader_chq.net.download;

/**
 * 下载回调，在下载线程上调用
 */
public interface DownloadCallback {
    void onFinish();

    /**
     * @param percent 已下载的百分比，总长度未知时为 0
     */
    void onProgress(int percent, long total, long current);

    void onFail(Throwable e);

    void onCancel();
}
