/*
 * Manages one task table and the shared media table inside a single SQLite file: it inserts,
 * updates, queries and deletes task records, media rows and the files on disk that those rows
 * point to, and it runs several one-off data fixes. Almost every method opens its own connection
 * to dbPath, does its work and closes it, so no connection state survives between calls; methods
 * that take a SQLiteDatabase argument work on the caller's open handle instead and leave closing
 * to the caller. Task records travel as ConfigTaskTuban objects. On write, their TaskField list is
 * turned into ContentValues, with each field's f_fieldtype deciding the stored type; on read, they
 * are rebuilt from a fresh copy of the taskFields template. Most public methods are synchronized
 * on this instance, which serializes calls through one manager but not calls through separate
 * managers on the same file. Errors mostly come back through a caller-supplied StringBuffer,
 * cleared at entry, alongside a boolean, null or -1 result.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.common.AlertUtil;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDataDao;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.fly.Fly2DMediaStore;
import com.garralin.cloudquery_leader_chq.gallery.fly.Fly3DMediaStore;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConfigTaskDataManager implements ConfigTaskDataDao<ConfigTaskTuban> {

    /**
     * Name of the media table. Statements below also write the same name as a literal, so renaming
     * the table means touching both.
     */
    private static final String MEDIA_TABLE = "media";

    /**
     * Cached connection used only by getDatabase. Every other method either opens a local
     * connection that shadows this field or takes one as a parameter, and it closes only the
     * connections it opened itself.
     */
    private SQLiteDatabase database;
    /**
     * Passed to the Fly2DMediaStore and Fly3DMediaStore helpers, and to AlertUtil when a media
     * delete on the caller's database fails.
     */
    private Context mContext;

    //任务数据库地址
    private String dbPath;
    //数据表名字
    private String tableName = null;
    //字段集合
    private List<TaskField> taskFields;

    /**
     * @param mContext
     * @param dbPath
     * @param tableName
     */
    public ConfigTaskDataManager(Context mContext, String dbPath, String tableName) {
        // With this constructor taskFields stays null. copyTaskFiled iterates that list, so every
        // selectDatas variant, and with it insertData's duplicate check, needs the four-argument
        // constructor.
        this.mContext = mContext;
        this.dbPath = dbPath;
        this.tableName = tableName;
    }

    /**
     * @param mContext
     * @param dbPath
     * @param tableName
     * @param taskFields
     */
    public ConfigTaskDataManager(Context mContext, String dbPath, String tableName, List<TaskField> taskFields) {
        this.mContext = mContext;
        this.dbPath = dbPath;
        this.tableName = tableName;
        // The list is kept by reference, so later changes the caller makes to it show up in every
        // copy that copyTaskFiled makes afterwards.
        this.taskFields = taskFields;
    }

    /**
     * 按id删除数据，并删除其它表中同一关联编号的数据
     *
     * @param id
     * @param containsMedia 是否同时删除媒体数据
     */
    @Override
    public synchronized void deleteDataCascadeById(String id, boolean containsMedia) {
        // Deletes the row with f_id = id from this table. When that row carries a non-empty
        // BaseField.fxmid value, it also deletes every row with the same value in the other tables
        // listed in table_info. containsMedia extends the delete to media rows whose f_galleryid
        // matches one of the deleted ids. All failures are printed and swallowed, so the caller
        // gets no signal either way.
        SQLiteDatabase database = null;
        Cursor cursor = null, tableCursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                // Write-ahead logging is switched on for each connection this class opens, so a
                // reader and a writer on separate connections to the file can overlap.
                database.enableWriteAheadLogging();
                // Only the first row whose columns include fxmid is used, because the loop breaks
                // after handling it. If the table has no such column, the loop reads every row
                // without cascading and falls through to the direct delete.
                cursor = database.rawQuery("select * from " + tableName + " where f_id = ? ", new String[]{id});
                String xmid = "";
                while (cursor.moveToNext()) {
                    int xmidIndex = cursor.getColumnIndex(BaseField.fxmid);
                    if (xmidIndex != -1) {
                        xmid = StringUtil.getString(cursor.getString(xmidIndex), "null", "");
                        if (!TextUtils.isEmpty(xmid)) {
                            List<String> tables = new ArrayList<>();
                            // table_info lists the task tables stored in this file. The current
                            // table is left out here because its own row is deleted by id further
                            // down.
                            tableCursor = database.rawQuery("select f_tablename from table_info", null);
                            while (tableCursor.moveToNext()) {
                                String name = StringUtil.getString(tableCursor.getString(0), "null", "");
                                if (!TextUtils.isEmpty(name) && !name.equals(tableName)) {
                                    tables.add(name);
                                }
                            }
                            //需要删除关联数据
                            if (CollectionUtil.isNotEmpty(tables)) {
                                for (String table : tables) {
                                    // Child media are removed before the child rows, because the
                                    // child f_id values are needed to find them and disappear once
                                    // those rows are deleted.
                                    if (containsMedia) {
                                        Cursor childCursor = database.rawQuery("select f_id from " + table + " where " + BaseField.fxmid + " =? ", new String[]{xmid});
                                        while (childCursor.moveToNext()) {
                                            String childId = StringUtil.getString(childCursor.getString(0), "null", "");
                                            if (!TextUtils.isEmpty(childId)) {
                                                database.delete("media", " f_galleryid = ? ", new String[]{childId});
                                            }
                                        }
                                        childCursor.close();
                                    }
                                    // Example: with xmid X and table_info naming this table plus A
                                    // and B, the rows of A and B whose fxmid is X are deleted
                                    // here; with containsMedia, their media rows are deleted
                                    // first.
                                    database.delete(table, " " + BaseField.fxmid + " =? ", new String[]{xmid});
                                }
                            }
                        }
                        break;
                    }
                }
                // The direct delete runs whether or not the cascade found anything. It runs on the
                // same connection with no transaction, so a failure midway leaves the deletes
                // already made in place.
                database.delete(tableName, " f_id  =? ", new String[]{id});
                if (containsMedia) {
                    // Media attached directly to the deleted row are keyed by that row's own f_id
                    // in f_galleryid.
                    database.delete("media", " f_galleryid = ? ", new String[]{id});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // tableCursor is assigned at most once because of the break above. The per-table child
            // cursors are closed inside the loop.
            if (cursor != null) {
                cursor.close();
            }
            if (tableCursor != null) {
                tableCursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * 删除表中所有数据
     */
    @Override
    public synchronized void deleteAllDatas() {
        // Empties this table only; media rows and the tables named in table_info stay as they are.
        // There is no try block here, so any exception from opening or deleting propagates to the
        // caller.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.delete(tableName, null, null);
            database.close();
        }
    }

    /**
     * 增加表字段
     *
     * @param errorMessage
     * @return true：完成 fasle:失败
     */
    public synchronized boolean alterFieldXzqdmsys(StringBuffer errorMessage) {

        // Schema upgrade in three steps: add the f_xzqdmsys column, fill it for existing rows,
        // then register it in task_fields so the field metadata knows about it. The result is true
        // only when the task_fields insert succeeds; otherwise errorMessage holds the reason.
        SQLiteDatabase database = null;
        boolean res = false;
        errorMessage.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // A null handle is treated as nothing to do and reported as success, with no changes
            // made.
            if (database == null) {
                return true;
            }

            database.enableWriteAheadLogging();
            // SQLite rejects ALTER TABLE ADD COLUMN for a column that already exists. The
            // exception lands in the catch, so a second call returns false with the SQLite message
            // and changes nothing.
            database.execSQL(String.format(Locale.getDefault(), "ALTER TABLE %s ADD COLUMN f_xzqdmsys NVARCHAR ", tableName));
            // Backfill takes the first 12 characters of f_tbbh, so f_tbbh "123456789012345" gives
            // "123456789012". Rows with f_ismycreate = 1 and rows that already hold a value are
            // skipped. updateXzqdmsysByTbbh runs the same statement.
            database.execSQL(String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1 ", tableName));

            // Metadata row for the new column: NVARCHAR of length 20, f_order 18, and f_isbase,
            // f_isoutwork and f_isedit all 0.
            ContentValues contentValues = new ContentValues();
            contentValues.put("f_tablename", tableName);
            contentValues.put("f_fieldname", "f_xzqdmsys");
            contentValues.put("f_alias", "行政区代码-系统用");
            contentValues.put("f_fieldtype", "NVARCHAR");
            contentValues.put("f_length", "20");
            contentValues.put("f_precision", "");
            contentValues.put("f_nullable", "0");
            contentValues.put("f_order", "18");
            contentValues.put("f_isbase", "0");
            contentValues.put("f_isoutwork", "0");
            contentValues.put("f_isedit", "0");
            contentValues.put("f_metainfo", "");
            long i = database.insert("task_fields", null, contentValues);
            // insert returns -1 when SQLite rejects the row. This is reported as a task_fields
            // failure even though the column was already added and filled above, so a retry then
            // fails at the ALTER step.
            if (i == -1) {
                errorMessage.append("插入task_fields失败!");
            } else {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return res;
    }

    /**
     * 删除自动创建的fly2d媒体信息
     *
     * @param galleryId
     * @param errerMessage
     */
    public synchronized void deleteFly2DMediaInfos(String galleryId, StringBuffer errerMessage) {
        // Clears errerMessage, then hands the delete to a new Fly2DMediaStore bound to this
        // connection. Whatever the store writes into errerMessage is still there after the
        // connection closes.
        errerMessage.setLength(0);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            new Fly2DMediaStore(mContext, database).delete(galleryId, errerMessage);
            database.close();
        }
    }

    /**
     * 删除自动创建的fly3d媒体信息
     *
     * @param galleryId
     * @param errerMessage
     */
    public synchronized void delete3DMediaInfos(String galleryId, StringBuffer errerMessage) {
        // Same flow as deleteFly2DMediaInfos, but through Fly3DMediaStore.
        errerMessage.setLength(0);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            new Fly3DMediaStore(mContext, database).delete(galleryId, errerMessage);
            database.close();
        }
    }

    /**
     * 更新自动创建的fly2d媒体数据
     *
     * @param media
     */
    public synchronized void update2DFlyMediaInfos(Media media) {
        // Delegates the update to Fly2DMediaStore on a short-lived writable connection. Neither a
        // result nor an error comes back to the caller.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            new Fly2DMediaStore(mContext, database).update(media);
            database.close();
        }
    }

    /**
     * 更新自动创建的fly3d媒体数据
     *
     * @param media
     */
    public synchronized void update3DMediaInfos(Media media) {
        // Same as update2DFlyMediaInfos, but through Fly3DMediaStore.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            new Fly3DMediaStore(mContext, database).update(media);
        }
        database.close();
    }

    /**
     * 处理自动创建的fly媒体
     */
    public synchronized void doFlyMedias() {
        // Runs Fly3DMediaStore.handleMedias on a writable connection. Only the 3D store is invoked
        // here.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            new Fly3DMediaStore(mContext, database).handleMedias();
            database.close();
        }
    }

    /**
     * 从数据库加载fly文件
     *
     * @param path
     * @param media
     * @return
     */
    public synchronized boolean getFlyMediaInfos(String path, Media media) {
        // Opens the file read-only and returns the store's load result; the store also fills media
        // with what it loads. Returns false when no handle is obtained.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            boolean res = new Fly3DMediaStore(mContext, database).load(path, media);
            database.close();
            return res;
        }
        return false;
    }

    /**
     * 媒体文件是否存在
     *
     * @param path
     * @return
     */
    public synchronized boolean checkFlyMediaExists(String path) {
        // Read-only existence check by path through Fly3DMediaStore. Returns false when no handle
        // is obtained.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            boolean res = new Fly3DMediaStore(mContext, database).exists(path);
            database.close();
            return res;
        }
        return false;
    }

    /**
     * 删除媒体数据
     *
     * @param whereClause 条件
     * @param whereArgs   数据
     */
    @Override
    public synchronized void deleteMedia(String whereClause, String[] whereArgs) {
        // Deletes from media using the caller's clause and arguments. A null whereClause removes
        // every media row, as SQLiteDatabase.delete does.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.delete("media", whereClause, whereArgs);
            database.close();
        }
    }

    /**
     * 删除图元的媒体记录及其文件所在目录
     *
     * @param galleryId
     * @param mainDatabase  外部传入的数据库
     * @param errerMessage
     */
    public boolean deleteMediasByGalleryId(String galleryId, SQLiteDatabase mainDatabase, StringBuffer errerMessage) {
        // Works on the caller's open database, which it neither opens nor closes, and is not
        // synchronized, so it can run inside a transaction the caller holds. Only the first media
        // row's f_localpath is read, and the directory holding that file is deleted, so files of
        // the same gallery kept in other folders stay on disk.
        errerMessage.setLength(0);
        boolean res = true;
        Cursor cursor = null;
        String dirPath = null;
        try {

            cursor = mainDatabase.rawQuery(String.format("select f_localpath from %s where  f_galleryid = ?", "media"), new String[]{String.valueOf(galleryId)});
            if (cursor.moveToNext()) {
                dirPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_localpath")), "null", "");
            }
            if(!TextUtils.isEmpty(dirPath)) {
                // The directory is the path up to its last slash, so "/data/x/g1/a.jpg" gives
                // "/data/x/g1". A path without any slash makes substring(0, -1) throw; that ends
                // in the catch with false and no rows deleted.
                FileUtil.deleteAllFilesOfDir(dirPath.substring(0,dirPath.lastIndexOf("/")),true);
            }
            // Rows are removed only after the file step, because the path is read from them. If
            // anything before this throws, the rows stay.
            mainDatabase.execSQL(String.format("delete from %s where f_galleryid = ?", "media"), new Object[]{String.valueOf(galleryId)});
        } catch (Exception e) {
            errerMessage.append("deleteMediaByGalleryId error: ");
            errerMessage.append(e.toString());
            res = false;
            // Besides filling errerMessage, the failure text goes to AlertUtil.show with mContext.
            AlertUtil.show(mContext,"deleteMediaByGalleryId error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * 删除媒体文件
     *
     * @param mainDatabase 外部传入的数据库
     * @param whereClause 条件语句
     * @param whereArgs 条件数据
     */
    public boolean deleteMediaFile(SQLiteDatabase mainDatabase,String whereClause,String[] whereArgs,StringBuffer errerMessage) {
        // Deletes the file named by f_localpath for every matching media row but leaves the rows
        // themselves; removing them takes another call such as deleteMedia. Runs on the caller's
        // database and does not close it.
        errerMessage.setLength(0);
        boolean res = true;
        Cursor cursor = null;
        String localPath = null;
        try {
            String sql = "";
            if(TextUtils.isEmpty(whereClause)) {
                sql = "select f_localpath from media ";
            }else {
                // A clause that already contains "where" is appended as written; otherwise " where
                // " is prefixed. For example, "f_galleryid = ?" becomes "select f_localpath from
                // media  where  f_galleryid = ?".
                sql = "select f_localpath from media " + (whereClause.contains("where") ? whereClause : " where  " + whereClause);
            }
            cursor = mainDatabase.rawQuery(sql,whereArgs);
            while (cursor.moveToNext()) {
                localPath = StringUtil.getString(cursor.getString(cursor.getColumnIndex("f_localpath")), "null", "");
                //文件
                if(!TextUtils.isEmpty(localPath)) {
                    FileUtil.deleteFile(localPath);
                }
            }
        } catch (Exception e) {
            errerMessage.append("deleteMediaFile error: ");
            errerMessage.append(e.toString());
            res = false;
            AlertUtil.show(mContext,"deleteMediaFile error: " + e.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * 按条件获取媒体文件的数量
     *
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public synchronized int getMediaNum(String whereClause, String[] whereArgs, StringBuffer errorMessage) {
        // Counts media rows matching the clause, built the same way as in deleteMediaFile. A query
        // failure also returns 0, so only errorMessage tells "no match" apart from "failed".
        errorMessage.setLength(0);

        int number = 0;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            Cursor cursor = null;
            try {
                String sql;
                if (TextUtils.isEmpty(whereClause)) {
                    sql = "select count(*) from media ";
                } else {
                    sql = "select count(*) from media " + (whereClause.contains("where") ? whereClause : " where  " + whereClause);
                }
                cursor = database.rawQuery(sql, whereArgs);
                // count(*) always yields one row. The loop reads it once and stops.
                while (cursor.moveToNext()) {
                    number = cursor.getInt(0);
                    break;
                }
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
        }
        return number;
    }

    /**
     * 获取某个图元下指定类型媒体文件的数量
     *
     * @return
     */
    public synchronized int getTypeMediaSizeByGalleryIdFromDb(String galleryId,int type, StringBuffer errorMessage) {
        // Counts the media rows of one gallery that have the given f_type. type is written into
        // the SQL with %d, so type 2 gives "... f_galleryid=? and f_type = 2", while galleryId is
        // bound as an argument. Returns 0 both when nothing matches and on failure.
        errorMessage.setLength(0);

        int totalSize = 0;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            Cursor cursor = null;
            try {
                String sql = "select count(*) as num from %s where f_galleryid=? and f_type = %d";
                cursor = database.rawQuery(String.format(Locale.getDefault(), sql, "media", type), new String[]{String.valueOf(galleryId)});
                while (cursor.moveToNext()) {
                    totalSize = cursor.getInt(0);
                    break;
                }
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                database.close();
            } finally {
                if (cursor != null) cursor.close();
                if (database != null) database.close();
            }
        }
        return totalSize;
    }

    /**
     * 图元的每类配置媒体是否都至少有一个
     *
     * @param galleryId
     * @return
     */
    public boolean isMediaMeetLimitCondition(String galleryId) {
        // The configuration is a fixed JSON array of six entries whose typetype values run from 1
        // to 6; fastjson parses it again on every call. The check requires at least one media row
        // of each typetype for the gallery. The amount values in the entries are not consulted, so
        // an entry with amount 3 passes with a single row.
        List<AutoMediaConfig> configs = JSON.parseArray("[{\"id\":\"a9f938af-759d-480f-94ff-0182b3ac073c\",\"type\":\"\u666f\u89c2\u7167\u7247\",\"color\":\"#0062FF\",\"amount\":\"1\",\"typetype\":1},{\"id\":\"97f846ee-2e67-4568-b114-18b49acec8a3\",\"type\":\"\u571f\u5c42\u539a\u5ea6\",\"color\":\"#00FF2F\",\"amount\":\"2\",\"typetype\":2},{\"id\":\"09d60fd4-33de-4db5-8919-ee5a4351fdde\",\"type\":\"\u571f\u58e4\u8d28\u5730\u5224\u65ad\u7167\u7247\",\"color\":\"#FFA600\",\"amount\":\"2\",\"typetype\":3},{\"id\":\"0ce8c792-8dd0-4911-aa5a-fc44085f0aca\",\"type\":\"\u571f\u58e4\u6837\u54c1\u7167\u7247\",\"color\":\"#D500FF\",\"amount\":\"2\",\"typetype\":4},{\"id\":\"80bcf257-81d3-4972-8dec-4589cd355232\",\"type\":\"\u751f\u7269\u591a\u6837\u6027\u53d6\u571f\u8fc7\u7a0b\",\"color\":\"#0D229A\",\"amount\":\"3\",\"typetype\":5},{\"id\":\"051fd89c-36cd-44eb-a6b0-2fe77e337826\",\"type\":\"\u751f\u7269\u591a\u6837\u6027\u6837\u54c1\u7167\u7247\",\"color\":\"#05871D\",\"amount\":\"3\",\"typetype\":6}]",
                AutoMediaConfig.class);
        // An empty or null parse result counts as not meeting the condition.
        if (CollectionUtil.isEmpty(configs)) {
            return false;
        }
        for (AutoMediaConfig config : configs) {
            // Each check goes through getMediaNum, which opens its own connection. A failed count
            // returns 0 and therefore reads as not met. Example: a gallery with media of typetypes
            // 1 to 5 but none of 6 returns false at the sixth entry.
            if (getMediaNum("f_galleryid = ? and f_typetype = " + config.getTypetype(), new String[]{galleryId}, new StringBuffer()) < 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized void execSQL(String sql) {
        // Runs arbitrary SQL text on a writable connection with no bound arguments and no catch,
        // so any exception from the statement reaches the caller.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.execSQL(sql);
            database.close();
        }
    }

    @Override
    public synchronized void deleteData(String exeSql) {
        // Behaves exactly like execSQL; what gets deleted is whatever exeSql says.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.execSQL(exeSql);
            database.close();
        }
    }

    @Override
    public synchronized void deleteData(String whereClause, String[] whereArgs) {
        // Deletes from this table only. A null whereClause deletes every row, the same as
        // deleteAllDatas.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            database.delete(tableName, whereClause, whereArgs);
            database.close();
        }
    }

    @Override
    public synchronized boolean insertData(ConfigTaskTuban taskTuban, StringBuffer errorMessage) {
        // Upsert of one record keyed by f_id: if a row with that id exists, the whole record goes
        // through updateData; otherwise it is inserted. Returns false, with the reason in
        // errorMessage, for a null record, a missing f_id field, a null handle, a conversion error
        // or a failed insert.
        errorMessage.setLength(0);

        boolean res = true;

        if (taskTuban == null) {
            errorMessage.append("需要保存的数据为空");
            res = false;
        } else {
            //判断是否有重复的数据id  解决重复插入数据
            String id = null;
            // The loop keeps the last field named f_id. id stays null only when no such field
            // exists; a field whose value is null yields String.valueOf's text "null", which is
            // then used as the id.
            for (TaskField field : taskTuban.getTaskFields()) {
                id = field.f_fieldname.equals("f_id") ? String.valueOf(field.getValue()) : id;
            }
            if (id == null) {
                errorMessage.append("需要保存的数据id为空");
                res = false;
            }else {
                // The duplicate check uses the where-clause variant of selectDatas, which rebuilds
                // records from the taskFields template. If that query fails it returns null, and
                // the record is treated as new. The nested call does not block because
                // synchronized locks on this instance are reentrant.
                List<ConfigTaskTuban> temp = selectDatas("f_id  =  ?", new String[]{id}, null, null, errorMessage);
                // On a duplicate, updateData writes every field of the record, nulls included,
                // over the existing row, and its result becomes this method's result.
                if(CollectionUtil.isNotEmpty(temp)) {
                    //如果重复 就进行修改
                    res = updateData(taskTuban," f_id  =? ",new String[]{id});
                }else {
                    SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    if (database != null) {
                        database.enableWriteAheadLogging();
                        try {
                            ContentValues contentValues = new ContentValues();
                            for (TaskField field : taskTuban.getTaskFields()) {
                                Log.i("haha", "insertData: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                                // A null value is stored as SQL NULL whatever the field type is.
                                if (field.getValue() == null) {
                                    contentValues.putNull(field.f_fieldname);
                                } else {
                                    // f_fieldtype holds either a type name or a numeric code. Text
                                    // types and codes 1, 2, 4, 5, 6, 9 and 10 are put as String;
                                    // int, int4 and code 8 as int; double, decimal and codes 3 and
                                    // 7 as double; blob as byte[]; anything else as its toString.
                                    // The String and byte[] casts and Double.parseDouble throw on
                                    // a mismatched value, such as an Integer in a varchar field,
                                    // which ends in the catch with the exception message.
                                    switch (field.f_fieldtype) {
                                        case "varchar":
                                        case "text":
                                        case "geometry":
                                        case "1":
                                        case "2":
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "9":
                                        case "10":
                                        case "timestamp":
                                            contentValues.put(field.f_fieldname, (String) field.getValue());
                                            break;
                                        case "int":
                                        case "int4":
                                        case "8":
                                            // The value's text is handed to StringUtil.getInt with
                                            // 0 as the default argument.
                                            contentValues.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                            break;
                                        case "double":
                                        case "decimal":
                                        case "3":
                                        case "7":
                                            contentValues.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                            break;
                                        case "blob":
                                            contentValues.put(field.f_fieldname, (byte[]) field.getValue());
                                            break;
                                        default:
                                            contentValues.put(field.f_fieldname, field.getValue().toString());
                                            break;
                                    }
                                }
                            }
                            Log.i("haha", "insertData: " + contentValues.toString());
                            // insert returns -1 when SQLite rejects the row, for example on a
                            // constraint, and that is reported as a failed insert.
                            long i = database.insert(tableName, null, contentValues);
                            database.close();
                            if (i == -1) {
                                errorMessage.append("插入数据失败!");
                                res = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMessage.append(e.getMessage());
                            res = false;
                            database.close();
                        }
                    } else {
                        errorMessage.append("打开数据库失败!");
                        res = false;
                    }
                }
            }
        }

        return res;
    }

    @Override
    public synchronized boolean updateData(ConfigTaskTuban taskTuban, String whereClause, String[] whereArgs) {
        // Writes every field of the record, including nulls, onto the rows matched by whereClause.
        // Unlike updateDatas, it applies no registered-field filter and no outwork rules. Returns
        // false only for a null handle or an exception during conversion or update; matching zero
        // rows still returns true.
        boolean res = true;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                ContentValues contentValues = new ContentValues();
                for (TaskField field : taskTuban.getTaskFields()) {
                    Log.i("haha", "updateData: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                    if (field.getValue() == null) {
                        contentValues.putNull(field.f_fieldname);
                    } else {
                        // Same type mapping as in insertData.
                        switch (field.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                contentValues.put(field.f_fieldname, (String) field.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                contentValues.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                contentValues.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                break;
                            case "blob":
                                contentValues.put(field.f_fieldname, (byte[]) field.getValue());
                                break;
                            default:
                                contentValues.put(field.f_fieldname, field.getValue().toString());
                                break;
                        }
                    }
                }
                Log.i("haha", "updateData: " + contentValues.toString());
                database.update(tableName, contentValues, whereClause, whereArgs);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                database.close();
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    @Override
    public synchronized boolean updateData(SQLiteDatabase mainDatabase, ConfigTaskTuban taskTuban, String whereClause, String[] whereArgs) {
        // Same conversion and update as the other updateData, but on the caller's open database,
        // which stays open so the write can share the caller's connection or transaction.
        boolean res = true;

        if (mainDatabase != null) {
            try {
                ContentValues contentValues = new ContentValues();
                for (TaskField field : taskTuban.getTaskFields()) {
                    Log.i("haha", "updateData2: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                    if (field.getValue() == null) {
                        contentValues.putNull(field.f_fieldname);
                    } else {
                        // Same type mapping as in insertData.
                        switch (field.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                            case "1":
                            case "2":
                            case "4":
                            case "5":
                            case "6":
                            case "9":
                            case "10":
                            case "timestamp":
                                contentValues.put(field.f_fieldname, (String) field.getValue());
                                break;
                            case "int":
                            case "int4":
                            case "8":
                                contentValues.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                break;
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                                contentValues.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                break;
                            case "blob":
                                contentValues.put(field.f_fieldname, (byte[]) field.getValue());
                                break;
                            default:
                                contentValues.put(field.f_fieldname, field.getValue().toString());
                                break;
                        }
                    }
                }
                Log.i("haha", "updateData2: " + contentValues.toString());
                mainDatabase.update(tableName, contentValues, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }
        } else {
            res = false;
        }

        return res;
    }

    @Override
    public synchronized boolean insertDatas(List<ConfigTaskTuban> taskTubans, StringBuffer errorMessage) {
        // Inserts a whole batch inside one transaction. The transaction is marked successful only
        // when every record has an f_id field and every insert succeeds; otherwise the finally
        // block ends it unmarked, which rolls back every insert of the batch. There is no
        // duplicate check here, so an id that already exists fails the whole batch if the table
        // enforces uniqueness on f_id. An empty list commits an empty transaction and returns
        // true.
        errorMessage.setLength(0);

        boolean res = true;

        if (taskTubans == null) {
            errorMessage.append("需要保存的数据为空");
            res = false;
        } else {
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (database != null) {
                    database.enableWriteAheadLogging();
                    database.beginTransaction();
                    for (ConfigTaskTuban taskTuban : taskTubans) {
                        ContentValues contentValues = new ContentValues();
                        List<TaskField> fields = taskTuban.getTaskFields();  //获取新字段值列表
                        //判断是否有重复的数据id  解决重复插入数据
                        String id = null;
                        // Same last-match id lookup as in insertData. A record without an f_id
                        // field stops the loop and leads to a rollback.
                        for (TaskField field : taskTuban.getTaskFields()) {
                            id = field.f_fieldname.equals("f_id") ? String.valueOf(field.getValue()) : id;
                        }
                        if (id == null) {
                            errorMessage.append("需要保存的数据id为空");
                            res = false;
                            break;
                        }


                        for (TaskField field : fields) {
                            Log.i("haha", "insertDatas: 字段名： " + field.f_fieldname + ", 字段值：" + field.getValue() + ", 字段类型：" + field.f_fieldtype);
                            if (field.getValue() == null) {
                                contentValues.putNull(field.f_fieldname);
                            } else {
                                // Same type mapping as in insertData. A conversion exception goes
                                // to the catch, and the finally block then rolls back the batch.
                                switch (field.f_fieldtype) {
                                    case "varchar":
                                    case "text":
                                    case "geometry":
                                    case "1":
                                    case "2":
                                    case "4":
                                    case "5":
                                    case "6":
                                    case "9":
                                    case "10":
                                    case "timestamp":
                                        contentValues.put(field.f_fieldname, (String) field.getValue());
                                        break;
                                    case "int":
                                    case "int4":
                                    case "8":
                                        contentValues.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                        break;
                                    case "double":
                                    case "decimal":
                                    case "3":
                                    case "7":
                                        contentValues.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                        break;
                                    case "blob":
                                        contentValues.put(field.f_fieldname, (byte[]) field.getValue());
                                        break;
                                    default:
                                        contentValues.put(field.f_fieldname, field.getValue().toString());
                                        break;
                                }
                            }
                        }
                        Log.i("haha", "insertDatas: " + contentValues.toString());
                        // An insert result of -1 marks the batch as failed and stops the loop; the
                        // finally block then discards every insert made by this call.
                        long i = database.insert(tableName, null, contentValues);
                        if (i == -1) {
                            errorMessage.append("插入数据失败!");
                            res = false;
                            break;
                        }
                    }
                    //全部成功时才提交事务
                    if (res) {
                        // endTransaction here commits, so the finally block finds no open
                        // transaction and only closes the connection.
                        database.setTransactionSuccessful();
                        database.endTransaction();
                    }
                } else {
                    errorMessage.append("打开数据库失败!");
                    res = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage.append(e.getMessage());
                res = false;
            } finally {
                if (database != null) {
                    // A transaction is still open here only after a failure, and ending it
                    // unmarked discards the batch.
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                    database.close();
                }
            }
        }


        return res;
    }

    @Override
    public boolean checkIsMyCreate(String id) {
        // Returns true only when the row's f_ismycreate reads as 1. A missing row or any exception
        // gives false, and when several rows share the id the last one decides. Unlike most
        // methods here, it is not synchronized.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        boolean isCreate = false;
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                Cursor cursor = database.rawQuery("SELECT f_ismycreate FROM " + tableName + " WHERE f_id = ?", new String[]{id});
                int flag = 0;
                while (cursor.moveToNext()) {
                    flag = cursor.getInt(cursor.getColumnIndex("f_ismycreate"));
                }
                cursor.close();
                isCreate = flag == 1;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        }
        return isCreate;
    }

    @Override
    public synchronized boolean insertWithUpadateDatas(List<ConfigTaskTuban> taskTubans, StringBuffer errorMessage) {
        // Batch import that inserts new records and, for records already present, updates only
        // f_ismy, leaving the other columns of existing rows untouched. The inserts run in one
        // transaction that is committed even when single inserts fail, so errorMessage can list
        // failures while the method still returns true. The f_ismy updates follow after the
        // commit.
        errorMessage.setLength(0);

        boolean res = true;

        if (taskTubans != null) {
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (database != null) {

                    //获取字段名
                    cursor = database.rawQuery("select f_fieldname from task_fields where f_tablename = '" + tableName + "'", null);
                    Set<String> knownFields = new HashSet<>();
                    while (cursor.moveToNext()) {
                        knownFields.add(cursor.getString(0));
                    }
                    cursor.close();

                    database.enableWriteAheadLogging();
                    database.beginTransaction();
                    List<ConfigTaskTuban> needUpdateTask = new ArrayList<>();
                    for (ConfigTaskTuban taskTuban : taskTubans) {
                        ContentValues contentValues = new ContentValues();
                        List<TaskField> fields = taskTuban.getTaskFields();  //获取新字段值列表
                        //判断是否有重复的数据id  解决重复插入数据
                        String id = null;
                        // Unlike insertData, this takes the first field named f_id and stops
                        // looking.
                        for (TaskField field : taskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_id")) {
                                id = String.valueOf(field.getValue());
                                break;
                            }
                        }
                        if (id == null) {
                            errorMessage.append("需要保存的数据id为空");
                            // Returning here skips setTransactionSuccessful, so the finally block
                            // ends the transaction unmarked and the records inserted so far in
                            // this call are rolled back.
                            return false;
                        }

                        //查重 已存在的数据稍后只更新f_ismy
                        boolean exists = false;
                        //数据量小于1000时才查重
                        if(taskTubans.size() < 1000) {
                            // For batches of 1000 or more records, exists stays false for every
                            // record, so existing ids also go to insert. Depending on the table's
                            // constraints, such an insert either fails and is noted in
                            // errorMessage or adds a second row. A failed existence query likewise
                            // counts as not existing.
                            String sql = "select f_id from " + tableName + " where f_id  =  ?";
                            Cursor existCursor = null;
                            try {
                                existCursor = database.rawQuery(sql, new String[]{id});
                                exists = existCursor.moveToNext();
                            } catch (Exception e) {
                                errorMessage.append(e.getMessage());
                            } finally {
                                if (existCursor != null) {
                                    existCursor.close();
                                }
                            }
                        }

                        if(exists) {
                            needUpdateTask.add(taskTuban);
                        }else {
                            for (TaskField field : fields) {
                                // Null values and unregistered fields are left out of the
                                // ContentValues, so those columns take their SQL default rather
                                // than an explicit NULL.
                                if (field.getValue() != null && knownFields.contains(field.f_fieldname)) {
                                    // Same type mapping as in insertData.
                                    switch (field.f_fieldtype) {
                                        case "varchar":
                                        case "text":
                                        case "geometry":
                                        case "1":
                                        case "2":
                                        case "4":
                                        case "5":
                                        case "6":
                                        case "9":
                                        case "10":
                                        case "timestamp":
                                            contentValues.put(field.f_fieldname, (String) field.getValue());
                                            break;
                                        case "int":
                                        case "int4":
                                        case "8":
                                            contentValues.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                            break;
                                        case "double":
                                        case "decimal":
                                        case "3":
                                        case "7":
                                            contentValues.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                            break;
                                        case "blob":
                                            contentValues.put(field.f_fieldname, (byte[]) field.getValue());
                                            break;
                                        default:
                                            contentValues.put(field.f_fieldname, field.getValue().toString());
                                            break;
                                    }
                                }
                            }
                            long i = database.insert(tableName, null, contentValues);

                            // A failed insert is noted in errorMessage but neither stops the batch
                            // nor changes the result.
                            if (i == -1) {
                                errorMessage.append("插入数据失败!");
                            }
                        }
                    }

                    // The commit happens before any f_ismy update, so the updates below run
                    // outside the transaction on the same still-open connection.
                    database.setTransactionSuccessful();
                    database.endTransaction();

                    if(CollectionUtil.isNotEmpty(needUpdateTask)) {
                        for (ConfigTaskTuban taskTuban : needUpdateTask) {
                            String id = null;
                            int ismy = 0;
                            // For each existing record, id and f_ismy come from the last matching
                            // fields. The f_ismy text goes through StringUtil.getInt with default
                            // 0, and only a non-zero value is written, so a record whose f_ismy is
                            // 0 or absent leaves the stored value alone. Example: f_ismy "1" on an
                            // existing id sets that row's f_ismy to 1.
                            for (TaskField field : taskTuban.getTaskFields()) {
                                id = field.f_fieldname.equals("f_id") ? String.valueOf(field.getValue()) : id;
                                ismy = field.f_fieldname.equals("f_ismy") ? StringUtil.getInt(String.valueOf(field.getValue()), 0) : ismy;
                            }
                            if(!TextUtils.isEmpty(id) && ismy != 0) {
                                // updateIsmy runs on the connection this method opened. The first
                                // failure stops the remaining updates and becomes the method's
                                // result.
                                res = updateIsmy(database,ismy," f_id  =? ", new String[]{id});
                                if(!res) {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    errorMessage.append("打开数据库失败!");
                    res = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage.append(e.getMessage());
                res = false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null) {
                    if (database.inTransaction()) {
                        database.endTransaction();
                    }
                    database.close();
                }
            }
        } else {
            errorMessage.append("需要保存的数据为空");
            res = false;
        }

        return res;
    }

    /**
     * 批量更新数据，不存在的数据在 isAssign 为 true 时插入
     * @param taskTubans 需要更新的数据
     * @param errorMessage
     * @param taskType   任务类型
     * @param taskMessageAction
     * @return
     */
    @Override
    public synchronized boolean updateDatas(List<ConfigTaskTuban> taskTubans,int taskType,int taskMessageAction, boolean isAssign, StringBuffer errorMessage) {
        // Batch update keyed by f_id, with no transaction, so each statement takes effect as soon
        // as it runs. Existing rows receive only the fields their inner/outer flags allow. Missing
        // rows are inserted with all registered fields when isAssign is true and skipped
        // otherwise. A record without an f_id field stops the loop with false, leaving the records
        // before it already written.
        errorMessage.setLength(0);

        boolean res = true;
        SQLiteDatabase database = null;
        Cursor cursor = null;

        if (taskTubans != null) {
            try {
                database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                database.enableWriteAheadLogging();

                //获取字段名
                cursor = database.rawQuery("select f_fieldname from task_fields where f_tablename = '" + tableName + "'", null);
                Set<String> knownFields = new HashSet<>();
                while (cursor.moveToNext()) {
                    knownFields.add(cursor.getString(0));
                }
                cursor.close();


                for (ConfigTaskTuban taskTuban : taskTubans) {
                    ContentValues contentValues = new ContentValues();
                    List<TaskField> fields = taskTuban.getTaskFields();  //获取新字段值列表
                    //判断是否有id
                    String id = null;
                    for (TaskField field : taskTuban.getTaskFields()) {
                        id = field.f_fieldname.equals("f_id") ? String.valueOf(field.getValue()) : id;
                        //任务类型为2且为分配操作时 强制将f_ismy置1
                        if(taskType == 2 && taskMessageAction == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                            // The flag is written into the caller's own TaskField object, so the
                            // record passed in changes too. Example: taskType 2 with the
                            // ACTION_ASSIGN action turns any f_ismy value into 1 before it is
                            // stored.
                            if(field.f_fieldname.equals("f_ismy")) {
                                field.setValue(1);
                            }
                        }
                    }
                    if (id == null) {
                        errorMessage.append("需要保存的数据id为空");
                        res = false;
                        break;
                    }

                    //对应id字段进行更新
                    cursor = database.rawQuery("select * from " + tableName + " where f_id  =  ?", new String[]{id});
                    // isNotNewTuban becomes true when any row has this f_id. The cursor variable
                    // is reused for each record, and whichever cursor is left open is closed in
                    // the finally block.
                    boolean isNotNewTuban = false;
                    while (cursor.moveToNext()) {
                        isNotNewTuban = true;
                    }
                    cursor.close();

                    for (TaskField field : fields) {
                        boolean canHandle = true;
                        //否则 不是新图斑、则如果是外业字段则不进行操作
                        //根据定制的字段获得是否是外业参数并取结果
                        if (isNotNewTuban) {
                            // Flag rules for an existing row: a non-zero f_fieldinneroutersys
                            // decides by its lowest bit, so 1 or 3 means the field is written and
                            // 2 means it is skipped. When that value is 0, f_isoutwork 1 skips the
                            // field. Fields of new rows are always eligible.
                            if (field.f_fieldinneroutersys != 0) {
                                if ((field.f_fieldinneroutersys & 1) != 1) {
                                    canHandle = false;
                                }
                            } else {
                                if (field.f_isoutwork == 1) {
                                    canHandle = false;
                                }
                            }
                            //任务类型为2且为分配操作时 强制将f_ismy置1
                            if(taskType == 2 && taskMessageAction == PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()) {
                                // In the assign case, f_ismy is written even when the flag rules
                                // above would skip it.
                                if(field.f_fieldname.equals("f_ismy")) {
                                    field.setValue(1);
                                    canHandle = true;
                                }
                            }
                        } else {
                            canHandle = true;
                        }
                        // Unlike insertWithUpadateDatas, a null value in an eligible, registered
                        // field is written here as SQL NULL, which clears the stored value.
                        if (canHandle && knownFields.contains(field.f_fieldname)) {
                            if (field.getValue() == null) {
                                contentValues.putNull(field.f_fieldname);
                            } else {
                                // Same type mapping as in insertData. A conversion exception
                                // aborts the remaining records and the method returns false.
                                switch (field.f_fieldtype) {
                                    case "varchar":
                                    case "text":
                                    case "geometry":
                                    case "1":
                                    case "2":
                                    case "4":
                                    case "5":
                                    case "6":
                                    case "9":
                                    case "10":
                                    case "timestamp":
                                        contentValues.put(field.f_fieldname, (String) field.getValue());
                                        break;
                                    case "int":
                                    case "int4":
                                    case "8":
                                        contentValues.put(field.f_fieldname, StringUtil.getInt(field.getValue() == null ? "" : String.valueOf(field.getValue()), 0));
                                        break;
                                    case "double":
                                    case "decimal":
                                    case "3":
                                    case "7":
                                        contentValues.put(field.f_fieldname, Double.parseDouble(String.valueOf(field.getValue())));
                                        break;
                                    case "blob":
                                        contentValues.put(field.f_fieldname, (byte[]) field.getValue());
                                        break;
                                    default:
                                        contentValues.put(field.f_fieldname, field.getValue().toString());
                                        break;
                                }
                            }
                        }
                    }

                    //如果找到对应id数据 直接更新
                    if (isNotNewTuban) {
                        // Existing rows are matched by f_id alone, so every row sharing that id
                        // receives the same values.
                        long i = database.update(tableName, contentValues, " f_id  =? ", new String[]{id});
                        if (i == -1) {
                            errorMessage.append("更新数据失败!");
                        }
                        //否则，找不到 进行插入
                    } else {
                        // Without isAssign, a record whose id is absent is dropped: it is neither
                        // inserted nor reported.
                        if (isAssign) {
                            long i = database.insert(tableName, null, contentValues);
                            if (i == -1) {
                                errorMessage.append("插入数据失败!");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage.append(e.getMessage());
                res = false;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        } else {
            errorMessage.append("需要更新的数据为空");
            return false;
        }
        return res;
    }

    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String sql, StringBuffer errorMessage) {
        // Runs a caller-written statement on a read-only connection and turns each row into a
        // ConfigTaskTuban holding a fresh copy of the field template; every template field is read
        // from the result by column name. Returns an empty list when no rows match, and null with
        // the message on any exception.
        errorMessage.setLength(0);

        SQLiteDatabase database = null;
        List<ConfigTaskTuban> taskTubans = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            database.enableWriteAheadLogging();
            taskTubans = new ArrayList<>();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                // copyTaskFiled gives each row its own TaskField objects. Without it, every record
                // would share the template objects and end up holding the last row's values.
                taskTuban.setTaskFields(copyTaskFiled());
                for (TaskField field : taskTuban.getTaskFields()) {
                    // Text names and codes 1, 2, 4, 5, 6, 9 and 10 are read as strings; int, int4
                    // and code 8 as int; double, decimal and codes 3 and 7 as double; blob as
                    // bytes. A field whose type matches none of these gets no value in this
                    // variant, whereas the where-clause variants read it as a string.
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1")|| field.f_fieldtype.equals("2")|| field.f_fieldtype.equals("4")|| field.f_fieldtype.equals("5")|| field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")|| field.f_fieldtype.equals("10") || field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("text")|| field.f_fieldtype.equals("geometry") || field.f_fieldtype.equals("1")|| field.f_fieldtype.equals("2")|| field.f_fieldtype.equals("4")|| field.f_fieldtype.equals("5")|| field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9") || field.f_fieldtype.equals("10")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6") || field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int4") || field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("decimal") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor.getColumnIndex(field.f_fieldname)));
                    }
                }
                taskTubans.add(taskTuban);
            }
            cursor.close();
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return taskTubans;
    }

    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(SQLiteDatabase mainDatabase, String sql, StringBuffer errorMessage) {
        // Same row mapping as selectDatas(sql), but on the caller's database, which stays open. A
        // null mainDatabase returns null with an empty errorMessage, the same result as a failure,
        // so only the message tells the two apart.
        errorMessage.setLength(0);

        List<ConfigTaskTuban> taskTubans = null;
        Cursor cursor = null;
        if(mainDatabase != null) {
            try {
                taskTubans = new ArrayList<>();
                cursor = mainDatabase.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                    taskTuban.setTaskFields(copyTaskFiled());
                    for (TaskField field : taskTuban.getTaskFields()) {
                        if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("1")|| field.f_fieldtype.equals("2")|| field.f_fieldtype.equals("4")|| field.f_fieldtype.equals("5")|| field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")|| field.f_fieldtype.equals("10") || field.f_fieldtype.equals("timestamp")) {
                            field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                        } else if (field.f_fieldtype.equals("text")|| field.f_fieldtype.equals("geometry") || field.f_fieldtype.equals("1")|| field.f_fieldtype.equals("2")|| field.f_fieldtype.equals("4")|| field.f_fieldtype.equals("5")|| field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9") || field.f_fieldtype.equals("10")) {
                            field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                        } else if (field.f_fieldtype.equals("int4") || field.f_fieldtype.equals("8")) {
                            field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                        } else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("6") || field.f_fieldtype.equals("8")) {
                            field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                        } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                            field.setValue(cursor.getDouble(cursor.getColumnIndex(field.f_fieldname)));
                        } else if (field.f_fieldtype.equals("decimal") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                            field.setValue(cursor.getDouble(cursor.getColumnIndex(field.f_fieldname)));
                        } else if (field.f_fieldtype.equals("blob")) {
                            field.setValue(cursor.getBlob(cursor.getColumnIndex(field.f_fieldname)));
                        }
                    }
                    taskTubans.add(taskTuban);
                }
                cursor.close();
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                return null;
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return taskTubans;
    }

    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy, StringBuffer errorMessage) {
        // Structured query on this table through SQLiteDatabase.query with no having clause. Every
        // template field is still read by name, so a non-null columns array has to include all of
        // them. Field types not recognised here are read as strings.
        errorMessage.setLength(0);

        SQLiteDatabase database = null;
        List<ConfigTaskTuban> taskTubans = null;
        Cursor cursor = null;

        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            database.enableWriteAheadLogging();
            taskTubans = new ArrayList<>();
            cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, null, orderBy);
            while (cursor.moveToNext()) {
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                taskTuban.setTaskFields(copyTaskFiled());
                for (TaskField field : taskTuban.getTaskFields()) {
                    if (field.f_fieldtype.equals("varchar") || field.f_fieldtype.equals("geometry") || field.f_fieldtype.equals("text") || field.f_fieldtype.equals("1")|| field.f_fieldtype.equals("2")|| field.f_fieldtype.equals("4")|| field.f_fieldtype.equals("5")|| field.f_fieldtype.equals("6")|| field.f_fieldtype.equals("9")|| field.f_fieldtype.equals("10") || field.f_fieldtype.equals("timestamp")) {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("int") || field.f_fieldtype.equals("int4") || field.f_fieldtype.equals("8")) {
                        field.setValue(cursor.getInt(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("double") || field.f_fieldtype.equals("decimal") || field.f_fieldtype.equals("3") || field.f_fieldtype.equals("7")) {
                        field.setValue(cursor.getDouble(cursor.getColumnIndex(field.f_fieldname)));
                    } else if (field.f_fieldtype.equals("blob")) {
                        field.setValue(cursor.getBlob(cursor.getColumnIndex(field.f_fieldname)));
                    } else {
                        field.setValue(cursor.getString(cursor.getColumnIndex(field.f_fieldname)));
                    }
                }
                taskTubans.add(taskTuban);
            }
            cursor.close();
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return taskTubans;
    }

    /**
     * 查询所有图斑 并解析大对象
     *
     * @param whereClause sql
     * @param limitClause limit
     * @param sort        排序字段
     * @return
     */
    @Override
    public synchronized List<ConfigTaskTuban> selectDatas(String whereClause, String[] args, String sort, String limitClause, StringBuffer errorMessage) {
        // Builds "select * from" this table with optional where, order-by and limit parts, and
        // binds args. Example: whereClause "f_status = ?", sort "f_time desc" and limitClause
        // "limit 20" give roughly "select * from <table>  where f_status = ?  order by f_time desc
        // limit 20".
        errorMessage.setLength(0);

        SQLiteDatabase database = null;
        List<ConfigTaskTuban> taskTubans = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            database.enableWriteAheadLogging();
            taskTubans = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("select * from ");
            stringBuilder.append(tableName);
            stringBuilder.append(" ");
            // whereClause is appended, with a where keyword in front, only when it is non-empty
            // and does not contain the word where.
            if (!TextUtils.isEmpty(whereClause) && !whereClause.contains("where")) {
                stringBuilder.append(" where ")
                        .append(whereClause)
                        .append(" ");
            }
            if (!TextUtils.isEmpty(sort)) {
                // A sort that already contains "order by" is appended as written; otherwise the
                // keyword is prefixed.
                if (!sort.contains("order by")) {
                    stringBuilder.append(" order by ")
                            .append(sort)
                            .append(" ");
                } else {
                    stringBuilder.append(sort);
                }
            }

            String sql = !TextUtils.isEmpty(limitClause) ? stringBuilder.append(" ").append(limitClause).toString() : stringBuilder.toString();

            cursor = database.rawQuery(sql, args);

            TaskField temp;
            while (cursor.moveToNext()) {
                ConfigTaskTuban taskTuban = new ConfigTaskTuban();
                taskTuban.setTaskFields(copyTaskFiled());
                // With an empty template, each record is added with an empty field list.
                if (taskTuban.getTaskFields() != null && taskTuban.getTaskFields().size() > 0) {
                    int size = taskTuban.getTaskFields().size();

                    for (int i = 0; i < size; i++) {
                        temp = taskTuban.getTaskFields().get(i);
                        if (temp.f_fieldtype.equals("varchar") || temp.f_fieldtype.equals("geometry") || temp.f_fieldtype.equals("text") || temp.f_fieldtype.equals("1")|| temp.f_fieldtype.equals("2")|| temp.f_fieldtype.equals("4")|| temp.f_fieldtype.equals("5")|| temp.f_fieldtype.equals("6")|| temp.f_fieldtype.equals("9")|| temp.f_fieldtype.equals("10") || temp.f_fieldtype.equals("timestamp")) {
                            temp.setValue(cursor.getString(cursor.getColumnIndex(temp.f_fieldname)));
                        } else if (temp.f_fieldtype.equals("int") || temp.f_fieldtype.equals("int4") || temp.f_fieldtype.equals("8")) {
                            temp.setValue(cursor.getInt(cursor.getColumnIndex(temp.f_fieldname)));
                        } else if (temp.f_fieldtype.equals("double") || temp.f_fieldtype.equals("decimal") || temp.f_fieldtype.equals("3") || temp.f_fieldtype.equals("7")) {
                            temp.setValue(cursor.getDouble(cursor.getColumnIndex(temp.f_fieldname)));
                        } else if (temp.f_fieldtype.equals("blob")) {
                            temp.setValue(cursor.getBlob(cursor.getColumnIndex(temp.f_fieldname)));
                        } else {
                            temp.setValue(cursor.getString(cursor.getColumnIndex(temp.f_fieldname)));
                        }
                    }
                }
                taskTubans.add(taskTuban);
            }
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return taskTubans;
    }

    /**
     * 更新媒体数据
     *
     * @param media       图片实体
     * @param whereClause 媒体更新条件
     * @param whereArgs   媒体更新条件
     * @return
     */
    @Override
    public synchronized boolean updateMedia(Media media, String whereClause, String[] whereArgs) {
        // Overwrites every listed media column, f_id included, on the rows matched by whereClause
        // with the values from media. Returns true once the update runs, however many rows
        // matched, and false on any exception.
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_id", media.getId());
                values.put("f_galleryid", media.getGalleryOrDailyTaskId());
                values.put("f_type", media.getType());
                values.put("f_time", media.getTime());
                values.put("f_localpath", media.getLocalPath());
                values.put("f_lon", media.getLon());
                values.put("f_lat", media.getLat());
                values.put("f_azimuth", media.getAzimuth());
                values.put("f_pitch", media.getPitch());
                values.put("f_shape", media.getShape());
                values.put("f_videorecord", media.getVideorecord());
                values.put("f_serverpath", media.getServerpath());
                values.put("f_mediatimelength", media.getTimeLength());
                values.put("f_mediasize", media.getMediaSize());
                // Booleans are stored as 1 or 0, which matches how selectMedias reads f_mark and
                // f_isApply back with == 1.
                values.put("f_mark", media.isMark() ? 1 : 0);
                values.put("f_typetype", media.getTypeType());
                values.put("f_isApply", media.isApplied() ? 1 : 0);
                values.put("f_fileid", media.getFileId());
                values.put("f_downloadurl", media.getDownloadUrl());
                database.update("media", values, whereClause, whereArgs);
                database.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 更新媒体类型
     *
     * @param type        类型
     * @param whereClause 媒体更新条件
     * @param whereArgs   媒体更新条件
     * @return
     */
    public synchronized boolean updateMediaType(int type, String whereClause, String[] whereArgs) {
        // Changes only f_type on the matched media rows; the result follows the same rules as
        // updateMedia.
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_type", type);
                database.update("media", values, whereClause, whereArgs);
                database.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 更新媒体大类
     *
     * @param typetype    类型
     * @param whereClause 媒体更新条件
     * @param whereArgs   媒体更新条件
     * @return
     */
    public synchronized boolean updateMediaTypetype(int typetype, String whereClause, String[] whereArgs) {
        // Changes only f_typetype, the column that isMediaMeetLimitCondition counts per configured
        // entry; the result follows the same rules as updateMedia.
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_typetype", typetype);
                database.update("media", values, whereClause, whereArgs);
                database.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 更新媒体数据状态
     *
     * @param isApply     是否应用
     * @param whereClause 媒体更新条件
     * @param whereArgs   媒体更新条件
     * @return
     */
    @Override
    public synchronized boolean updateMediaStatus(boolean isApply, String whereClause, String[] whereArgs) {
        // Sets f_isApply to 1 or 0 on the matched media rows; the result follows the same rules as
        // updateMedia.
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_isApply", isApply ? 1 : 0);
                database.update("media", values, whereClause, whereArgs);
                database.close();
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 更新f_ismy
     *
     * @param ismy
     */
    @Override
    public synchronized boolean updateIsmy(SQLiteDatabase database, int ismy, String whereClause, String[] whereArgs) {
        // Writes f_ismy on the caller's connection without opening or closing it, which lets
        // insertWithUpadateDatas keep using its handle after the commit. Returns true once update
        // runs, even if no rows matched.
        boolean res = false;
        if (database != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("f_ismy", ismy);
                database.update(tableName, values, whereClause, whereArgs);
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 更新f_ismy
     *
     * @param ismy
     */
    public synchronized boolean updateIsmy(int ismy, String whereClause, String[] whereArgs) {
        // Standalone form of the same f_ismy update that opens and closes its own connection.
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                ContentValues values = new ContentValues();
                values.put("f_ismy", ismy);
                database.update(tableName, values, whereClause, whereArgs);
                database.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将状态为1的数据更新为2
     */
    public synchronized boolean updateLqStatus() {
        // Moves every row of this table with f_status 1 to status 2 in a single update. Rows in
        // status 2 are what selectNotStartDatasSize counts.
        try {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();

                ContentValues contentValues = new ContentValues();
                contentValues.put("f_status", 2);
                database.update(tableName, contentValues, "f_status = ?", new String[]{"1"});

                database.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 插入单个媒体数据
     *
     * @param media
     * @return
     */
    @Override
    public synchronized boolean insertMedia(Media media, StringBuffer msg) {
        // Inserts one media row built from media, first filling in the file size when it is
        // unknown. The result is false only when an exception is thrown.
        SQLiteDatabase database = null;
        msg.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                //本地图片大小 单位KB
                if (media.getMediaSize() == 0 && !TextUtils.isEmpty(media.getLocalPath())) {
                    media.setMediaSize(FileUtil.getFileSize(media.getLocalPath()) / 1024L);
                }
                ContentValues values = new ContentValues();
                values.put("f_id", media.getId());
                values.put("f_galleryid", media.getGalleryOrDailyTaskId());
                values.put("f_type", media.getType());
                values.put("f_time", media.getTime());
                values.put("f_localpath", media.getLocalPath());
                values.put("f_lon", media.getLon());
                values.put("f_lat", media.getLat());
                values.put("f_azimuth", media.getAzimuth());
                values.put("f_pitch", media.getPitch());
                values.put("f_shape", media.getShape());
                values.put("f_videorecord", media.getVideorecord());
                values.put("f_serverpath", media.getServerpath());
                values.put("f_mediatimelength", media.getTimeLength());
                values.put("f_mediasize", media.getMediaSize());
                values.put("f_mark", media.isMark() ? 1 : 0);
                values.put("f_typetype", media.getTypeType());
                values.put("f_isApply", media.isApplied() ? 1 : 0);
                values.put("f_fileid", media.getFileId());
                values.put("f_downloadurl", media.getDownloadUrl());
                database.insert("media", null, values);
                database.close();
            }
        } catch (Exception e) {
            return false;
        } finally {
            // On success the try block already closed the handle. This close matters on the
            // exception path, where the handle may still be open.
            if (null != database && database.isOpen()) {
                database.close();
            }
        }
        return true;
    }

    /**
     * 查询所有媒体数据
     *
     * @param sql
     * @return
     */
    @Override
    public synchronized List<Media> selectMedias(String sql, StringBuffer errorMessage) {
        // Runs caller SQL on a read-only connection and maps each row to a Media; every column
        // read below has to be in the result. On failure it returns null with the message. The
        // open happens before the try, so an exception while opening propagates to the caller.
        errorMessage.setLength(0);

        List<Media> medias = null;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                medias = new ArrayList<>();
                Cursor cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));

                    //FLY
                    new Fly2DMediaStore(mContext, database).fillMedia(cursor, media, errorMessage);
                    new Fly3DMediaStore(mContext, database).fillMedia(cursor, media, errorMessage);
                    medias.add(media);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                database.close();
                medias = null;
            }
        }
        return medias;
    }


    /**
     * 查询所有媒体数据
     *
     * @param whereClause
     * @param whereArgs
     * @param sortBy
     * @return
     */
    @Override
    public synchronized List<Media> selectMedias(String whereClause, String[] whereArgs, String sortBy, String limitClause, StringBuffer errorMessage) {
        // Builds the media query from optional where, sort and limit parts and binds whereArgs.
        // limitClause is appended with no separating space, so it has to bring its own, as in "
        // limit 10".
        errorMessage.setLength(0);

        List<Media> medias = null;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                medias = new ArrayList<>();
                String sql = "select * from media ";
                if (!TextUtils.isEmpty(whereClause)) {
                    sql = "select * from media " + (whereClause.contains("where") ? whereClause : " where  " + whereClause);
                }
                if (!TextUtils.isEmpty(sortBy)) {
                    // A sort containing "order" is appended as written, so it needs its own
                    // leading space, as in " order by f_time desc". Otherwise " order by " is
                    // prefixed, so "f_time desc" works as is.
                    if (!sortBy.contains("order")) {
                        sql += " order by " + sortBy;
                    } else {
                        sql += sortBy;
                    }
                }

                if (!TextUtils.isEmpty(limitClause)) {
                    sql += limitClause;
                }
                Cursor cursor = database.rawQuery(sql, whereArgs);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));

                    //FLY
                    new Fly2DMediaStore(mContext, database).fillMedia(cursor, media, errorMessage);
                    new Fly3DMediaStore(mContext, database).fillMedia(cursor, media, errorMessage);
                    medias.add(media);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                database.close();
                medias = null;
            }
        }
        return medias;
    }

    /**
     * 查询所有媒体数据
     *
     * @param columns
     * @param selection
     * @param selectionArgs
     * @param orderBy
     * @param limit
     * @return
     */
    @Override
    public synchronized List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit, StringBuffer errorMessage) {
        // SQLiteDatabase.query form with no group-by or having. The mapping still reads every
        // media column by name, so columns has to list all of them or be null.
        errorMessage.setLength(0);

        List<Media> medias = null;
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                medias = new ArrayList<>();
                Cursor cursor = database.query("media", columns, selection, selectionArgs, null, null, orderBy, limit);
                while (cursor.moveToNext()) {
                    Media media = new Media();
                    media.setId(cursor.getString(cursor.getColumnIndex("f_id")));
                    media.setGalleryOrDailyTaskId(cursor.getString(cursor.getColumnIndex("f_galleryid")));
                    media.setType(cursor.getInt(cursor.getColumnIndex("f_type")));
                    media.setTime(cursor.getString(cursor.getColumnIndex("f_time")));
                    media.setLocalPath(cursor.getString(cursor.getColumnIndex("f_localpath")));
                    media.setLon(cursor.getDouble(cursor.getColumnIndex("f_lon")));
                    media.setLat(cursor.getDouble(cursor.getColumnIndex("f_lat")));
                    media.setAzimuth(cursor.getString(cursor.getColumnIndex("f_azimuth")));
                    media.setPitch(cursor.getString(cursor.getColumnIndex("f_pitch")));
                    media.setShape(cursor.getString(cursor.getColumnIndex("f_shape")));
                    media.setVideorecord(cursor.getString(cursor.getColumnIndex("f_videorecord")));
                    media.setServerpath(cursor.getString(cursor.getColumnIndex("f_serverpath")));
                    media.setTimeLength(cursor.getInt(cursor.getColumnIndex("f_mediatimelength")));
                    media.setMediaSize(cursor.getDouble(cursor.getColumnIndex("f_mediasize")));
                    media.setMark(cursor.getInt(cursor.getColumnIndex("f_mark")) == 1);
                    media.setTypeType(cursor.getInt(cursor.getColumnIndex("f_typetype")));
                    media.setApplied(cursor.getInt(cursor.getColumnIndex("f_isApply")) == 1);
                    media.setFileId(cursor.getString(cursor.getColumnIndex("f_fileid")));
                    media.setDownloadUrl(cursor.getString(cursor.getColumnIndex("f_downloadurl")));

                    //FLY
                    new Fly2DMediaStore(mContext, database).fillMedia(cursor, media, errorMessage);
                    new Fly3DMediaStore(mContext, database).fillMedia(cursor, media, errorMessage);
                    medias.add(media);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                database.close();
                medias = null;
            }
        }
        return medias;
    }

    /**
     * 获取与本人相关的数据数量
     *
     * @return
     */
    @Override
    public synchronized int selectMyDatasSize() {
        // Counts rows that concern the current user. A LIMIT 0 query reads only the column names.
        // If f_ismy exists, the count covers rows with f_ismy = 1 or f_ismycreate = 1; otherwise
        // it covers rows with f_ismycreate = 1 or f_status other than 2. Returns -1 on any
        // exception.
        SQLiteDatabase database = null;
        Cursor cursor = null, columnCursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                columnCursor = database.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
                String sql = columnCursor.getColumnIndex("f_ismy") != -1 ? "select count(1) from " + tableName + " where f_ismy = 1 or f_ismycreate = 1" : "select count(1) from " + tableName + " where f_ismycreate = 1 or f_status <> 2";
                columnCursor.close();
                cursor = database.rawQuery(sql, null);
                int size = 0;
                while (cursor.moveToNext()) {
                    // The count query returns a single row; the loop reads it once and stops.
                    cursor.moveToFirst();
                    size = cursor.getInt(0);

                    cursor.close();
                    break;
                }
                return size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (columnCursor != null && !columnCursor.isClosed()) {
                columnCursor.close();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * 获取数据总数量
     *
     * @return
     */
    @Override
    public synchronized int selectDatasSize() {
        // Counts all rows of this table. -1 signals an exception, which keeps it distinct from an
        // empty table's 0.
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select count(1) from " + tableName, null);
                int size = 0;
                while (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    break;
                }
                return size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * 按条件获取数据数量
     *
     * @return
     */
    @Override
    public synchronized int selectDatasSize(String selection, String[] selectionArgs) {
        // Counts rows matching selection with bound args. A selection without its own where
        // keyword gets one prefixed. Returns -1 on an exception.
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                String sql = "select count(1) from " + tableName + " ";
                if(!TextUtils.isEmpty(selection) && !selection.contains("where")) {
                    sql = sql + " where " + selection + " ";
                }
                cursor = database.rawQuery(sql, selectionArgs);
                int size = 0;
                while (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                    break;
                }
                return size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * 获取状态为4或5的数据数量
     *
     * @return
     */
    @Override
    public synchronized int selectUpdatedDatasSize() {
        // Counts rows whose f_status is 4 or 5. Status 4 is the value updateStatusById assigns.
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select count(1) from " + tableName + " where f_status = 4 or f_status = 5", null);
                int size = 0;
                while (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                    break;
                }
                return size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * 获取状态为2的数据数量
     *
     * @return
     */
    @Override
    public synchronized int selectNotStartDatasSize() {
        // Counts rows whose f_status is 2, the status that updateLqStatus moves rows into from 1.
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select count(1) from " + tableName + " where f_status = 2", null);
                int size = 0;
                while (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    cursor.close();
                    break;
                }
                return size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * 获取非本人创建的数据数量
     *
     * @return
     */
    @Override
    public synchronized int selectXfDatasSize() {
        // Counts rows whose f_ismycreate is exactly 0. Rows where it is NULL are not counted,
        // because NULL = 0 is not true in SQL.
        Cursor cursor = null;
        SQLiteDatabase database = null;

        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select count(1) from " + tableName + " where f_ismycreate = 0", null);
                int size = 0;
                while (cursor.moveToNext()) {
                    cursor.moveToFirst();
                    size = cursor.getInt(0);
                    break;
                }
                return size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return -1;
    }

    /**
     * 获取去重后的行政区代码前6位
     *
     * @return
     */
    public synchronized boolean selectXzqdmList(List<String> xzqdmList, String fieldXzqdm, StringBuffer errorMessage) {
        // Clears the caller's list and fills it with the distinct first six characters of the
        // column named by fieldXzqdm, so "123456789012" contributes "123456". The column name goes
        // into the SQL text, so it has to be a plain column name. Returns true on success,
        // including when nothing is found.
        errorMessage.setLength(0);

        Cursor cursor = null;
        SQLiteDatabase database = null;
        boolean res = false;
        if (xzqdmList == null) {
            xzqdmList = new ArrayList<>();
        } else {
            xzqdmList.clear();
        }
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select distinct(substr(" + fieldXzqdm + ",1,6)) as k from " + tableName, null);
                while (cursor.moveToNext()) {
                    // Values that come back empty from StringUtil.getString are skipped.
                    String xzqdm = StringUtil.getString(cursor.getString(0), "null", "");
                    if (!TextUtils.isEmpty(xzqdm)) {
                        xzqdmList.add(xzqdm);
                    }
                }
            }

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return res;
    }

    /**
     * 获取包含指定代码的去重系统行政区代码
     *
     * @return
     */
    public synchronized boolean selectXzqdmSysList(List<String> xzqdmSysList, String xzqdm, StringBuffer errorMessage) {
        // Collects the distinct f_xzqdmsys values that contain xzqdm anywhere, because the bound
        // pattern is %xzqdm%. For example, "1234" matches "001234000000" as well as
        // "123400000000". Returns true on success, even when nothing is found.
        errorMessage.setLength(0);

        Cursor cursor = null;
        SQLiteDatabase database = null;
        boolean res = false;
        if (xzqdmSysList == null) {
            xzqdmSysList = new ArrayList<>();
        } else {
            xzqdmSysList.clear();
        }
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            if (database != null) {
                database.enableWriteAheadLogging();
                cursor = database.rawQuery("select distinct(f_xzqdmsys) as k from " + tableName + " where f_xzqdmsys like ?", new String[]{"%" + xzqdm + "%"});
                while (cursor.moveToNext()) {
                    String xzqdmSys = StringUtil.getString(cursor.getString(0), "");
                    if (!TextUtils.isEmpty(xzqdmSys)) {
                        xzqdmSysList.add(xzqdmSys);
                    }
                }
            }

            res = true;
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage.append(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }

        return res;
    }

    /**
     * 查询经纬度，格式为 lon#lat
     *
     * @return
     */
    @Override
    public synchronized String selectLonLat(String sql, StringBuffer message) {
        // Runs caller SQL and returns the last row's f_lon and f_lat joined by #, so 120.5 and
        // 30.25 give "120.5#30.25". No rows give an empty string; an exception gives null with the
        // message.
        message.setLength(0);

        SQLiteDatabase database = null;
        Cursor cursor = null;
        String result = "";
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            database.enableWriteAheadLogging();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                result = cursor.getDouble(cursor.getColumnIndex("f_lon")) + "#" + cursor.getDouble(cursor.getColumnIndex("f_lat"));
            }
            cursor.close();
        } catch (Exception e) {
            message.append(e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    @Override
    public synchronized List<Media> selectMediasByGalleryId(String galleryId, StringBuffer errorMessage) {

        // Delegates to the where-clause selectMedias with no sort and no limit.
        return selectMedias("f_galleryid =? ", new String[]{galleryId}, null, null, errorMessage);
    }

    /**
     * 加载taskField copy
     */
    private synchronized List<TaskField> copyTaskFiled() {
        // Copies the metadata of each template entry into a new TaskField but sets no value, so
        // records built from the copy start empty and can be filled independently. Needs
        // taskFields from the four-argument constructor.
        List<TaskField> list = new ArrayList<TaskField>();
        for (TaskField field : taskFields) {
            TaskField copy = new TaskField();
            copy.f_fieldname = field.f_fieldname;
            copy.f_tablename = field.f_tablename;
            copy.f_alias = field.f_alias;
            copy.f_fieldtype = field.f_fieldtype;
            copy.f_length = field.f_length;
            copy.f_precision = field.f_precision;
            copy.f_nullable = field.f_nullable;
            copy.f_order = field.f_order;
            copy.f_isbase = field.f_isbase;
            copy.f_isoutwork = field.f_isoutwork;
            copy.f_metadata = field.f_metadata;
            copy.f_isedit = field.f_isedit;
            copy.f_dicno = field.f_dicno;
            copy.f_displaytype = field.f_displaytype;
            copy.f_fieldinneroutersys = field.f_fieldinneroutersys;
            copy.f_defaultvalue = field.f_defaultvalue;
            copy.f_autoval = field.f_autoval;
            copy.f_rulereg = field.f_rulereg;
            copy.f_unit = field.f_unit;
            copy.f_diclevel = field.f_diclevel;
            copy.f_ischopredic = field.f_ischopredic;

            list.add(copy);
        }
        return list;
    }

    /**
     * 获取数据库
     *
     * @return
     */
    private SQLiteDatabase getDatabase() {
        // Opens the cached connection on first use and reopens it once it has been closed. The
        // handle stays open until something closes it.
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }

        return database;
    }

    /**
     * Returns the template list itself rather than a copy, so changes to it affect every later
     * read.
     */
    public List<TaskField> getTaskFields() {
        return taskFields;
    }

    /**
     * 执行更新语句
     *
     * @param sql          更新语句
     * @param errorMessage 错误信息
     * @return 是否成功
     */
    @Override
    public synchronized boolean updateById(String sql, StringBuffer errorMessage) {
        // Executes any single statement given in sql. true means nothing threw, which also covers
        // the case where the open yields null.
        SQLiteDatabase database = null;
        boolean res = false;

        errorMessage.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                database.execSQL(sql);
            }

            res = true;
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return res;
    }

    /**
     * 压缩数据库
     *
     * @param errorMessage 错误信息
     * @return 是否成功
     */
    @Override
    public synchronized boolean vacuum(StringBuffer errorMessage) {
        // VACUUM rebuilds the database file to reclaim the space left by deleted rows. It runs on
        // a fresh connection, so no transaction is open at that point.
        SQLiteDatabase database = null;
        boolean res = false;

        errorMessage.setLength(0);
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                database.execSQL("VACUUM");
            }

            res = true;
        } catch (Exception e) {
            errorMessage.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return res;
    }

    /**
     * 将 yyyy/MM/dd HH:mm:ss 格式的f_cjsj转为毫秒时间戳（按东八区）
     *
     * @param errorMessage
     * @return
     */
    public boolean updateGdzldjCjsj(StringBuffer errorMessage) {
        // Rewrites f_cjsj text of the form yyyy/MM/dd HH:mm:ss into epoch milliseconds inside
        // SQLite. Only values containing a space are touched, so rows already converted to numbers
        // are skipped on a repeated call.
        errorMessage.setLength(0);
        new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        boolean res = true;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                // substr takes positions 1-4, 6-7, 9-10 and 12-19 and joins them as yyyy-MM-dd
                // HH:mm:ss, which strftime('%s') reads as UTC seconds. Subtracting 8*60*60 = 28800
                // treats the text as UTC+8 local time, so 08:00:00 on a given day becomes 00:00:00
                // UTC of that day. Multiplying by 1000 gives milliseconds.
                database.execSQL("update " + tableName
                        + " set f_cjsj=1000*(strftime('%s',substr(f_cjsj,1,4)||'-'||substr(f_cjsj,6,2)||'-'||substr(f_cjsj,9,2)||' '||substr(f_cjsj,12,8))-8*60*60) where (f_cjsj is not null and f_cjsj like '% %')");
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage.append("updateGdzldjCjsj error:").append(e.getMessage());
            res = false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return res;
    }

    /**
     * 状态为3且媒体数量不满足要求的数据，状态改为6
     *
     * @param errorMessage
     * @return
     */
    public boolean updateGdzldjState(StringBuffer errorMessage) {
        // Downgrades records with f_status 3 to status 6 when their media do not cover every
        // configured typetype. Records are read through selectDatas(sql), so they carry all
        // template fields, and each change goes through updateData, which writes the whole record
        // back with only f_status changed.
        errorMessage.setLength(0);
        List<ConfigTaskTuban> taskTubans = selectDatas(String.format(Locale.getDefault(), "select * from %s where %s = 3", tableName, "f_status"), errorMessage);
        if (CollectionUtil.isEmpty(taskTubans)) {
            // No status-3 records counts as success. A failed select also returns true, with its
            // message left in errorMessage.
            return true;
        }
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                for (ConfigTaskTuban taskTuban : taskTubans) {
                    String id = null;
                    for (TaskField field : taskTuban.getTaskFields()) {
                        // A null f_id value gives null here rather than the text "null", so such
                        // records are skipped.
                        id = "f_id".equals(field.f_fieldname) ? (field.getValue() == null ? null : String.valueOf(field.getValue())) : id;
                    }
                    // isMediaMeetLimitCondition counts media whose f_galleryid equals the record's
                    // f_id, opening one connection per configured type.
                    if (!TextUtils.isEmpty(id) && !isMediaMeetLimitCondition(id)) {
                        for (TaskField field : taskTuban.getTaskFields()) {
                            if ("f_status".equals(field.f_fieldname)) {
                                // The status is set as the string "6". How it is stored then
                                // depends on the f_status field type in the mapping that
                                // updateData uses.
                                field.setValue("6");
                            }
                        }
                        updateData(taskTuban, "f_id=?", new String[]{id});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage.append("updateGdzldjState error:").append(e.getMessage());
            return false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return true;
    }

    public synchronized boolean updateXzqdmsys(String id, String xzqdmsys, StringBuffer errorMessage) {
        // Sets f_xzqdmsys for one row. xzqdmsys is formatted into the statement text while id is
        // bound, so the value has to be a valid SQL literal, such as a quoted string or a number.
        errorMessage.setLength(0);
        boolean res = true;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                database.execSQL(
                        String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = %s WHERE f_id = ? ", tableName, xzqdmsys),
                        new Object[]{id}
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
            errorMessage.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return res;
    }

    public synchronized boolean updateXzqdmsysByTbbh(StringBuffer errorMessage) {
        // Repeats the backfill step of alterFieldXzqdmsys without the schema change, so the column
        // has to exist already.
        errorMessage.setLength(0);
        boolean res = true;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                database.execSQL(
                        String.format(Locale.getDefault(), "UPDATE %s SET f_xzqdmsys = substr(f_tbbh,1,12) WHERE ( f_xzqdmsys = '' or f_xzqdmsys is null ) and f_ismycreate <> 1  ", tableName)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
            errorMessage.append(e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return res;
    }

    public boolean updateZjdYwbhByFid(StringBuffer errorMessage) {
        // Fills an empty or NULL f_ywbh with the row's own f_id in one statement; rows that
        // already have a value keep it.
        errorMessage.setLength(0);
        boolean res = true;
        SQLiteDatabase database = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (database != null) {
                database.enableWriteAheadLogging();
                database.execSQL(
                        String.format(Locale.getDefault(), "UPDATE %s SET f_ywbh = f_id WHERE f_ywbh = '' or f_ywbh is null ", tableName)
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage.append("updateZjdYwbhByFid error:").append(e.getMessage());
            res = false;
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return res;
    }

    /**
     * 将指定表中给定id的数据状态置为4
     *
     * @param errorMessage
     * @return
     */
    public boolean updateStatusById(List<String> updateIds, String table, StringBuffer errorMessage) {
        // Sets f_status to 4 for each id in the named table, which can differ from tableName. It
        // runs one statement per id with no transaction, so a failure midway keeps the earlier
        // updates. The connection is opened with OPEN_READWRITE alone, without the
        // NO_LOCALIZED_COLLATORS flag used elsewhere.
        errorMessage.setLength(0);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                int count = updateIds.size();
                if (count > 0) {
                    for (String id : updateIds) {
                        database.execSQL(String.format(Locale.getDefault(), "update %s set f_status =4 where f_id = ?", table), new Object[]{id});
                    }
                }

                database.close();
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                database.close();
                return false;
            }
        }
        return true;
    }

    /**
     * 用f_xzqdm补齐指定表中为空的f_xzqdmsys
     *
     * @param errorMessage
     * @return
     */
    public boolean updateXzqdmsys(String table, StringBuffer errorMessage) {
        // Fills empty f_xzqdmsys values in the named table from f_xzqdm padded with six zeros, so
        // "123456" becomes "123456000000". Ids are gathered first and the cursor is closed before
        // any update runs, so the query is not read while rows change.
        errorMessage.setLength(0);
        SQLiteDatabase database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        if (database != null) {
            database.enableWriteAheadLogging();
            try {
                String sql = "select f_id ,f_xzqdm from %s where f_xzqdmsys='' or f_xzqdmsys is null";
                String id, xzqdmsys;
                Cursor cursor = database.rawQuery(String.format(Locale.getDefault(), sql, table), null);
                Map<String, String> xzqdms = new HashMap<>();
                while (cursor.moveToNext()) {
                    // The map is keyed by f_id, so a duplicate id keeps only the last f_xzqdm
                    // read.
                    xzqdms.put(cursor.getString(cursor.getColumnIndex("f_id")),
                            cursor.getString(cursor.getColumnIndex("f_xzqdm")));
                }
                cursor.close();
                int count = xzqdms.size();
                if (count > 0) {
                    Iterator<String> iterator = xzqdms.keySet().iterator();
                    while (iterator.hasNext()) {
                        id = iterator.next();
                        xzqdmsys = xzqdms.get(id) + "000000";
                        sql = "update %s set f_xzqdmsys = ? where f_id = ?";
                        database.execSQL(String.format(Locale.getDefault(), sql, table), new Object[]{xzqdmsys, id});
                    }
                }

                database.close();
            } catch (Exception e) {
                errorMessage.append(e.getMessage());
                database.close();
                return false;
            }
        }
        return true;
    }
}
