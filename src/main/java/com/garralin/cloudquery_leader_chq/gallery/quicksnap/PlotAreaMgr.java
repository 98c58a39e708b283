/*
 * A PlainPageMgr page with a fixed title whose only addition, setWoncan, hands an external
 * positioning fix to showData unchanged.
 */
package com.garralin.cloudquery_leader_chq.gallery.quicksnap;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 绘制图斑页面
 */
public class PlotAreaMgr extends PlainPageMgr {

    public PlotAreaMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "绘制图斑");
    }

    // 外置定位（Woncan）数据
    public void setWoncan(double lat, double lon, double alt, int type, int accuracy, int accuracyAlt, int satellites) {
        // Latitude, longitude and altitude are passed on in the same order they arrive.
        showData(lat, lon, alt, type, accuracy, accuracyAlt, satellites);
    }
}
