package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

import com.garralin.cloudquery_leader_chq.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;

import java.io.Serializable;

/**
 * 任务分组 (tbtsk_group 的一行)
 */
public class TaskGroupInfo implements Serializable {
    @TableField(fieldName = "f_id", fieldType = FieldType.VARCHAR)
    public String f_id;
    @TableField(fieldName = "f_tablename", fieldType = FieldType.VARCHAR)
    public String f_tablename;
    @TableField(fieldName = "f_groupcode", fieldType = FieldType.VARCHAR)
    public String f_groupcode;
    @TableField(fieldName = "f_grouporder", fieldType = FieldType.INT)
    public int f_grouporder;
    @TableField(fieldName = "f_fieldorder", fieldType = FieldType.INT)
    public int f_fieldorder;
    @TableField(fieldName = "f_subgroupname", fieldType = FieldType.VARCHAR)
    public String f_subgroupname;
    @TableField(fieldName = "f_subgroupcode", fieldType = FieldType.VARCHAR)
    public String f_subgroupcode;

    public TaskGroupInfo copy() {
        TaskGroupInfo info = new TaskGroupInfo();
        info.f_id = f_id;
        info.f_tablename = f_tablename;
        info.f_groupcode = f_groupcode;
        info.f_grouporder = f_grouporder;
        info.f_fieldorder = f_fieldorder;
        info.f_subgroupname = f_subgroupname;
        info.f_subgroupcode = f_subgroupcode;
        return info;
    }
}
