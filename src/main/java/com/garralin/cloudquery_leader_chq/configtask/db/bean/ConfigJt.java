/*
 * Plain holder of a url, a label and a field name, all null until set.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

public class ConfigJt {
    public String url;
    public String label;
    public String fieldname;
}
