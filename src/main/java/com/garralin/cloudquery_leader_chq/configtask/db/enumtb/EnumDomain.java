/*
 * Maps one dictionary entry onto int and String fields through @TableField, so a reflective reader
 * can fill it from a cursor. Each entry can also hold its child entries for tree building.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.enumtb;

import com.garralin.cloudquery_leader_chq.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;

import java.io.Serializable;
import java.util.List;

/**
 * 枚举字典项 (tbdm_enumeratordomain)
 */
public class EnumDomain implements Serializable {
    @TableField(fieldName = "f_id", fieldType = FieldType.INT)
    public int f_id;
    @TableField(fieldName = "f_dicno", fieldType = FieldType.INT)
    public int f_dicno;
    @TableField(fieldName = "f_code", fieldType = FieldType.VARCHAR)
    public String f_code;
    @TableField(fieldName = "f_name", fieldType = FieldType.VARCHAR)
    public String f_name;
    @TableField(fieldName = "f_level", fieldType = FieldType.INT)
    public int f_level;
    @TableField(fieldName = "f_pid", fieldType = FieldType.INT)
    public int f_pid;
    @TableField(fieldName = "f_corder", fieldType = FieldType.INT)
    public int f_corder;

    /**
     * Not annotated, so column mapping never touches it. It stays null until setChildEnumDomains
     * is called, and tree building is left to whoever makes that call.
     */
    private List<EnumDomain> childEnumDomains;

    public List<EnumDomain> getChildEnumDomains() {
        return childEnumDomains;
    }

    public void setChildEnumDomains(List<EnumDomain> childEnumDomains) {
        this.childEnumDomains = childEnumDomains;
    }
}
