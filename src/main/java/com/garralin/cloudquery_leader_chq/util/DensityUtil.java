/*
 * Reads screen size, density and system bar heights, and converts dp to pixels. Bar heights come
 * from the platform's own dimension resources. The navigation bar height is reported only when the
 * full display height exceeds the usable height plus the status bar.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds to the nearest pixel for positive values. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 屏幕的实际高度(含状态栏与导航栏)
     */
    public static int getRealHeight(Context context) {
        // getRealMetrics fills in the full display size, including system decorations, unlike the
        // resource metrics used by getScreenHeight.
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context, "status_bar_height");
    }

    /**
     * 是否有虚拟导航栏：实际高度大于可用高度
     */
    public static boolean hasNavBar(Context context) {
        // Example: real height 2340, usable height 2130 and status bar 80 give 2340 > 2210, so the
        // result is true.
        return getRealHeight(context) > getScreenHeight(context) + getStatusBarHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return hasNavBar(context) ? getDimen(context, "navigation_bar_height") : 0;
    }

    private static int getDimen(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        // An identifier of 0 means the platform defines no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
