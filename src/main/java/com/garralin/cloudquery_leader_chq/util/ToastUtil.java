/*
 * Thin wrappers over Toast that choose the short or long duration and optionally a screen gravity;
 * all positioned variants use zero x and y offsets.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLongTime(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showMsgInCenterLong(Context context, String msg) {
        // Routes the centred long toast through the general gravity variant, passing
        // Gravity.CENTER.
        showMsgInCenterLongLager(context, msg, Gravity.CENTER);
    }

    public static void showMsgInCenterShort(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 长时间显示在 gravity 指定的位置
     */
    public static void showMsgInCenterLongLager(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
