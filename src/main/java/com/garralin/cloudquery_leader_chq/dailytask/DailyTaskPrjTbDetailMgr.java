/*
 * Opens a plain page titled for tuban details and hands every argument of showLayout to the base
 * class's showData, so the project, the tuban and the flags are shown the way the base page
 * presents them.
 */
package com.garralin.cloudquery_leader_chq.dailytask;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfTb;

/**
 * 调查执法项目图斑详情页面
 */
public class DailyTaskPrjTbDetailMgr extends PlainPageMgr {

    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "图斑详情");
    }

    /**
     * Shows the page first, then passes the eleven values on in the same order.
     */
    public void showLayout(TaskDczfPrj prj, TaskDczfTb tb, boolean isNewAdd, boolean isOnline, boolean canCancel,
                           String shareId, String userTarget, String taskCode, Object data1, Object data2, boolean flag) {
        showLayout();
        showData(prj, tb, isNewAdd, isOnline, canCancel, shareId, userTarget, taskCode, data1, data2, flag);
    }
}
