/*
 * Serializable holder of an id and a name, both null until set, with no checks;
 * DailyTaskPrjTbDetailMgr.showLayout takes it together with a TaskDczfTb.
 */
package com.garralin.cloudquery_leader_chq.dailytask.bean;

import java.io.Serializable;

/**
 * 调查执法项目
 */
public class TaskDczfPrj implements Serializable {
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
