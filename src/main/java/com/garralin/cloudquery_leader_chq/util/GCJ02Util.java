/*
 * Converts WGS84 latitude/longitude to GCJ-02 offsets, with E6 GeoPoint and MapPos entry points
 * sharing one core routine. Points outside a rough latitude/longitude box are returned unchanged.
 * Inside the box, two polynomial-plus-sine offsets are computed around a fixed origin and then
 * scaled from ellipsoid distances to degrees.
 */
package com.garralin.cloudquery_leader_chq.util;

import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * WGS84 坐标转为 GCJ-02（国测局）坐标，用于高德等偏移底图；境外的点不转换
 */
public class GCJ02Util {
    /**
     * Semi-major axis in metres and first eccentricity squared of the ellipsoid used to scale the
     * offsets.
     */
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static GeoPoint gps84ToGcj02Geo(GeoPoint point) {
        // E6 values are integer microdegrees; dividing by 1e6 gives degrees, and the result is
        // rounded back to the nearest microdegree.
        MapPos pos = gps84ToGcj02(point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
        return new GeoPoint((int) Math.round(pos.getY() * 1e6), (int) Math.round(pos.getX() * 1e6));
    }

    // 传入与返回的 MapPos 均为 x 经度、y 纬度
    public static MapPos gps84ToGcj02(MapPos pos) {
        return gps84ToGcj02(pos.getY(), pos.getX());
    }

    // 纬度在前，返回 x 经度、y 纬度
    public static MapPos gps84ToGcj02(double lat, double lon) {
        // The box is only a rectangle, so a point inside it is converted even if it lies outside
        // the region the offsets are meant for.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new MapPos(lon, lat);
        }
        // Both offset functions take coordinates relative to longitude 105 and latitude 35.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        // magic is 1 - e²·sin²(lat), the shared term in the ellipsoid's radii of curvature.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The divisor is π/180 times the meridian radius a(1 - e²)/magic^1.5, which turns the
        // latitude offset into degrees.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // The divisor here is π/180 times the parallel radius (a/√magic)·cos(lat), which gives the
        // longitude offset in degrees.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new MapPos(lon + dLon, lat + dLat);
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
