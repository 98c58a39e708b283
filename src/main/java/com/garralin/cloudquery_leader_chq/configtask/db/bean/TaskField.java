/*
 * Maps one row of the field-definition table onto public fields through @TableField annotations,
 * and carries the value that field has in one data record. The type checks compare f_fieldtype
 * against the string arrays of TaskFieldTypeEnum. getDefaultValue turns f_defaultvalue into a
 * DefaultValueBean. getShareJson packs the identifying columns and the value into an org.json
 * object.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.DefaultValueBean;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务表字段 (task_fields 的一行)，value 为某条数据中该字段的值
 */
public class TaskField implements Serializable {
    @TableField(fieldName = "f_tablename", fieldType = FieldType.VARCHAR)
    public String f_tablename;
    @TableField(fieldName = "f_fieldname", fieldType = FieldType.VARCHAR)
    public String f_fieldname;
    @TableField(fieldName = "f_alias", fieldType = FieldType.VARCHAR)
    public String f_alias;
    @TableField(fieldName = "f_fieldtype", fieldType = FieldType.VARCHAR)
    public String f_fieldtype;
    @TableField(fieldName = "f_length", fieldType = FieldType.DOUBLE)
    public double f_length;
    @TableField(fieldName = "f_precision", fieldType = FieldType.VARCHAR)
    public String f_precision;
    @TableField(fieldName = "f_nullable", fieldType = FieldType.INT)
    public int f_nullable;
    @TableField(fieldName = "f_order", fieldType = FieldType.INT)
    public int f_order;
    @TableField(fieldName = "f_isbase", fieldType = FieldType.INT)
    public int f_isbase;
    @TableField(fieldName = "f_isoutwork", fieldType = FieldType.INT)
    public int f_isoutwork;
    @TableField(fieldName = "f_isedit", fieldType = FieldType.INT)
    public int f_isedit;
    /**
     * The Java field is named f_metadata but is filled from the column f_metainfo, because the
     * reflective reader in ConfigTaskHelper matches columns by the annotation's fieldName, not by
     * the field name.
     */
    @TableField(fieldName = "f_metainfo", fieldType = FieldType.VARCHAR)
    public String f_metadata;
    @TableField(fieldName = "f_dicno", fieldType = FieldType.VARCHAR)
    public String f_dicno;
    @TableField(fieldName = "f_displaytype", fieldType = FieldType.INT)
    public int f_displaytype;
    @TableField(fieldName = "f_fieldinneroutersys", fieldType = FieldType.INT)
    public int f_fieldinneroutersys;
    @TableField(fieldName = "f_defaultvalue", fieldType = FieldType.VARCHAR)
    public String f_defaultvalue;
    @TableField(fieldName = "f_autoval", fieldType = FieldType.VARCHAR)
    public String f_autoval;
    @TableField(fieldName = "f_rulereg", fieldType = FieldType.VARCHAR)
    public String f_rulereg;
    @TableField(fieldName = "f_unit", fieldType = FieldType.VARCHAR)
    public String f_unit;
    @TableField(fieldName = "f_diclevel", fieldType = FieldType.INT)
    public int f_diclevel;
    @TableField(fieldName = "f_ischopredic", fieldType = FieldType.INT)
    public int f_ischopredic;

    /**
     * Untyped holder for the record's value; getShareJson leaves it out when it is a byte array,
     * so binary values never reach the JSON.
     */
    public Object value;
    // 是否在所属页签中显示，详情页保存时由分组的 f_visible 设置
    public boolean isVisible;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    // 库中按文本存储
    public boolean isTextInDb() {
        // Membership is an exact, case-sensitive string match. The three arrays share no entry, so
        // at most one of these checks is true, and a null f_fieldtype makes all three false.
        return Arrays.asList(TaskFieldTypeEnum.TEXTTYPES).contains(f_fieldtype);
    }

    public boolean isDecimal() {
        return Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(f_fieldtype);
    }

    public boolean isInt() {
        return Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(f_fieldtype);
    }

    /**
     * f_defaultvalue: JSON {"fields": "a,b", "value": "a+b"} 为公式，其它文本为字面值；为空时 null
     */
    public DefaultValueBean getDefaultValue() {
        // TextUtils.isEmpty treats both null and "" as empty, so either gives no default.
        if (TextUtils.isEmpty(f_defaultvalue)) {
            return null;
        }
        // Leading whitespace is ignored only for this test. For example
        // {"fields":"a,b","value":"a+b"} is parsed as a formula, while abc falls through and
        // becomes a bean whose value is abc.
        if (f_defaultvalue.trim().startsWith("{")) {
            return JSON.parseObject(f_defaultvalue, DefaultValueBean.class);
        }
        // Any other text is taken as a literal: only value is set here, and nothing else on the
        // bean is filled.
        DefaultValueBean bean = new DefaultValueBean();
        bean.value = f_defaultvalue;
        return bean;
    }

    public JSONObject getShareJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("f_tablename", f_tablename);
            jsonObject.put("f_fieldname", f_fieldname);
            jsonObject.put("f_alias", f_alias);
            jsonObject.put("f_fieldtype", f_fieldtype);
            // byte[] values become null. Android's org.json put removes the key when given null,
            // so the value key is absent both for binary and for null values.
            jsonObject.put("value", value instanceof byte[] ? null : value);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }
}
