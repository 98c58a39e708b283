/*
 * Downloads an update package into the temp folder while a horizontal progress dialog counts
 * kilobytes. Success, failure and cancel all end in one finish routine on the main thread, which
 * closes the dialog. On success it hands the file to the system installer through a FileProvider
 * content URI. On any error it only shows a toast.
 */
package com.garralin.cloudquery_leader_chq.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.net.download.DownloadCallback;
import com.garralin.cloudquery_leader_chq.net.download.DownloadMgr;

import java.io.File;

/**
 * 下载安装包并打开安装界面
 */
public class UpdateAppApkUtil {

    public static void downFile(final PubDef.ApkInfo apkInfo, final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载");
        // Not cancelable, so the user cannot close the dialog while the download runs; only finish
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The file name is the text after the last '/', for example ".../update/app.apk" gives
        // "app.apk"; a path without '/' gives lastIndexOf -1, so the whole path is used.
        final File apk = new File(SurveyApp.TEMP_PATH, apkInfo.path.substring(apkInfo.path.lastIndexOf('/') + 1));
        // The same folder and name are passed to the downloader, so the apk File built above
        // points at the downloaded file.
        DownloadMgr.getInstance().download(apkInfo.path, SurveyApp.TEMP_PATH, apk.getName(), new DownloadCallback() {
            @Override
            public void onProgress(int percent, long total, long current) {
                // Both values are scaled to KB so large byte counts fit in int, and the max is at
                // least 1: total 5242880 and current 2621440 give max 5120 and progress 2560, half
                // full.
                progressDialog.setMax(Math.max((int) (total / 1024), 1));
                progressDialog.setProgress((int) (current / 1024));
            }

            @Override
            public void onFinish() {
                finish(null);
            }

            @Override
            public void onFail(Throwable e) {
                finish(e.getMessage());
            }

            @Override
            public void onCancel() {
                finish("下载已取消");
            }

            // A null downloadError means success; any text means failure and stops before the
            // install intent is built.
            private void finish(final String downloadError) {
                // Posted to the main thread so the dialog, toast and startActivity run there,
                // whatever thread the callback arrives on.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (downloadError != null) {
                            ToastUtil.showMsg(activity, "下载失败：" + downloadError);
                            return;
                        }
                        // The authority is the package name plus ".fileprovider", and it has to
                        // match a FileProvider declared for this app, or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // The read-permission grant lets the installer open the content URI;
                        // NEW_TASK starts it as a separate task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
