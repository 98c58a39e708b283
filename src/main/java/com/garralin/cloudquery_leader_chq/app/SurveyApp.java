package com.garralin.cloudquery_leader_chq.app;

import android.app.Application;

/**
 * 应用
 */
public class SurveyApp extends Application {
    // 配置化任务数据库目录
    public static String CONFIG_TASK_PATH;
}
