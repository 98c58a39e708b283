package com.garralin.cloudquery_leader_chq;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.Constant;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader_chq.entity.GwMassageDetail;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.view.SizedDialog;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.workmate.ContactsActivity;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener {

    private static JoinPoint.StaticPart joinPointB;
    private static JoinPoint.StaticPart joinPointC;
    private static JoinPoint.StaticPart joinPointD;
    private static JoinPoint.StaticPart joinPointE;

    private Context context;

    public PageManager pageMgr;

    private MapMgr mapMgr;

    private SurveyApp surveyApp;

    private LocationOverlay locationTracker;

    private ViewGroup contentLayout;
    private StringBuffer errorBuffer = new StringBuffer();

    private ConfirmDialog bottomPanel;

    private UploadProgressDialog dialogView;

    private int totalMessageCount;
    private int messageIndex;

    private int baseProgress;

    private boolean isRunning = false;
    private boolean hasLoaded;

    private int downloadStep;

    private ConfigTaskInfo configTaskInfo;

    private ArrayList<String> missionIds = new ArrayList<>();

    private int retryCount;
    private StringBuffer messageBuffer;

    Runnable cleanupTask;

    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 marks a missing extra; the result is forwarded only when both codes are
            // present.
            int request = intent.getIntExtra("request_code", -9876);
            int result = intent.getIntExtra("result_code", -9876);
            if (request != -9876 && result != -9876) {
                onActivityResult(request, result, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseDetailMgr currentPage = pageMgr.getCurrentPage();
            // The snap page has its own back handling; every other page uses the generic
            // backBtnClick.
            if (currentPage instanceof SnapDetailMgr){
                ((SnapDetailMgr) currentPage).snapBackBtnClick();
            } else {
                pageMgr.getCurrentPage().backBtnClick();
            }
        }
    }

    class MsgRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            // Each page is refreshed only if it is in the layout stack or visible, and the map
            // view only if mapMgr exists.
            if (pageMgr.getMessagePage().isLayoutInStack()) {
                pageMgr.getMessagePage().refreshMsgView();
            }
            if (pageMgr.getDetailPage() != null && pageMgr.getDetailPage().isVisible()) {
                pageMgr.getDetailPage().refreshMsgView();
            }

        }
    }

    // 切面织入所用的方法执行连接点
    private static void initJoinPoints() {
        // Builds the static join points for methods b, c, d and e; each one must be created before
        // the matching method runs.
        Factory factory = new Factory("MainActivity.java", MainActivity.class);
        joinPointB = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "b", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1649);
        joinPointC = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "c", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1662);
        joinPointD = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "d", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1673);
        joinPointE = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "e", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1684);
    }

    /**
     * Progress and the final record are keyed on loadNum. When loadNum reaches downloadStep, the
     * dialog is closed 500 ms later and the load is recorded, whether or not the dialog was used.
     */
    private void updateLoadProgress(final int loadNum, final String typeName, long loadTime) {
        if (hasLoaded) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.updateProgress(baseProgress, totalMessageCount);
                    }
                    if (loadNum == downloadStep) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogView != null && dialogView.isShowing()) {
                                    dialogView.dismiss();
                                }
                            }
                        }, 500);
                    }


                }
            });

        }


        if (loadNum == downloadStep) {
            recordTaskLoad(typeName, loadTime);
        }
    }

    private void openContactsFromNotify(final Intent data) {
        final long startTime = SystemClock.elapsedRealtime();
        if (data.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage message = (IMMessage) data.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // The extra is removed from the incoming intent so that handling the same intent again
            // does not reopen the contacts screen.
            data.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            final Intent intent = new Intent(context, ContactsActivity.class);
            // Only the notification message is copied into the new intent; other extras of the
            // incoming intent are not passed on.
            intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    long endTime = SystemClock.elapsedRealtime();
                    // Holds the start of ContactsActivity until at least 1000 ms after this method
                    // was called; if the worker starts 300 ms in, it sleeps the remaining 700 ms.
                    if (endTime - startTime < 1000) {
                        try {
                            Thread.sleep(1000 - (endTime - startTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startActivity(intent);
                }
            });
        }
    }

    private void showIntroPopup(View parent) {
        // The intro is shown while the flag is true. Tapping the background only closes it; only
        // the confirm image clears the flag, so the intro comes back next time.
        boolean f = (boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristMain", true);
        if (f) {
            View popview = LayoutInflater.from(context).inflate(R.layout.layout_introduce_mian, null);
            ImageView confirmImageView = (ImageView) popview.findViewById(R.id.iv_intro_confirm);
            final PopupWindow popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            confirmImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefrencesUtil.saveData(context, "FRISTACTION", "fristMain", false);
                    popupWindow.dismiss();
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        }
    }

    // 切面织入的方法体：初始化定位并添加定位图层
    static final void initLocationBody(MainActivity activity, JoinPoint point) {
        activity.surveyApp.initGaodeLocation();
        if (activity.mapMgr != null) {
            // The online map is initialised first so that getMapHelper is not null when the
            // overlay is added.
            if (activity.mapMgr.getMapHelper() == null) {
                activity.mapMgr.initOnlineMap();
            }
            activity.locationTracker = activity.mapMgr.getMapHelper().addLocationOverlay(activity);
        }
        // If mapMgr is null, the overlay is not created here and the current locationTracker value
        // is passed on as is.
        activity.surveyApp.setMyLocationOverlay(activity.locationTracker);
        activity.startLocate();
    }

    private void countMessage(PubDef.GwMessage msg) {
        // messageIndex is incremented first, so the first message reports 1 and is compared with
        // downloadStep as a 1-based count.
        messageIndex++;
        baseProgress += msg.count;
        // A message without a parsable time is recorded with the current time.
        updateLoadProgress(messageIndex, msg.bizId, StringUtil.getLong(msg.time, System.currentTimeMillis()));
    }

    private void handleTaskMessage(final PubDef.GwMessage msg, Context context) {
        if (msg.type == 3) {
            GwMassageDetail detail = JSON.parseObject(msg.userData, GwMassageDetail.class);
            if (detail != null) {
                detail.getTaskBizName();
                detail.getDataIds();
            }
            String dir = SurveyApp.TEMP_PATH;
            String name = null;
            if (!TextUtils.isEmpty(msg.data)) {
                // The file name is the part after the last separator. If data has no separator or
                // ends with one, the name stays empty and the message is dropped without being
                // marked handled.
                int indx = msg.data.lastIndexOf(File.separator);
                if (indx != -1) {
                    name = msg.data.substring(indx + File.separator.length());
                }
            }

            if (TextUtils.isEmpty(name)) {
                return;
            }

            FileUtil.mkDirs(dir);
            final File f = new File(dir, name);
            // Any earlier file with the same name is deleted so the download always starts from an
            // empty file.
            if (f.exists()) {
                f.delete();
            }

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //先从obs中取地址，取不到则直接用data
                    String url = surveyApp.getSurveyLogic().getObsUrl(msg.data, errorBuffer);
                    // If no OBS address is returned, data itself is used as the download URL.
                    if (TextUtils.isEmpty(url)) {
                        url = msg.data;
                    }
                    boolean res = surveyApp.getSurveyLogic().downloadSamllFile(f, errorBuffer, url);
                    if (res) {

                        try {
                            ParserConfigTaskManager.getInstance().parserTask(msg.bizId, msg.isUpdate,
                                    msg.taskMode, msg.action, f.getAbsolutePath());
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(msg.id, true, errorBuffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorBuffer.append(e.getMessage());
                            // If parsing throws, the message is not marked handled and no
                            // broadcast is sent; a failed download, in contrast, still reaches the
                            // UI step below.
                            return;
                        }

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ConfigTaskInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(msg.bizId);
                            if (info != null) {
                                int res = (int) SharedPrefrencesUtil.getData(MainActivity.this.context, "SP_BIZ_SETTING", msg.bizId, -9);
                                // -9 is the default returned when no setting exists for this biz
                                // id, so 999 is written only the first time.
                                if (res == -9) {
                                    SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", msg.bizId, 999);
                                }
                                MainActivity.this.sendBroadcast(new Intent("new.msg.config"));
                                Intent intent1 = new Intent("task.change");
                                intent1.putExtra("isAdd", true);
                                intent1.putExtra("bizid", msg.bizId);
                                MainActivity.this.context.sendBroadcast(intent1);
                            }
                        }
                    });
                }
            });
        } else if (msg.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()) {
            // Only biz id "6" is handled for this action; any other biz id is ignored.
            if ("6".equals(msg.bizId)) {
                String dir = SurveyApp.TEMP_PATH;

                String name = null;
                if (!TextUtils.isEmpty(msg.data)) {
                    int indx = msg.data.lastIndexOf(File.separator);
                    if (indx != -1) {
                        name = msg.data.substring(indx + File.separator.length());
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    return;
                }

                FileUtil.mkDirs(dir);
                final File f = new File(dir, name);
                if (f.exists()) {
                    f.delete();
                }

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String url = surveyApp.getSurveyLogic().getObsUrl(msg.data, errorBuffer);
                        if (TextUtils.isEmpty(url)) {
                            url = msg.data;
                        }
                        boolean res = surveyApp.getSurveyLogic().downloadSamllFile(f, errorBuffer, url);
                        if (res) {
                            ArrayList<String> taskIds = new ArrayList<>();
                            ArrayList<String> taskName = new ArrayList<>();
                            ArrayList<Gallery> list = new ArrayList<>();
                            boolean result = GalleryImporter.getInstance(MainActivity.this.context).importFile(f.getAbsolutePath(),
                                    null, taskName, taskIds, list, errorBuffer);
                            // After a successful download the message is marked handled even if
                            // the import fails.
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(msg.id, true, errorBuffer);

                            // "task.change" is sent only if the import succeeded and produced at
                            // least one task id or task type.
                            if (result && (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(taskName))) {
                                Intent intent = new Intent("task.change");
                                intent.putExtra("isAdd", true);
                                intent.putStringArrayListExtra("taskIds", taskIds);
                                intent.putStringArrayListExtra("taskTypes", taskName);
                                intent.putExtra("bizid", msg.bizId);
                                MainActivity.this.context.sendBroadcast(intent);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // "new.msg.dczf" is sent after every attempt, including a failed
                                // download.
                                MainActivity.this.sendBroadcast(new Intent("new.msg.dczf"));
                            }
                        });
                    }
                });
            }
        }
    }

    private void recordTaskLoad(String typeName, long loadTime) {
        TaskLoadRecord tlr = new TaskLoadRecord();
        tlr.setBizId(typeName);
        tlr.setTime(loadTime);
        GalleryImporter.getInstance(context).importRecord(tlr, errorBuffer);

        // Biz id "6" also needs its record synced, using the same time as the import.
        if ("6".equals(typeName)) {
            GalleryImporter.getInstance(context).syncBizRecord(typeName, tlr.getTime(), errorBuffer);
        }
        int res = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", typeName, -9);
        if (res == -9) {
            SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", typeName, 999);
        }
        saveInvisibleSettings();
        // Unlike the broadcasts sent when a message arrives, this one carries no "isAdd" extra.
        Intent intent = new Intent("task.change");

        intent.putExtra("bizid", typeName);
        context.sendBroadcast(intent);

        // Collected sync errors are shown once and then cleared, so the next load starts with an
        // empty buffer.
        if (messageBuffer.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(context, "数据同步失败：" + messageBuffer.toString());
                    messageBuffer.setLength(0);
                }
            });

        }
    }

    private void showIncompleteInfoDialog(final String bw, final String rw) {
        // The dialog cannot be dismissed by back or an outside touch, so the user must either
        // complete the details or exit to the login screen.
        bottomPanel = new ConfirmDialog(context, null, "您的信息不完善，\n请立即补充完整！", 2);
        bottomPanel.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // The two flags tell the sized dialog which of bw and rw are empty.
                final SizedDialog sizedDialog = new SizedDialog(context, surveyApp, TextUtils.isEmpty(bw), TextUtils.isEmpty(rw));
                sizedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Hides the soft keyboard left open by the sized dialog once it closes.
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
                    }
                });
                sizedDialog.setWidthRatio(0.85);
                sizedDialog.show();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
                // The activity finishes before the login screen is started, so back from login
                // does not return here.
                MainActivity.this.finish();
                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        bottomPanel.setCancelable(false);
        bottomPanel.setCanceledOnTouchOutside(false);
        bottomPanel.setButtons("退出", "立即补充");
        bottomPanel.show();
        bottomPanel.setPosition(0.89, 0.24);
    }

    private void handleConfigTask(String result, String loadMapPath, ConfigTaskInfo configTaskInfo, ConfigTaskTuban tuban) {
    }

    private void loadMessages(List<PubDef.GwMessage> msgs) {
        Collections.sort(msgs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((PubDef.GwMessage) o1, (PubDef.GwMessage) o2);
            }

            private int compareByTime(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
                long time1 = StringUtil.getLong(msg1.time, 0);
                long time2 = StringUtil.getLong(msg2.time, 0);
                // Sorts oldest first; a time that cannot be parsed counts as 0, so such messages
                // are processed before all others.
                return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
            }
        });
        totalMessageCount = 0;
        // The total is the sum of record counts, not the number of messages; it is the denominator
        // shown in the progress dialog.
        for (PubDef.GwMessage msg : msgs) {
            totalMessageCount += msg.count;
        }

        if (totalMessageCount > surveyApp.autoLoadNum) { //消息记录数超过自动加载数时，在主线程中处理
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // hasLoaded must be set before processing starts, because updateLoadProgress
                    // drives the progress dialog only when it is true.
                    hasLoaded = true;
                    processMessages(msgs, true);
                }
            });
        } else { //否则直接处理消息
            hasLoaded = false;
            processMessages(msgs, true);
        }
    }


    /**
     * Marks every service not listed in timeOutServices whose request is at least 5 minutes old as
     * state 3 and saves it. Only top-level services (parentId "-1") are reported in the
     * "cloud.result.none" broadcast.
     */
    private void markTimedOutServices(List<CloudService> cloudServicesAll, List<CloudService> timeOutServices) {
        ArrayList<String> timeOutIds = new ArrayList<>();
        for (CloudService cs : cloudServicesAll) {
            boolean isFinish = false;
            for (CloudService timeOutService : timeOutServices) {
                // Null ids never match, so a service with a null id is always checked against the
                // time limit.
                if ((cs.id != null && timeOutService.id != null) && (cs.id.equals(timeOutService.id))) {
                    isFinish = true;
                }
            }
            if (!isFinish) {
                try {
                    Date requestTime = Constant.SDF_REQUESTTIME_DB.parse(cs.requestTime);
                    //超过五分钟未处理完成
                    if (requestTime != null && (System.currentTimeMillis() - requestTime.getTime() >= 1000 * 60 * 5)) {
                        cs.state = 3;
                        boolean rst = CloudDbManager.getInstance(context).updateCloudAnalyzeState(cs, errorBuffer);
                        if (!rst) {
                            Log.e("haha", "run: " + errorBuffer);
                        }
                        if (cs.parentId != null && cs.parentId.equals("-1")) {
                            timeOutIds.add(cs.id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (CollectionUtil.isNotEmpty(timeOutIds)) {
            showExceptionDialog();
            Intent intent = new Intent("cloud.result.none");
            intent.putStringArrayListExtra("ids", timeOutIds);
            sendBroadcast(intent);
        }
    }
}
