/*
 * Holds process-wide state on the single Application object. onCreate derives every storage
 * directory from the private files directory, publishes them as static paths, creates each one,
 * then builds the SurveyLogic and starts counting started activities. Login flags, the user
 * identity, the county list and current county, cached server lists and the location service all
 * live here, so pages share them by fetching the application. The static paths are null until
 * onCreate runs, and UserDbManager.openDb reads USER_PATH and getUserID from here to pick the
 * database file. clearDbManager and onAppDestory reset login state without touching files.
 */
package com.garralin.cloudquery_leader_chq.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.location.LocationService;
import com.sobot.chat.api.apiUtils.SobotApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 应用
 */
public class SurveyApp extends Application {
    // 用户数据目录
    public static String USER_PATH;
    // 临时文件目录
    public static String TEMP_PATH;
    // 配置化任务数据库目录
    public static String CONFIG_TASK_PATH;
    // 云查询结果临时目录
    public static String CLOUD_TEMP_PATH;
    // 图库媒体目录
    public static String GALLERY_DIR_PATH;
    // 行政区划边界库及其版本文件
    public static String REGION_DB_PATH;
    public static String REGION_INFO_PATH;

    // 一次自动加载的任务消息数，超过时显示进度
    public int autoLoadNum = 10;

    /**
     * Created in onCreate, so it is null before then; switchArea depends on it.
     */
    private SurveyLogic surveyLogic;
    /**
     * One Account created with the application; getMyAccount returns this same object, so callers
     * fill it in place.
     */
    private Account myAccount = new Account();
    private boolean login;
    private boolean onlineLogin;
    /**
     * Changed only through its setter and cleared by onAppDestory.
     */
    private boolean canContinueSendRequest;
    private boolean needBindAlias;
    private boolean video;
    /**
     * Goes up on each activity start and down on each stop. When callbacks are balanced it equals
     * the number of started activities. Example: page A is started, page B starts on top, then A
     * stops, which gives 1, so the app is still in the foreground.
     */
    private int startedActivities;
    private String userID;
    private String userName;
    private String userImgUrl;
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();
    private PubDef.AreaEntity curAreaEntity;
    private PubDef.ApplyOss applyOss;
    private FrameLayout contentView;
    /**
     * The synchronized wrapper keeps single add, remove and contains calls from different threads
     * consistent; iterating over it still needs a lock on the set. clearDbManager empties it on
     * logout.
     */
    private final Set<String> handlingDczfMsgIds = Collections.synchronizedSet(new HashSet<String>());
    // 定位服务（替代高德定位）与地图上的我的位置图层
    private final LocationService locationService = new LocationService(this);
    /**
     * Null until a map layer is handed in through setMyLocationOverlay.
     */
    private LocationOverlay myLocationOverlay;
    // 底图为 GCJ-02（国测局）坐标时为 true，图上的 WGS84 坐标须先转换
    public boolean is_gcj02;
    /**
     * Untyped lists. imageSourceList, cloudNodeList, analyseNodeList and photoConfigs have only
     * getters, so callers fill the returned list in place; roleList can also be replaced.
     */
    private List imageSourceList = new ArrayList();
    private List roleList = new ArrayList();
    private List cloudNodeList = new ArrayList();
    private List analyseNodeList = new ArrayList();
    private List photoConfigs = new ArrayList();

    @Override
    public void onCreate() {
        super.onCreate();
        // Every path hangs under the internal files directory, for example root/user/configtask
        // and root/user/region/region.db.
        String root = getFilesDir().getAbsolutePath();
        USER_PATH = root + File.separator + "user";
        TEMP_PATH = root + File.separator + "temp";
        CONFIG_TASK_PATH = USER_PATH + File.separator + "configtask";
        CLOUD_TEMP_PATH = root + File.separator + "cloudtemp";
        GALLERY_DIR_PATH = USER_PATH + File.separator + "gallery";
        REGION_DB_PATH = USER_PATH + File.separator + "region" + File.separator + "region.db";
        REGION_INFO_PATH = USER_PATH + File.separator + "region" + File.separator + "region_version.txt";
        PubDef.LOC_LOG_DIR = USER_PATH + File.separator + "loc";
        // The region database's parent folder is created rather than the .db path itself. mkdirs
        // results are ignored, so a directory that already exists is fine.
        for (String path : new String[]{USER_PATH, TEMP_PATH, CONFIG_TASK_PATH, CLOUD_TEMP_PATH, GALLERY_DIR_PATH,
                new File(REGION_DB_PATH).getParent(), PubDef.LOC_LOG_DIR}) {
            new File(path).mkdirs();
        }
        // SurveyLogic receives this application after the static paths are set.
        surveyLogic = new SurveyLogic(this);
        // 客服 SDK 使用应用的 Context
        SobotApp.setApplicationContext(this);
        // 统计前台的页面数，为 0 时应用在后台
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Counting starts rather than resumes means a page partly covered by a dialog
                // still counts as foreground, because it is not stopped.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            // The other lifecycle events do not change the count.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public SurveyLogic getSurveyLogic() {
        return surveyLogic;
    }

    public Account getMyAccount() {
        return myAccount;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isOnlineLogin() {
        return onlineLogin;
    }

    public void setOnlineLogin(boolean onlineLogin) {
        this.onlineLogin = onlineLogin;
    }

    public boolean isCanContinueSendRequest() {
        return canContinueSendRequest;
    }

    public void setCanContinueSendRequest(boolean canContinueSendRequest) {
        this.canContinueSendRequest = canContinueSendRequest;
    }

    public void setNeedBindAlias(boolean needBindAlias) {
        this.needBindAlias = needBindAlias;
    }

    /**
     * 解除推送别名，下次登录时重新绑定
     */
    public void unBindGetuiAlias(String alias) {
        // Clears the saved isBindAlias flag in the private user preferences and sets
        // needBindAlias, so the next login binds again.
        getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("isBindAlias", false).apply();
        needBindAlias = true;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    /**
     * 登录得到的可用区县，当前区县不在其中时取第一个
     */
    public void setAreaList(List<PubDef.AreaEntity> areaList) {
        // The current county is kept if its countyCode is still in the new list; otherwise the
        // first entry becomes current. An empty list leaves curAreaEntity as it was. Example:
        // current 500101 with list [500102, 500101] keeps 500101; list [500103] switches to
        // 500103.
        this.areaList = areaList;
        if (!areaList.isEmpty() && (curAreaEntity == null || !contains(areaList, curAreaEntity.countyCode))) {
            curAreaEntity = areaList.get(0);
        }
    }

    public List<PubDef.AreaEntity> getAreaList() {
        return areaList;
    }

    /**
     * Linear scan that matches on county code only, ignoring the entity's other fields.
     */
    private static boolean contains(List<PubDef.AreaEntity> areas, String countyCode) {
        for (PubDef.AreaEntity area : areas) {
            if (area.countyCode.equals(countyCode)) {
                return true;
            }
        }
        return false;
    }

    public PubDef.AreaEntity getCurAreaEntity() {
        return curAreaEntity;
    }

    /**
     * 切换当前区县，服务器确认后生效
     */
    public boolean switchArea(PubDef.AreaEntity area, StringBuffer err) {
        // The server call in SurveyLogic runs first and fills err when it fails. curAreaEntity
        // changes only on success, so a failed switch keeps the old county.
        if (!surveyLogic.switchArea(area, err)) {
            return false;
        }
        curAreaEntity = area;
        return true;
    }

    /**
     * 打开当前用户的库(用户目录下的 user.db)
     */
    public boolean initDbManager(StringBuffer err) {
        // openDb chooses user.db under the current userID, so setUserID must come first; with no
        // user ID the file falls back to USER_PATH itself. Only RuntimeException is caught, and
        // its message goes into err.
        try {
            UserDbManager.openDb(this);
            return true;
        } catch (RuntimeException e) {
            err.append("打开用户数据库失败：").append(e.getMessage());
            return false;
        }
    }

    /**
     * 退出登录状态
     */
    public void clearDbManager() {
        // Resets both login flags and forgets the message ids being handled; the open user
        // database stays as it is.
        login = false;
        onlineLogin = false;
        handlingDczfMsgIds.clear();
    }

    /**
     * X5 内核不随应用提供，网页使用系统 WebView
     */
    public void initX5() {
    }

    public Set<String> getHandlingDczfMsgIds() {
        return handlingDczfMsgIds;
    }

    public FrameLayout getContentView() {
        return contentView;
    }

    public void setContentView(FrameLayout contentView) {
        this.contentView = contentView;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * 视频通话服务不随应用提供
     */
    public void startVideoService() {
    }

    /**
     * True when no activity is between onStart and onStop, which includes the time before the
     * first activity starts.
     */
    public boolean getIsRunInBackground() {
        return startedActivities <= 0;
    }

    /**
     * Runs clearDbManager, then stops further requests and drops the content view reference.
     */
    public void onAppDestory() {
        clearDbManager();
        canContinueSendRequest = false;
        contentView = null;
    }

    public PubDef.ApplyOss getApplyOss() {
        return applyOss;
    }

    public void setApplyOss(PubDef.ApplyOss applyOss) {
        this.applyOss = applyOss;
    }

    public List getImageSourceList() {
        return imageSourceList;
    }

    public List getRoleList() {
        return roleList;
    }

    public void setRoleList(List roleList) {
        this.roleList = roleList;
    }

    public List getCloudNodeList() {
        return cloudNodeList;
    }

    public List getAnalyseNodeList() {
        return analyseNodeList;
    }

    public List getPhotoConfigs() {
        return photoConfigs;
    }

    /**
     * 开始定位（系统网络与卫星定位）
     */
    public void initGaodeLocation() {
        // Delegates to LocationService; stopGaodeLocation is its counterpart.
        locationService.start();
    }

    public void stopGaodeLocation() {
        locationService.stop();
    }

    public LocationService getLocationService() {
        return locationService;
    }

    public void setMyLocationOverlay(LocationOverlay myLocationOverlay) {
        this.myLocationOverlay = myLocationOverlay;
    }

    public LocationOverlay getMyLocationOverlay() {
        return myLocationOverlay;
    }

    // 定位服务（替代高德定位）的最近位置与收到时间
    public Location getGaodeLocation() {
        return locationService.getLocation();
    }

    public long getGaodedLocationTime() {
        return locationService.getLocationTime();
    }

    /**
     * Returns the location held by LocationService as last stored through setWoncanlocation.
     */
    public Location getWoncanlocation() {
        return locationService.getWoncanLocation();
    }

    /**
     * 外接定位（沃坎）的最新位置
     */
    public void setWoncanlocation(Location location) {
        locationService.setWoncanLocation(location);
    }
}
