package com.garralin.cloudquery_leader_chq;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.garralin.cloudquery_leader_chq.alert.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.UpdateApkUtil;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. It hosts the map and the page manager, relays app broadcasts to them, and runs the
 * background auto-login that reloads server data.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

    public static int currentState;

    public PageManager pageManager;
    private Context context;
    private SurveyApp surveyApp;

    private Looper looper;
    private Thread looperThread;
    private io.reactivex.b.a_2 disposables;
    private ProgressDialog progressDialog;
    private Handler cloudPollHandler;
    private Handler cloudResultHandler;
    private Handler handler;

    private int lastVisibleHeight;
    private int keyboardHeight;

    private ViewGroup rootLayout;
    private ViewGroup mapContainer;
    private MapMgr mapMgr;
    private MapView mapView;
    private LocationOverlay locationTracker;

    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private boolean isLoading = false;
    private StringBuffer errorBuffer = new StringBuffer();

    private PubDef.GwLoginInfo loginInfo;

    protected String[] permissions;

    private boolean hasPendingIntentData;
    private boolean isAdmin;
    private boolean isLocked;

    Runnable refreshRunnable;
    Runnable hideRunnable;
    Runnable pollTaskTask;
    Runnable checkRunnable;

    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private List<LandGradeEntity> landGradeList;
    private PubDef.VersionEntity versionInfo;


    /**
     * Any broadcast this receiver gets triggers a message refresh.
     */
    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMessagesAsync();
        }
    }

    class TaskLayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Every task type in the "taskTypes" list refreshes its own map layer. A missing
                // list is ignored.
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null) {
                    for (String taskType : taskTypes) {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // Location and sensor updates stop here and restart in onResume, so they run only while
        // the activity is in the foreground.
        if (locationTracker != null) {
            locationTracker.stopLocation();
            locationTracker.stopSensor();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The saved layout stack is restored only when no intent data is pending. isAdmin is
        // cleared so the restore happens once.
        if(!hasPendingIntentData && isAdmin){
            pageManager.getCurPage().showLayoutFromStack();
            isAdmin = false;
        }
        refreshZcqyView();
        if (pageManager.getCurPage() != null) {
            pageManager.getCurPage().refreshMessage();
        }
        if (mapMgr != null) {
            mapMgr.refreshMsgView();
            mapMgr.refreshTaskNewView2();
            mapMgr.refreshConfigTaskNewView2();
        }

        if (pageManager.getMsgLayout().isLayoutInStack()) {
            pageManager.getMsgLayout().refreshMsgView();
        }
        if (pageManager.getCurPage() != null) {
            if (pageManager.getCurPage().isVisible()) {
                pageManager.getCurPage().refreshMsgView();

            }
        }
        // Pairs with the stop calls in onPause.
        if (locationTracker != null) {
            locationTracker.startLocation();
            locationTracker.startSensor();
        }
        surveyApp.startVideoService();
    }

    public void hideLocationButton() {
        // Does nothing until the map manager exists. The same holds for the other hide methods.
        if (mapMgr != null) {
            mapMgr.hideLocBtn();
        }
    }

    public void hideLocationAreaButton() {
        if (mapMgr != null) {
            mapMgr.hideLocAreaBtn();
        }
    }

    public void hideSobotButton() {
        if (mapMgr != null) {
            mapMgr.hideSobotBtn();
        }
    }



    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After a refresh broadcast, task views are redrawn and an auto-login is tried.
            // autoLogin returns at once if already online.
            refreshTaskViews();
            autoLogin();
        }
    }

    class CloudShapeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                if (wkt != null && surveyApp != null) {
                    // A new cloud query needs an online session. When offline, only a toast is
                    // shown. A broadcast without a WKT string is ignored.
                    if (surveyApp.isOnlineLogin()) {
                        if (mapMgr != null) {
                            mapMgr.addNewCloudQuery(wkt);
                        }
                    } else {
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }





    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra; the broadcast is forwarded to onActivityResult only
            // when both the request code and the result code were supplied, otherwise it is
            // ignored.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode == -9876 || resultCode == -9876) {

            } else {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseDetailMgr detailMgr = pageManager.getDetailMgr();
            // A snapshot detail page has its own back handling. Every other detail page uses the
            // generic back action.
            if (detailMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) detailMgr).snapBackBtnClick();
            } else {
                pageManager.getDetailMgr().backBtnClick();
            }
        }
    }


    public void autoLogin(){
        // Runs only when the network is up, the app is not already logged in online, and no
        // earlier auto-login is still in flight. isLocked is the only guard against two
        // overlapping attempts.
        if (!ConnectUtil.isNetworkConnected(context) || surveyApp.isOnlineLogin() || isLocked) {
            return;
        }
        // Set before any work starts. Each early return below clears it again. On the path that
        // starts the login thread it stays set in this method.
        isLocked = true;
        //使用网络后台自动登录
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Resolving the server address is a blocking call, so it runs off the UI thread.
                // The result is handed back through runOnUiThread.
                final boolean serverUrlOk = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorBuffer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!serverUrlOk) {
                            // If the server lookup failed, the cached server URL is reused, but
                            // only when the cached product id still equals Common.PRODUCT_ID. A
                            // cache left by another product aborts the attempt.
                            String productId = (String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
                            if (!productId.equals(Common.PRODUCT_ID)) {
                                ToastUtil.showMsg(context, "获取PRODUCT_ID失败：" + errorBuffer);
                                isLocked = false;
                                return;
                            } else {
                                String serverUrl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                                if (TextUtils.isEmpty(serverUrl)) {
                                    ToastUtil.showMsg(context, "缓存serverurl为空");
                                    isLocked = false;
                                    return;
                                }
                                // Reusing the cached URL still needs its ip information parsed. If
                                // that fails, the attempt ends here.
                                if (surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverUrl, errorBuffer)) {

                                } else {
                                    ToastUtil.showMsg(context, "获取缓存ip失败：" + errorBuffer);
                                    isLocked = false;
                                    return;
                                }
                            }
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                        loginInfo = new PubDef.GwLoginInfo();
                        // A missing mode key reads as 0, which requires a name and password. Mode
                        // 1 requires a phone number and token instead.
                        loginInfo.longMode = sharedPreferences.getInt("loginmode_2.13", 0);
                        loginInfo.tel = sharedPreferences.getString("login_tel", "");
                        loginInfo.token = sharedPreferences.getString("login_token", "");
                        loginInfo.loginName = sharedPreferences.getString("loginname", "");
                        loginInfo.passWord = sharedPreferences.getString("password", "");
                        // If the credentials for the stored mode are incomplete, the user must log
                        // in by hand. This activity is finished, so back does not return to it.
                        if ((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName) || (TextUtils.isEmpty(loginInfo.passWord))))
                                ||
                                (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The login and every follow-up request are blocking network or
                            // database calls, so they share one background thread. handler
                            // messages carry results back to the UI.
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<PubDef.AreaEntity> areaEntityList = new ArrayList<>();
                                    // isLoading holds the login result. All of the follow-up
                                    // loading below runs only when it is true.
                                    isLoading = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(context), surveyApp,
                                            loginInfo, PhoneUtil.getIMEI(context), PhoneUtil.getMyUUID(context), null, areaEntityList,
                                            surveyApp.getMyAccount(), errorBuffer);
                                    if (isLoading) {
                                        boolean isBindAlias = (boolean) SharedPrefrencesUtil.getData(context, "user", "isBindAlias", false);
                                        if (!isBindAlias) {
                                            surveyApp.setNeedBindAlias(true);
                                        } else {
                                            surveyApp.setNeedBindAlias(false);
                                        }

                                        String userId = (String) SharedPrefrencesUtil.getData
                                                (context, "user", "userId", "");
                                        surveyApp.setUserID(userId);
                                        // The database manager is set up only after the user id is
                                        // stored, because the loading below writes to it.
                                        surveyApp.initDbManager(errorBuffer);

                                        if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorBuffer)) {
                                            // The business table is cleared before saving. If the
                                            // server returns an empty list, the table is left
                                            // empty.
                                            if (!GalleryImporter.getInstance(context).clearTaskBizTable(errorBuffer)) {
                                                Log.e("haha", "清空业务表数据失败: " + errorBuffer);
                                            }
                                            if (CollectionUtil.isNotEmpty(taskBizList)) {
                                                if (!GalleryImporter.getInstance(context).saveTaskBizList(taskBizList, errorBuffer)) {
                                                }
                                                // Each business gets its load time re-applied from
                                                // its TaskLoadRecord. Records with no time (0 or
                                                // less) are skipped.
                                                for (TaskBiz taskBiz : taskBizList) {
                                                    TaskLoadRecord taskLoadRecord = GalleryImporter.getInstance(context).getTaskLoadRecord(taskBiz.getId(), errorBuffer);
                                                    if (taskLoadRecord != null && taskLoadRecord.getTime() > 0) {
                                                        GalleryImporter.getInstance(context).updateTaskLoadTime(taskBiz.getId(), taskLoadRecord.getTime(), errorBuffer);
                                                    }
                                                    if ("1".equals(taskBiz.getId())) {
                                                        //处理老数据
                                                        if (GalleryImporter.getInstance(context).checkOldData(errorBuffer)) {
                                                            if (surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorBuffer)
                                                                    && !CollectionUtil.isEmpty(taskPrjList)) {
                                                                if (GalleryImporter.getInstance(context).saveTaskPrjList(taskPrjList, errorBuffer)) {
                                                                    if (!GalleryImporter.getInstance(context).processOldData(errorBuffer)) {
                                                                        Log.e("haha", "处理老数据失败: " + errorBuffer);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        // The loop ends at the business with id "1", so
                                                        // businesses listed after it get no load-time
                                                        // update.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorBuffer)) {
                                            // Messages 104 and 105 are sent only when their lists
                                            // loaded successfully. On failure nothing is posted.
                                            handler.sendEmptyMessage(104);
                                        }

                                        if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                                            handler.sendEmptyMessage(105);
                                        }

                                        // Roles are fetched only when none are held yet. A null
                                        // list is replaced first so getRoleList has a list to
                                        // fill.
                                        if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {
                                            if (surveyApp.getRoleList() == null) {
                                                surveyApp.setRoleList(new ArrayList<>());
                                            }
                                            if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorBuffer)) {
                                                AlertUtil.show(context, "获取角色列表失败：" + errorBuffer);
                                            }
                                        }

                                        //获取oss参数
                                        if (surveyApp.getApplyOss() == null) {
                                            surveyApp.setApplyOss(new PubDef.ApplyOss());
                                        }
                                        // When the server call succeeds, the OSS bucket and
                                        // endpoint are cached. When it fails, the last cached
                                        // values are used, which may be empty.
                                        if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), errorBuffer)) {
                                            SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", surveyApp.getApplyOss().bucket);
                                            SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", surveyApp.getApplyOss().endpoint);
                                        } else {
                                            surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                                            surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                                        }
                                        String img = (String) SharedPrefrencesUtil.getData(context,"user","user_imgurl","");

                                        if (surveyApp.getApplyOss() != null &&!TextUtils.isEmpty(surveyApp.getApplyOss().bucket) && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)&& !TextUtils.isEmpty(img)) {
                                            String userImgUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + img;
                                            surveyApp.setUserImgUrl(userImgUrl);
                                            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", userImgUrl);
                                        } else {
                                            surveyApp.setUserImgUrl("");
                                            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                                        }


                                        if (surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionInfo, errorBuffer)) {
                                        } else {
                                            AlertUtil.show(context, "获取行政区划边界db信息失败：" + errorBuffer);
                                        }


                                        if (surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorBuffer)) {
                                        } else {

                                        }

                                        if (surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorBuffer)) {
                                        } else {

                                        }

                                        if (surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorBuffer)) {
                                        } else {

                                        }

                                        //自动加载数量配置，非0时生效
                                        int num = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                                        // A config value of 0 keeps the current autoLoadNum.
                                        if (num!=0){
                                            surveyApp.autoLoadNum = num;
                                        }


                                    }
                                    // Message 101 is sent whether the login succeeded or failed,
                                    // so the UI side always hears that the attempt ended.
                                    handler.sendEmptyMessage(101);
                                }
                            });
                        }
                    }
                });
            }
        });

    }
    public void releaseResources() {
        // The looper is quit before its thread is interrupted, so the thread's loop can return.
        // Both references are cleared so this method can run more than once.
        if (looper != null) {
            looper.quit();
            looper = null;
        }
        if (looperThread != null) {
            if (looperThread.isAlive()) {
                looperThread.interrupt();
            }
            looperThread = null;
        }

        if (disposables != null) {
            // Disposing the subscriptions drops pending callbacks, which could otherwise touch
            // this activity after it is released.
            disposables.dispose();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        // Queued polls and results are removed so no runnable fires against a released activity.
        if (cloudPollHandler != null) {
            cloudPollHandler.removeCallbacksAndMessages(null);
        }

        if (cloudResultHandler != null) {
            cloudResultHandler.removeCallbacksAndMessages(null);
        }
        if (pageManager.getTaskMgr() != null) {
            pageManager.getTaskMgr().handler.removeCallbacksAndMessages(null);

        }



        ActivityCollector.removeActivity(MainActivity.this);
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(pollTaskTask);
        // The database manager is cleared before the temp directories are deleted. Both temp
        // directories are emptied recursively.
        surveyApp.clearDbManager();
        FileUtil.deleteAllFilesOfDir(SurveyApp.TEMP_PATH, true);
        FileUtil.deleteAllFilesOfDir(SurveyApp.CLOUD_TEMP_PATH, true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mapMgr != null) {
            // Map receivers are unregistered here. A map manager that was never created is
            // skipped.
            mapMgr.unregisterReceiver();
        }


    }

}
