/*
 * Pairs a business id with a long time value; time is 0 and bizId is null until set, and unlike
 * the other beans it is not Serializable.
 */
package com.garralin.cloudquery_leader_chq.dailytask.bean;

/**
 * 业务任务消息的最近加载时间
 */
public class TaskLoadRecord {
    private String bizId;
    private long time;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
