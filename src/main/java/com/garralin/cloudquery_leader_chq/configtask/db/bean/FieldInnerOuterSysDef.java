/*
 * Integer codes 1 to 5 that classify which work stage, or the system, a field belongs to.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

public class FieldInnerOuterSysDef {
    public final static  int FIELD_INNER=1; //内业字段
    public final static  int FIELD_OUTER=2;//外业字段
    public final static  int FIELD_INNER_OUTER=3; //内外业字段
    public final static  int FIELD_SYS_OUTER=4; //系统外业字段
    public final static  int FIELD_SYS_INNER=5; //系统内业字段
    /**
     * FIELD_SYS shares the value 4 with FIELD_SYS_OUTER, so a check against either one matches the
     * same fields.
     */
    public final static  int FIELD_SYS=4; //系统外业字段
}
