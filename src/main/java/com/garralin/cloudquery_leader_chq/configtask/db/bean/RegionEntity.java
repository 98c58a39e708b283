/*
 * Getter/setter bean for a work region: code and name, a centre point in lon/lat, a bounding box
 * as x/y minimum and maximum, and a list of child regions that forms a tree.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务作业区（行政区）：代码、名称、中心点、范围与下级作业区
 */
public class RegionEntity {
    private String code;
    private String name;
    /**
     * Doubles default to 0, so an unset region reads as the point 0,0 with an empty box.
     */
    private double lon;
    private double lat;
    /**
     * The box is stored as four separate values; nothing here keeps min below max.
     */
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;
    /**
     * Starts as an empty list and has no setter, so callers add children to the list that the
     * getter returns, which is never null.
     */
    private List<RegionEntity> regionEntityList = new ArrayList<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public double getXmin() {
        return xmin;
    }

    public void setXmin(double xmin) {
        this.xmin = xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public void setYmin(double ymin) {
        this.ymin = ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public void setXmax(double xmax) {
        this.xmax = xmax;
    }

    public double getYmax() {
        return ymax;
    }

    public void setYmax(double ymax) {
        this.ymax = ymax;
    }

    public List<RegionEntity> getRegionEntityList() {
        return regionEntityList;
    }
}
