/*
 * Collects shared value types and coordinate helpers. The converters move points between three
 * forms: GeoPoint in integer microdegrees; MapPos in degrees, with x as longitude and y as
 * latitude; and GwPoint in degrees, with named latitude and longitude fields. The nested classes
 * are plain field holders for messages, login data, areas and storage settings. Two code sets list
 * the numeric actions a task message can carry.
 */
package com.garralin.cloudquery_leader_chq.app;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Bitmap;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 公共定义
 */
public class PubDef {
    // 轨迹记录文件目录
    public static String LOC_LOG_DIR;

    // E6 经纬度点转为 WGS84 的 MapPos（x 经度、y 纬度）
    public static MapPos GeoPointToMapPos84(GeoPoint point) {
        // Dividing by the double 1e6 keeps the fraction. Example: a latitudeE6 of 29563010 becomes
        // 29.56301.
        return new MapPos(point.getLongitudeE6() / 1e6, point.getLatitudeE6() / 1e6);
    }

    public static GeoPoint MapPos84ToGeoPoint(MapPos pos) {
        // GeoPoint takes latitude first, so y is read before x. Rounding instead of truncating
        // keeps 29.5630099999 at 29563010.
        return new GeoPoint((int) Math.round(pos.getY() * 1e6), (int) Math.round(pos.getX() * 1e6));
    }

    public static GwPoint GeoPointToGwPoint(GeoPoint point) {
        GwPoint gwPoint = new GwPoint();
        gwPoint.dLat = point.getLatitudeE6() / 1e6;
        gwPoint.dLon = point.getLongitudeE6() / 1e6;
        return gwPoint;
    }

    public static GeoPoint GwPointToGeoPoint(GwPoint point) {
        // Rounds to the nearest microdegree, the same way as MapPos84ToGeoPoint.
        return new GeoPoint((int) Math.round(point.dLat * 1e6), (int) Math.round(point.dLon * 1e6));
    }

    /**
     * 坐标改正：加上偏移量 offset，offset 为空时不偏移；返回新的点
     */
    public static GwPoint correctXY(GwPoint point, GwPoint offset, StringBuffer err) {
        // A fresh point is returned and the input is left untouched. Example: (29.5, 106.5) with
        // an offset of (0.001, -0.002) gives (29.501, 106.498).
        GwPoint result = new GwPoint();
        result.dLat = point.dLat + (offset == null ? 0 : offset.dLat);
        result.dLon = point.dLon + (offset == null ? 0 : offset.dLon);
        return result;
    }

    // 图片资源转为地图标注用的位图
    public static Bitmap resIdToGwBitmap(Context context, int resId) {
        return new Bitmap(BitmapFactory.decodeResource(context.getResources(), resId));
    }

    /**
     * 配置化任务消息的操作类型
     */
    public enum ReformTaskMessageAction {
        /**
         * Each constant carries its numeric code, read through intValue. The codes jump from 8 to
         * 14, so ordinal() does not match them.
         */
        ACTION_REVIEW(1),
        ACTION_REVOKE(2),
        ACTION_ASSIGN(3),
        ACTION_ADD(4),
        ACTION_UPDATE(5),
        ACTION_STRUCT_CHANGE(6),
        ACTION_DISPLAY_CHANGE(7),
        ACTION_ZYQ_REVIEW(8),
        ACTION_MISSION_DEL(14),
        ACTION_TASK_DEL(15);

        private final int value;

        ReformTaskMessageAction(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
    }

    /**
     * 普通任务消息的操作类型，以数字字符串与消息状态比较
     */
    public static class MessageAction {
        /**
         * Codes 2, 3, 14 and 15 match the same-named entries of ReformTaskMessageAction.
         */
        public static final Integer ACTION_REVOKE = 2;
        public static final Integer ACTION_ASSIGN = 3;
        public static final Integer ACTION_REPROOF = 9;
        public static final Integer ACTION_TASK_DCZF_ASSIGN = 10;
        public static final Integer ACTION_WORK_GROUP_DISMISS = 11;
        public static final Integer ACTION_MISSION_DEL = 14;
        public static final Integer ACTION_TASK_DEL = 15;
    }

    /**
     * 服务器消息，type 2、3 为任务消息，7 为工作组消息
     */
    public static class GwMessage implements java.io.Serializable {
        /**
         * Serializable, so a message can be put in an intent or bundle.
         */
        public String id;
        public String bizId;
        public int action;
        public int type;
        public String data;
        public String userData;
        public String time;
        public int count;
        public boolean isUpdate;
        public int taskMode;
    }

    /**
     * 数据版本，url 为下载地址
     */
    public static class VersionEntity {
        public String version;
        public String url;
    }

    /**
     * 对象存储参数
     */
    public static class ApplyOss {
        public String bucket;
        public String endpoint;
    }

    /**
     * 区县名称
     */
    public static class CountyInfo {
        public String name;
    }

    /**
     * 安装包信息，isForce 为 "5" 时是第三方应用
     */
    public static class ApkInfo {
        public String isForce;
        public String path;

        public ApkInfo() {
        }
    }

    public static class GwBytes {
    }

    /**
     * 登录信息，longMode 0 为用户名密码登录，1 为手机号与令牌登录
     */
    public static class GwLoginInfo {
        public int longMode;
        public String tel;
        public String token;
        public String loginName;
        public String passWord;
    }

    /**
     * 区县
     */
    public static class AreaEntity implements java.io.Serializable {
        /**
         * Serializable, so SwitchAreaActivity can return it in its result intent.
         */
        public String countyCode;
        public String countyName;
    }

    /**
     * 经纬度点
     */
    public static class GwPoint {
        /**
         * Longitude is declared first, but the converters and correctXY use each field by name, so
         * the order does not matter.
         */
        public double dLon;
        public double dLat;

        public GwPoint() {
        }
    }
}
