package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

/**
 * 任务表中的系统字段名
 */
public class BaseField {
    // 图斑id
    public static String fid = "f_id";
    // 关联项目编号，主表与子表的数据以此关联
    public static String fxmid = "f_xmid";
}
