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
