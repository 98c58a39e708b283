/*
 * Singleton that stores task layers in the task_layer table and counts unsubmitted gallery
 * records. saveTasks writes all tasks in one transaction, replacing any row with the same code.
 * getUnsubmittedCount opens the database with both create statements so the gallery table exists
 * before the query. Both methods report errors through the caller's StringBuffer.
 */
package com.garralin.cloudquery_leader_chq.wyjz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;

import java.util.List;

/**
 * 外业举证(一般任务，业务 1)的任务图层
 */
public class TaskLayerStore {
    public static final String CREATE_TASK_LAYER = "create table if not exists task_layer(f_code text primary key, f_name text)";

    private static TaskLayerStore instance;
    private final Context mContext;

    private TaskLayerStore(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TaskLayerStore getInstance(Context context) {
        if (instance == null) {
            instance = new TaskLayerStore(context);
        }
        return instance;
    }

    public boolean saveTasks(List<Task> tasks, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = UserDbManager.openDb(mContext, CREATE_TASK_LAYER);
            db.beginTransaction();
            // Any exception skips setTransactionSuccessful, so endTransaction in finally rolls
            // back and no task from the list is kept. An empty list commits nothing and returns
            // true.
            for (Task task : tasks) {
                ContentValues cv = new ContentValues();
                cv.put("f_code", task.getCode());
                cv.put("f_name", task.getName());
                // A task whose code already exists overwrites that row instead of failing.
                db.insertWithOnConflict("task_layer", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            // If openDb or beginTransaction threw, there is no transaction to end.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 外业举证已调查未提交(f_status 3)的图斑数，出错时为 -1
     */
    public int getUnsubmittedCount(StringBuffer err) {
        Cursor cursor = null;
        try {
            // With both create statements, an empty database gets the gallery table and the count
            // is 0 rather than an error.
            cursor = UserDbManager.openDb(mContext, CREATE_TASK_LAYER, GalleryDbManager.CREATE_GALLERY).rawQuery(
                    "select count(1) from gallery where f_bizid = '1' and f_status = 3", null);
            // count(1) always returns exactly one row, so moveToNext lands on it.
            cursor.moveToNext();
            return cursor.getInt(0);
        } catch (Exception e) {
            err.append(e.getMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
