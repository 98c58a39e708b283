package com.garralin.cloudquery_leader_chq.configtask.db.dao;

import java.util.List;

/**
 * 任务包数据库中配置表(table_info)与字段表(task_fields)的读取
 */
public interface ConfigTaskDao {
    /**
     * 主任务的配置(不含子表)
     */
    <T> List<T> getConfigTaskInfos(Class<T> cls);

    /**
     * 所有配置(含子表)
     */
    <T> List<T> getAllConfigTaskInfos(Class<T> cls);

    <T> List<T> getTaskFieldsByTableName(Class<T> cls, String tableName);

    /**
     * 把当前数据库文件复制到 targetPath
     */
    boolean copyDbFileAndRename(String targetPath, StringBuffer errorMessage);
}
