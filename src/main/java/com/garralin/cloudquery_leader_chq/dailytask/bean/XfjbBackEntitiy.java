package com.garralin.cloudquery_leader_chq.dailytask.bean;

/**
 * 配置化任务上传后服务器返回的信访举报记录（应用中无人读取其内容）
 */
public class XfjbBackEntitiy {
}
