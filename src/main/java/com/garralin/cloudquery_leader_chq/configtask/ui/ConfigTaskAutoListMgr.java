/*
 * Subclass of ConfigTaskListMgr that adds nothing: its constructor passes the context, container
 * and page manager straight to the parent.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;

/**
 * 模板3.0任务的图斑列表，与 ConfigTaskListMgr 相同
 */
public class ConfigTaskAutoListMgr extends ConfigTaskListMgr {

    public ConfigTaskAutoListMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager);
    }
}
