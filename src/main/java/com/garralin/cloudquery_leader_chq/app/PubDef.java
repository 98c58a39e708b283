package com.garralin.cloudquery_leader_chq.app;

/**
 * 公共定义
 */
public class PubDef {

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
     * 经纬度点
     */
    public static class GwPoint {
        public double dLon;
        public double dLat;

        public GwPoint() {
        }
    }
}
