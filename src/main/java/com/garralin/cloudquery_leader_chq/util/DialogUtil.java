/*
 * Builds a confirmation dialog without showing it. The positive button runs the caller's listener;
 * the negative button only dismisses. Callers call show() on the returned builder.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogUtil {

    /**
     * 带"确定"、"取消"的提示框，确定时回调 listener
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定", listener)
                .setNegativeButton("取消", null);
    }
}
