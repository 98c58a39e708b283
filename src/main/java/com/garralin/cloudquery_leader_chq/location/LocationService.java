/*
 * Collects network and satellite fixes from LocationManager and stamps each one with the latest
 * orientation azimuth as its bearing. The started flag stops start from registering twice.
 * setSensor swaps the sensor, and registers the new one at once only while the service is started.
 * The newest fix, its receive time and a separately set external position sit in volatile fields,
 * which MapMgr.setLocate reads for LocateHelper.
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

/**
 * 应用的定位服务（系统 LocationManager 的网络与卫星定位），定位点带上方向传感器的朝向；
 * 外接定位（沃坎）的位置也记在这里
 */
public class LocationService implements LocationListener, SensorEventListener {
    /**
     * Kept in order to look up LocationManager and SensorManager on each use.
     */
    private final Context context;
    private Sensor sensor;
    private boolean started;
    /**
     * Latest azimuth in degrees, copied into the bearing of each new fix; it stays 0 until the
     * sensor reports.
     */
    private float azimuth;
    private volatile Location location;
    private volatile long locationTime;
    private volatile Location woncanLocation;

    public LocationService(Context context) {
        this.context = context;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both providers feed the same callback, so the latest report from either one wins. A
        // provider that throws is skipped, and the other is still requested.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                // Minimum interval 2000 ms, minimum distance 0 m; callbacks run on the main
                // looper.
                manager.requestLocationUpdates(provider, 2000, 0, this, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // 未授权或设备没有该定位源
                e.printStackTrace();
            }
        }
        // Nothing is registered until setSensor has supplied a sensor, because registerSensor
        // skips null.
        registerSensor();
    }

    public void stop() {
        started = false;
        ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        sensorManager().unregisterListener(this);
    }

    /** 换用的方向传感器，定位中时立即生效 */
    public void setSensor(Sensor sensor) {
        // Unregistering first stops the old sensor before the new one starts. A null sensor leaves
        // no sensor registered.
        sensorManager().unregisterListener(this);
        this.sensor = sensor;
        if (started) {
            registerSensor();
        }
    }

    private void registerSensor() {
        if (sensor != null) {
            sensorManager().registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    private SensorManager sensorManager() {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /** 最近一次定位，没有时为 null */
    public Location getLocation() {
        return location;
    }

    /** 最近一次定位的收到时间（毫秒） */
    public long getLocationTime() {
        return locationTime;
    }

    public Location getWoncanLocation() {
        return woncanLocation;
    }

    public void setWoncanLocation(Location woncanLocation) {
        this.woncanLocation = woncanLocation;
    }

    @Override
    public void onLocationChanged(Location fix) {
        // The bearing is set on a copy, so the Location object passed in is not changed.
        Location copy = new Location(fix);
        copy.setBearing(azimuth);
        location = copy;
        // Receive time from the system clock; LocateHelper compares it with the overlay's last-fix
        // time.
        locationTime = System.currentTimeMillis();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        azimuth = event.values[0];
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
