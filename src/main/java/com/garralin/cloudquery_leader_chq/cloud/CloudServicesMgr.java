/*
 * Cloud query page: a PlainPageMgr with a fixed title. The static flag is shared by every
 * instance, and any code can change it.
 */
package com.garralin.cloudquery_leader_chq.cloud;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 云查询页面
 */
public class CloudServicesMgr extends PlainPageMgr {
    // 是否轮询分析中的云查询结果
    public static boolean NEED_LOOP_NEW_CLOUD_RESULT = true;

    public CloudServicesMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "云查询");
    }
}
