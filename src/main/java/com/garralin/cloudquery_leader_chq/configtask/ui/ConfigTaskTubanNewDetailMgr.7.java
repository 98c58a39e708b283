package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.GeometryUtil;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.view.GuideChoiceDialog;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Detail panel for one config-task tuban. It switches between the photo, Jt, child-task and
 * per-tab fragments, and draws the tuban shape, centre point and media markers into m_vdsPolygon.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    // 是否可以取消
    private boolean mCanCancel;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private List<Media> medias = new ArrayList<>();
    private LocalVectorDataSource m_vdsPolygon = null;

    private LinearLayout tabChid, wjbsJbxxDetail;
    private LinearLayout tab2;

    private LinearLayout jtSnapDetail, photoSnapDetail, wySnapDetail;
    private View dikuaiImg;
    private View view_draw;
    private Button bottomSaveShareBtn, bottomCancelShareBtn;
    private LinearLayout bottomAction;
    private BasePhotoFragment photoFragment;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private ConfigTaskJtFragment configTaskJtFragment;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private boolean mIsOnlinePreview;
    private ScrollLayout scrollLayout;
    // 是否是3.0模版
    private boolean isTaskTemplate3 = false;

    /**
     * Hashtable rejects null keys and values. Its keySet order is unspecified, which does not
     * matter here because every tab fragment gets the same call.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable();
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * Java runs the superclass constructor before field initialisers, so mContext set by
     * BaseDetailMgr is already there. It must be a MainActivity, or this cast throws while the
     * object is being built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    private Projection m_proj;

    class TaskChangeReceiver extends BroadcastReceiver {
        // context为上下文参数，intent为传递的Intent对象
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an add.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    private void showChildFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.b(photoFragment);
        ft.b(configTaskJtFragment);
        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                ft.b(tabFragment3s.get(key));
            }
        } else {
            for (String key : tabFragments.keySet()) {
                ft.b(tabFragments.get(key));
            }
        }
        ft.c(childTaskTubenFragment);
        ft.d();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        // Exactly one tab is marked selected: the child tab here, photos in showPhotoFG and Jt in
        // showJtFG.
        tabChid.setSelected(true);
        jtSnapDetail.setSelected(false);

        // When there is no scroll layout, or it is in EXIT state, the bottom bar is left as it is.
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
        } else {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    // 显示图班多边形图层
    private void showGalleryShapeLayer() {
        boolean isGcj02 = false;
        // The centre marker is added only for tasks whose f_remark is "zjd".
        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
            double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
            // A missing or unparsable f_lon or f_lat becomes 0 and no centre marker is added.
            // Coordinates at or below zero on either axis are skipped too.
            if (f_lon > 0 && f_lat > 0) {
                // 如果偏移则转换坐标，添加中心点标注
                MapPos centerPos;
                if (mApp.is_gcj02) {
                    // gps84ToGcj02 takes latitude first, while MapPos takes longitude first.
                    centerPos = GCJ02Util.gps84ToGcj02(f_lat, f_lon);
                } else {
                    centerPos = new MapPos(f_lon, f_lat);
                }
                Marker marker = new Marker(m_proj.fromWgs84(centerPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }

        // 参考图班
        String strRef = null;
        // 编辑图班
        String strEdit = null;
        if (mApp.is_gcj02) {
            // The first field named f_shape_g wins. A null value leaves strEdit null, so the
            // f_shape1/f_shape fallback below is used.
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if("f_shape_g".equals(taskField.f_fieldname)){
                    if(taskField.getValue() == null){
                        strEdit = null;
                    }else {
                        strEdit = (String) taskField.getValue();
                    }
                    break;
                }
            }
            // 影像图班显示f_shape_g
            if (!TextUtils.isEmpty(strEdit)) {
                isGcj02 = true;
            } else {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    strEdit = tuBanKeyValue.get("f_shape1");
                } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    strEdit = tuBanKeyValue.get("f_shape");
                }
            }
        } else {
            // 影像图班显示f_shape
            SharedPreferences preferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
            String taskPermission = preferences.getString("task_permission", "");
            // Under DLGQJC both shapes are drawn: f_shape1 as the reference and f_shape as the
            // edit shape. Every other permission draws only one shape, preferring f_shape1 over
            // f_shape.
            if ("DLGQJC".equals(taskPermission)) {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    strRef = tuBanKeyValue.get("f_shape1");
                }
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    strEdit = tuBanKeyValue.get("f_shape");
                }
            } else {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    strEdit = tuBanKeyValue.get("f_shape1");
                } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    strEdit = tuBanKeyValue.get("f_shape");
                }
            }
        }

        if (!TextUtils.isEmpty(strRef)) {
            WKTReader wktReader = new WKTReader();
            Geometry geom = null;
            try {
                geom = wktReader.read(strRef);
            } catch (Exception e1) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                // Returning here also skips the edit shape and the setTuban call at the end of the
                // method.
                return;
            }
            List<Polygon> plist = null;
            // isGcj02 is true only when the shape came from f_shape_g, which is drawn as it is.
            // Shapes from f_shape1 or f_shape in GCJ-02 mode go through the GCJ-02 conversion.
            // strRef is set only when is_gcj02 is false, so it always takes the second branch.
            if (mApp.is_gcj02 && !isGcj02) {
                plist = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 16711680,
                        -1776412);
            } else {
                plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680,
                        -1776412);
            }
            if (plist != null && plist.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon p : plist) {
                    m_vdsPolygon.add(p);
                }
            }
        }

        if (!TextUtils.isEmpty(strEdit)) {
            // Only text containing "LTILINESTRING" (that is, MULTILINESTRING) or "POINT" goes to
            // showLineAndPoint. Everything else, including a plain LINESTRING, is read as WKT on
            // the polygon path.
            if (strEdit.contains("LTILINESTRING") || strEdit.contains("POINT")) {
                showLineAndPoint(strEdit);
            } else {
                WKTReader wktReader = new WKTReader();
                Geometry geom = null;
                try {
                    geom = wktReader.read(strEdit);
                } catch (Exception e1) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                    // Returning here skips the setTuban call below.
                    return;
                }
                List<Polygon> plist = null;
                if (mApp.is_gcj02 && !isGcj02) {
                    plist = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 16711680,
                            -8586240);
                } else {
                    plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680,
                            -8586240);
                }
                if (plist != null && plist.size() > 0) {
                    for (com.garralin.mobile.vectorelements.Polygon p : plist) {
                        m_vdsPolygon.add(p);
                    }
                }
            }
        }

        // instanceof is false for null, so this also covers a missing photo fragment.
        if (photoFragment != null && photoFragment instanceof ConfigTaskAutoUiPhotoFragment) {
            ((ConfigTaskAutoUiPhotoFragment) photoFragment).setTuban(configTaskTuban);
        }
    }

    /**
     * 影像图班显示备份f_shape1，另一份f_shape
     */
	private void showGalleryShapeLayerBeifen() {
        // f_shape1 is preferred over f_shape. The text is turned into WKB before parsing, and no
        // GCJ-02 conversion is applied.
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] data = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader wkbReader = new WKBReader();
            Geometry geom = null;
            try {
                geom = wkbReader.read(data);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            if (plist != null && plist.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon p : plist) {
                    m_vdsPolygon.add(p);
                }
            }
        } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] data = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader wkbReader = new WKBReader();
            Geometry geom = null;
            try {
                geom = wkbReader.read(data);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -65536);
            if (plist != null && plist.size() > 0) {
                for (com.garralin.mobile.vectorelements.Polygon p : plist) {
                    m_vdsPolygon.add(p);
                }
            }
        }
    }

    private void showLayerData() {
        // Arrow markers are rebuilt from scratch on every redraw. Only media of type 1 or 2 get a
        // map marker.
        arrowMarkers.clear();
        showGalleryShapeLayer();
        for (Media media : medias) {
            if (media.getType() == 1 || media.getType() == 2) {
                showMediaLayer(media);
            }
        }
    }

    private void showLineAndPoint(String strEdit) {
        //线
        if (strEdit.contains("LTILINESTRING")) {
            List<LineString> linestringList = new ArrayList<>();
            MapPosVector lineVector = new MapPosVector();
            if (TextUtils.isEmpty(strEdit)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            } else {
                //二进制转成线
                byte[] data = GeometryUtil.getWkbFromWkt(strEdit);
                WKBReader wkbReader = new WKBReader();
                Geometry geometry;
                try {
                    if (strEdit.contains("MULTILINESTRING")) {
                        MultiLineString multiLineString = (MultiLineString) wkbReader.read(data);
                        int num = multiLineString.getNumGeometries();
                        for (int i = 0; i < num; i++) {
                            geometry = multiLineString.getGeometryN(i);
                            linestringList.add((LineString) geometry);
                        }
                    } else {
                        geometry = wkbReader.read(data);
                        linestringList.add((LineString) geometry);
                    }
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                    return;
                }
                for (int j = 0; j < linestringList.size(); j++) {
                    // 每条线单独取点
                    lineVector = new MapPosVector();
                    LineString lineString = linestringList.get(j);
                    //转成矢量地图上需要的格式
                    Coordinate[] cs = lineString.getCoordinates();
                    for (int i = 0; i < cs.length; i++) {
                        MapPos s_start = new MapPos(cs[i].x, cs[i].y);
                        // Line and point vertices go to fromWgs84 as x = longitude, y = latitude,
                        // with no GCJ-02 conversion, whatever is_gcj02 says.
                        MapPos startGcj02 = m_proj.fromWgs84(s_start);
                        lineVector.add(startGcj02);
                    }
                    // 设置线形样式
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    lineStyleBuilder.setWidth(3);
                    lineStyleBuilder.setColor(new Color(-8586240));
                    LineStyle lineStyle = lineStyleBuilder.buildStyle();
                    // 添加到图层
                    Line eLine = new Line(lineVector, lineStyle);
                    eLine.autoNotifyElementChanged(false);
                    m_vdsPolygon.add(eLine);
                }
            }
        } else {
            //点
            MapPosVector lineVector = new MapPosVector();
            if (TextUtils.isEmpty(strEdit)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            } else {
                //二进制转成点
                byte[] data = GeometryUtil.getWkbFromWkt(strEdit);
                WKBReader wkbReader = new WKBReader();
                Point point;
                try {
                    point = (Point) wkbReader.read(data);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                    return;
                }
                //转成矢量地图上需要的格式
                MapPos s_start = new MapPos(point.getX(), point.getY());
                MapPos startGcj02 = m_proj.fromWgs84(s_start);
                lineVector.add(startGcj02);
                // A map Line needs at least two positions, so a point is drawn as a 10-wide line
                // whose second vertex lies 0.0000001 degrees east of the first. At the equator
                // that is about 1.1 cm, so the line shows as a dot.
                MapPos s_start2 = new MapPos(point.getX() + 0.0000001, point.getY());
                MapPos startGcj022 = m_proj.fromWgs84(s_start2);
                lineVector.add(startGcj022);
                // 设置线形样式
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(10);
                lineStyleBuilder.setColor(new Color(-8586240));
                LineStyle lineStyle = lineStyleBuilder.buildStyle();
                // 添加到图层
                Line eLine = new Line(lineVector, lineStyle);
                eLine.autoNotifyElementChanged(false);
                m_vdsPolygon.add(eLine);
            }
        }
    }

    private void showPhotoFG(boolean bShowPhotoFragment) {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.b(configTaskJtFragment);
        ft.b(childTaskTubenFragment);
        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                ft.b(tabFragment3s.get(key));
            }
        } else {
            for (String key : tabFragments.keySet()) {
                ft.b(tabFragments.get(key));
            }
        }
        ft.c(photoFragment);
        ft.d();

        photoSnapDetail.setSelected(true);
        jtSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        // In online preview only the save-share button is shown. Otherwise the cancel-share button
        // is shown only when mCanCancel is set.
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
        } else {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showJtFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.b(photoFragment);
        ft.b(childTaskTubenFragment);
        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                ft.b(tabFragment3s.get(key));
            }
        } else {
            for (String key : tabFragments.keySet()) {
                ft.b(tabFragments.get(key));
            }
        }
        ft.c(configTaskJtFragment);
        ft.d();

        jtSnapDetail.setSelected(true);
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        // Same bottom-bar rules as showPhotoFG.
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
        } else {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showGuideDialog(final PubDef.GwPoint point) {
        GuideChoiceDialog guideDialog = new GuideChoiceDialog(mContext);
        guideDialog.setOnGuideSelectListener(new GuideChoiceDialog.OnGuideSelectListener() {
            @Override
            public void onGuideSelect(int choice) {
                intoGuideMap(choice, point);
            }
        });
        guideDialog.show();
        // The width is set after show(), so it applies to the window that now exists. It is 85% of
        // the display width, for example 918 px on a 1080 px screen.
        WindowManager.LayoutParams layoutParams = guideDialog.getWindow().getAttributes();
        layoutParams.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        guideDialog.getWindow().setAttributes(layoutParams);
    }

    private void showSynDialog(final boolean pull, boolean isCover) {
        // Only a covering sync asks first. Confirming passes true as the second argument,
        // cancelling just closes the dialog, and a non-covering sync starts at once with false.
        if (isCover) {
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            confirmDialog.setButtonTexts("否", "是");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(pull, true);
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
            confirmDialog.setSize(0.95, 0.24);
        } else {
            getCloudTaskInfo(pull, false);
        }
    }
}
