/*
 * Answers schema questions against SQLite, namely whether a table exists and whether a table has a
 * given column. Each check runs a count query with bound arguments through one shared helper. That
 * helper turns query errors into false and records their message in a caller-supplied buffer.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {

    /**
     * 表是否存在
     */
    public static boolean sqlTableIsExist(SQLiteDatabase db, String tableName, StringBuffer errorMessage) {
        return exists(db, "select count(1) from sqlite_master where type = 'table' and name = ?", new String[]{tableName}, errorMessage);
    }

    /**
     * 表中是否存在某列
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName, StringBuffer errorMessage) {
        return exists(db, "select count(1) from pragma_table_info(?) where name = ?", new String[]{tableName, columnName}, errorMessage);
    }

    private static boolean exists(SQLiteDatabase db, String countSql, String[] args, StringBuffer errorMessage) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(countSql, args);
            // The result is false both when the query returns no row and when the count is 0.
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } catch (Exception e) {
            // A failure also yields false, so callers must inspect errorMessage to tell "absent"
            // apart from "query failed". A null buffer would throw here instead.
            errorMessage.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
