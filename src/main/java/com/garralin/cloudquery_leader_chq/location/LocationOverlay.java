/*
 * Draws the device position as a single marker in a local vector data source and turns it with
 * orientation sensor readings. Satellite updates are requested with a one-second minimum interval
 * on the main looper. Each fix becomes both the last fix and the shown position. LocateHelper may
 * later replace only the shown position, through setMyLocation, leaving the last fix as it was.
 * Updates and sensor readings arrive only between the matching start and stop calls. Positions are
 * handed out as GeoPoint values in micro-degrees.
 */
package com.garralin.cloudquery_leader_chq.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 我的位置图层：卫星定位点画成地图上的标记，方向传感器转动标记。
 * 我的位置默认是最近的卫星定位点，LocateHelper 可换成更好的定位源的位置。
 */
public class LocationOverlay implements LocationListener, SensorEventListener {
    private final LocationManager locationManager;
    private final SensorManager sensorManager;
    private final LocalVectorDataSource dataSource;
    private final Projection projection;
    private final MarkerStyle style;
    /**
     * Written only in onLocationChanged on the main looper and read by LocateHelper, hence
     * volatile.
     */
    private volatile Location lastFix;
    private volatile long lastFixTime;
    /**
     * The position the marker shows. It is null until the first fix or setMyLocation call.
     */
    private volatile Location myLocation;
    private Marker marker;
    /**
     * The latest marker rotation in degrees, reapplied when setMyLocation builds a new marker so
     * that a new fix keeps the current heading.
     */
    private float rotation;

    public LocationOverlay(Context context, LocalVectorDataSource dataSource, Projection projection) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.dataSource = dataSource;
        this.projection = projection;
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setColor(new Color(0xFF1E6FD9));
        builder.setSize(20);
        style = builder.buildStyle();
    }

    public void startLocation() {
        try {
            // Minimum interval 1000 ms, minimum distance 0 m; callbacks run on the main looper.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // 未授权或设备没有卫星定位
            e.printStackTrace();
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(this);
    }

    public void startSensor() {
        // values[0] of this sensor is the azimuth in degrees, which onSensorChanged turns into the
        // marker rotation.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
    }

    public void stopSensor() {
        sensorManager.unregisterListener(this);
    }

    /** 最近一次卫星定位，没有时为 null */
    public Location getLastFix() {
        return lastFix;
    }

    /** 最近一次卫星定位的收到时间（毫秒） */
    public long getLastFixTime() {
        return lastFixTime;
    }

    public GeoPoint getLastLocation() {
        return toGeoPoint(lastFix);
    }

    public GeoPoint getMyLocation() {
        return toGeoPoint(myLocation);
    }

    /** 标记所在的点，即我的位置 */
    public GeoPoint getCenterPoint() {
        return getMyLocation();
    }

    /** 换成给定的位置并移动标记 */
    public synchronized void setMyLocation(Location location) {
        myLocation = location;
        if (marker != null) {
            // The old marker is removed and a new one added, so the data source holds one marker
            // at most.
            dataSource.remove(marker);
        }
        // The WGS84 longitude and latitude are converted into the map's base projection before the
        // marker is placed.
        marker = new Marker(projection.fromWgs84(new MapPos(location.getLongitude(), location.getLatitude())), style);
        marker.setRotation(rotation);
        dataSource.add(marker);
    }

    private static GeoPoint toGeoPoint(Location location) {
        // Example: a latitude of 30.1234567 becomes 30123457 micro-degrees after rounding; a null
        // location gives null.
        return location == null ? null
                : new GeoPoint((int) Math.round(location.getLatitude() * 1e6), (int) Math.round(location.getLongitude() * 1e6));
    }

    @Override
    public void onLocationChanged(Location location) {
        lastFix = location;
        // The receive time comes from the system clock, the same clock LocationService uses, so
        // LocateHelper can compare the two times.
        lastFixTime = System.currentTimeMillis();
        setMyLocation(location);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // 方位角顺时针，标记旋转逆时针
        rotation = -event.values[0];
        // With no marker yet, the rotation is only stored; setMyLocation applies it when it builds
        // the marker.
        if (marker != null) {
            marker.setRotation(rotation);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
