/*
 * Serializable data classes for an interest-point group and its points, passed between activities
 * as intent extras and stored by InterestPointMgr. A group holds its id, its name and a list of
 * points. Each point has its own id, a group id, a name, a remark, and a longitude and latitude
 * pair that the map code treats as WGS84 degrees.
 */
package com.garralin.cloudquery_leader_chq.interestpoint.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣点分组及其兴趣点
 */
public class InterestBean implements Serializable {
    private String id;
    private String name;
    /**
     * Starts as an empty list, but setPoints can replace it, even with null; saveNet checks for
     * null before looping over it.
     */
    private List<InterestPointBean> points = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InterestPointBean> getPoints() {
        return points;
    }

    public void setPoints(List<InterestPointBean> points) {
        this.points = points;
    }

    /**
     * 兴趣点
     */
    public static class InterestPointBean implements Serializable {
        private String id;
        /**
         * When saveNet stores a point, the group column comes from the enclosing group and not
         * from this field; getAllPoints fills this field back from that column.
         */
        private String groupId;
        private String name;
        private String remark;
        /**
         * The map code passes these to Projection.fromWgs84 in longitude, latitude order.
         */
        private double lon;
        private double lat;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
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
    }
}
