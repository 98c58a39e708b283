/*
 * Task layer with a code and a name; TaskLayerStore keys its task_layer rows by the code.
 */
package com.garralin.cloudquery_leader_chq.wyjz.bean;

/**
 * 外业举证任务(图层)
 */
public class Task {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
