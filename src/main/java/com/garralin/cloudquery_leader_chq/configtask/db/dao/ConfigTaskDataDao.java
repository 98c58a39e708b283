/*
 * Declares data access for one task data table, whose records have type T, and for its media table
 * of Media rows. Reads come in several shapes: raw SQL, column and selection arguments in the
 * style of SQLiteDatabase.query, or a where clause with sort and limit text. Deletes and updates
 * take a where clause with separately bound arguments. Several operations report failure by a
 * boolean return together with text appended to a caller-supplied StringBuffer. The overloads that
 * take an SQLiteDatabase receive the database to run against as an argument. Counting methods
 * return plain ints with no error channel.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.gallery.bean.Media;

import java.util.List;

/**
 * 配置化任务数据表及其媒体表的操作
 */
public interface ConfigTaskDataDao<T> {
    void deleteDataCascadeById(String id, boolean containsMedia);
    void deleteAllDatas();
    void deleteMedia(String whereClause, String[] whereArgs);
    void execSQL(String sql);
    void deleteData(String exeSql);
    void deleteData(String whereClause, String[] whereArgs);
    boolean insertData(T taskTuban, StringBuffer errorMessage);
    boolean updateData(T taskTuban, String whereClause, String[] whereArgs);
    boolean updateData(SQLiteDatabase mainDatabase, T taskTuban, String whereClause, String[] whereArgs);
    boolean insertDatas(List<T> taskTubans, StringBuffer errorMessage);
    boolean checkIsMyCreate(String id);
    boolean insertWithUpadateDatas(List<T> taskTubans, StringBuffer errorMessage);
    boolean updateDatas(List<T> taskTubans, int taskType, int taskMessageAction, boolean isAssign, StringBuffer errorMessage);
    List<T> selectDatas(String sql, StringBuffer errorMessage);
    List<T> selectDatas(SQLiteDatabase mainDatabase, String sql, StringBuffer errorMessage);
    List<T> selectDatas(String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy, StringBuffer errorMessage);
    List<T> selectDatas(String whereClause, String[] args, String sort, String limitClause, StringBuffer errorMessage);
    boolean updateMedia(Media media, String whereClause, String[] whereArgs);
    boolean updateMediaStatus(boolean isApply, String whereClause, String[] whereArgs);
    boolean updateIsmy(SQLiteDatabase database, int ismy, String whereClause, String[] whereArgs);
    boolean insertMedia(Media media, StringBuffer msg);
    List<Media> selectMedias(String sql, StringBuffer errorMessage);
    List<Media> selectMedias(String whereClause, String[] whereArgs, String sortBy, String limitClause, StringBuffer errorMessage);
    List<Media> selectMedias(String[] columns, String selection, String[] selectionArgs, String orderBy, String limit, StringBuffer errorMessage);
    int selectMyDatasSize();
    int selectDatasSize();
    int selectDatasSize(String selection, String[] selectionArgs);
    int selectUpdatedDatasSize();
    int selectNotStartDatasSize();
    int selectXfDatasSize();
    String selectLonLat(String sql, StringBuffer message);
    List<Media> selectMediasByGalleryId(String galleryId, StringBuffer errorMessage);
    boolean updateById(String sql, StringBuffer errorMessage);
    boolean vacuum(StringBuffer errorMessage);
}
