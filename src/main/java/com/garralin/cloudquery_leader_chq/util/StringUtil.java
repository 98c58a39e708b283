/*
 * Null-tolerant helpers that turn a possibly missing or malformed string into a String, double,
 * long or int, falling back to a caller-given default instead of throwing, plus a digits-only
 * check.
 */
package com.garralin.cloudquery_leader_chq.util;

public class StringUtil {

    /**
     * value 为 null 或等于 nullText 时返回 defaultValue
     */
    public static String getString(String value, String nullText, String defaultValue) {
        // If nullText is null, equals is false, so only a null value yields the default.
        return value == null || value.equals(nullText) ? defaultValue : value;
    }

    public static String getString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * A null value makes trim throw NullPointerException, which the catch turns into the default,
     * as it does for unparsable text such as "abc".
     */
    public static double getDouble(String value, double defaultValue) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 是否全为数字
     */
    public static boolean isNumeric(String value) {
        // The whole string must be one or more digits, so "", "-5" and "1.0" give false.
        return value != null && value.matches("\\d+");
    }

    public static int getInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
