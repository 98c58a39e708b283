package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordHelper;
import com.garralin.cloudquery_leader_chq.permission.annotation.Permission;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"deprecation", "unchecked", "Convert2streamapi","ResultOfMethodCallIgnored"})
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ViewGroup snapDetailLayout;
    private List<Media> medias = new ArrayList<Media>();
    private LocalVectorDataSource m_vdsPolygon = null;
    // Runs as a field initializer, so mContext must already be a MainActivity when BaseDetailMgr's
    // constructor returns.
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private BasePhotoFragment photoFragment;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    private Marker playingVideoMaker;
    private boolean mIsOnlinePreview;                               //在线预览
    private List<Media> onlineMedias;
    private GpsUtils mGpsUtils;
    private String mShareId;                                        // 共享主键
    private String mChatMsgId;
    private String mUserTarget;
    private CloudResultReceiver cloudResultReciver;
    private boolean mCanCancel;
    private boolean mShowChild;
    private boolean isNewAdd;



    private StringBuffer error = new StringBuffer();

    private boolean isShowJt = false;

    private ConfigTaskDataManager dataManager;
    private ConfigTaskTuban configTaskTuban;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private boolean isChild;
    private boolean plotAreaChange;

    private boolean drawChange;
    private ConfigTaskJtFragment configTaskJtFragment;
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<String, ConfigTaskTab2Fragment>();
    private ConfigTaskInfo taskInfo;
    private boolean mIsDeleted=false;
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue=new HashMap<String, String>();
    private boolean showBottomAction=false;



    @Override
    public void backBtnClick() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden first so it does not stay over a dialog or the previous
        // view.
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);


        //新增的话 如果f_shape 和 f_shape1 都为空 的话 提示删除
        if (isChild) {
            //退出子模块的填写
            backChildBtnClick();
        }else if(isNewAdd&&((TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))? 0:1)==0?true:false)){
            // Reached only for a newly added record whose f_shape and f_shape1 are both empty.
            // Answering yes deletes the row by f_id and leaves the page; answering no stays on it.
            final String message=("zjd".equals(taskInfo.f_remark)?"未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?":"未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?");
            final ConfirmDialog dialog = new ConfirmDialog(mContext, null, message, 2);
            dialog.setButtonText( "否", "是");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dlg) {
                    dialog.dismiss();
                    dataManager.deleteData( " f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();

                }

                @Override
                public void onCancel(ConfirmDialog dlg) {
                    dialog.dismiss();

                }
            });
            dialog.show();
            dialog.setSize(0.95, 0.28);

        }else {

            boolean canSubmit=false;
            // Saving only happens when isNeedSave is set and something changed. photoFragment and
            // childTaskTubenFragment must be non-null here. With no change, the page just closes.
            if (isNeedSave && (photoFragment.checkChange()||plotAreaChange  || drawChange
                    || checkTabFrgsChange()||childTaskTubenFragment.checkChange())) {
                // The checks below read tuBanKeyValue and query the media table after this save.
                saveConfigTuBan();
                photoFragment.resetChange();
                String selection;
                String[] selectionArgs;
                // For "zjd", only media with f_typetype 201, 204 or 205 count as a record for this
                // parcel.
                if("zjd".equals(taskInfo.f_remark)){
                    selection="f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                    selectionArgs=new String[]{tuBanKeyValue.get("f_id"),String.valueOf(201),String.valueOf(204),String.valueOf(205)};
                }else {
                    selection="f_galleryid=?";
                    selectionArgs=new String[]{tuBanKeyValue.get("f_id")};
                }

                boolean hasMediaRecord=CollectionUtil.isNotEmpty(dataManager.selectMedias(selection,selectionArgs,"order by f_time desc",null,error));
                // For "zjd" the record counts as drawn only when both f_lon and f_lat parse to
                // values above 0. For any other remark it counts as drawn when f_shape or f_shape1
                // is non-empty.
                boolean hasDrawn=("zjd".equals(taskInfo.f_remark)?(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0)>0&&StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0)>0):!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
                // Submitting needs at least one media record, a drawn shape or position, and every
                // non-nullable field filled.
                if (hasMediaRecord && hasDrawn && isAllNotNullableFieldHasValue()) {
                    canSubmit = true;
                } else {
                    canSubmit=false;
                }
                if(canSubmit){
                    String fxmid=null;
                    for(TaskField field:configTaskTuban.getTaskFields()){
                        if(BaseField.fxmid.equals(field.f_fieldname)){
                            fxmid= String.valueOf(field.getValue());
                            break;
                        }
                    }

                    // 子表中关联本图斑的数据状态不满足时不能提交
                    if (!TextUtils.isEmpty(fxmid)) {
                        List<ConfigTaskInfo> subtasks = new ArrayList<>();
                        Map<ConfigTaskInfo, List<TaskField>> subFieldsMap = new HashMap<>();
                        // The database file is named after this task's table when f_childid is
                        // empty, and after parentobjDbName otherwise. The sub-task managers below
                        // follow the same rule.
                        ConfigTaskDao configTaskDao = TextUtils.isEmpty(taskInfo.f_childid) ? new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db")
                                : new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db");
                        List<ConfigTaskInfo> allTasks = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
                        for (ConfigTaskInfo task : allTasks) {
                            // Sub-tasks are the tasks whose f_childid equals this task's
                            // f_tableid.
                            if (taskInfo.f_tableid.equals(task.f_childid)) {
                                subtasks.add(task);
                            }
                        }
                        if (CollectionUtil.isNotEmpty(subtasks)) {
                            for (ConfigTaskInfo subTask : subtasks) {
                                subFieldsMap.put(subTask, configTaskDao.getTaskFieldsByTableName(TaskField.class, subTask.f_tablename));
                            }
                            subLoop:
                            for (ConfigTaskInfo subTask : subtasks) {
                                ConfigTaskDataManager subTaskDataManager = TextUtils.isEmpty(taskInfo.f_childid) ?
                                        ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", subTask.f_tablename, subFieldsMap.get(subTask)) :
                                        ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db", subTask.f_tablename, subFieldsMap.get(subTask));
                                StringBuffer sbsql = new StringBuffer("select * from ");
                                // Single quotes are doubled so fxmid stays inside the SQL literal,
                                // e.g. O'Neil becomes 'O''Neil'.
                                sbsql.append(subTask.f_tablename).append(" where ").append(BaseField.fxmid).append(" = '").append(fxmid.replace("'", "''")).append("'");
                                List<ConfigTaskTuban> objDatas = subTaskDataManager.selectDatas(sbsql.toString(), strErr);
                                if (CollectionUtil.isNotEmpty(objDatas)) {
                                    for (ConfigTaskTuban obj : objDatas) {
                                        for (TaskField field : obj.getTaskFields()) {
                                            if (field.f_fieldname.equals("f_status")) {
                                                // With submit type 1, every linked sub-row must have
                                                // f_status 3. With any other type, only a linked
                                                // sub-row with status 6 blocks submitting. The first
                                                // blocking row leaves all the loops through subLoop.
                                                if(taskInfo.f_submit_type==1){
                                                    if((!String.valueOf(3).equals(String.valueOf(field.getValue())))){
                                                        canSubmit=false;
                                                        break subLoop;
                                                    }
                                                }else{
                                                    if((String.valueOf(6).equals(String.valueOf(field.getValue())))){
                                                        canSubmit=false;
                                                        break subLoop;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }


                }
                // Status moves from 4 to 5. Any status other than 5 or 3 becomes 3. Statuses 5 and
                // 3 are left as they are.
                if (canSubmit) {
                    if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField field1 : configTaskTuban.getTaskFields()) {
                            if (field1.f_fieldname.equals("f_status")) {
                                field1.setValue((5));
                                tuBanKeyValue.put("f_status", String.valueOf(5));
                                break;
                            }
                        }
                    } else if (!String.valueOf(5).equals(tuBanKeyValue.get("f_status")) && !String.valueOf(3).equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField field1 : configTaskTuban.getTaskFields()) {
                            if (field1.f_fieldname.equals("f_status")) {
                                field1.setValue((3));
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }

                    //判断是否有必填项没有填写
                    boolean hasSth = false;
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        // tuBanKeyValue must hold f_ismycreate here, because its value is
                        // dereferenced directly.
                        boolean isMyCreate = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                        // A field is required when f_nullable is 0 and it is an outwork field.
                        // Records created by this user also require base fields. Only varchar and
                        // text types are checked for emptiness.
                        if (field.f_nullable == 0 && (isMyCreate ? (field.f_isoutwork == 1 || field.f_isbase == 1) : field.f_isoutwork == 1)) {
                            switch (field.f_fieldtype) {
                                case "varchar":
                                case "text":
                                    if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()), "null", ""))) {
                                        hasSth = true;
                                    }
                                    break;
                            }
                        }else if(field.f_fieldname.equals("f_sfydjzl")){
                            if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()), "null", ""))) {
                                hasSth = true;
                                break;
                            }
                        }
                    }
                    // A missing required text field forces status 6. This overrides the 3 or 5 set
                    // just above.
                    if (hasSth) {
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue((6));
                                tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }


                }else{
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue((6));
                            tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
                // In mode 2, a record with f_ismy 0 is marked as the user's own before it is
                // written.
                if(taskInfo.f_mode==2){
                    for (TaskField field1 : configTaskTuban.getTaskFields()) {
                        if ("f_ismy".equals(field1.f_fieldname)) {
                            // f_ismy must hold an Integer, because getValue is cast to int.
                            int isMy = (int) field1.getValue();
                            if (isMy == 0) {
                                field1.setValue(1);
                            }
                        }
                    }
                }
                // New records are inserted, and a failure is shown from strErr. Existing records
                // are updated by f_id.
                if(isNewAdd){
                    if(!dataManager.insertData(configTaskTuban,strErr)){
                        ToastUtil.showMsg(mContext, strErr.toString());
                    }
                }else {
                    dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }
                refreshListDatas();

                // The upload prompt is offered only for status 5 or 3. Choosing later just closes
                // the page.
                if("5".equals(tuBanKeyValue.get("f_status"))||"3".equals(tuBanKeyValue.get("f_status"))) {
                    final ConfirmDialog dialog = new ConfirmDialog(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                    dialog.setButtonText( "稍后提交", "马上提交");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dlg) {
                            dialog.dismiss();
                            uploadData(2, false);
                        }

                        @Override
                        public void onCancel(ConfirmDialog dlg) {
                            dialog.dismiss();
                            viewBack();

                        }
                    });
                    dialog.show();
                    dialog.setSize(0.91, 0.24);
                }else {
                    viewBack();
                }

            } else {
                viewBack();

            }

        }

    }


    /**
     * 授予录音权限
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission() {

    }

    // Resets per-record state so the manager can show another record.
    @Override
    public void destroyLayout() {
        isShowJt = false;
        mIsDeleted=false;
        showBottomAction=false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            // Cleared only when a layout was shown, since m_vdsPolygon is used only inside this
            // branch.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        // Each receiver is set to null after unregistering, so a second call does not unregister
        // it again; Android throws IllegalArgumentException for a receiver that is not registered.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }
        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;

        if (configTaskJtFragment != null) {
            supportFragmentManager.beginTransaction().remove(configTaskJtFragment);
        }
        supportFragmentManager.beginTransaction().remove(photoFragment);
        supportFragmentManager.beginTransaction().remove(childTaskTubenFragment);

        for (String tabKey : tabFragments.keySet()) {
            supportFragmentManager.beginTransaction().remove(tabFragments.get(tabKey));
        }

        mShowChild = false;
        try {
            // Any failure while releasing the recorder is ignored so teardown can continue.
            AudioRecordHelper.release();
        } catch (Exception e) {

        }
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));


    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // When the extra is absent, this is treated as an add.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    private TaskChangeReceiver mGalleryDelReceiver;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private boolean isNeedSave;

    /**
     * 改变地图范围
     */
    public boolean focusAndZoomToGalleryShape() {
        // Collects the centre point, then the shape points, then the photo positions, and zooms to
        // their bounds.
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        GeoPoint centerPoint = null;
        double lon=StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
        double lat=StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
        if(lon>0&&lat>0){
            // Degrees are stored as integer micro-degrees, e.g. 116.391234 becomes 116391234. Only
            // a positive lon and lat are used.
            centerPoint=new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }

        if(centerPoint!=null){
            points.add(centerPoint);
        }

        ArrayList<GeoPoint> points1 = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        // f_shape1 is preferred. f_shape is used only when f_shape1 gives no points.
        if (points1 != null && points1.size() > 0) {
            points.addAll(points1);
        } else {
            ArrayList<GeoPoint> points2 = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (points2 != null && points2.size() > 0) {
                points.addAll(points2);
            }
        }

        for (Media media : medias) {
            // Only type 1 media with both coordinates non-zero add a point.
            if (media.getType() == 1) {
                if(media.getLat()!=0&&media.getLon()!=0) {
                    double lon1 = media.getLon();
                    double lat1 = media.getLat();
                    GeoPoint point= new GeoPoint((int) (lat1 * 1E6), (int) (lon1 * 1E6));
                    if (CollectionUtil.isNotEmpty(points)) {
                        // Each photo point is inserted before the current last point. When the
                        // list is empty, the point is simply added.
                        points.add( points.size() - 1,point);
                    } else {
                        if (points == null) {
                            points = new ArrayList<>();
                        }
                        points.add(point);
                    }


                }
            }
        }
        // Returns false without zooming when there is nothing to show.
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);

            return true;
        } else {
            return false;
        }
    }


    // Uses only f_shape and the centre point, ignoring f_shape1 and media. The centre point is
    // appended last.
    public boolean focusAndZoomToShapeWithoutMedia() {
        ArrayList<GeoPoint>  points = null;
        GeoPoint centerPoint = null;
        double lon=StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
        double lat=StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
        if(lon>0&&lat>0){
            centerPoint=new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }

        points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if(centerPoint!=null){
            if(points==null){
                points=new ArrayList<GeoPoint>();
            }
            points.add(centerPoint);
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            return true;
        } else {
            return false;
        }
    }

    // Returns null until a task is set.
    public String getBizId() {
        return taskInfo==null?null:taskInfo.f_bizid;
    }
}
