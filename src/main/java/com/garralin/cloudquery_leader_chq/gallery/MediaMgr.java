/*
 * A plain media page whose pick, delete and change callbacks each hand their argument straight to
 * the base class's showData, while takeMediaFinish does nothing.
 */
package com.garralin.cloudquery_leader_chq.gallery;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;

import java.util.ArrayList;

/**
 * 媒体页面
 */
public class MediaMgr extends PlainPageMgr {

    public MediaMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "媒体");
    }

    // 简单页面没有媒体列表，拍摄完成无需刷新
    public void takeMediaFinish() {
    }

    /**
     * The path list is passed on as it is, so an empty list still reaches showData.
     */
    public void pickPhoto(ArrayList<String> paths) {
        showData(paths);
    }

    public void deleteMedia(Media media) {
        showData(media);
    }

    public void changeMedia(Media media) {
        showData(media);
    }
}
