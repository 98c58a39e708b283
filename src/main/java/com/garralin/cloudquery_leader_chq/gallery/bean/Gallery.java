/*
 * Serializable record of a gallery row: text ids, names and creation time, a longitude and
 * latitude pair, two shape strings and an int status. Every member has a plain getter and setter
 * with no checks. Numbers default to 0 and strings to null until set.
 */
package com.garralin.cloudquery_leader_chq.gallery.bean;

import java.io.Serializable;

/**
 * 图库记录(随手拍、举证图斑)，对应 gallery 表的一行
 */
public class Gallery implements Serializable {
    private String id;
    private String bizId;
    private String name;
    private String galleryName;
    /**
     * Creation time is kept as text and never parsed here.
     */
    private String creatTime;
    /**
     * Coordinates are primitive doubles, so an unset record reads 0.0, 0.0 instead of empty.
     */
    private double lon;
    private double lat;
    private String shape;
    /**
     * A second shape string kept beside shape; the two fields are set independently.
     */
    private String shape1;
    /**
     * A bare int with no named values in this class; it is 0 until set.
     */
    private int status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGalleryName() {
        return galleryName;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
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

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShape1() {
        return shape1;
    }

    public void setShape1(String shape1) {
        this.shape1 = shape1;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
