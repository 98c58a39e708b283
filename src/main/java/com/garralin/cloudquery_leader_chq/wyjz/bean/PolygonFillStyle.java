/*
 * Fill style for polygons, with a single constant NONE.
 */
package com.garralin.cloudquery_leader_chq.wyjz.bean;

/**
 * 图斑填充样式
 */
public enum PolygonFillStyle {
    NONE
}
