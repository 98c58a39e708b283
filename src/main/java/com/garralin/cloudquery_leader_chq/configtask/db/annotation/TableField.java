/*
 * Runtime-retained field annotation that maps an entity field to a column name and type.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体字段与数据表列的对应关系
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TableField {
    String fieldName();

    FieldType fieldType() default FieldType.VARCHAR;
}
