/*
 * Field data type codes held as the Strings "1" to "10", from long text through geometry and
 * signature. They are String values, not ints, so compare them with equals.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

public class FieldTypeDef {
    public final static String TYPE_LONG_TEXT = "1";
    public final static String TYPE_SHORT_TEXT = "2";
    public final static String TYPE_NUMBER = "3";
    public final static String TYPE_DATE = "4";
    public final static String TYPE_TIME = "5";
    public final static String TYPE_BH = "6";
    public final static String TYPE_AREA = "7";
    public final static String TYPE_INT = "8";
    public final static String TYPE_GEOMETRY = "9";
    public final static String TYPE_SIGN = "10";
}
