/*
 * Store for 3D drone media that can also prune rows whose local file is gone.
 */
package com.garralin.cloudquery_leader_chq.gallery.fly;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 无人机自动创建的三维媒体：media 表中 f_type 为 {@link #FLY_3D_TYPE} 的记录
 */
public class Fly3DMediaStore extends Fly2DMediaStore {
    public static final int FLY_3D_TYPE = 5;

    public Fly3DMediaStore(Context context, SQLiteDatabase database) {
        super(context, database, FLY_3D_TYPE);
    }

    /**
     * 清除本地文件已不存在的自动创建媒体记录
     */
    public void handleMedias() {
        // Rows are deleted while the cursor is still open, and a null path counts as a missing
        // file.
        Cursor cursor = database.rawQuery("select f_id, f_localpath from media where f_type = ?", new String[]{String.valueOf(flyType)});
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    database.delete("media", "f_id = ?", new String[]{cursor.getString(0)});
                }
            }
        } finally {
            cursor.close();
        }
    }
}
