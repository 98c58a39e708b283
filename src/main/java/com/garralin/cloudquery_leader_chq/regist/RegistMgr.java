/*
 * Registration page manager built on PlainPageMgr. It hands region selections straight to the
 * page's showData.
 */
package com.garralin.cloudquery_leader_chq.regist;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 注册页面（注册、注册信息）
 */
public class RegistMgr extends PlainPageMgr {

    public RegistMgr(Context context, ViewGroup uiContainer, PageManager pageManager, String title) {
        super(context, uiContainer, pageManager, title);
    }

    // 选中的作业区 id，逗号分隔
    public void registZyq(String regionIds) {
        // The string is neither parsed nor validated here, so null or empty values go straight to
        // showData.
        showData(regionIds);
    }
}
