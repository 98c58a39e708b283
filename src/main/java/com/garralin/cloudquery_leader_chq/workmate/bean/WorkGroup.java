/*
 * Serializable work group record of id and name; ChatActivity matches its id against finish
 * broadcasts.
 */
package com.garralin.cloudquery_leader_chq.workmate.bean;

import java.io.Serializable;

/**
 * 工作群
 */
public class WorkGroup implements Serializable {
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
