package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import java.io.Serializable;

/**
 * 界址点测量记录 (KZInfoBean 中的列表项)
 */
public class JZDMeasuerBean implements Serializable {
}
