/*
 * Builds a trimmed copy of a task database for upload, then sends its media files and the copy
 * itself to remote storage and the server. initUploadDb must run first, because it sets the copy's
 * path, the table name and the source path that every later method reads. initUploadDbDatas or
 * removeGdzldjInitValue then edit that copy. The upload methods send media one file at a time,
 * either through the OSSAndOBS client built by createOSSAndObs or through the JFun box API. Each
 * chain advances through the shared counters and the m_media scratch object, and reports progress,
 * success or failure to a caller-supplied Handler.
 */
package com.garralin.cloudquery_leader_chq.configtask.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader_chq.app.GwJSONObject;
import com.garralin.cloudquery_leader_chq.app.OSSAndOBS;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader_chq.jfun.JFunCloudAuth;
import com.garralin.cloudquery_leader_chq.jfun.JFunBoxInfo;
import com.garralin.cloudquery_leader_chq.jfun.JFunFileUploader;
import com.garralin.cloudquery_leader_chq.jfun.JFunDownloadLinkApi;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader_chq.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Used as a process-wide singleton, so the counters, paths and entity lists below are shared by
 * every caller of getInstance. Only one upload chain should be running at a time, since each
 * public upload method resets the shared counters.
 */
public class ConfigTaskUploadManager implements UploadAction {
    private static ConfigTaskUploadManager taskUploadManager;

    /**
     * Message.what code sent when an upload finishes. Its obj is the uploadtype int for the
     * gallery paths and the media list for the uploadMediaFilesToOss paths.
     */
    public static final int Upload_Success = 111;
    /**
     * Message.what code for failure. Its obj carries an error string, taken from err, from an
     * exception message or fixed text.
     */
    public static final int Upload_Fail = 112;
    /**
     * Message.what code for progress. arg1 is the bytes counted so far (ossCurrentSize) and arg2
     * is the expected total (ossTotalSize).
     */
    public static final int Upload_Speed = 113;
    public static final int Loc_Fail = 119;

    /**
     * Full path of the upload copy, set only by initUploadDb. Every method that opens the upload
     * DB relies on this, so it stays null until initUploadDb has run.
     */
    private String uploadDbFilePath = null;
    /**
     * Data table name, taken from the task DB file name without its ".db" suffix. It is used both
     * for the main table and for the table argument of every ConfigTaskDataManager created here.
     */
    private String tableName = null;
    /**
     * Path of the original task DB. Media records are updated or deleted here as well as in the
     * copy, so both stay in step.
     */
    private String taskDb;


    /**
     * Column name used to find each tuban's key field among its TaskFields.
     */
    private static final String F_ID = "f_id";

    /**
     * Passed to the survey logic's org and config-task gallery uploads. The same list instance is
     * returned by getEntities, so callers see whatever those calls leave in it.
     */
    private List<OrgNetBackEntity> entities = new ArrayList<>();

    /**
     * Passed only to uploadConfigTaskGallery. It is exposed through getXfjbBackEntitiys in the
     * same way as entities.
     */
    private List<XfjbBackEntitiy> xfjbBackEntitiys = new ArrayList<>();


    /**
     * File name of the upload copy, placed inside the directory given to initUploadDb.
     */
    private static final String UPLOAD_CONFIGTASK_DB = "uploadConfigTask.db";

    private ConfigTaskUploadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Context from the first getInstance call. Later calls keep this one and ignore their own
     * argument.
     */
    private Context mContext;

    /**
     * Double-checked lazy creation. The class lock guards construction, so concurrent first calls
     * still produce a single instance.
     */
    public static ConfigTaskUploadManager getInstance(Context context) {
        if (taskUploadManager == null) {
            synchronized (ConfigTaskUploadManager.class) {
                if (taskUploadManager == null) {
                    taskUploadManager = new ConfigTaskUploadManager(context);
                }
            }
        }
        return taskUploadManager;
    }

    /**
     * 初始化上传DB
     */
    @Override
    public boolean initUploadDb(String taskDbPath, String uploadDbPath, StringBuffer err) {
        // Records the task DB path and derives tableName, for example "/data/task_a.db" becomes
        // "task_a". It then copies the whole task DB to uploadDbPath/uploadConfigTask.db. The path
        // fields are set even when the copy fails, so later calls would open a missing or stale
        // file. Callers should check the returned flag before continuing.
        boolean ret = false;
        taskDb = taskDbPath;
        File taskDbFile = new File(taskDbPath);
        tableName = taskDbFile.getName();
        if (tableName.endsWith(".db")) {
            tableName = tableName.substring(0, tableName.length() - 3);
        }
        uploadDbFilePath = uploadDbPath + File.separator + UPLOAD_CONFIGTASK_DB;
        ret = FileUtil.copyFile(taskDbPath, uploadDbFilePath);
        if (!ret) {
            err.append("拷贝文件错误!");
        }
        return ret;
    }

    /**
     * 初始化上传DB中的数据
     */
    @Override
    public boolean initUploadDbDatas(List<ConfigTaskTuban> uploadTuban, StringBuffer err) {
        // Deletes everything from the upload copy except the uploaded tubans, their linked child
        // rows and their media, then drops media records whose local file is gone. err is cleared
        // first. An empty or null list fails at once. Any exception is caught, its message
        // appended to err, and false returned.
        boolean ret = false;
        err.setLength(0);
        if (CollectionUtil.isEmpty(uploadTuban)) {
            err.append("上传的集合为NULL!");
            return false;
        }
        try {
            List<String> fids = new ArrayList<>();

            //删除其他内容，只保留上传图斑相关的数据
            ConfigTaskDataManager configTaskDataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName, uploadTuban.get(0).getTaskFields());
            // where and mediawhere are built side by side with fids. Each matched key adds one "
            // f_id != ? and " clause and one " f_galleryid != ? and " clause, and the matching
            // value goes into fid and fids. This keeps placeholders and arguments in the same
            // order and count, as long as every tuban has an f_id field.
            StringBuffer where = new StringBuffer();
            String[] fid = new String[uploadTuban.size()];
            StringBuffer mediawhere = new StringBuffer();
            for (int i = 0; i < uploadTuban.size(); i++) {
                List<TaskField> fields = uploadTuban.get(i).getTaskFields();
                for (TaskField f : fields) {
                    if (f.f_fieldname.equals(F_ID)) {
                        where.append(" f_id != ? and ");
                        mediawhere.append(" f_galleryid != ? and ");
                        // fid keeps one slot per tuban. A tuban without an f_id field leaves its
                        // slot null while adding no placeholder.
                        fid[i] = String.valueOf(f.getValue());
                        fids.add(String.valueOf(f.getValue()));
                        // The uploaded tuban's 3D and flight 2D media info is deleted through the
                        // main-table manager before its row is kept.
                        configTaskDataManager.delete3DMediaInfos(String.valueOf(f.getValue()), err);
                        configTaskDataManager.deleteFly2DMediaInfos(String.valueOf(f.getValue()), err);
                        break;
                    }
                }
            }
            // The trailing "and " is cut off. For two tubans, " f_id != ? and  f_id != ? and "
            // becomes " f_id != ? and  f_id != ? ", which matches rows whose f_id differs from
            // every uploaded id.
            String sql = where.toString();
            if (sql.endsWith("and ")) {
                sql = sql.substring(0, sql.length() - 4);
            }

            configTaskDataManager.deleteData(sql, fid);

            //删除子级表中的非上传图斑相关的所有数据
            List<ConfigTaskInfo> delete_childs = new ArrayList<>();
            // Child tables are listed in the copy's config-task metadata. A table counts as a
            // child when f_childid is non-empty and is not the literal string "null".
            ConfigTaskDao configTaskDao = new ConfigTaskHelper(uploadDbFilePath);
            List<ConfigTaskInfo> all_tables = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
            for (ConfigTaskInfo tableInfo : all_tables) {
                if (!TextUtils.isEmpty(tableInfo.f_childid) && !"null".equals(tableInfo.f_childid)) {
                    delete_childs.add(tableInfo);
                }
            }
            if (CollectionUtil.isNotEmpty(delete_childs)) {
                // Child rows are linked to uploaded tubans through the fxmid field. If no uploaded
                // tuban has one, child tables are left untouched.
                List<String> fxmids = new ArrayList<>();
                for (ConfigTaskTuban tuban : uploadTuban) {
                    List<TaskField> fields = tuban.getTaskFields();
                    for (TaskField f : fields) {
                        if (f.f_fieldname.equals(BaseField.fxmid)) {
                            fxmids.add(String.valueOf(f.getValue()));
                            break;
                        }
                    }
                }
                if (CollectionUtil.isNotEmpty(fxmids)) {
                    for (ConfigTaskInfo tableInfo : delete_childs) {
                        List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, tableInfo.f_tablename);
                        // Each child table gets its own manager built from that table's own field
                        // list, because child rows are read and deleted with their table's schema.
                        ConfigTaskDataManager childdataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableInfo.f_tablename, fields);
                        StringBuilder child_where = new StringBuilder();
                        List<ConfigTaskTuban> kept_childtubans = new ArrayList<>();
                        for (String fxmid : fxmids) {
                            // Builds the SQL text directly from the fxmid value and collects all
                            // rows of this child table that point at any uploaded tuban.
                            List<ConfigTaskTuban> linkedTubans = childdataManager.selectDatas("select * from " + tableInfo.f_tablename + " where " + BaseField.fxmid + " = '" + fxmid + "'", err);
                            if (CollectionUtil.isNotEmpty(linkedTubans)) {
                                kept_childtubans.addAll(linkedTubans);
                            }
                        }
                        if (CollectionUtil.isNotEmpty(kept_childtubans)) {
                            String[] kept_childfids = new String[kept_childtubans.size()];
                            for (int i = 0; i < kept_childtubans.size(); i++) {
                                List<TaskField> child_fields = kept_childtubans.get(i).getTaskFields();
                                for (TaskField f : child_fields) {
                                    if (f.f_fieldname.equals(F_ID)) {
                                        child_where.append(" f_id != ? and ");
                                        // Kept child ids go into the shared mediawhere and fids as
                                        // well, so their media survive the media purge below
                                        // together with the parent tubans' media.
                                        mediawhere.append(" f_galleryid != ? and ");
                                        kept_childfids[i] = String.valueOf(f.getValue());
                                        fids.add(String.valueOf(f.getValue()));
                                        childdataManager.delete3DMediaInfos(String.valueOf(f.getValue()), err);
                                        childdataManager.deleteFly2DMediaInfos(String.valueOf(f.getValue()), err);
                                        break;
                                    }
                                }
                            }

                            String childSql = child_where.toString();
                            if (childSql.endsWith("and ")) {
                                childSql = childSql.substring(0, childSql.length() - 4);
                            }
                            // child_where is a fresh builder per table, while kept_childfids
                            // matches it one to one. This deletes only the rows of this child
                            // table that are not linked.
                            childdataManager.deleteData(childSql, kept_childfids);
                        } else {
                            // No child row is linked to the uploaded tubans, so none is kept.
                            childdataManager.deleteAllDatas();
                        }
                    }
                }
            }

            // 删除 media 表中与上传图斑无关的多媒体
            String[] mediafid = new String[fids.size()];
            // fids holds the main ids followed by the child ids, in the same order their "
            // f_galleryid != ? " clauses were appended. Copying it keeps each placeholder paired
            // with the right value.
            for (int i = 0; i < fids.size(); i++) {
                mediafid[i] = fids.get(i);
            }
            String mediasql = mediawhere.toString();
            if (mediasql.endsWith("and ")) {
                mediasql = mediasql.substring(0, mediasql.length() - 4);
            }
            // Removes every media record whose gallery id is not one of the kept tuban or child
            // ids.
            configTaskDataManager.deleteMedia(mediasql, mediafid);

            // Set here so that a successful purge reports true. The media scan below can still
            // turn it back to false.
            ret = true;
            //删除本地文件已不存在的多媒体记录
            ConfigTaskDataManager taskDataManager = new ConfigTaskDataManager(mContext, taskDb, tableName);

            List<Media> medias = configTaskDataManager.selectMedias(" select * from media", err);
            if (medias == null) {
                ret = false;
            } else {
                for (Media media : medias) {
                    // A record whose local file no longer exists would fail to upload, so it is
                    // deleted by f_id from the copy and the task DB.
                    if (!new File(media.getLocalPath()).exists()) {
                        configTaskDataManager.deleteMedia(" f_id = ? ", new String[]{media.getId()});
                        taskDataManager.deleteMedia(" f_id = ? ", new String[]{media.getId()});
                    }
                }

                // Compacts the copy after the deletions. Its own error buffer is discarded.
                configTaskDataManager.vacuum(new StringBuffer());
            }
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
        return ret;
    }

    /**
     * 将上传DB中部分字段的0值置为null
     */
    public boolean removeGdzldjInitValue(List<ConfigTaskTuban> uploadTuban, StringBuffer err) {
        // Only works on the copy's main table, so initUploadDb must already have set
        // uploadDbFilePath and tableName. An empty or null list fails before anything is opened.
        boolean ret = false;
        err.setLength(0);
        if (CollectionUtil.isEmpty(uploadTuban)) {
            err.append("上传的集合为NULL!");
            return false;
        }
        ConfigTaskDataManager configTaskDataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName, uploadTuban.get(0).getTaskFields());
        try {
            /**
             * 需要把值为0的部分字段清空为null
             */
            List<String> clear_field = new ArrayList<>();
            // Fixed list of columns whose zero values are cleared. Each runs "update <table> set
            // <col> = null where <col> = 0", so a stored 0 becomes null and 0.5 or null stays as
            // it is.
            clear_field.add("f_tryjzhl");
            clear_field.add("f_trzjswrzk");
            clear_field.add("f_outfdzs");
            clear_field.add("f_chao1zs");
            clear_field.add("f_shannonzs");
            clear_field.add("f_simpsonzs");
            clear_field.add("f_swdyxjcjg");
            for (String field_name : clear_field) {
                configTaskDataManager.execSQL(String.format(Locale.getDefault(), "update %s set %s = null where %s = 0", tableName, field_name, field_name));
            }
            // Vacuum runs after all updates. Any exception from an update or from vacuum is
            // reported through err and returns false.
            configTaskDataManager.vacuum(new StringBuffer());
            ret = true;
        } catch (Exception e) {
            err.append(e.getMessage());
            return false;
        }
        return ret;
    }

    /**
     * Marks the media as applied and writes it by f_id first to the upload copy, then to the task
     * DB, but only if the first write succeeded. Applied media are skipped by the isApplied
     * filters in uploadGallery and uploadGalleryJF, so a record is not sent twice. The first line
     * clears err, which the JF chain later reads.
     */
    private boolean updateGalleryMediaToUptmpDb(Media uploadMedia, StringBuffer err) {
        err.setLength(0);
        uploadMedia.setApplied(true);
        ConfigTaskDataManager uploadDbDataMgr = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName);
        boolean ret = uploadDbDataMgr.updateMedia(uploadMedia, " f_id =? ", new String[]{uploadMedia.getId()});
        ConfigTaskDataManager taskDataManager;
        if (ret) {
            taskDataManager = new ConfigTaskDataManager(mContext, taskDb, tableName);
            ret = taskDataManager.updateMedia(uploadMedia, " f_id =? ", new String[]{uploadMedia.getId()});
        }

        return ret;
    }

    /**
     * Client built by createOSSAndObs. Every OSS upload method sets its listener and calls putFile
     * on this instance, so createOSSAndObs must succeed before any OSS chain starts.
     */
    private OSSAndOBS ossAndOBS;

    /**
     * Asks the survey logic for an ApplyOss grant and wraps it in a new OSSAndOBS. The previous
     * client is replaced only on success. On failure err holds the survey logic's message and
     * false is returned.
     */
    public boolean createOSSAndObs(SurveyApp surveyApp, StringBuffer err) {
        err.setLength(0);
        PubDef.ApplyOss applyOss = new PubDef.ApplyOss();
        if (!surveyApp.getSurveyLogic().getapplyOSS(applyOss, err)) {
            return false;
        }
        ossAndOBS = new OSSAndOBS(mContext, applyOss);
        return true;
    }

    /******************云端 Gallery上传*****************/

    /**
     * 上传本地图斑 多媒体
     *
     * @param surveyApp    Application
     * @param isAllUpload  上传本地图斑 多媒体 或者全部的
     * @param uploadTuban  上传本地图斑
     * @param uploadHander 上传进度
     * @param err          错误信息
     */
    public void uploadGallery(SurveyApp surveyApp, String taskkey, int uploadtype, final boolean isAllUpload, final List<ConfigTaskTuban> uploadTuban, final Handler uploadHander, StringBuffer err) {
        // Uploads every not-yet-applied media of the upload copy to OSS, then sends the copy to
        // the server. All outcomes are reported through uploadHander, never returned. uploadTuban
        // must be non-empty, because its first entry supplies the field list. The counters are
        // reset here, and the 10*1024 start value leaves room for the final server step in the
        // progress total.
        err.setLength(0);
        this.ossFileNumber = 0;
        this.ossTotalSize = 10 * 1024;
        this.ossCurrentSize = 0;
        List<Media> uploadMedias = new ArrayList<>();
        //获取待上传的多媒体信息
        ConfigTaskDataManager configTaskDataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName, uploadTuban.get(0).getTaskFields());
        List<Media> medias = configTaskDataManager.selectMedias("select * from media", err);
        if (medias == null) {
            //获取多媒体信息失败
            Message msg = new Message();
            msg.what = Upload_Fail;
            msg.obj = err.toString();
            uploadHander.sendMessage(msg);
        } else {
            for (Media media : medias) {
                // A media size of 0 is raised to 512, so the file still adds to ossTotalSize and
                // ossCurrentSize. Because the object itself is changed, m_media later copies 512
                // too.
                if (media.getMediaSize() == 0) {
                    media.setMediaSize(512);
                }
                if (!media.isApplied()) {
                    uploadMedias.add(media);
                }
            }
            //申请OSS容许文件流
            if (!createOSSAndObs(surveyApp, err)) {
                //申请OSS失败
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = err.toString();
                uploadHander.sendMessage(msg);
            } else {

                //上传多媒体信息
                for (int i = 0; i < uploadMedias.size(); i++) {
                    // The total counts each size after truncating it to int, times 1024. For two
                    // media of 100 and 200 it is 10240 + 102400 + 204800 = 317440.
                    ossTotalSize += (int) uploadMedias.get(i).getMediaSize() * 1024;
                }

                if (uploadMedias.size() > 0) {
                    // Starts the asynchronous chain at index 0. Success or failure is sent later
                    // from the listener, so this method returns before the upload ends.
                    UploadFileOss(surveyApp, taskkey, uploadtype, isAllUpload, uploadMedias, uploadHander, err);
                } else {
                    // With nothing to send, the server upload runs directly on this thread.
                    boolean ret = UploadFileService(surveyApp, taskkey, uploadtype, isAllUpload, uploadHander, err);
                    if (ret) {
                        //多媒体上传成功
                        Message msg = new Message();
                        msg.what = Upload_Success;
                        msg.obj = uploadtype;
                        uploadHander.sendMessage(msg);
                    } else {
                        //多媒体上传失败
                        Message msg = new Message();
                        msg.what = Upload_Fail;
                        msg.obj = err.toString();
                        uploadHander.sendMessage(msg);
                    }
                }
            }
        }
    }

    /**
     * Index of the next media in the running chain. Both the listener and the missing-file branch
     * increment it, and it is compared with the list size to decide between the next file and the
     * final step.
     */
    private int ossFileNumber = 0;
    /**
     * Progress denominator, sent as arg2. It always starts at 10*1024 before media sizes are
     * added.
     */
    private int ossTotalSize = 10 * 1024;
    /**
     * Progress numerator, sent as arg1. Skipped missing files add nothing to it, so it can end
     * below the total.
     */
    private int ossCurrentSize = 0;

    /**
     * Scratch copy of the file currently being sent. The listener reads its size on success, so it
     * must describe the same file that putFile was called with.
     */
    private Media m_media = new Media();

    /**
     * 上传图斑多媒体到OSS中
     */
    private void UploadFileOss(SurveyApp surveyApp, String taskkey, int uploadtype, final boolean isAllUpload, final List<Media> uploadMedias, final Handler uploadHander, final StringBuffer err) {
        // Sends uploadMedias[ossFileNumber], then continues with the next index, either from the
        // success callback or directly when the file is missing. The chain ends with the server
        // upload. The listener is replaced before putFile, so the callback uses this call's list,
        // handler and err.
        m_media.setId(uploadMedias.get(ossFileNumber).getId());
        m_media.setType(uploadMedias.get(ossFileNumber).getType());
        m_media.setServerpath(uploadMedias.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(uploadMedias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(uploadMedias.get(ossFileNumber).getMediaSize());

        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
                if (ossAndOBS != null) {
                    // On success the media's full server path is set from the OSS grant, and the
                    // record is marked applied in both databases before the index moves on.
                    uploadMedias.get(ossFileNumber).setFullServerPath(ossAndOBS.getApplyOss());
                    updateGalleryMediaToUptmpDb(uploadMedias.get(ossFileNumber), err);
                }
                ossFileNumber++;
                // Progress after the first of the 100 and 200 sized files: arg1 = 102400, arg2 =
                // 317440.
                ossCurrentSize += ((int) m_media.getMediaSize()) * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                uploadHander.sendMessage(msg);
                if (ossFileNumber < uploadMedias.size()) {
                    // Next file. Each step starts again from the OSS callback.
                    UploadFileOss(surveyApp, taskkey, uploadtype, isAllUpload, uploadMedias, uploadHander, err);
                }
                //服务端上传
                else if (ossFileNumber == uploadMedias.size()) {
                    // Final step after the last file, whether it was uploaded or skipped.
                    boolean ret = UploadFileService(surveyApp, taskkey, uploadtype, isAllUpload, uploadHander, err);
                    if (ret) {
                        //多媒体和图斑上传成功
                        Message msg1 = new Message();
                        msg1.what = Upload_Success;
                        msg1.obj = uploadtype;
                        uploadHander.sendMessage(msg1);
                    } else {
                        //多媒体和图斑上传失败
                        Message msg1 = new Message();
                        msg1.what = Upload_Fail;
                        msg1.obj = err.toString();
                        uploadHander.sendMessage(msg1);
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                // Any OSS failure ends the chain. err gets the service message with a prefix
                // added, and no later file is tried.
                err.append("云端—" + s);
                //多媒体上传服务器失败
                Message msg1 = new Message();
                msg1.what = Upload_Fail;
                msg1.obj = err.toString();
                uploadHander.sendMessage(msg1);
            }
        });
        File file = new File(m_media.getLocalPath());
        // A missing local file is skipped without an upload and without a DB update, and its size
        // is not added to ossCurrentSize.
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else {
            ossFileNumber++;
            if (ossFileNumber < uploadMedias.size()) {
                UploadFileOss(surveyApp, taskkey, uploadtype, isAllUpload, uploadMedias, uploadHander, err);
            }
            //服务端上传
            else if (ossFileNumber == uploadMedias.size()) {
                // Runs when the last media was a missing file, on the thread that called this
                // method.
                boolean ret = UploadFileService(surveyApp, taskkey, uploadtype, isAllUpload, uploadHander, err);
                if (ret) {
                    //多媒体和图斑上传成功
                    Message msg1 = new Message();
                    msg1.what = Upload_Success;
                    msg1.obj = uploadtype;
                    uploadHander.sendMessage(msg1);
                } else {
                    //多媒体和图斑上传失败
                    Message msg1 = new Message();
                    msg1.what = Upload_Fail;
                    msg1.obj = err.toString();
                    uploadHander.sendMessage(msg1);
                }
            }
        }
    }


    /**
     * OSS中多媒体上传完成后，调用服务器接口，把单元信息上传到 服务端
     */
    private boolean UploadFileService(SurveyApp surveyApp, int uploadtype, final boolean isAllUpload, StringBuffer err) {
        // Older form of the server step. It sends no progress message and does not take a taskkey.
        // uploadtype 1 sends the copy as a personal gallery, 2 as an org gallery. Any other value
        // skips the server and returns true.
        if (ossAndOBS != null) {
            // Tells the OSS client that all files are done before the server is called.
            ossAndOBS.uploadFinish();
        }

        err.setLength(0);
        if (uploadtype == 1) {
            if (!surveyApp.getSurveyLogic().uploadGallery(null, isAllUpload, new File(uploadDbFilePath), null, err)) {
                return false;
            }
        } else if (uploadtype == 2) {
            if (!surveyApp.getSurveyLogic().uploadOrgGallery(null, isAllUpload, new File(uploadDbFilePath), null, entities, err)) {
                return false;
            }
        }

        return true;
    }


    /**
     * Server step used by every gallery chain. It first reports arg1 = arg2 = ossTotalSize, so the
     * bar reaches 100% even when missing files left ossCurrentSize short. err is cleared before
     * the call so that it only holds the server's error. A false result leaves the Upload_Fail
     * message to the caller.
     */
    private boolean UploadFileService(SurveyApp surveyApp, String taskkey, int uploadtype, final boolean isAllUpload, Handler uploadHander, StringBuffer err) {
        if (ossAndOBS != null) {
            ossAndOBS.uploadFinish();
        }

        Message msg = new Message();
        msg.what = Upload_Speed;
        msg.arg1 = ossTotalSize;
        msg.arg2 = ossTotalSize;
        uploadHander.sendMessage(msg);


        err.setLength(0);
        if (uploadtype == 1) {
            if (!surveyApp.getSurveyLogic().uploadGallery(null, isAllUpload, new File(uploadDbFilePath), null, err)) {
                return false;
            }
        } else if (uploadtype == 2) {
            // For uploadtype 2, an empty taskkey selects the plain org gallery upload. Otherwise
            // the config-task upload is used, which also receives xfjbBackEntitiys. An uploadtype
            // other than 1 or 2 returns true without any server call.
            if (TextUtils.isEmpty(taskkey)) {
                if (!surveyApp.getSurveyLogic().uploadOrgGallery(null, isAllUpload, new File(uploadDbFilePath), null, entities, err)) {
                    return false;
                }
            } else {
                if (!surveyApp.getSurveyLogic().uploadConfigTaskGallery(null, taskkey, new File(uploadDbFilePath), null, entities, xfjbBackEntitiys, err)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public List<OrgNetBackEntity> getEntities() {
        return entities;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public List<XfjbBackEntitiy> getXfjbBackEntitiys() {
        return xfjbBackEntitiys;
    }

    /**
     * Same flow as uploadGallery, but media are stored in a JFun box instead of OSS. Only media
     * linked to the given tubans are collected, and zero sizes are not replaced. Each tuban's key
     * is found with endsWith(F_ID) and must hold a String value. Any query that returns null sends
     * Upload_Fail and stops at once.
     */
    public void uploadGalleryJF(SurveyApp surveyApp, String taskkey, int uploadtype, final boolean isAllUpload, final List<ConfigTaskTuban> uploadTuban, final Handler uploadHander, StringBuffer err) {
        // Logs whether this runs on the main thread. The JF chain below uploads synchronously on
        // the calling thread.
        Log.i("test", "uploadGalleryJF: is in main  " + (Looper.getMainLooper() == Looper.myLooper()));
        err.setLength(0);
        this.ossFileNumber = 0;
        this.ossTotalSize = 10 * 1024;
        this.ossCurrentSize = 0;

        //获取上传图斑的多媒体信息
        ConfigTaskDataManager configTaskDataManager = new ConfigTaskDataManager(mContext, uploadDbFilePath, tableName, uploadTuban.get(0).getTaskFields());
        List<Media> uploadMedias = new ArrayList<>();
        for (int i = 0; i < uploadTuban.size(); i++) {
            String fid = null;
            for (TaskField tf : uploadTuban.get(i).getTaskFields()) {
                if (tf.f_fieldname.endsWith(F_ID)) {
                    fid = (String) tf.getValue();
                    break;
                }
            }
            List<Media> medias = configTaskDataManager.selectMedias("f_galleryid = ?", new String[]{fid}, null, null, err);
            if (medias == null) {
                //获取多媒体信息信息失败
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = err.toString();
                uploadHander.sendMessage(msg);
                return;
            } else {
                for (Media m : medias) {
                    if (!m.isApplied()) {
                        uploadMedias.add(m);
                    }
                }
            }
        }

        if (CollectionUtil.isNotEmpty(uploadMedias)) {
            //获取云盘信息
            JFunBoxInfo jfBoxInfo = new JFunBoxInfo();
            boolean isok = false;
            // Box credentials come from the personal box for uploadtype 1 and the organ box for 2.
            // Any other type leaves isok false, so Upload_Fail carries whatever err holds.
            if (uploadtype == 1) {
                if (surveyApp.getSurveyLogic().getPersonJFunBoxInfo(jfBoxInfo, err)) {
                    isok = true;
                }
            } else if (uploadtype == 2) {
                if (surveyApp.getSurveyLogic().getOrganJFunBoxInfo(jfBoxInfo, err)) {
                    isok = true;
                }
            }

            if (!isok) {
                //获取云盘信息失败
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = err.toString();
                uploadHander.sendMessage(msg);
            } else if (TextUtils.isEmpty(jfBoxInfo.getAccessKey()) || TextUtils.isEmpty(jfBoxInfo.getSecretKey()) || TextUtils.isEmpty(jfBoxInfo.getBoxId()) || TextUtils.isEmpty(jfBoxInfo.getFolderId())) {
                //云盘信息为空
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = "云盘信息为空";
                uploadHander.sendMessage(msg);
            } else {
                try {
                    // Sets the JFun credentials before the first requestUpload. An exception here
                    // ends the upload with its message.
                    JFunCloudAuth.init(jfBoxInfo.getAccessKey(), jfBoxInfo.getSecretKey());
                } catch (Exception ex) {
                    Message msg = new Message();
                    msg.what = Upload_Fail;
                    msg.obj = ex.getMessage();
                    uploadHander.sendMessage(msg);
                    return;
                }

                //上传多媒体信息
                for (int i = 0; i < uploadMedias.size(); i++) {
                    // Same total as the OSS path: 10*1024 plus each truncated size times 1024.
                    ossTotalSize += (int) uploadMedias.get(i).getMediaSize() * 1024;
                }
                uploadMediaFileToJF(surveyApp, taskkey, uploadtype, isAllUpload, uploadMedias, jfBoxInfo, uploadHander, err);
            }
        } else {
            boolean ret = UploadFileService(surveyApp, taskkey, uploadtype, isAllUpload, uploadHander, err);
            if (ret) {
                //多媒体上传成功
                Message msg = new Message();
                msg.what = Upload_Success;
                msg.obj = uploadtype;
                uploadHander.sendMessage(msg);
            } else {
                //多媒体上传失败
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = err.toString();
                uploadHander.sendMessage(msg);
            }
        }
    }

    /**
     * Uploads uploadMedias[ossFileNumber] synchronously and recurses for the next index, so each
     * file adds a stack frame on the calling thread. err is cleared for every file, and that is
     * how the failure branch below tells a caught exception from a plain failure. Unlike the OSS
     * chain, DB records are marked applied only once every file is done.
     */
    private void uploadMediaFileToJF(SurveyApp surveyApp, String taskkey, int uploadtype, final boolean isAllUpload, final List<Media> uploadMedias, JFunBoxInfo jfBoxInfo, final Handler uploadHander, final StringBuffer err) {
        err.setLength(0);
        m_media.setId(uploadMedias.get(ossFileNumber).getId());
        m_media.setType(uploadMedias.get(ossFileNumber).getType());
        m_media.setLocalPath(uploadMedias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(uploadMedias.get(ossFileNumber).getMediaSize());
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            boolean isok = false;

            try {
                String filename = FileUtil.getFileName(m_media.getLocalPath());
                // Step 1 asks for an upload slot with the box and folder ids parsed as longs,
                // defaulting to 0, plus the file name and rounded size. The JSON reply gives
                // uploadUrl and fileId.
                String uploadJsonUrl = JFunFileUploader.requestUpload(StringUtil.getLong(jfBoxInfo.getBoxId(), 0), StringUtil.getLong(jfBoxInfo.getFolderId(), 0), filename, Math.round(m_media.getMediaSize()));
                if (!TextUtils.isEmpty(uploadJsonUrl) && (uploadJsonUrl != null)) {
                    GwJSONObject uploadJson = new GwJSONObject(new JSONObject(uploadJsonUrl));
                    if (uploadJson != null) {
                        String uploadUrl = uploadJson.getString("uploadUrl");
                        long fileId = uploadJson.getLong("fileId");
                        if (!TextUtils.isEmpty(uploadUrl)) {
                            // Step 2 sends the file to uploadUrl. The reply code must equal "OK",
                            // ignoring case, or the file is treated as failed.
                            String fileuploadResult = JFunFileUploader.uploadFile(uploadUrl, file);
                            if (!TextUtils.isEmpty(fileuploadResult) && (fileuploadResult != null)) {
                                GwJSONObject upload_json = new GwJSONObject(new JSONObject(fileuploadResult));
                                if (upload_json != null) {
                                    String upload_code = upload_json.getString("code");

                                    if (upload_code.equalsIgnoreCase("OK")) {
                                        String downloadJsonUrl = "";
                                        try {
                                            // Step 3 first tries a direct static viewer link. If
                                            // that throws, a simple link is requested instead, so
                                            // one link failure does not fail the file.
                                            downloadJsonUrl = JFunDownloadLinkApi.createDownloadLink(StringUtil.getLong(jfBoxInfo.getBoxId(), 0), fileId, "direct", "static", "", "viewer");
                                        }catch (Exception e){
                                            downloadJsonUrl = JFunDownloadLinkApi.createSimpleDownloadLink(StringUtil.getLong(jfBoxInfo.getBoxId(), 0), fileId,"");
                                        }
                                        if (!TextUtils.isEmpty(downloadJsonUrl) && (downloadJsonUrl != null)) {
                                            GwJSONObject download_json = new GwJSONObject(new JSONObject(downloadJsonUrl));
                                            // A missing url yields the given default rather than
                                            // an exception, so an empty link can still be stored
                                            // here.
                                            String downloadUrl = download_json.getString("url","null","");
                                            Log.i("haha", "uploadMediaFileToJF: "+uploadMedias.get(ossFileNumber).getId()+",  "+downloadUrl);
                                            uploadMedias.get(ossFileNumber).setDownloadUrl(downloadUrl);
                                            // File id stored as boxId + "-" + fileId, for example
                                            // box "12" and fileId 345 give "12-345".
                                            uploadMedias.get(ossFileNumber).setFileId(jfBoxInfo.getBoxId() + "-" + String.valueOf(fileId));
                                            isok = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // err becomes non-empty here, so the branch below does not send a second
                // Upload_Fail for the same file.
                err.append("uploadMediaFileToJF error: " + ex.getMessage());
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = ex.getMessage();
                uploadHander.sendMessage(msg);
            }
            if (isok) {
                // Progress adds the size times 1024 with no int cast first, so a fractional size
                // counts before the compound assignment narrows the result.
                ossFileNumber++;
                //计算上传多媒体文件记录
                ossCurrentSize += m_media.getMediaSize() * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                uploadHander.sendMessage(msg);
                if (ossFileNumber < uploadMedias.size()) {
                    uploadMediaFileToJF(surveyApp, taskkey, uploadtype, isAllUpload, uploadMedias, jfBoxInfo, uploadHander, err);
                } else if (ossFileNumber == uploadMedias.size()) {
                    //服务端单元数据上传
                    for (Media m : uploadMedias) {
                        updateGalleryMediaToUptmpDb(m, err);
                    }
                    boolean ret = UploadFileService(surveyApp, taskkey, uploadtype, isAllUpload, uploadHander, err);
                    if (ret) {
                        //多媒体和图斑上传成功
                        Message msg1 = new Message();
                        msg1.what = Upload_Success;
                        msg1.obj = uploadtype;
                        uploadHander.sendMessage(msg1);
                    } else {
                        //多媒体和图斑上传失败
                        Message msg1 = new Message();
                        msg1.what = Upload_Fail;
                        msg1.obj = err.toString();
                        uploadHander.sendMessage(msg1);
                    }
                }
            } else if (err.length() == 0) {
                // Sent only when no exception above has already sent its Upload_Fail.
                //多媒体上传失败
                Message msg = new Message();
                msg.what = Upload_Fail;
                msg.obj = "多媒体上传失败";
                uploadHander.sendMessage(msg);
            }
        } else {
            // A missing local file is skipped without counting toward progress.
            ossFileNumber++;
            if (ossFileNumber < uploadMedias.size()) {
                uploadMediaFileToJF(surveyApp, taskkey, uploadtype, isAllUpload, uploadMedias, jfBoxInfo, uploadHander, err);
            }
            //服务端上传
            else if (ossFileNumber == uploadMedias.size()) {
                for (Media m : uploadMedias) {
                    updateGalleryMediaToUptmpDb(m, err);
                }
                boolean ret = UploadFileService(surveyApp, taskkey, uploadtype, isAllUpload, uploadHander, err);
                if (ret) {
                    //多媒体和图斑上传成功
                    Message msg1 = new Message();
                    msg1.what = Upload_Success;
                    msg1.obj = uploadtype;
                    uploadHander.sendMessage(msg1);
                } else {
                    //多媒体和图斑上传失败
                    Message msg1 = new Message();
                    msg1.what = Upload_Fail;
                    msg1.obj = err.toString();
                    uploadHander.sendMessage(msg1);
                }
            }
        }
    }

    /**
     * Single-file JFun upload that reports by exception, not through a Handler. It uses neither
     * the shared counters nor m_media, so it can run outside a chain. JFunCloudAuth.init must
     * already have run with the box credentials. On success the given Media gets its download URL
     * and its "boxId-fileId" id. Any failure is rethrown with a prefix around the inner message.
     */
    public void uploadMediaFileToJF(Media media, JFunBoxInfo jfBoxInfo, OperRecord oper_record) throws Exception {
        File file = new File(media.getLocalPath());
        if (!file.exists()) {
            throw new Exception("多媒体文件不存在");
        }
        try {
            String filename = FileUtil.getFileName(media.getLocalPath());
            String uploadJsonUrl = JFunFileUploader.requestUpload(StringUtil.getLong(jfBoxInfo.getBoxId(), 0), StringUtil.getLong(jfBoxInfo.getFolderId(), 0), filename, Math.round(media.getMediaSize()));
            if (TextUtils.isEmpty(uploadJsonUrl)) {
                throw new Exception("多媒体预上传失败");
            } else {
                GwJSONObject uploadJson = new GwJSONObject(new JSONObject(uploadJsonUrl));
                String uploadUrl = uploadJson.getString("uploadUrl");
                long fileId = uploadJson.getLong("fileId");
                if (TextUtils.isEmpty(uploadUrl)) {
                    throw new Exception("uploadUrl为空");
                } else {
                    String fileuploadResult = JFunFileUploader.uploadFile(uploadUrl, file);
                    if (TextUtils.isEmpty(fileuploadResult)) {
                        throw new Exception("多媒体上传失败");
                    } else {
                        GwJSONObject upload_json = new GwJSONObject(new JSONObject(fileuploadResult));
                        String upload_code = upload_json.getString("code");
                        if (!upload_code.equalsIgnoreCase("OK")) {
                            throw new Exception("多媒体上传失败！");
                        } else {
                            String downloadJsonUrl = "";

                            try {
                                downloadJsonUrl = JFunDownloadLinkApi.createDownloadLink(StringUtil.getLong(jfBoxInfo.getBoxId(), 0), fileId, "direct", "static", "", "viewer");
                            } catch (Exception ex) {
                                // If the direct link request throws, the simple link is used
                                // instead. An exception from the simple request goes to the outer
                                // catch.
                                downloadJsonUrl = JFunDownloadLinkApi.createSimpleDownloadLink(StringUtil.getLong(jfBoxInfo.getBoxId(), 0), fileId, "");
                            }

                            if (TextUtils.isEmpty(downloadJsonUrl)) {
                                throw new Exception("获取多媒体链接失败");
                            } else {
                                GwJSONObject download_json = new GwJSONObject(new JSONObject(downloadJsonUrl));
                                String downloadUrl = download_json.getString("url", "null", "");
                                Log.i("haha", "uploadMediaFileToJF: " + media.getId() + ",  " + downloadUrl);
                                // Here an empty url is an error, while the chained version stores
                                // it without failing.
                                if (TextUtils.isEmpty(downloadUrl)) {
                                    throw new Exception("获取多媒体链接为空");
                                } else {
                                    media.setDownloadUrl(downloadUrl);
                                    media.setFileId(jfBoxInfo.getBoxId() + "-" + String.valueOf(fileId));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("多媒体上传失败：" + e.getMessage());
        }
    }

    /**
     * 上传多媒体到OSS中
     */
    public void uploadMediaFilesToOss(SurveyApp surveyApp, List<Media> uploadMedias, ConfigTaskTuban uploadTuban, final Handler uploadHander, Bundle bundle, StringBuffer err) {
        // Uploads a caller-given media list to OSS and nothing else: no DB update and no server
        // call. Upload_Success carries the same list with the caller's bundle attached. An empty
        // list succeeds at once after the OSS grant.
        err.setLength(0);
        this.ossFileNumber = 0;
        this.ossTotalSize = 10 * 1024;
        this.ossCurrentSize = 0;
        //申请OSS容许文件流
        if (!createOSSAndObs(surveyApp, err)) {
            //申请OSS失败
            Message msg = new Message();
            msg.what = Upload_Fail;
            msg.obj = err.toString();
            uploadHander.sendMessage(msg);
        } else {

            //上传多媒体信息
            for (int i = 0; i < uploadMedias.size(); i++) {
                ossTotalSize += (int) uploadMedias.get(i).getMediaSize() * 1024;
            }
            if (uploadMedias.size() > 0) {
                uploadMediaFileToOss(uploadMedias, uploadTuban, uploadHander, bundle, err);
            } else {
                //多媒体上传成功
                Message msg = new Message();
                msg.what = Upload_Success;
                msg.obj = uploadMedias;
                msg.setData(bundle);
                uploadHander.sendMessage(msg);
            }
        }
    }

    /**
     * 上传图斑多媒体到OSS中
     *
     * @param uploadMedias 多媒体
     * @param uploadTuban  上传图斑
     */
    private void uploadMediaFileToOss(final List<Media> uploadMedias, final ConfigTaskTuban uploadTuban, final Handler uploadHander, final Bundle bundle, final StringBuffer err) {
        // Same step-by-step chain as UploadFileOss, but without setting server paths or touching
        // either database. Success after the last file, or after skipping a missing last file,
        // sends the list and bundle. Any OSS failure sends Upload_Fail and stops.
        m_media.setId(uploadMedias.get(ossFileNumber).getId());
        m_media.setType(uploadMedias.get(ossFileNumber).getType());
        m_media.setServerpath(uploadMedias.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(uploadMedias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(uploadMedias.get(ossFileNumber).getMediaSize());

        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {
                ossFileNumber++;
                ossCurrentSize += ((int) m_media.getMediaSize()) * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                uploadHander.sendMessage(msg);
                if (ossFileNumber < uploadMedias.size()) {
                    uploadMediaFileToOss(uploadMedias, uploadTuban, uploadHander, bundle, err);
                }
                //服务端上传
                else if (ossFileNumber == uploadMedias.size()) {
                    //多媒体上传成功
                    Message msg1 = new Message();
                    msg1.what = Upload_Success;
                    msg1.obj = uploadMedias;
                    msg1.setData(bundle);
                    uploadHander.sendMessage(msg1);
                }
            }

            @Override
            public void onFailure(String s) {
                err.append("云端—" + s);
                //多媒体上传服务器失败
                Message msg1 = new Message();
                msg1.what = Upload_Fail;
                msg1.obj = err.toString();
                uploadHander.sendMessage(msg1);
            }
        });
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else {
            ossFileNumber++;
            if (ossFileNumber < uploadMedias.size()) {
                uploadMediaFileToOss(uploadMedias, uploadTuban, uploadHander, bundle, err);
            }
            //服务端上传
            else if (ossFileNumber == uploadMedias.size()) {
                //多媒体上传成功
                Message msg1 = new Message();
                msg1.what = Upload_Success;
                msg1.obj = uploadMedias;
                msg1.setData(bundle);
                uploadHander.sendMessage(msg1);
            }
        }
    }


    /**
     * 上传多媒体到OSS中
     */
    public void uploadMediaFilesToOss(SurveyApp surveyApp, List<Media> uploadMedias, ConfigTaskTuban uploadTuban, final Handler uploadHander, StringBuffer err) {
        // Same as the bundle variant above, except the success message carries a new Bundle that
        // holds uploadTuban under the key "tuban".
        err.setLength(0);
        this.ossFileNumber = 0;
        this.ossTotalSize = 10 * 1024;
        this.ossCurrentSize = 0;
        //申请OSS容许文件流
        if (!createOSSAndObs(surveyApp, err)) {
            //申请OSS失败
            Message msg = new Message();
            msg.what = Upload_Fail;
            msg.obj = err.toString();
            uploadHander.sendMessage(msg);
        } else {

            //上传多媒体信息
            for (int i = 0; i < uploadMedias.size(); i++) {
                ossTotalSize += (int) uploadMedias.get(i).getMediaSize() * 1024;
            }

            if (uploadMedias.size() > 0) {
                uploadMediaFileToOss(uploadMedias, uploadTuban, uploadHander, err);
            } else {
                //多媒体上传成功
                Message msg = new Message();
                msg.what = Upload_Success;
                msg.obj = uploadMedias;
                Bundle bundle = new Bundle();
                bundle.putSerializable("tuban", uploadTuban);
                msg.setData(bundle);
                uploadHander.sendMessage(msg);
            }
        }
    }

    /**
     * 上传图斑多媒体到OSS中
     *
     * @param uploadMedias 多媒体
     * @param uploadTuban  上传图斑
     */
    private void uploadMediaFileToOss(final List<Media> uploadMedias, final ConfigTaskTuban uploadTuban, final Handler uploadHander, final StringBuffer err) {
        // Same chain as the bundle variant. Each success path builds a new Bundle with uploadTuban
        // under "tuban", so the handler can tell which tuban the uploaded list belongs to.
        m_media.setId(uploadMedias.get(ossFileNumber).getId());
        m_media.setType(uploadMedias.get(ossFileNumber).getType());
        m_media.setServerpath(uploadMedias.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(uploadMedias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(uploadMedias.get(ossFileNumber).getMediaSize());

        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {

            @Override
            public void onSuccess() {

                ossFileNumber++;

                ossCurrentSize += ((int) m_media.getMediaSize()) * 1024;
                Message msg = new Message();
                msg.what = Upload_Speed;
                msg.arg1 = ossCurrentSize;
                msg.arg2 = ossTotalSize;
                uploadHander.sendMessage(msg);
                if (ossFileNumber < uploadMedias.size()) {
                    uploadMediaFileToOss(uploadMedias, uploadTuban, uploadHander, err);
                }
                //服务端上传
                else if (ossFileNumber == uploadMedias.size()) {
                    //多媒体上传成功
                    Message msg1 = new Message();
                    msg1.what = Upload_Success;
                    msg1.obj = uploadMedias;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tuban", uploadTuban);
                    msg1.setData(bundle);
                    uploadHander.sendMessage(msg1);
                }
            }

            @Override
            public void onFailure(String s) {
                err.append("云端—" + s);
                //多媒体上传服务器失败
                Message msg1 = new Message();
                msg1.what = Upload_Fail;
                msg1.obj = err.toString();
                uploadHander.sendMessage(msg1);
            }
        });

        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else {
            ossFileNumber++;
            if (ossFileNumber < uploadMedias.size()) {
                uploadMediaFileToOss(uploadMedias, uploadTuban, uploadHander, err);
            }
            //服务端上传
            else if (ossFileNumber == uploadMedias.size()) {
                //多媒体上传成功
                Message msg1 = new Message();
                msg1.what = Upload_Success;
                msg1.obj = uploadMedias;
                Bundle bundle = new Bundle();
                bundle.putSerializable("tuban", uploadTuban);
                msg1.setData(bundle);
                uploadHander.sendMessage(msg1);
            }
        }

    }


}
