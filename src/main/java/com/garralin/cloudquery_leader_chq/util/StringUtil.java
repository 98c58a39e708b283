package com.garralin.cloudquery_leader_chq.util;

public class StringUtil {

    /**
     * value 为 null 或等于 nullText 时返回 defaultValue
     */
    public static String getString(String value, String nullText, String defaultValue) {
        return value == null || value.equals(nullText) ? defaultValue : value;
    }

    public static String getString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int getInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
