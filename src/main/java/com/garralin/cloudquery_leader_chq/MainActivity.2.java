package com.garralin.cloudquery_leader_chq;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import com.garralin.cloudquery_leader_chq.alert.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.UpdateApkUtil;
import com.garralin.cloudquery_leader_chq.video.bean.VideoRequest;
import com.garralin.cloudquery_leader_chq.video.db.VideoRequestManager;
import com.garralin.cloudquery_leader_chq.view.MessageDialog;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader_chq.wyjz.bean.AppChooseBean;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.garralin.cloudquery_leader_chq.wyjz.db.TaskLayerStore;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Host activity for the map and page managers. Handler runnables here poll cloud query results,
 * keep the online session alive, report location and watch video requests.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    private ViewGroup contentLayout;

    private Context context;

    public PageManager pageManager;
    private SurveyApp surveyApp;
    private ProgressDialog progressDialog;  //系统自带等待提示条

    private MapMgr mapMgr;  //地图管理
    private ConfigTaskTuban configTaskTuban = null;
    private StringBuffer logBuffer = new StringBuffer();    //当前消息记录
    private ArrayList<String> missionIds = new ArrayList<>();
    private int downloadStep;
    private MessageDialog dialog;
    private List<Task> taskList = new ArrayList<>();
    private boolean isLoading = false;
    private StringBuffer errorBuffer = new StringBuffer();
    private long backgroundStartTime = 0;

    private final int permissionRequestCode = 1001;
    private StringBuffer messageBuffer = new StringBuffer();

    private String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";
    protected String[] permissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };

    public static int activeCount;

    private MapView mapView;

    private LocationOverlay locationTracker;

    private long lastSyncTime;

    private io.reactivex.b.a_2 disposable;

    private WorkGroup workGroup;

    private Personal personal;

    /**
     * Two fixed decimals with at least one integer digit: 3.14159 gives "3.14" and 0.5 gives
     * "0.50".
     */
    private DecimalFormat accuracyFormat = new DecimalFormat("##0.00");

    private boolean hasPendingIntentData = false;
    private boolean fromCloudList = false;
    private String currentTaskCode = null;

    /**
     * 定时轮询云查询结果
     */
    private Handler cloudPollHandler;

    /**
     * 定时轮询云查询结果
     */
    private Handler cloudResultHandler;

    /**
     * Polls for results of cloud queries still being analysed. It only does so while the loop flag
     * is on, the login is online and the network is up. It reposts itself so that runs start
     * roughly every 2 seconds.
     */
    Runnable cloudPollTask = new Runnable() {
        @Override
        public void run() {

            long sTime = System.currentTimeMillis();

            //存在分析中的云查询，且在线登录、网络已连接
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT && CloudDbManager.getInstance(context).hasAnalysingCloud(errorBuffer)
                    && surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {

                List<CloudService> cloudServices = new ArrayList<>();
                if (surveyApp.getSurveyLogic().getCloudResult(cloudServices, errorBuffer)) {
                    Log.i("haha", "main getCloudResult");
                    if (cloudServices != null && cloudServices.size() > 0) {
                        List<CloudService> cloudServicesSucc = new ArrayList<>();
                        List<CloudService> cloudServicesSuccPdf = new ArrayList<>();

                        for (CloudService cloud : cloudServices) {
                            // 本地存在该云查询
                            if (CloudDbManager.getInstance(context).isExistCloudId(cloud.id, errorBuffer)) {
                                // Network is rechecked per item, so a drop mid-loop just leaves
                                // the remaining results out of this pass.
                                if (!ConnectUtil.isNetworkConnected(context)) {
                                    continue;
                                }

                                // typeMark 1 results come as a PDF and are only stored. Every
                                // other type is a db that must be imported below.
                                if (cloud.typeMark == 1) {
                                    //下载云查询结果Pdf
                                    String localPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator
                                            + "pdf" + File.separator + cloud.requestId + File.separator + cloud.id + File.separator;
                                    String bh = cloud.bh;
                                    // Numeric numbers below the last analysed number plus 2 get a
                                    // "NO." prefix. With a last number of 10, "11" becomes "NO.11"
                                    // while "12" stays "12".
                                    if (StringUtil.isNumeric(cloud.bh) && Integer.valueOf(cloud.bh) < CloudDbManager.getInstance(context.getApplicationContext()).getLastAnalyseBh(errorBuffer) + 2) {
                                        bh = "NO." + cloud.bh;
                                    }
                                    // With bh "NO.11" and tag "A", the file name is "NO.11Ap.pdf".
                                    String fileName = bh + cloud.tag + "p.pdf";
                                    if (!surveyApp.getSurveyLogic().downloadCloudAnalysePdf(localPath, fileName, 1, cloud.requestId, cloud.tag, errorBuffer)) {
                                        errorBuffer.append(errorBuffer).append("\n");
                                    } else {
                                        cloud.pdfPath = localPath + fileName;
                                        cloudServicesSuccPdf.add(cloud);
                                    }
                                } else {
                                    //下载云查询结果db
                                    if (surveyApp.getSurveyLogic().downloadCloudResult(cloud.id, cloud.url, errorBuffer)) {
                                        Log.i("haha", "main downloadCloudResult " + cloud.id);
                                        cloudServicesSucc.add(cloud);
                                    }
                                }
                            }
                        }

                        //导入云查询数据,pdf不用导入
                        for (int i = cloudServicesSucc.size() - 1; i >= 0; i--) {
                            CloudService cloud = cloudServicesSucc.get(i);
                            //判断是否存在云查询结果文件
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloud.id + ".db")) {
                                cloudServicesSucc.remove(cloud);
                                errorBuffer.append(cloud.id + ".db not exist!").append("\n");
                                continue;
                            } else {
                                try {
                                    //判断云查询结果文件是否为空，为空则置为失败
                                    long fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloud.id + ".db");
                                    // An empty db is marked state 3 and announced on its own. It
                                    // is not removed from cloudServicesSucc, so its id is also
                                    // reported to the server and included in the final broadcast.
                                    if (fileSize == 0) {
                                        cloud.state = 3;
                                        Log.e("MainActivity", "run: 获取到的db文件大小为0");
                                        if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(cloud, errorBuffer)) {
                                            Log.e("haha", "run: " + errorBuffer);
                                        }
                                        Intent intent = new Intent("new.cloud.result");
                                        List<String> ids = new ArrayList<>();
                                        ids.add(cloud.id);
                                        intent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
                                        sendBroadcast(intent);
                                        continue;
                                    }
                                } catch (IOException e) {
                                    cloudServicesSucc.remove(cloud);
                                    errorBuffer.append("获取" + cloud.id + "db文件大小失败：" + e.getMessage()).append("\n");
                                    continue;
                                }
                            }

                            String cloudResultPath = SurveyApp.CLOUD_TEMP_PATH
                                    + File.separator + cloud.id + ".db";
                            // Items that fail to import are dropped, so they are neither reported
                            // to the server nor broadcast.
                            if (!CloudDbManager.getInstance(context).importCloudFromDownload(surveyApp.getCloudNodeList(), cloudResultPath, errorBuffer)) {
                                cloudServicesSucc.remove(cloud);
                                continue;
                            }
                        }

                        //导入云分析服务pdf
                        for (int i = cloudServicesSuccPdf.size() - 1; i >= 0; i--) {
                            CloudService cloud = cloudServicesSuccPdf.get(i);
                            if (!FileUtil.isFileExist(cloud.pdfPath)) {
                                cloudServicesSuccPdf.remove(cloud);
                                errorBuffer.append(cloud.id).append(" pdf not exist!").append("\n");
                                continue;
                            } else {
                                try {
                                    long fileSize = FileUtil.getFileSize(cloud.pdfPath);
                                    // As with the db, a zero-size PDF is marked state 3 and
                                    // broadcast individually but stays in the reported list.
                                    if (fileSize == 0) {
                                        cloud.state = 3;
                                        Log.e("haha", " 获取到的pdf文件大小为0");
                                        if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(cloud, errorBuffer)) {
                                            Log.e("haha", "run: " + errorBuffer);
                                        }
                                        Intent intent = new Intent("new.cloud.result");
                                        List<String> ids = new ArrayList<>();
                                        ids.add(cloud.id);
                                        intent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
                                        sendBroadcast(intent);
                                        continue;
                                    }
                                } catch (IOException e) {
                                    cloudServicesSuccPdf.remove(cloud);
                                    errorBuffer.append("获取" + cloud.id + " pdf文件大小失败：" + e.getMessage()).append("\n");
                                    continue;
                                }
                            }
                            // pdfPath was set for every entry of this list during download. Only a
                            // non-empty value leads to state 1 and a full record update.
                            if (!TextUtils.isEmpty(StringUtil.getString(cloud.pdfPath, "null", ""))) {
                                cloud.state = 1;
                                if (!CloudDbManager.getInstance(context).updateCloudAnalyze(cloud, errorBuffer)) {
                                    cloudServicesSuccPdf.remove(cloud);
                                    continue;
                                }
                            } else {
                                cloud.state = 3;
                                if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(cloud, errorBuffer)) {
                                    Log.e("haha", "run: " + errorBuffer);
                                }
                            }
                        }

                        //导入成功的通知服务器
                        List<String> cloudIds = new ArrayList<>();
                        for (CloudService cloud : cloudServicesSucc) {
                            cloudIds.add(cloud.id);
                        }
                        for (CloudService cloud : cloudServicesSuccPdf) {
                            cloudIds.add(cloud.id);
                        }
                        if (cloudIds != null && cloudIds.size() > 0) {
                            //判断网络是否连接
                            if (!ConnectUtil.isNetworkConnected(context)) {
                                errorBuffer.append("当前网络连接不可用，请打开网络后再重试！").append("\n");
                            }

                            //通知服务器已经获取到的云查询结果
                            if (!surveyApp.getSurveyLogic().reportCloud(cloudIds, errorBuffer)) {

                            }

                            // showResultDialog works with views, so it is marshalled to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog();
                                }
                            });

                            Intent intent = new Intent("new.cloud.result");
                            intent.putStringArrayListExtra("ids", (ArrayList<String>) cloudIds);
                            sendBroadcast(intent);
                        }
                    }
                }
            }

            // Keeps a 2 s start-to-start period. A run that took 500 ms is reposted after 1500 ms.
            // A run over 2000 ms is reposted at once with no delay.
            long endTime = System.currentTimeMillis();
            if (endTime - sTime > 2000) {
                cloudPollHandler.post(this);
            } else {
                cloudPollHandler.postDelayed(this, 2000 - (endTime - sTime));
            }
        }
    };

    /**
     * Rechecks GPS state and retries automatic login whenever the refresh broadcast arrives.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkGpsState();
            autoLogin();
        }
    }

    /**
     * Adds a cloud query from a WKT shape in the broadcast. It is ignored without the extra and
     * refused with a toast when the login is offline.
     */
    class CloudShapeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String wkt = intent.getStringExtra("cloud_shape_wkt");
            if (wkt == null) {
                return;
            }

            if (surveyApp == null) {
                return;
            }

            if (surveyApp.isOnlineLogin()) {
                if (mapMgr != null) {
                    mapMgr.addNewCloudQuery(wkt);
                }
            } else {
                //在线登录才能新增云查询
                ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
            }
        }
    }


    /**
     * Refreshes one map task layer per entry of the "taskTypes" extra.
     */
    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            ArrayList<String> types = intent.getStringArrayListExtra("taskTypes");
            if (types == null) {
                return;
            }
            for (String s : types) {
                mapMgr.taskLayerReciverRefresh(s);
            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is a sentinel for a missing extra. If either code is absent, nothing is
            // forwarded.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (requestCode == -9876 || resultCode == -9876) {
                return;
            }

            // Replays a result relayed by broadcast through the normal onActivityResult path.
            MainActivity.this.onActivityResult(requestCode, resultCode, intent);
        }
    }

    class BackPressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The photo capture page needs its own back handling. Every other detail page uses the
            // generic back action.
            BaseDetailMgr detailMgr = pageManager.getCurrentDetailMgr();
            //检查Detiail页面是否为图像拍摄页面，是的话点击返回按钮执行特殊处理
            if (detailMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) detailMgr).snapBackBtnClick();
            } else {
                //若非图像拍摄页面，执行一般性按返回按钮的操作
                pageManager.getCurrentDetailMgr().backBtnClick();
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
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }

            // Each view is refreshed only when it is in the stack or visible.
            if (pageManager.getMessageMgr().isLayoutInStack()) {
                pageManager.getMessageMgr().refreshMsgView();
            }

            if (pageManager.getMainPageMgr() != null) {
                if (pageManager.getMainPageMgr().isVisible()) {
                    pageManager.getMainPageMgr().refreshMsgView();
                }
            }
        }
    }

    /**
     * Runs every 60 s while the login is online. It confirms online status and exits the app after
     * 20 minutes in the background.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            if (surveyApp.isOnlineLogin()) {
                //自动确认在线
                if (ConnectUtil.isNetworkConnected(MainActivity.this) && !PhoneUtil.isBackground(MainActivity.this)) {
                    if (surveyApp.isCanContinueSendRequest()) {
                        surveyApp.getSurveyLogic().isOnLine(UpdateApkUtil.getVersionName(MainActivity.this), errorBuffer);
                    }
                }

                // The repost sits inside the online check. Once the login is no longer online,
                // this loop stops scheduling itself.
                handler.postDelayed(this, 60 * 1000);

                //处理应用后台运行20分钟后自动退出应用
                if (PhoneUtil.isBackground(MainActivity.this)) {
                    // The background clock starts at the first tick that sees the app in the
                    // background. Because ticks are 60 s apart, exit comes 20 to about 21 minutes
                    // after leaving the foreground.
                    if (backgroundStartTime == 0) {
                        backgroundStartTime = System.currentTimeMillis();
                    }

                    long t = System.currentTimeMillis() - backgroundStartTime;

                    //20分钟自动退出应用
                    if (t > 20 * 60 * 1000) {
                        ActivityCollector.finishAll();
                        surveyApp.stopGaodeLocation();
                        surveyApp.onAppDestory();
                    }


                } else {
                    // Returning to the foreground resets the clock, so background time is never
                    // cumulative.
                    backgroundStartTime = 0;
                }
            }
        }
    };

    /**
     * 定时检查视频请求是否失败
     */
    Runnable pollTaskTask = new Runnable() {
        @Override
        public void run() {

            // The next run is queued before any check, so the 60 s cadence holds on every path,
            // including early exits.
            handler.postDelayed(this, 60 * 1000);

            //如果已经有提示框，不再分析业务；直到用户点击弹出框
            if (dialog == null || !dialog.isShowing()) {
                boolean isNeedShowDialog = false;
                VideoRequest videoRequest = new VideoRequest();
                //查询是否有请求异常
                if (VideoRequestManager.getInstance(MainActivity.this).getLatestRequest(videoRequest, errorBuffer)) {
                    long currentTime = System.currentTimeMillis();
                    // requestTime is epoch milliseconds stored as text, and the literal "null"
                    // counts as missing. A request made at t is flagged from t + 60001 ms onward.
                    if (!TextUtils.isEmpty(videoRequest.requestTime) && !videoRequest.requestTime.equals("null")) {
                        long requestTime = Long.parseLong(videoRequest.requestTime);
                        if (currentTime - requestTime > 60 * 1000) {
                            isNeedShowDialog = true;
                        }
                    }
                }
                if (isNeedShowDialog) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog = new MessageDialog(context, "视频请求失败！", "任务：" + videoRequest.taskName + "\n编号：" + videoRequest.number);
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            // Stretches the dialog to the full display width.
                            params.width = getWindowManager().getDefaultDisplay().getWidth();
                            dialog.getWindow().setAttributes(params);
                            // Only the right button is labelled. The request is removed only on
                            // its click, so the same latest request is reported each minute until
                            // it is acknowledged.
                            dialog.setLeftButtonText("");
                            dialog.setRightButtonText("知道了");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setDialogClickListener(new MessageDialog.DialogClickListener() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick() {
                                    dialog.dismiss();
                                    VideoRequestManager.getInstance(MainActivity.this).removeRequest(videoRequest.id, errorBuffer);
                                    if (pageManager.getVideoMgr().isVisible()) {
                                        pageManager.getVideoMgr().resetVideoIcon();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * Refreshes the stored task permission against the server's application list. Errors from the
     * fetch go into a throwaway buffer and are not reported.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {

            SharedPreferences share = getSharedPreferences("user", Context.MODE_PRIVATE);
            String taskPermission = share.getString("task_permission", "");
            List<AppChooseBean> appList = new ArrayList<>();
            if (surveyApp.getSurveyLogic().getApplication(appList, new StringBuffer())) {
                for (int i = 0; i < appList.size(); i++) {
                    if (taskPermission.equals(appList.get(i).applicationCode)) {
                        SharedPreferences.Editor editor = share.edit();
                        // A status of "0" or a permission of "false" clears the stored permission.
                        // Writing null through the editor removes the key. The video photo limit
                        // below is saved either way.
                        if ("0".equals(appList.get(i).status) || "false".equals(appList.get(i).permission)) {
                            editor.putString("task_permission", null);
                        }
                        //保存视频照片最大数量
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appList.get(i).videoPhotoMaxNum);

                        // commit writes synchronously and stops at the first matching application.
                        editor.commit();
                        break;
                    }
                }
            }
        }
    };

    /**
     * 同步最新位置信息
     */
    Runnable cleanupRunnable = new Runnable() {
        @Override
        public void run() {

            // Location is reported only in the foreground and only once a fix exists.
            if (!surveyApp.getIsRunInBackground() && locationTracker != null && locationTracker.getLastLocation() != null) {
                //上报定位信息
                surveyApp.getSurveyLogic().reportLocation(locationTracker.getLastLocation().getLongitudeE6() * 1.0 / 1e6,
                        locationTracker.getLastLocation().getLatitudeE6() * 1.0 / 1e6, errorBuffer);
            }

            // After 60 s since lastSyncTime, the flag is cleared. Resetting lastSyncTime to 0
            // keeps this condition true on every later tick until something sets it again.
            if (System.currentTimeMillis() - lastSyncTime > 60 * 1000) {
                Common.IS_LOCATE_BY_WONCAN = false;
                lastSyncTime = 0;
            }

            fetchLocationMessages();
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * 定时检查分析中的云查询结果
     */
    Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {

            long sTime = System.currentTimeMillis();

            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT) {
                ArrayList<CloudService> cloudServices = new ArrayList<>();
                //存在分析中的云查询，且在线登录、网络已连接
                if (CloudDbManager.getInstance(context).getAnalysingCloud(cloudServices, errorBuffer)
                        && CollectionUtil.isNotEmpty(cloudServices) && surveyApp.isOnlineLogin()
                        && ConnectUtil.isNetworkConnected(context)) {
                    ArrayList<CloudService> cloudServicesServer = new ArrayList<>();
                    // A failed server fetch skips the comparison for this pass.
                    if (surveyApp.getSurveyLogic().getCloudResult(cloudServicesServer, errorBuffer)) {
                        markTimedOutServices(cloudServices, cloudServicesServer);
                    }
                }
            }

            // Same start-to-start scheme with a 5-minute period. A 40 s run is reposted after 260
            // s.
            long endTime = System.currentTimeMillis();
            if (endTime - sTime > 5 * 60 * 1000) {
                cloudResultHandler.post(this);
            } else {
                cloudResultHandler.postDelayed(this, 5 * 60 * 1000 - (endTime - sTime));
            }
        }
    };

    private boolean isHandlerStarted = false;


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            // what 2 carries the message state as a String in "action#taskCode" form.
            if (message.what == 2) {
                //刷新消息列表
                pageManager.getMainPageMgr().refreshMessage();

                String state = (String) message.obj;

                if (!state.equals("")) {

                    // "X#T001" yields action "X". The delete actions below also read "T001" from
                    // index 1, which requires the '#'.
                    String action = state.split("#")[0];
                    if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) //任务撤回
                    {
                        Intent intent = new Intent("mission.revoke");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN)))//任务指派
                    {
                        Intent intent = new Intent("mission.new");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF)))//任务重新举证
                    {
                        Intent intent = new Intent("mission.state.change");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                        Intent intent = new Intent("source.mission.del");
                        String taskCode = state.split("#")[1];
                        intent.putExtra("taskcode", taskCode);
                        intent.putStringArrayListExtra("missionIds", missionIds);
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                        Intent intent = new Intent("source.task.del");
                        String taskCode = state.split("#")[1];
                        intent.putExtra("taskcode", taskCode);
                        sendBroadcast(intent);
                    }
                    //打开任务更新页面
                    Intent intentHanded = new Intent(MainActivity.this, UpdateTaskActivity.class);
                    intentHanded.putExtra("state", state);
                    startActivity(intentHanded);

                }

                // Confirms to the server whatever logBuffer holds, and only when it is non-empty.
                if (logBuffer.toString().length() > 0) {
                    surveyApp.getSurveyLogic().confirmMessage(logBuffer.toString(), errorBuffer);
                }
            } else if (message.what == 3) //区域切换
            {
                progressDialog.dismiss();
                // The failure toast is suppressed while isLoading is set.
                if (!isLoading) {
                    ToastUtil.showMsg(context, "区域切换失败！---" + errorBuffer.toString());
                }
            } else if (message.what == 4) {
                // A null store instance is treated the same as a failed save.
                if (TaskLayerStore.getInstance(context) == null ||
                        !TaskLayerStore.getInstance(context).saveTasks(taskList, errorBuffer)) {
                    AlertUtil.show(context, "保存图层信息失败：" + errorBuffer);
                }

            } else if (message.what == 16) {
                // Locating is triggered only when fine location has been granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    mapMgr.setLocate(-1);
                }
            } else if (message.what == 17) {
                showIntroPopup(contentLayout.getRootView());
            } else if (message.what == 101) {
                handleLoginResult();
            } else if (message.what == 104) {
                if (UserDbManager.getInstance(context) == null ||
                        !UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorBuffer)) {
                    AlertUtil.show(context, "保存影像数据源信息失败：" + errorBuffer);
                }
            } else if (message.what == 105) {
                // landGradeList must be filled before message 105 is sent, because it is saved
                // as-is.
                if (UserDbManager.getInstance(context) == null ||
                        !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorBuffer)) {
                    AlertUtil.show(context, "保存耕地等别标注信息失败：" + errorBuffer);
                }
            }
        }
    };

    private boolean isLocked = false;

    private List<TaskBiz> taskBizList = new ArrayList<TaskBiz>();
    private List<TaskPrj> taskPrjList = new ArrayList<TaskPrj>();
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    private int retryTimes = 0;
    private boolean hasInterest = false;
    private boolean isAdmin = false;
    private PubDef.VersionEntity versionInfo = new PubDef.VersionEntity();
}
