/*
 * Groups the f_fieldtype strings by how they are stored; TaskField's isTextInDb, isDecimal and
 * isInt test membership in these three non-overlapping arrays.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

/**
 * 按库中存储类型归类的字段类型 (f_fieldtype)
 */
public class TaskFieldTypeEnum {
    public static final String[] TEXTTYPES = {"varchar", "text", "geometry", "1", "2", "4", "5", "6", "9", "10", "timestamp"};
    public static final String[] DOUBLETYPES = {"double", "decimal", "3", "7"};
    public static final String[] INTTYPES = {"int", "int4", "8"};
}
