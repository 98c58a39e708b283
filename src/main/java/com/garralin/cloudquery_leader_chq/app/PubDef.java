package com.garralin.cloudquery_leader_chq.app;

/**
 * 公共定义
 */
public class PubDef {
    // 轨迹记录文件目录
    public static String LOC_LOG_DIR;

    /**
     * 配置化任务消息的操作类型
     */
    public enum ReformTaskMessageAction {
        ACTION_ASSIGN(3);

        private final int value;

        ReformTaskMessageAction(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }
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
        public String countyCode;
        public String countyName;
    }

    /**
     * 经纬度点
     */
    public static class GwPoint {
        public double dLon;
        public double dLat;

        public GwPoint() {
        }
    }
}
