/*
 * A plain page that reuses PlainPageMgr with the fixed label "视频" and offers a do-nothing
 * resetVideoIcon hook.
 */
package com.garralin.cloudquery_leader_chq.video;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 视频页面
 */
public class VideoMgr extends PlainPageMgr {

    public VideoMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        // The label string is passed to PlainPageMgr, which decides how it is shown.
        super(context, uiContainer, pageManager, "视频");
    }

    // 简单页面没有视频请求图标，无需重置
    public void resetVideoIcon() {
    }
}
