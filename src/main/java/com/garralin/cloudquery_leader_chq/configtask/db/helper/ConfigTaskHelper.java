/*
 * Reads configuration rows and field definitions from one task database file and maps each result
 * row onto an object of the requested class by reflection. The public queries only build SQL and
 * pass it to query(), which opens the file read-only for that single call and closes it
 * afterwards. copyDbFileAndRename copies the file as a whole and adds an error text when the copy
 * fails.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.util.FileUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取任务数据库(或下载的任务包)中的配置表 table_info 与字段表 task_fields
 */
public class ConfigTaskHelper implements ConfigTaskDao {
    private static final String TABLE_INFO = "table_info";
    private static final String TABLE_FIELDS = "task_fields";

    private String dbPath;

    public ConfigTaskHelper(String dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * 主任务：f_childid 为空的配置
     */
    @Override
    public <T> List<T> getConfigTaskInfos(Class<T> cls) {
        // Three forms of an absent child are accepted: SQL NULL, an empty string, and the literal
        // text null.
        return query(cls, "select * from " + TABLE_INFO + " where f_childid is null or f_childid = '' or f_childid = 'null'", null);
    }

    @Override
    public <T> List<T> getAllConfigTaskInfos(Class<T> cls) {
        return query(cls, "select * from " + TABLE_INFO, null);
    }

    @Override
    public <T> List<T> getTaskFieldsByTableName(Class<T> cls, String tableName) {
        // tableName is bound as an argument, and rows come back in ascending f_order.
        return query(cls, "select * from " + TABLE_FIELDS + " where f_tablename = ? order by f_order", new String[]{tableName});
    }

    @Override
    public boolean copyDbFileAndRename(String targetPath, StringBuffer errorMessage) {
        boolean res = FileUtil.copyFile(dbPath, targetPath);
        if (!res) {
            errorMessage.append("复制任务数据库失败!");
        }
        return res;
    }

    /**
     * 把查询结果按 @TableField 映射为 cls 的对象，结果中没有的列保持默认值；出错时返回 null
     */
    private <T> List<T> query(Class<T> cls, String sql, String[] args) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
            cursor = database.rawQuery(sql, args);
            List<T> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                // newInstance needs an accessible no-argument constructor. If it fails, the
                // exception is caught and the whole call returns null, not a partial list.
                T item = cls.newInstance();
                // getDeclaredFields covers only fields declared on cls itself, not inherited ones.
                for (Field field : cls.getDeclaredFields()) {
                    TableField tableField = field.getAnnotation(TableField.class);
                    int index = tableField == null ? -1 : cursor.getColumnIndex(tableField.fieldName());
                    if (index == -1 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    // Only int, double and String fields are filled, and other field types are
                    // left alone even when the column exists. Fields are set without
                    // setAccessible, so an annotated non-public field raises
                    // IllegalAccessException and the call returns null.
                    if (type == int.class) {
                        field.setInt(item, cursor.getInt(index));
                    } else if (type == double.class) {
                        field.setDouble(item, cursor.getDouble(index));
                    } else if (type == String.class) {
                        field.set(item, cursor.getString(index));
                    }
                }
                result.add(item);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }
}
