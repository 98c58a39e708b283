/*
 * Advanced cloud query detail page: a PlainPageMgr with a fixed title that forwards the same eight
 * setData arguments as the ordinary detail page to the inherited showData.
 */
package com.garralin.cloudquery_leader_chq.cloud;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;

/**
 * 高级云查询详情页面
 */
public class CloudVipDetailNewMgr extends PlainPageMgr {

    public CloudVipDetailNewMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "高级云查询详情");
    }

    public void setData(CloudServiceRoot root, CloudService service, CloudMod mod, String name,
                        boolean canAccept, boolean canCancel, String shareId, String taskCode) {
        // The arguments reach showData unchanged and in the same order.
        showData(root, service, mod, name, canAccept, canCancel, shareId, taskCode);
    }
}
