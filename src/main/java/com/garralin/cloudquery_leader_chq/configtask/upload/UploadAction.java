/*
 * Each step returns success and writes failure text into err; initUploadDb makes the copy that
 * initUploadDbDatas then trims.
 */
package com.garralin.cloudquery_leader_chq.configtask.upload;

import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;

import java.util.List;

/**
 * 上传前的准备：拷贝任务库，只留下要上传的图斑数据
 */
public interface UploadAction {
    boolean initUploadDb(String taskDbPath, String uploadDbPath, StringBuffer err);

    boolean initUploadDbDatas(List<ConfigTaskTuban> uploadTuban, StringBuffer err);
}
