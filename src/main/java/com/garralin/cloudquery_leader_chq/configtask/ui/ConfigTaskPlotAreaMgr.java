/*
 * Lets the user draw a polygon on the shared main map by tapping vertices, then returns it as WKT
 * to the tuban detail page. addLayout adds a vector layer to the map once and, on every display,
 * installs a touch listener that turns short taps into vertices stored in WGS84. refreshPoints
 * redraws the outline after each added vertex. finish closes the ring, tears this page down and
 * hands the text to refreshLayerDatas; hiddenLayout and destroyLayout remove the touch listener
 * and the layer from the map. setData reads mLayout, so showLayout has to run before it.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置任务绘制地块页面：在地图上点击添加顶点，“完成”把多边形（WGS84 的 WKT）交回图斑详情页
 */
public class ConfigTaskPlotAreaMgr extends BaseDetailMgr {
    private TextView tipsText;
    private TextView woncanText;
    private boolean isDraw; // 草图勾绘（DLGQJC）
    /**
     * Vertices are kept in tap order; they are converted to the map projection only for drawing,
     * while the WKT uses these coordinates directly.
     */
    private final List<MapPos> points = new ArrayList<>(); // 顶点经纬度
    private Projection proj;
    private LocalVectorDataSource dataSource;
    private VectorLayer layer;
    // 地图上的单击（按下与抬起位置相近）添加一个顶点
    private final View.OnTouchListener mapTapListener = new View.OnTouchListener() {
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A tap counts only when the down and up positions lie within the system touch slop on
            // both axes; a longer drag adds no vertex. Returning true marks every event as handled
            // by this listener.
            int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    && Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                // The screen position is converted to map coordinates and then to WGS84 before it
                // is stored.
                points.add(proj.toWgs84(((MapView) v).screenToMap(new ScreenPos(event.getX(), event.getY()))));
                refreshPoints();
            }
            return true;
        }
    };

    public ConfigTaskPlotAreaMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager);
    }

    /**
     * Starts a new drawing with no vertices; isDraw sets the title and is passed back with the
     * result.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban, boolean isDraw, int type) {
        this.isDraw = isDraw;
        ((TextView) mLayout.findViewById(R.id.plot_area_title)).setText(isDraw ? "草图勾绘" : "勾绘地块范围");
        points.clear();
        refreshPoints();
    }

    // 外置定位（Woncan）数据
    public void setWoncan(double lat, double lon, double alt, int type, int accuracy, int accuracyAlt, int satellites) {
        // Shows the external fix as text only, longitude before latitude; the values are not added
        // as vertices.
        woncanText.setVisibility(View.VISIBLE);
        woncanText.setText("外置定位：" + lon + ", " + lat + "  高程 " + alt + "  卫星 " + satellites);
    }

    private void refreshPoints() {
        tipsText.setText("点击地图添加顶点，已添加 " + points.size() + " 个");
        // The layer is rebuilt from scratch each time. One vertex draws nothing, two draw a
        // segment, and three or more draw the outline closed back to the first vertex, so A, B, C
        // becomes A-B-C-A.
        dataSource.clear();
        if (points.size() > 1) {
            MapPosVector poses = new MapPosVector();
            for (MapPos point : points) {
                poses.add(proj.fromWgs84(point));
            }
            if (points.size() > 2) {
                poses.add(proj.fromWgs84(points.get(0)));
            }
            LineStyleBuilder builder = new LineStyleBuilder();
            builder.setWidth(2);
            builder.setColor(new Color(0xFFFF0000));
            dataSource.add(new Line(poses, builder.buildStyle()));
        }
    }

    private void finish() {
        // A polygon needs at least three vertices; with fewer, the page stays open with a hint.
        if (points.size() < 3) {
            Toast.makeText(mContext, "请在地图上至少点击3个顶点", Toast.LENGTH_SHORT).show();
            return;
        }
        // Coordinates are written in x y order and the first vertex is repeated to close the ring.
        // For example, three vertices give POLYGON ((x1 y1, x2 y2, x3 y3, x1 y1)).
        StringBuilder wkt = new StringBuilder("POLYGON ((");
        for (MapPos point : points) {
            wkt.append(point.getX()).append(' ').append(point.getY()).append(", ");
        }
        wkt.append(points.get(0).getX()).append(' ').append(points.get(0).getY()).append("))");
        // The page is torn down before the result is handed over, so the touch listener and the
        // layer are already gone when the detail page receives the WKT.
        backBtnClick();
        mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(isDraw, wkt.toString(), null, null, null);
    }

    @Override
    protected void addLayout() {
        MapView mapView = ((MainActivity) mContext).getMapView();
        if (mLayout == null) {
            mLayout = mInflater.inflate(R.layout.config_task_plot_area_layout, mUiContainer, false);
            tipsText = mLayout.findViewById(R.id.plot_area_tips);
            woncanText = mLayout.findViewById(R.id.plot_area_woncan);
            mLayout.findViewById(R.id.plot_area_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) mContext).onBackPressed();
                }
            });
            mLayout.findViewById(R.id.plot_area_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The data source and layer are created once with the map's base projection and stay
            // on the map until destroyLayout removes the layer.
            proj = ((MainActivity) mContext).getBaseProjection();
            dataSource = new LocalVectorDataSource(proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
            layer = new VectorLayer(dataSource);
            mapView.getLayers().add(layer);
        }
        attachLayout();
        // The touch listener is installed on every display, and hiddenLayout removes it again.
        mapView.setOnTouchListener(mapTapListener);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        super.hiddenLayout();
        ((MainActivity) mContext).getMapView().setOnTouchListener(null);
    }

    @Override
    public void destroyLayout() {
        // Map cleanup runs only when the page was inflated, because only then do the layer and the
        // listener exist.
        if (mLayout != null) {
            hiddenLayout();
            ((MainActivity) mContext).getMapView().getLayers().remove(layer);
        }
        super.destroyLayout();
        points.clear();
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }
}
