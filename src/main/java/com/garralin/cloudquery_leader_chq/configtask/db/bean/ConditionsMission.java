package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.mobile.vectorelements.VectorElement;

/**
 * Represents one map patch. id, bizId and tbbh start as empty strings, while shape and
 * vectorElement start null.
 */
public class ConditionsMission {
    public String id = "";
    public String bizId = ""; //灾害编号 + 图斑编号
    public String tbbh = "";  //图斑编号
    public String shape; //图斑的空间范围
    public PubDef.GwPoint center = new PubDef.GwPoint();
    public int status; //图斑的状态, 未调查 已调查  已上报 未办理 已办理
    public VectorElement vectorElement =null;  //随机采样 需要添加图斑
}
