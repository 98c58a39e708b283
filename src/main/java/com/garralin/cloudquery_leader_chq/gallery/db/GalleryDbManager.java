/*
 * Reads and writes gallery rows in the per-user database and resolves a place name for a
 * coordinate. Every data method opens the database through db(), reports failures by appending to
 * the caller's StringBuffer and returning false or -1, and closes its cursor in finally.
 * fillGallery and toValues map between a cursor row or a Gallery and the gallery columns, and
 * GalleryImporter reuses both to copy rows out of task packages. The location lookup reads a
 * separate read-only region database and falls back to the app's current county.
 */
package com.garralin.cloudquery_leader_chq.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;

import java.io.File;

/**
 * 图库记录(gallery 表)。f_status：3 已调查未提交，4 已提交；随手拍没有业务 id
 */
public class GalleryDbManager {
    /**
     * f_status defaults to 0 only when an insert omits it, and toValues always writes it.
     */
    public static final String CREATE_GALLERY = "create table if not exists gallery(f_id text primary key, f_bizid text,"
            + " f_name text, f_galleryname text, f_creattime text, f_lon real, f_lat real, f_shape text, f_shape1 text,"
            + " f_status integer default 0)";
    // 图库的媒体，列同配置化任务的 media 表
    static final String CREATE_MEDIA = "create table if not exists media(f_id text primary key, f_galleryid text,"
            + " f_type integer, f_time text, f_localpath text, f_lon real, f_lat real, f_azimuth text, f_pitch text,"
            + " f_shape text, f_videorecord text, f_serverpath text, f_mediatimelength integer, f_mediasize real,"
            + " f_mark integer, f_typetype integer, f_isApply integer, f_fileid text, f_downloadurl text)";
    /**
     * fillGallery looks columns up by name, so their order here does not matter, but each one must
     * be present in the cursor.
     */
    static final String[] COLUMNS = {"f_id", "f_bizid", "f_name", "f_galleryname", "f_creattime", "f_lon", "f_lat",
            "f_shape", "f_shape1", "f_status"};

    private static GalleryDbManager instance;
    private final Context mContext;

    private GalleryDbManager(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the context
        // passed by its first caller.
        mContext = context.getApplicationContext();
    }

    public static synchronized GalleryDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryDbManager(context);
        }
        return instance;
    }

    SQLiteDatabase db() {
        // Each call passes both create statements to UserDbManager.openDb.
        return UserDbManager.openDb(mContext, CREATE_GALLERY, CREATE_MEDIA);
    }

    /**
     * 按 id 读取图库记录，不存在时返回 false
     */
    public boolean queryGallery(Gallery gallery, StringBuffer err) {
        Cursor cursor = null;
        try {
            // The gallery's id must already be set, and the matching row is written back into the
            // same object.
            cursor = db().query("gallery", COLUMNS, "f_id = ?", new String[]{gallery.getId()}, null, null, null);
            if (!cursor.moveToNext()) {
                return false;
            }
            fillGallery(cursor, gallery);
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
     * Lookups are by column name, so any cursor carrying these columns works, including one over a
     * package's own gallery table.
     */
    static void fillGallery(Cursor cursor, Gallery gallery) {
        gallery.setId(cursor.getString(cursor.getColumnIndex("f_id")));
        gallery.setBizId(cursor.getString(cursor.getColumnIndex("f_bizid")));
        gallery.setName(cursor.getString(cursor.getColumnIndex("f_name")));
        gallery.setGalleryName(cursor.getString(cursor.getColumnIndex("f_galleryname")));
        gallery.setCreatTime(cursor.getString(cursor.getColumnIndex("f_creattime")));
        gallery.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
        gallery.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
        gallery.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
        gallery.setShape1(cursor.getString(cursor.getColumnIndex("f_shape1")));
        gallery.setStatus(cursor.getInt(cursor.getColumnIndex("f_status")));
    }

    /**
     * Includes f_id and f_status, so an update with these values rewrites every column of the row,
     * not just the changed ones.
     */
    static ContentValues toValues(Gallery gallery) {
        ContentValues cv = new ContentValues();
        cv.put("f_id", gallery.getId());
        cv.put("f_bizid", gallery.getBizId());
        cv.put("f_name", gallery.getName());
        cv.put("f_galleryname", gallery.getGalleryName());
        cv.put("f_creattime", gallery.getCreatTime());
        cv.put("f_lon", gallery.getLon());
        cv.put("f_lat", gallery.getLat());
        cv.put("f_shape", gallery.getShape());
        cv.put("f_shape1", gallery.getShape1());
        cv.put("f_status", gallery.getStatus());
        return cv;
    }

    /**
     * 位置所在的行政区名称：行政区划库 region 表中外包矩形包含该点、级别最细的一项；
     * 没有库或不在任何区内时取当前区县名称
     */
    public boolean getLocationName(SurveyApp app, double lon, double lat, StringBuffer name, StringBuffer err) {
        String found = null;
        if (new File(SurveyApp.REGION_DB_PATH).exists()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = SQLiteDatabase.openDatabase(SurveyApp.REGION_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
                // Coordinates are bound as strings, and the between checks keep only regions whose
                // bounding rectangle contains the point.
                String x = String.valueOf(lon), y = String.valueOf(lat);
                // The highest f_level wins first, then the smallest rectangle area; e.g. two
                // level-3 boxes of area 4 and 1 that both contain the point yield the area-1 one.
                cursor = db.rawQuery("select f_name from region where ? between f_xmin and f_xmax and ? between f_ymin and f_ymax"
                        + " order by f_level desc, (f_xmax - f_xmin) * (f_ymax - f_ymin) limit 1", new String[]{x, y});
                if (cursor.moveToNext()) {
                    found = cursor.getString(0);
                }
            } catch (Exception e) {
                err.append("读取行政区划库失败：").append(e.getMessage());
                // A failing region database ends the call here without trying the county fallback.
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
        // Reached when there is no region file or when no rectangle contained the point.
        if (found == null && app.getCurAreaEntity() != null) {
            found = app.getCurAreaEntity().countyName;
        }
        if (found == null) {
            err.append("无法确定位置所在的行政区");
            return false;
        }
        // Appends rather than replaces, so the caller should pass an empty buffer to get just the
        // name.
        name.append(found);
        return true;
    }

    /**
     * 随手拍(没有业务 id 的记录)数目，出错时为 -1
     */
    public int getGallerySize(StringBuffer err) {
        Cursor cursor = null;
        try {
            // Counts only rows whose f_bizid is null, which are the quick snaps.
            cursor = db().rawQuery("select count(1) from gallery where f_bizid is null", null);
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

    /**
     * isNew 为 true 时新增，否则按 id 更新
     */
    public boolean saveGallery(Gallery gallery, boolean isNew, StringBuffer err) {
        try {
            ContentValues cv = toValues(gallery);
            long res = isNew ? db().insert("gallery", null, cv)
                    : db().update("gallery", cv, "f_id = ?", new String[]{gallery.getId()});
            // insert returns -1 on failure and update returns the number of rows changed, so 0
            // means no row had that id.
            if (res <= 0) {
                err.append(isNew ? "新增图库记录失败" : "图库记录不存在");
                return false;
            }
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }
}
