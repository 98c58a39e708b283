package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import com.garralin.cloudquery_leader_chq.dailytask.bean.BizRoot;

import java.io.Serializable;

/**
 * 下级配置任务类 实体类
 */
public class LownerConfigInfo extends BizRoot implements Serializable {
    // 服务器任务表区域代码字段
    public String areaCode;
    // 下载后本地的文件path
    public String locaDbpath;
    // 工作区
    public String workArea;
    // 任务名字
    public String configTaskName;
    // 服务器任务表id zip的名字/库名字
    public String lowerId;
    // 服务器版本
    public int tableVersion;
    //模式
    public int mode = 1;
    // 总任务数
    public int totolTuben;
    // 自己更新任务数
    public int myTuban;
    //更新状态
    public int updatedTuben;
    //服务器最近提交时间
    public long loadtime;

    //是否是新消息标志 =0 为不是新消息   =1 为新消息且用户未点开过
    public int isNewMsg;
    //是否显示状态
    public int isShow;

    //是否选中
    public boolean isSelected;

}
