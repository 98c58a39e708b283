/*
 * Column types that a TableField can declare; VARCHAR is the default.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.annotation;

/**
 * 数据表列的类型
 */
public enum FieldType {
    INT, BOLB, TEXT, VARCHAR, STRING, VARCHAR2, DOUBLE
}
