/*
 * Plain holder for a field's default value and the field list it depends on, read through the two
 * getters.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

/**
 * 字段默认值：fields 为空时 value 是字面值，否则是用到这些字段(逗号分隔)的 JEXL 公式
 */
public class DefaultValueBean {
    public String fields;
    public String value;

    public String getFields() {
        return fields;
    }

    public String getValue() {
        return value;
    }
}
