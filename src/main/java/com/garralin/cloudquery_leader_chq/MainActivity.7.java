package com.garralin.cloudquery_leader_chq;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader_chq.downloader.core.DownloadCallback;
import com.garralin.cloudquery_leader_chq.downloader.core.DownloadMgr;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.service.LocService;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DialogUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader_chq.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.json.JSONArray;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    private MapMgr mapMgr;
    public PageManager pageManager;
    private MapView mapView;
    private Context context;

    private ConfirmDialog bottomPanel;

    private FrameLayout frameLayout;
    private ViewGroup contentLayout;
    private SyncReceiver closeReceiver;
    private boolean hasLoaded;

    private SurveyApp surveyApp;

    public static int activeCount;
    private StringBuffer messageBuffer;
    private StringBuffer logBuffer = new StringBuffer();
    private int totalMessageCount;
    private ArrayList<String> missionIds = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
    private boolean isLoading = false;

    private StringBuffer errorBuffer = new StringBuffer();
    private ProgressDialog progressDialog;
    private boolean busy = false;
    private int clickCount = 0;

    private boolean autoRefresh = true;
    private Handler handler;
    private UploadProgressDialog dialogView;
    private String cloudId;

    private Gallery gallery;
    private TaskDczfPrj dczfPrj;
    private TaskDczfTb dczfTb;
    private List<Media> medias;

    Runnable mainRunnable;
    Runnable subRunnable;

    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Data is reloaded before the automatic login is attempted.
            reloadData();
            autoLogin();
        }
    }

    class CloudShapeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String wkt = intent.getStringExtra("cloud_shape_wkt");
                // New cloud queries are accepted only during an online login; an offline login
                // only shows a toast.
                if (wkt != null && surveyApp != null) {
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

    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                ArrayList<String> strs = intent.getStringArrayListExtra("taskTypes");
                if (strs != null) {
                    for (String type : strs) {
                        mapMgr.taskLayerReciverRefresh(type);
                    }
                }
            }
        }
    }


    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the default for a missing extra. Both codes must be present to forward, and
            // a real code equal to -9876 is ignored.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A snapshot detail page gets its own back handling; every other page uses the generic
            // back button.
            BaseDetailMgr mgr = pageManager.getCurrentDetail();
            if (mgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) mgr).snapBackBtnClick();
            } else {
                pageManager.getCurrentDetail().backBtnClick();
            }
        }
    }

    class MsgRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mapMgr) {
                mapMgr.refreshMsgView();
            }
            // The chat page is refreshed only while it is in the page stack, and the task page
            // only while it is visible.
            if (pageManager.getChatDetail().isLayoutInStack()) {
                pageManager.getChatDetail().refreshMsgView();
            }
            if (pageManager.getTaskDetail() != null) {
                if (pageManager.getTaskDetail().isVisible()) {
                    pageManager.getTaskDetail().refreshMsgView();
                }
            }
        }
    }

    private void showAreaDataErrorDialog(boolean isEmpty) {
        final String tips = isEmpty ? "区域数据路径为空" : "区域数据未加载成功，请在网络\n较好的条件下重试！";
        final ConfirmDialog dialog = new ConfirmDialog(this.context, null, tips, 2);
        dialog.setButtonTexts(null, "退出");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog tipsdialog) {
                // Confirm blanks the stored password, token and task permission, then closes every
                // activity and the db manager.
                dialog.dismiss();
                SharedPreferences sp = MainActivity.this.context.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.putString("task_permission", "");
                editor.commit();
                ActivityCollector.finishAll();
                surveyApp.clearDbManager();
                finish();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        // Any dismissal, including from confirm or cancel, finishes this activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }

    //检测是否有后台定位权限
    static final void checkBackgroundLocationPermission(com.garralin.cloudquery_leader_chq.MainActivity _this, JoinPoint joinPoint) {
        // This only warns when background location is not granted; it makes no request.
        Boolean isPermissionGet = android.support.v4.content.d.a(_this, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;

        if (!isPermissionGet) {
            Toast.makeText(_this, "请确保app获取位置信息为”始终允许“!！", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeChatMessage(PubDef.GwMessage message) {
        // The chat record is deleted only when its local media deletion succeeded. The finish and
        // refresh broadcasts below are sent either way.
        boolean result = ChatDbManager.getInstance(context).deleteMediaLocalPath(message.data, errorBuffer);
        if (result) {//删除文件成功
            ChatDbManager.getInstance(context).deleteBasicByID(message.data, errorBuffer);
        }
        Intent intentFinishActivity = new Intent();
        intentFinishActivity.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
        intentFinishActivity.putExtra("chat_id", message.data);

        context.sendBroadcast(intentFinishActivity);

        Intent intentRefresh = new Intent();
        intentRefresh.setAction("BROADCAST_NEW_GROUP");
        context.sendBroadcast(intentRefresh);
    }

    //检验相机权限
    static final void checkCameraPermission(com.garralin.cloudquery_leader_chq.MainActivity _this, JoinPoint joinPoint) throws IllegalAccessException, NoSuchMethodException {
        // A granted camera permission moves on to the microphone request, so permissions are asked
        // one after another. A refusal only shows a toast and ends the chain here.
        Boolean isPermissionGet = android.support.v4.content.d.a(_this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGet) {
            Toast.makeText(_this, "请在设置中打开拍照权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
        } else {
            _this.requestRecordAudioPermission();
        }
    }

    private void showChangePasswordDialog(String content) {
        bottomPanel = new ConfirmDialog(context, null, content, 2);
        bottomPanel.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                //跳转修改密码页面
                ForgetPasswordActivity.start(context, false, true);
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();

                // Cancel finishes this activity, blanks only the stored password, then opens the
                // login page.
                MainActivity.this.finish();

                //清空密码
                SharedPreferences sp = MainActivity.this.context.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("password", "");
                editor.commit();

                //跳转到登录页面
                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        // The dialog cannot be closed without choosing one of its two buttons.
        bottomPanel.setCancelable(false);
        bottomPanel.setCanceledOnTouchOutside(false);
        bottomPanel.setButtonTexts("退出", "修改密码");
        bottomPanel.show();
        bottomPanel.setSize(0.89, 0.24);
    }

    /**
     * Prefers the oldest not-handled biz message of the mission and falls back to the last handled
     * one. Returns 0 when neither has a time or the time does not parse.
     */
    private long getLastBizTime(String missionId) {
        long time = 0;
        PubDef.GwMessage message = new PubDef.GwMessage();
        UserDbManager.getInstance(context.getApplicationContext()).getOldestNotHandledTaskBizMessage(missionId, message, errorBuffer);
        if (TextUtils.isEmpty(message.time)) {
            PubDef.GwMessage message1 = new PubDef.GwMessage();
            UserDbManager.getInstance(context.getApplicationContext()).getLastHandledTaskBizMessage(missionId, message1, errorBuffer);
            if (!TextUtils.isEmpty(message1.time)) {
                time = StringUtil.getLong(message1.time, 0);
            }
        } else {
            time = StringUtil.getLong(message.time, 0);
            if (time != 0) {
                // Steps back by one from the oldest unhandled time, e.g. 1500 becomes 1499. A time
                // of 0 is kept as 0, not turned into -1.
                time = time - 1;
            }
        }
        return time;
    }

    //检验录音权限
    static final void checkRecordAudioPermission(com.garralin.cloudquery_leader_chq.MainActivity _this, JoinPoint joinPoint) throws IllegalAccessException, NoSuchMethodException {
        // The background location request follows only for the "DLGQJC" permission. It also needs
        // API 29 or later, where background location is a separate permission.
        Boolean isPermissionGet = android.support.v4.content.d.a(_this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGet) {
            Toast.makeText(_this, "请在设置中打开麦克风权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences sp = _this.getSharedPreferences("user", MODE_PRIVATE);
            String permission = sp.getString("task_permission", "");
            // Build.VERSION.SDK_INT 29 is the first level with a separate background location
            // permission.
            if ("DLGQJC".equals(permission) && Build.VERSION.SDK_INT >= 29) {
                _this.requestBackgroundLocationPermission();
            }
        }
    }

    private void initUserData() {
        String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        // With no stored userId, Common.SP_USERID is used instead, so the db manager always gets a
        // user id.
        if (TextUtils.isEmpty(userId)) {
            userId = Common.SP_USERID;
        }
        // The user id must be set before initDbManager, and both must come before the delayed sync
        // threads below.
        surveyApp.setUserID(userId);
        surveyApp.initDbManager(errorBuffer);

        // Deferred by 500 ms, so the sync threads, config sync and server loads start after the
        // rest of this method has run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSyncThreads();
                startLooperThread();
                startMessageThread();
                //同步配置任务
                syncConfigTasks();
                loadServerData();
                updateEumnDatabase();
            }
        }, 500);

        Boolean man = (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        Object object = SharedPrefrencesUtil.getData(context, "user", "hasNewAnswer", 0);
        // The stored hasNewAnswer value must be an Integer for this cast. The prompt is shown only
        // when it is 1 and "man" is false.
        int newAnswer = (int) object;
        if (!man && newAnswer == 1) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
            DialogUtil.getMessageDialog(this, "有专家回复了你的问题，是否立即查看？", listener).setCancelable(false).show();
        }
        checkUnsubmittedData();
        registerReceivers();
        registerActivityResultReceiver();
        syncInterestPoints();
        openContactsFromNotify(getIntent());
        // Message 16 is posted one second after setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 16;
                handler.sendMessage(msg);
            }
        }, 1000);
        handleCloudShapeIntent();
        reportInventedLocation2();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTaskCountAndNotify();
                syncDeletedGalleries();
            }
        }, 500);


        registerLocationReceiver();
        updateLocService();
    }

    private void updateLocService() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String permission = sp.getString("task_permission", "");
        Intent intent = new Intent(this, LocService.class);
        // The location service runs only for the "DLGQJC" permission. Any other value stops it, so
        // switching to a user without it ends tracking.
        if ("DLGQJC".equals(permission)) {
            startService(intent);
            ToastUtil.showMsgLongTime(context, "已开始轨迹记录，请确保app获取位置信息为”始终允许“!");
        } else {
            stopService(intent);
        }
    }

    private void requestIgnoreBatteryOptimization() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String permission = sp.getString("task_permission", "");
        if ("DLGQJC".equals(permission)) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // isIgnoringBatteryOptimizations exists only from API 23 (M), hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
            }
        }
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.woncan.location");
        closeReceiver = new SyncReceiver();
        registerReceiver(closeReceiver, filter);
    }

    private void refreshZcqyView() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String permission = sp.getString("task_permission", "");
        mapMgr.showZcqy(permission);
    }

    private void syncConfigTasks() {
        // The whole sync runs off the UI thread and appends any errors to the shared errorBuffer.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<LownerConfigInfo> lownerConfigInfoList = new ArrayList<>();
                // Withdrawn tasks are only reconciled when the server list was fetched
                // successfully. On failure, local config tasks are left untouched.
                if (surveyApp.getSurveyLogic().getConfigTaskList(lownerConfigInfoList, false, errorBuffer)) {
                    List<LownerConfigInfo> localLownerConfigInfoList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                    if (localLownerConfigInfoList != null) {
                        List<LownerConfigInfo> deleteList = new ArrayList<>();
                        // Collects every local task whose lowerId is absent from the server list.
                        // These are treated as tasks that were withdrawn.
                        for (LownerConfigInfo localLownerConfig : localLownerConfigInfoList) {
                            boolean contains = false;
                            for (int i = 0; i < lownerConfigInfoList.size(); i++) {
                                LownerConfigInfo serverLownerConfig = lownerConfigInfoList.get(i);
                                //本地存储有的，如果服务器上也有表示仍是分配给你的配置任务，否则为撤回任务
                                if (localLownerConfig.lowerId.equals(serverLownerConfig.lowerId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                deleteList.add(localLownerConfig);
                            }
                        }

                        if (deleteList.size() != 0) {
                            for (LownerConfigInfo configInfo : deleteList) {
                                // An entry without a local db path has no file to back up, so only
                                // its record is deleted.
                                if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(configInfo.lowerId);
                                    continue;
                                }
                                File localDbPath = new File(configInfo.locaDbpath);
                                if (localDbPath.exists()) {
                                    // The backup file is named by lowerId. The download loop below
                                    // rebuilds the same path from msg.bizId, so a backup is only
                                    // found again when the two ids match.
                                    String backUpDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                    FileUtil.mkDirs(backUpDir);
                                    String path = backUpDir + File.separator + configInfo.lowerId;
                                    File file = new File(path);
                                    // An older backup with the same id is removed first, so the
                                    // copy replaces it rather than mixing with it.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileUtil.copyFile(configInfo.locaDbpath, path);//在backup文件夹下备份被回收的任务计划
                                    // Records when this backup was made, keyed by lowerId. The
                                    // one-week reuse check below reads this time back.
                                    SharedPrefrencesUtil.saveData(context, "file_task_back_up_data", configInfo.lowerId, System.currentTimeMillis());
                                    //删除本地sqlite文件
                                    localDbPath.delete();
                                    //删除本地配置任务数据库数据
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(configInfo.lowerId);
                                }
                            }

                            // Sent only when at least one withdrawn task was processed.
                            Intent updateTaskIntent = new Intent("task.change");
                            sendBroadcast(updateTaskIntent);
                        }
                    }
                }

                // Only tasks whose local sqlite file still exists are included in the URL request.
                List<LownerConfigInfo> taskList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                JSONArray jsonArray = new JSONArray();
                if (CollectionUtil.isNotEmpty(taskList)) {
                    for (LownerConfigInfo info : taskList) {
                        if (!TextUtils.isEmpty(info.locaDbpath) && new File(info.locaDbpath).exists()) {
                            jsonArray.put(info.lowerId);
                        }
                    }
                }

                final List<PubDef.GwMessage> messages = new ArrayList<>();
                if (surveyApp.getSurveyLogic().getConfigTaskDbUrls(jsonArray.toString(), messages, errorBuffer)) {
                    if (CollectionUtil.isNotEmpty(messages)) {
                        for (final PubDef.GwMessage msg : messages) {
                            //本地备份不足一周时直接解析备份文件，否则重新下载
                            String backUpDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                            FileUtil.mkDirs(backUpDir);
                            String path = backUpDir + File.separator + msg.bizId;
                            File fileBackUp = new File(path);
                            // When no backup time was recorded, the default is the current time.
                            // The difference is then about 0, so an existing backup file still
                            // counts as fresh.
                            long preTime = (long) SharedPrefrencesUtil.getData(context, "file_task_back_up_data", msg.bizId, System.currentTimeMillis());
                            // A local backup is reused for at most one week: 604800000 ms = 7 × 24
                            // × 3600 × 1000. Older backups, or a missing one, fall through to a
                            // fresh download.
                            if (fileBackUp.exists() && System.currentTimeMillis() - preTime < 604800000L) {//本地存在且不到一周, 重新解析下
                                try {
                                    ParserConfigTaskManager.getInstance().parserTask(msg.bizId, msg.isUpdate, msg.taskMode, msg.action, fileBackUp.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorBuffer.append(e.getMessage());
                                    // Skipping here also skips the SP_BIZ_SETTING default below
                                    // for this message.
                                    continue;
                                }
                            } else {

                                String localPath = SurveyApp.TEMP_PATH;
                                String fileName = null;
                                if (!TextUtils.isEmpty(msg.data)) {
                                    // The file name is the text after the last separator, e.g.
                                    // "a/b/c.db" gives "c.db". No separator, or nothing after it,
                                    // leaves fileName empty and the message is skipped.
                                    int index = msg.data.lastIndexOf(File.separator);
                                    if (index != -1) {
                                        fileName = msg.data.substring(index + File.separator.length());
                                    }
                                }
                                if (TextUtils.isEmpty(fileName)) {
                                    continue;
                                }
                                FileUtil.mkDirs(localPath);

                                final File localFile = new File(localPath, fileName);
                                // A leftover temp file with the same name is deleted before
                                // downloading, so the parser never reads a stale copy.
                                if (localFile.exists()) {
                                    localFile.delete();
                                }

                                // The download is asynchronous. Parsing happens only in onSuccess,
                                // and a failure is only logged. The broadcast after this loop can
                                // therefore go out before any download finishes.
                                DownloadMgr.getInstance().download(msg.data, localPath, fileName, new DownloadCallback() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
                                        try {
                                            ParserConfigTaskManager.getInstance().parserTask(msg.bizId, msg.isUpdate, msg.taskMode, msg.action, localFile.getAbsolutePath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress, long speed, long total) {
                                    }

                                    @Override
                                    public void onFail(Throwable error) {
                                        Log.i("message", "download-fail: " + msg.data + ",  " + error.getMessage());
                                    }
                                });
                            }

                            // -9 is only the default for a missing key. 999 is written only when
                            // nothing was stored, so an existing setting is never overwritten.
                            int sp_param_type = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", msg.bizId, -9);
                            if (sp_param_type == -9) {
                                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", msg.bizId, 999);
                            }
                        }
                        Intent updateTaskIntent = new Intent("task.change");
                        sendBroadcast(updateTaskIntent);
                    }
                }
                // Runs whether or not the server calls above succeeded.
                saveInvisibleSettings();
            }
        });
    }
}
