/*
 * New cloud query page with a fixed title; setWoncan forwards latitude, longitude, altitude, type,
 * accuracy, altitude accuracy and satellite count to showData in that order.
 */
package com.garralin.cloudquery_leader_chq.cloud;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 新建云查询页面
 */
public class NewCloudMgr2 extends PlainPageMgr {

    public NewCloudMgr2(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "新建云查询");
    }

    // 外置定位（Woncan）数据
    public void setWoncan(double lat, double lon, double alt, int type, int accuracy, int accuracyAlt, int satellites) {
        showData(lat, lon, alt, type, accuracy, accuracyAlt, satellites);
    }
}
