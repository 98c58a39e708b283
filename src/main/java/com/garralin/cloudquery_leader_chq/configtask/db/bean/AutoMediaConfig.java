/*
 * Plain getter/setter bean for a media category: id, type name, display colour and amount, all
 * held as strings, plus an integer category group.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

/**
 * 媒体类别配置 (类别名、颜色、数量、大类编号)
 */
public class AutoMediaConfig {
    private String id;
    private String type;
    private String color;
    /**
     * amount is a String, so any counting must parse it first.
     */
    private String amount;
    /**
     * typetype is a primitive int and reads 0 until set.
     */
    private int typetype;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getTypetype() {
        return typetype;
    }

    public void setTypetype(int typetype) {
        this.typetype = typetype;
    }
}
