/*
 * Turns an image field value into bytes: a path to an existing file is read whole, and any other
 * value is decoded as Base64.
 */
package com.garralin.cloudquery_leader_chq.wyjz.util;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ImageBytesUtil {

    /**
     * 图片字段值转字节：本地图片路径读文件，否则按 Base64 解码
     */
    public static byte[] decode(String value) {
        File file = new File(value);
        if (file.isFile()) {
            try {
                return Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure returns an empty array without trying Base64. Text that is not
                // valid Base64 makes Base64.decode throw IllegalArgumentException.
                return new byte[0];
            }
        }
        return Base64.decode(value, Base64.DEFAULT);
    }
}
