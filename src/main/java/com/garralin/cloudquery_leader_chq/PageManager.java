/*
 * Owns the page stack and one lazily created instance of each page type. Every page is built on
 * the same context and container, with this manager as its stack owner. mMgrList is the stack
 * itself; it is returned by reference, so BaseDetailMgr pushes and pops by editing it directly,
 * and its last element is the current page. Each getter creates its page on the first call and
 * returns that same object afterwards, so page fields persist between visits unless the page
 * clears them. Several getters are aliases for one instance, and the tuban detail getter is the
 * only one that can replace its cached page.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudResultMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskPlotAreaMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.TaskToTaskMgr;
import com.garralin.cloudquery_leader_chq.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader_chq.gallery.CameraMgr;
import com.garralin.cloudquery_leader_chq.gallery.MediaMgr;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.interestpoint.InterestPointDetailMgr;
import com.garralin.cloudquery_leader_chq.regist.RegistMgr;
import com.garralin.cloudquery_leader_chq.video.VideoMgr;
import com.garralin.cloudquery_leader_chq.workmate.WorkGroupAddMgr;
import com.garralin.cloudquery_leader_chq.workmate.WorkGroupSearchMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈：ui_container 中显示的页面，栈顶为当前页面
 */
public class PageManager {
    private Context mContext;
    private ViewGroup mUiContainer;
    /**
     * The bottom of the stack is index 0 and the current page is at the end. The same page object
     * may appear more than once.
     */
    private List<BaseDetailMgr> mMgrList = new ArrayList<>();

    /**
     * Eight general pages share PlainPageMgr and differ only by their title.
     */
    private PlainPageMgr mMainMgr;
    private PlainPageMgr mMessageMgr;
    private PlainPageMgr mIntelligentSurveyMgr;
    private PlainPageMgr mUserMgr;
    private PlainPageMgr mPlatformMgr;
    private PlainPageMgr mInterestMgr;
    private PlainPageMgr mOfflinePage;
    private PlainPageMgr mSyncPage;
    private CloudServicesMgr mCloudMgr;
    private ConfigTaskMgr mTaskMgr;
    private ConfigTaskListMgr mTubanListMgr;
    private ConfigTaskTubanNewDetailMgr mConfigTaskTubanNewDetailMgr;
    private ConfigTaskPlotAreaMgr mDrawShapeMgr;
    private TaskToTaskMgr mTaskToTaskMgr;
    private CloudResultMgr mCloudResultMgr;
    private CloudResultMgr mCloudAdvancedResultMgr;
    private CameraMgr mCameraMgr;
    private SnapDetailMgr mSnapDetailMgr;
    private DailyTaskPrjTbDetailMgr mDailyTaskPrjTbDetailMgr;
    private CloudServiceDetailMgr mCloudServiceDetailMgr;
    private CloudVipDetailNewMgr mCloudVipDetailNewMgr;
    private CloudAnalyseDetailMgr mCloudAnalyseDetailMgr;
    private InterestPointDetailMgr mInterestPointMgr;
    private WorkGroupSearchMgr mWorkGroupSearchMgr;
    private WorkGroupAddMgr mWorkGroupAddMgr;
    private RegistMgr mRegistMgr;
    private RegistMgr mRegistInfoMgr;
    private MediaMgr mMediaMgr;
    private VideoMgr mVideoMgr;

    /**
     * The context must be an Activity, because PlainPageMgr's back button casts it to one.
     */
    public PageManager(Context context, ViewGroup uiContainer) {
        mContext = context;
        mUiContainer = uiContainer;
    }

    // 当前（栈顶）页面，没有页面时为 null
    public BaseDetailMgr getCurrentMgr() {
        // Example: with [main, cloud] this returns cloud; after cloud's backBtnClick removes it,
        // it returns main.
        return mMgrList.isEmpty() ? null : mMgrList.get(mMgrList.size() - 1);
    }

    public boolean hasMgr() {
        // True exactly when getCurrentMgr would return a page.
        return !mMgrList.isEmpty();
    }

    public List<BaseDetailMgr> getMgrList() {
        // This is the live list, not a copy; any change a caller makes to it changes the stack.
        return mMgrList;
    }

    /**
     * Creates a new instance on each call; the getters below keep the result in their field, so
     * each title gets one page.
     */
    private PlainPageMgr plainPage(String title) {
        return new PlainPageMgr(mContext, mUiContainer, this, title);
    }

    public BaseDetailMgr getMainMgr() {
        // The first call builds the page and later calls return the same object, even after
        // destroyLayout, which drops only the view; the next addLayout rebuilds it.
        if (mMainMgr == null) mMainMgr = plainPage("首页");
        return mMainMgr;
    }

    public BaseDetailMgr getMessageMgr() {
        if (mMessageMgr == null) mMessageMgr = plainPage("消息");
        return mMessageMgr;
    }

    public BaseDetailMgr getIntelligentSurveyMgr() {
        if (mIntelligentSurveyMgr == null) mIntelligentSurveyMgr = plainPage("智能调查");
        return mIntelligentSurveyMgr;
    }

    public BaseDetailMgr getUserMgr() {
        if (mUserMgr == null) mUserMgr = plainPage("我的");
        return mUserMgr;
    }

    public BaseDetailMgr getPlatformMgr() {
        if (mPlatformMgr == null) mPlatformMgr = plainPage("平台");
        return mPlatformMgr;
    }

    public BaseDetailMgr getInterestMgr() {
        if (mInterestMgr == null) mInterestMgr = plainPage("收藏点");
        return mInterestMgr;
    }

    public BaseDetailMgr getOfflinePage() {
        if (mOfflinePage == null) mOfflinePage = plainPage("离线数据");
        return mOfflinePage;
    }

    public BaseDetailMgr getSyncPage() {
        if (mSyncPage == null) mSyncPage = plainPage("数据同步");
        return mSyncPage;
    }

    public CloudServicesMgr getCloudMgr() {
        // Pages with their own class follow the same create-once pattern, always passing the
        // shared container and this manager.
        if (mCloudMgr == null) mCloudMgr = new CloudServicesMgr(mContext, mUiContainer, this);
        return mCloudMgr;
    }

    // 任务页面：本地配置任务
    public ConfigTaskMgr getTaskMgr() {
        if (mTaskMgr == null) mTaskMgr = new ConfigTaskMgr(mContext, mUiContainer, this);
        return mTaskMgr;
    }

    // 图斑列表，详情页以三个名字刷新同一页面
    public ConfigTaskListMgr getTubanListMgr() {
        if (mTubanListMgr == null) mTubanListMgr = new ConfigTaskListMgr(mContext, mUiContainer, this);
        return mTubanListMgr;
    }

    /**
     * Returns the same object as getTubanListMgr, so pushing it under any of the three names
     * pushes one page, and state set through one name is seen through the others.
     */
    public ConfigTaskListMgr getTaskListMgr() {
        return getTubanListMgr();
    }

    /**
     * Another alias of getTubanListMgr.
     */
    public ConfigTaskListMgr getTaskDataListMgr() {
        return getTubanListMgr();
    }

    public ConfigTaskTubanNewDetailMgr getConfigTaskTubanNewDetailMgr() {
        // 子图斑在父图斑之上另开一页：父页在栈中且已隐藏时新建
        if (mConfigTaskTubanNewDetailMgr == null || mConfigTaskTubanNewDetailMgr.isLayoutInStack() && !mConfigTaskTubanNewDetailMgr.isVisible()) {
            mConfigTaskTubanNewDetailMgr = new ConfigTaskTubanNewDetailMgr(mContext, mUiContainer, this);
        }
        return mConfigTaskTubanNewDetailMgr;
    }

    // 图斑详情的绘制地块页面
    public ConfigTaskPlotAreaMgr getDrawShapeMgr() {
        if (mDrawShapeMgr == null) mDrawShapeMgr = new ConfigTaskPlotAreaMgr(mContext, mUiContainer, this);
        return mDrawShapeMgr;
    }

    public TaskToTaskMgr getTaskToTaskMgr() {
        if (mTaskToTaskMgr == null) mTaskToTaskMgr = new TaskToTaskMgr(mContext, mUiContainer, this);
        return mTaskToTaskMgr;
    }

    // 图斑云查询结果：普通与高级结果页
    public CloudResultMgr getCloudResultMgr() {
        // The normal and advanced result pages are two separate CloudResultMgr objects with
        // different titles, so each keeps its own fields.
        if (mCloudResultMgr == null) mCloudResultMgr = new CloudResultMgr(mContext, mUiContainer, this, "云查询结果");
        return mCloudResultMgr;
    }

    public CloudResultMgr getCloudAdvancedResultMgr() {
        if (mCloudAdvancedResultMgr == null) mCloudAdvancedResultMgr = new CloudResultMgr(mContext, mUiContainer, this, "高级云查询结果");
        return mCloudAdvancedResultMgr;
    }

    public CameraMgr getCameraMgr() {
        if (mCameraMgr == null) mCameraMgr = new CameraMgr(mContext, mUiContainer, this);
        return mCameraMgr;
    }

    // 随手拍详情与图库详情是同一页面
    public SnapDetailMgr getSnapDetailMgr() {
        if (mSnapDetailMgr == null) mSnapDetailMgr = new SnapDetailMgr(mContext, mUiContainer, this);
        return mSnapDetailMgr;
    }

    /**
     * Same object as getSnapDetailMgr.
     */
    public SnapDetailMgr getGalleryDetailMgr() {
        return getSnapDetailMgr();
    }

    public DailyTaskPrjTbDetailMgr getDailyTaskPrjTbDetailMgr() {
        if (mDailyTaskPrjTbDetailMgr == null) mDailyTaskPrjTbDetailMgr = new DailyTaskPrjTbDetailMgr(mContext, mUiContainer, this);
        return mDailyTaskPrjTbDetailMgr;
    }

    public CloudServiceDetailMgr getCloudServiceDetailMgr() {
        if (mCloudServiceDetailMgr == null) mCloudServiceDetailMgr = new CloudServiceDetailMgr(mContext, mUiContainer, this);
        return mCloudServiceDetailMgr;
    }

    public CloudVipDetailNewMgr getCloudVipDetailNewMgr() {
        if (mCloudVipDetailNewMgr == null) mCloudVipDetailNewMgr = new CloudVipDetailNewMgr(mContext, mUiContainer, this);
        return mCloudVipDetailNewMgr;
    }

    public CloudAnalyseDetailMgr getCloudAnalyseDetailMgr() {
        if (mCloudAnalyseDetailMgr == null) mCloudAnalyseDetailMgr = new CloudAnalyseDetailMgr(mContext, mUiContainer, this);
        return mCloudAnalyseDetailMgr;
    }

    public InterestPointDetailMgr getInterestPointMgr() {
        if (mInterestPointMgr == null) mInterestPointMgr = new InterestPointDetailMgr(mContext, mUiContainer, this);
        return mInterestPointMgr;
    }

    public WorkGroupSearchMgr getWorkGroupSearchMgr() {
        if (mWorkGroupSearchMgr == null) mWorkGroupSearchMgr = new WorkGroupSearchMgr(mContext, mUiContainer, this);
        return mWorkGroupSearchMgr;
    }

    public WorkGroupAddMgr getWorkGroupAddMgr() {
        if (mWorkGroupAddMgr == null) mWorkGroupAddMgr = new WorkGroupAddMgr(mContext, mUiContainer, this);
        return mWorkGroupAddMgr;
    }

    public RegistMgr getRegistMgr() {
        // The two RegistMgr pages are separate instances that differ by title, like the two cloud
        // result pages.
        if (mRegistMgr == null) mRegistMgr = new RegistMgr(mContext, mUiContainer, this, "注册");
        return mRegistMgr;
    }

    public RegistMgr getRegistInfoMgr() {
        if (mRegistInfoMgr == null) mRegistInfoMgr = new RegistMgr(mContext, mUiContainer, this, "注册信息");
        return mRegistInfoMgr;
    }

    public MediaMgr getMediaMgr() {
        if (mMediaMgr == null) mMediaMgr = new MediaMgr(mContext, mUiContainer, this);
        return mMediaMgr;
    }

    public VideoMgr getVideoMgr() {
        if (mVideoMgr == null) mVideoMgr = new VideoMgr(mContext, mUiContainer, this);
        return mVideoMgr;
    }
}
