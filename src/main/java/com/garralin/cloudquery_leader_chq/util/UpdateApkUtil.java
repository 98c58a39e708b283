/*
 * Reads this app's version name from the package manager, turning every lookup failure into an
 * empty string.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class UpdateApkUtil {

    /**
     * 当前应用的版本名，取不到时为空串
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 requests only the basic package info, which is enough for versionName.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
