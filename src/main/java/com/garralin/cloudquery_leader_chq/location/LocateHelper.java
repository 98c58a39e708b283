/*
 * Chooses the position for the my-location overlay from three sources. An external fix wins
 * whenever the overlay exists. Otherwise the choice is between the overlay's last satellite fix
 * and the app location service's fix. The service fix replaces the satellite fix only if it was
 * received later and, unless byCell is set, its accuracy is within maxAccuracy metres. The result
 * code goes into the caller's AtomicInteger. updateLocation and locateWithWarnType pass every
 * argument straight to locate.
 */
package com.garralin.cloudquery_leader_chq.location;

import android.location.Location;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 从外接定位、卫星定位与应用定位服务中选出当前位置，放到我的位置图层上。
 * 结果：0 最新位置，1 只有过时的位置，3 没有位置，5 外接定位的位置。
 */
public class LocateHelper {

    /**
     * @param byCell      是否接受精度差于 maxAccuracy 的网络（基站）定位
     * @param serviceLoc  应用定位服务的位置，serviceTime 为其收到时间
     * @param woncanLoc   外接定位的位置，有则优先
     * @param maxAge      超过这么久（毫秒）的位置算过时
     * @param maxAccuracy 网络定位可接受的精度（米）
     */
    public static void locate(LocationOverlay overlay, boolean byCell, Location serviceLoc, Location woncanLoc,
                              long maxAge, long serviceTime, int maxAccuracy, AtomicInteger status) {
        if (overlay == null) {
            // 还没有定位图层（未授予定位权限）
            status.set(3);
            return;
        }
        if (woncanLoc != null) {
            overlay.setMyLocation(woncanLoc);
            status.set(5);
            return;
        }
        Location best = overlay.getLastFix();
        long bestTime = overlay.getLastFixTime();
        // Example: a satellite fix received at 10000 ms and a service fix at 12000 ms with 350 m
        // accuracy, maxAccuracy 200 and byCell false; the service fix is rejected and the
        // satellite fix stays best.
        if (serviceLoc != null && serviceTime > bestTime && (byCell || serviceLoc.getAccuracy() <= maxAccuracy)) {
            best = serviceLoc;
            bestTime = serviceTime;
        }
        if (best == null) {
            // Neither source has a fix, so the result is 1 if the overlay still shows an earlier
            // position, otherwise 3.
            status.set(overlay.getMyLocation() == null ? 3 : 1);
            return;
        }
        overlay.setMyLocation(best);
        // Age is measured from the receive time, not from the fix's own timestamp. With maxAge
        // 60000, a fix received 61 s ago gives 1 but still moves the marker.
        status.set(System.currentTimeMillis() - bestTime > maxAge ? 1 : 0);
    }

    public static void updateLocation(LocationOverlay overlay, boolean byCell, Location serviceLoc, Location woncanLoc,
                                      long maxAge, long serviceTime, int maxAccuracy, AtomicInteger status) {
        locate(overlay, byCell, serviceLoc, woncanLoc, maxAge, serviceTime, maxAccuracy, status);
    }

    public static void locateWithWarnType(LocationOverlay overlay, boolean byCell, Location serviceLoc, Location woncanLoc,
                                          long maxAge, long serviceTime, int maxAccuracy, AtomicInteger status) {
        locate(overlay, byCell, serviceLoc, woncanLoc, maxAge, serviceTime, maxAccuracy, status);
    }
}
