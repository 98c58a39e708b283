package com.garralin.cloudquery_leader_chq;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.permission.annotation.Permission;
import com.garralin.cloudquery_leader_chq.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    private static final JoinPoint.StaticPart locationStaticPart = null;
    /**
     * Each permission annotation is read by reflection on the first request and then cached in its
     * static field, so later requests skip the lookup.
     */
    private static Annotation locationAnnotation;
    private static final JoinPoint.StaticPart backgroundLocationStaticPart = null;
    private static Annotation backgroundLocationAnnotation;
    private static final JoinPoint.StaticPart cameraStaticPart = null;
    private static Annotation cameraAnnotation;
    private static final JoinPoint.StaticPart recordAudioStaticPart = null;
    private static Annotation recordAudioAnnotation;

    private MapView mapView;
    private ViewGroup contentLayout;
    public PageManager pageManager;
    private MapMgr mapMgr;

    protected String[] permissions;
    private Context context;

    private io.reactivex.b.a_2 disposables;

    public static int activeCount;
    private SurveyApp surveyApp;

    private StringBuffer logBuffer = new StringBuffer();
    private List<Task> taskList = new ArrayList<>();
    /**
     * 错误信息日志
     */
    private StringBuffer errorBuffer = new StringBuffer();

    Runnable pendingRunnable;
    Runnable scheduledRunnable;
    Runnable delayedRunnable;
    Runnable postedRunnable;
    Runnable queuedRunnable;

    // region Receiver
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBaseMap();
            autoLogin();
        }
    }

    class CloudShapeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // A new cloud query is added only when a WKT extra is present and the login is online;
            // an offline login shows a toast instead.
            String cloundShapeWKT = intent.getStringExtra("cloud_shape_wkt");
            if (cloundShapeWKT != null && surveyApp != null) {
                if (surveyApp.isOnlineLogin()) {
                    if (mapMgr != null) {
                        mapMgr.addNewCloudQuery(cloundShapeWKT);
                    }
                } else {
                    // 离线登录状态
                    ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                }
            }
        }
    }

    class TaskLayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Each biz id in taskTypes refreshes its own task layer; a missing extra does nothing.
            ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
            if (taskTypes != null) {
                for (String bizId : taskTypes) {
                    MainActivity.this.mapMgr.taskLayerReciverRefresh(bizId);
                }
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The snapshot page has its own back handling; every other page uses its generic back
            // button logic.
            final BaseDetailMgr detailMgr = pageManager.getCurrentMgr();
            if (detailMgr instanceof SnapDetailMgr) {
                //快拍
                ((SnapDetailMgr) detailMgr).snapBackBtnClick();
            } else {
                pageManager.getCurrentMgr().backBtnClick();
            }
        }
    }

    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMessagesAsync();
        }
    }

    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.this.mapMgr != null) {
                MainActivity.this.mapMgr.refreshMsgView();
            }

            //刷新消息列表
            if (MainActivity.this.pageManager.getTaskMgr().isLayoutInStack()) {
                MainActivity.this.pageManager.getTaskMgr().refreshMsgView();
            }

            //刷新消息列表
            if (MainActivity.this.pageManager.getUserMgr() != null
                    && MainActivity.this.pageManager.getUserMgr().isVisible()) {
                MainActivity.this.pageManager.getUserMgr().refreshMsgView();
            }
        }
    }
    // endregion Receiver

    /**
     * 在线时按业务排序检查未提交数据，超过9条时提示第一个
     */
    public void checkUnsubmittedData() {
        // This check runs only with a network connection and an online login; otherwise it does
        // nothing.
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            List<BizRoot> bizList = new ArrayList<>();
            TaskBiz taskBiz = GalleryImporter.getInstance(getApplicationContext()).getTaskBiz("6", errorBuffer);
            if (taskBiz != null) {
                // The display order comes from SP_BIZ_SETTING under the biz id and defaults to
                // 999. A negative stored value is reset to 999, so it sorts with unset entries.
                // For example, stored 2, -1 and unset give 2, 999 and 999.
                taskBiz.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", "6", 999));
                if (taskBiz.getOrder() < 0) {
                    taskBiz.setOrder(999);
                }
                bizList.add(taskBiz);
            }
            List<LownerConfigInfo> lowerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            if (CollectionUtil.isNotEmpty(lowerConfigInfos)) {
                for (LownerConfigInfo lowerInfo : lowerConfigInfos) {
                    lowerInfo.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", lowerInfo.lowerId, 999));
                    if (lowerInfo.getOrder() < 0) {
                        lowerInfo.setOrder(999);
                    }
                    bizList.add(lowerInfo);
                }
            }
            // Orders ascend, and Collections.sort is stable. With equal orders, such as the
            // default 999, biz "6" stays first and lower configs keep the order the helper
            // returned.
            Collections.sort(bizList, new Comparator<BizRoot>() {
                @Override
                public int compare(BizRoot first, BizRoot second) {
                    return first.getOrder() - second.getOrder();
                }
            });
            // Only the first biz in display order with more than 9 pending items gets a tip, and
            // then the method returns. Exactly 9 items shows nothing.
            for (BizRoot root : bizList) {
                if (root instanceof TaskBiz) {
                    if (taskBiz != null
                            && GalleryImporter.getInstance(getApplicationContext()).getUnsubmittedCount(errorBuffer) > 9) {
                        showUploadTip("6", taskBiz.getName(), null, null);
                        return;
                    }
                } else if (root instanceof LownerConfigInfo) {
                    LownerConfigInfo lowerInfo = (LownerConfigInfo) root;
                    if (!TextUtils.isEmpty(lowerInfo.locaDbpath)) {
                        ConfigTaskDao dao = new ConfigTaskHelper(lowerInfo.locaDbpath);
                        List configTaskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                        if (!CollectionUtil.isEmpty(configTaskInfos)) {
                            // Only the first config task info is used to find the table name.
                            ConfigTaskInfo taskInfo = (ConfigTaskInfo) configTaskInfos.get(0);
                            String tableName = taskInfo.f_tablename;
                            if (!TextUtils.isEmpty(tableName)) {
                                List taskFields = dao.getTaskFieldsByTableName(TaskField.class, tableName);
                                if (!CollectionUtil.isEmpty(taskFields)) {
                                    // Rows with f_status 3 or 5 are counted, and the first row
                                    // found is passed to the tip.
                                    List<ConfigTaskTuban> tubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this,
                                            lowerInfo.locaDbpath, tableName, taskFields)
                                            .selectDatas("select * from " + taskInfo.f_tablename
                                                    + " where f_status = 3 or f_status  = 5", errorBuffer);
                                    if (tubans != null && tubans.size() > 9) {
                                        showUploadTip(lowerInfo.lowerId, lowerInfo.configTaskName, taskInfo, tubans.get(0));
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 在子线程中加载任务关联的消息
     *
     * @param bizid
     */
    public void loadTaskMessagesAsync(final String bizid) {
        // The request is silently skipped when offline, when not logged in online, or when bizid
        // is empty. Loading runs on a sub thread because it calls the server and writes to the
        // database.
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context) && !TextUtils.isEmpty(bizid)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.loadTaskMessages(bizid);
                }
            });
        }
    }

    /**
     * The container is made visible even when mapMgr is null; the ten flags are forwarded in the
     * same order.
     */
    public void showMapLayers(boolean show0, boolean show1, boolean show2, boolean show3, boolean show4, boolean show5,
            boolean show6, boolean show7, boolean show8, boolean show9) {
        contentLayout.setVisibility(View.VISIBLE);
        if (mapMgr != null) {
            mapMgr.showMap(show0, show1, show2, show3, show4, show5, show6, show7, show8, show9);
        }
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        // All layers are hidden before the page is shown on top.
        showMapLayers(false, false, false, false, false, false, false, false, false, false);
        pageManager.getIntelligentSurveyMgr().showLayout();
    }

    @Override
    public void hideMapShowTask() {
        // Camera permission and battery optimisation exemption are requested before the task page
        // opens.
        d();
        requestIgnoreBatteryOptimization();
        showMapLayers(false, false, false, false, false, false, false, false, false, false);
        pageManager.getTaskMgr().showLayout();
        SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowCloud() {
        pageManager.getCloudMgr().showLayout();
    }

    @Override
    public void hideMapShowUser() {
        pageManager.getUserMgr().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    /**
     * 请求定位权限
     */
    @Permission(
            value = Manifest.permission.ACCESS_FINE_LOCATION,
            requestCode = 233
    )
    public void b() {
        // The location request is built as a join point and handed to PermissionAspect, which uses
        // the @Permission value and request code to decide when the wrapped call proceeds. Any
        // Throwable is rethrown unchecked through sneakyThrow, so callers need no try block.
        try {
            JoinPoint point = Factory.makeJP(locationStaticPart, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] args = {this, point};
            ProceedingJoinPoint proceedingPoint = new LocationPermissionClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = MainActivity.locationAnnotation;
            if (annotation == null) {
                // The method name passed here must match this method's own name; if the method is
                // renamed without changing the string, getDeclaredMethod throws
                // NoSuchMethodException, which is rethrown.
                annotation = MainActivity.class.getDeclaredMethod("b").getAnnotation(Permission.class);
                MainActivity.locationAnnotation = annotation;
            }
            aspect.requestPermission(proceedingPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 加载任务关联的消息
     *
     * @param bizid
     */
    public void loadTaskMessages(String bizid) {
        ArrayList<PubDef.GwMessage> result = new ArrayList<>();
        //先判断有没有新的
        long lastTime = getLastBizTime(bizid);
        // Only messages newer than this biz's last time are requested.
        boolean success = surveyApp.getSurveyLogic().getTaskMessageByBizIdAndTime(bizid, lastTime, result, errorBuffer);

        if (success && CollectionUtil.isNotEmpty(result)) {
            //保存数据库
            success = UserDbManager.getInstance(context).saveTextMessage(result, errorBuffer);
            // Messages are shown only after they are saved; if the save fails, nothing is shown
            // and the reason stays in errorBuffer.
            if (success) {
                loadMessages(result);
            }
        }
    }

    /**
     * 请求后台定位权限
     */
    @Permission(
            value = Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            requestCode = 184
    )
    public void c() throws IllegalAccessException, NoSuchMethodException {
        // Unlike b() and d(), this method does not wrap failures; reflection errors reach the
        // caller as the declared checked exceptions.
        JoinPoint point = Factory.makeJP(backgroundLocationStaticPart, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new BackgroundLocationPermissionClosure(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.backgroundLocationAnnotation;
        if (annotation == null) {
            // The string must stay equal to the method name, because the annotation is looked up
            // by name.
            annotation = MainActivity.class.getDeclaredMethod("c").getAnnotation(Permission.class);
            MainActivity.backgroundLocationAnnotation = annotation;
        }
        aspect.requestPermission(proceedingPoint, (Permission) annotation);
    }

    /**
     * 请求相机权限
     */
    @Permission(
            value = Manifest.permission.CAMERA,
            requestCode = 123
    )
    public void d() {
        try {
            JoinPoint point = Factory.makeJP(cameraStaticPart, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] args = {this, point};
            ProceedingJoinPoint proceedingPoint = new CameraPermissionClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = MainActivity.cameraAnnotation;
            if (annotation == null) {
                // The string must stay equal to the method name, because the annotation is looked
                // up by name.
                annotation = MainActivity.class.getDeclaredMethod("d").getAnnotation(Permission.class);
                MainActivity.cameraAnnotation = annotation;
            }
            aspect.requestPermission(proceedingPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 请求录音权限
     */
    @Permission(
            value = Manifest.permission.RECORD_AUDIO,
            requestCode = 122
    )
    public void e() throws IllegalAccessException, NoSuchMethodException {
        JoinPoint point = Factory.makeJP(recordAudioStaticPart, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new RecordAudioPermissionClosure(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.recordAudioAnnotation;
        if (annotation == null) {
            // The string must stay equal to the method name, because the annotation is looked up
            // by name.
            annotation = MainActivity.class.getDeclaredMethod("e").getAnnotation(Permission.class);
            MainActivity.recordAudioAnnotation = annotation;
        }
        aspect.requestPermission(proceedingPoint, (Permission) annotation);
    }

    public MapMgr getMapMgr() {
        return mapMgr;
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public Resources getResources() {
        //禁止字体变大
        Resources res = super.getResources();
        // A fresh default Configuration resets fontScale to 1, so text size ignores the system
        // font setting. This runs on every call.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public Projection getBaseProjection2() {
        // This returns null until the map view exists.
        if (mapView != null) {
            return mapView.getOptions().getBaseProjection();
        }
        return null;
    }

    public int getCurMapType() {
        if (mapMgr != null) {
            return mapMgr.getCurMapType();
        }

        // This fallback type is returned while no map manager exists.
        return 1;
    }

    @Override
    public void initFileData() {
        initUserData();
    }

    public void showOnlineVecMap() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapVec();
        }
    }

    public void showOnlineImgMap() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapImg();
        }
    }

    public void showGoogleStreetMap() {
        if (mapMgr != null) {
            mapMgr.showGoogleMapStreet();
        }
    }

    public void showTdtOfflineImgMap() {
        if (mapMgr != null) {
            mapMgr.showTdtOfflineMapImg();
        }
    }

    /**
     * 显示默认图层
     */
    public void showDefaultLayers() {
        // The first seven layers are shown and the last three are hidden.
        showMapLayers(true, true, true, true, true, true, true, false, false, false);
    }

    public void hideMapContainer() {
        contentLayout.setVisibility(View.GONE);
    }
}
