/*
 * Adds an id and a name to the inherited order; both stay null until set, and the class is
 * serializable through BizRoot.
 */
package com.garralin.cloudquery_leader_chq.dailytask.bean;

/**
 * 任务业务(业务列表中的一项)
 */
public class TaskBiz extends BizRoot {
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
