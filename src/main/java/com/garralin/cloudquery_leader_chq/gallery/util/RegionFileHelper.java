/*
 * Downloads and installs the region database, and reads or writes small UTF-8 text files such as
 * its version file. A download lands at the target path plus a download suffix. importRegionDb
 * then opens that file read-only and queries the region table to show it is a usable database, and
 * only then renames it over the installed path. A failed check deletes the download and leaves the
 * installed database as it was. Errors are appended to a caller-supplied StringBuffer and
 * signalled by a false return.
 */
package com.garralin.cloudquery_leader_chq.gallery.util;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.net.download.DownloadMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 行政区划库(region 表：f_code, f_name, f_level 及外包矩形 f_xmin..f_ymax)的下载、安装及其版本文件
 */
public class RegionFileHelper {
    // 下载中的区划库，导入时再换到正式路径
    private static final String DOWNLOAD_SUFFIX = ".download";

    /**
     * Created lazily on the first getInstance call; the context argument is not stored.
     */
    private static RegionFileHelper instance;

    public static synchronized RegionFileHelper getInstance(Context context) {
        if (instance == null) {
            instance = new RegionFileHelper();
        }
        return instance;
    }

    /**
     * 读取文本文件，不存在或读取失败时为 ""
     */
    public static String readFile(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length and filled by a single read.
                byte[] data = new byte[(int) file.length()];
                int len = in.read(data);
                // A zero-length read gives ""; otherwise the decoded text is trimmed of
                // surrounding whitespace.
                return len <= 0 ? "" : new String(data, 0, len, "UTF-8").trim();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeFile(String text, File file) {
        try {
            // Parent directories are created first. An existing file is overwritten, and any
            // IOException, including one from close, returns false.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 下载文件到 savePath，为空时下载到区划库的下载文件
     */
    public static boolean downloadFile(String savePath, String url, StringBuffer err) {
        // A null savePath selects the region database download file, which is the file
        // importRegionDb reads when dbPath is SurveyApp.REGION_DB_PATH.
        File file = new File(savePath != null ? savePath : SurveyApp.REGION_DB_PATH + DOWNLOAD_SUFFIX);
        // Splits the target into directory and file name for DownloadMgr, and passes its result
        // and err through unchanged.
        return DownloadMgr.getInstance().downloadFile(url, file.getParent(), file.getName(), err);
    }

    /**
     * 检查下载的区划库是有效的数据库后，换到 dbPath
     */
    public boolean importRegionDb(String dbPath, StringBuffer err) {
        File download = new File(dbPath + DOWNLOAD_SUFFIX);
        try {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(download.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            try {
                // Any failure to open the file or query the region table, including a missing
                // table, goes to the catch below; the count itself is discarded.
                DatabaseUtils.longForQuery(db, "select count(1) from region", null);
            } finally {
                db.close();
            }
        } catch (Exception e) {
            download.delete();
            err.append("区划库无效：").append(e.getMessage());
            return false;
        }
        File target = new File(dbPath);
        // The installed database is deleted before the rename. If the rename then fails, err gets
        // the path and false is returned.
        target.delete();
        if (!download.renameTo(target)) {
            err.append("安装区划库失败：").append(dbPath);
            return false;
        }
        return true;
    }
}
