/*
 * Parses a fixed-pattern date-time string into epoch milliseconds.
 */
package com.garralin.cloudquery_leader_chq.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" 转毫秒时间戳
     */
    public static long dateToStamp(String date) throws ParseException {
        // A new formatter on each call means no formatter state is shared between threads, and
        // parsing uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
    }
}
