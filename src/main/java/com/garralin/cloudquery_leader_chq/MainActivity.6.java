package com.garralin.cloudquery_leader_chq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.data.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.net.download.DownloadCallback;
import com.garralin.cloudquery_leader_chq.net.download.DownloadMgr;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen. Broadcast receivers relay cloud queries, task layer refreshes, activity results and
 * back presses to it, and processMessages applies task messages pulled from the server.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

    List<ViewGroup> containerList = new ArrayList<ViewGroup>();

    public PageManager pageManager;

    private boolean hasLoaded=false;
    private MapView mapView;
    private Context context;
    private ViewGroup contentLayout;
    private long lastBackTime;

    Runnable pendingRunnable;
    Runnable delayedRunnable;

    // 加载进度弹窗相关
    private UploadProgressDialog dialogView;
    private StringBuffer errorBuffer=new StringBuffer();
    private StringBuffer messageBuffer;
    private int downloadStep;
    private int messageIndex;

    private int totalMessageCount;
    private int baseProgress;
    /**
     * Time in milliseconds of the last progress update posted to the dialog, so large downloads
     * update it at most once every 2000 ms.
     */
    private long lastProgressTime;

    /**
     * Adds a cloud query for the WKT shape in the "cloud_shape_wkt" extra. It does nothing when
     * the intent or the extra is missing, and shows a toast instead when logged in offline.
     */
    class CloudShapeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String wkt = intent.getStringExtra("cloud_shape_wkt");
            if (wkt == null || surveyApp == null)
                return;

            if (surveyApp.isOnlineLogin()) {
                if (mapMgr != null) {
                    mapMgr.addNewCloudQuery(wkt);
                }

            } else {
                ToastUtil.showMsg(MainActivity.this.context,"离线登录状态，无法新增云查询请求！");
            }
        }
    }

    /**
     * Refreshes one task layer for each string in the "taskTypes" extra. A missing list is
     * ignored.
     */
    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            ArrayList<String> tasktype =intent.getStringArrayListExtra("taskTypes");
            if (tasktype != null)
            {
                for (String s : tasktype) {
                    mapMgr.taskLayerReciverRefresh(s);

                }
            }
        }
    }

    /**
     * Forwards an activity result sent as a broadcast. -9876 marks a missing extra, and the result
     * is forwarded only when both the request code and the result code were sent.
     */
    class ActivityResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * A snap detail page must leave through snapBackBtnClick. Every other page takes the generic
     * backBtnClick.
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseDetailMgr detailMgr = MainActivity.this.pageManager.getCurrentPage();
            if (detailMgr instanceof SnapDetailMgr) {
                SnapDetailMgr snapDetailMgr = (SnapDetailMgr) detailMgr;
                snapDetailMgr.snapBackBtnClick();
            } else {
                MainActivity.this.pageManager.getCurrentPage().backBtnClick();
            }
        }
    }

    /**
     * Applies server messages in order on a worker thread. The progress dialog is shown only after
     * hasLoaded is set. Downloads run asynchronously, so the loop can finish before their
     * callbacks do, and each message is reported through countMessage once it is done or skipped.
     */
    private void processMessages(final List<PubDef.GwMessage> messages, final boolean flag) {
            if (hasLoaded) {
                if (dialogView == null) {
                    dialogView = new UploadProgressDialog(context);
                }
                dialogView.setCancelVisible(false);
                dialogView.setBackgroundVisible(false);
                dialogView.setCancelable(false);
                dialogView.setCanceledOnTouchOutside(false);
                // Over 1000 pending items the dialog shows the longer-wait text.
                if (totalMessageCount > 1000) {
                    dialogView.setMessage("任务同步数据较大，请耐心等待...");
                } else {
                    dialogView.setMessage("任务数据正在同步，请等待...");
                }

                if (!dialogView.isShowing()) {
                    dialogView.show();
                }
                if (totalMessageCount > 1000) {
                    dialogView.setMessage("任务同步数据较大，请耐心等待...");
                } else {
                    dialogView.setMessage("任务数据正在同步，请等待...");
                }
                dialogView.setFinished(false);
                dialogView.setProgress(0, 100);
            }


        // Collects the errors of this run only. Each failure below appends errorBuffer to it.
        messageBuffer.setLength(0);
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                downloadStep = messages.size();
                messageIndex = 0;

                baseProgress = 0;

                // With no messages nothing will ever call countMessage, so the dialog is closed
                // here on the UI thread.
                if (downloadStep == 0) {
                    if (hasLoaded) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogView != null && dialogView.isShowing()) {
                                    dialogView.dismiss();
                                }
                            }
                        });
                    }
                    return;
                }


                for (final PubDef.GwMessage message : messages) {

                    // Review messages need no local change and are only marked as handled.
                    if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVIEW.intValue()
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_ZYQ_REVIEW.intValue()) { // 审核消息
                        // 设置消息已处理
                        UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                    } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) { // 撤回

                        // 设置消息已处理
                        UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                        // Revoke and delete messages are marked handled before any cleanup, so a
                        // failed cleanup does not bring them back. Biz "6" deletes galleries in
                        // one batch call.
                        if ("6".equals(message.bizId)) {
                            List<String> ids = new ArrayList<String>();
                            // 逗号分隔的ID去重
                            if (!TextUtils.isEmpty(message.data)) {
                                // Drops repeated IDs and keeps first-seen order, e.g. "a,b,a"
                                // gives [a, b]. Empty data gives an empty list.
                                String[] array = message.data.split(",");
                                if (array != null && array.length > 0) {
                                    for (int i = 0; i < array.length; i++) {
                                        if (!ids.contains(array[i])) {
                                            ids.add(array[i]);
                                        }
                                    }
                                }
                            }

                            if (!GalleryImporter.getInstance(context).deleteGalleries(ids, errorBuffer)) {
                                messageBuffer.append(errorBuffer);
                            }

                            countMessage(message);
                            continue;
                        }else if ("7".equals(message.bizId)){

                            List<String> ids = new ArrayList<String>();

                            // 逗号分隔的ID去重
                            if (!TextUtils.isEmpty(message.data)) {
                                String[] array = message.data.split(",");
                                if (array != null && array.length > 0) {
                                    for (int i = 0; i < array.length; i++) {
                                        if (!ids.contains(array[i])) {
                                            ids.add(array[i]);
                                        }
                                    }
                                }
                            }


                            // Biz "7" removes the record and then the files for each ID. A failure
                            // in one is logged and does not stop the other or the next ID.
                            for (String id : ids) {
                                if (!GalleryImporter.getInstance(context).deleteGalleryRecord(id, "7", errorBuffer))
                                {
                                    messageBuffer.append(errorBuffer);
                                }
                                if (!GalleryImporter.getInstance(context).deleteGalleryFiles(id, "7", errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }
                            }

                            countMessage(message);
                            continue;
                        }
                        String bizId = message.bizId;

                        // Task types without a local registration have nothing to remove.
                        LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
                        if (configInfo == null) {
                            countMessage(message);
                            continue;
                        }

                        // A registration with no database path is dropped. A path whose file is
                        // missing keeps its registration and is only counted.
                        if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                            countMessage(message);
                            continue;
                        }

                        File taskDbFile = new File(configInfo.locaDbpath);
                        if (!taskDbFile.exists()) {
                            countMessage(message);
                            continue;
                        }
                        // Mission delete removes the listed records from the first configured task
                        // table. These IDs are not deduplicated.
                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()) {
                            ConfigTaskDao configTaskDao = new ConfigTaskHelper(
                                    configInfo.locaDbpath);

                            // 获取配置任务信息
                            List<ConfigTaskInfo> taskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                            if (CollectionUtil.isEmpty(taskInfos)) {
                                countMessage(message);
                                continue;
                            }

                            // 获取字段
                            List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, taskInfos.get(0).f_tablename);
                            if (CollectionUtil.isEmpty(fields)) {
                                countMessage(message);
                                continue;
                            }

                            ConfigTaskDataManager configTaskDataManager =
                                    ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, configInfo.locaDbpath,
                                            taskInfos.get(0).f_tablename, fields);

                            String ids1 = message.data;
                            if (TextUtils.isEmpty(ids1)) {
                                countMessage(message);
                                continue;
                            }

                            String[] array = ids1.split(",");
                            if (array == null || array.length == 0) {
                                countMessage(message);
                                continue;
                            }

                            for (int k = 0; k < array.length; k++) {
                                String id = array[k];
                                // A detail page showing a record that is being removed is closed
                                // first. UI work must run on the main thread, so the close is
                                // posted there while the delete below runs at once on this thread.
                                BaseDetailMgr detailMgr = pageManager.getCurrentPage();
                                if (detailMgr instanceof ConfigTaskTubanDetailMgr)
                                {
                                     ConfigTaskTubanDetailMgr tubanDetailMgr =  (ConfigTaskTubanDetailMgr)detailMgr;
                                     String tuban_id = tubanDetailMgr.getTubanId();
                                     String tuban_bizId = tubanDetailMgr.getBizId();
                                     if (id.equals(tuban_id) && bizId.equals(tuban_bizId)){
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 tubanDetailMgr.snapBackBtnClick();
                                                 // When no page is left and only one container
                                                 // remains, the map screen shows again with its
                                                 // default layers.
                                                 if (pageManager.getPageList().size() == 0 && containerList.size() == 1)
                                                 {
                                                     contentLayout.setVisibility(View.VISIBLE);
                                                     showDefaultLayers();
                                                 }
                                             }
                                         });
                                     }

                                }else if(detailMgr instanceof ConfigTaskTubanNewDetailMgr)
                                {
                                    ConfigTaskTubanNewDetailMgr tubanDetailMgr =  (ConfigTaskTubanNewDetailMgr)detailMgr;
                                    String tuban_id = tubanDetailMgr.getTubanId();
                                    String tuban_bizId =  tubanDetailMgr.getBizId();
                                    if (id.equals(tuban_id) && bizId.equals(tuban_bizId)){

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tubanDetailMgr.snapBackBtnClick();
                                                    if (pageManager.getPageList().size() == 0 && containerList.size() == 1)
                                                    {
                                                        contentLayout.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            });
                                        }
                                }

                                // Runs for every ID, whether or not a page was closed.
                                configTaskDataManager.deleteDataCascadeById(id, true);
                            }
                        }
                        else if(message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                            // Task delete closes an open detail page of this biz. If the list page
                            // under it belongs to the same biz, that list closes too, and then the
                            // local task database and its registration are removed.
                            BaseDetailMgr detailMgr = pageManager.getCurrentPage();
                            if (detailMgr instanceof ConfigTaskTubanDetailMgr || detailMgr instanceof ConfigTaskTubanNewDetailMgr) {
                                String tuban_bizId = detailMgr instanceof ConfigTaskTubanDetailMgr ?
                                        ((ConfigTaskTubanDetailMgr) detailMgr).getBizId() :((ConfigTaskTubanNewDetailMgr) detailMgr).getBizId();
                                if (bizId.equals(tuban_bizId)){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (detailMgr instanceof ConfigTaskTubanDetailMgr) {
                                                    ((ConfigTaskTubanDetailMgr) detailMgr).snapBackBtnClick();
                                                }else{
                                                    ((ConfigTaskTubanNewDetailMgr) detailMgr).snapBackBtnClick();
                                                }

                                                BaseDetailMgr currentMgr = pageManager.getCurrentPage();
                                            if (currentMgr instanceof ConfigTaskListMgr || currentMgr instanceof ConfigTaskAutoListMgr) {

                                                String list_bizId = currentMgr instanceof ConfigTaskListMgr ?
                                                        ((ConfigTaskListMgr) currentMgr).getBizId() :((ConfigTaskAutoListMgr) currentMgr).getBizId();
                                                if (bizId.equals(list_bizId)) {
                                                    currentMgr.backBtnClick();
                                                    if (pageManager.getPageList().size() == 0 && containerList.size() == 1) {
                                                        contentLayout.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            }
                                            if (pageManager.getPageList().size() == 0 && containerList.size() == 1)
                                            {

                                                contentLayout.setVisibility(View.VISIBLE);
                                                showDefaultLayers();
                                            }
                                        }
                                    });
                                }
                            }
                            else if (detailMgr instanceof ConfigTaskListMgr || detailMgr instanceof ConfigTaskAutoListMgr) {
                                String tuban_bizId =   detailMgr instanceof ConfigTaskListMgr ?
                                        ((ConfigTaskListMgr) detailMgr).getBizId() :((ConfigTaskAutoListMgr) detailMgr).getBizId();
                                if (bizId.equals(tuban_bizId)){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            detailMgr.backBtnClick();
                                            if (pageManager.getPageList().size() == 0 && containerList.size() == 1)
                                            {

                                                contentLayout.setVisibility(View.VISIBLE);
                                                showDefaultLayers();
                                            }
                                        }
                                    });
                                }
                            }
                            // Reached only when a page of this biz was open or none was. The file
                            // and the registration are removed whatever page is showing.
                            taskDbFile.delete();
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                        }
                        countMessage(message);
                        continue;
                    }else if (message.action != PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
                            && message.action != PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
                            && message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                        // Only assign, add and update messages carry a package to download.
                        // Structure change and display change messages are skipped without calling
                        // countMessage. All other actions are counted.
                        if (message.action != PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue()
                                && message.action != PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue()) {
                            countMessage(message);
                        }
                        continue;
                    }

                    // 下载任务数据包
                    final String dataurl = message.data;
                    final boolean isUpdate = message.isUpdate;
                    final int taskMode = message.taskMode;
                    final String bizId = message.bizId;
                    // 临时目录
                    String dir = SurveyApp.TEMP_PATH;
                    // The file name is the text after the last separator in the URL, e.g.
                    // ".../pkg/task_12.zip" gives "task_12.zip". A URL with no separator, or one
                    // ending in a separator, leaves no name, and the message is skipped.
                    String filename = null;
                    if (!TextUtils.isEmpty(dataurl)) {
                        int pos = dataurl.lastIndexOf(File.separator);
                        if (pos != -1) {
                            filename = dataurl.substring(pos + File.separator.length());
                        }
                    }

                    if (TextUtils.isEmpty(filename)) {
                        countMessage(message);
                        continue;
                    }

                    FileUtil.mkDirs(dir);
                    final File zipFile = new File(dir, filename);

                    // 老的文件直接删除
                    if (zipFile.exists()) {
                        // Removes a leftover file of the same name so the download is written to a
                        // fresh file.
                        zipFile.delete();
                    }

                    Log.i("message", "download-start: " + DateUtil.getCurrentTime());
                    // All downloads go to the same temporary directory, so two messages whose URLs
                    // end in the same name share one file.
                    DownloadMgr.getInstance().download(dataurl, dir, filename, new DownloadCallback() {

                        @Override
                        public void onFinish() {
                            Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
                            boolean success = false;

                            // Biz "6" imports a gallery package, "-7" a thumbnail package and "7"
                            // an oblique package. Any other biz is parsed as a configured task.
                            // Gallery imports mark the message handled even if the import failed.
                            if ("6".equals(bizId)) {
                                ArrayList<String> originIds = new ArrayList<String>();
                                ArrayList<String> thumbnailIds = new ArrayList<String>();
                                ArrayList<Gallery> galleryImages = new ArrayList<Gallery>();

                                if (!GalleryImporter.getInstance(context).importGalleryPackage(zipFile.getAbsolutePath(),
                                        null, originIds, thumbnailIds, galleryImages, errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }


                                // 设置消息已处理
                                UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                countMessage(message);
                            } else if ("-7".equals(bizId)) {
                                ArrayList<String> originIds = new ArrayList<String>();
                                ArrayList<String> thumbnailIds = new ArrayList<String>();
                                ArrayList<Gallery> galleryImages = new ArrayList<Gallery>();

                                if (!GalleryImporter.getInstance(context).importThumbnailPackage(zipFile.getAbsolutePath(),
                                        null, originIds, thumbnailIds, galleryImages, errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }


                                // 设置消息已处理
                                UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                countMessage(message);
                            } else if ("7".equals(bizId)) {

                                ArrayList<String> originIds = new ArrayList<String>();
                                ArrayList<String> thumbnailIds = new ArrayList<String>();
                                ArrayList<Gallery> galleryImages = new ArrayList<Gallery>();

                                if (!GalleryImporter.getInstance(context).importObliquePackage(zipFile.getAbsolutePath(),
                                        null, originIds, thumbnailIds, galleryImages, errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }


                                // 设置消息已处理
                                UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                countMessage(message);
                            } else {


                                try {
                                    // 执行解析
                                    Log.i("message", "insert-start: " + DateUtil.getCurrentTime());
                                    // Only an update of a task in mode 1 sent as ACTION_UPDATE
                                    // merges into existing data. Every other package overwrites.
                                    boolean overwrite = true;
                                    if (isUpdate && taskMode == 1 && message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                                        overwrite = false;
                                    }
                                    ParserConfigTaskManager.getInstance().parserTask(bizId, isUpdate, taskMode, message.action, overwrite, zipFile.getAbsolutePath());
                                    Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());

                                    // 设置消息已处理
                                    UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                    success = true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    errorBuffer.append(ex.getMessage());
                                }

                                // A configured-task message is marked handled only when parsing
                                // succeeds, but it is counted either way so progress still
                                // advances.
                                if (success) {
                                    countMessage(message);
                                } else {
                                    messageBuffer.append(errorBuffer);
                                    countMessage(message);
                                }
                            }
                        }

                        @Override
                        public void onProgress(int percent, long total, long current) {

                            final int finalPercent = percent;
                            long tickCount = System.currentTimeMillis();
                            // Only messages with over 1000 items report download progress, and
                            // only every 2000 ms. The download fills 90 % of that message's share,
                            // e.g. count 2000 at 50 % gives 50 × 0.01 × 2000 × 0.9 = 900 added to
                            // baseProgress, out of totalMessageCount.
                            if (message.count > 1000) {
                                if (tickCount - lastProgressTime > 2000) {
                                    lastProgressTime = tickCount;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialogView != null && dialogView.isShowing())
                                                dialogView.setProgress(baseProgress + (int) (finalPercent * 0.01 * message.count * 0.9), totalMessageCount);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFail(Throwable s) {
                            // A failed or cancelled download is counted but never marked handled,
                            // so the message stays unhandled.
                            Log.i("message", "download-fail: " + DateUtil.getCurrentTime());
                            countMessage(message);
                        }

                        @Override
                        public void onCancel() {
                            countMessage(message);
                        }
                    });
                }
            }
        });
    }
}
