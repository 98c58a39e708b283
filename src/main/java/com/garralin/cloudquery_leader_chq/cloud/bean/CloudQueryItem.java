/*
 * Holds one analysis item's display name, set once in the constructor and only read after that.
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

/**
 * 云查询节点的一个分析项
 */
public class CloudQueryItem {
    private String displayname;

    public CloudQueryItem(String displayname) {
        this.displayname = displayname;
    }

    public String getDisplayname() {
        return displayname;
    }
}
