package com.garralin.cloudquery_leader_chq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.cloud.NewCloudMgr2;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskPlotAreaMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader_chq.entity.GwMassageDetail;
import com.garralin.cloudquery_leader_chq.gallery.helper.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.MessageDialog;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    private long lastSyncTime;

    private Context context;
    private SurveyApp surveyApp;
    private MapMgr mapMgr;
    private MapView mapView;
    private ViewGroup contentLayout;
    public PageManager pageManager;
    List<ViewGroup> containerList = new ArrayList<>();
    private StringBuffer errorBuffer = new StringBuffer();
    private MessageDialog dialog;
    private boolean busy = false;

    protected String[] permissions;
    private DecimalFormat accuracyFormat;
    Runnable scheduledTask;
    Runnable pendingTask;
    Runnable deferredTask;

    class CloudShapeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                // A broadcast without cloud_shape_wkt is ignored; while not logged in online a
                // toast is shown instead of adding a cloud query.
                if (wkt != null && surveyApp != null) {
                    if (surveyApp.isOnlineLogin()) {
                        if (mapMgr != null) {
                            mapMgr.addNewCloudQuery(wkt);
                        }
                    } else {
                        ToastUtil.showMsg(MainActivity.this.context,
                                "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u65e0\u6cd5\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\uff01");
                    }
                }
            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            // -9876 marks a missing extra
            if (requestCode != -9876 && resultCode != -9876) {
                // The broadcast intent itself is handed to onActivityResult as the result data.
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A SnapDetailMgr on top gets its own back handling instead of the generic
            // backBtnClick.
            BaseDetailMgr mgr = pageManager.getTopMgr();
            if (mgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) mgr).snapBackBtnClick();
            } else {
                pageManager.getTopMgr().backBtnClick();
            }
        }
    }

    class RevokeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is read on the receiver thread, checked on a worker thread, and all page
            // and data changes run back on the UI thread because they touch pageManager and views.
            final Serializable revokeExtra = intent.getSerializableExtra("revoke");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The extra is expected to be an ArrayList of PubDef.GwMessage.
                    final List list = (ArrayList) revokeExtra;
                    if (CollectionUtil.isNotEmpty(list)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> galleryIds = new ArrayList<>();
                                for (PubDef.GwMessage message : (List<PubDef.GwMessage>) list) {
                                    String bizId = message.bizId;
                                    // bizId "6" carries a comma separated list of ids in data
                                    if ("6".equals(bizId)) {
                                        if (!TextUtils.isEmpty(message.data)) {
                                            String[] ids = message.data.split(",");
                                            if (ids.length > 0) {
                                                for (int i = 0; i < ids.length; i++) {
                                                    // Ids are collected across all gallery messages
                                                    // without duplicates, so each gallery is deleted
                                                    // once in the batch below.
                                                    if (!galleryIds.contains(ids[i])) {
                                                        galleryIds.add(ids[i]);
                                                    }
                                                }
                                            }
                                        }
                                        // Gallery messages never reach the config task lookup
                                        // below.
                                        continue;
                                    }
                                    LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper()
                                            .getLowerConfigTask(bizId);
                                    if (lowerConfigTask == null) {
                                        continue;
                                    }
                                    // A record without a database path is dropped, while a record
                                    // whose file is missing is kept and skipped.
                                    if (TextUtils.isEmpty(lowerConfigTask.locaDbpath)) {
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                        continue;
                                    }
                                    File file = new File(lowerConfigTask.locaDbpath);
                                    if (!file.exists()) {
                                        continue;
                                    }
                                    // Only actions 14 and 15 change anything; any other action
                                    // leaves the task untouched.
                                    if (message.action != 14) {
                                        // action 15: the whole task is revoked
                                        if (message.action == 15) {
                                            // For a revoked task, its open detail page is closed
                                            // first, then its list page if that is next, and the
                                            // main page is shown once the stack is empty with a
                                            // single container.
                                            BaseDetailMgr mgr = pageManager.getTopMgr();
                                            if (mgr instanceof ConfigTaskTubanDetailMgr) {
                                                if (bizId.equals(((ConfigTaskTubanDetailMgr) mgr).getBizId())) {
                                                    ((ConfigTaskTubanDetailMgr) mgr).snapBackBtnClick();
                                                    BaseDetailMgr nextMgr = pageManager.getTopMgr();
                                                    if (nextMgr instanceof ConfigTaskListMgr
                                                            && bizId.equals(((ConfigTaskListMgr) nextMgr).getBizId())) {
                                                        nextMgr.backBtnClick();
                                                        if (pageManager.getMgrStack().size() == 0
                                                                && containerList.size() == 1) {
                                                            contentLayout.setVisibility(View.VISIBLE);
                                                            showMainPage();
                                                        }
                                                    }
                                                    // Checked again here because the detail page may
                                                    // have been the only page on the stack, in which
                                                    // case no list page followed it.
                                                    if (pageManager.getMgrStack().size() == 0
                                                            && containerList.size() == 1) {
                                                        contentLayout.setVisibility(View.VISIBLE);
                                                        showMainPage();
                                                    }
                                                }
                                            } else if (mgr instanceof ConfigTaskListMgr
                                                    && bizId.equals(((ConfigTaskListMgr) mgr).getBizId())) {
                                                mgr.backBtnClick();
                                                if (pageManager.getMgrStack().size() == 0
                                                        && containerList.size() == 1) {
                                                    contentLayout.setVisibility(View.VISIBLE);
                                                    showMainPage();
                                                }
                                            }
                                            // The database file and its record are removed for
                                            // action 15 even when no page of this task was open.
                                            file.delete();
                                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                        }
                                        continue;
                                    }
                                    // action 14: single records of the task are revoked
                                    ConfigTaskDao dao = new ConfigTaskHelper(lowerConfigTask.locaDbpath);
                                    // The table name of the first ConfigTaskInfo selects the
                                    // fields used to build the data manager.
                                    List configTaskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(configTaskInfos)) {
                                        return;
                                    }
                                    Class<TaskField> taskFieldClass = TaskField.class;
                                    String tableName = ((ConfigTaskInfo) configTaskInfos.get(0)).f_tablename;
                                    List taskFields = dao.getTaskFieldsByTableName(taskFieldClass, tableName);
                                    if (!CollectionUtil.isEmpty(taskFields)) {
                                        ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context,
                                                lowerConfigTask.locaDbpath, tableName, taskFields);
                                        // No record is deleted when userData does not parse into a
                                        // detail or the detail carries no data ids.
                                        GwMassageDetail detail = JSON.parseObject(message.userData,
                                                GwMassageDetail.class);
                                        if (detail != null) {
                                            List<String> dataIds = detail.getDataIds();
                                            if (!CollectionUtil.isEmpty(dataIds)) {
                                                for (String dataId : dataIds) {
                                                    // The top page is read again for every id, because
                                                    // closing a detail page for one id changes which
                                                    // page is on top for the next.
                                                    BaseDetailMgr mgr = pageManager.getTopMgr();
                                                    if (mgr instanceof ConfigTaskTubanDetailMgr
                                                            && dataId.equals(((ConfigTaskTubanDetailMgr) mgr).getTubanId())) {
                                                        ((ConfigTaskTubanDetailMgr) mgr).snapBackBtnClick();
                                                        if (pageManager.getMgrStack().size() == 0
                                                                && containerList.size() == 1) {
                                                            contentLayout.setVisibility(View.VISIBLE);
                                                            showMainPage();
                                                        }
                                                    }
                                                    // Every listed id is deleted with its cascade,
                                                    // whether or not a page for it was open.
                                                    configTaskDataManager.deleteDataCascadeById(dataId, true);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Gallery deletion runs once after all messages are handled, and
                                // errors are collected into errorBuffer.
                                if (galleryIds.size() > 0
                                        && !GalleryImporter.getInstance(MainActivity.this.context)
                                        .deleteGalleries(galleryIds, errorBuffer)) {}
                            }
                        });
                    }
                    // This broadcast is sent from the worker thread and can go out before the UI
                    // runnable above has deleted anything; bizid is the first message's id, or an
                    // empty string when the list is empty.
                    Intent changeIntent = new Intent("task.change");
                    changeIntent.putExtra("isAdd", false);
                    changeIntent.putExtra("bizid",
                            CollectionUtil.isNotEmpty(list) ? ((PubDef.GwMessage) list.get(0)).bizId : "");
                    MainActivity.this.context.sendBroadcast(changeIntent);
                }
            });
        }
    }

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onRefreshReceived();
        }
    }

    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast whose TASK_LAYER_RECIVER_STR extra equals 95271 is ignored completely,
            // including the view refresh below.
            if (intent == null || intent.getIntExtra("TASK_LAYER_RECIVER_STR", -1) != 95271) {
                if (intent != null) {
                    List messages = (List) intent.getSerializableExtra("message");
                    if (messages != null) {
                        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
                            if (message != null) {
                                // Types 2 and 3 get the same handling, against whichever activity
                                // is currently on top.
                                if (message.type == 2) {
                                    handlePushMessage(message, ActivityCollector.getTopActivity());
                                    continue;
                                }
                                if (message.type == 3) {
                                    handlePushMessage(message, ActivityCollector.getTopActivity());
                                    continue;
                                }
                                // Type 7 is handled only for the work group dismiss action.
                                if (message.type == 7
                                        && message.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
                                    handleWorkGroupDismiss(message);
                                }
                            }
                        }
                    }
                }
                // The refresh also runs when the intent carried no message list.
                if (mapMgr != null) {
                    mapMgr.refreshMsgView();
                }
                if (pageManager.getMessageMgr().isLayoutInStack()) {
                    pageManager.getMessageMgr().refreshMsgView();
                }
            }
        }
    }

    class MsgRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            if (pageManager.getMessageMgr().isLayoutInStack()) {
                pageManager.getMessageMgr().refreshMsgView();
            }
            // The message page is refreshed only while it is in the stack, and the chat page only
            // while it is visible.
            if (pageManager.getChatMgr() != null && pageManager.getChatMgr().isVisible()) {
                pageManager.getChatMgr().refreshMsgView();
            }
        }
    }

    class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // lastSyncTime stays 0 until the first sync broadcast is handled, so this toast
            // appears once per activity instance.
            if (lastSyncTime == 0) {
                ToastUtil.showMsg(MainActivity.this.context, "外置定位连接成功！");
            }
            Common.IS_LOCATE_BY_WONCAN = true;
            // A missing extra reads as 0, so a broadcast without coordinates produces a location
            // at latitude 0, longitude 0.
            double latitude = intent.getDoubleExtra("latitude", 0);
            double longitude = intent.getDoubleExtra("longitude", 0);
            double altitude = intent.getDoubleExtra("altitude", 0);
            int locationType = intent.getIntExtra("locationType", 0);
            int accuracy = intent.getIntExtra("accuracy", 0);
            int accuracyAlt = intent.getIntExtra("accuracyAlt", 0);
            int satellitesNum = intent.getIntExtra("satellitesNum", 0);
            lastSyncTime = System.currentTimeMillis();
            // The empty provider name is replaced by setProvider below.
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAltitude(altitude);
            location.setProvider("woncan");
            // accuracy arrives as an int and is divided by 1000 before formatting, so 1500 becomes
            // 1.5 before accuracyFormat rounds it and the text is parsed back into the float
            // passed to setAccuracy.
            location.setAccuracy(Float.parseFloat(accuracyFormat.format(accuracy / (float) 1000)));
            surveyApp.setWoncanlocation(location);
            // Only these three page types receive the raw values; every other page sees just the
            // location stored in surveyApp.
            if (Common.IS_LOCATE_BY_WONCAN && pageManager.hasVisibleMgr()) {
                BaseDetailMgr mgr = pageManager.getTopMgr();
                if (mgr instanceof NewCloudMgr2) {
                    ((NewCloudMgr2) mgr).setWoncan(latitude, longitude, altitude, locationType, accuracy, accuracyAlt, satellitesNum);
                } else if (mgr instanceof ConfigTaskPlotAreaMgr) {
                    ((ConfigTaskPlotAreaMgr) mgr).setWoncan(latitude, longitude, altitude, locationType, accuracy, accuracyAlt, satellitesNum);
                } else if (mgr instanceof PlotAreaMgr) {        //绘制图斑时
                    ((PlotAreaMgr) mgr).setWoncan(latitude, longitude, altitude, locationType, accuracy, accuracyAlt, satellitesNum);
                }
            }
        }
    }
}
