/*
 * Reads and writes one key in a named private SharedPreferences file. The value's runtime type
 * selects the typed getter or putter, with String as the fallback. Writes use apply, so they reach
 * disk asynchronously.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，值的类型由默认值(读)或值(写)决定
 */
public class SharedPrefrencesUtil {

    public static Object getData(Context context, String fileName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // On read, the type of defValue chooses the getter. If the key holds a value of another
        // type, SharedPreferences throws ClassCastException.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Any other default, including null, goes to getString. A default of an unsupported type
        // such as Double fails on the String cast.
        return sp.getString(key, (String) defValue);
    }

    public static void saveData(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A null value passes the cast, and putString with null is equivalent to removing the
            // key.
            editor.putString(key, (String) value);
        }
        // apply updates the in-memory values at once and writes to disk in the background, without
        // reporting failures.
        editor.apply();
    }
}
