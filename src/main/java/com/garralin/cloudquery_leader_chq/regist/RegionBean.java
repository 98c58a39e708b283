/*
 * Serializable holder of a region's id and name as plain strings, with no checks in its setters.
 */
package com.garralin.cloudquery_leader_chq.regist;

import java.io.Serializable;

/**
 * 行政区(作业区)
 */
public class RegionBean implements Serializable {
    private String id;
    private String name;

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
}
