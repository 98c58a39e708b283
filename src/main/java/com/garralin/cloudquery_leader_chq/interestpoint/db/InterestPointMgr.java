/*
 * Keeps interest-point groups and points in two tables of the user database, opened through
 * UserDbManager together with both create statements, so the tables exist before use. saveNet
 * replaces every local row with a server response inside one transaction. getAllPoints reads every
 * point back for drawing on the map. Both methods report failure through a caller's StringBuffer
 * and a false return, not by throwing.
 */
package com.garralin.cloudquery_leader_chq.interestpoint.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBeanNet;

import java.util.List;

/**
 * 本地保存的兴趣点分组与兴趣点
 */
public class InterestPointMgr {
    /**
     * Run when the database is opened, and only if the table is absent. f_id is the primary key in
     * both tables, so inserting a repeated id replaces the earlier row.
     */
    private static final String CREATE_GROUP = "create table if not exists interest_group(f_id text primary key, f_name text)";
    private static final String CREATE_POINT = "create table if not exists interest_point(f_id text primary key,"
            + " f_groupid text, f_name text, f_remark text, f_lon real, f_lat real)";

    private static InterestPointMgr instance;
    /**
     * The application context is kept, so the singleton does not keep alive the activity that
     * first created it.
     */
    private final Context mContext;

    private InterestPointMgr(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized InterestPointMgr getInstance(Context context) {
        if (instance == null) {
            instance = new InterestPointMgr(context);
        }
        return instance;
    }

    /**
     * Each call goes through UserDbManager.openDb and passes both create statements along.
     */
    private SQLiteDatabase db() {
        return UserDbManager.openDb(mContext, CREATE_GROUP, CREATE_POINT);
    }

    /**
     * 以服务器返回的分组及兴趣点替换本地的
     */
    public boolean saveNet(InterestBeanNet net, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            // The deletes and inserts share one transaction, so a failure part-way leaves the old
            // rows in place.
            db.beginTransaction();
            // Points are deleted along with groups, so points belonging to groups missing from the
            // response disappear too.
            db.delete("interest_point", null, null);
            db.delete("interest_group", null, null);
            if (net.getData() != null) {
                for (InterestBean group : net.getData()) {
                    ContentValues cv = new ContentValues();
                    cv.put("f_id", group.getId());
                    cv.put("f_name", group.getName());
                    // With CONFLICT_REPLACE, a group id that appears twice in the response keeps
                    // the last row and does not fail the save.
                    db.insertWithOnConflict("interest_group", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    if (group.getPoints() == null) {
                        continue;
                    }
                    for (InterestBean.InterestPointBean point : group.getPoints()) {
                        cv = new ContentValues();
                        cv.put("f_id", point.getId());
                        // Every point is filed under the group it was listed in, whatever its own
                        // groupId says.
                        cv.put("f_groupid", group.getId());
                        cv.put("f_name", point.getName());
                        cv.put("f_remark", point.getRemark());
                        cv.put("f_lon", point.getLon());
                        cv.put("f_lat", point.getLat());
                        db.insertWithOnConflict("interest_point", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            // endTransaction commits only after this call. An exception before this point skips
            // it, so the finally block rolls back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append("保存兴趣点失败：").append(e.getMessage());
            return false;
        } finally {
            // db stays null if db() threw. inTransaction is false if beginTransaction failed. In
            // either case there is nothing to end.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 本地的全部兴趣点(地图上显示)
     */
    public boolean getAllPoints(List<InterestBean.InterestPointBean> points, StringBuffer err) {
        // Appends to the caller's list without clearing it first; on failure, the points read so
        // far stay in the list.
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select f_id, f_groupid, f_name, f_remark, f_lon, f_lat from interest_point", null);
            while (cursor.moveToNext()) {
                InterestBean.InterestPointBean point = new InterestBean.InterestPointBean();
                point.setId(cursor.getString(0));
                point.setGroupId(cursor.getString(1));
                point.setName(cursor.getString(2));
                point.setRemark(cursor.getString(3));
                point.setLon(cursor.getDouble(4));
                point.setLat(cursor.getDouble(5));
                points.add(point);
            }
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            // The cursor is closed on both the success and failure paths.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
