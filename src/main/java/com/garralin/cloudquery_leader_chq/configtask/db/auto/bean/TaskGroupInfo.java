/*
 * One row of a task group table, mapped column by column through TableField, plus a domain value
 * that has no column. getNewConnection parses the connection JSON into NewConnection objects on
 * every call. hasNotnullConnection scans those objects for any effect whose required value is 1.
 * copy returns a field-by-field duplicate.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;

import java.io.Serializable;
import java.util.List;

/**
 * 任务分组 (tbtsk_group 的一行)
 */
public class TaskGroupInfo implements Serializable {
    /**
     * The fid field further down carries the same f_id column mapping.
     */
    @TableField(fieldName = "f_id", fieldType = FieldType.VARCHAR)
    public String f_id;
    @TableField(fieldName = "f_tablename", fieldType = FieldType.VARCHAR)
    public String f_tablename;
    @TableField(fieldName = "f_groupcode", fieldType = FieldType.VARCHAR)
    public String f_groupcode;
    /**
     * Group and field order are primitive ints, so they read 0 until set.
     */
    @TableField(fieldName = "f_grouporder", fieldType = FieldType.INT)
    public int f_grouporder;
    @TableField(fieldName = "f_fieldorder", fieldType = FieldType.INT)
    public int f_fieldorder;
    @TableField(fieldName = "f_subgroupname", fieldType = FieldType.VARCHAR)
    public String f_subgroupname;
    @TableField(fieldName = "f_subgroupcode", fieldType = FieldType.VARCHAR)
    public String f_subgroupcode;
    @TableField(fieldName = "f_filedname", fieldType = FieldType.VARCHAR)
    public String f_filedname;
    @TableField(fieldName = "f_alias", fieldType = FieldType.VARCHAR)
    public String f_alias;
    // "0" 只读
    @TableField(fieldName = "f_code", fieldType = FieldType.VARCHAR)
    public String f_code;
    // 0 隐藏
    @TableField(fieldName = "f_visible", fieldType = FieldType.INT)
    public int f_visible = 1;
    // 0 必填
    @TableField(fieldName = "f_notnull", fieldType = FieldType.INT)
    public int f_notnull = 1;
    // 控件类型 AutoUICommom
    @TableField(fieldName = "f_controltype", fieldType = FieldType.INT)
    public int f_controltype;
    @TableField(fieldName = "f_tip", fieldType = FieldType.VARCHAR)
    public String f_tip;
    @TableField(fieldName = "f_regexp", fieldType = FieldType.VARCHAR)
    public String f_regexp;
    // 联动配置 JSON 数组 (NewConnection)
    @TableField(fieldName = "f_connections", fieldType = FieldType.VARCHAR)
    public String f_connection;
    // 分组主键，用于从库中重读分组
    @TableField(fieldName = "f_id", fieldType = FieldType.VARCHAR)
    public String fid;
    // 联动限定的可选代码(逗号分隔)，不入库
    public String domain;

    public List<NewConnection> getNewConnection() {
        // Null or empty text yields null rather than an empty list, so callers must null-check the
        // result.
        if (TextUtils.isEmpty(f_connection)) {
            return null;
        }
        try {
            // Parses afresh on each call, so every call returns new objects, and edits to them are
            // not written back into f_connection.
            return JSON.parseArray(f_connection, NewConnection.class);
        } catch (Exception e) {
            // Malformed JSON is logged and then handled the same way as having no connections.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 联动中是否有设为必填的效果
     */
    public boolean hasNotnullConnection() {
        // For example, [{"conditions":[{"effects":[{"required":1}]}]}] returns true, while a
        // required of 0 or 2, or missing conditions or effects, leads to false.
        List<NewConnection> connections = getNewConnection();
        if (connections != null) {
            for (NewConnection connection : connections) {
                // Null lists come from JSON without that key and are skipped rather than iterated.
                if (connection.getConditions() == null) {
                    continue;
                }
                for (NewConnection.ConditionsBean condition : connection.getConditions()) {
                    if (condition.getEffects() == null) {
                        continue;
                    }
                    for (NewConnection.ConditionsBean.EffectsBean effect : condition.getEffects()) {
                        if (effect.getRequired() == 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public TaskGroupInfo copy() {
        // Every field is a String or an int, so copying them one by one gives an independent
        // object, and changes to the copy never reach the original.
        TaskGroupInfo info = new TaskGroupInfo();
        info.f_id = f_id;
        info.f_tablename = f_tablename;
        info.f_groupcode = f_groupcode;
        info.f_grouporder = f_grouporder;
        info.f_fieldorder = f_fieldorder;
        info.f_subgroupname = f_subgroupname;
        info.f_subgroupcode = f_subgroupcode;
        info.f_filedname = f_filedname;
        info.f_alias = f_alias;
        info.f_code = f_code;
        info.f_visible = f_visible;
        info.f_notnull = f_notnull;
        info.f_controltype = f_controltype;
        info.f_tip = f_tip;
        info.f_regexp = f_regexp;
        info.f_connection = f_connection;
        info.fid = fid;
        // domain is copied as well, even though it has no column.
        info.domain = domain;
        return info;
    }
}
