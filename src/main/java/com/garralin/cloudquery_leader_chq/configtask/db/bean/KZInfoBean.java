/*
 * Plain String bean for one record's attribute values plus a list of JZDMeasuerBean entries. It
 * has a getter and a setter for each field and no other logic.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import java.util.List;

/**
 * No constructor is declared, so the implicit one leaves every field null, including been.
 */
public class KZInfoBean {
    private String zsbh;
    private String fwjg;
    private String mj;
    private String czmj;
    private String gs;
    private String zdszd;
    private String zdszb;
    private String zdszn;
    private String zdszx;
    private String jzxg;

    private String szcs;
    /**
     * Package-private, unlike the other fields, so code in the same package can reach it without
     * calling setBeen.
     */
    List<JZDMeasuerBean> been;

    /**
     * Returns the stored list itself, so changes made through it show in this bean.
     */
    public List<JZDMeasuerBean> getBeen() {
        return been;
    }

    public String getCs() {
        return cs;
    }

    public String getCzmj() {
        return czmj;
    }

    public String getFwjg() {
        return fwjg;
    }

    public String getFwxz() {
        return fwxz;
    }

    public String getFwyt() {
        return fwyt;
    }

    public String getGs() {
        return gs;
    }

    public String getJzxg() {
        return jzxg;
    }

    public String getKzsm() {
        return kzsm;
    }

    public String getMj() {
        return mj;
    }

    public String getSzcs() {
        return szcs;
    }

    public String getZdqsxz() {
        return zdqsxz;
    }

    public String getZdszb() {
        return zdszb;
    }

    public String getZdszd() {
        return zdszd;
    }

    public String getZdszn() {
        return zdszn;
    }

    public String getZdszx() {
        return zdszx;
    }

    public String getZsbh() {
        return zsbh;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setBeen(List<JZDMeasuerBean> been) {
        this.been = been;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public void setCzmj(String czmj) {
        this.czmj = czmj;
    }

    public void setFwjg(String fwjg) {
        this.fwjg = fwjg;
    }

    public void setFwxz(String fwxz) {
        this.fwxz = fwxz;
    }

    public void setFwyt(String fwyt) {
        this.fwyt = fwyt;
    }

    public void setGs(String gs) {
        this.gs = gs;
    }

    public void setJzxg(String jzxg) {
        this.jzxg = jzxg;
    }

    public void setKzsm(String kzsm) {
        this.kzsm = kzsm;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public void setSzcs(String szcs) {
        this.szcs = szcs;
    }

    public void setZdqsxz(String zdqsxz) {
        this.zdqsxz = zdqsxz;
    }

    public void setZdszb(String zdszb) {
        this.zdszb = zdszb;
    }

    public void setZdszd(String zdszd) {
        this.zdszd = zdszd;
    }

    public void setZdszn(String zdszn) {
        this.zdszn = zdszn;
    }

    public void setZdszx(String zdszx) {
        this.zdszx = zdszx;
    }

    public void setZsbh(String zsbh) {
        this.zsbh = zsbh;
    }

    /**
     * These five fields are declared after the accessors but belong to the same instance as the
     * fields above; getCs, setFwxz and the like read and write them.
     */
    private String cs;
    private String fwxz;
    private String fwyt;
    private String zdqsxz;
    private String kzsm;



}
