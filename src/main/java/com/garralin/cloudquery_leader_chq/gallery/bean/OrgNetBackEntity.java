package com.garralin.cloudquery_leader_chq.gallery.bean;

/**
 * 机构图库上传后服务器返回的一项记录（应用中无人读取其内容）
 */
public class OrgNetBackEntity {
}
