/*
 * Builds SQLite task databases in the layout the import and form code read, used both as
 * downloaded packages and as local task dbs. create writes table_info, task_fields, the data table
 * tb built from a field spec, and media, then runs any caller SQL. template and row turn the same
 * spec into TaskField lists and rows, and value reads one field back by name.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Builds task databases (also usable as downloaded packages) the way the server ships them. */
public final class TaskDbFixture {
    private TaskDbFixture() {
    }

    /**
     * Each entry is name, type and f_isoutwork. The type picks the SQLite column type in create,
     * and the third value is parsed as an int, so it must be numeric.
     */
    static final String[][] FIELDS = {
            {"f_id", "varchar", "0"}, {"f_status", "int", "0"}, {"f_ismy", "int", "0"},
            {"f_ismycreate", "int", "0"}, {"f_tbbh", "varchar", "0"}, {"f_xmid", "varchar", "0"}, {"dcjg", "varchar", "1"}};

    /** A task db with table_info(bizId/tb/version), task_fields, the data table tb, media and tbtsk_group. */
    public static File create(File file, String bizId, int version, String[][] fields, String... extraSql) {
        // Creates missing folders such as server/packages so a nested path can be opened. The file
        // must have a parent.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE table_info(f_bizid TEXT,f_bizname TEXT,f_tablename TEXT,f_needsign INT,f_allownew INT,f_allownedit INT,"
                + "f_tableversion INT,f_mode INT,f_remark TEXT,f_configinfo TEXT,f_busicode TEXT,f_granularity INT,f_tableid TEXT,"
                + "f_childid TEXT,f_submit_type INT,f_pic_config TEXT,f_pic_isdefault INT)");
        // Writes one table_info row with mode 1 and the name Survey, which the parser stores as
        // the task name.
        db.execSQL("INSERT INTO table_info(f_bizid,f_bizname,f_tablename,f_tableversion,f_mode) VALUES(?,?,?,?,1)",
                new Object[]{bizId, "Survey", "tb", version});
        db.execSQL("CREATE TABLE task_fields(f_tablename TEXT,f_fieldname TEXT,f_alias TEXT,f_fieldtype TEXT,f_length INT,"
                + "f_precision TEXT,f_nullable INT,f_order INT,f_isbase INT,f_isoutwork INT,f_isedit INT,f_metainfo TEXT,"
                + "f_dicno TEXT,f_fieldinneroutersys INT,f_diclevel INT)");
        StringBuilder columns = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            // f_order is the array index, so fields keep the order of the spec.
            db.execSQL("INSERT INTO task_fields(f_tablename,f_fieldname,f_fieldtype,f_order,f_isoutwork,f_fieldinneroutersys) VALUES('tb',?,?,?,?,0)",
                    new Object[]{fields[i][0], fields[i][1], i, Integer.parseInt(fields[i][2])});
            // "int" maps to INTEGER, "varchar" to TEXT, and anything else, e.g. "double" or "3",
            // to REAL. Only the first field is the primary key, so FIELDS gives "f_id TEXT PRIMARY
            // KEY,f_status INTEGER,...,dcjg TEXT".
            columns.append(i == 0 ? "" : ",").append(fields[i][0]).append(fields[i][1].equals("int") ? " INTEGER"
                    : fields[i][1].equals("varchar") ? " TEXT" : " REAL").append(i == 0 ? " PRIMARY KEY" : "");
        }
        // The three trailing columns exist in tb but are not listed in task_fields.
        db.execSQL("CREATE TABLE tb(" + columns + ",f_xzqdm TEXT,f_lon REAL,f_lat REAL)");
        db.execSQL("CREATE TABLE media(f_id TEXT PRIMARY KEY,f_galleryid TEXT,f_type INTEGER,f_time TEXT,f_localpath TEXT,f_lon REAL,"
                + "f_lat REAL,f_azimuth TEXT,f_pitch TEXT,f_shape TEXT,f_videorecord TEXT,f_serverpath TEXT,f_mediatimelength INTEGER,"
                + "f_mediasize REAL,f_mark INTEGER,f_typetype INTEGER,f_isApply INTEGER,f_fileid TEXT,f_downloadurl TEXT)");
        // Runs after the standard tables exist, so callers can add tables, insert rows or alter
        // what the fixture wrote.
        for (String sql : extraSql) {
            db.execSQL(sql);
        }
        db.close();
        return file;
    }

    /**
     * Each field carries only table, name, type and f_isoutwork, with no value set.
     */
    static List<TaskField> template(String[][] fields) {
        List<TaskField> list = new ArrayList<>();
        for (String[] f : fields) {
            TaskField field = new TaskField();
            field.f_tablename = "tb";
            field.f_fieldname = f[0];
            field.f_fieldtype = f[1];
            field.f_isoutwork = Integer.parseInt(f[2]);
            list.add(field);
        }
        return list;
    }

    /** A row over FIELDS: id, status, ismy, ismycreate, tbbh, xmid, dcjg. */
    static ConfigTaskTuban row(Object... values) {
        List<TaskField> fields = template(FIELDS);
        // Values fill fields by position. Fewer than seven leave the rest unset, while more than
        // seven throw IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setValue(values[i]);
        }
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(fields);
        return tuban;
    }

    /**
     * Returns the value of the first field with that name and fails the test if none matches.
     */
    static Object value(ConfigTaskTuban tuban, String name) {
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals(name)) {
                return field.getValue();
            }
        }
        throw new AssertionError("no field " + name);
    }
}
