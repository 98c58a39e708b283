/*
 * Groups the services that share one requestId under a display name. CloudDbManager clears and
 * refills the list, then takes the name from the first service's locationName. The list starts
 * empty and is exposed only through its getter, so callers change it in place.
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次云查询请求，包含同一 requestId 下的各项服务
 */
public class CloudServiceRoot implements Serializable {
    private String requestId;
    private String name;
    private List<CloudService> cloudServices = new ArrayList<>();

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CloudService> getCloudServices() {
        return cloudServices;
    }
}
