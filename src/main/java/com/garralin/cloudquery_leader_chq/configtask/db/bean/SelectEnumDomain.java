/*
 * Wraps one EnumDomain with a selected flag and, for tree selection, a flat list of all its
 * descendants. setTreeSel rebuilds that list depth-first. copy gives a new list that holds the
 * same domain objects.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选列表中可选中的枚举项，seledEnumDomains 为其下被选中的子项
 */
public class SelectEnumDomain {
    private EnumDomain enumDomain;
    private boolean isSel;
    private List<EnumDomain> seledEnumDomains;

    public SelectEnumDomain(EnumDomain enumDomain) {
        this.enumDomain = enumDomain;
    }

    public EnumDomain getEnumDomain() {
        return enumDomain;
    }

    public boolean isSel() {
        return isSel;
    }

    /**
     * Changes only the flag and leaves seledEnumDomains as it was.
     */
    public void setSel(boolean sel) {
        isSel = sel;
    }

    /**
     * 选中或取消本项及其下所有子项
     */
    public void setTreeSel(boolean sel) {
        isSel = sel;
        // Clearing first means that deselecting, or selecting a domain with no child list, leaves
        // the list null.
        seledEnumDomains = null;
        if (sel && enumDomain.getChildEnumDomains() != null) {
            seledEnumDomains = new ArrayList<>();
            addChilds(enumDomain.getChildEnumDomains());
        }
    }

    /**
     * Depth-first, each child before its own children: children A (with A1) and B yield A, A1, B.
     */
    private void addChilds(List<EnumDomain> childs) {
        for (EnumDomain child : childs) {
            seledEnumDomains.add(child);
            if (child.getChildEnumDomains() != null) {
                addChilds(child.getChildEnumDomains());
            }
        }
    }

    public List<EnumDomain> getSeledEnumDomains() {
        return seledEnumDomains;
    }

    public SelectEnumDomain copy() {
        SelectEnumDomain result = new SelectEnumDomain(enumDomain);
        result.isSel = isSel;
        result.seledEnumDomains = seledEnumDomains == null ? null : new ArrayList<>(seledEnumDomains);
        return result;
    }

    @Override
    public String toString() {
        // A null domain prints as null:false or null:true instead of throwing.
        return (enumDomain == null ? null : enumDomain.f_name) + ":" + isSel;
    }
}
