/*
 * Keeps one ConfigTaskDataManager per database path and layer in a static table and hands it out.
 * The first getter builds one only when none is cached. The list-taking getter also rebuilds when
 * the cached one has no task fields. The put method always replaces it.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import android.content.Context;

import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 管理配置化-任务数据数据库操作的实例 的工厂类，工厂模式 单例管理
 */

public class ConfigTaskDataManagerFactory {
    /**
     * The key is dbPath and layerName joined with no separator, e.g. "tasks.db" + "roads" gives
     * "tasks.dbroads".
     */
    private static Map<String,ConfigTaskDataManager> pathConfigManager = new Hashtable<>();

    public static ConfigTaskDataManager getConfigTaskDataManager(Context context, String dbPath, String layerName) {
        if (pathConfigManager.get(dbPath+layerName) == null) {
            pathConfigManager.put(dbPath+layerName, new ConfigTaskDataManager(context, dbPath, layerName));
        }
        return pathConfigManager.get(dbPath+layerName);
    }

    public static ConfigTaskDataManager getConfigTaskDataManager(Context context, String dbPath, String layerName, List<TaskField> list) {
        // An entry whose getTaskFields() returns null is replaced by one built from the given
        // list.
        if (pathConfigManager.get(dbPath+layerName) == null || pathConfigManager.get(dbPath+layerName).getTaskFields()== null) {
            pathConfigManager.put(dbPath+layerName, new ConfigTaskDataManager(context, dbPath, layerName, list));
        }
        return pathConfigManager.get(dbPath+layerName);
    }

    public static ConfigTaskDataManager putConfigTaskDataManager(Context context, String dbPath, String layerName, List<TaskField> list) {
        if (pathConfigManager.get(dbPath + layerName) != null) {
            pathConfigManager.remove(dbPath+layerName);
        }
        // Any earlier instance for this key is dropped, so callers holding it no longer share the
        // cached one.
        pathConfigManager.put(dbPath+layerName, new ConfigTaskDataManager(context, dbPath, layerName, list));

        return pathConfigManager.get(dbPath+layerName);
    }
}
