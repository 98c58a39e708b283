package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.ViewUtil;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail screen for one ConfigTaskTuban of a ConfigTaskInfo, shown in mUiContainer over the map.
 * isTaskTemplate3 decides whether tabFragment3s or tabFragments holds the tabs.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener,BaseFragment.OnKeyBoardLister{

    private ScrollLayout scrollLayout;
    private int maxOffset;


    /**
     * 界面控件
     */
    private ViewGroup snapDetailLayout;
    private LinearLayout bottomAction;
    private LinearLayout jtSnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout tabChid;
    private ImageView iv_syn_task_base;
    private ImageView iv_syn_task_out;
    private ImageView iv_syn_media;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    private PopupWindow synPopupWindow;
    private View popView;
    private View view_bg;
    private View view_task_base;
    private View view_draw;
    private View dikuaiImg;
    private View divider_base;


    // 地图显示对象
    private Projection m_proj;

    // 是否为任务模板3的dll
    private boolean isTaskTemplate3 = false;


    /**
     * 数据对象
     */
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;

    /**
     * 数据加载
     */

    private UploadProgressDialog uploadDialog;


    /**
     * Hashtable rejects null keys and values, and its iteration order is not insertion order, so
     * no code may rely on tab order read from these maps.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<String, ConfigTaskTab2Fragment>();
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<String, ConfigTaskTab3Fragment>();
    private BasePhotoFragment photoFragment;

    private ConfigTaskJtFragment configTaskJtFragment;

    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Keys must match the tab fragment keys, or showTabFragment cannot select the matching header.
     */
    private Map<String, View> nameTabView = new HashMap<>();

    private String showAudioTabName = "";
    private String showWktTabName = "";

    /**
     * 数据操作
     */
    private boolean isNeedSave = false;
    private boolean plotAreaChange = false;
    private boolean drawChange = false;

    private boolean mCanCancel = false;

    /**
     * This runs after the BaseDetailMgr constructor and uses the mContext it left. A context that
     * is not a MainActivity throws ClassCastException when the object is built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    private boolean mIsOnlinePreview;

    /**
     * The checks run in order: offline login, then no network, then preview. Each one stops before
     * any popup is shown.
     */
    private void showSyncTip(View otherView) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            } else {
                if (mIsOnlinePreview) {
                    ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
                    return;
                }
                // The popup is built once and then only re-shown, so the ticked boxes keep their
                // state between openings.
                if (synPopupWindow == null) {
                    popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
                    view_bg = popView.findViewById(R.id.view_bg);
                    view_task_base = popView.findViewById(R.id.view_task_base);
                    iv_syn_task_base = (ImageView) popView.findViewById(R.id.iv_syn_task_base);
                    divider_base = popView.findViewById(R.id.divider_base);
                    iv_syn_task_out = (ImageView) popView.findViewById(R.id.iv_syn_task);
                    iv_syn_media = (ImageView) popView.findViewById(R.id.iv_syn_media);
                    tv_syn_cancel = (TextView) popView.findViewById(R.id.tv_syn_cancel);
                    tv_syn_confirm = (TextView) popView.findViewById(R.id.tv_syn_confirm);

                    // 显示同步base
                    view_task_base.setVisibility(View.VISIBLE);
                    divider_base.setVisibility(View.VISIBLE);

                    iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                        }
                    });
                    iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                        }
                    });
                    iv_syn_media.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iv_syn_media.setSelected(!iv_syn_media.isSelected());
                        }
                    });
                    tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            synPopupWindow.dismiss();
                        }
                    });
                    tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            synPopupWindow.dismiss();
                            // 保存后同步任务和外业图斑
                            if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                                // Local edits are saved before the sync dialog, so the sync sees
                                // them. photoFragment must be non-null when a task box is ticked.
                                if (isNeedSave && (checkTabFrgsChange() || photoFragment.checkChange() || plotAreaChange || drawChange)) {
                                    saveTemp();
                                }
                                showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                            }
                            // Media sync is independent of task sync and only applies to
                            // ConfigTaskAutoUiPhotoFragment; other photo fragments ignore this
                            // box.
                            if (iv_syn_media.isSelected()) {
                                if (photoFragment instanceof ConfigTaskAutoUiPhotoFragment) {
                                    ((ConfigTaskAutoUiPhotoFragment) photoFragment).zoomCloudMedia(true);
                                }
                            }
                        }
                    });

                    view_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synPopupWindow.dismiss();
                        }
                    });

                    // The full-screen popup lets view_bg catch taps outside the panel and dismiss
                    // it.
                    synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    synPopupWindow.setFocusable(true);
                    synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    synPopupWindow.showAtLocation(otherView, Gravity.START | Gravity.TOP, 0, 0);
                } else {
                    synPopupWindow.showAtLocation(otherView, Gravity.START | Gravity.TOP, 0, 0);
                }
            }
        }
    }

    /**
     * Shows only the tab fragment whose key equals tabName. If no key matches, every tab fragment
     * stays hidden. tabName must not be null: it is dereferenced below when neither preview nor
     * cancel mode applies.
     */
    private void showTabFragment(String tabName) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // 先隐藏固定页签，再只显示选中的页签
        transaction.b(this.configTaskJtFragment);
        transaction.b(this.photoFragment);
        transaction.b(this.childTaskTubenFragment);


        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                if (key.equals(tabName)) {
                    transaction.c(tabFragment3s.get(key));
                } else {
                    transaction.b(tabFragment3s.get(key));
                }
            }
        } else {
            for (String key : tabFragments.keySet()) {
                if (key.equals(tabName)) {
                    transaction.c(tabFragments.get(key));
                } else {
                    transaction.b(tabFragments.get(key));
                }
            }
        }
        transaction.e();

        if (nameTabView.size() != 0) {
            for (String key : nameTabView.keySet()) {
                if (key.equals(tabName)) {
                    nameTabView.get(key).setSelected(true);
                } else {
                    nameTabView.get(key).setSelected(false);
                }
            }
        }
        // The fixed headers are always cleared, because a named tab is now current.
        jtSnapDetail.setSelected(false);
        tabChid.setSelected(false);
        photoSnapDetail.setSelected(false);

        // Bottom controls are only touched while the panel is not in EXIT. Preview mode wins over
        // mCanCancel, which wins over the per-tab rules.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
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
                // The map button appears only on the tab named showWktTabName, and the bottom
                // action bar only on showAudioTabName.
                if (tabName.equals(showWktTabName)) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (tabName.equals(showAudioTabName)) {
                    bottomAction.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                }

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The login and network checks and the dialog setup run on the calling thread. Database and
     * upload work run on a new thread and report back only through mHandler.
     */
    private void uploadData(final int galleryType, final boolean bComOnly) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        uploadDialog = new UploadProgressDialog(mContext);
        String str = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(str));
        uploadDialog.setShowProgress(true);
        // The user cannot dismiss the dialog while the upload runs.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> listDatas = new ArrayList<>();
                // Only this one tuban is uploaded, wrapped as a single-item list.
                listDatas.add(configTaskTuban);
                String strDbPath = "";
                // A child task writes into its parent's database file; otherwise the file is named
                // after f_tablename, for example CONFIG_TASK_PATH/abc.db.
                if (TextUtils.isEmpty(taskInfo.f_childid)) {
                    strDbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                } else {
                    strDbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db";
                }
                boolean bInit = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(strDbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
                // Either init failure posts the same message carrying strErr's text, and the
                // gallery upload is then skipped.
                if(!bInit) {
                    Message message = new Message();
                    message.what = 112;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                } else {
                    boolean bTask = ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(listDatas, strErr);
                    if (!bTask) {
                        Message message = new Message();
                        message.what = 112;
                        message.obj = strErr.toString();
                        mHandler.sendMessage(message);
                    } else {
                        // uploadGallery is handed mHandler and strErr, so it reports its own
                        // results.
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, galleryType, bComOnly, listDatas, mHandler,strErr);
                        //上传轨迹
                        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String permission = sp.getString("task_permission", "");
                        if ("DLGQJC".equals(permission)) {
                            // The name uses the device's default time zone, so the file for the
                            // current local day is picked.
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                            final String trackName = "Loc_" + format.format(new Date()) + ".txt";
                            String path2 = PubDef.LOC_LOG_DIR;
                            File fileTrack = new File(path2, trackName);
                            if (fileTrack.exists()) {
                                StringBuffer errorInfo = new StringBuffer();
                                if (!mApp.getSurveyLogic().uploadReportLocation(fileTrack, null, errorInfo)) {
                                    mHandler.sendEmptyMessage(119);
                                }
                            } else {
                                mHandler.sendEmptyMessage(119);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The layout is removed and the map layers restored before the base back handling. Only
     * template-2 fragments are unregistered afterwards.
     */
    private void viewBack() {
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideMapContainer();
        super.backBtnClick();

        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String key : tabFragment3s.keySet()) {
                    ConfigTaskTab3Fragment configTaskTab3Fragment = tabFragment3s.get(key);
                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    ConfigTaskTab2Fragment configTaskTab2Fragment = tabFragments.get(key);
                    configTaskTab2Fragment.unRegister();
                }
            }
        }
    }

    //缩放至图斑全显
    private void zoomToBound(ArrayList<GeoPoint> bound) {
        // The input points are WGS84. On a GCJ-02 map they are converted into a new list, so the
        // caller's list is left unchanged.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> tmpPnts = new ArrayList<GeoPoint>();
            for (GeoPoint p : bound) {
                tmpPnts.add(GCJ02Util.gps84ToGcj02Geo(p));
            }
            bound = tmpPnts;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, bound);

        //获取屏幕的上下边界
        ScreenPos pos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area ends above the panel and a further 90dp strip: 1920 - 800 - 270 = 850 px at
        // density 3. scrollLayout must be non-null here.
        ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(pos1, pos2);

        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);

    }

    //图斑平移至面板上方中心
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        //底部可移动区域
        float top = DensityUtil.getStatusBarHeight(mContext);
        ScreenPos pos1 = new ScreenPos(0, top);
        float right = DensityUtil.getScreenWidth(mContext);
        // This reads this class's maxOffset, not scrollLayout.maxOffset as zoomToBound does. With
        // a 1920 px screen, maxOffset 800 and 44dp = 132 px, bottom = 1920 - 668 = 1252.
        float bottom = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44));
        ScreenPos pos2 = new ScreenPos(right, bottom);
        // This conversion runs after the setZoom call above, so the measured span belongs to the
        // requested zoom; measuring before it would size the box for the old zoom.
        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(pos1);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(pos2);

        GeoPoint g1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos1));
        GeoPoint g2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos2));

        // p1 is the top-left and p2 the bottom-right corner of a box centred on center and one
        // visible band in size; for a band 2,000,000 E6 units tall around latitude 30,000,000, p1
        // gets 31,000,000 and p2 29,000,000. Math.abs makes the order of g1 and g2 irrelevant, and
        // the integer division drops any odd unit.
        GeoPoint p1 = new GeoPoint(center.getLatitudeE6() + Math.abs(g1.getLatitudeE6() - g2.getLatitudeE6()) / 2, center.getLongitudeE6() - Math.abs(g2.getLongitudeE6() - g1.getLongitudeE6()) / 2);
        GeoPoint p2 = new GeoPoint(center.getLatitudeE6() - Math.abs(g1.getLatitudeE6() - g2.getLatitudeE6()) / 2, center.getLongitudeE6() + Math.abs(g2.getLongitudeE6() - g1.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(p1);
        points.add(p2);

        // Fitting the box puts center in the middle of the area above the panel, and the fit may
        // change the zoom set above.
        zoomToBound(points);
    }

    @Override
    protected void addLayout() {
        // The UI is built on first use only. Later calls re-attach the same view or just make it
        // visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, lp);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);

        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

}
