/*
 * Keeps one SQLite database per user: user.db in USER_PATH/<userID>, or in USER_PATH itself when
 * no user ID is set. Access goes through the static openDb, which other stores such as
 * CloudDbManager also call. openDb holds a single shared connection, reopens it when the current
 * user's path changes, and runs each caller's create statements once per connection. Most instance
 * methods go through db(), which makes sure the message, image_source, land_grade and user_info
 * tables exist. On error, methods return false and append the reason to the caller's StringBuffer,
 * and multi-row writes run in a transaction.
 */
package com.garralin.cloudquery_leader_chq.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户库 user.db(当前用户目录下)：消息、影像数据源、耕地等别标注、用户信息。
 * 其它本地存储也通过 {@link #openDb} 使用这个库。
 */
public class UserDbManager {
    /**
     * saveTextMessage relies on the f_id primary key to skip duplicates. f_handled defaults to 0,
     * so every inserted message starts unhandled.
     */
    private static final String CREATE_MESSAGE = "create table if not exists message(f_id text primary key, f_bizid text,"
            + " f_action integer, f_type integer, f_data text, f_userdata text, f_time text, f_count integer,"
            + " f_isupdate integer, f_taskmode integer, f_handled integer default 0)";
    private static final String CREATE_IMAGE_SOURCE = "create table if not exists image_source(f_index integer, f_json text)";
    private static final String CREATE_LAND_GRADE = "create table if not exists land_grade(f_code text, f_name text)";
    private static final String CREATE_USER_INFO = "create table if not exists user_info(f_info text)";

    private static UserDbManager instance;
    /**
     * database and createdTables change only inside the synchronized openDb.
     */
    private static SQLiteDatabase database;
    /**
     * Records which CREATE statement strings have run on the current connection, keyed by the full
     * SQL text.
     */
    private static final Set<String> createdTables = new HashSet<>();

    private final Context mContext;

    private UserDbManager(Context context) {
        // Stores the application context, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Keeps the first caller's context; contexts passed in later calls are ignored.
     */
    public static synchronized UserDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserDbManager(context);
        }
        return instance;
    }

    /**
     * 打开当前用户的 user.db(换用户时重新打开)，并建好调用者需要的表
     */
    public static synchronized SQLiteDatabase openDb(Context context, String... createSqls) {
        // The cast requires the application to be SurveyApp. Example: userID 42 gives
        // USER_PATH/42/user.db, and a null or empty ID gives USER_PATH/user.db.
        String userId = ((SurveyApp) context.getApplicationContext()).getUserID();
        File dir = TextUtils.isEmpty(userId) ? new File(SurveyApp.USER_PATH) : new File(SurveyApp.USER_PATH, userId);
        String path = new File(dir, "user.db").getAbsolutePath();
        // Reopens when there is no connection, when it was closed, or when the user changed so the
        // path differs; otherwise the existing connection is reused.
        if (database == null || !database.isOpen() || !path.equals(database.getPath())) {
            if (database != null) {
                // Any SQLiteDatabase reference a caller still holds from before is this same
                // object, so it is closed too.
                database.close();
            }
            // openOrCreateDatabase does not create missing parent folders, so the user folder is
            // made first.
            dir.mkdirs();
            database = SQLiteDatabase.openOrCreateDatabase(path, null);
            // A newly opened file may lack the tables, so every CREATE runs again on its next
            // request.
            createdTables.clear();
        }
        // The shown statements all use if not exists, so running one twice does no harm; the set
        // only saves repeated execSQL calls.
        for (String sql : createSqls) {
            if (!createdTables.contains(sql)) {
                database.execSQL(sql);
                createdTables.add(sql);
            }
        }
        return database;
    }

    private SQLiteDatabase db() {
        // Makes sure all four of this class's tables exist; CloudDbManager passes only its own
        // statement.
        return openDb(mContext, CREATE_MESSAGE, CREATE_IMAGE_SOURCE, CREATE_LAND_GRADE, CREATE_USER_INFO);
    }

    /**
     * 保存消息，已保存过的消息保持原样(不改变其处理状态)
     */
    public boolean saveTextMessage(List<PubDef.GwMessage> messages, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            for (PubDef.GwMessage msg : messages) {
                ContentValues cv = new ContentValues();
                cv.put("f_id", msg.id);
                cv.put("f_bizid", msg.bizId);
                cv.put("f_action", msg.action);
                cv.put("f_type", msg.type);
                cv.put("f_data", msg.data);
                cv.put("f_userdata", msg.userData);
                cv.put("f_time", msg.time);
                cv.put("f_count", msg.count);
                cv.put("f_isupdate", msg.isUpdate ? 1 : 0);
                cv.put("f_taskmode", msg.taskMode);
                // A message whose f_id already exists is skipped, so its stored data and f_handled
                // are kept. Example: saving a message again after it was handled leaves f_handled
                // at 1.
                db.insertWithOnConflict("message", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append("保存消息失败：").append(e.getMessage());
            return false;
        } finally {
            // inTransaction covers the case where db() or beginTransaction threw. Ending without
            // setTransactionSuccessful rolls back every insert of the batch.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public boolean updateMessageHandle(String id, boolean handled, StringBuffer err) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("f_handled", handled ? 1 : 0);
            // When no row matches, the method still returns true, so an unknown id is not
            // reported.
            db().update("message", cv, "f_id = ?", new String[]{id});
            return true;
        } catch (Exception e) {
            err.append("更新消息状态失败：").append(e.getMessage());
            return false;
        }
    }

    /**
     * 业务下时间最早的未处理消息，没有时返回 false
     */
    public boolean getOldestNotHandledTaskBizMessage(String bizId, PubDef.GwMessage message, StringBuffer err) {
        return queryMessage("f_bizid = ? and f_handled = 0", "asc", bizId, message, err);
    }

    /**
     * 业务下时间最晚的已处理消息，没有时返回 false
     */
    public boolean getLastHandledTaskBizMessage(String bizId, PubDef.GwMessage message, StringBuffer err) {
        return queryMessage("f_bizid = ? and f_handled = 1", "desc", bizId, message, err);
    }

    private boolean queryMessage(String where, String order, String bizId, PubDef.GwMessage msg, StringBuffer err) {
        Cursor cursor = null;
        try {
            // where is one of the two fixed clauses above, so only bizId is bound. f_time is cast
            // to integer so the order is numeric; as text, '900' would sort after '1000'.
            cursor = db().rawQuery("select f_id, f_bizid, f_action, f_type, f_data, f_userdata, f_time, f_count, f_isupdate,"
                    + " f_taskmode from message where " + where + " order by cast(f_time as integer) " + order + " limit 1",
                    new String[]{bizId});
            if (!cursor.moveToNext()) {
                return false;
            }
            // Column indexes follow the order of the select list.
            msg.id = cursor.getString(0);
            msg.bizId = cursor.getString(1);
            msg.action = cursor.getInt(2);
            msg.type = cursor.getInt(3);
            msg.data = cursor.getString(4);
            msg.userData = cursor.getString(5);
            msg.time = cursor.getString(6);
            msg.count = cursor.getInt(7);
            msg.isUpdate = cursor.getInt(8) == 1;
            msg.taskMode = cursor.getInt(9);
            return true;
        } catch (Exception e) {
            err.append("读取消息失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 以服务器的影像数据源列表替换本地的(每项存为 JSON)
     */
    public boolean saveImageSourceListToDb(List imageSources, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            // Deleting and inserting in one transaction means a failure keeps the old list rather
            // than leaving the table empty. f_index stores each item's list position.
            db.delete("image_source", null, null);
            for (int i = 0; i < imageSources.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("f_index", i);
                cv.put("f_json", JSON.toJSONString(imageSources.get(i)));
                db.insert("image_source", null, cv);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 以服务器的耕地等别标注替换本地的
     */
    public boolean saveLandGradeLabelListToDb(List<LandGradeEntity> grades, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            db.delete("land_grade", null, null);
            for (LandGradeEntity grade : grades) {
                ContentValues cv = new ContentValues();
                cv.put("f_code", grade.code);
                cv.put("f_name", grade.name);
                db.insert("land_grade", null, cv);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 保存登录得到的账户信息(JSON)
     */
    public boolean updateUserInfo(Account account, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            // user_info keeps a single row, replaced on each save.
            db.delete("user_info", null, null);
            ContentValues cv = new ContentValues();
            cv.put("f_info", JSON.toJSONString(account));
            db.insert("user_info", null, cv);
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append("保存用户信息失败：").append(e.getMessage());
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 按区县代码从行政区划库(region 表)取名称
     */
    public boolean getCountyNameByCode(String code, PubDef.CountyInfo countyInfo, StringBuffer err) {
        // The region database is a separate file, opened read-only on each call and closed in
        // finally. A missing file is reported before any open is tried.
        if (!new File(SurveyApp.REGION_DB_PATH).exists()) {
            err.append("行政区划库不存在");
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(SurveyApp.REGION_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("select f_name from region where f_code = ?", new String[]{code});
            // An unknown code returns false without writing to err, so callers can tell "not
            // found" from an error by whether err grew.
            if (!cursor.moveToNext()) {
                return false;
            }
            countyInfo.name = cursor.getString(0);
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }
}
