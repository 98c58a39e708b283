/*
 * Runs the map page. It inflates the button layout, builds ten thematic vector layers and a
 * separate ZCQY layer, sets up the base map through MapHelper, and centres the map on the
 * account's area. The locate, area and business buttons act directly. The other buttons first
 * check that user file data is initialised, then call the OnMapMgrListener, which must be set
 * before they are pressed. A broadcast receiver registered in the constructor drives the task
 * button's red dot and is released by unregisterReceiver. setLocate combines LocationService fixes
 * with MapHelper's overlay through LocateHelper.
 */
package com.garralin.cloudquery_leader_chq.mgr;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BusinessActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.Account;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.interestpoint.db.InterestPointMgr;
import com.garralin.cloudquery_leader_chq.location.LocateHelper;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.location.LocationService;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import garralin.tdtlibrary.util.NetworkUtil;

/**
 * 地图页：地图上的按钮、底图切换、专题图层与定位
 */
public class MapMgr {
    // 专题图层，下标即 showMap 参数的顺序；其余下标的图层（任务等）本地没有数据，保持为空
    private static final int LAYER_CLOUD = 0;
    /**
     * Index of the saved-points layer, which refreshIntpointsOnMapLayer redraws.
     */
    private static final int LAYER_INTPOINT = 1;
    /**
     * Length of layers and layerShown; showMap takes exactly this many flags.
     */
    private static final int LAYER_COUNT = 10;
    // setStateShow 的状态：6 地图，7 任务
    private static final int STATE_TASK = 7;

    /**
     * Implemented by the hosting screen. Each hideMapShow method and onIntersetClick runs when its
     * button is pressed, after checkInitFileData; initFileData runs from checkInitFileData itself.
     */
    public interface OnMapMgrListener {
        void hideMapShowIntelligentSurvey();

        void hideMapShowTask();

        void hideMapShowCloud();

        void hideMapShowUser();

        void hideMapShowPlatform();

        void initFileData();

        void onIntersetClick();
    }

    // 已初始化用户数据（需要存储权限）
    public boolean isInitFileData;

    private final Activity activity;
    private final SurveyApp app;
    private final MapView mapView;
    private final View layout;
    /**
     * All ten layers exist from construction, shown or not, so their data sources can be filled
     * while they are hidden.
     */
    private final VectorLayer[] layers = new VectorLayer[LAYER_COUNT];
    /**
     * Records which layers are in the MapView, so showLayer adds or removes each one only on a
     * change; all start false.
     */
    private final boolean[] layerShown = new boolean[LAYER_COUNT];
    // ZCQY 业务的图层
    private final VectorLayer zcqyLayer;
    private BroadcastReceiver taskMsgReceiver;
    private MapHelper mapHelper;
    private OnMapMgrListener listener;
    /**
     * Inputs for the red dot: the daily-task flag is cleared by the task button, and the
     * config-task flag is recomputed from stored tasks.
     */
    private boolean newDczfTask;
    private boolean newConfigTask;

    public MapMgr(Activity activity, ViewGroup container) {
        this.activity = activity;
        app = (SurveyApp) activity.getApplication();
        mapView = activity.findViewById(R.id.map_view);
        layout = LayoutInflater.from(activity).inflate(R.layout.layout_map, container, false);
        container.addView(layout);
        Projection projection = mapView.getOptions().getBaseProjection();
        for (int i = 0; i < LAYER_COUNT; i++) {
            // Each layer gets its own local data source in the base projection with a k-d tree
            // index.
            layers[i] = new VectorLayer(new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE));
        }
        zcqyLayer = new VectorLayer(new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE));
        // The base map goes in first; showMap then appends the thematic layers above it.
        initOnlineMap();
        // 默认图层：前七个显示
        showMap(true, true, true, true, true, true, true, false, false, false);
        // 地图中心先放在当前账号的区域中心
        Account account = app.getMyAccount();
        // If either coordinate is zero, the centre is treated as missing and the map keeps its
        // default view.
        if (account.dCenterLat != 0 && account.dCenterLon != 0) {
            moveTo(account.dCenterLon, account.dCenterLat, 10);
        }
        initButtons();

        // 新的日常任务和配置化任务消息，在任务按钮上提示
        taskMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter below admits only this action and new.msg.config, so the else branch
                // handles config messages by recounting stored tasks.
                if ("new.msg.dczf".equals(intent.getAction())) {
                    newDczfTask = true;
                    refreshTaskNewView();
                } else {
                    refreshConfigTaskNewView();
                }
            }
        };
        IntentFilter filter = new IntentFilter("new.msg.dczf");
        filter.addAction("new.msg.config");
        // Registered on the activity, so unregisterReceiver must run before the activity is
        // destroyed.
        activity.registerReceiver(taskMsgReceiver, filter);
        refreshOfflineTips();
    }

    private void initButtons() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClick(v.getId());
            }
        };
        // One shared listener for all nine buttons; onButtonClick tells them apart by view id.
        int[] ids = {R.id.map_btn_task, R.id.map_btn_cloud, R.id.map_btn_intelligent, R.id.map_btn_platform,
                R.id.map_btn_user, R.id.map_btn_interest, R.id.map_btn_business, R.id.map_btn_locate, R.id.map_btn_loc_area};
        for (int id : ids) {
            layout.findViewById(id).setOnClickListener(click);
        }
    }

    private void onButtonClick(int id) {
        // Locate, area and business work without user file data, so they return before
        // checkInitFileData.
        if (id == R.id.map_btn_locate) {
            setLocate(0);
            return;
        }
        if (id == R.id.map_btn_loc_area) {
            Account account = app.getMyAccount();
            // Unlike the constructor, this moves even when the account centre is zero.
            moveTo(account.dCenterLon, account.dCenterLat, 10);
            return;
        }
        if (id == R.id.map_btn_business) {
            // 切换业务：BusinessActivity 保存所选业务后返回
            activity.startActivity(new Intent(activity, BusinessActivity.class));
            return;
        }
        // Runs before every listener callback, so the first such press after storage permission is
        // granted initialises the data.
        checkInitFileData();
        if (id == R.id.map_btn_task) {
            // Only the daily-task flag is cleared; the config flag stays until
            // refreshConfigTaskNewView recounts it.
            newDczfTask = false;
            refreshTaskNewView();
            setStateShow(STATE_TASK);
            listener.hideMapShowTask();
        } else if (id == R.id.map_btn_cloud) {
            listener.hideMapShowCloud();
        } else if (id == R.id.map_btn_intelligent) {
            listener.hideMapShowIntelligentSurvey();
        } else if (id == R.id.map_btn_platform) {
            listener.hideMapShowPlatform();
        } else if (id == R.id.map_btn_user) {
            listener.hideMapShowUser();
        } else if (id == R.id.map_btn_interest) {
            listener.onIntersetClick();
        }
    }

    /** 启动时没有存储权限而未初始化的用户数据，授权后在第一次使用时初始化 */
    private void checkInitFileData() {
        // Without the permission nothing happens, and the next button press checks again.
        if (!isInitFileData && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isInitFileData = true;
            listener.initFileData();
        }
    }

    public void setOnMapMgrListener(OnMapMgrListener listener) {
        this.listener = listener;
    }

    /** 地图页的状态：任务页打开时任务按钮为选中 */
    public void setStateShow(int state) {
        // Any state other than STATE_TASK, such as 6 for the map, clears the selection.
        layout.findViewById(R.id.map_btn_task).setSelected(state == STATE_TASK);
    }

    public MapHelper getMapHelper() {
        return mapHelper;
    }

    public void initOnlineMap() {
        if (mapHelper == null) {
            // Created once and reused, so later calls keep the same MapHelper and its location
            // overlay.
            mapHelper = new MapHelper(mapView);
        }
        mapHelper.showBaseMap(MapHelper.MAP_VEC);
    }

    public int getCurMapType() {
        // The constructor always creates mapHelper through initOnlineMap, so this and the show
        // methods below can use it directly.
        return mapHelper.getCurMapType();
    }

    public void showOnlineMapVec() {
        mapHelper.showBaseMap(MapHelper.MAP_VEC);
    }

    public void showOnlineMapImg() {
        mapHelper.showBaseMap(MapHelper.MAP_IMG);
    }

    public void showGoogleMapStreet() {
        mapHelper.showBaseMap(MapHelper.MAP_GOOGLE_STREET);
    }

    public void showTdtOfflineMapImg() {
        mapHelper.showBaseMap(MapHelper.MAP_TDT_OFFLINE_IMG);
    }

    /** 十个专题图层依次显示或移除 */
    public void showMap(boolean show0, boolean show1, boolean show2, boolean show3, boolean show4, boolean show5,
                        boolean show6, boolean show7, boolean show8, boolean show9) {
        // Example: showMap(true, false, ...) adds layer 0 if it is absent and removes layer 1 if
        // it is present; layers already in the wanted state are left alone.
        boolean[] shows = {show0, show1, show2, show3, show4, show5, show6, show7, show8, show9};
        boolean any = false;
        for (int i = 0; i < LAYER_COUNT; i++) {
            showLayer(i, shows[i]);
            any |= shows[i];
        }
        // 地图重新显示时，页面隐藏的按钮也回来
        if (any) {
            // A call with all flags false leaves buttons hidden by the hide methods still hidden.
            for (int id : new int[]{R.id.map_btn_locate, R.id.map_btn_loc_area, R.id.map_btn_sobot}) {
                layout.findViewById(id).setVisibility(View.VISIBLE);
            }
        }
    }

    private void showLayer(int index, boolean show) {
        // Skipping an unchanged state keeps a layer from being added twice or removed while
        // absent.
        if (show == layerShown[index]) {
            return;
        }
        layerShown[index] = show;
        if (show) {
            // Appended, so a layer shown later draws above the layers shown earlier.
            mapView.getLayers().add(layers[index]);
        } else {
            mapView.getLayers().remove(layers[index]);
        }
    }

    /** ZCQY 业务的图层只在该业务下显示 */
    public void showZcqy(String permission) {
        // Removed on every call first, so repeated calls never add the layer twice.
        mapView.getLayers().remove(zcqyLayer);
        if ("ZCQY".equals(permission)) {
            mapView.getLayers().add(zcqyLayer);
        }
    }

    /**
     * 定位并把地图移到我的位置
     *
     * @param sender 0 为点定位按钮，提示定位结果；-1 为自动定位，不提示
     */
    public void setLocate(int sender) {
        LocationService service = app.getLocationService();
        // Filled by LocateHelper.locate; only codes 3 and 1 change what happens below.
        AtomicInteger status = new AtomicInteger();
        LocationOverlay overlay = mapHelper.getLocationOverlay();
        LocateHelper.locate(overlay, Common.IS_LOCATE_BY_CELL, service.getLocation(), service.getWoncanLocation(),
                60000L, service.getLocationTime(), 200, status);
        if (status.get() == 3) {
            if (sender == 0) {
                ToastUtil.showMsg(activity, "暂未定位到您的位置");
            }
            return;
        }
        // A stale result still moves the map, with a warning only when the button was pressed.
        if (status.get() == 1 && sender == 0) {
            ToastUtil.showMsg(activity, "未获取到最新位置，请在开阔处重新定位！");
        }
        // Every code except 3 leaves a position on the overlay, so getMyLocation is not null here.
        // Dividing micro-degrees by 1e6 gives degrees, and the map zooms to 16.
        moveTo(overlay.getMyLocation().getLongitudeE6() / 1e6, overlay.getMyLocation().getLatitudeE6() / 1e6, 16);
    }

    private void moveTo(double lon, double lat, float zoom) {
        // Zoom and focus both take 0.5 as their last argument; the focus is converted from WGS84
        // into the base projection.
        mapView.setZoom(zoom, 0.5f);
        mapView.setFocusPos(mapView.getOptions().getBaseProjection().fromWgs84(new MapPos(lon, lat)), 0.5f);
    }

    /** 方向传感器，定位服务用它给定位点加朝向 */
    public Sensor getSensor() {
        SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Null on devices without an orientation sensor; LocationService.setSensor then registers
        // nothing.
        return manager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void hideLocBtn() {
        layout.findViewById(R.id.map_btn_locate).setVisibility(View.GONE);
    }

    public void hideLocAreaBtn() {
        layout.findViewById(R.id.map_btn_loc_area).setVisibility(View.GONE);
    }

    public void hideSobotBtn() {
        layout.findViewById(R.id.map_btn_sobot).setVisibility(View.GONE);
    }

    /** 离线登录或没有网络时在地图顶部提示 */
    public void refreshOfflineTips() {
        // Offline login takes priority over a missing network. When online and connected the tip
        // is null and the view is hidden.
        String tip = !app.isOnlineLogin() ? "离线登录，部分功能不可用"
                : !NetworkUtil.isNetworkConnected(activity) ? "当前网络不可用" : null;
        TextView tips = layout.findViewById(R.id.map_offline_tips);
        tips.setText(tip);
        tips.setVisibility(tip == null ? View.GONE : View.VISIBLE);
    }

    /** 地图页不显示消息数，无需刷新 */
    public void refreshMsgView() {
    }

    /** 收藏点图层按本地保存的兴趣点重画 */
    public void refreshIntpointsOnMapLayer() {
        List<InterestBean.InterestPointBean> points = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        // If reading fails, the layer keeps its old markers; it is cleared and redrawn only after
        // a successful read.
        if (!InterestPointMgr.getInstance(activity).getAllPoints(points, err)) {
            ToastUtil.showMsg(activity, "读取兴趣点失败：" + err);
            return;
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setColor(new Color(0xFFE53935));
        builder.setSize(16);
        MarkerStyle style = builder.buildStyle();
        Projection projection = mapView.getOptions().getBaseProjection();
        // Fills the data source whether or not layer 1 is currently shown.
        LocalVectorDataSource dataSource = layers[LAYER_INTPOINT].getDataSource();
        dataSource.clear();
        for (InterestBean.InterestPointBean point : points) {
            dataSource.add(new Marker(projection.fromWgs84(new MapPos(point.getLon(), point.getLat())), style));
        }
    }

    /** 任务图层的内容不在本地数据中，没有可重画的 */
    public void taskLayerReciverRefresh(String taskType) {
    }

    /** 任务按钮的红点：有新的日常任务消息，或有未打开过的新配置化任务 */
    public void refreshTaskNewView() {
        layout.findViewById(R.id.map_task_new).setVisibility(newDczfTask || newConfigTask ? View.VISIBLE : View.GONE);
    }

    public void refreshConfigTaskNewView() {
        // Recomputed from scratch: true if any stored config task has isNewMsg equal to 1.
        newConfigTask = false;
        for (LownerConfigInfo info : AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask()) {
            newConfigTask |= info.isNewMsg == 1;
        }
        refreshTaskNewView();
    }

    /**
     * 新增云查询：范围画在云查询图层上并移到它，再打开云查询页
     *
     * @param wkt 范围（WGS84 经纬度）
     */
    public void addNewCloudQuery(String wkt) {
        Geometry geometry;
        try {
            // Example: POLYGON((0 0, 1 0, 1 1, 0 0)) parses to one polygon; unparsable text shows
            // a toast and leaves the layer unchanged.
            geometry = new WKTReader().read(wkt);
        } catch (ParseException e) {
            ToastUtil.showMsg(activity, "云查询范围有误：" + e.getMessage());
            return;
        }
        LocalVectorDataSource dataSource = layers[LAYER_CLOUD].getDataSource();
        // Each new query replaces the previous area on the cloud layer.
        dataSource.clear();
        PolygonStyleBuilder style = new PolygonStyleBuilder();
        style.setColor(new Color(0x551E6FD9));
        LineStyleBuilder line = new LineStyleBuilder();
        line.setColor(new Color(0xFF1E6FD9));
        line.setWidth(2);
        style.setLineStyle(line.buildStyle());
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            // Only polygon parts are drawn. A single polygon counts as one part, a multipolygon
            // draws each part, and points or lines are skipped.
            if (!(geometry.getGeometryN(i) instanceof com.vividsolutions.jts.geom.Polygon)) {
                continue;
            }
            com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geometry.getGeometryN(i);
            // Interior rings are passed as holes, so the fill leaves them empty.
            MapPosVectorVector holes = new MapPosVectorVector();
            for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                holes.add(toPoses(polygon.getInteriorRingN(h)));
            }
            dataSource.add(new Polygon(toPoses(polygon.getExteriorRing()), holes, style.buildStyle()));
        }
        // Turns the cloud layer on even if showMap had hidden it, and updates layerShown to match.
        showLayer(LAYER_CLOUD, true);
        Envelope envelope = geometry.getEnvelopeInternal();
        Projection projection = mapView.getOptions().getBaseProjection();
        // The envelope's two corners are converted separately, and the bounds are fitted to the
        // view's current width and height.
        mapView.moveToFitBounds(new MapBounds(projection.fromWgs84(new MapPos(envelope.getMinX(), envelope.getMinY())),
                        projection.fromWgs84(new MapPos(envelope.getMaxX(), envelope.getMaxY()))),
                new ScreenBounds(new ScreenPos(0, 0), new ScreenPos(mapView.getWidth(), mapView.getHeight())), false, 0.5f);
        listener.hideMapShowCloud();
    }

    /**
     * x is taken as longitude and y as latitude. Every ring coordinate is converted, including the
     * closing point that repeats the first.
     */
    private MapPosVector toPoses(LineString ring) {
        Projection projection = mapView.getOptions().getBaseProjection();
        MapPosVector poses = new MapPosVector();
        for (Coordinate c : ring.getCoordinates()) {
            poses.add(projection.fromWgs84(new MapPos(c.x, c.y)));
        }
        return poses;
    }

    public void unregisterReceiver() {
        // 可能被调用两次，只注销一次
        if (taskMsgReceiver != null) {
            activity.unregisterReceiver(taskMsgReceiver);
            taskMsgReceiver = null;
        }
    }
}
