/*
 * Keeps pending video requests in a video_request SQLite table held by UserDbManager. One shared
 * instance holds the application context. Each operation reopens the database through db(), which
 * also passes the create statement, so the table exists before any query. Write and read methods
 * report failure by returning false and appending the message to the caller's StringBuffer, while
 * isRequesting just returns false.
 */
package com.garralin.cloudquery_leader_chq.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.video.bean.VideoRequest;

/**
 * 已发出、还未得到应答的视频请求
 */
public class VideoRequestManager {
    /**
     * f_id is the primary key, so a request id is stored at most once; the time is kept as text
     * and only ordered numerically at query time.
     */
    private static final String CREATE_VIDEO_REQUEST = "create table if not exists video_request(f_id text primary key,"
            + " f_bizid text, f_bizname text, f_tubanid text, f_tubannumber text, f_requesttime text, f_requesttype integer)";

    private static VideoRequestManager instance;
    private final Context mContext;

    private VideoRequestManager(Context context) {
        // Keeps the application context rather than the caller's, so the static instance does not
        // hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so two first callers cannot create two instances; later calls ignore the
     * context they pass.
     */
    public static synchronized VideoRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoRequestManager(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return UserDbManager.openDb(mContext, CREATE_VIDEO_REQUEST);
    }

    /**
     * 记下服务器已受理(已有 id)的请求
     */
    public boolean sendRequest(VideoRequest request, StringBuffer err) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("f_id", request.id);
            cv.put("f_bizid", request.bizId);
            cv.put("f_bizname", request.bizName);
            cv.put("f_tubanid", request.tubanId);
            cv.put("f_tubannumber", request.tubanNumber);
            cv.put("f_requesttime", request.requestTime);
            cv.put("f_requesttype", request.requestType);
            // CONFLICT_REPLACE overwrites an existing row with the same id instead of adding a
            // second one.
            db().insertWithOnConflict("video_request", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            err.append("保存视频请求失败：").append(e.getMessage());
            return false;
        }
    }

    /**
     * 最近的一个请求，没有时返回 false
     */
    public boolean getLatestRequest(VideoRequest request, StringBuffer err) {
        Cursor cursor = null;
        try {
            // Casting the text time to integer orders it numerically: as text "999" would sort
            // above "1000", but as numbers 1000 comes first.
            cursor = db().rawQuery("select f_id, f_bizid, f_bizname, f_tubanid, f_tubannumber, f_requesttime, f_requesttype"
                    + " from video_request order by cast(f_requesttime as integer) desc limit 1", null);
            // An empty table returns false with err left untouched, so callers can tell "none"
            // from a failure by checking err.
            if (!cursor.moveToNext()) {
                return false;
            }
            request.id = cursor.getString(0);
            request.bizId = cursor.getString(1);
            request.bizName = cursor.getString(2);
            request.tubanId = cursor.getString(3);
            request.tubanNumber = cursor.getString(4);
            request.requestTime = cursor.getString(5);
            request.requestType = cursor.getInt(6);
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 业务下的图斑是否有未应答的请求
     */
    public boolean isRequesting(String bizId, String tubanId) {
        Cursor cursor = null;
        try {
            // Both ids must match exactly; a query error is treated as "not requesting".
            cursor = db().rawQuery("select 1 from video_request where f_bizid = ? and f_tubanid = ?", new String[]{bizId, tubanId});
            return cursor.moveToNext();
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean removeRequest(String id, StringBuffer err) {
        try {
            // Deleting an id that is not stored affects zero rows and still returns true.
            db().delete("video_request", "f_id = ?", new String[]{id});
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }
}
