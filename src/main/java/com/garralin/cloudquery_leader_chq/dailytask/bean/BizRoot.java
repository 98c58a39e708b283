/*
 * Serializable base that carries only an int sort position, 0 until set; TaskBiz inherits it.
 */
package com.garralin.cloudquery_leader_chq.dailytask.bean;

import java.io.Serializable;

/**
 * 业务列表项的基类，order 为在业务列表中的排序
 */
public class BizRoot implements Serializable {
    private int order;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
