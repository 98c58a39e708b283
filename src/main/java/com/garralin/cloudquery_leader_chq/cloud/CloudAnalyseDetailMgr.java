/*
 * Cloud analysis detail page: a PlainPageMgr with a fixed title whose setData passes the root, the
 * accept and cancel flags, the share id and the task code unchanged to the inherited showData.
 */
package com.garralin.cloudquery_leader_chq.cloud;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;

/**
 * 云分析详情页面
 */
public class CloudAnalyseDetailMgr extends PlainPageMgr {

    public CloudAnalyseDetailMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "云分析详情");
    }

    public void setData(CloudServiceRoot root, boolean canAccept, boolean canCancel, String shareId, String taskCode) {
        showData(root, canAccept, canCancel, shareId, taskCode);
    }
}
