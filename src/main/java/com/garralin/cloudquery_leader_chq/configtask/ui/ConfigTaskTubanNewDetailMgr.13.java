package com.garralin.cloudquery_leader_chq.configtask.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 配置化任务图斑详情
 */
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {

    private ConfigTaskJtFragment configTaskJtFragment;
    private List<Media> medias = new ArrayList<>();

    private ConfigTaskTuban configTaskTuban;
    private LocalVectorDataSource m_vdsPolygon = null;//图斑相关图层
    private ConfigTaskInfo taskInfo;

    /**
     * Arrow markers currently on the map, keyed by string. They are cleared when moving to a child
     * tuban.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    private List<Media> onlineMedias; //网络请求的媒体文件
    private boolean isNeedSave; //是否需要保存

    private LinearLayout wjbsJbxxDetail;
    private LinearLayout tab2;
    private LinearLayout wySnapDetail;
    private BasePhotoFragment photoFragment;
    private TextView tab1Tv;
    private TextView tab2Tv;
    private TextView wyTitle;
    private ImageView ivSync;

    private ViewGroup snapDetailLayout;

    private ScrollLayout scrollLayout;

    private GpsUtils mGpsUtils;

    /**
     * Collects error text from the media query.
     */
    private StringBuffer error = new StringBuffer();
    private TextView tabChildTv;

    private CloudResultReceiver cloudResultReciver;

    class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an addition, so only an explicit false is handled as a
            // deletion.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                // 删除的ids
                List<String> ids = intent.getStringArrayListExtra("taskIds");
            }
        }

    }


    private TaskChangeReceiver mGalleryDelReceiver;


    private boolean mIsOnlinePreview; //是否是网络请求在线预览

    private Button bottomSaveShareBtn, bottomCancelShareBtn;
    private boolean mCanCancel;

    private LinearLayout bottomAction;
    private View dikuaiImg;
    private boolean drawChange;
    private boolean plotAreaChange;
    private Marker playingVideoMaker;
    private Map<String, View> nameTabView = new HashMap<>();
    private String showAudioTabName = "";
    private String showWktTabName = "";
    /**
     * This runs after the superclass constructor, so mContext must already be set there and must
     * be a MainActivity, or the cast throws ClassCastException.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();


    /**
     * Keyboard callback from the tab fragments. When the keyboard opens, the panel is collapsed
     * and locked and the bottom controls are hidden. When it closes, the controls are restored for
     * whichever tab fragment is visible.
     */
    @Override
    public void showBaord(boolean show) {

        // Does nothing unless the sliding panel is on screen.
        if (scrollLayout == null || scrollLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (show) {
            scrollLayout.setToClosed();
            scrollLayout.setEnable(false);
            // The local edit controls are hidden only outside online preview, and the save-share
            // button only inside it.
            if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                bottomAction.setVisibility(View.GONE);
            }
            if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                dikuaiImg.setVisibility(View.GONE);
            }
            if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
                view_draw.setVisibility(View.GONE);
            }
            if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        } else {
            scrollLayout.setEnable(true);
            // When the panel has exited, it is only re-enabled and no controls are brought back.
            if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
                if (isTaskTemplate3) {
                    // Hashtable rejects null keys, so a null or empty tab name is looked up under
                    // "" rather than passed to get().
                    ConfigTaskTab3Fragment attributeFragment = tabFragment3s.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                    if (attributeFragment != null && attributeFragment.isVisible()) {
                        // The order of checks sets precedence: online preview shows only
                        // save-share, otherwise a cancelable view shows only cancel-share, and
                        // otherwise the normal edit controls are used.
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            // On the attribute tab, "zjd" tasks show the shape image and drawing
                            // view instead of the bottom action bar.
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.VISIBLE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                    ConfigTaskTab3Fragment snapDetailFragment = tabFragment3s.get(showWktTabName);
                    if (snapDetailFragment != null && snapDetailFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            // On the shape tab the bottom action bar is always hidden. The shape
                            // image shows only for tasks without the "zjd" remark.
                            bottomAction.setVisibility(View.GONE);
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ConfigTaskTab2Fragment attributeFragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                    if (attributeFragment != null && attributeFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.VISIBLE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                    ConfigTaskTab2Fragment snapDetailFragment = tabFragments.get(showWktTabName);
                    if (snapDetailFragment != null && snapDetailFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();

        // Receivers are created and registered only once. Re-entering showLayout, for example for
        // a child tuban, does not register them again.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver,
                    new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new TaskChangeReceiver();
            mContext.registerReceiver(mGalleryDelReceiver,
                    new IntentFilter("task.change"));

        }

        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
    }

    private View view_draw;


    private LinearLayout tabChid;
    private LinearLayout task_2_task;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private boolean isParent;
    private boolean isChild;
    private boolean mShowChild;

    private boolean isShowJt = false;

    private boolean isTaskTemplate3 = false;
    private ConfigTaskGroupHelper groupHelper;
    private ConfigTaskDataManager dataManager;
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<>();

    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private boolean isNewAdd;


    /**
     * Shows the detail of one tuban. Tabs come from the task's group definition; isTemplate3
     * chooses which tab fragment type is built, and isOnlneShare makes it an online preview that
     * uses onlineMedias instead of the local database.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd,
                           boolean isOnlneShare, boolean isTemplate3) {
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isNewAdd = isNewAdd;
        mIsOnlinePreview = isOnlneShare;
        isTaskTemplate3 = isTemplate3;
        // A child task (non-empty f_childid) keeps its data in the parent's database, so the file
        // is named after parentobjDbName instead of f_tablename. For example, a f_tablename of
        // "abc" with no child id opens CONFIG_TASK_PATH/abc.db.
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename,
                    this.configTaskTuban.getTaskFields());
        } else {
            dataManager = ConfigTaskDataManagerFactory
                    .getConfigTaskDataManager(mContext,
                            SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db",
                            taskInfo.f_tablename, this.configTaskTuban.getTaskFields());
        }

        // Only the listed key fields are copied into tuBanKeyValue as strings. Other fields are
        // ignored here, apart from the imgurl check below.
        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        // Cleared first because this manager is reused, so values from the previously shown tuban
        // do not leak into this one.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status",
                        taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_lon")) {
                // Unlike the neighbouring fields there is no null check, so a null value is stored
                // as the string "null".
                tuBanKeyValue.put("f_lon", String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl",
                        taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz",
                        taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }

            // Any field whose name merely contains "imgurl" turns this on. It is only ever set to
            // true in this method.
            if (taskField.f_fieldname.contains("imgurl")) {
                isShowJt = true;
            }

        }

        // The media list is rebuilt on every call. Locally, medias come from the database by the
        // tuban's f_id; in online preview, only the supplied onlineMedias are used, and an empty
        // or null list leaves it empty.
        medias.clear();
        if (!mIsOnlinePreview) {
            List<Media> temp = dataManager.selectMedias("f_galleryid = ?", new String[]{
                    tuBanKeyValue.get("f_id")}, null, null, error);
            medias.addAll(temp);
        } else {
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }
        // 显示不同任务公共部分图斑
        showLayout();


        // The group helper follows the same rule: child tasks read their tab definitions from the
        // parent's database.
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                    taskInfo.f_tablename);
        } else {
            groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db",
                    taskInfo.f_tablename);
        }
        final List<TabTaskInfo> tabTaskInfos = groupHelper.getTabInfos();
        initTabInfos(tabTaskInfos);
        // Fragments are keyed by tab name, so two tabs with the same name keep only the later
        // fragment. A null tab name would throw, because the maps are Hashtables.
        if (CollectionUtil.isNotEmpty(tabTaskInfos)) {
            for (int i = 0; i < tabTaskInfos.size(); i++) {
                TabTaskInfo info = tabTaskInfos.get(i);
                if (isTemplate3) {
                    ConfigTaskTab3Fragment fragment3 = new ConfigTaskTab3Fragment(
                            this.taskInfo,
                            info,
                            configTaskTuban,
                            isNewAdd,
                            scrollLayout,
                            mIsOnlinePreview);
                    tabFragment3s.put(info.tabName, fragment3);
                } else {
                    ConfigTaskTab2Fragment fragment = new ConfigTaskTab2Fragment(
                            this.taskInfo,
                            info,
                            mIsOnlinePreview);
                    tabFragments.put(info.tabName, fragment);
                }

                // Only the first three tabs get a header view in nameTabView. Tabs from the fourth
                // on still get a fragment but no header.
                if (i == 0) {
                    nameTabView.put(info.tabName, wjbsJbxxDetail);
                    tab1Tv.setText(info.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);

                } else if (i == 1) {
                    nameTabView.put(info.tabName, tab2);
                    tab2Tv.setText(info.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 2) {
                    nameTabView.put(info.tabName, wySnapDetail);
                    wyTitle.setText(info.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        photoFragment = new ConfigTaskAutoUiPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban,
                mIsOnlinePreview, onlineMedias);
        FragmentTransaction transition = supportFragmentManager.beginTransaction();
        transition.a(R.id.frame, photoFragment);

        configTaskJtFragment = new ConfigTaskJtFragment(configTaskTuban, taskInfo, mApp);
        transition.a(R.id.frame, configTaskJtFragment);


        if (isTemplate3) {
            if (tabFragment3s.size() != 0) {
                // Hashtable key order is not the tab order, so fragments are added in no fixed
                // sequence.
                for (String key : tabFragment3s.keySet()) {
                    // A fragment left added from an earlier call is passed through this call
                    // first, before it is added to the frame again.
                    if (tabFragment3s.get(key).isAdded()) {
                        transition.a(tabFragment3s.get(key));
                    }
                    transition.a(R.id.frame, tabFragment3s.get(key));
                    tabFragment3s.get(key).setOnKeyBoardLister(this);
                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    if (tabFragments.get(key).isAdded()) {
                        transition.a(tabFragments.get(key));
                    }
                    transition.a(R.id.frame, tabFragments.get(key));
                    tabFragments.get(key).setOnKeyBoardLister(this);
                }
            }
        }

        isParent = false;
        tabChid.setVisibility(View.GONE);
        List<ConfigTaskInfo> children = new ArrayList<>();
        ConfigTaskHelper configTaskHelper;
        List<ConfigTaskInfo> childInfos;
        // 子任务获取父任务数据库地址
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            configTaskHelper = new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH
                    + File.separator + taskInfo.f_tablename + ".db");

            childInfos = configTaskHelper.getAllConfigTaskInfos(ConfigTaskInfo.class);
        } else {
            configTaskHelper = new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH
                    + File.separator + taskInfo.parentobjDbName + ".db");

            childInfos = configTaskHelper.getAllConfigTaskInfos(ConfigTaskInfo.class);
        }
        // Children are tasks whose f_childid equals this task's f_tableid. A null f_tableid yields
        // no children, so the child tab stays hidden.
        for (ConfigTaskInfo info : childInfos) {
            if ((taskInfo.f_tableid != null) && taskInfo.f_tableid.equals(info.f_childid)) {
                children.add(info);
            }
        }
        // isChild depends only on this task having a parent id. It is independent of isParent, so
        // a task can be both.
        isChild = !TextUtils.isEmpty(taskInfo.f_childid);
        if (!CollectionUtil.isEmpty(children)) {
            tabChid.setVisibility(View.VISIBLE);
            isParent = true;
            // A single child with a non-empty f_bizname is labelled by that name. Several
            // children, or one without a name, show "地块信息".
            if (children.size() == 1) {
                if(!TextUtils.isEmpty(children.get(0).f_bizname)){
                    tabChildTv.setText(children.get(0).f_bizname);
                }else{
                    tabChildTv.setText("地块信息");
                }
            } else {
                tabChildTv.setText("地块信息");
            }
        }
        childTaskTubenFragment = new ConfigChildTaskTubenFragment(taskInfo, configTaskTuban, isParent);
        childTaskTubenFragment.setOnKeyBoardLister(this);
        childTaskTubenFragment.setOnChildTubanClickListener(new ConfigChildTaskTubenFragment.OnChildTubanClickListener() {
            @Override
            public void onTubanClick(final ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban) {
                // Set before hiddenLayout() so the hide step can tell that it is switching to a
                // child tuban.
                mShowChild = true;
                hiddenLayout();
                mUiContainer.removeView(snapDetailLayout);
                // Clears this tuban's polygons, arrows and playing-video marker so none of them
                // stay on the map when the child is drawn.
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                playingVideoMaker = null;

                // Re-enters showLayout with the child. It is never a new add and never an online
                // preview, but keeps the current template flag.
                mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(configTaskInfo, configTaskTuban, false, false, isTemplate3);
                mUiMgr.getConfigTaskTubanNewDetailMgr().setFragment(childTaskTubenFragment);
            }
        });
        transition.a(R.id.frame, childTaskTubenFragment);
        transition.d();
        supportFragmentManager.b();
        // A newly added tuban opens on the first tab so it can be filled in. An existing one opens
        // on the photo page.
        if (isNewAdd) {
            showTabFragment(tab1Tv.getText().toString());
        } else {
            showPhotoFG(true);
        }
        // Every newly shown tuban starts with saving required and with no pending shape-area or
        // drawing change.
        isNeedSave = true;
        plotAreaChange = false;
        drawChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();


        // Falls back to locating only when the map could not be focused on the tuban's shape.
        if (!focusAndZoomToGalleryShape())
            locate(false);

        // Any field value that is not "1", including a missing value stored as "null", takes the
        // second branch. If the fields have no f_ismycreate entry at all, get() returns null and
        // equals() throws.
        if (tuBanKeyValue.get("f_ismycreate").equals("1")
                && !String.valueOf(4).equals(tuBanKeyValue.get("f_status"))
                && !String.valueOf(5).equals(
                tuBanKeyValue.get("f_status"))) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.GONE);
        }

        // Tasks with the "zjd" remark never show task_2_task.
        if (this.taskInfo != null && "zjd".equals(this.taskInfo.f_remark)) {
            task_2_task.setVisibility(View.GONE);
        }

        refreshAndChooseWorkArea();
    }


}
