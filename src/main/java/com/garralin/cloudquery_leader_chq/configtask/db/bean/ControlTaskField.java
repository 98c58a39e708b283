/*
 * Bundles a TaskField with the integer code of the control that displays it and the TaskGroupInfo
 * it belongs to.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;

/**
 * 用于存储任务表数据字段
 * 此字段包含冗余字段
 */
public class ControlTaskField {
    //字段
    public TaskField taskField;
    //取值 EnumUICommon
    public int uiCommon;
    /**
     * 记录分组
     */
    public TaskGroupInfo taskGroup;

    /**
     * Leaves taskField and taskGroup null and uiCommon 0 until they are assigned.
     */
    public ControlTaskField(){

    }
    public ControlTaskField(TaskField taskField, int uiCommon, TaskGroupInfo taskGroup){
        this.taskField = taskField;
        this.uiCommon = uiCommon;
        this.taskGroup = taskGroup;
    }
}
