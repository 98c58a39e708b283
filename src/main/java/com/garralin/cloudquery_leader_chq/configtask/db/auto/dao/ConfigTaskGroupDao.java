/*
 * Declares the reads a task group store offers over record type T: all records, one by id, lists
 * per GroupCode, optionally ordered, TabTaskInfo tab groupings, and two boolean checks.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.dao;

import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;

import java.util.List;

public interface  ConfigTaskGroupDao<T> {
    boolean checkGroupExist();
    List<T> getAllTaskGroupInfos();
    T getGroupInfoById(String id);
    TabTaskInfo getTabInfo(String tabName);
    List<TabTaskInfo> getTabInfos();
    List<T>  getTaskGroupInfosByGroupCode(GroupCode groupCode);
    List<T>  getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode groupCode);
    boolean isHaveConnections();
}
