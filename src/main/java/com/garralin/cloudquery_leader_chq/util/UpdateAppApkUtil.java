package com.garralin.cloudquery_leader_chq.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载安装包并打开安装界面
 */
public class UpdateAppApkUtil {

    public static void downFile(final PubDef.ApkInfo apkInfo, final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        progressDialog.setCancelable(false);
        progressDialog.show();
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(SurveyApp.TEMP_PATH, apkInfo.path.substring(apkInfo.path.lastIndexOf('/') + 1));
                String error = null;
                try {
                    URLConnection connection = new URL(apkInfo.path).openConnection();
                    progressDialog.setMax(Math.max(connection.getContentLength() / 1024, 1));
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        total += len;
                        progressDialog.setProgress((int) (total / 1024));
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    error = e.getMessage();
                }
                final String downloadError = error;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (downloadError != null) {
                            ToastUtil.showMsg(activity, "下载失败：" + downloadError);
                            return;
                        }
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
