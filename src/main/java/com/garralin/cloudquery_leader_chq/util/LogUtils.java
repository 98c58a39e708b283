/*
 * Forwards info-level messages with their tag to Android's Log.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
