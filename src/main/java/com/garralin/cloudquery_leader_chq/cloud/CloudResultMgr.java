/*
 * Result page for a parcel cloud query, built with a title chosen by the caller. showLayout checks
 * whether this same manager is already the current page: if it is, only the layout is added;
 * otherwise the base class's normal show runs. setData shows the query name with its
 * CloudServiceRoot.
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
 * 图斑云查询结果页（普通、高级两种标题）：显示本次查询的名称与库中各项服务
 */
public class CloudResultMgr extends PlainPageMgr {

    public CloudResultMgr(Context context, ViewGroup uiContainer, PageManager pageManager, String title) {
        super(context, uiContainer, pageManager, title);
    }

    // 同一次查询的各项服务依次打开本页，页面只入栈一次
    @Override
    public void showLayout() {
        // Identity comparison, so a different instance of this class still goes through
        // super.showLayout().
        if (mUiMgr.getCurrentMgr() == this) {
            addLayout();
        } else {
            super.showLayout();
        }
    }

    public void setData(CloudServiceRoot root, CloudService service, CloudMod mod, String name,
                        boolean canAccept, boolean canCancel, String shareId, String taskCode) {
        showData(name, root);
    }
}
