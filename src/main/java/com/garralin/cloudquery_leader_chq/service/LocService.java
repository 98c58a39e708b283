/*
 * Started service that registers itself once for GPS updates and appends each received fix to a
 * per-day text file. The first onStartCommand creates the registration, later starts reuse it, and
 * onDestroy removes it. Files are named by each fix's own time, so a fix lands in its own day's
 * file. The file is opened, appended to and closed for every fix.
 */
package com.garralin.cloudquery_leader_chq.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.garralin.cloudquery_leader_chq.app.PubDef;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 轨迹记录服务：GPS 定位点按天追加到 LOC_LOG_DIR/Loc_yyyyMMdd.txt，每行 "时间,经度,纬度"
 */
public class LocService extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check makes repeated startService calls reuse the one registration instead of
        // adding listeners.
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            try {
                // The request uses a 5000 ms minimum interval and a 5 m minimum distance. A
                // SecurityException means location permission is missing, and the service then
                // keeps running without updates.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed. The new instance
        // re-registers because its locationManager starts out null.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        Date now = new Date(location.getTime());
        // The day boundary follows the device's default time zone.
        File file = new File(PubDef.LOC_LOG_DIR, "Loc_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".txt");
        file.getParentFile().mkdirs();
        try {
            FileWriter writer = new FileWriter(file, true);
            // The first column is epoch milliseconds, not a formatted time.
            writer.write(location.getTime() + "," + location.getLongitude() + "," + location.getLatitude() + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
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
