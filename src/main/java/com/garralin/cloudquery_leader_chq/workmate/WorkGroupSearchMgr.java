/*
 * Page manager for searching work groups; PlainPageMgr builds the page with the fixed title, and
 * the page has no list to refresh.
 */
package com.garralin.cloudquery_leader_chq.workmate;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 搜索工作组页面
 */
public class WorkGroupSearchMgr extends PlainPageMgr {

    /**
     * Forwards the arguments unchanged to PlainPageMgr, adding the page title.
     */
    public WorkGroupSearchMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "搜索工作组");
    }

    // 简单页面没有列表，无需刷新
    public void refrashDatas() {
    }
}
