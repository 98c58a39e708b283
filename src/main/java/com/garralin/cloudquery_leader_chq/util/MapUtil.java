/*
 * Turns WKT and JTS geometries into E6 point lists, ellipsoid areas, projected bounds and styled
 * map polygons, and checks whether an app package is installed. Polygon handling walks each part
 * of a geometry, keeps only polygon parts, and treats the exterior ring and holes separately. The
 * map polygon path projects each WGS84 coordinate, optionally after a GCJ-02 shift, and shares one
 * style across all polygons.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.garralin.cloudquery_leader_chq.wyjz.bean.PolygonFillStyle;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.List;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

public class MapUtil {

    /**
     * 应用是否已安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 request no extra package details; only the presence or absence of the
            // package matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * WKT 的全部顶点（E6），WKT 为空或有误时返回 null
     */
    public static ArrayList<GeoPoint> getGeoPointList(String wkt) {
        if (wkt == null || wkt.isEmpty()) {
            return null;
        }
        try {
            return getGeoPointList(new WKTReader().read(wkt));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<GeoPoint> getGeoPointList(Geometry geometry) {
        ArrayList<GeoPoint> points = new ArrayList<>();
        for (Coordinate c : geometry.getCoordinates()) {
            // JTS x is longitude and y is latitude, while GeoPoint takes latitude first. For
            // example, y = 30.1234567 becomes 30123457 after rounding.
            points.add(new GeoPoint((int) Math.round(c.y * 1e6), (int) Math.round(c.x * 1e6)));
        }
        return points;
    }

    /**
     * WKT 中各面的椭球面积之和（平方米），洞的面积扣除
     */
    public static double getArea(String wkt) {
        Geometry geometry;
        try {
            geometry = new WKTReader().read(wkt);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse error returns 0, the same result as a geometry with no polygon area.
            return 0;
        }
        double area = 0;
        // A single polygon counts as one geometry here. Points and lines in a collection
        // contribute nothing.
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            if (geometry.getGeometryN(i) instanceof com.vividsolutions.jts.geom.Polygon) {
                com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geometry.getGeometryN(i);
                area += Spatialcalculate.toArea(getGeoPointList(polygon.getExteriorRing()));
                for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                    // Each hole's ring area is subtracted from the area of its polygon's exterior
                    // ring.
                    area -= Spatialcalculate.toArea(getGeoPointList(polygon.getInteriorRingN(h)));
                }
            }
        }
        return area;
    }

    // 一组 WGS84 点（E6）的外包范围，转为地图投影坐标
    public static MapBounds getMapBounds(Projection proj, ArrayList<GeoPoint> points) {
        // Starting from the opposite extremes lets the first point set every bound. For this, the
        // list must hold at least one point.
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GeoPoint p : points) {
            minX = Math.min(minX, p.getLongitudeE6() / 1e6);
            maxX = Math.max(maxX, p.getLongitudeE6() / 1e6);
            minY = Math.min(minY, p.getLatitudeE6() / 1e6);
            maxY = Math.max(maxY, p.getLatitudeE6() / 1e6);
        }
        // The southwest and northeast corners are each projected from WGS84 into the map
        // projection.
        return new MapBounds(proj.fromWgs84(new MapPos(minX, minY)), proj.fromWgs84(new MapPos(maxX, maxY)));
    }

    /**
     * 几何中的面转为地图面要素：fillColor 填充色（fillStyle 为 NONE 时不填充），lineColor 边线色
     */
    public static List<Polygon> getPolygonListFromGeom(Projection proj, Geometry geometry, PolygonFillStyle fillStyle,
                                                       int fillColor, int lineColor) {
        return toPolygons(proj, geometry, fillStyle, fillColor, lineColor, false);
    }

    // 同上，坐标先由 WGS84 转为 GCJ-02
    public static List<Polygon> getGcj02PolygonListFromGeom(Projection proj, Geometry geometry, PolygonFillStyle fillStyle,
                                                            int fillColor, int lineColor) {
        return toPolygons(proj, geometry, fillStyle, fillColor, lineColor, true);
    }

    private static List<Polygon> toPolygons(Projection proj, Geometry geometry, PolygonFillStyle fillStyle,
                                            int fillColor, int lineColor, boolean gcj02) {
        PolygonStyleBuilder style = new PolygonStyleBuilder();
        // With the NONE style, the fill colour is replaced by 0, and only the outline is drawn in
        // lineColor.
        style.setColor(new Color(fillStyle == PolygonFillStyle.NONE ? 0 : fillColor));
        LineStyleBuilder line = new LineStyleBuilder();
        line.setColor(new Color(lineColor));
        line.setWidth(2);
        // A single builder is reused, and buildStyle is called once per polygon below.
        style.setLineStyle(line.buildStyle());
        List<Polygon> polygons = new ArrayList<>();
        for (int i = 0; i < geometry.getNumGeometries(); i++) {
            if (!(geometry.getGeometryN(i) instanceof com.vividsolutions.jts.geom.Polygon)) {
                // Non-polygon parts are skipped, so a geometry with only lines or points produces
                // an empty list.
                continue;
            }
            com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geometry.getGeometryN(i);
            MapPosVectorVector holes = new MapPosVectorVector();
            for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
                // Holes are converted with the same projection and optional shift as the exterior
                // ring, so the rings stay aligned.
                holes.add(toPoses(proj, polygon.getInteriorRingN(h), gcj02));
            }
            polygons.add(new Polygon(toPoses(proj, polygon.getExteriorRing(), gcj02), holes, style.buildStyle()));
        }
        return polygons;
    }

    private static MapPosVector toPoses(Projection proj, LineString ring, boolean gcj02) {
        MapPosVector poses = new MapPosVector();
        for (Coordinate c : ring.getCoordinates()) {
            MapPos pos = new MapPos(c.x, c.y);
            // The GCJ-02 shift works in degrees, so it must be applied before projecting.
            poses.add(proj.fromWgs84(gcj02 ? GCJ02Util.gps84ToGcj02(pos) : pos));
        }
        return poses;
    }
}
