/*
 * Keeps the user's business list, task load records, project list and pending server deletes, and
 * loads gallery task packages into the local gallery and media tables. All methods share one
 * per-user database opened by db(), which passes the create statements for every table used here.
 * exec and count wrap single statements and turn exceptions into an error message plus false or
 * -1. A package import first unzips into the business directory. With no gallery.db it reports the
 * top-level folders as task ids; otherwise it copies the gallery and media rows in one transaction
 * and then removes the extracted gallery.db.
 */
package com.garralin.cloudquery_leader_chq.gallery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader_chq.gallery.fly.Fly2DMediaStore;
import com.garralin.cloudquery_leader_chq.gallery.fly.Fly3DMediaStore;
import com.garralin.cloudquery_leader_chq.util.DbUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.wyjz.db.TaskLayerStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 业务列表、任务加载记录、一般任务项目、待同步的删除记录，以及图库任务包的导入。
 * 任务包是 zip：根目录的 gallery.db(gallery 表及可选的 media 表，media.f_localpath 为包内相对路径)
 * 和以图库 id 为名的文件目录，解压到 GALLERY_DIR_PATH/业务id 下。
 */
public class GalleryImporter {
    /**
     * f_loadtime is set only by saveTaskLoadTime, and inserts in saveTaskBizList leave it at the
     * default 0.
     */
    private static final String CREATE_TASK_BIZ = "create table if not exists task_biz(f_id text primary key,"
            + " f_name text, f_order integer, f_loadtime integer default 0)";
    private static final String CREATE_LOAD_RECORD = "create table if not exists task_load_record(f_bizid text primary key, f_time integer)";
    private static final String CREATE_TASK_PRJ = "create table if not exists task_prj(f_id text primary key, f_name text)";
    private static final String CREATE_OPER_RECORD = "create table if not exists oper_record(f_objid text primary key, f_bizid text)";
    /**
     * Name of the database expected at the package root; whether it exists decides between
     * importing rows and a files-only unpack.
     */
    private static final String PACKAGE_DB = "gallery.db";

    private static GalleryImporter instance;
    private final Context mContext;

    private GalleryImporter(Context context) {
        // Application context only, because the singleton outlives the caller that creates it.
        mContext = context.getApplicationContext();
    }

    public static synchronized GalleryImporter getInstance(Context context) {
        if (instance == null) {
            instance = new GalleryImporter(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // The task_layer create statement is passed too, so hasLegacyData and clearLegacyData can
        // query that table.
        return UserDbManager.openDb(mContext, GalleryDbManager.CREATE_GALLERY, GalleryDbManager.CREATE_MEDIA,
                CREATE_TASK_BIZ, CREATE_LOAD_RECORD, CREATE_TASK_PRJ, CREATE_OPER_RECORD, TaskLayerStore.CREATE_TASK_LAYER);
    }

    /**
     * Runs one write statement; errors go into err and the result is false, so no exception
     * reaches the caller.
     */
    private boolean exec(String sql, String[] args, StringBuffer err) {
        try {
            db().execSQL(sql, args);
            return true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
    }

    /**
     * Returns the first column of the first row, or -1 on any error, so callers comparing with > 0
     * treat an error as none.
     */
    private int count(String sql, String[] args, StringBuffer err) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery(sql, args);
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

    public boolean clearTaskBiz(StringBuffer err) {
        // Clears the whole business list; no other method in this class deletes from task_biz.
        return exec("delete from task_biz", new String[0], err);
    }

    public boolean saveTaskBizList(List<TaskBiz> bizList, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            // One transaction covers the whole list, so a failure part-way leaves the table as it
            // was.
            db.beginTransaction();
            for (TaskBiz biz : bizList) {
                ContentValues cv = new ContentValues();
                cv.put("f_id", biz.getId());
                cv.put("f_name", biz.getName());
                cv.put("f_order", biz.getOrder());
                // REPLACE deletes the existing row with the same id before inserting, so a
                // re-saved business loses its f_loadtime and drops back to 0.
                db.insertWithOnConflict("task_biz", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append("保存业务列表失败：").append(e.getMessage());
            return false;
        } finally {
            // The null check covers db() throwing; endTransaction commits only if
            // setTransactionSuccessful was reached and otherwise rolls the batch back.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    public TaskBiz getTaskBiz(String bizId, StringBuffer err) {
        Cursor cursor = null;
        try {
            // Returns null both when no row matches and on error, and only err tells the two
            // apart.
            cursor = db().rawQuery("select f_id, f_name, f_order from task_biz where f_id = ?", new String[]{bizId});
            if (!cursor.moveToNext()) {
                return null;
            }
            TaskBiz biz = new TaskBiz();
            biz.setId(cursor.getString(0));
            biz.setName(cursor.getString(1));
            biz.setOrder(cursor.getInt(2));
            return biz;
        } catch (Exception e) {
            err.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 业务的任务加载记录，没有时为 null
     */
    public TaskLoadRecord getTaskLoadRecord(String bizId, StringBuffer err) {
        Cursor cursor = null;
        try {
            cursor = db().rawQuery("select f_time from task_load_record where f_bizid = ?", new String[]{bizId});
            if (!cursor.moveToNext()) {
                return null;
            }
            TaskLoadRecord record = new TaskLoadRecord();
            record.setBizId(bizId);
            record.setTime(cursor.getLong(0));
            return record;
        } catch (Exception e) {
            err.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean importRecord(TaskLoadRecord record, StringBuffer err) {
        // The time is bound as its decimal string, and insert or replace keeps one record per
        // business with the latest write winning.
        return exec("insert or replace into task_load_record(f_bizid, f_time) values(?, ?)",
                new String[]{record.getBizId(), String.valueOf(record.getTime())}, err);
    }

    /**
     * 在业务列表上记下业务最近的任务加载时间
     */
    public boolean saveTaskLoadTime(String bizId, long time, StringBuffer err) {
        // Changes nothing and still returns true if the business is not in task_biz.
        return exec("update task_biz set f_loadtime = ? where f_id = ?", new String[]{String.valueOf(time), bizId}, err);
    }

    /**
     * 老数据：一般任务改为按项目管理之前保存的任务图层
     */
    public boolean hasLegacyData(StringBuffer err) {
        // Returns false when task_layer is empty or when the count fails.
        return count("select count(1) from task_layer", null, err) > 0;
    }

    /**
     * 项目列表保存后清除老的任务图层
     */
    public boolean clearLegacyData(StringBuffer err) {
        return exec("delete from task_layer", new String[0], err);
    }

    public boolean saveTaskPrjList(List<TaskPrj> prjList, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            // The list is replaced whole: all old projects are deleted first, inside the same
            // transaction.
            db.delete("task_prj", null, null);
            for (TaskPrj prj : prjList) {
                ContentValues cv = new ContentValues();
                cv.put("f_id", prj.getId());
                cv.put("f_name", prj.getName());
                // insert returns -1 instead of throwing on a duplicate id, so a repeated project
                // id is dropped and the save still succeeds.
                db.insert("task_prj", null, cv);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append("保存项目列表失败：").append(e.getMessage());
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 本地已删除、还未在服务器删除的图库记录
     */
    public boolean getDeletedGalleryRecords(List<OperRecord> records, StringBuffer err) {
        Cursor cursor = null;
        try {
            // Appends to the caller's list without clearing it, and on a failure part-way the rows
            // read so far stay in the list.
            cursor = db().rawQuery("select f_objid, f_bizid from oper_record", null);
            while (cursor.moveToNext()) {
                OperRecord record = new OperRecord();
                record.setObjId(cursor.getString(0));
                record.setBizId(cursor.getString(1));
                records.add(record);
            }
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
     * 服务器删除后去掉删除记录
     */
    public boolean deleteGalleryRecord(String objId, StringBuffer err) {
        return exec("delete from oper_record where f_objid = ?", new String[]{objId}, err);
    }

    /**
     * 图库是否有无人机二维/三维成果
     */
    public boolean hasFlyResults(String galleryId, StringBuffer err) {
        // Counts media of either drone type, 4 for 2D or 5 for 3D, belonging to the gallery.
        return count("select count(1) from media where f_galleryid = ? and f_type in (?, ?)", new String[]{galleryId,
                String.valueOf(Fly2DMediaStore.FLY_2D_TYPE), String.valueOf(Fly3DMediaStore.FLY_3D_TYPE)}, err) > 0;
    }

    /**
     * 删除业务下的图库记录及其媒体记录
     */
    public boolean deleteGalleryRecord(String id, String bizId, StringBuffer err) {
        SQLiteDatabase db = null;
        try {
            db = db();
            db.beginTransaction();
            // Media rows are removed by gallery id alone, while the gallery row must also match
            // bizId; both deletes commit together or not at all.
            db.delete("media", "f_galleryid = ?", new String[]{id});
            db.delete("gallery", "f_id = ? and f_bizid = ?", new String[]{id, bizId});
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            err.append("删除图库记录失败：").append(e.getMessage());
            return false;
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * 删除图库的文件目录
     */
    public boolean deleteGalleryFiles(String id, String bizId, StringBuffer err) {
        // Same directory as importPackage's default unpack folder for that business, followed by
        // the gallery id.
        File dir = new File(SurveyApp.GALLERY_DIR_PATH + File.separator + bizId, id);
        FileUtil.deleteAllFilesOfDir(dir.getAbsolutePath(), true);
        // Success is judged by the directory being gone, so a directory that never existed also
        // counts as deleted.
        if (dir.exists()) {
            err.append("删除图库文件失败：").append(dir);
            return false;
        }
        return true;
    }

    /**
     * 删除调查执法(业务 6)的图库记录及文件
     */
    public boolean deleteGalleries(List<String> ids, StringBuffer err) {
        boolean result = true;
        for (String id : ids) {
            // && skips the file delete when the record delete failed, while &= lets the loop go on
            // over all ids and makes the result false after any failure.
            result &= deleteGalleryRecord(id, "6", err) && deleteGalleryFiles(id, "6", err);
        }
        return result;
    }

    /**
     * 调查执法未提交(已调查)的图库数
     */
    public int getUnsubmittedCount(StringBuffer err) {
        // Business 6 and status 3 (surveyed, not submitted) are fixed in the SQL.
        return count("select count(1) from gallery where f_bizid = '6' and f_status = 3", null, err);
    }

    /**
     * 调查执法(业务 6)任务包，destDir 为空时解压到默认目录
     */
    public boolean importGalleryPackage(String zipPath, String destDir, ArrayList<String> taskTypes,
                                        ArrayList<String> taskIds, ArrayList<Gallery> galleries, StringBuffer err) {
        return importPackage(zipPath, "6", destDir, taskTypes, taskIds, galleries, err);
    }

    /**
     * 倾斜摄影(业务 7)任务包
     */
    public boolean importObliquePackage(String zipPath, String destDir, ArrayList<String> taskTypes,
                                        ArrayList<String> taskIds, ArrayList<Gallery> galleries, StringBuffer err) {
        return importPackage(zipPath, "7", destDir, taskTypes, taskIds, galleries, err);
    }

    /**
     * 倾斜摄影的缩略图包(只有文件)，解压到业务 7 的图库目录
     */
    public boolean importThumbnailPackage(String zipPath, String destDir, ArrayList<String> taskTypes,
                                          ArrayList<String> taskIds, ArrayList<Gallery> galleries, StringBuffer err) {
        return importPackage(zipPath, "7", destDir, taskTypes, taskIds, galleries, err);
    }

    private boolean importPackage(String zipPath, String bizId, String destDir, ArrayList<String> taskTypes,
                                  ArrayList<String> taskIds, ArrayList<Gallery> galleries, StringBuffer err) {
        // A non-null destDir replaces the default GALLERY_DIR_PATH/bizId, and the rewritten media
        // paths below then point under destDir as well.
        File dir = new File(destDir != null ? destDir : SurveyApp.GALLERY_DIR_PATH + File.separator + bizId);
        Set<String> topNames;
        try {
            // Extraction comes before any database work, so a failed unzip may leave
            // already-written files in dir.
            topNames = unzip(new File(zipPath), dir);
        } catch (IOException e) {
            err.append("解压任务包失败：").append(e.getMessage());
            return false;
        }
        File packageDb = new File(dir, PACKAGE_DB);
        // No gallery.db means a files-only package such as thumbnails: each top-level entry that
        // is a directory becomes a task id, e.g. entries g1/a.jpg and g1/b.jpg give the single id
        // g1, and taskTypes and galleries stay untouched.
        if (!packageDb.exists()) {
            for (String name : topNames) {
                if (new File(dir, name).isDirectory()) {
                    taskIds.add(name);
                }
            }
            return true;
        }
        SQLiteDatabase db = db();
        SQLiteDatabase src = null;
        Cursor cursor = null;
        try {
            // The package database is opened read-only, and its rows are written to the user
            // database inside one transaction.
            src = SQLiteDatabase.openDatabase(packageDb.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            db.beginTransaction();
            cursor = src.rawQuery("select * from gallery", null);
            while (cursor.moveToNext()) {
                Gallery gallery = new Gallery();
                GalleryDbManager.fillGallery(cursor, gallery);
                // bizId is forced to this package's business, whatever the package row holds.
                gallery.setBizId(bizId);
                // Replace on conflict lets a re-imported package overwrite galleries that have the
                // same id.
                db.insertWithOnConflict("gallery", null, GalleryDbManager.toValues(gallery), SQLiteDatabase.CONFLICT_REPLACE);
                galleries.add(gallery);
                taskIds.add(gallery.getId());
            }
            // Closed here before the variable is reused, so the finally block only has to close
            // the latest cursor.
            cursor.close();
            // The media table is optional in a package.
            if (DbUtil.sqlTableIsExist(src, "media", err)) {
                cursor = src.rawQuery("select * from media", null);
                while (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, cv);
                    // f_localpath in the package is relative to the package root; e.g. g1/a.jpg
                    // unpacked into .../7 becomes .../7/g1/a.jpg.
                    cv.put("f_localpath", new File(dir, cv.getAsString("f_localpath")).getAbsolutePath());
                    db.insertWithOnConflict("media", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
            // Each business id is added to taskTypes at most once, and only after a successful
            // copy.
            if (!taskTypes.contains(bizId)) {
                taskTypes.add(bizId);
            }
            return true;
        } catch (Exception e) {
            err.append("导入任务包失败：").append(e.getMessage());
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Ending without setTransactionSuccessful rolls back every gallery and media row of
            // this package.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (src != null) {
                src.close();
            }
            // gallery.db is deleted whether or not the import succeeded, so only the media files
            // remain in dir.
            packageDb.delete();
        }
    }

    /**
     * 解压到目录，返回各项的第一级名称
     */
    private static Set<String> unzip(File zip, File dir) throws IOException {
        // Insertion order is kept and repeats collapse, so each top-level name appears once, in
        // archive order.
        Set<String> topNames = new LinkedHashSet<>();
        // The trailing separator makes the prefix test exact; e.g. with dir /a/7 the prefix /a/7/
        // rejects /a/77/x.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // Any entry whose canonical path falls outside dir, e.g. ../x, aborts the whole
                // extraction with an IOException.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("非法的包内路径：" + entry.getName());
                }
                // Zip entry names use /, so the first segment is the top-level file or folder
                // name.
                topNames.add(entry.getName().split("/")[0]);
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because an entry may arrive without its own directory
                // entry.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // Copies the current entry only, since read returns -1 at the end of that
                    // entry, not at the end of the archive.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        return topNames;
    }
}
