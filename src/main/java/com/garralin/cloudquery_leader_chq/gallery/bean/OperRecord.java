/*
 * Holds one pending server-side delete: the object id of a gallery record removed locally and the
 * business id it belonged to.
 */
package com.garralin.cloudquery_leader_chq.gallery.bean;

/**
 * 本地删除待同步到服务器的图库记录
 */
public class OperRecord {
    private String objId;
    private String bizId;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
