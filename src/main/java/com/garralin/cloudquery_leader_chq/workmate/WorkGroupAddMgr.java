/*
 * Page manager for joining a work group; PlainPageMgr builds the page with the fixed title, and
 * the page has no list to refresh.
 */
package com.garralin.cloudquery_leader_chq.workmate;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 加入工作组页面
 */
public class WorkGroupAddMgr extends PlainPageMgr {

    /**
     * Forwards the arguments unchanged to PlainPageMgr, adding the page title.
     */
    public WorkGroupAddMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "加入工作组");
    }

    // 简单页面没有列表，无需刷新
    public void refreshDatas() {
    }
}
