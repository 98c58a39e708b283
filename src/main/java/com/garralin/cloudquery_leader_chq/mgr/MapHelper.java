/*
 * Manages the base map layers of a MapView and creates the my-location layer. showBaseMap picks
 * one or two raster tile URLs for the map type, removes only the base layers it added before, and
 * inserts the new ones at the bottom of the layer list, so layers above keep their order.
 * addLocationOverlay adds a vector layer at the end of the list and keeps the LocationOverlay that
 * draws into it, which MapMgr reads back through getLocationOverlay.
 */
package com.garralin.cloudquery_leader_chq.mgr;

import android.app.Activity;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图底图（天地图矢量/影像、谷歌街道、天地图离线影像）与我的位置图层
 */
public class MapHelper {
    /**
     * Map type codes for showBaseMap. Any other value falls through to the same layers as MAP_VEC.
     */
    public static final int MAP_VEC = 1;
    public static final int MAP_IMG = 2;
    public static final int MAP_GOOGLE_STREET = 3;
    public static final int MAP_TDT_OFFLINE_IMG = 4;

    private static final String TDT_KEY = "YOUR_TIANDITU_KEY";
    /**
     * String.format fills %s with a tile layer name; {x}, {y} and {z} are left for the tile data
     * source to fill for each tile.
     */
    private static final String TDT_URL = "https://t6.tianditu.gov.cn/DataServer?T=%s&x={x}&y={y}&l={z}&tk=" + TDT_KEY;
    private static final String GOOGLE_STREET_URL = "https://mt1.google.com/vt/lyrs=m&x={x}&y={y}&z={z}";

    private final MapView mapView;
    /**
     * Holds only the layers added by showBaseMap, so switching maps never removes anyone else's
     * layers.
     */
    private final List<Layer> baseLayers = new ArrayList<>();
    private int curMapType;
    private LocationOverlay locationOverlay;

    MapHelper(MapView mapView) {
        this.mapView = mapView;
    }

    /** 换底图：先移除旧的底图图层，新的插在最下面 */
    void showBaseMap(int mapType) {
        String[] urls;
        if (mapType == MAP_IMG) {
            // Two URLs become two stacked layers: the first at index 0 and the second just above
            // it.
            urls = new String[]{String.format(TDT_URL, "img_c"), String.format(TDT_URL, "cia_c")};
        } else if (mapType == MAP_GOOGLE_STREET) {
            urls = new String[]{GOOGLE_STREET_URL};
        } else if (mapType == MAP_TDT_OFFLINE_IMG) {
            // 离线瓦片按 {z}/{x}/{y}.png 存在用户目录下
            String dir = "file://" + SurveyApp.USER_PATH + File.separator + "offlinemap" + File.separator;
            urls = new String[]{dir + "img_c/{z}/{x}/{y}.png", dir + "cia_c/{z}/{x}/{y}.png"};
        } else {
            urls = new String[]{String.format(TDT_URL, "vec_c"), String.format(TDT_URL, "cva_c")};
        }
        for (Layer layer : baseLayers) {
            mapView.getLayers().remove(layer);
        }
        baseLayers.clear();
        Projection projection = mapView.getOptions().getBaseProjection();
        for (int i = 0; i < urls.length; i++) {
            // Each source is created for zoom levels 1 to 18 in the map's base projection.
            Layer layer = new RasterTileLayer(new HTTPTileDataSource(1, 18, urls[i], projection));
            // Inserting at indexes 0, 1 and so on puts the base layers under every other layer, in
            // the order of urls.
            mapView.getLayers().insert(i, layer);
            baseLayers.add(layer);
        }
        // Recorded after the new layers are in place; MapMgr reads it through getCurMapType.
        curMapType = mapType;
    }

    int getCurMapType() {
        return curMapType;
    }

    /**
     * Null until addLocationOverlay has run. MapMgr.setLocate hands it to LocateHelper, which
     * reports no position for null.
     */
    LocationOverlay getLocationOverlay() {
        return locationOverlay;
    }

    /** 加我的位置图层（放在最上面），返回其定位 */
    public LocationOverlay addLocationOverlay(Activity activity) {
        Projection projection = mapView.getOptions().getBaseProjection();
        LocalVectorDataSource dataSource = new LocalVectorDataSource(projection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // Appended to the end of the list, so it sits above the layers present at this moment.
        mapView.getLayers().add(new VectorLayer(dataSource));
        // Each call adds another layer and replaces the stored overlay.
        locationOverlay = new LocationOverlay(activity, dataSource, projection);
        return locationOverlay;
    }
}
