package com.garralin.cloudquery_leader_chq;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader_chq.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader_chq.workmate.CloudServiceListActivity;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.workmate.bean.WorkGroup;
import com.garralin.mobile.ui.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the map and a stack of detail pages kept by pageManager, and opens detail pages from
 * intents sent by chat or the cloud list. containerList is a stack of views whose bottom entry is
 * contentLayout, added in onCreate.
 */
public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {
    public static boolean favoritesSynced = false;
    /**
     * Holds the screen densityDpi, read once in onCreate.
     */
    public static int activeCount;
    public PageManager pageManager;
    private boolean hasNavBar = false;
    private ProgressDialog progressDialog;
    long lastBackPressTime = 0;
    /**
     * Stack of visible containers. Only the last entry is shown, and the system back key pops
     * entries until one is left.
     */
    List<ViewGroup> containerList = new ArrayList<>();
    private CloudShapeReceiver cloudReceiver;
    private ActivityResultReceiver activityResultReceiver;
    private SyncReceiver closeReceiver;
    private HomeReceiver homeReceiver;
    private GpsReceiver loginReceiver;
    private NetworkReceiver downloadReceiver;
    private MsgRefreshReceiver msgRefreshReceiver;
    private TaskLayerReceiver taskChangeReceiver;
    private RefreshReceiver connectivityReceiver;
    private BackPressReceiver backReceiver;
    private int navBarHeight = 0;
    private SurveyApp surveyApp;
    private Context context;
    private MapView mapView;
    private ViewGroup mapContainer;
    private ViewGroup contentLayout;
    private MapMgr mapMgr;
    private int clickCount = 0;
    private Looper looper;
    private StringBuffer resultBuffer = new StringBuffer();
    private StringBuffer errorBuffer = new StringBuffer();

    private io.reactivex.b.a_2 disposables;
    private FrameLayout frameLayout;

    /**
     * True while a detail page opened by onNewIntent is showing. The next back press then returns
     * to the chat or cloud list screen that sent the intent, instead of popping the page.
     */
    private boolean hasPendingIntentData;
    private boolean fromCloudList;
    private int chatType;
    private Personal personal;
    private WorkGroup workGroup;
    private String currentTaskCode;
    private Gallery gallery;
    private TaskDczfPrj dczfProject;
    private TaskDczfTb dczfTable;

    private boolean isAdmin;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> mediaList;

    private String cloudId;
    private int analyseType;

    private boolean hasInterest;
    private InterestBean interestBean;

    /**
     * Branches are tried in a fixed order: gallery, then the dczf project/table pair, then the
     * config task pair, then cloudId, then the interest point. Only the first match is opened.
     * Each pair branch needs both of its extras to be non-null.
     */
    @Override
    protected void onNewIntent(Intent _intent) {
        Log.i("hh", "Main onNewIntent: ");

        gallery = (Gallery) _intent.getSerializableExtra("gallery");

        dczfProject = (TaskDczfPrj) _intent.getSerializableExtra("taskDczfPrj");
        dczfTable = (TaskDczfTb) _intent.getSerializableExtra("taskDczfTb");

        configTaskInfo = (ConfigTaskInfo) _intent.getSerializableExtra("taskTaskInfo");
        configTaskTuban = (ConfigTaskTuban) _intent.getSerializableExtra("taskTaskTuban");
        mediaList = (List<Media>) _intent.getSerializableExtra("onlineMedias");

        cloudId = _intent.getStringExtra("cloudid");
        analyseType = _intent.getIntExtra("analyseType", 0);


        fromCloudList = _intent.getBooleanExtra("BUNDLE_CLOUD_LIST", false);

        InterestBean.InterestPointBean _interestPoint = (InterestBean.InterestPointBean) _intent.getSerializableExtra("interestPoint");

        if (gallery != null) {
            hasPendingIntentData = true;

            currentTaskCode = _intent.getStringExtra("msgId");
            chatType = _intent.getIntExtra("chatType", 0);
            personal = (Personal) _intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) _intent.getSerializableExtra("workGroup");
            // If the main page is on top, its layout is hidden so the detail page shows in its
            // place.
            isAdmin = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (isAdmin) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean _isOnline = _intent.getBooleanExtra("isOnline", false);
            boolean _cancanCale = _intent.getBooleanExtra("canCancel", false);
            String shareId = _intent.getStringExtra("shareId");
            String userTarget = _intent.getStringExtra("userTarget");
            // Every layer flag is passed as false before the detail layout is shown.
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, _isOnline, _cancanCale, shareId, userTarget, currentTaskCode);
        } else if (dczfProject != null && dczfTable != null) {
            hasPendingIntentData = true;

            currentTaskCode = _intent.getStringExtra("msgId");
            chatType = _intent.getIntExtra("chatType", 0);
            personal = (Personal) _intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) _intent.getSerializableExtra("workGroup");
            isAdmin = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (isAdmin) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean _isOnline = _intent.getBooleanExtra("isOnline", false);
            boolean _cancanCale = _intent.getBooleanExtra("canCancel", false);
            String shareId = _intent.getStringExtra("shareId");
            String userTarget = _intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getDailyTaskPrjTbDetailMgr().showLayout(dczfProject, dczfTable, false, _isOnline, _cancanCale, shareId, userTarget, currentTaskCode, null, null, false);
        } else if (configTaskInfo != null && configTaskTuban != null) {
            hasPendingIntentData = true;

            currentTaskCode = _intent.getStringExtra("msgId");
            chatType = _intent.getIntExtra("chatType", 0);
            personal = (Personal) _intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) _intent.getSerializableExtra("workGroup");
            isAdmin = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (isAdmin) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean _isOnline = _intent.getBooleanExtra("isOnline", false);
            boolean _cancanCale = _intent.getBooleanExtra("canCancel", false);
            String shareId = _intent.getStringExtra("shareId");
            String userTarget = _intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getConfigTaskTubanDetailMgr().showLayout(configTaskInfo, configTaskTuban, false, _isOnline, mediaList, _cancanCale, shareId, userTarget, currentTaskCode);
        } else if (!TextUtils.isEmpty(cloudId)) {
            hasPendingIntentData = true;

            currentTaskCode = _intent.getStringExtra("msgId");
            chatType = _intent.getIntExtra("chatType", 0);
            personal = (Personal) _intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) _intent.getSerializableExtra("workGroup");
            isAdmin = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (isAdmin) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean _canAccept = _intent.getBooleanExtra("canAccept", false);
            boolean _canCancel = _intent.getBooleanExtra("canCancel", false);
            String _cloudType = _intent.getStringExtra("shareId");
            // analyseType 0 opens a cloud query and 1 opens a cloud analysis. Any other value sets
            // hasPendingIntentData but opens nothing.
            if (analyseType == 0) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(root, errorBuffer);


                // All service tags are joined with no separator, so each contains() check below
                // matches when any service carries that text. The first branch that matches wins,
                // so "重庆基础" is tried before "基础查询" and "专题".
                StringBuilder builder = new StringBuilder();
                for (CloudService _service : root.getCloudServices()) {
                    builder.append(_service.tag);
                }
                String _tags = builder.toString();
                if (_tags.contains("重庆基础")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("重庆基础".equals(root.getCloudServices().get(i).tag)) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            // If the load fails, the error is only shown as a toast. The layout is
                            // still opened with a service that holds just the id.
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, service, CloudMod.Normal, null, _canAccept, _canCancel, _cloudType, currentTaskCode);
                        }
                    }
                } else if (_tags.contains("重庆高级")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        // The advanced branches match the tag with contains(), while the basic and
                        // topic branches need an exact equals().
                        if (root.getCloudServices().get(i).tag.contains("重庆高级")) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudVipDetailNewMgr().showLayout();
                            pageManager.getCloudVipDetailNewMgr().setData(root, service, CloudMod.Normal, root.getName(), _canAccept, _canCancel, _cloudType, currentTaskCode);
                        }
                    }
                } else if (_tags.contains("基础查询")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("基础查询".equals(root.getCloudServices().get(i).tag)) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, service, CloudMod.Normal, null, _canAccept, _canCancel, _cloudType, currentTaskCode);
                        }
                    }
                } else if (_tags.contains("专题")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("专题".equals(root.getCloudServices().get(i).tag)) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, service, CloudMod.Normal, null, _canAccept, _canCancel, _cloudType, currentTaskCode);
                        }
                    }
                } else if (_tags.contains("高级查询")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if (root.getCloudServices().get(i).tag.contains("高级查询")) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudVipDetailNewMgr().showLayout();
                            pageManager.getCloudVipDetailNewMgr().setData(root, service, CloudMod.Normal, root.getName(), _canAccept, _canCancel, _cloudType, currentTaskCode);
                        }
                    }
                }


            } else if (analyseType == 1) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                CloudDbManager.getInstance(context).getRootCloudAnalyseFromDbByRequestId(root, errorBuffer);
                pageManager.getCloudAnalyseDetailMgr().showLayout();
                pageManager.getCloudAnalyseDetailMgr().setData(root, _canAccept, _canCancel, _cloudType, currentTaskCode);
            }

        } else if (_interestPoint != null) {
            // hasInterest makes the next back press reopen InterestGroupDetailActivity with this
            // interestBean.
            hasInterest = true;
            interestBean = (InterestBean) _intent.getSerializableExtra("interestBean");

            isAdmin = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (isAdmin) {
                pageManager.getMainMgr().hiddenLayout();
            }

            // Backs out of an interest list that is already in the stack, so the point view is not
            // pushed on top of it.
            if (pageManager.getInterestMgr().isLayoutInStack()) {
                pageManager.getInterestMgr().backBtnClick();
            }

            showMapLayers(false, false, false, false, false, false, false, false, false, false);

            pageManager.getInterestPointMgr().showInterestPoint(_interestPoint);
        } else {
            // An intent with none of the known extras clears both flags, so back press uses normal
            // page handling.
            hasPendingIntentData = false;
            hasInterest = false;

            super.onNewIntent(_intent);
            showDefaultLayers();
        }

        // Runs for every intent, whichever branch matched above.
        openContactsFromNotify(_intent);
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // Registered before setContentView inflates the layout that holds map_view.
        MapView.registerLicense(
                "YOUR_MAP_SDK_LICENSE_KEY"
                , getApplicationContext());
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        activeCount = dm.densityDpi;
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        surveyApp.setCanContinueSendRequest(true);
        // Message ids left over from an earlier instance are dropped on a fresh create.
        surveyApp.getHandlingDczfMsgIds().clear();

        surveyApp.initX5();
        setStrictPolicy();
        disposables = new io.reactivex.b.a_2();
        hasNavBar = DensityUtil.hasNavBar(context);
        navBarHeight = DensityUtil.getNavigationBarHeight(context);
        if (surveyApp.getMyAccount() != null) {
            // When nothing was saved, both coordinates default to 0f.
            surveyApp.getMyAccount().dCenterLat = (Float) SharedPrefrencesUtil.getData(context, "user", "lat", 0f);
            surveyApp.getMyAccount().dCenterLon = (Float) SharedPrefrencesUtil.getData(context, "user", "lon", 0f);
        }
        mapView = (MapView) findViewById(R.id.map_view);

        mapContainer = (ViewGroup) findViewById(R.id.ui_container);
        contentLayout = (ViewGroup) findViewById(R.id.map);
        pageManager = new PageManager(this, mapContainer);
        mapMgr = new MapMgr(this, contentLayout);
        mapMgr.setOnMapMgrListener(this);
        containerList.add(contentLayout);
        // This is the same state that onBackPressed restores when containerList is back to one
        // entry.
        mapMgr.setStateShow(6);

        requestFineLocation();
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, 0);


        frameLayout = (FrameLayout) findViewById(android.R.id.content);
        surveyApp.setContentView(frameLayout);
        // onGlobalLayout uses this listener to tell the current page about changes in content
        // height.
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // initUserData runs only when checkPasswordState() is false and the storage check returns
        // 0.
        if (!checkPasswordState() && android.support.v4.content.d.a(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            initUserData();
            mapMgr.isInitFileData = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        // Each receiver is unregistered only when it is non-null, and the field is then cleared.
        // This matters because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        if (msgRefreshReceiver != null) {
            unregisterReceiver(msgRefreshReceiver);
            msgRefreshReceiver = null;
        }
        if (activityResultReceiver != null) {
            unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }

        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        if (taskChangeReceiver != null) {
            unregisterReceiver(taskChangeReceiver);
            taskChangeReceiver = null;
        }
        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
            backReceiver = null;
        }
        if (cloudReceiver != null) {
            unregisterReceiver(cloudReceiver);
            cloudReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }

    }

    /**
     * clickCount holds the last seen content height. The change is passed to the current page as a
     * signed difference. For example, going from 1800 to 1100 passes -700, and going back passes
     * +700. On the first call clickCount is 0, so the full height is passed.
     */
    @Override
    public void onGlobalLayout() {
        frameLayout.getRootView().getHeight();


        int _anotherHeight = frameLayout.getHeight();
        // Layout passes that leave the height unchanged are ignored.
        if (clickCount != _anotherHeight) {
            int _heightDiff = _anotherHeight - clickCount;

            clickCount = _anotherHeight;
            if (pageManager.hasMgr()) {
                pageManager.getCurrentMgr().onContentLayoutHeightChange(_heightDiff);
            }
        }

    }

    @Override
    public void onIntersetClick() {
        // favoritesSynced is a static flag. The favourites list stays blocked until it is set to
        // true.
        if (!favoritesSynced) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getInterestMgr().showLayout();
        }
    }

    @Override
    public void onBackPressed() {

        // Back presses are swallowed while a video is playing.
        if (surveyApp.isVideo()) {//正在视频播放
            return;
        }

        // Stops here when the video player has already handled the press.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;

        if (pageManager.hasMgr()) {
            BaseDetailMgr mgr = pageManager.getCurrentMgr();
            // Applies only while an intent-opened detail page is still on top, matched by both its
            // type and its source extras. The press goes back to the sending screen: the cloud
            // list if the intent had BUNDLE_CLOUD_LIST, otherwise the chat.
            if (hasPendingIntentData && (((mgr instanceof CloudServiceDetailMgr) || (mgr instanceof CloudVipDetailNewMgr) || (mgr instanceof CloudAnalyseDetailMgr)) && !TextUtils.isEmpty(cloudId) || (mgr instanceof SnapDetailMgr) && gallery != null || (mgr instanceof DailyTaskPrjTbDetailMgr) && dczfTable != null && dczfProject != null || (mgr instanceof ConfigTaskTubanDetailMgr) && configTaskInfo != null && configTaskTuban != null)) {
                if (pageManager.getMainMgr().isVisible()) {
                    pageManager.getMainMgr().hiddenLayout();
                }
                if (fromCloudList) {
                    CloudServiceListActivity.startFrom(context, workGroup, true);
                } else {
                    ChatActivity.startFrom(context, chatType, personal, workGroup, true);
                }
                // Clears the source fields so later back presses use normal page handling.
                hasPendingIntentData = false;
                chatType = 0;
                personal = null;
                workGroup = null;
                currentTaskCode = null;
                gallery = null;
                cloudId = null;
                dczfProject = null;
                dczfTable = null;
            } else {
                if (hasInterest) {
                    showDefaultLayers();
                    Intent intent = new Intent(this, InterestGroupDetailActivity.class);
                    intent.putExtra("data", interestBean);
                    startActivity(intent);
                    hasInterest = false;
                    interestBean = null;
                } else {
                    // With no pages left, the map content is shown again before the current page
                    // handles back.
                    if (pageManager.getMgrList().size() == 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                }
                // Snap and config task pages have their own back handling. All other pages use
                // backBtnClick().
                if (mgr instanceof SnapDetailMgr) {
                    ((SnapDetailMgr) mgr).snapBackBtnClick();
                    if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                        contentLayout.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else if (mgr instanceof ConfigTaskTubanDetailMgr) {
                    ((ConfigTaskTubanDetailMgr) mgr).snapBackBtnClick();
                    if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                        contentLayout.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else {
                    pageManager.getCurrentMgr().backBtnClick();
                }

                // That back handling may have popped the last page, so the map is restored once
                // only the root container remains.
                if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                    contentLayout.setVisibility(View.VISIBLE);
                    showDefaultLayers();
                }
            }

        } else {
            if (containerList.size() == 1) {
                showDefaultLayers();
                // a second back press within 1.5 s exits the app
                long nowTime = System.currentTimeMillis();
                if (nowTime - lastBackPressTime > 1500) {
                    lastBackPressTime = nowTime;
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                finish();
                releaseResources();
                System.exit(-1);
            } else {
                // Pops the top container and shows the one below it. This branch runs only when at
                // least two containers are on the stack.
                containerList.get(containerList.size() - 1).setVisibility(View.GONE);
                containerList.remove(containerList.size() - 1);
                containerList.get(containerList.size() - 1).setVisibility(View.VISIBLE);
                if (containerList.size() == 1) {
                    mapMgr.setStateShow(6);
                }
            }
        }
    }

    /**
     * Refreshes state first and then tries to log in again.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            refreshState();
            autoLogin();
        }
    }

    /**
     * Runs the same back handling as the key, but without the hasMgr() check that onBackPressed
     * makes first.
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            BaseDetailMgr mgr = pageManager.getCurrentMgr();
            if (mgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) mgr).snapBackBtnClick();
            } else {
                pageManager.getCurrentMgr().backBtnClick();
            }
        }
    }

}
