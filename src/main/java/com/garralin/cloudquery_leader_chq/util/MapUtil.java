package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class MapUtil {

    /**
     * 应用是否已安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
