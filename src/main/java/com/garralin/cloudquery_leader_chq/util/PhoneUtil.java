/*
 * Queries device and app facts: foreground state, device identifier, a persisted per-install UUID,
 * root indicators, GPS and sensor availability, and large-screen layout. Each method reads system
 * services, package features, files or preferences independently. The only state they keep is the
 * UUID stored in a private preferences file.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class PhoneUtil {

    /**
     * 应用是否不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null; the method then falls through to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    // Only the process whose name equals the package name is checked. Any
                    // importance other than foreground counts as background.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // If no matching process is found, the app is reported as not in the background.
        return false;
    }

    /**
     * 设备号，无权限或取不到时为空串
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        // The permission is checked before touching TelephonyManager, so a denied permission
        // returns "" without an exception.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 本机的唯一标识，首次取时生成并保存
     */
    public static String getMyUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        // The value lives in the "device" preferences under "uuid". Clearing app data removes it,
        // and a new UUID is generated on the next call.
        String uuid = sp.getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously, but the new value is returned at once and stays visible
            // in memory to later reads.
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /**
     * 是否已 ROOT：系统目录中有 su
     */
    public static boolean isRoot() {
        // Only these fixed directories are probed for an su binary; nothing is executed.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/vendor/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasGPS(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    @SuppressWarnings("deprecation")
    public static boolean hasOrientationSensor(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // TYPE_ORIENTATION is the deprecated fused orientation sensor. A missing sensor service
        // also returns false.
        return sm != null && sm.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null;
    }

    public static boolean isPad(Context context) {
        // The size bits are masked out; both the large and xlarge size classes count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
