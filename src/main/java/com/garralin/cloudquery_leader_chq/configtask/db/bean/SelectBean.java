/*
 * Node of a selectable option tree, holding a name, an id, a level, selected and open flags, and
 * its child nodes.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import java.util.ArrayList;
import java.util.List;

public class SelectBean {
    public  String name;
    public boolean isSelect;
    /**
     * 是否展开
     */
    public boolean isOpen;
    /**
     * 当前分层目录
     */
    public int level;
    public String id;
    /**
     * Starts as an empty list so children can be added without a null check.
     */
    public List<SelectBean> sonSelectBeans = new ArrayList<>();

    public SelectBean(){

    }

    public  SelectBean(String id, String name, boolean isSelect){
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
    }
    public  SelectBean(String id, String name, boolean isSelect,int level){
        this.id = id;
        this.name = name;
        this.isSelect = isSelect;
        this.level = level;
    }
    public  SelectBean(int id, String name, boolean isSelect,int level){
        // Stores an int id as its decimal text; for example, 12 becomes "12".
        this.id = String.valueOf(id);
        this.name = name;
        this.isSelect = isSelect;
        this.level = level;
    }

    // 列表中显示的名称
    @Override
    public String toString() {
        // Returns null when the object was built with the no-arg constructor and no name was set.
        return name;
    }
}
