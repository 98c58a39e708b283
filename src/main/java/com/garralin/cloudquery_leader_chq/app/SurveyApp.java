package com.garralin.cloudquery_leader_chq.app;

import android.app.Application;

import java.io.File;

/**
 * 应用
 */
public class SurveyApp extends Application {
    // 用户数据目录
    public static String USER_PATH;
    // 临时文件目录
    public static String TEMP_PATH;
    // 配置化任务数据库目录
    public static String CONFIG_TASK_PATH;

    private SurveyLogic surveyLogic;
    private Account myAccount = new Account();

    @Override
    public void onCreate() {
        super.onCreate();
        String root = getFilesDir().getAbsolutePath();
        USER_PATH = root + File.separator + "user";
        TEMP_PATH = root + File.separator + "temp";
        CONFIG_TASK_PATH = USER_PATH + File.separator + "configtask";
        PubDef.LOC_LOG_DIR = USER_PATH + File.separator + "loc";
        for (String path : new String[]{USER_PATH, TEMP_PATH, CONFIG_TASK_PATH, PubDef.LOC_LOG_DIR}) {
            new File(path).mkdirs();
        }
        surveyLogic = new SurveyLogic(this);
    }

    public SurveyLogic getSurveyLogic() {
        return surveyLogic;
    }

    public Account getMyAccount() {
        return myAccount;
    }
}
