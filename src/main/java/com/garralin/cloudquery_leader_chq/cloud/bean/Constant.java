/*
 * Holds the one shared SimpleDateFormat for request times, using 24-hour time and Locale.CHINA.
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Constant {
    // 云查询请求时间在库中的格式
    public static final SimpleDateFormat SDF_REQUESTTIME_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
}
