/*
 * Public-field holder for one business application, with every value kept as a string.
 */
package com.garralin.cloudquery_leader_chq.wyjz.bean;

/**
 * 分中心的业务应用
 */
public class AppChooseBean {
    // 应用编码
    public String applicationCode;
    public String status;
    // 是否有权限 "true"/"false"
    public String permission;
    // 照片视频最大数量配置
    public String videoPhotoMaxNum;
    public String name;
    public String imgUrl;
}
