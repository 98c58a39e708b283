/*
 * Keeps a small SQLite registry of locally held configuration tasks, one LownerConfigInfo row per
 * lowerId, through a process-wide singleton. Every public operation is synchronized on the
 * instance. Each one opens the file through open(), which also creates the table if needed, runs
 * one statement or query, and closes the database again, so no connection is held between calls.
 * Writes go through toValues and reads go through select, which map the same thirteen columns in
 * opposite directions.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地配置任务的登记表，存于 CONFIG_TASK_PATH 下的 lower_config_task.db，以 lowerId 为键
 */
public class AllConfigTaskInfoHelper {
    private static final String TABLE = "lower_config_task";
    /**
     * Cached singleton. Its dbPath is fixed from SurveyApp.CONFIG_TASK_PATH when it is created, so
     * it keeps pointing at that directory until clear() drops it.
     */
    private static AllConfigTaskInfoHelper helper;

    private final String dbPath;

    private AllConfigTaskInfoHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    public static synchronized AllConfigTaskInfoHelper getHelper() {
        if (helper == null) {
            // mkdirs creates the whole directory chain so openOrCreateDatabase can create the
            // file. Its result is ignored because it is also false when the directory already
            // exists.
            new File(SurveyApp.CONFIG_TASK_PATH).mkdirs();
            helper = new AllConfigTaskInfoHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + TABLE + ".db");
        }
        return helper;
    }

    /**
     * 切换用户时释放，下次使用时按当前用户的目录重新打开
     */
    public static synchronized void clear() {
        // Only drops the reference. A call already running on the old instance still completes,
        // because each call opens and closes its own database.
        helper = null;
    }

    private SQLiteDatabase open() {
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
        // Runs on every open, so a new or deleted file gets the table before any statement; IF NOT
        // EXISTS makes it a no-op otherwise. The column names here must match the keys used in
        // toValues and select.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (lowerId TEXT PRIMARY KEY, areaCode TEXT, locaDbpath TEXT,"
                + " workArea TEXT, configTaskName TEXT, tableVersion INTEGER, mode INTEGER, totolTuben INTEGER, myTuban INTEGER,"
                + " updatedTuben INTEGER, loadtime INTEGER, isNewMsg INTEGER, isShow INTEGER)");
        return database;
    }

    public synchronized LownerConfigInfo getLowerConfigTask(String lowerId) {
        List<LownerConfigInfo> list = select("lowerId = ?", new String[]{lowerId});
        // lowerId is the primary key, so at most one row matches; the result is null when none
        // does.
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<LownerConfigInfo> getAllLowerConfigTask() {
        return select(null, null);
    }

    public synchronized void addLowerConfigTask(LownerConfigInfo info) {
        SQLiteDatabase database = open();
        try {
            // CONFLICT_REPLACE makes this an upsert: any row with the same lowerId is replaced by
            // the new values in full.
            database.insertWithOnConflict(TABLE, null, toValues(info), SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            database.close();
        }
    }

    public synchronized void updateLowerConfigTask(LownerConfigInfo info) {
        SQLiteDatabase database = open();
        try {
            // Rewrites every column of the row whose key is info.lowerId. If no such row exists
            // nothing is written and no error is raised, unlike addLowerConfigTask, which would
            // insert it.
            database.update(TABLE, toValues(info), "lowerId = ?", new String[]{info.lowerId});
        } finally {
            database.close();
        }
    }

    public synchronized void deleteLowerConfigTask(String lowerId) {
        SQLiteDatabase database = open();
        try {
            database.delete(TABLE, "lowerId = ?", new String[]{lowerId});
        } finally {
            database.close();
        }
    }

    private ContentValues toValues(LownerConfigInfo info) {
        ContentValues values = new ContentValues();
        values.put("lowerId", info.lowerId);
        values.put("areaCode", info.areaCode);
        values.put("locaDbpath", info.locaDbpath);
        values.put("workArea", info.workArea);
        values.put("configTaskName", info.configTaskName);
        values.put("tableVersion", info.tableVersion);
        values.put("mode", info.mode);
        values.put("totolTuben", info.totolTuben);
        values.put("myTuban", info.myTuban);
        values.put("updatedTuben", info.updatedTuben);
        values.put("loadtime", info.loadtime);
        values.put("isNewMsg", info.isNewMsg);
        values.put("isShow", info.isShow);
        return values;
    }

    private List<LownerConfigInfo> select(String where, String[] args) {
        List<LownerConfigInfo> list = new ArrayList<>();
        SQLiteDatabase database = open();
        // Null columns select all of them and a null where returns every row; getColumnIndex below
        // then finds each column by name.
        Cursor cursor = database.query(TABLE, null, where, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                LownerConfigInfo info = new LownerConfigInfo();
                info.lowerId = cursor.getString(cursor.getColumnIndex("lowerId"));
                info.areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                info.locaDbpath = cursor.getString(cursor.getColumnIndex("locaDbpath"));
                info.workArea = cursor.getString(cursor.getColumnIndex("workArea"));
                info.configTaskName = cursor.getString(cursor.getColumnIndex("configTaskName"));
                info.tableVersion = cursor.getInt(cursor.getColumnIndex("tableVersion"));
                info.mode = cursor.getInt(cursor.getColumnIndex("mode"));
                info.totolTuben = cursor.getInt(cursor.getColumnIndex("totolTuben"));
                info.myTuban = cursor.getInt(cursor.getColumnIndex("myTuban"));
                info.updatedTuben = cursor.getInt(cursor.getColumnIndex("updatedTuben"));
                // loadtime is read as a long; every other numeric column is read as an int.
                info.loadtime = cursor.getLong(cursor.getColumnIndex("loadtime"));
                info.isNewMsg = cursor.getInt(cursor.getColumnIndex("isNewMsg"));
                info.isShow = cursor.getInt(cursor.getColumnIndex("isShow"));
                list.add(info);
            }
        } finally {
            // Closed in finally so an exception while reading still releases both the cursor and
            // the database.
            cursor.close();
            database.close();
        }
        return list;
    }
}
