/*
 * Merges a received configuration-task database at filePath into the local task databases that
 * AllConfigTaskInfoHelper registers. parserTask reads every ConfigTaskInfo and its TaskField list
 * from the received file and orders the entries so main tables come first. For each entry it does
 * one of three things: it creates a new local copy; it pushes the received rows into an existing
 * local copy whose table version is not lower; or, when the local version is lower, it moves the
 * local rows into the received file, backs up and deletes the local file, and rebuilds it. Every
 * ConfigTaskDataManager receives the static context, so initContext must run before parserTask.
 * Problems are appended to a shared StringBuffer passed down to the helpers.
 */
package com.garralin.cloudquery_leader_chq.configtask.db;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ParserConfigTaskManager {

    /**
     * Lazily created by getInstance. The null check is repeated inside the class lock, so two
     * threads racing past the first check still build only one instance.
     */
    private static ParserConfigTaskManager parserConfigTaskManager;

    private ParserConfigTaskManager() {
    }

    public static ParserConfigTaskManager getInstance() {
        if (parserConfigTaskManager == null) {
            synchronized (ParserConfigTaskManager.class) {
                if (parserConfigTaskManager == null) {
                    parserConfigTaskManager = new ParserConfigTaskManager();
                }
            }
        }
        return parserConfigTaskManager;
    }

    /**
     * Static and shared by all callers. parserTask and createUpdateTask pass it to every data
     * manager, so it is null there until initContext has been called.
     */
    private static Context mContext;

    public static void initContext(Context context) {
        mContext = context;
    }

    /**
     * 获取配置信息
     */
    public Map<ConfigTaskInfo, List<TaskField>> getConfigInfos(String dbName) {
        // The map is always created, so the result is empty rather than null when the database has
        // no config rows.
        Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = null;
        // Reads from the database at dbName. It uses getConfigTaskInfos, while parserTask uses
        // getAllConfigTaskInfos on its file.
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(dbName);
        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        configTaskInfoListMap = new HashMap<ConfigTaskInfo, List<TaskField>>();
        if (configTaskInfos != null && configTaskInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                configTaskInfoListMap.put(configTaskInfo, taskFields);
            }
        }
        return configTaskInfoListMap;
    }

    /**
     * This is the same as the full overload with isAssign set to true.
     */
    public synchronized void parserTask(String taskCode, boolean isEdit, int taskType, int taskMessageAction, String filePath) throws IOException {
        parserTask(taskCode, isEdit, taskType, taskMessageAction, true, filePath);
    }

    /**
     * 解析当前数据表
     */
    public synchronized void parserTask(String taskCode, boolean isEdit, int taskType, int taskMessageAction, boolean isAssign, String filePath) throws IOException {
        //获取配置信息
        Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap = new HashMap<>();
        // filePath is the received main database. The same DAO is later handed to createNewTask
        // and createUpdateTask, which copy this file into the local task directory.
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(filePath);
        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
        if (configTaskInfos != null && configTaskInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configTaskInfos) {
                List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                configTaskInfoListMap.put(configTaskInfo, taskFields);
            }

        }
        // The comparator never returns 0, so no entry is dropped as a duplicate. A new entry with
        // an empty or "null" f_childid compares as -1 against every node and lands leftmost. Any
        // other entry compares as 1 and lands rightmost. Iteration therefore yields all main
        // tables first (latest added first), then the child tables in insertion order.
        final Set<ConfigTaskInfo> configTaskInfoSet = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {

                ConfigTaskInfo info1 = (ConfigTaskInfo) o1;
                ConfigTaskInfo info2 = (ConfigTaskInfo) o2;
                if (TextUtils.isEmpty(info1.f_childid)
                        || "null".equals(info1.f_childid)) {
                    return -1;
                } else
                    return 1;
            }
        });
        configTaskInfoSet.addAll(configTaskInfoListMap.keySet());
        StringBuffer errors = new StringBuffer();
        for (ConfigTaskInfo configTaskInfo : configTaskInfoSet) {
            //获取维护表
            AllConfigTaskInfoHelper allConfigTaskInfoHelper = AllConfigTaskInfoHelper.getHelper();
            // The registry lookup uses f_bizid. A null result means this task has never been
            // stored locally.
            LownerConfigInfo lownerConfigInfo = allConfigTaskInfoHelper.getLowerConfigTask(configTaskInfo.f_bizid);
            // Runs for every mode-2 entry against the received file, before and regardless of the
            // registry branch chosen below.
            if (configTaskInfo.f_mode == 2) {
                ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, filePath,
                        configTaskInfo.f_tablename, configTaskInfoListMap.get(configTaskInfo));
                configTaskDataManager.updateLqStatus();
            }
            if (lownerConfigInfo == null) {//如果维护表中没有，即为新的配置任务，则创建新的配置任务
                createNewTask(configTaskInfo, taskCode, configTaskDao, errors);
            } else {
                if (lownerConfigInfo.locaDbpath == null) {
                    // The stale registry entry is removed before createNewTask adds a fresh one
                    // for the same task.
                    allConfigTaskInfoHelper.deleteLowerConfigTask(lownerConfigInfo.lowerId);
                    createNewTask(configTaskInfo, taskCode, configTaskDao, errors);
                } else {
                    File file = new File(lownerConfigInfo.locaDbpath);
                    if (!file.exists()) {
                        // The registry points at a file that no longer exists, so the entry is
                        // dropped and the task is rebuilt from the received file.
                        allConfigTaskInfoHelper.deleteLowerConfigTask(lownerConfigInfo.lowerId);
                        createNewTask(configTaskInfo, taskCode, configTaskDao, errors);
                    } else {
                        //获取配置任务中所有对应表的字段
                        ConfigTaskDao lowerConfigTaskDao = new ConfigTaskHelper(lownerConfigInfo.locaDbpath);
                        // Fields come from the local database, so the local manager reads rows
                        // with its own column set, which may differ from the received one.
                        List<TaskField> taskFields = lowerConfigTaskDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                        ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, filePath, configTaskInfo.f_tablename, configTaskInfoListMap.get(configTaskInfo));

                        ConfigTaskDataManager lowerDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                                lownerConfigInfo.locaDbpath, configTaskInfo.f_tablename, taskFields);

                        // Example: local tableVersion 3 against received f_tableversion 3 takes
                        // this branch; a received version of 4 takes the migration branch below.
                        if (lownerConfigInfo.tableVersion >= configTaskInfo.f_tableversion) {//如果下级版本号不小于主数据库，进行更新
                            String mainTableSql = "select * from " + configTaskInfo.f_tablename;
                            // Selects every row of the received table. A null list means the
                            // select failed, and then no rows are written, but the registry entry
                            // is still reset and saved below.
                            List<ConfigTaskTuban> configTaskTubanList = configTaskDataManager.selectDatas(mainTableSql, errors);
                            if (configTaskTubanList != null) {
                                // isEdit chooses between updateDatas, which takes taskType,
                                // taskMessageAction and isAssign, and insertWithUpadateDatas,
                                // which uses none of them.
                                if (isEdit) {
                                    lowerDataManager.updateDatas(configTaskTubanList, taskType, taskMessageAction, isAssign, errors);
                                } else {
                                    lowerDataManager.insertWithUpadateDatas(configTaskTubanList, errors);
                                }
                            }
                            // Clears the new-message flag and persists it through
                            // updateLowerConfigTask, so the registry reflects that this data was
                            // merged.
                            lownerConfigInfo.isNewMsg = 0;
                            allConfigTaskInfoHelper.updateLowerConfigTask(lownerConfigInfo);
                        } else {//如果下级版本号小于主数据库，更新表
                            // The local manager is the source and the received-file manager is the
                            // destination. Local rows, reshaped to the new field list, are written
                            // into the received file, which is then copied back as the new local
                            // database.
                            boolean updateSuc = updateTableAndDatas(lowerDataManager, configTaskDataManager, configTaskInfo, configTaskInfoListMap, errors);
                            if (updateSuc) {//判断是否有子表
                                // A main table (empty f_childid) of a set with more tables has
                                // child tables, whose rows go into the rebuilt database too.
                                if (configTaskInfoSet.size() > 1 && TextUtils.isEmpty(configTaskInfo.f_childid)) {
                                    // This loops over every other entry in the set; the current
                                    // configTaskInfo was migrated above. Fields are read from the
                                    // lower database at lowerConfigTaskDao.
                                    for (ConfigTaskInfo childInfo : configTaskInfoSet) {
                                        if (childInfo == configTaskInfo) {
                                            continue;
                                        }
                                        // Child fields are read from the local database.
                                        // dataManager writes into the received file using the
                                        // received field list.
                                        List<TaskField> fields = lowerConfigTaskDao.getTaskFieldsByTableName(TaskField.class, childInfo.f_tablename);
                                        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, filePath, childInfo.f_tablename, configTaskInfoListMap.get(childInfo));
                                        ConfigTaskDataManager childDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, lownerConfigInfo.locaDbpath, childInfo.f_tablename, fields);
                                        boolean childSucss = updateTableAndDatas(childDataManager, dataManager, childInfo, configTaskInfoListMap, errors);
                                        if (!childSucss) {
                                            // Leaves parserTask entirely. Rows already inserted
                                            // into the received file stay there, while the local
                                            // file, its registry entry and its media are left
                                            // untouched.
                                            return;
                                        }
                                    }
                                }
                                //读取下级数据库的媒体表数据，重新创建后插入原来的数据
                                //更新下级的影像表
                                String mediaTableName = "media";
                                // Media rows are read before the local file is deleted below,
                                // because they exist only there and are reinserted by
                                // createUpdateTask.
                                List<Media> mediaList = lowerDataManager.selectMedias("select * from " + mediaTableName, errors);
                                File lowerDbFile = new File(lownerConfigInfo.locaDbpath);
                                // If the local file has vanished, nothing is backed up, deleted or
                                // rebuilt. The loop still ends at the break below.
                                if (lowerDbFile.exists()) {//如果下级数据文件存在，先备份
                                    String backPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                    FileUtil.mkDirs(backPath);
                                    // The backup is named only by table name, so an earlier backup
                                    // of the same table is deleted and replaced.
                                    File bakFile = new File(backPath, configTaskInfo.f_tablename + ".db");
                                    if (bakFile.exists()) {
                                        bakFile.delete();
                                    }
                                    // The copy is made before the delete, so the old local data
                                    // survives in backup even if the rebuild fails.
                                    FileUtil.copyFile(lownerConfigInfo.locaDbpath, bakFile.getAbsolutePath());

                                    // The file and its registry entry both go. createUpdateTask
                                    // then registers a new entry pointing at the rebuilt file.
                                    lowerDbFile.delete();//删除下级任务数据
                                    //清空下级表
                                    allConfigTaskInfoHelper.deleteLowerConfigTask(lownerConfigInfo.lowerId);
                                    //重新创建
                                    createUpdateTask(mediaList, configTaskInfo, taskCode, configTaskDao, errors);
                                    // 表结构已变，按新字段重建缓存的数据操作实例
                                    ConfigTaskDataManagerFactory.putConfigTaskDataManager(mContext, new File(SurveyApp.CONFIG_TASK_PATH, configTaskInfo.f_tablename + ".db").getAbsolutePath(),
                                            configTaskInfo.f_tablename, configTaskInfoListMap.get(configTaskInfo));
                                }
                            }
                            //更新表结构后不再处理其余任务
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 更新下级库的表及数据
     */
    private boolean updateTableAndDatas(ConfigTaskDataManager lowDataManager, ConfigTaskDataManager mainDataManager,
                                        ConfigTaskInfo configTaskInfo, Map<ConfigTaskInfo, List<TaskField>> configTaskInfoListMap, StringBuffer errors) {
        //添加或删除字段
        //获取表的数据
        final String configTableName = configTaskInfo.f_tablename;

        // Reads every row of the local table. An empty or null result skips all reshaping and
        // returns true, so callers go on to rebuild the database as if migration succeeded.
        String lowerDataSql = "select * from " + configTableName;
        List<ConfigTaskTuban> lowerTubanInfos = lowDataManager.selectDatas(lowerDataSql, errors);
        //判断当前表的字段数据
        if (lowerTubanInfos != null && lowerTubanInfos.size() != 0) {//获取到数据，删除对应字段和添加相应字段
            List<TaskField> mainTaskFields = configTaskInfoListMap.get(configTaskInfo);
            List<ConfigTaskTuban> sourceList = lowerTubanInfos;
            // The first row's field list serves as the schema for all rows; other rows are assumed
            // to carry the same field names.
            List<TaskField> sourceFields = sourceList.get(0).getTaskFields();
            //统计添加字段
            List<TaskField> addFields = new ArrayList<>();
            for (int i = 0; i < mainTaskFields.size(); i++) {
                boolean isNew = true;
                TaskField mainField = mainTaskFields.get(i);
                for (int j = 0; j < sourceFields.size(); j++) {
                    if (mainField.f_fieldname.equals(sourceFields.get(j).f_fieldname)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    addFields.add(mainField);
                }
            }
            //统计删除字段
            List<TaskField> delFields = new ArrayList<>();
            for (int i = 0; i < sourceFields.size(); i++) {
                TaskField sourceField = sourceFields.get(i);
                boolean isDel = true;
                for (int j = 0; j < mainTaskFields.size(); j++) {
                    if (sourceField.f_fieldname.equals(mainTaskFields.get(j).f_fieldname)) {
                        isDel = false;
                        break;
                    }
                }
                if (isDel) {
                    delFields.add(sourceField);
                }
            }
            // Each row is reshaped in place. With the example above, a row [a, b, d] becomes [a,
            // b, d, c] after adding, then [a, b, c] after deleting.
            for (ConfigTaskTuban tubanInfo : sourceList) {
                //获取单条数据的字段数据
                List<TaskField> taskFields = tubanInfo.getTaskFields();
                //判断增加字段的类型，并计算对应初始值
                if (addFields != null && addFields.size() != 0) {
                    // The same TaskField objects from the received field list are appended to
                    // every row and given default values. All rows therefore share these
                    // instances, and the received list's objects carry the defaults afterwards.
                    for (TaskField addField : addFields) {
                        // Text and geometry types get an empty string, the listed numeric type
                        // names get the integer 0, blob gets an empty byte array, and any unlisted
                        // type falls back to an empty string.
                        switch (addField.f_fieldtype) {
                            case "varchar":
                            case "text":
                            case "geometry":
                                addField.setValue("");
                                break;
                            case "int":
                            case "int4":
                            case "double":
                            case "decimal":
                            case "3":
                            case "7":
                            case "8":
                                addField.setValue(0);
                                break;
                            case "blob":
                                addField.setValue(new byte[]{});
                                break;
                            default:
                                addField.setValue("");
                                break;
                        }
                        taskFields.add(addField);
                    }
                }
                //删除字段
                if (delFields != null && delFields.size() != 0) {
                    // An iterator is used because removing from the list inside a for-each loop
                    // would throw ConcurrentModificationException.
                    Iterator<TaskField> sourceIterator = taskFields.iterator();
                    while (sourceIterator.hasNext()) {//取出当前数据中的字段
                        TaskField sourceField = sourceIterator.next();
                        boolean isDel = false;
                        for (TaskField delField : delFields) {//对比需要删除的字段
                            if (sourceField.f_fieldname.equals(delField.f_fieldname)) {//如果字段相同，删除当前元素
                                isDel = true;
                                break;
                            }
                        }
                        if (isDel) {
                            sourceIterator.remove();
                        }
                    }
                }
            }
            // The reshaped local rows are written into the destination database; the result of
            // that insert is returned as the method's success.
            return mainDataManager.insertDatas(sourceList, errors);
        } else {
            return true;
        }
    }

    /**
     * 创建更新任务
     */
    private void createUpdateTask(List<Media> mediaList, ConfigTaskInfo info, String taskCode, ConfigTaskDao configTaskDao, StringBuffer errors) throws IOException {
        // The target is always CONFIG_TASK_PATH/<table>.db, which can differ from the deleted
        // local path. The directory and an empty file are created first so the copy has a
        // destination.
        File dir = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = dir + "/" + info.f_tablename + ".db";
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        // Copies the received database, as read by configTaskDao, onto the target. Nothing below
        // runs if the copy fails, so no registry entry is added and the saved media rows are not
        // reinserted; the old data then exists only in the backup.
        boolean isCopySucess = configTaskDao.copyDbFileAndRename(file.getAbsolutePath(), errors);
        if (isCopySucess) {
            DealAndUpateHelper dealAndUpateHelper = new DealAndUpateHelper(file.getAbsolutePath(), info);
            // Runs on the new copy before it is registered; the media table must be added before
            // media rows are inserted below.
            dealAndUpateHelper.dealOtherTables(errors);
            dealAndUpateHelper.addMediaTables(errors);
            final AllConfigTaskInfoHelper allConfig = AllConfigTaskInfoHelper.getHelper();
            LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
            // The registry entry is keyed by taskCode. It starts hidden, with no new-message
            // flag, and records the table version so later parses can compare against it.
            lowerConfigInfo.lowerId = taskCode;
            lowerConfigInfo.locaDbpath = file.getAbsolutePath();
            lowerConfigInfo.configTaskName = info.f_bizname;
            lowerConfigInfo.tableVersion = info.f_tableversion;
            lowerConfigInfo.isShow = 0;
            lowerConfigInfo.isNewMsg = 0;
            lowerConfigInfo.mode = info.f_mode;
            allConfig.addLowerConfigTask(lowerConfigInfo);
            if (CollectionUtil.isNotEmpty(mediaList)) {
                // Built with the constructor directly rather than through the factory, and used
                // only to reinsert the media rows read from the deleted local database.
                ConfigTaskDataManager dataManager = new ConfigTaskDataManager(mContext, file.getAbsolutePath(), info.f_tablename);
                for (Media media : mediaList) {
                    dataManager.insertMedia(media, errors);
                }
            }

        }
    }

    /**
     * 创建一个新的配置任务
     */
    private void createNewTask(ConfigTaskInfo configTaskInfo, String taskCode, ConfigTaskDao configTaskDao, StringBuffer errors) throws IOException {
        File dir = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Produces the same CONFIG_TASK_PATH/<table>.db path as createUpdateTask, so a rebuilt
        // task and a new task with the same table name share one file.
        String fileName = configTaskInfo.f_tablename + ".db";
        File file = new File(dir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        // As in createUpdateTask, a failed copy leaves the new, possibly empty file on disk with
        // no registry entry. The next parse then takes the "no entry" branch and tries again.
        boolean isCopySucess = configTaskDao.copyDbFileAndRename(file.getAbsolutePath(), errors);
        if (isCopySucess) {
            DealAndUpateHelper dealAndUpateHelper = new DealAndUpateHelper(file.getAbsolutePath(), configTaskInfo);
            dealAndUpateHelper.dealOtherTables(errors);
            dealAndUpateHelper.addMediaTables(errors);
            final AllConfigTaskInfoHelper allConfig = AllConfigTaskInfoHelper.getHelper();
            LownerConfigInfo lowerConfigInfo = new LownerConfigInfo();
            // The registry entry matches the one createUpdateTask writes, so later parses compare
            // tableVersion against it in the same way.
            lowerConfigInfo.lowerId = taskCode;
            lowerConfigInfo.locaDbpath = file.getAbsolutePath();
            lowerConfigInfo.configTaskName = configTaskInfo.f_bizname;
            lowerConfigInfo.tableVersion = configTaskInfo.f_tableversion;
            lowerConfigInfo.isShow = 0;
            lowerConfigInfo.isNewMsg = 0;
            lowerConfigInfo.mode = configTaskInfo.f_mode;
            allConfig.addLowerConfigTask(lowerConfigInfo);
        }
    }

}
