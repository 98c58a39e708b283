/*
 * Works directly on one task database file, opened for writing. dealOtherTables walks the table
 * names recorded in table_info and creates each missing table from its field names in task_fields.
 * addMediaTables creates the media table. Each method opens and closes the database itself and
 * reports failure as false, with the exception message appended to the caller's buffer.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.util.DbUtil;

/**
 * 导入任务包后整理本地任务数据库：补建缺少的数据表，建立媒体表
 */
public class DealAndUpateHelper {
    private String dbPath;
    private ConfigTaskInfo info;

    public DealAndUpateHelper(String dbPath, ConfigTaskInfo info) {
        this.dbPath = dbPath;
        this.info = info;
    }

    /**
     * table_info 中登记的其它数据表，库中没有的按 task_fields 的字段建表
     */
    public boolean dealOtherTables(StringBuffer errorMessage) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = database.rawQuery("select f_tablename from table_info", null);
            while (cursor.moveToNext()) {
                String table = cursor.getString(0);
                // Null names, the main table named in info and tables that already exist are
                // skipped, so a second run creates nothing new.
                if (table == null || table.equals(info.f_tablename) || DbUtil.sqlTableIsExist(database, table, errorMessage)) {
                    continue;
                }
                StringBuilder columns = new StringBuilder();
                Cursor fields = database.rawQuery("select f_fieldname from task_fields where f_tablename = ? order by f_order", new String[]{table});
                while (fields.moveToNext()) {
                    // Names are joined by commas with no column types, which SQLite accepts. For
                    // fields a and b in f_order, table t is created as CREATE TABLE t (a,b).
                    columns.append(columns.length() == 0 ? "" : ",").append(fields.getString(0));
                }
                fields.close();
                // A table with no rows in task_fields is not created, since CREATE TABLE needs at
                // least one column.
                if (columns.length() != 0) {
                    database.execSQL("CREATE TABLE " + table + " (" + columns + ")");
                }
            }
            return true;
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 建立媒体表 media
     */
    public boolean addMediaTables(StringBuffer errorMessage) {
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // IF NOT EXISTS lets this run on a database that already has media; an existing table
            // keeps its current columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS media (f_id TEXT PRIMARY KEY, f_galleryid TEXT, f_type INTEGER, f_time TEXT,"
                    + " f_localpath TEXT, f_lon REAL, f_lat REAL, f_azimuth TEXT, f_pitch TEXT, f_shape TEXT, f_videorecord TEXT,"
                    + " f_serverpath TEXT, f_mediatimelength INTEGER, f_mediasize REAL, f_mark INTEGER, f_typetype INTEGER,"
                    + " f_isApply INTEGER, f_fileid TEXT, f_downloadurl TEXT)");
            return true;
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
}
