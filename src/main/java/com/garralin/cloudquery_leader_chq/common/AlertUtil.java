/*
 * Logs a warning and, when a context is given, shows the message as a long toast posted to the
 * main looper, so worker threads can call it.
 */
package com.garralin.cloudquery_leader_chq.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * 提示信息
 */
public class AlertUtil {

    /**
     * 在主线程上提示一条信息，可在任意线程调用
     */
    public static void show(final Context context, final String message) {
        Log.w("AlertUtil", message);
        // With a null context the message is only logged.
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
