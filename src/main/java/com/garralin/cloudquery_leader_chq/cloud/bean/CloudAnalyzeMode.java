/*
 * Maps a mode number to a display name: 1 gives analysis, every other value gives query.
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

import android.content.Context;

/**
 * 云服务的分析方式，与 typeMark 相同：1 云分析（结果为 PDF），其余为云查询
 */
public class CloudAnalyzeMode {

    public static String getCloudAnalyzeModeName(Context context, int mode) {
        return mode == 1 ? "云分析" : "云查询";
    }
}
