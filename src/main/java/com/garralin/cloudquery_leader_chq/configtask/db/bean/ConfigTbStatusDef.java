/*
 * Integer status codes for a task plot, running from 2 to 6; STATUS_WWC (6) carries no
 * description.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

public class ConfigTbStatusDef {
    public final static int STATUS_WDC = 2; //图斑未调查
    public final static int STATUS_YDC = 3; //图斑已调查
    public final static int STATUS_YTJ=4; //图斑已提交
    public final static int STATUS_BCDC=5;//图斑因客观因素拟暂时不调查
    public final static int STATUS_WWC=6;
}
