/*
 * Lazily created singleton that pages ask whether a video player has consumed the back key.
 */
package com.garralin.cloudquery_leader_chq.nicevideoplayer;

/**
 * 视频播放器管理：返回键先交给全屏播放的播放器处理
 */
public class NiceVideoPlayerManager {
    private static NiceVideoPlayerManager sInstance;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    /**
     * @return 返回键已被播放器处理(退出全屏)时为 true；应用中没有全屏播放器，交回页面处理
     */
    public boolean onBackPressd() {
        // Always returns false, so back presses fall through to the page.
        return false;
    }
}
