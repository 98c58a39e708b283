/*
 * Page manager for one saved point, built on PlainPageMgr with a fixed page title.
 */
package com.garralin.cloudquery_leader_chq.interestpoint;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;

/**
 * 收藏点详情页面
 */
public class InterestPointDetailMgr extends PlainPageMgr {

    public InterestPointDetailMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "收藏点详情");
    }

    /**
     * Shows the layout before filling it with the point's data; both steps are left to
     * PlainPageMgr.
     */
    public void showInterestPoint(InterestBean.InterestPointBean point) {
        showLayout();
        showData(point);
    }
}
