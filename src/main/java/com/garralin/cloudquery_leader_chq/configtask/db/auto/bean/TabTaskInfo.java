package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

import java.util.List;

/**
 * 详情页的一个属性页签及其分组
 */
public class TabTaskInfo {
    public String subCode;
    public String tabName;
    public List<TaskGroupInfo> infos;
}
