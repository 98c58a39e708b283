/*
 * Stores cloud query and analysis records in the cloud_service table of the current user's
 * user.db, reached through UserDbManager.openDb, so switching user also switches which records are
 * seen. toValues and fill map every CloudService field to a column and back, and every full-record
 * read goes through fill; adding a field means changing CloudService, CREATE_CLOUD, toValues and
 * fill together. Results arrive as downloaded SQLite files: importCloudFromDownload checks the
 * file, copies it under the user directory, deletes the download and marks the record complete. On
 * failure, methods return false or 0 and append the reason to err.
 */
package com.garralin.cloudquery_leader_chq.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.util.FileUtil;

import java.io.File;
import java.util.List;

/**
 * 云查询/云分析记录(cloud_service 表)。typeMark 1 为结果是 PDF 的云分析，其余为云查询；
 * state 0 分析中、1 完成、3 失败。下载的结果库保存在 USER_PATH/cloud/result 下
 */
public class CloudDbManager {
    /**
     * fill looks up each column by name, so a column missing here makes every record read fail.
     */
    private static final String CREATE_CLOUD = "create table if not exists cloud_service(f_id text primary key,"
            + " f_nodeid text, f_parentid text, f_requestid text, f_requesttime text, f_tag text, f_bh text, f_url text,"
            + " f_pdfpath text, f_resultpath text, f_typemark integer, f_state integer, f_type integer,"
            + " f_iscoortrans integer, f_picwidth integer, f_picheight integer, f_wkt text, f_shape blob, f_mj real,"
            + " f_radius real, f_centerlat real, f_centerlon real, f_mod text, f_tbid text, f_regioncode text,"
            + " f_regionname text, f_locationname text, f_analyzetype_exchange text)";

    /**
     * Singleton like UserDbManager; it holds only the application context.
     */
    private static CloudDbManager instance;
    private final Context mContext;

    private CloudDbManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized CloudDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new CloudDbManager(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // Makes sure only CREATE_CLOUD exists here; UserDbManager's own tables are created only
        // when its methods run.
        return UserDbManager.openDb(mContext, CREATE_CLOUD);
    }

    /**
     * Puts every field, nulls included, so a replace or full update overwrites each column.
     * Example: updateCloud with a null url clears the stored url.
     */
    private static ContentValues toValues(CloudService cs) {
        ContentValues cv = new ContentValues();
        cv.put("f_id", cs.id);
        cv.put("f_nodeid", cs.nodeId);
        cv.put("f_parentid", cs.parentId);
        cv.put("f_requestid", cs.requestId);
        cv.put("f_requesttime", cs.requestTime);
        cv.put("f_tag", cs.tag);
        cv.put("f_bh", cs.bh);
        cv.put("f_url", cs.url);
        cv.put("f_pdfpath", cs.pdfPath);
        cv.put("f_resultpath", cs.resultPath);
        cv.put("f_typemark", cs.typeMark);
        cv.put("f_state", cs.state);
        cv.put("f_type", cs.type);
        cv.put("f_iscoortrans", cs.isCoorTrans);
        cv.put("f_picwidth", cs.picWidth);
        cv.put("f_picheight", cs.picHeight);
        cv.put("f_wkt", cs.wkt);
        cv.put("f_shape", cs.shape);
        cv.put("f_mj", cs.mj);
        cv.put("f_radius", cs.radius);
        cv.put("f_centerlat", cs.centerLat);
        cv.put("f_centerlon", cs.centerLon);
        cv.put("f_mod", cs.mod);
        cv.put("f_tbid", cs.tbid);
        cv.put("f_regioncode", cs.regionCode);
        cv.put("f_regionname", cs.regionName);
        cv.put("f_locationname", cs.locationName);
        cv.put("f_analyzetype_exchange", cs.analyzeType_exchange);
        return cv;
    }

    /**
     * Reads by column name, so it works with select * whatever the column order.
     */
    private static void fill(Cursor c, CloudService cs) {
        cs.id = c.getString(c.getColumnIndex("f_id"));
        cs.nodeId = c.getString(c.getColumnIndex("f_nodeid"));
        cs.parentId = c.getString(c.getColumnIndex("f_parentid"));
        cs.requestId = c.getString(c.getColumnIndex("f_requestid"));
        cs.requestTime = c.getString(c.getColumnIndex("f_requesttime"));
        cs.tag = c.getString(c.getColumnIndex("f_tag"));
        cs.bh = c.getString(c.getColumnIndex("f_bh"));
        cs.url = c.getString(c.getColumnIndex("f_url"));
        cs.pdfPath = c.getString(c.getColumnIndex("f_pdfpath"));
        cs.resultPath = c.getString(c.getColumnIndex("f_resultpath"));
        cs.typeMark = c.getInt(c.getColumnIndex("f_typemark"));
        cs.state = c.getInt(c.getColumnIndex("f_state"));
        cs.type = c.getInt(c.getColumnIndex("f_type"));
        cs.isCoorTrans = c.getInt(c.getColumnIndex("f_iscoortrans"));
        cs.picWidth = c.getInt(c.getColumnIndex("f_picwidth"));
        cs.picHeight = c.getInt(c.getColumnIndex("f_picheight"));
        cs.wkt = c.getString(c.getColumnIndex("f_wkt"));
        cs.shape = c.getBlob(c.getColumnIndex("f_shape"));
        cs.mj = c.getDouble(c.getColumnIndex("f_mj"));
        cs.radius = c.getFloat(c.getColumnIndex("f_radius"));
        cs.centerLat = c.getDouble(c.getColumnIndex("f_centerlat"));
        cs.centerLon = c.getDouble(c.getColumnIndex("f_centerlon"));
        cs.mod = c.getString(c.getColumnIndex("f_mod"));
        cs.tbid = c.getString(c.getColumnIndex("f_tbid"));
        cs.regionCode = c.getString(c.getColumnIndex("f_regioncode"));
        cs.regionName = c.getString(c.getColumnIndex("f_regionname"));
        cs.locationName = c.getString(c.getColumnIndex("f_locationname"));
        cs.analyzeType_exchange = c.getString(c.getColumnIndex("f_analyzetype_exchange"));
    }

    private boolean query(String where, String[] args, List<CloudService> list, StringBuffer err) {
        Cursor cursor = null;
        try {
            // where is one of this class's fixed clauses. f_requesttime is ordered as text, which
            // matches time order for the yyyy-MM-dd HH:mm:ss format of
            // Constant.SDF_REQUESTTIME_DB.
            cursor = db().rawQuery("select * from cloud_service where " + where + " order by f_requesttime", args);
            while (cursor.moveToNext()) {
                CloudService cs = new CloudService();
                fill(cursor, cs);
                list.add(cs);
            }
            // Appends without clearing the list, and zero matching rows still return true.
            return true;
        } catch (Exception e) {
            err.append("读取云查询失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean addNewCloudToDb(CloudService cs, StringBuffer err) {
        try {
            // CONFLICT_REPLACE deletes any row with the same f_id and inserts the new one, so
            // adding an existing id overwrites every column.
            db().insertWithOnConflict("cloud_service", null, toValues(cs), SQLiteDatabase.CONFLICT_REPLACE);
            return true;
        } catch (Exception e) {
            err.append("保存云查询失败：").append(e.getMessage());
            return false;
        }
    }

    public boolean delCloudServiceFromDb(String id, StringBuffer err) {
        try {
            // Removes only the table row; a result file at f_resultpath stays on disk.
            db().delete("cloud_service", "f_id = ?", new String[]{id});
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }

    public boolean isExistCloudId(String id, StringBuffer err) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select 1 from cloud_service where f_id = ?", new String[]{id});
            // On an error this also returns false, so callers tell "absent" from "failed" only by
            // checking err.
            return cursor.moveToNext();
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean hasAnalysingCloud(StringBuffer err) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select 1 from cloud_service where f_state = 0 limit 1", null);
            return cursor.moveToNext();
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean getAnalysingCloud(List<CloudService> list, StringBuffer err) {
        return query("f_state = 0", null, list, err);
    }

    /**
     * 云分析中最大的数字编号，没有时为 0
     */
    public int getLastAnalyseBh(StringBuffer err) {
        Cursor cursor = null;
        try {
            // Counts only analysis rows whose bh is non-empty and all digits; the glob matches any
            // string that contains a non-digit. The integer cast makes 12 beat 7, which a text max
            // would not. Example: bh values 7, 12 and A3 give 12, and A3 is skipped.
            cursor = db().rawQuery("select max(cast(f_bh as integer)) from cloud_service where f_typemark = 1"
                    + " and f_bh <> '' and f_bh not glob '*[^0-9]*'", null);
            return cursor.moveToNext() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            err.append(e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean updateCloudAnalyzeState(CloudService cs, StringBuffer err) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("f_state", cs.state);
            // Writes f_state only, and other columns keep their values. Unlike updateCloud, a
            // missing row still returns true.
            db().update("cloud_service", cv, "f_id = ?", new String[]{cs.id});
            return true;
        } catch (Exception e) {
            err.append("更新云查询状态失败：").append(e.getMessage());
            return false;
        }
    }

    /**
     * 以记录的全部字段更新
     */
    public boolean updateCloud(CloudService cs, StringBuffer err) {
        try {
            // update returns the number of rows changed, so 0 means there is no record with that
            // id, and this is reported as an error.
            if (db().update("cloud_service", toValues(cs), "f_id = ?", new String[]{cs.id}) == 0) {
                err.append("云查询记录不存在：").append(cs.id);
                return false;
            }
            return true;
        } catch (Exception e) {
            err.append("更新云查询失败：").append(e.getMessage());
            return false;
        }
    }

    /**
     * 导入下载到 CLOUD_TEMP_PATH/id.db 的结果库：保存到用户目录，记录置为完成
     */
    public boolean importCloudFromDownload(List nodes, String dbPath, StringBuffer err) {
        File file = new File(dbPath);
        // The id drops the last three characters, so the download must be named id.db. Example:
        // abc.db gives abc.
        String id = file.getName().substring(0, file.getName().length() - ".db".length());
        File target = new File(SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "result", file.getName());
        try {
            // Opening read-only and querying sqlite_master makes SQLite read the file, so a
            // download that is not a database fails here, before anything is copied.
            SQLiteDatabase result = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            try {
                DatabaseUtils.longForQuery(result, "select count(1) from sqlite_master", null);
            } finally {
                result.close();
            }
        } catch (Exception e) {
            err.append("云查询结果不是有效的数据库：").append(e.getMessage());
            return false;
        }
        // The result folder may not exist yet, and copyFile needs it.
        target.getParentFile().mkdirs();
        if (!FileUtil.copyFile(dbPath, target.getAbsolutePath())) {
            err.append("保存云查询结果失败：").append(target);
            return false;
        }
        // The download is deleted only after a successful copy, and the delete result is ignored.
        file.delete();
        // If this update fails, the copied file stays in place and the record keeps its old state
        // and path.
        try {
            ContentValues cv = new ContentValues();
            // 1 is the completed state.
            cv.put("f_state", 1);
            cv.put("f_resultpath", target.getAbsolutePath());
            db().update("cloud_service", cv, "f_id = ?", new String[]{id});
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }

    /**
     * 按 requestId 读取一次云查询的各项服务，名称取其位置名称
     */
    public boolean getRootCloudQueryFromDbByRequestId(CloudServiceRoot root, StringBuffer err) {
        // Queries are every typeMark other than 1 and analyses are exactly 1, so one requestId can
        // hold both kinds and each getter sees only its own.
        return getRoot(root, "f_requestid = ? and f_typemark <> 1", err);
    }

    public boolean getRootCloudAnalyseFromDbByRequestId(CloudServiceRoot root, StringBuffer err) {
        return getRoot(root, "f_requestid = ? and f_typemark = 1", err);
    }

    private boolean getRoot(CloudServiceRoot root, String where, StringBuffer err) {
        // Clearing first makes a repeated load replace the list instead of appending, since query
        // appends.
        root.getCloudServices().clear();
        if (!query(where, new String[]{root.getRequestId()}, root.getCloudServices(), err)) {
            return false;
        }
        // Unlike query, no matching rows counts as failure here and gets a message.
        if (root.getCloudServices().isEmpty()) {
            err.append("没有找到云查询：").append(root.getRequestId());
            return false;
        }
        // Rows come ordered by request time, so the name is the earliest service's locationName.
        root.setName(root.getCloudServices().get(0).locationName);
        return true;
    }

    /**
     * 按 id 读取一项服务
     */
    public boolean getCloudQuerysFromDbById(CloudService cs, StringBuffer err) {
        Cursor cursor = null;
        try {
            // Only cs.id has to be set beforehand; every other field is overwritten in place from
            // the row.
            cursor = db().rawQuery("select * from cloud_service where f_id = ?", new String[]{cs.id});
            if (!cursor.moveToNext()) {
                err.append("没有找到云查询：").append(cs.id);
                return false;
            }
            fill(cursor, cs);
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
}
