/*
 * Reads task group rows from the tbtsk_group table of the SQLite file at dbPath, limited to rows
 * whose f_tablename equals tableName, and maps each row onto a TaskGroupInfo by reflection. The
 * private getFieldsMap collects the fields carrying a TableField annotation, and every row query
 * walks those fields, reading the named column with the cursor getter chosen by the annotation's
 * field type. Each public method opens its own connection and closes its cursor and connection in
 * finally, so no state besides the two path fields is shared and no call has to come first.
 * getTabInfos adds in-memory sorting and grouping of the tab rows, and getTabInfo searches its
 * result.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garralin.cloudquery_leader_chq.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.ConfigTaskGroupDao;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DbUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskGroupHelper implements ConfigTaskGroupDao<TaskGroupInfo> {

    /**
     * Opened afresh by each public method and closed before it returns; no connection is kept
     * between calls.
     */
    public String dbPath;//数据库地址
    /**
     * Bound as the f_tablename parameter of each row query, so one helper only sees the group rows
     * of that table; the two boolean checks do not use it.
     */
    public String tableName;//属性表名称

    public ConfigTaskGroupHelper(String dbPath,String tableName){
        this.dbPath = dbPath;
        this.tableName = tableName;
    }

    /**
     * Returns only the fields declared directly on cls, not inherited ones, that carry a
     * TableField annotation, each mapped to that annotation. As a HashMap it has no fixed field
     * order, which does not matter because each field is set from its own column.
     */
    private  Map<Field, TableField> getFieldsMap(Class cls) {
        Map<Field,TableField> tempMap = null;
        Field[] fields = cls.getDeclaredFields();
        if(null != fields) {
            tempMap = new HashMap<Field,TableField>();
            TableField tableField = null;
            for(Field f : fields) {
                tableField = f.getAnnotation(TableField.class);
                if(null != tableField) {
                    tempMap.put(f, tableField);
                }
            }
        }
        return tempMap;
    }

    /**
     * 检查数据库的分组表是否存在
     * @return
     */
    @Override
    public boolean checkGroupExist() {
        SQLiteDatabase connection = null;
        try {
            // Opens read-write without localized collators; a file that cannot be opened throws,
            // and the catch turns that into false.
            connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (connection == null){
                return false;
            }
            // The new StringBuffer is passed in and not read afterwards here.
            return DbUtil.sqlTableIsExist(connection, "tbtsk_group", new StringBuffer());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early returns, so the connection is released
            // whether the check succeeded, returned false or threw.
            if(connection != null && connection.isOpen()) {
                connection.close();
            }
        }
        return false;
    }

    /**
     * 获取所有的任务分组信息
     * @return
     */
    @Override
    public List<TaskGroupInfo> getAllTaskGroupInfos() {
        SQLiteDatabase connection = null;
        // Created before the try so a failure still yields a list: empty, or holding the rows
        // mapped before the exception.
        List<TaskGroupInfo> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (connection != null){
                String sql = "select * from tbtsk_group where f_tablename = ?";
                cursor = connection.rawQuery(sql, new String[] {tableName});
                // Built once per call and reused for every row of the cursor.
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                // moveToNext returns false at once on an empty cursor, so no matching rows gives
                // an empty list.
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();

                    if (fieldsMap != null) {
                        FieldType fieldType = null;
                        String fieldName = null;
                        // For each annotated field, the annotation's fieldName picks the column
                        // and its fieldType picks the getter; for example a field marked INT gets
                        // cursor.getInt of its column.
                        for(Field field : fieldsMap.keySet()) {
                            TableField groupField = fieldsMap.get(field);
                            fieldType = groupField.fieldType();
                            fieldName = groupField.fieldName();
                            // A column absent from the result (index -1) leaves the field at its
                            // default value instead of failing the row.
                            if(cursor.getColumnIndex(fieldName) != -1) {
                                // The value goes through Field.set, so the Java field must accept
                                // what the getter returns; a type mismatch or an inaccessible
                                // field throws and ends the whole read. A FieldType not named in
                                // this switch leaves the field unchanged.
                                switch (fieldType) {
                                    case INT:
                                        field.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case BOLB:
                                        field.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case TEXT:
                                    case VARCHAR:
                                    case STRING:
                                    case VARCHAR2:
                                        field.set(taskGroupInfo,cursor.getString(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case DOUBLE:
                                        field.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fieldName)));
                                        break;
                                }
                            }
                        }
                        // One object per cursor row, in the order SQLite returns them, since the
                        // query has no ORDER BY.
                        resultList.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed, so callers receive the same empty or partial list
            // they would get for fewer matching rows.
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                // Closed after the cursor, in finally, so the connection is released even when
                // mapping threw.
                connection.close();
            }
        }
        return resultList;
    }

    /**
     * 根据分组主键id和名称查询分组
     * @param id
     * @return
     */
    @Override
    public TaskGroupInfo getGroupInfoById(String id) {
        // A null or empty id skips the query and returns null.
        if(!TextUtils.isEmpty(id)) {
            SQLiteDatabase connection = null;
            Cursor cursor = null;
            try {
                connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                if (connection != null){
                    String sql = "select * from tbtsk_group WHERE f_id = ? and f_tablename = ?";
                    // Matches both f_id and tableName, so an id that belongs to another table
                    // yields no row.
                    cursor = connection.rawQuery(sql, new String[] {id,tableName});
                    Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                    // One object is created before the loop: with no matching row it is returned
                    // blank rather than null, and with several rows each overwrites the fields,
                    // leaving the last row's values.
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    while (cursor.moveToNext()) {
                        if (fieldsMap != null) {
                            FieldType fieldType = null;
                            String fieldName = null;
                            for(Field field : fieldsMap.keySet()) {
                                TableField groupField = fieldsMap.get(field);
                                fieldType = groupField.fieldType();
                                fieldName = groupField.fieldName();
                                if(cursor.getColumnIndex(fieldName) != -1) {
                                    switch (fieldType) {
                                        case INT:
                                            field.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fieldName)));
                                            break;
                                        case BOLB:
                                            field.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fieldName)));
                                            break;
                                        case TEXT:
                                        case VARCHAR:
                                        case STRING:
                                        case VARCHAR2:
                                            field.set(taskGroupInfo,cursor.getString(cursor.getColumnIndex(fieldName)));
                                            break;
                                        case DOUBLE:
                                            field.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fieldName)));
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    return taskGroupInfo;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
                if(connection != null) {
                    connection.close();
                }
            }
        }
        // Reached for an empty id, or when opening or querying threw.
        return null;
    }

    @Override
    public TabTaskInfo getTabInfo(String tabName) {
        // A null name returns null at once; otherwise the first tab whose tabName equals it is
        // returned, or null if none matches.
        if(tabName == null) return null;
        // Re-reads and regroups the tab rows from the database on each call; nothing is cached.
        List<TabTaskInfo> list = getTabInfos();
        if(!CollectionUtil.isEmpty(list)){
            for (TabTaskInfo info: list) {
                if(tabName.equals(info.tabName)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 该模式的group信息
     * @return
     */
    @Override
    public List<TabTaskInfo> getTabInfos() {
        SQLiteDatabase connection = null;
        // Holds the raw TAB rows; they are grouped into TabTaskInfo only after the connection is
        // closed.
        List<TaskGroupInfo> resultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (connection != null){
                String sql = "select * from tbtsk_group WHERE f_groupcode = ? and f_tablename = ? ";
                // Only rows whose f_groupcode is the TAB code, 202, and whose f_tablename is this
                // helper's table.
                cursor = connection.rawQuery(sql, new String[] {GroupCode.getCode(GroupCode.TAB),tableName});
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();

                    if (fieldsMap != null) {
                        FieldType fieldType = null;
                        String fieldName = null;
                        for(Field field : fieldsMap.keySet()) {
                            TableField groupField = fieldsMap.get(field);
                            fieldType = groupField.fieldType();
                            fieldName = groupField.fieldName();
                            if(cursor.getColumnIndex(fieldName) != -1) {
                                switch (fieldType) {
                                    case INT:
                                        field.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case BOLB:
                                        field.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case TEXT:
                                    case VARCHAR:
                                    case STRING:
                                    case VARCHAR2:
                                        field.set(taskGroupInfo,cursor.getString(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case DOUBLE:
                                        field.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fieldName)));
                                        break;
                                }
                            }
                        }
                        resultList.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                connection.close();
            }
        }
        // Stays null when no TAB rows were read or the read failed, so callers get null, not an
        // empty list.
        List<TabTaskInfo> result = null;
        if (CollectionUtil.isNotEmpty(resultList)){
            // Sorts ascending by f_grouporder; Collections.sort is stable, so rows with the same
            // order keep their query order.
            Collections.sort(resultList, new Comparator() {

                public int compareByGroupOrder (TaskGroupInfo info1, TaskGroupInfo info2) {
                    return info1.f_grouporder - info2.f_grouporder;
                }

                @Override
                public int compare(Object o1, Object o2) {//重写比较器
                    // The raw Comparator receives Objects; the cast holds because resultList only
                    // ever holds TaskGroupInfo.
                    return compareByGroupOrder((TaskGroupInfo)o1, (TaskGroupInfo)o2);//调用比较方法
                }
            });


            // Groups the sorted rows by f_subgroupname with a linear search over the tabs built so
            // far. Tabs appear in the order of their first row, and each tab keeps its rows in
            // sorted order. Example: rows (order 2, A), (order 1, B), (order 3, A) sort to B1, A2,
            // A3 and give [B: 1] then [A: 2, 3].
            result = new ArrayList<>();
            for (TaskGroupInfo taskGroupInfo:resultList){
                boolean isNew = true;
                for (TabTaskInfo tabTaskInfo: result){
                    // TextUtils.equals treats two null names as equal, so rows without a subgroup
                    // name share one tab.
                    if (TextUtils.equals(taskGroupInfo.f_subgroupname, tabTaskInfo.tabName)){
                        tabTaskInfo.infos.add(taskGroupInfo);
                        isNew = false;
                        break;
                    }
                }
                if (!isNew){
                    continue;
                }
                // A new tab takes subCode and tabName from its first row, which after sorting is
                // the one with the lowest f_grouporder in that group.
                TabTaskInfo info = new TabTaskInfo();
                result.add(info);
                info.subCode = taskGroupInfo.f_subgroupcode;
                info.tabName = taskGroupInfo.f_subgroupname;
                info.infos = new ArrayList<>();
                info.infos.add(taskGroupInfo);
            }
        }
        return result;
    }

    @Override
    public List<TaskGroupInfo> getTaskGroupInfosByGroupCode(GroupCode groupCode) {
        SQLiteDatabase connection = null;
        Cursor cursor = null;
        List<TaskGroupInfo> resultList = new ArrayList<>();
        try {
            connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (connection != null) {
                String sql = "select * from tbtsk_group WHERE f_groupcode = ? and f_tablename = ? ";
                // A null groupCode makes GroupCode.getCode throw inside the try, so the method
                // returns an empty list.
                cursor = connection.rawQuery(sql, new String[] {GroupCode.getCode(groupCode),tableName});
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                // Rows are kept in the order SQLite returns them; the query has no ORDER BY.
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldsMap != null) {
                        FieldType fieldType = null;
                        String fieldName = null;
                        for(Field field : fieldsMap.keySet()) {
                            TableField groupField = fieldsMap.get(field);
                            fieldType = groupField.fieldType();
                            fieldName = groupField.fieldName();
                            if(cursor.getColumnIndex(fieldName) != -1) {
                                switch (fieldType) {
                                    case INT:
                                        field.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case BOLB:
                                        field.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case TEXT:
                                    case VARCHAR:
                                    case STRING:
                                    case VARCHAR2:
                                        field.set(taskGroupInfo,cursor.getString(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case DOUBLE:
                                        field.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fieldName)));
                                        break;
                                }
                            }
                        }
                        resultList.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                connection.close();
            }
        }
        return resultList;
    }

    @Override
    public List<TaskGroupInfo> getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode groupCode) {
        SQLiteDatabase connection = null;
        Cursor cursor = null;
        List<TaskGroupInfo> resultList = new ArrayList<>();
        try {
            connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (connection != null) {
                // SQLite orders by f_fieldorder ascending, unlike getTabInfos, which sorts by
                // f_grouporder in memory; the row mapping below matches the other queries.
                String sql = "select * from tbtsk_group WHERE f_groupcode = ? and f_tablename = ? order by f_fieldorder";
                cursor = connection.rawQuery(sql, new String[] {GroupCode.getCode(groupCode),tableName});
                Map<Field, TableField> fieldsMap = getFieldsMap(TaskGroupInfo.class);
                while (cursor.moveToNext()) {
                    TaskGroupInfo taskGroupInfo = new TaskGroupInfo();
                    if (fieldsMap != null) {
                        FieldType fieldType = null;
                        String fieldName = null;
                        for(Field field : fieldsMap.keySet()) {
                            TableField groupField = fieldsMap.get(field);
                            fieldType = groupField.fieldType();
                            fieldName = groupField.fieldName();
                            if(cursor.getColumnIndex(fieldName) != -1) {
                                switch (fieldType) {
                                    case INT:
                                        field.set(taskGroupInfo, cursor.getInt(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case BOLB:
                                        field.set(taskGroupInfo, cursor.getBlob(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case TEXT:
                                    case VARCHAR:
                                    case STRING:
                                    case VARCHAR2:
                                        field.set(taskGroupInfo,cursor.getString(cursor.getColumnIndex(fieldName)));
                                        break;
                                    case DOUBLE:
                                        field.set(taskGroupInfo, cursor.getDouble(cursor.getColumnIndex(fieldName)));
                                        break;
                                }
                            }
                        }
                        resultList.add(taskGroupInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                connection.close();
            }
        }
        return resultList;
    }


    @Override
    public boolean isHaveConnections() {
        SQLiteDatabase connection = null;
        try {
            connection = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (connection == null){
                return false;
            }
            // Reports whether tbtsk_group has an f_connections column; like checkGroupExist it
            // does not use tableName and returns false on any exception.
            return DbUtil.checkColumnExists(connection, "tbtsk_group", "f_connections", new StringBuffer());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(connection != null && connection.isOpen()) {
                connection.close();
            }
        }
        return false;
    }
}
