/*
 * Plain holder for cloud drive settings: an access key and secret key pair, plus the box and
 * folder ids that uploads go to. It has no logic, each field starts as null, and each is set only
 * through its setter.
 */
package com.garralin.cloudquery_leader_chq.jfun;

/**
 * 云盘信息：访问密钥与上传的目标盘、目录
 */
public class JFunBoxInfo {
    private String accessKey;
    private String secretKey;
    private String boxId;
    private String folderId;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
