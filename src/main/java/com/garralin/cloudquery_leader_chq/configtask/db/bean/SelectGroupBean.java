/*
 * Holds one parent entry of a two-level choice by id and name, plus the child SelectBean options
 * for it.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import java.util.List;

/**
 * 两级选择中的一组：上级枚举项及其下的可选项
 */
public class SelectGroupBean {
    public String id;
    public String name;
    /**
     * Null until setSelectBeen is called, because the constructor sets only id and name.
     */
    private List<SelectBean> selectBeen;

    public SelectGroupBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public List<SelectBean> getSelectBeen() {
        return selectBeen;
    }

    public void setSelectBeen(List<SelectBean> selectBeen) {
        this.selectBeen = selectBeen;
    }
}
