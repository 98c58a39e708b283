package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.alert.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader_chq.location.LocateHelper;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.JEXLUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.VectorElementClickInfo;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Detail panel for a configured-task polygon record. It owns a vector layer on the main map, a
 * scrollable bottom panel and the satellite indicator. It also checks whether every required field
 * has a value.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon;
    private ConfigTaskTuban configTaskTuban;
    private TextView wyTitle;
    private ViewGroup snapDetailLayout;
    private ImageView backSnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout jtSnapDetail;
    private ImageView ivSync;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private ImageView ivDikuai;
    private TextView tvDikuai;
    private LinearLayout tabChid;
    private TextView tabChildTv;
    private int exitOffset;
    private LinearLayout tab2;
    private TextView tab2Tv;
    private TextView tab1Tv;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ScrollLayout scrollLayout;
    private int maxOffset;
    private RelativeLayout snapDetailWidgets;
    private LinearLayout bottomActionLayout;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private ConfigTaskGroupHelper groupHelper;
    private View dikuaiImg;
    private boolean isShowJt=false;//隐藏集体常规监测
    private AudioRecordButton audioRecordBt;
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;
    private View view_draw;
    private TextView tv_draw;
    private boolean isNewAdd;
    private Projection m_proj;
    private GeoPoint lastLoca;
    private LocationOverlay myLocationOverlay;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private LinearLayout task_2_task;
    private boolean isTaskTemplate3=false;
    private String showAudioTabName="";
    private String showWktTabName="";
    /**
     * 初始化叠加vector图层
     */
    private void initLayer() {
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                // Returning false leaves the click for other map listeners to handle.
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),
                DensityUtil.getRealHeight(mContext)*0.5f+ DensityUtil.dip2px(mContext,120)));
    }

    private void initTabInfos(List<TabTaskInfo> tabTaskInfos) {
        if(CollectionUtil.isNotEmpty(tabTaskInfos)) {
            for(TabTaskInfo tabInfo : tabTaskInfos) {
                if(CollectionUtil.isNotEmpty(tabInfo.infos)) {
                    List<TaskField> taskFields = new ArrayList<>();
                    for (TaskGroupInfo task : tabInfo.infos) {
                        // If several tabs hold f_speak or f_spot, the last such tab name is kept.
                        if(task.f_filedname.equals("f_speak")){
                            showAudioTabName=tabInfo.tabName;
                        }
                        if(task.f_filedname.equals("f_spot")){
                            showWktTabName=tabInfo.tabName;
                        }

                        // Editable control types get f_code "1" only for new records or records
                        // the current user created. Read-only and other control types keep their
                        // code.
                        if ((isNewAdd || getIsMyCreate()) &&
                                (task.f_controltype == AutoUICommom.EDITE_TYPE || task.f_controltype == AutoUICommom.MULTI_ONE_LEVEL ||
                                        task.f_controltype == AutoUICommom.SING_ONE_LEVEL ||task.f_controltype == AutoUICommom.SING_TWO_LEVEL ||
                                task.f_controltype == AutoUICommom.MULTI_TWO_LEVEL ||task.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE ||
                                        task.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL || task.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE ||
                                        task.f_controltype == AutoUICommom.TIME_TYPE || task.f_controltype == AutoUICommom.DATE_TYPE
                                ) ) {
                            task.f_code = "1";
                        }
                        if (configTaskTuban != null) {
                            for (TaskField field : configTaskTuban.getTaskFields()) {
                                // tabInfo.f_id is only set if f_id comes before the matching
                                // field, because the scan stops at the first name match.
                                if(field.f_fieldname.equals("f_id")){
                                    tabInfo.f_id=(String)field.getValue();
                                }
                                if (field.f_fieldname.equals(task.f_filedname)) {
                                    taskFields.add(field);
                                    break;
                                }
                            }
                        }
                    }
                    // The fields follow the tab's group order. Group entries with no matching task
                    // field are dropped. With no record loaded the list stays empty.
                    tabInfo.fields = taskFields;
                }
            }
        }
    }

    private void initUI() {
        // The layout is inflated only once and reused on later calls. The view lookups below run
        // again each time.
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);
        }
        backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_config_task_detail);
        scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
        jtSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.jt_snap_detail);
        //隐藏集体常规监测
        jtSnapDetail.setVisibility(View.GONE);
        if(isShowJt) {
            jtSnapDetail.setVisibility(View.VISIBLE);
        }
        tabChid = (LinearLayout) snapDetailLayout.findViewById(R.id.tab_child);
        tabChildTv = (TextView) snapDetailLayout.findViewById(R.id.tab_child_tv);
        wyTitle = (TextView) snapDetailLayout.findViewById(R.id.wyTitle);
        wjbsJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        tab2 = (LinearLayout) snapDetailLayout.findViewById(R.id.tab_2);
        tab2Tv = (TextView) snapDetailLayout.findViewById(R.id.tab_2_tv);
        tab1Tv = (TextView) snapDetailLayout.findViewById(R.id.tab_1_tv);

        iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // A single listener instance is kept, so later calls register the same object rather than
        // a new one.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null) {
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }
        snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        ivSync = (ImageView)snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        bottomActionLayout = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = (LinearLayout) snapDetailLayout.findViewById(R.id.back_photo_real);
        // The open panel height is half the real screen height plus 54dp. For example, a 2000px
        // screen at density 3 gives 1000 + 162 = 1162px. moveToCenter also depends on this value.
        maxOffset = (int)(DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        scrollLayout.setToOpen();
        bottomSaveShareBtn = (Button)snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = (Button)snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = (LinearLayout)snapDetailLayout.findViewById(R.id.bottom_action);
        task_2_task = (LinearLayout) snapDetailLayout.findViewById(R.id.task_2_task);
        //录音
        audioRecordBt= (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        ivDikuai =(ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai =(TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        view_draw = snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw =(TextView) snapDetailLayout.findViewById(R.id.tv_draw);
        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = (ImageView) snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = (TextView) snapDetailLayout.findViewById(R.id.task_detail_video_tv);
        // The widgets are positioned for the current panel state right after setToOpen, before
        // click handlers are bound.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        // The map layer is added last. Each call adds another layer to the map.
        initLayer();
    }

    /**
     * 跳转至导航界面
     */
    private void intoGuideMap(int ditu, PubDef.GwPoint gwPoint) {
        StringBuffer sb = new StringBuffer();
        Intent intent = new Intent();
        // ditu 1 uses the baidumap scheme. Any other value uses the androidamap scheme.
        if (ditu == 1) {// 调用百度导航
            boolean have = mApp.getSurveyLogic().getBaiDu(gwPoint, sb);
            // On failure sb holds the reason. It is shown as both a toast and an alert, and no
            // activity is started.
            if (!have) {
                ToastUtil.showMsg(mContext, "导航失败" + sb.toString());
                AlertUtil.showAlert(mContext, "百度导航失败" + sb.toString());
                return;
            }
            intent.setData(Uri.parse("baidumap://map/navi?location=" + gwPoint.dLat + "," + gwPoint.dLon));
        } else {// 调用高德导航
            boolean have = mApp.getSurveyLogic().getGaoDe(gwPoint, sb);
            if (!have) {
                ToastUtil.showMsg(mContext, "导航失败" + sb.toString());
                AlertUtil.showAlert(mContext, "高德导航失败" + sb.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" +
                    "&dlat=" + gwPoint.dLat +
                    "&dlon=" + gwPoint.dLon +
                    "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }


    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Any status other than these three leaves the panel where it is.
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

    private boolean isAllNotNullableFieldHasValue() {
        // With no record loaded there is nothing to validate, so the check passes.
        if (configTaskTuban == null) {
            return true;
        }else{
            List<TaskField> taskFields = configTaskTuban.getTaskFields();
            if (taskFields != null) {
                if(isTaskTemplate3){
                    // In template 3 the required flags are first reset from the TAB group
                    // definitions. This stops linkage results from an earlier call from carrying
                    // over. The linkage pass below then only ever makes fields required or
                    // optional when a condition matches.
                    List<TaskGroupInfo> tabTaskGroupInfos = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
                    if (CollectionUtil.isNotEmpty(tabTaskGroupInfos)) {
                        for (TaskGroupInfo taskField:tabTaskGroupInfos) {
                            for (TaskField databaseField:taskFields) {
                                if (taskField.f_filedname.equals(databaseField.f_fieldname)) {
                                    // f_nullable 0 means the field is required; the check at the
                                    // end of this method relies on that.
                                    databaseField.f_nullable = taskField.f_notnull;//重新给字段必填属性赋值
                                    break;
                                }
                            }
                        }
                    }
                    //联动计算字段是否必填
                    if (CollectionUtil.isNotEmpty(tabTaskGroupInfos)) {
                        for (TaskGroupInfo taskField:tabTaskGroupInfos) {
                            if(taskField.hasNotnullConnection()){
                                List<NewConnection> connections = taskField.getNewConnection();
                                for (NewConnection connection:connections) {
                                    // Each connection is evaluated on its own, so several
                                    // connections can change the same target field. The last one
                                    // applied wins.
                                    String targetFiled = connection.getTargetFiled();
                                    //必填
                                    List<NewConnection.ConditionsBean> notnullConditions = connection.getConditions();
                                    if(!TextUtils.isEmpty(targetFiled)&&CollectionUtil.isNotEmpty(notnullConditions)){
                                        boolean hasMeetCondition = false;
                                        List<NewConnection.ConditionsBean.EffectsBean> effects = null;
                                        for(NewConnection.ConditionsBean conditionsBean:notnullConditions){
                                            effects = conditionsBean.getEffects();
                                            if (CollectionUtil.isNotEmpty(effects)) {
                                                String temp = conditionsBean.getFields();
                                                // An empty field list stops the scan of this
                                                // connection's remaining conditions, and
                                                // hasMeetCondition stays false.
                                                if(TextUtils.isEmpty(temp)){
                                                    break;
                                                }
                                                String[] fileds = null;
                                                // Field names are comma-separated. For example "a,b"
                                                // gives two names and "a" gives one.
                                                if(temp.contains(",")){
                                                    fileds = temp.split(",");
                                                }else{
                                                    fileds = new String[]{temp};
                                                }
                                                Map<String, Object> jexlMap = new HashMap<>();
                                                // Names with no matching task field are left out of
                                                // the map, so the expression sees them as undefined
                                                // rather than empty.
                                                for (String filedName:fileds) {
                                                    for (TaskField field : configTaskTuban.getTaskFields()) {
                                                        if (filedName.equals(field.f_fieldname)) {
                                                            jexlMap.put(filedName, field.value);
                                                            break;
                                                        }
                                                    }
                                                }
                                                boolean isConditionMeet = JEXLUtil.parseResult(conditionsBean.getCondition(), jexlMap);
                                                // The first matching condition wins. Its effects are
                                                // the ones applied below, because effects still
                                                // holds that condition's list.
                                                if(isConditionMeet){
                                                    hasMeetCondition = true;
                                                    break;
                                                }
                                            }
                                        }

                                        //根据联动设置变量
                                        for(NewConnection.ConditionsBean.EffectsBean effectsBean:effects){//可能多个效果都指向同一字段
                                            if(hasMeetCondition){
                                                int required = effectsBean.getRequired();
                                                String effectTargetField = effectsBean.getTargetFiled();
                                                for (TaskField taskField2:taskFields
                                                        ) {
                                                    if(effectTargetField.equals(taskField2.f_fieldname)){
                                                        // required 1 makes the field mandatory (f_nullable
                                                        // 0); any other value makes it optional.
                                                        taskField2.f_nullable=required==1?0:1;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // f_shape1 is never checked here. Hidden fields and fields not stored as text are
                // also skipped.
                for (TaskField field : taskFields) {
                    if (!field.f_fieldname.equals("f_shape1") &&
                            field.f_nullable == 0 && field.isVisible && field.isTextInDb()) {
                        String val = "";
                        // A null value counts as empty. Non-string values are judged by their
                        // String.valueOf text.
                        if (field.getValue() == null) {
                            val = "";
                        } else {
                            val = String.valueOf(field.getValue());
                        }
                        if (TextUtils.isEmpty(val)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 定位
     *
     * @return 是否成功跳转地图成功
     */
    private boolean locate(boolean zoom) {
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        AtomicInteger locWarnType = new AtomicInteger();
        LocateHelper.locateWithWarnType(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(), mApp.getWoncanlocation(), 60000L,
                mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Warn type 3 means no position, so nothing moves and false is returned. Type 1 only warns
        // and still centres. Toasts appear only when zoom is requested.
        if (locWarnType.get() == 3) {
            if (zoom) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        if (locWarnType.get() == 1) {
            if (zoom)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }
        MapPos curmapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint cp = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(curmapPos));//当前中心点
        if (lastLoca != null) {
            //定位点与上一次差距较大的话也会放大到16级
            if (Math.abs(lastLoca.getLongitudeE6() - cp.getLongitudeE6()) > 10
                    || Math.abs(lastLoca.getLatitudeE6() - cp.getLatitudeE6()) > 10) {
                zoomToCenter(myLocationOverlay.getCenterPoint(), 16f);
                curmapPos = ((MainActivity) mContext).getMapView().getFocusPos();
                lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(curmapPos));//当前中心点
            }
        } else {
            zoomToCenter(myLocationOverlay.getCenterPoint(), 16f);
            lastLoca = cp;
        }
        return true;
    }

    /**
     * 移动到屏幕中心
     */
    private void moveToCenter(GeoPoint geoPoint) {
        // The point is converted to GCJ-02 before any screen math when the app runs in that
        // coordinate system.
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }
        //上面是屏幕坐标 下面是经纬度坐标
        ScreenPos screenPos_lt = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos_rb = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos mapPos_lt = ((MainActivity) mContext).getMapView().screenToMap(screenPos_lt);
        MapPos mapPos_rb = ((MainActivity) mContext).getMapView().screenToMap(screenPos_rb);
        GeoPoint geoPoint_lt = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos_lt));
        GeoPoint geoPoint_rb = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos_rb));
        // This screen row is the top edge of the opened panel: the screen height minus (maxOffset
        // - 44dp).
        ScreenPos screenPos_lb = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos mapPos_lb = ((MainActivity) mContext).getMapView().screenToMap(screenPos_lb);
        GeoPoint geoPoint_lb = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos_lb));
        int iH = geoPoint.getLongitudeE6();
        float lat = geoPoint.getLatitudeE6();
        // This shifts the focus so the point sits in the middle of the map area above the open
        // panel, not in the middle of the whole screen. The formula reduces to lat + (rb - lb) /
        // 2. For example, with lt 30,010,000, rb 29,990,000, lb 30,000,000 and lat 30,000,000 it
        // gives 30,000,000 - 10,000 + 5,000 = 29,995,000. The focus moves south, so the point
        // shows higher on screen.
        int iV = (int) ((geoPoint_rb.getLatitudeE6() - geoPoint_lt.getLatitudeE6()) * 1.0f / 2.0f + lat
                - (geoPoint_lb.getLatitudeE6() - geoPoint_lt.getLatitudeE6()) * 1.0f / 2.0f);
        GeoPoint geoPoint_new = new GeoPoint(iV, iH);
        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint_new)), 0.5f);
    }
}
