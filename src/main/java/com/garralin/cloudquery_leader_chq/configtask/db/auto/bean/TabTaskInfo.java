/*
 * Data holder for one detail tab: its sub-code and name, the groups it shows, and the matching
 * fields with the feature id.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

import java.util.List;

/**
 * 详情页的一个属性页签及其分组
 */
public class TabTaskInfo {
    public String subCode;
    public String tabName;
    public List<TaskGroupInfo> infos;
    // 页签中分组对应的字段(取自当前图斑)及图斑 id
    public List<TaskField> fields;
    public String f_id;
}
