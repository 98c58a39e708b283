package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.video.VideoManagerHolder;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail page manager for one config-task tuban. It handles clicks for photos, map focus,
 * locating, cloud query results, navigation, video requests, tab switching and drawing the tuban
 * boundary.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private TextView tab1Tv;
    private TextView tab2Tv;
    private TextView wyTitle;
    private ImageView snapDetailIvNav;
    private LinearLayout backPhotoReal;
    private LinearLayout task_detail_video_ll;

    /**
     * The tuban shown on this page. Its task fields supply the f_tbmc value written onto cloud
     * results.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * The task the tuban belongs to. It supplies f_bizid for video requests and f_allownedit for
     * drawing rights.
     */
    private ConfigTaskInfo taskInfo;
    // 图斑属性键值
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    // 是否在线预览
    private boolean mIsOnlinePreview;
    // 当前正在播放视频的标记
    private Marker playingVideoMaker;
    // 显示图斑形状的数据源
    private LocalVectorDataSource m_vdsPolygon = null;
    // 箭头所存放的容器
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Null until a photo view has been shown. Every photo action checks it first.
     */
    private BasePhotoFragment photoFragment;
    // 更新云查询时的错误信息
    private StringBuffer error = new StringBuffer();
    // 用来标注是否要调整项目区的图斑
    private boolean isDrawShap = false;

    // 保存错误信息(从数据库中获取)
    private StringBuffer strErr = new StringBuffer();
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_photo_real: // 删除照片
                // Photo actions do nothing until a photo fragment has been created.
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.save_photo_real: // 保存照片
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real: // 返回
                if (photoFragment != null) {
                    // Leaving the photo view also removes the marker of the video being played.
                    // This only happens while a photo fragment exists.
                    photoFragment.onBackPhotoClick();

                    // 移除当前播放视频的标注
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        // Clearing the reference stops a later back click from removing the same
                        // marker again.
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.back_config_task_detail: // 详情页的返回按钮
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.snap_detail_iv_locate: // 定位
                locate(true);
                break;
            case R.id.snap_detail_iv_focus: // 对图斑的聚焦
                // Focusing needs a shape or a point. The point counts only when both lon and lat
                // parse above 0, so lon 0 with lat 29 is treated as missing.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) && !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                    Toast.makeText(mContext, "\u60a8\u8fd8\u672a\u52fe\u7ed8\u5730\u5757\u8303\u56f4", Toast.LENGTH_SHORT).show();

                    return;
                }
                focusAndZoomToGalleryShape();
                break;
            case R.id.snap_detail_iv_cloud: // 云查询
                // A tuban opened in online preview cannot run a cloud query until it has been
                // received and downloaded.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "\u63a5\u6536\u4e0b\u8f7d\u540e\uff0c\u624d\u80fd\u652f\u6301\u4e91\u67e5\u8be2\uff01");
                    return;
                }
                // The shape in f_shape1 takes precedence, and f_shape is only the fallback when
                // f_shape1 is empty.
                String f_shape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                        ? tuBanKeyValue.get("f_shape1")
                        : tuBanKeyValue.get("f_shape");
                if (TextUtils.isEmpty(f_shape)) {
                    Toast.makeText(mContext, "\u60a8\u8fd8\u672a\u52fe\u7ed8\u5730\u5757\u8303\u56f4", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断之前是否进行过云查询，有查询过的状态，则直接显示云查询结果
                    if(TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                        sendNewCloudQuery(configTaskTuban);
                    }else{
                        CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                        cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                        // Loads the stored root by request id, and read errors are appended to
                        // strErr. When the load fails, nothing is shown and no toast is given.
                        if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot,strErr)){
                            List<String> list = new ArrayList<>();
                            List<String> shareState = new ArrayList<String>();
                            // State 1 counts as a finished result and state 3 is kept apart.
                            // Services in any other state go into neither list, which leaves the
                            // root in the waiting branch below.
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()){
                                if (cloudService.state == 1){
                                    list.add(cloudService.tag);
                                } else if (cloudService.state == 3){
                                    shareState.add(cloudService.tag);
                                }
                            }
                            // Only the first tag family found in this order is shown. A lookup
                            // that fails on one tag never falls through to the next. The check
                            // needs a tag equal to the text, but the loops below pick every
                            // service whose tag merely contains it, whatever its state.
                            if (list.size() > 0){ //有查询结果成功状态的
                                // 清除地图上的图形和箭头
                                m_vdsPolygon.clear();
                                arrowMarkers.clear();
                                hiddenLayout();
                                if (list.contains("\u91cd\u5e86\u57fa\u7840")){
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()){
                                        boolean pd = cs.tag.contains("\u91cd\u5e86\u57fa\u7840");
                                        if (pd){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                // The break leaves the service loop at the first
                                                // failed lookup. Services after it are not shown,
                                                // and no other tag family is tried.
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            // This placeholder is kept when no task field is named
                                            // f_tbmc. The cast expects that field's value to be a
                                            // String.
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            // The tuban number is written back to the stored
                                            // service before the result is shown. Write errors go
                                            // into error, not strErr.
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            // Every matching service calls setData in turn, so
                                            // when several match, the data of the last one is what
                                            // stays shown.
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery,null,false,false,null,null);
                                        }
                                    }
                                } else if (list.contains("\u91cd\u5e86\u9ad8\u7ea7")){
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean pd = cs.tag.contains("\u91cd\u5e86\u9ad8\u7ea7");
                                        if (pd){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudAdvancedResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery, cloudServiceRoot.getName(),false,false,null,null);
                                        }
                                    }
                                }else if (list.contains("\u57fa\u7840\u67e5\u8be2")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean pd = cs.tag.contains("\u57fa\u7840\u67e5\u8be2");
                                        if (pd){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery,null,false,false,null,null);
                                        }
                                    }
                                } else if (list.contains("\u4e13\u9898")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean pd = cs.tag.contains("\u4e13\u9898");
                                        if (pd){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery,null,false,false,null,null);
                                        }
                                    }
                                } else if (list.contains("\u9ad8\u7ea7\u67e5\u8be2")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean pd = cs.tag.contains("\u9ad8\u7ea7\u67e5\u8be2");
                                        if (pd){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            // The analysis items come from the reloaded service's
                                            // analyzeType_exchange, together with the tag of the
                                            // service being looped over.
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            // 含有多年分析项时只显示多年结果，并结束遍历
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem item : cloudQueryItems) {
                                                    if (item.getDisplayname().contains("\u591a\u5e74")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // A multi-year item sends this service to the advanced
                                            // result view and stops the loop, so later matching
                                            // services are not shown. Otherwise the service goes
                                            // to the common result view.
                                            if (multiYear) {
                                                mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                mUiMgr.getCloudAdvancedResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                        }
                                    }
                                }else if (list.contains("\u65f6\u5e8f\u67e5\u8be2")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean pd = cs.tag.contains("\u65f6\u5e8f\u67e5\u8be2");
                                        if (pd){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            // 含有多年分析项时只显示多年结果，并结束遍历
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem item : cloudQueryItems) {
                                                    if (item.getDisplayname().contains("\u591a\u5e74")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                mUiMgr.getCloudAdvancedResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                        }
                                    }
                                }
                            } else if(shareState.size() == cloudServiceRoot.getCloudServices().size()){
                                sendNewCloudQuery(configTaskTuban);
                            }else{
                                // Reached when no service has state 1 and at least one has a state
                                // other than 3.
                                ToastUtil.showMsg(mContext, "\u6b63\u5728\u5206\u6790\u4e2d\uff0c\u8bf7\u7b49\u5f85\u2026\u2026");
                            }
                        }
                    }
                }
                break;
            case R.id.snap_detail_iv_nav: // 导航
                // The selected state of the nav icon marks a tuban with no boundary or photo. No
                // destination can be set then, and navigation is skipped.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar snackbar = TSnackbar.a(mApp.getContentView(), "\u65e0\u5730\u5757\u8fb9\u754c\u6216\u7167\u7247\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u76ee\u7684\u5730\uff01",
                                0, 0);
                        // The warning is offset 50dp from the top. Without a content view, a
                        // centred toast is shown instead.
                        snackbar.a(0, DensityUtil.dip2px(mContext, 50)).a(Prompt.WARNING).a();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "\u65e0\u5730\u5757\u8fb9\u754c\u6216\u7167\u7247\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u76ee\u7684\u5730\uff01");
                    }
                    return;
                }
                navToGallery();
                break;
            case R.id.wjbs_jbxx_detail: // 第一个标签页
                showTabFragment(tab1Tv.getText().toString());
                // Switching tabs triggers the back-photo control's click listener, so an open
                // photo view does not stay over the new tab.
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2: // 第二个标签页
                showTabFragment(tab2Tv.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_snap_detail:
                showTabFragment(wyTitle.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_child: // 子项
                showChildFG();
                backPhotoReal.callOnClick();
                break;
            // Unlike the other tab switches, this does not trigger the back-photo control.
            case R.id.jt_snap_detail:
                showJtFG();
                break;
            case R.id.photo_snap_detail: // 查看照片
                // Passes false to showPhotoFG.
                showPhotoFG(false);
                break;
            case R.id.task_detail_video_ll: // 视频
                // A tuban whose f_status is "1" cannot request video.
                if (tuBanKeyValue.get("f_status").equals("1")) {
                    ToastUtil.showMsg(mContext, "\u4efb\u52a1\u672a\u63d0\u4ea4\uff0c\u65e0\u6cd5\u53d1\u9001\u89c6\u9891\u8bf7\u6c42\uff01");
                    return;
                }
                // A request is tracked per task bizid and tuban f_id, so the same pair is never
                // sent twice from here.
                if (Boolean.valueOf(VideoManagerHolder.VideoRequestManager.getInstance(mContext).hasSentRequest(taskInfo.f_bizid, tuBanKeyValue.get("f_id")))) {
                    ToastUtil.showMsg(mContext, "\u5df2\u53d1\u9001\u89c6\u9891\u8bf7\u6c42\uff0c\u65e0\u9700\u91cd\u590d\u53d1\u9001\uff01");
                    return;
                }
                sendVideo();
                break;
            case R.id.dikuai_img:
                // Drawing needs an online login and a live network connection, and these are
                // checked before any edit rights.
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
                    return;
                }
                // Drawing is allowed only when the task permits editing (f_allownedit == 1) or the
                // tuban has f_ismycreate set to "1".
                if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
                    Toast.makeText(mContext, "\u4efb\u52a1\u4e0d\u652f\u6301\u7ed8\u5236\u5730\u5757\u8303\u56f4\uff01", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no shape yet, drawing starts at once. An existing shape must first be
                // confirmed in the dialog.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getDrawShapeMgr().showLayout();
                    // The "DLGQJC" permission is the only value that passes true to setData. An
                    // unset preference reads as "".
                    if ("DLGQJC".equals(mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", ""))) {
                        mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, true, 0);
                    }else {
                        mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                    }
                }else {
                    // 弹出询问框是否确认重新调整项目区位置范围？
                    String taskPermission = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", "");
                    String content = "";
                    if ("DLGQJC".equals(taskPermission)) {
                        content = "\u5f53\u524d\u9879\u76ee\u533a\u5df2\u6709\u56fe\u5f62\u5b58\u5728\uff0c\u662f\u5426\u786e\u8ba4\n\u52fe\u7ed8\u8349\u56fe?";
                    } else {
                        content = "\u5f53\u524d\u9879\u76ee\u533a\u5df2\u6709\u56fe\u5f62\u5b58\u5728\uff0c\u662f\u5426\u786e\u8ba4\u91cd\u65b0\u8c03\u6574\u9879\u76ee\u533a\u4f4d\u7f6e\u8303\u56f4\uff1f";
                    }
                    final ConfirmDialog dialog = new ConfirmDialog(mContext, null, content, 2);
                    if ("DLGQJC".equals(taskPermission)) {
                        dialog.setButtonLabels("\u53d6\u6d88", "\u786e\u8ba4\u52fe\u7ed8");
                    } else {
                        dialog.setButtonLabels("\u53d6\u6d88", "\u786e\u8ba4\u8c03\u6574");
                    }
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog confirmDialog) {
                            dialog.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            mUiMgr.getDrawShapeMgr().showLayout();
                            // The permission is read again when the dialog is confirmed, so its
                            // value at that moment decides the flag passed to setData.
                            if ("DLGQJC".equals(mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", ""))) {
                                mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, true, 0);
                            } else {
                                mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                            }
                        }

                        @Override
                        public void onCancel(ConfirmDialog confirmDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The scale is set after show().
                    dialog.setScale(0.91, 0.24);
                }
            default:
                break;
        }
    }

    /**
     * Reacts to task-change broadcasts. A missing isAdd extra counts as true, and the task ids are
     * only read when isAdd is false.
     */
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 有新的任务变化时的反馈
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) { // 这个任务有更新
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
