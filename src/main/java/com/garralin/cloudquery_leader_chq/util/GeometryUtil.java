/*
 * Converts WKT text to WKB bytes with JTS. Empty input and parse errors both give null.
 */
package com.garralin.cloudquery_leader_chq.util;

import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

/**
 * 几何格式转换
 */
public class GeometryUtil {

    /**
     * WKT 转为 WKB，WKT 为空或有误时返回 null
     */
    public static byte[] getWkbFromWkt(String wkt) {
        if (wkt == null || wkt.isEmpty()) {
            return null;
        }
        try {
            // The WKBWriter defaults apply: two dimensions and big-endian byte order.
            return new WKBWriter().write(new WKTReader().read(wkt));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
