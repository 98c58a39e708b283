/*
 * Holds app-wide constants, two mutable location switches and two helpers. One helper makes a
 * progress dialog impossible to dismiss by the user; the other compares a password with the
 * built-in initial one.
 */
package com.garralin.cloudquery_leader_chq.app;

import android.app.ProgressDialog;

/**
 * 公共常量与方法
 */
public class Common {
    // 重庆市区划代码
    public static final String AREACODE = "500000";
    // 产品编号
    public static final String PRODUCT_ID = "cloudquery_leader_chq";
    // 未取到用户编号时的默认值
    public static final String SP_USERID = "default";
    // 初始密码
    private static final String INITIAL_PASSWORD = "123456";
    // 是否由外接 GNSS（沃坎）定位
    public static boolean IS_LOCATE_BY_WONCAN = false;
    // 是否允许基站定位
    public static boolean IS_LOCATE_BY_CELL = false;

    public static void SetProgressDialog(ProgressDialog dialog, int style) {
        dialog.setProgressStyle(style);
        // Neither back nor an outside tap closes the dialog, so the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public static boolean isInitialPassword(String password) {
        // The call is made on the constant, so a null password gives false instead of throwing.
        return INITIAL_PASSWORD.equals(password);
    }
}
