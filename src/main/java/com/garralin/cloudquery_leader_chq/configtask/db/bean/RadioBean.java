/*
 * Option row for a single-choice list: a name, an optional id and a selected flag. The
 * constructors fill different subsets and leave unset fields null or false.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

public class RadioBean {
  public  String name;
  public boolean isSelect;
  public String id;

    public RadioBean(){

    }
    public RadioBean(String name){
        this.name = name;
    }

  public  RadioBean(String name, boolean isSelect){
        this.name = name;
        this.isSelect = isSelect;
  }

  public  RadioBean(String id, String name, boolean isSelect){
      this.id = id;
      this.name = name;
      this.isSelect = isSelect;
  }
}
