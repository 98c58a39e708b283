/*
 * Two query sources; getValue returns the constant's name, for example "Gallery".
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

/**
 * 云查询来源：普通查询、图斑(图库)发起的查询
 */
public enum CloudMod {
    Normal, Gallery;

    public String getValue() {
        return name();
    }
}
