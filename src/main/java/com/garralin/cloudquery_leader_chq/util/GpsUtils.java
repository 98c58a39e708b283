/*
 * Tracks how many satellites take part in the current GPS fix and fans change events out to
 * registered listeners. An instance registers one GpsStatus listener with the location manager
 * between addSatelliteListener and removeSatelliteListener. On each satellite-status event it
 * recounts, stores the count in a static field and notifies every listener. refreshSatellite is
 * static and shows that last stored count, so all instances share one value.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 卫星状态：监听卫星定位状态，记下参与定位的卫星数，界面上的卫星图标与卫星数由它刷新
 */
public class GpsUtils {
    // 最近一次参与定位的卫星数
    private static int usedSatellites;
    private final LocationManager locationManager;
    private final List<OnSatelliteListener> listeners = new ArrayList<>();
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only satellite-status events trigger a recount; start, stop and first-fix events are
            // ignored.
            if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                return;
            }
            int used = 0;
            try {
                // getGpsStatus(null) makes the manager allocate a fresh GpsStatus on each event.
                for (GpsSatellite satellite : locationManager.getGpsStatus(null).getSatellites()) {
                    if (satellite.usedInFix()) {
                        used++;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            usedSatellites = used;
            // The loop iterates over a copy, so a listener may remove itself during its callback
            // without disturbing the loop.
            for (OnSatelliteListener l : new ArrayList<>(listeners)) {
                l.onSatelliteChange();
            }
        }
    };

    public interface OnSatelliteListener {
        void onSatelliteChange();
    }

    public GpsUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 显示卫星数，有卫星参与定位时图标为选中状态
     */
    public static void refreshSatellite(ImageView iv, TextView tv) {
        tv.setText(String.valueOf(usedSatellites));
        // The selected state drives the icon; it is on only when at least one satellite is used in
        // the fix.
        iv.setSelected(usedSatellites > 0);
    }

    public void addOnSatelliteListener(OnSatelliteListener listener) {
        listeners.add(listener);
    }

    public void removeOnSatelliteListener(OnSatelliteListener listener) {
        listeners.remove(listener);
    }

    /**
     * Updates arrive only after this call. Without location permission, the registration fails
     * silently apart from the printed trace.
     */
    public void addSatelliteListener() {
        try {
            locationManager.addGpsStatusListener(statusListener);
        } catch (SecurityException e) {
            // 未授予定位权限
            e.printStackTrace();
        }
    }

    public void removeSatelliteListener() {
        locationManager.removeGpsStatusListener(statusListener);
    }
}
