/*
 * Creates a progress dialog and delegates its setup, with the spinner style, to
 * Common.SetProgressDialog. It is returned without being shown.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.garralin.cloudquery_leader_chq.app.Common;

/**
 * 进度框
 */
public class ProgressDilogUtil {

    // 转圈样式、不可取消的进度框，调用方设置文字后显示
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        Common.SetProgressDialog(dialog, ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
