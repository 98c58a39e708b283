/*
 * Mutable record of one cloud service. CloudDbManager maps it column by column to and from the
 * cloud_service table. It is Serializable, so Java serialization can carry it whole.
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

import java.io.Serializable;

/**
 * 一项云查询(分析)服务，state 0 分析中、1 完成、3 失败
 */
public class CloudService implements Serializable {
    public String id;
    // 服务节点
    public String nodeId;
    public String parentId;
    public String requestId;
    public String requestTime;
    public String tag;
    public String bh;
    // 结果下载地址与本地结果
    public String url;
    public String pdfPath;
    public String resultPath;
    /**
     * 1 marks an analysis with a PDF result; CloudDbManager splits queries from analyses by this
     * value.
     */
    public int typeMark;
    public int state;
    public int type;
    public int isCoorTrans;
    public int picWidth;
    public int picHeight;
    // 查询范围
    public String wkt;
    /**
     * Stored as a blob in f_shape.
     */
    public byte[] shape;
    public double mj;
    public float radius;
    public double centerLat;
    public double centerLon;
    // CloudMod 的名称
    public String mod;
    // 来源图斑
    public String tbid;
    public String regionCode;
    public String regionName;
    public String locationName;
    public String analyzeType_exchange;
}
