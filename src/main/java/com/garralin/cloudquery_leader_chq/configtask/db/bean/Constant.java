/*
 * String codes compared as text: grading mode "1" online or "2" offline, and three land-class
 * standard prefixes.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

public class Constant {

    public static final String DJZL_F = "2"; //线下定级
    public static final String DJZL_S = "1"; //线上定级

    public static final String ZDLX_GB = "GB"; //国家标准地类
    public static final String ZDLX_JC = "JC"; //基层标准地类
    public static final String ZDLX_JB = "JB"; //基本标准地类
}
