/*
 * Computes the center of the bounding box of a list of points in integer microdegrees.
 */
package com.garralin.cloudquery_leader_chq.app;

import java.util.ArrayList;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 一组点的外包矩形，mGeoCenter 为矩形中心（点为空时为 null）
 */
public class GeoBound {
    public GeoPoint mGeoCenter;

    public GeoBound(ArrayList<GeoPoint> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        // These sentinels make the first point set all four bounds.
        int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
        for (GeoPoint p : points) {
            minLat = Math.min(minLat, p.getLatitudeE6());
            maxLat = Math.max(maxLat, p.getLatitudeE6());
            minLon = Math.min(minLon, p.getLongitudeE6());
            maxLon = Math.max(maxLon, p.getLongitudeE6());
        }
        // The sums are taken as long so two E6 values cannot overflow int before halving. Example:
        // latitudes 29000000 and 30000000 give a center latitude of 29500000.
        mGeoCenter = new GeoPoint((int) (((long) minLat + maxLat) / 2), (int) (((long) minLon + maxLon) / 2));
    }
}
