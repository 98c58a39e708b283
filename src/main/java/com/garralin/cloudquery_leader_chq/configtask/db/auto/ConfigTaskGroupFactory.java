/*
 * Singleton cache of ConfigTaskGroupHelper instances, one per database path and table name,
 * created on first request once the database file exists.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto;

import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

/**
 * 任务分组读取类的工厂，按数据库地址和表名缓存
 */
public class ConfigTaskGroupFactory {
    private static final ConfigTaskGroupFactory factory = new ConfigTaskGroupFactory();
    private final Map<String, ConfigTaskGroupHelper> helpers = new Hashtable<>();

    public static ConfigTaskGroupFactory getFactory() {
        return factory;
    }

    /**
     * 数据库文件不存在时返回 null
     */
    public ConfigTaskGroupHelper getConfigTaskGroupHelper(String dbPath, String tableName) {
        // The file check runs on every call, so a helper cached earlier is not returned once its
        // file is deleted.
        if (dbPath == null || tableName == null || !new File(dbPath).exists()) {
            return null;
        }
        String key = dbPath + tableName;
        if (helpers.get(key) == null) {
            helpers.put(key, new ConfigTaskGroupHelper(dbPath, tableName));
        }
        return helpers.get(key);
    }
}
