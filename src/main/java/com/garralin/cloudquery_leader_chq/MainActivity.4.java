package com.garralin.cloudquery_leader_chq;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.garralin.cloudquery_leader_chq.alert.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_leader_chq.interestpoint.db.InterestPointMgr;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.net.RequestMgr;
import com.garralin.cloudquery_leader_chq.net.download.DownloadMgr;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.RxJavaUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.workmate.ContactsActivity;
import com.garralin.mobile.ui.MapView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import garralin.tdtlibrary.util.NetworkUtil;

import io.reactivex.l;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. It hosts the map and page manager and reacts to broadcasts for offline state, cloud
 * shapes, back presses, task layers, forwarded activity results and messages.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener,
        MapMgr.OnMapMgrListener {
    private static final String CLOUD_SHAPE_WKT = "cloud_shape_wkt";
    public PageManager pageManager;
    private SurveyApp surveyApp;
    private Context context;
    private MapView mapView;
    private MapMgr mapMgr;
    public static boolean favoritesSynced;
    private ArrayList<String> missionIds = new ArrayList<>();

    private io.reactivex.b.a_2 disposables;

    private boolean isLoading = false;
    private StringBuffer errorBuffer = new StringBuffer();
    private boolean isLocked;
    public static int activeCount;
    private boolean dialogPending = false;

    private int rootViewHeight;
    private UploadProgressDialog uploadProgressDialog;
    private int visibleHeight;
    private int screenHeight;
    private boolean isKeyboardShown;
    private int keyboardHeight;
    private int remoteDbVersion;
    private int retryCount = 0;
    private StringBuffer messageBuffer;
    protected String[] permissions;
    Runnable startupRunnable;
    Runnable refreshRunnable;
    Runnable syncRunnable;
    Runnable checkRunnable;
    Runnable timeoutRunnable;
    private Handler handler;

    private List<TaskBiz> taskBizList;
    private List<TaskPrj> taskPrjList;
    private List<LandGradeEntity> landGradeList;
    private PubDef.VersionEntity versionInfo;

    class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Views are refreshed before the login retry.
            refreshOfflineViews();

            autoLogin();
        }
    }

    /**
     * Pages are refreshed only while their layout is in the page stack. ContactsActivity is
     * refreshed only when it is the top activity.
     */
    private void refreshOfflineViews() {
        if (mapMgr != null) {
            mapMgr.refreshOfflineTips();
        }
        if (pageManager.getOfflinePage().isLayoutInStack()) {
            pageManager.getOfflinePage().refreshOfflineTips();
        }
        if (pageManager.getSyncPage().isLayoutInStack()) {
            pageManager.getSyncPage().refreshOfflineTips();
        }
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity) {
            ((ContactsActivity) (ActivityCollector.getTopActivity())).refreshOfflineTips();
        }
    }

    class CloudShapeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The shape arrives as WKT text under CLOUD_SHAPE_WKT. New cloud queries are
                // accepted only after an online login; an offline login shows a message instead.
                String wkt = intent.getStringExtra(CLOUD_SHAPE_WKT);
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

    private void syncInterestPoints() {
        if (surveyApp.isOnlineLogin() && NetworkUtil.isNetworkConnected(context)) {
            // favoritesSynced is static, so every instance sees it. It stays false while the
            // request runs and is set true on both success and error, so anything waiting on it is
            // never left waiting.
            favoritesSynced = false;
            io.reactivex.b.b disposable =
                    RequestMgr.getInstance().fetchInterestPoints(surveyApp.getSurveyLogic().getUrlPrefix(), 1, 100)
                            .a(RxJavaUtil.transformerToMain()).a(new io.reactivex.d.f<String>() {
                        public void handleInterestPoints(String body) {
                            InterestBeanNet bean = com.alibaba.fastjson.JSONObject.parseObject(body, InterestBeanNet.class);

                            // Saving is skipped when the body does not parse to a bean, but the
                            // map layer is still refreshed.
                            if (bean != null) {
                                InterestPointMgr.getInstance(context).saveNet(bean, errorBuffer);
                            }

                            favoritesSynced = true;

                            mapMgr.refreshIntpointsOnMapLayer();
                        }

                        public void accept(String body) {
                            handleInterestPoints(body);
                        }
                    }, new io.reactivex.d.f<Throwable>() {
                        public void handleInterestError(Throwable throwable) {
                            favoritesSynced = true;

                            if (throwable != null && throwable.getMessage() != null) {
                                Toast.makeText(context, "同步收藏点出错：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        public void accept(Throwable throwable) {
                            handleInterestError(throwable);
                        }
                    });
            disposables.a(disposable);
        }
    }

    /**
     * isLoading false means login failed and errorBuffer holds a reason. A numeric code or a known
     * message picks the branch. Most branches send the user back to LoginActivity and close this
     * screen.
     */
    private void handleLoginResult() {
        if (!isLoading) {
            if (errorBuffer.toString().equals("1")) {
                Intent intent = new Intent(context,LoginActivity.class);
                intent.putExtra("userIsExist", true);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("2")) {
                ToastUtil.showMsg(context, "用户名或密码错误");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("3")) {
                ToastUtil.showMsg(context, "数据表中该用户没有simid");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("4")) {
                ToastUtil.showMsg(context, "登录账户与设备已绑定，请修改账户信息！");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("5")) {
                ToastUtil.showMsg(context, "该用户已绑定sim卡id");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("6")) {
                ToastUtil.showMsg(context, "审核中...");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().startsWith("7")) {
                ToastUtil.showMsg(context, errorBuffer.toString().replace("7-", ""));
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().startsWith("0-")) {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("验证码不能为空,且长度必须是6位！") || errorBuffer.toString().equals("token已过期")) {
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().contains("密码已过期")) {
                checkPasswordState();
            }
        } else {
            // The online flags must be set first: syncDeletedGalleries checks isOnlineLogin and
            // would do nothing before this.
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String userName = (String) SharedPrefrencesUtil.getData(context,"user","username", "");
            surveyApp.setUserName(userName);

            loginNimService();

            if (!UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), errorBuffer)) {

            }

            syncDeletedGalleries();
        }

        refreshOfflineViews();

        // The lock is released on every path, success or failure.
        isLocked = false;
    }

    /**
     * Logs in to the NIM service with the account's accid and token. Success does nothing, and
     * failures only show a long toast with the code or exception.
     */
    private void loginNimService() {
        // 云信登录
        String account = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;

        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！code_" + code, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                };
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Snap detail pages use their own back handler; every other detail manager uses
            // backBtnClick.
            BaseDetailMgr detailMgr = pageManager.getDetailMgr();
            if (detailMgr instanceof SnapDetailMgr) {
                SnapDetailMgr snapMgr = (SnapDetailMgr) detailMgr;
                snapMgr.snapBackBtnClick();
            } else {
                pageManager.getDetailMgr().backBtnClick();
            }
        }
    }

    class TaskLayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing taskTypes list is ignored. Each listed type refreshes its own task
                // layer.
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null) {
                    for (String taskType : taskTypes) {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }
        }
    }

    class ActivityResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -9876 is the "missing" value for both extras. The result is forwarded only when the
            // broadcast carries both a request code and a result code, and the broadcast intent
            // itself is passed on as the result data.
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);

            if (requestCode != -9876 && resultCode != -9876) {
                MainActivity.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    private void loadServerData() {
        boolean isOnline = surveyApp.isOnlineLogin();

        boolean isConnected = ConnectUtil.isNetworkConnected(MainActivity.this);

        // Server data is loaded only when logged in online and connected. Either way checkRegionDb
        // runs once: after all requests finish, or straight away.
        if (isConnected && isOnline) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // The local business table is cleared only after the server list was fetched.
                    // A failed fetch keeps the old rows.
                    if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorBuffer)) {
                        boolean delOlderResult = GalleryImporter.getInstance(context).clearTaskBiz(errorBuffer);

                        if (!delOlderResult) {
                            Log.e("haha", "清空业务表数据失败: " + errorBuffer);
                        }

                        if (CollectionUtil.isNotEmpty(taskBizList)) {
                            if (!GalleryImporter.getInstance(context).saveTaskBizList(taskBizList, errorBuffer)) {

                            }

                            // After the table is rewritten, each business whose load record has a
                            // positive time gets that time saved again.
                            for (TaskBiz taskBiz : taskBizList) {
                                TaskLoadRecord loadRecord = GalleryImporter.getInstance(context).getTaskLoadRecord(taskBiz.getId(), errorBuffer);

                                if (loadRecord != null && loadRecord.getTime() > 0) {
                                    GalleryImporter.getInstance(context).saveTaskLoadTime(taskBiz.getId(), loadRecord.getTime(), errorBuffer);
                                }

                                // Only business "1" runs the legacy-data step. The loop stops
                                // there, so entries listed after it are not visited.
                                if ("1".equals(taskBiz.getId())) {
                                    boolean hasLegacyData = GalleryImporter.getInstance(context).hasLegacyData(errorBuffer);

                                    // Legacy data is cleared only when the project list was
                                    // fetched, is non-empty and was saved. A failure at any step
                                    // leaves the legacy data in place.
                                    if (hasLegacyData
                                            && surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorBuffer)
                                            && !CollectionUtil.isEmpty(taskPrjList)
                                            && GalleryImporter.getInstance(context).saveTaskPrjList(taskPrjList, errorBuffer)) {
                                        if (!GalleryImporter.getInstance(context).clearLegacyData(errorBuffer)) {
                                            Log.e("haha", "处理老数据失败: " + errorBuffer);
                                        }
                                    }

                                    break;
                                }
                            }
                        }
                    }

                    // Each handler message is sent only when its list loaded successfully.
                    if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorBuffer)) {
                        // image source list loaded
                        handler.sendEmptyMessage(104);
                    }

                    if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                        // land grade labels loaded
                        handler.sendEmptyMessage(105);
                    }

                    // Roles are fetched only when the list is null or empty. A null list is
                    // replaced first so the fetch has a list to fill.
                    if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {//获取角色信息
                        if (surveyApp.getRoleList() == null) {
                            surveyApp.setRoleList(new ArrayList<>());
                        }
                        if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorBuffer)) {//获取失败
                            AlertUtil.showAlert(context, "获取角色列表失败：" + errorBuffer);
                        }

                    }

                    if (!surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionInfo, errorBuffer)) {
                        AlertUtil.showAlert(context, "获取行政区划边界db信息失败：" + errorBuffer);
                    }

                    if (!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorBuffer)) {

                    }

                    if (!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorBuffer)) {

                    }

                    if (!surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorBuffer)) {

                    }

                    // A result of 0 leaves the current autoLoadNum unchanged.
                    int numConfig = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                    if (numConfig != 0) {
                        surveyApp.autoLoadNum = numConfig;
                    }

                    // checkRegionDb is posted to the UI thread because this block runs on a worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkRegionDb();
                        }
                    });
                }
            });
        } else {
            checkRegionDb();
        }
    }

    /**
     * Deleted-gallery records are read on the calling thread, and the server calls run on a worker
     * thread. A local record is removed only after its server delete succeeds, so failed ones are
     * retried on the next sync.
     */
    private void syncDeletedGalleries() {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
            final List<OperRecord> records = new ArrayList<>();
            if (GalleryImporter.getInstance(context.getApplicationContext())
                    .getDeletedGalleryRecords(records, errorBuffer) && CollectionUtil.isNotEmpty(records)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        for (OperRecord record : records) {
                            if (surveyApp.getSurveyLogic().delGalleryFromServer(record.getObjId(), errorBuffer)) {
                                // Fly results are deleted on the server only for galleries that
                                // have them locally.
                                if (GalleryImporter.getInstance(context.getApplicationContext())
                                        .hasFlyResults(record.getObjId(), errorBuffer)) {
                                    surveyApp.getSurveyLogic().deleteFlyResults(record.getObjId(), errorBuffer);
                                }

                                GalleryImporter.getInstance(context.getApplicationContext())
                                        .deleteGalleryRecord(record.getObjId(), errorBuffer);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the server for a newer EUMN.DB, sending the local SQLite user version. A missing file
     * counts as version 0.
     */
    private void updateEumnDatabase() {
        int currentVersion = 0;

        final File dbFile = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        if (dbFile.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (database != null) {
                currentVersion = database.getVersion();
                database.close();
            }
        }

        disposables.a(RequestMgr.getInstance().fetchEumnInfo(surveyApp.getSurveyLogic().getUrlPrefix(), currentVersion)
                .c(new io.reactivex.d.g<String, String>() {
                    // JSONException from a missing "data", "path" or "version" goes to the error
                    // handler, which ignores it. remoteDbVersion is kept in a field so the success
                    // step can stamp it later.
                    public String parseDownloadPath (String body) throws JSONException {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject != null) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                String path = data.getString("path");
                                remoteDbVersion = data.getInt("version");
                                return path;
                            }
                        }

                        return null;
                    }
                    public String apply (String body) throws Exception
                    {
                        return parseDownloadPath(body);
                    }
                })
                .a(new io.reactivex.d.i<String>() {
                    @Override
                    public boolean a(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .b(new io.reactivex.d.g<String, l<String>>() {
                    public l<String> downloadEumnFile(String filePath) {
                        // The old file is deleted before downloading. If the download fails, no
                        // file is left, and the next check reports version 0.
                        File file = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
                        if (file.exists()) {
                            file.delete();
                        }

                        boolean result = DownloadMgr.getInstance().downloadFile(filePath, SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer());
                        return result ? io.reactivex.i.a(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB") : null;
                    }
                    public l<String> apply(String filePath) {
                        return downloadEumnFile(filePath);
                    }
                })
                .a(RxJavaUtil.<String>transformerToMain())
                .a(new io.reactivex.d.f<String>() {
                    // The downloaded file carries the server's version, not the local one. Writing
                    // remoteDbVersion into it makes the next check report the current version.
                    public void replaceEumnVersion(String filePath) {
                        //判断download是否成功
                        File file = new File(filePath);
                        if (file.exists()) {
                            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                            if (database != null) {
                                database.setVersion(remoteDbVersion);
                                database.close();
                            }
                        }
                    }
                    public void accept(String filePath) {
                        replaceEumnVersion(filePath);
                    }
                }, new io.reactivex.d.f<Throwable>() {
                    public void ignoreError(Throwable ignored) {

                    }
                    public void accept (Throwable ignored) {
                        ignoreError(ignored);
                    }
                })
        );
    }

    class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            fetchMessagesAsync();
        }

    }

    class MsgRefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }
            if (pageManager.getMsgPage().isLayoutInStack()) {
                pageManager.getMsgPage().refreshMsgView();
            }
            // The active page is refreshed only when it exists and is visible.
            if (pageManager.getActivePage() != null
                    && pageManager.getActivePage().isVisible()) {
                pageManager.getActivePage().refreshMsgView();
            }
        }
    }
}
