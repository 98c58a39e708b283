/*
 * Serializable video shooting track: start and end time, sampling interval, and a list of samples,
 * each with a position, x, y and angel.
 */
package com.garralin.cloudquery_leader_chq.wyjz.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 视频拍摄轨迹：起止时间、采样间隔与各采样点的位置和方向
 */
public class VideoLocation implements Serializable {
    public double starttime;
    public double endtime;
    public int timeinterval;
    public List<Item> itemsList;

    public class Item implements Serializable {
        public int position;
        public double x;
        public double y;
        public double angel;
    }
}
