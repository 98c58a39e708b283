/*
 * Holds one row of the video_request table that VideoRequestManager writes and reads.
 */
package com.garralin.cloudquery_leader_chq.video.bean;

/**
 * 发出的视频请求，requestTime 为毫秒时间戳
 */
public class VideoRequest {
    public String id;
    public String bizId;
    public String bizName;
    public String tubanId;
    public String tubanNumber;
    public String requestTime;
    public int requestType;
}
