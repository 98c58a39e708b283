/*
 * Two-level getter/setter bean mirroring a nested list object; getList returns null until set, for
 * example when parsed JSON lacks the list key.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

/**
 * 任务 f_configinfo 中的列表显示配置：{"list": {"fieldname": 列表中显示的字段}}
 */
public class ListShowConfigInfo {
    private ListConfig list;

    public ListConfig getList() {
        return list;
    }

    public void setList(ListConfig list) {
        this.list = list;
    }

    public static class ListConfig {
        private String fieldname;

        public String getFieldname() {
            return fieldname;
        }

        public void setFieldname(String fieldname) {
            this.fieldname = fieldname;
        }
    }
}
