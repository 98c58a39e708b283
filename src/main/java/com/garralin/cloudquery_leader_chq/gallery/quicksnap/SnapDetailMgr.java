/*
 * A PlainPageMgr page with a fixed title that shows one Gallery record: showLayout calls the
 * inherited no-argument showLayout, then passes the record and its display options to showData.
 */
package com.garralin.cloudquery_leader_chq.gallery.quicksnap;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;

/**
 * 随手拍（图库）详情页面
 */
public class SnapDetailMgr extends PlainPageMgr {

    public SnapDetailMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "随手拍详情");
    }

    public void showLayout(Gallery gallery, boolean flag1, boolean flag2, boolean isOnline, boolean canCancel,
                           String shareId, String userTarget, String taskCode) {
        showLayout();
        showData(gallery, flag1, flag2, isOnline, canCancel, shareId, userTarget, taskCode);
    }

    public void snapBackBtnClick() {
        // Lets callers trigger the inherited back action from outside.
        backBtnClick();
    }
}
