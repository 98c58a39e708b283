/*
 * Plain holder for a business name and a list of data ids; the setter keeps the list reference it
 * is given, so callers share that list, and both fields are null until set.
 */
package com.garralin.cloudquery_leader_chq.entity;

import java.util.List;

/**
 * 撤回/删除消息的 userData：所属业务名称及涉及的数据 id
 */
public class GwMassageDetail {
    private String taskBizName;
    private List<String> dataIds;

    public String getTaskBizName() {
        return taskBizName;
    }

    public void setTaskBizName(String taskBizName) {
        this.taskBizName = taskBizName;
    }

    public List<String> getDataIds() {
        return dataIds;
    }

    public void setDataIds(List<String> dataIds) {
        this.dataIds = dataIds;
    }
}
