/*
 * Serializable record of a media row covering identity, type, time, local and server paths,
 * position and direction, duration and size, upload data and display flags. Most members are plain
 * getter and setter pairs. setFullServerPath rewrites serverpath from an object-storage bucket and
 * endpoint. ConfigTaskTab2Fragment shows timeLength in each recording row.
 */
package com.garralin.cloudquery_leader_chq.gallery.bean;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.wyjz.bean.VideoLocation;

import java.io.Serializable;

/**
 * 媒体(照片、视频、录音)记录，对应 media 表的一行
 */
public class Media implements Serializable {
    private String id;
    /**
     * One field holds either a gallery id or a daily task id, and nothing here records which of
     * the two it is.
     */
    private String galleryOrDailyTaskId;
    /**
     * type and typeType are separate ints; ConfigTaskTab2Fragment queries media with f_type "3"
     * for its recording list.
     */
    private int type;
    /**
     * Time is text; ConfigTaskTab2Fragment orders its query by f_time ascending.
     */
    private String time;
    private String localPath;
    private double lon;
    private double lat;
    /**
     * Azimuth and pitch are strings, so no unit or range is enforced.
     */
    private String azimuth;
    private String pitch;
    private String shape;
    /**
     * Raw video record text; the parsed track is held separately in videoLocation, and this class
     * does not keep the two in step.
     */
    private String videorecord;
    /**
     * Holds whatever the setter stored until setFullServerPath turns it into a full http address.
     */
    private String serverpath;
    /**
     * Whole-number duration; ConfigTaskTab2Fragment prints it followed by ″.
     */
    private int timeLength;
    /**
     * Size is a double with no unit fixed by this class.
     */
    private double mediaSize;
    private int typeType;
    private String fileId;
    private String downloadUrl;
    private boolean mark;
    private boolean applied;
    private VideoLocation videoLocation;
    private boolean start;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGalleryOrDailyTaskId() {
        return galleryOrDailyTaskId;
    }

    public void setGalleryOrDailyTaskId(String galleryOrDailyTaskId) {
        this.galleryOrDailyTaskId = galleryOrDailyTaskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(String azimuth) {
        this.azimuth = azimuth;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getVideorecord() {
        return videorecord;
    }

    public void setVideorecord(String videorecord) {
        this.videorecord = videorecord;
    }

    public String getServerpath() {
        return serverpath;
    }

    public void setServerpath(String serverpath) {
        this.serverpath = serverpath;
    }

    public int getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(int timeLength) {
        this.timeLength = timeLength;
    }

    public double getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(double mediaSize) {
        this.mediaSize = mediaSize;
    }

    public int getTypeType() {
        return typeType;
    }

    public void setTypeType(int typeType) {
        this.typeType = typeType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    // 上传到对象存储后，服务器路径改为对象的完整地址
    public void setFullServerPath(PubDef.ApplyOss oss) {
        serverpath = "http://" + oss.bucket + "." + oss.endpoint + "/" + serverpath;
    }

    // 视频的拍摄轨迹（由 videorecord 解析）
    public VideoLocation getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(VideoLocation videoLocation) {
        this.videoLocation = videoLocation;
    }

    // 录音列表中是否正在播放
    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }
}
