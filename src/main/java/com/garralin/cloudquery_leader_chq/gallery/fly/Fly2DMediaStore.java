/*
 * Reads, updates and removes media rows of one drone type, using a database handle that the caller
 * supplies and owns. Every query filters on flyType, which is fixed at construction, so a store
 * never touches rows of another type; Fly3DMediaStore reuses all of this with its own type. delete
 * reports errors through a StringBuffer, while update and load let exceptions propagate.
 */
package com.garralin.cloudquery_leader_chq.gallery.fly;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.gallery.bean.Media;

/**
 * 无人机自动创建的二维媒体：media 表中 f_type 为 {@link #FLY_2D_TYPE} 的记录
 */
public class Fly2DMediaStore {
    /**
     * Value stored in media.f_type for these rows.
     */
    public static final int FLY_2D_TYPE = 4;

    protected Context mContext;
    protected SQLiteDatabase database;
    /**
     * 4 for this class, or 5 when constructed by Fly3DMediaStore.
     */
    protected int flyType;

    public Fly2DMediaStore(Context context, SQLiteDatabase database) {
        this(context, database, FLY_2D_TYPE);
    }

    protected Fly2DMediaStore(Context context, SQLiteDatabase database, int flyType) {
        this.mContext = context;
        this.database = database;
        this.flyType = flyType;
    }

    /**
     * 删除图元下自动创建的媒体记录
     */
    public void delete(String galleryId, StringBuffer errorMessage) {
        try {
            database.delete("media", "f_galleryid = ? and f_type = ?", new String[]{galleryId, String.valueOf(flyType)});
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
        }
    }

    /**
     * 更新自动创建的媒体记录的文件信息
     */
    public void update(Media media) {
        ContentValues values = new ContentValues();
        values.put("f_localpath", media.getLocalPath());
        values.put("f_serverpath", media.getServerpath());
        values.put("f_isApply", media.isApplied() ? 1 : 0);
        values.put("f_fileid", media.getFileId());
        values.put("f_downloadurl", media.getDownloadUrl());
        // Only the listed file columns change, and a row with this id but of another type is left
        // untouched.
        database.update("media", values, "f_id = ? and f_type = ?", new String[]{media.getId(), String.valueOf(flyType)});
    }

    /**
     * 自动创建的媒体与其它媒体同表同列，没有另外的列需要读取
     */
    public void fillMedia(Cursor cursor, Media media, StringBuffer errorMessage) {
    }

    /**
     * 按本地路径读取自动创建的媒体记录
     */
    public boolean load(String path, Media media) {
        // Matches the exact stored path string, so the same file recorded with a different path
        // form is not found.
        Cursor cursor = database.rawQuery("select f_id, f_galleryid, f_time from media where f_localpath = ? and f_type = ?",
                new String[]{path, String.valueOf(flyType)});
        try {
            if (!cursor.moveToNext()) {
                return false;
            }
            media.setId(cursor.getString(0));
            media.setGalleryOrDailyTaskId(cursor.getString(1));
            media.setTime(cursor.getString(2));
            // Only id, gallery id, time, path and type are filled, and other Media fields keep
            // their prior values.
            media.setLocalPath(path);
            media.setType(flyType);
            return true;
        } finally {
            cursor.close();
        }
    }

    public boolean exists(String path) {
        return load(path, new Media());
    }
}
