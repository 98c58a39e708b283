/*
 * Plain page titled 任务转任务 that shows a given task and tuban; showLayout(taskInfo, tuban) displays
 * the page first and then passes both objects to showData.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;

/**
 * 图斑转到其他任务的页面：显示所选任务与图斑
 */
public class TaskToTaskMgr extends PlainPageMgr {

    public TaskToTaskMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "任务转任务");
    }

    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        showLayout();
        showData(taskInfo, tuban);
    }
}
