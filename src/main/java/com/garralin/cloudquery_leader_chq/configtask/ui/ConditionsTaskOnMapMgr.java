/*
 * Draws the condition missions returned for a bizId on the map as polygons, lines or points, each
 * with a text label, shows a mission's details when it is tapped, and releases the selected
 * mission. setData locates the user, fetches the mission list on a worker thread, and posts
 * POLYGON_DATA to mHandler, which draws every mission into the two vector layers built by
 * initLayer. Taps on the shape layer collect matching missions; one match opens the detail panel
 * directly, and several open a chooser dialog first. Detail loading and release also run on worker
 * threads and report back through mHandler, with a boolean flag and the shared mStrErr buffer
 * carrying each outcome. addLayout, reached through showLayout, must run before setData, because
 * drawing writes into data sources that only initUI creates.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConditionsMission;
import com.garralin.cloudquery_leader_chq.dialog.CountdownDialog;
import com.garralin.cloudquery_leader_chq.location.LocateHelper;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.GeometryUtil;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.ViewUtil;
import com.garralin.cloudquery_leader_chq.view.MissionChooserDialog;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.wyjz.bean.PolygonFillStyle;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 详情界面处理
 *
 */
public class ConditionsTaskOnMapMgr extends BaseDetailMgr {

    private static final String TAG = "TaskOnMapMgr";

    /**
     * Message codes handled by mHandler: POLYGON_CLICK comes from the tap listener on the UI side,
     * and the other three are posted by worker threads once their request returns.
     */
    private static final int POLYGON_CLICK = 1;// 图斑点击
    private static final int POLYGON_DATA = 2;// 图斑数据加载完成
    private static final int POLYGON_DETAILS = 3;// 详情数据加载完成
    private static final int POLYGON_RELEASE = 4;// 下发完成

    private PolygonFillStyle mPolygonFillStyle = PolygonFillStyle.NONE;

    private TextView gps_status_tv;
    private ImageView gps_status_iv;

    private ViewGroup mTaskOnMapLayout;

    private ConditionsMission mConditionsMission;
    /**
     * Missions loaded for m_bizId. A tapped element's "polygon" metadata id is looked up in this
     * list by getConditionsMissionById.
     */
    private List<ConditionsMission> mLayerConditionsMissionList = new ArrayList<>();
    /**
     * Missions collected during one tap, with no id added twice. It is emptied when a mission is
     * shown or when the chooser dialog closes, so the next tap starts from an empty list.
     */
    private List<ConditionsMission> mClickedConditionsMissionList = new ArrayList<>();
    private List<String> detailsList = new ArrayList<>();
    private ImageView top_back;
    private View viewConditionsJc;
    private ImageView snap_detail_iv_locate;
    private RecyclerView conditions_list_rv;
    private View conditions_task_release;
    private ProgressDialog mProgressDialog;
    private com.wenld.multitypeadapter.CommonAdapter<String> commonAdapter;
    private Context context;
    private LocationOverlay myLocationOverlay;
    /**
     * Each flag is written by a worker thread just before it posts its message, and is read by
     * mHandler to choose between the error toast and the success path.
     */
    private boolean isConditionsList,isConditionsDetails,isReleaseConditions;
    /**
     * Kept so the locate button can call setData again with the same id.
     */
    private String m_bizId;
    /**
     * Pixel height set in showConditionsMission just before moveToCenter reads it, so it must be
     * computed first.
     */
    private int maxOffset;

    /**
     * 图斑点击事件监听类
     *
     */
    public class OnPolygonClickListener extends VectorElementEventListener {
        /**
         * Runs once for each selected element under a tap. Each call adds the element's mission if
         * it is known and not yet collected. Only the call that sees no more selected elements
         * posts POLYGON_CLICK, so the handler sees the whole set of missions for that tap.
         */
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            boolean isStopClick = true;

            VectorElement element = clickInfo.getVectorElement();
            if (element != null) {
                // The id comes from the "polygon" metadata that addPolygonOverlay and
                // showLineAndPoint attach to drawn shapes. Elements in the text layer are not in
                // this listener's layer.
                String id = element.getMetaDataElement("polygon").getString()
                        .trim();
                ConditionsMission task = getConditionsMissionById(mLayerConditionsMissionList, id);// 找到点击的对象
                if (task != null
                        && !isConditionsMissionContained(
                        mClickedConditionsMissionList, id)) {
                    mClickedConditionsMissionList.add(task);// 将点击的对象添加到结果的数组中
                }
            }

            if (!clickInfo.haveMoreSelected()) {
                mHandler.sendEmptyMessage(POLYGON_CLICK);
            }

            // Returns false while more selected elements remain, so the remaining ones are still
            // reported to this listener.
            isStopClick = (clickInfo.haveMoreSelected()) ? false : true;

            return isStopClick;
        }
    }

    /**
     * Created with no explicit Looper, so it handles messages on the thread that constructs this
     * manager. Worker results therefore reach the views only through here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POLYGON_CLICK:
                    // An empty list means the tap matched no loaded mission, so nothing is shown.
                    if (mClickedConditionsMissionList == null
                            || mClickedConditionsMissionList.size() == 0){
                    } else if (mClickedConditionsMissionList.size() == 1) {
                        showConditionsMission(mClickedConditionsMissionList.get(0));
                    } else {
                        chooseConditionsMission();
                    }
                    break;
                case POLYGON_DATA:
                    // The progress dialog is dismissed whether loading succeeded or failed, before
                    // either the toast or the drawing.
                    if (mProgressDialog != null){
                        mProgressDialog.dismiss();
                    }
                    if(!isConditionsList){
                        ToastUtil.showMsg(context,"获取数据失败!"+mStrErr.toString());
                    }else{
                        addConditionsMissionOverlays();
                    }
                    break;
                case POLYGON_DETAILS:
                    if(!isConditionsDetails){
                        ToastUtil.showMsg(context,"获取数据失败!"+mStrErr.toString());
                    }else{
                        // The list was filled on the worker thread and arrives as msg.obj. It
                        // replaces detailsList before setDetailsData binds it.
                        detailsList = (List<String>) msg.obj;
                        setDetailsData();
                    }
                    break;
                case POLYGON_RELEASE:
                    if(!isReleaseConditions){
                        ToastUtil.showMsg(context,"任务下发失败!"+mStrErr.toString());
                    }else{
                        final CountdownDialog countdownDialog = new CountdownDialog(mContext, String.valueOf(60), 2);
                        countdownDialog.setCancelable(false);
                        countdownDialog.setCanceledOnTouchOutside(false);
                        countdownDialog.show();
                        // The countdown dialog cannot be cancelled by the user, so this 4000 ms
                        // timer, observed on the main thread, is what closes it.
                        Observable.timer(4000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                countdownDialog.dismiss();
                            }
                        });
                        viewConditionsJc.setVisibility(View.GONE);
                        if (mConditionsMission != null){
                            // A mission with status 1 becomes 2 once released. The restyle colour
                            // 0xffffcc00 is the same ARGB value as the -13312 that addSingleJctb
                            // uses for a status other than 1, so a released shape looks like one
                            // that was already released.
                            if (mConditionsMission.status == 1) mConditionsMission.status = 2;
                            setPolygonStyle(0xffffcc00, mConditionsMission.vectorElement);
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    private Projection mProj = null;
    /**
     * Two data sources keep shapes and labels in separate layers, and only the shape layer gets
     * the click listener.
     */
    private LocalVectorDataSource m_vdsPolygon = null;// 图斑
    private LocalVectorDataSource m_vdsText = null;// 裁减文本标注
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    /**
     * Error text written by every request made from this class, and appended to each failure
     * toast.
     */
    private StringBuffer mStrErr = new StringBuffer();

    public ConditionsTaskOnMapMgr(Context context, ViewGroup uiContainer,
                                  PageManager pageManager) {
        super(context, uiContainer, pageManager);

        // The context must be a MainActivity, since the map projection and the map view are taken
        // from it here and in later calls.
        mProj = ((MainActivity) context).getBaseProjection();
        this.context = context;
    }

    @Override
    protected void addLayout() {
        // initUI runs only when no layout exists, which includes the first show and any show after
        // destroyLayout. That way the views and layers are rebuilt after they were torn down.
        if (!ViewUtil.checkViewAdded(mUiContainer, mTaskOnMapLayout)) {
            if (mTaskOnMapLayout == null){
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mUiContainer.addView(mTaskOnMapLayout, params);
        } else {
            mTaskOnMapLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) mContext).hideSobotButton();

    }

    @Override
    protected boolean isVisible() {
        return mTaskOnMapLayout != null && mTaskOnMapLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void backBtnClick() {
        // The first back press only closes an open detail panel. A second press tears everything
        // down and returns to the default layers.
        if (viewConditionsJc.getVisibility() == View.VISIBLE){
            viewConditionsJc.setVisibility(View.GONE);
            return;
        }
        destroyLayout();
        ((MainActivity)mContext).showDefaultLayers();
        ((MainActivity)mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Nulling the layout makes the next addLayout inflate it again and build fresh layers
        // through initUI.
        if (mTaskOnMapLayout != null) {
            mUiContainer.removeView(mTaskOnMapLayout);
            mTaskOnMapLayout = null;
        }

        // 清空任务对象
        m_vdsPolygon.clear();
        m_vdsText.clear();
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        mClickedConditionsMissionList.clear();
        mProgressDialog = null;

    }

    @Override
    public void hiddenLayout() {
        // The layers are taken off the map but their references are kept, so showLayoutFromStack
        // can add the same layers back with their shapes.
        if (mTaskOnMapLayout != null) {
            mTaskOnMapLayout.setVisibility(View.GONE);
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

    }

    @Override
    public void showLayoutFromStack() {
        // Re-adds the layers kept by hiddenLayout and refreshes the GPS status views, which are
        // shown again by addLayout.
        addLayout();

        // 添加到地图界面上
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerText);
        }

        GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);

    }

    // 设置地图任务界面信息
    public void setData(String bizId) {
        // The null checks let this run after destroyLayout has dropped the sources, although
        // drawing afterwards needs the sources rebuilt by addLayout.
        if (m_vdsPolygon != null){
            m_vdsPolygon.clear();
        }
        if (m_vdsText != null){
            m_vdsText.clear();
        }
        m_bizId = bizId;
        // Centres the map on the current location at zoom 15 before loading, unless locating
        // reports result 3.
        setLocate(0);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        // 加载所有任务信息
        mProgressDialog.setTitle("数据加载中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                double gps_bd_x = 0;
                double gps_bd_y = 0;
                if (myLocationOverlay != null && myLocationOverlay.getMyLocation() != null){
                    // Location is stored in E6 integers. For example, 30123456 / 1000000 gives
                    // 30.123456 degrees, and longitude and latitude stay 0 when no fix is
                    // available.
                    gps_bd_y =  myLocationOverlay.getMyLocation().getLatitudeE6()*1.0 / 1000000;
                    gps_bd_x =  myLocationOverlay.getMyLocation().getLongitudeE6()*1.0 / 1000000;
                }
                // Fills mLayerConditionsMissionList on the worker thread. The handler reads the
                // list only after POLYGON_DATA arrives.
                isConditionsList = mApp.getSurveyLogic().getConditionsList(mLayerConditionsMissionList,bizId,gps_bd_y,gps_bd_x,mStrErr);
                // 通知加载图斑数据
                mHandler.sendEmptyMessage(POLYGON_DATA);
            }
        });
    }

    /**
     * Looks up the views, hides the detail panel until a mission is shown, then wires the clicks
     * and builds the map layers.
     */
    private void initUI() {
        mTaskOnMapLayout = (ViewGroup) mInflater.inflate(R.layout.conditions_task_tb_map_layout, null);
        gps_status_tv = mTaskOnMapLayout.findViewById(R.id.gps_status_tv);
        gps_status_iv = mTaskOnMapLayout.findViewById(R.id.gps_status_iv);
        top_back = mTaskOnMapLayout.findViewById(R.id.back_config_task_detail);
        snap_detail_iv_locate = mTaskOnMapLayout.findViewById(R.id.snap_detail_iv_locate);
        viewConditionsJc = mTaskOnMapLayout.findViewById(R.id.view_conditions_jc);
        conditions_list_rv = mTaskOnMapLayout.findViewById(R.id.conditions_list_rv);
        conditions_task_release = mTaskOnMapLayout.findViewById(R.id.conditions_task_release);
        conditions_list_rv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        viewConditionsJc.setVisibility(View.GONE);
        initClick();
        initLayer();
    }

    private void initClick() {
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        snap_detail_iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setData(m_bizId);
            }
        });
        conditions_task_release.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Releases the mission last shown by showConditionsMission. A status of 1 releases
                // straight away, and any other status first asks for confirmation.
                if (mConditionsMission.status != 1) {
                    // 已下发过的图斑需确认后再次下发
                    ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, "该图斑已下发，是否再次下发？", 2);
                    confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dialog) {
                            dialog.dismiss();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    // Both branches run the same release call on a worker thread,
                                    // and POLYGON_RELEASE reports the result back to the handler.
                                    isReleaseConditions = mApp.getSurveyLogic().releaseConditions(mConditionsMission.bizId, mConditionsMission.id, mStrErr);
                                    mHandler.sendEmptyMessage(POLYGON_RELEASE);
                                }
                            });
                        }

                        @Override
                        public void onCancel(ConfirmDialog dialog) {
                            dialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                    confirmDialog.setSize(0.85, 0.22);
                } else {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            isReleaseConditions = mApp.getSurveyLogic().releaseConditions(mConditionsMission.bizId, mConditionsMission.id, mStrErr);
                            mHandler.sendEmptyMessage(POLYGON_RELEASE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 按顺序添加
     */
    private void addConditionsMissionOverlays() {
        // Missions are drawn in list order, so later shapes are added after earlier ones in the
        // same data source.
        for (ConditionsMission item : mLayerConditionsMissionList) {
            addSingleJctb(item);
        }
    }

    /**
     * 添加单个多边形
     *
     * @param jc
     */
    private void addSingleJctb(ConditionsMission jc) {
        // A status of 1 uses fill -65536, and every other status uses -13312. showLineAndPoint
        // picks the same two values.
        int fill = -13312;
        if (jc.status == 1){
            fill = -65536;
        }
        addPolygonOverlay(jc,fill);

    }

    /**
     * 添加一个任务的多边形
     *
     * @param jc
     */
    private void addPolygonOverlay(ConditionsMission jc, int fill) {
        // A missing shape shows a toast and skips the mission, label included. A WKT parse failure
        // further down also skips the label.
        if (jc.shape == null){
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        // "LINESTRING" matches LINESTRING and MULTILINESTRING, and "POINT" also matches MULTIPOINT.
        // Everything else is parsed as WKT for polygons.
        if (jc.shape.contains("LINESTRING") || jc.shape.contains("POINT")) {
            showLineAndPoint(jc.shape, jc);
        } else { // 面
            // Only polygon WKT is parsed here. Lines and points go through showLineAndPoint, which
            // turns the WKT into WKB first.
            WKTReader reader = new WKTReader();
            Geometry mGeo = null;
            try {
                mGeo = reader.read(jc.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(mProj, mGeo,
                    null, 0x00FF0000, fill);
            // A geometry can yield several polygons, and all are added to the layer. Only the
            // first carries the "polygon" id and becomes the mission's vectorElement, so it is the
            // part that responds to taps and gets restyled on release.
            if (polyList != null && polyList.size() > 0) {
                for (Polygon poly : polyList) {
                    m_vdsPolygon.add(poly);
                }
                jc.vectorElement = polyList.get(0);
                polyList.get(0).setMetaDataElement("polygon", new Variant(jc.id));
            }
        }
        addTextOverlay(jc);
    }

    private void addTextOverlay(ConditionsMission jc) {
        TextStyleBuilder stb = new TextStyleBuilder();
        stb.setStrokeColor(new Color(0xFF01FDFD));
        stb.setColor(new Color(0xFF01FDFD));
        // Screens above 320 dpi get a 6 dip font and a 0.2 dip stroke, and others get 10 dip and
        // 0.6 dip.
        if (DensityUtil.getScreenDPI(mContext) > 320) {
            stb.setFontSize(DensityUtil.dip2px(mContext, 6));
            stb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));
        } else {
            stb.setFontSize(DensityUtil.dip2px(mContext, 10));
            stb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));
        }

        stb.setHideIfOverlapped(false);
        // The label is placed at the mission's corrected centre, which is converted from WGS84
        // into the map projection.
        PubDef.GwPoint gwPoint = PubDef.correctXY(jc.center, null, null);
        Text text = new Text(this.mProj.fromWgs84(new MapPos(
                gwPoint.dLon, gwPoint.dLat)), stb.buildStyle(),
                "hh_yk");
        text.autoNotifyElementChanged(false);

        // The label text is set after construction, replacing the "hh_yk" placeholder with the
        // mission's tbbh.
        text.setText(StringUtil.getString(jc.tbbh, ""));

        if (text != null) {
            m_vdsText.add(text);
        }
    }

    /**
     * 底部选择
     */
    private void chooseConditionsMission() {
        // Lists every mission collected for the tap, and picking one shows it just as a single
        // match would.
        MissionChooserDialog dialog = new MissionChooserDialog(mContext, mClickedConditionsMissionList);
        dialog.setOnMissionSelectedListener(new MissionChooserDialog.OnMissionSelectedListener() {
            @Override
            public void onMissionSelected(ConditionsMission mission) {
                showConditionsMission(mission);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog, whether or not a mission was picked, empties the
                // collected list for the next tap.
                mClickedConditionsMissionList.clear();
            }
        });
        dialog.show();
        // A list of two missions gets a smaller dialog size than longer lists.
        if (mClickedConditionsMissionList.size() == 2){
            dialog.setPosition(0.85, 0.22);
        }else {
            dialog.setPosition(0.85, 0.27);
        }
    }
    private void showConditionsMission(ConditionsMission mission) {
        // Remembered so the release button acts on this mission.
        mConditionsMission = mission;
        mClickedConditionsMissionList.clear();
        viewConditionsJc.setVisibility(View.VISIBLE);
        // 地图移动到屏幕中间
        maxOffset = DensityUtil.dip2px(mContext, 54) + (int)(DensityUtil.getRealHeight(mContext) * 0.5);
        if (mission.center != null){
            // Centring is skipped when the mission has no centre, but its details still load.
            moveToCenter(PubDef.GwPointToGeoPoint(mission.center));
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Details fill a new list on a worker thread, and POLYGON_DETAILS binds it on the
                // handler's thread, so the list the shown adapter holds is never changed here.
                List<String> details = new ArrayList<>();
                isConditionsDetails = mApp.getSurveyLogic().getConditionsDetails(details,mission.bizId,mission.id,mStrErr);
                // 通知加载详情数据
                mHandler.obtainMessage(POLYGON_DETAILS, details).sendToTarget();
            }
        });
    }
    private void setDetailsData() {
        // A new adapter is built on every load and bound to the loaded detailsList.
        commonAdapter = new com.wenld.multitypeadapter.CommonAdapter(context,String.class,R.layout.item_conditions_layout) {
            protected void bind(com.wenld.multitypeadapter.base.ViewHolder holder, final String item, int i) {
                final TextView tv_conditions_name = (TextView) holder.getView(R.id.tv_conditions_name);

                tv_conditions_name.setText(item);
            }

            @Override
            protected void convert(com.wenld.multitypeadapter.base.ViewHolder holder, Object item, int i) {
                bind(holder, (String)item, i);
            }
        };
        // The adapter is attached before its items are set, so the list shows whatever detailsList
        // holds when this runs.
        conditions_list_rv.setAdapter(commonAdapter);
        commonAdapter.setItems(detailsList);

    }

    private void moveToCenter(GeoPoint mGeoPoint) {
        // When the app uses GCJ-02, the target is converted from WGS84 first, so it matches the
        // map's coordinates.
        if(mApp.is_gcj02){
            mGeoPoint = GCJ02Util.gps84ToGcj02Geo(mGeoPoint);
        }
        // Converts the screen's top, bottom and an offset row into map latitudes, so the shift is
        // measured in degrees at the current zoom.
        ScreenPos topSp = new ScreenPos(0,  DensityUtil.getStatusBarHeight(mContext));
        ScreenPos botSp = new ScreenPos(DensityUtil.getScreenWidth(mContext),  DensityUtil.getScreenHeight(mContext));
        MapPos topmp = ((MainActivity) mContext).getMapView().screenToMap(topSp);
        MapPos botmp = ((MainActivity) mContext).getMapView().screenToMap(botSp);
        GeoPoint top =  PubDef.MapPos84ToGeoPoint(mProj.toWgs84(topmp));
        GeoPoint bot =  PubDef.MapPos84ToGeoPoint(mProj.toWgs84(botmp));

        // The row sits maxOffset minus 100 dip above the bottom. With the numbers above on a 2000
        // px tall screen, that is 2000 - (1162 - 300) = 1138 px. Only its latitude is used later.
        ScreenPos centerSp = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset -  DensityUtil.dip2px(mContext, 100)));
        MapPos centerMp = ((MainActivity) mContext).getMapView().screenToMap(centerSp);
        GeoPoint center =  PubDef.MapPos84ToGeoPoint(mProj.toWgs84(centerMp));

        int lon_off = mGeoPoint.getLongitudeE6();
        // This reduces to target latitude plus (bot - center) / 2. For example, with top 30010000,
        // bot 29990000, center 29995000 and target 30000000, the result is 30000000 - 10000 + 7500
        // = 29997500. The focus lands south of the target, so the target appears above the screen
        // centre. Longitude is left unchanged.
        int lat_off = (int) (mGeoPoint.getLatitudeE6() + (bot.getLatitudeE6() - top.getLatitudeE6()) * 1.0f / 2 - (center.getLatitudeE6() - top.getLatitudeE6()) * 1.0f / 2);
        GeoPoint geoPoint = new GeoPoint(lat_off , lon_off);
        ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)),0.5f);
    }
    /** 定位并将地图移动到当前位置
     * @param sender
     */
    private boolean setLocate( int sender)
    {
        // The overlay is taken from the app once and then reused. setData also reads it for the
        // coordinates it sends.
        if(null == myLocationOverlay){
            myLocationOverlay =  mApp.getMyLocationOverlay();
        }
        AtomicInteger locateResult = new AtomicInteger();
        LocateHelper.locate(myLocationOverlay,
                Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),mApp.getWoncanlocation(), 60000L,
                mApp.getGaodedLocationTime(), 200, locateResult);
        // Result 5 only shows a toast and carries on. Result 3 returns false before the map is
        // moved.
        if (locateResult.get() == 5)
            ToastUtil.showMsg(mContext, "外置定位中…");
        if (locateResult.get() == 3) {
            context.getSharedPreferences("user",
                    Context.MODE_PRIVATE).getBoolean("isLocByCell", false);
            return false;
        }
        if (locateResult.get() == 1 && sender == 0) {

        }
        ((MainActivity) mContext).getMapView().setZoom(15,0.5f);
        ((MainActivity) mContext).getMapView().setFocusPos(mProj.fromWgs84(PubDef.GeoPointToMapPos84(myLocationOverlay.getMyLocation())),0.5f);
        return true;
    }
    /**
     * 判断任务编号是否包括在数组当中
     *
     * @param conditionsMissionList
     * @param id
     * @return
     */
    private boolean isConditionsMissionContained(List<ConditionsMission> conditionsMissionList, String id) {
        // Matching is by id with equals, so two mission objects with the same id count as the same
        // mission.
        for (ConditionsMission item : conditionsMissionList) {
            if (item.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据任务编号找到任务对象
     *
     * @param taskList
     * @param id
     * @return
     */
    private ConditionsMission getConditionsMissionById(List<ConditionsMission> taskList, String id) {
        // Returns the first mission whose id matches, or null when none does. The caller then adds
        // nothing for that element.
        for (ConditionsMission item : taskList) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    private void initLayer() {
        // Both sources use the base projection and a k-d tree index. The layers are added with the
        // shape layer first, then the text layer.
        m_vdsPolygon = new LocalVectorDataSource(mProj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerPolygon.setVectorElementEventListener(new OnPolygonClickListener());

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerText);
    }
    /**
     * Uses the same status-based fill as addSingleJctb. A shape containing "LINESTRING" is drawn
     * as lines, and anything else that reaches here is read as a single point.
     */
    private void showLineAndPoint(String shape, ConditionsMission mission) {
        int fill = -13312;
        if (mission.status == 1){
            fill = -65536;
        }
        if (shape.contains("LINESTRING")) {// 如果是线
            List<LineString> list = new ArrayList<LineString>();
            MapPosVector lineVec = new MapPosVector();
            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            }
            // The WKT is turned into WKB and then read back with WKBReader. A MULTILINESTRING is
            // split into its LineStrings.
            byte[] lineByte = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            try {
                if (shape.contains("MULTILINESTRING")) {// 多线
                    MultiLineString streets = (MultiLineString) reader
                            .read(lineByte);

                    int numStreets = streets.getNumGeometries();

                    for (int i = 0; i < numStreets; i++) {
                        list.add((LineString) streets.getGeometryN(i));
                    }

                } else {// 单线
                    LineString street = (LineString) reader.read(lineByte);
                    list.add(street);
                }
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,
                        "加载线形失败！" + e.toString());
                return;
            }
            // Each LineString becomes its own Line tagged with the mission id. vectorElement ends
            // up on the last Line added, which is the one restyled on release.
            for (int i = 0; i < list.size(); i++) {
                Coordinate[] coords = list.get(i).getCoordinates();
                for (int j = 0; j < coords.length; j++) {
                    lineVec.add(this.mProj.fromWgs84(new MapPos(coords[j].x,
                            coords[j].y)));
                }
                // 线的样式
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(2f);
                lineStyleBuilder.setColor(new Color(fill));
                LineStyle lineStyle = lineStyleBuilder.buildStyle();

                Line line = new Line(lineVec, lineStyle);
                line.autoNotifyElementChanged(false);
                line.setMetaDataElement("polygon", new Variant(mission.id));
                m_vdsPolygon.add(line);
                // The vector is emptied so the next LineString's coordinates do not follow on from
                // this one.
                lineVec.clear();
                mission.vectorElement = line;
            }

        } else {// 点
            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            }
            byte[] poiByte = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            com.vividsolutions.jts.geom.Point mDot = null;
            try {
                // A cast or parse failure shows a toast and returns, so no point is added for this
                // mission.
                mDot = (com.vividsolutions.jts.geom.Point) reader.read(poiByte);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext,
                        "加载点失败！" + e.toString());
                return;
            }
            MapPos pos = this.mProj.fromWgs84(new MapPos(mDot.getX(), mDot
                    .getY()));

            PointStyleBuilder stb = new PointStyleBuilder();
            stb.setColor(new Color(fill));
            stb.setSize(10.0f);
            Point pt = new Point(pos, stb.buildStyle());
            pt.autoNotifyElementChanged(false);
            pt.setMetaDataElement("polygon", new Variant(mission.id));
            m_vdsPolygon.add(pt);
            mission.vectorElement = pt;
        }
    }

    /**
     * 针对不同类型的只改变颜色
     *
     * @param fill
     */
    private void setPolygonStyle(int fill, VectorElement vectorElement) {
        // Missions whose shape failed to load have no vectorElement, so nothing is restyled for
        // them.
        if (vectorElement == null)
            return;

        PolygonStyleBuilder styleBuilder;
        LineStyleBuilder lineStyleBuilder;
        if (vectorElement instanceof Polygon){
            Polygon polygon = (Polygon)vectorElement;
            // The polygon body keeps the same 0x00FF0000 value used in addPolygonOverlay, and only
            // its outline takes the new fill.
            Color lcolor = new Color(0x00FF0000);
            Color bodyColorLight = new Color(fill);
            styleBuilder = new PolygonStyleBuilder();
            styleBuilder.setColor(lcolor);
            lineStyleBuilder = new LineStyleBuilder();
            lineStyleBuilder.setWidth(2f);
            lineStyleBuilder.setColor(bodyColorLight);
            styleBuilder.setLineStyle(lineStyleBuilder.buildStyle());
            polygon.setStyle(styleBuilder.buildStyle());
            polygon.autoNotifyElementChanged(true); // redraw vector element
        }else if (vectorElement instanceof Line){
            Line line = (Line)vectorElement;
            LineStyleBuilder lineBuilder = new LineStyleBuilder();
            lineBuilder.setWidth(2f);
            lineBuilder.setColor(new Color(fill));
            line.setStyle(lineBuilder.buildStyle());
            line.autoNotifyElementChanged(true); // redraw vector element
        }else if (vectorElement instanceof Point){
            Point point = (Point)vectorElement;
            PointStyleBuilder stb = new PointStyleBuilder();
            stb.setColor(new Color(fill));
            stb.setSize(10.0f);
            point.setStyle(stb.buildStyle());
            point.autoNotifyElementChanged(true); // redraw vector element
        }
    }

}
