/*
 * Holds one configured task's settings as public fields, each tagged with a @TableField column
 * name and type, and is Serializable so it can be passed whole. getShareJson copies most of these
 * fields into a JSONObject. isZjd and isGdzldj test f_remark against the two remark constants.
 * isTaskTemplate3 and isUseNewDetail both locate the task's own database at
 * CONFIG_TASK_PATH/<f_tablename>.db and ask the shared ConfigTaskGroupFactory for a group helper,
 * so f_tablename must be set before either is called.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader_chq.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

// 参考配置表
public class ConfigTaskInfo implements Serializable {

    /**
     * Remark values that isZjd and isGdzldj compare against f_remark; isUseNewDetail also treats
     * the second one specially.
     */
    public static final String REMARK_ZJD = "zjd";
    public static final String REMARK_GDZLDJ = "gdzlpd";


    @TableField( fieldName = "f_bizid", fieldType = FieldType.VARCHAR)
    public String f_bizid;

    @TableField( fieldName = "f_bizname", fieldType = FieldType.VARCHAR)
    public String f_bizname;

    @TableField( fieldName = "f_tablename", fieldType = FieldType.VARCHAR)
    public String f_tablename; // f_tablename 为下级数据库文件名称（不含后缀.db),f_tableid为在线时与服务器关联的id

    @TableField( fieldName = "f_needsign", fieldType = FieldType.INT)
    public int f_needsign; // 是否需要签字，1为需要 0为不需要

    @TableField( fieldName = "f_allownew", fieldType = FieldType.INT)
    public int f_allownew;

    @TableField( fieldName = "f_allownedit", fieldType = FieldType.INT)
    public int f_allownedit;

    @TableField( fieldName = "f_tableversion", fieldType = FieldType.INT)
    public int f_tableversion; // 下级数据库文件的版本号

    @TableField( fieldName = "f_mode", fieldType = FieldType.INT)
    public int f_mode; // f_mode 为采集模式 1为单机采集，0为在线采集

    @TableField( fieldName = "f_remark", fieldType = FieldType.VARCHAR)
    public String f_remark; // 点选地块类型 zjd

    @TableField( fieldName = "f_configinfo", fieldType = FieldType.VARCHAR)
    public String f_configinfo; // 用于图层控制多层json

    @TableField( fieldName = "f_busicode", fieldType = FieldType.VARCHAR)
    public String f_busicode; //用于更改图层样式
    @TableField( fieldName = "f_granularity", fieldType = FieldType.INT)
    public int f_granularity;

    public String parentobjDbName;

    @TableField( fieldName = "f_tableid", fieldType = FieldType.VARCHAR)
    public String f_tableid;

    /**
     * 任务组id
     */
    @TableField( fieldName = "f_childid", fieldType = FieldType.VARCHAR)
    public String f_childid;

    /**
     * 是否把计算出来的图斑数量提交到服务器  1 说明需要提交
     */
    @TableField( fieldName = "f_submit_type", fieldType = FieldType.INT)
    public int f_submit_type;
    /**
     * 要素采集的时候是否默认启用定位     YES=启用, NO = 不启用   其他值 不做限制
     */
    @TableField(fieldName = "f_pic_config", fieldType = FieldType.VARCHAR)
    public String f_pic_config;
    /**
     * 是否默认使用启用定位, 0 其他值和NO 都是不启用
     */
    @TableField(fieldName = "f_pic_isdefault", fieldType = FieldType.INT)
    public int f_pic_isdefault = 1;
    /**
     * Builds the shared JSON from the identity, permission, version, mode and layer fields;
     * f_granularity, f_submit_type and both f_pic fields are not written. When a String field is
     * null, put removes its key, so that key is missing from the result rather than holding null.
     */
    public JSONObject getShareJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("f_bizname", f_bizname);
            jsonObject.put("f_bizid", f_bizid);
            jsonObject.put("f_tablename", f_tablename);
            jsonObject.put("f_needsign", f_needsign);
            jsonObject.put("f_allownew", f_allownew);
            jsonObject.put("f_allownedit", f_allownedit);
            jsonObject.put("f_tableversion", f_tableversion);
            jsonObject.put("f_mode", f_mode);
            jsonObject.put("f_remark", f_remark);
            jsonObject.put("f_configinfo", f_configinfo);
            jsonObject.put("f_busicode", f_busicode);
            jsonObject.put("f_tableid", f_tableid);
            jsonObject.put("f_childid", f_childid);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null when a put fails, so callers must check the result before using it.
            jsonObject = null;
        }
        return jsonObject;
    }

    public boolean isZjd() {
        // Calling equals on the constant makes a null f_remark give false instead of throwing.
        return REMARK_ZJD.equals(f_remark);
    }
    public boolean isGdzldj() {
        return REMARK_GDZLDJ.equals(f_remark);
    }

    /**
     * 是否为模板3.0：任务组中存在关联关系
     * @return
     */
    public boolean isTaskTemplate3(){
        // Example: with f_tablename "abc" the path is CONFIG_TASK_PATH + separator + "abc.db", and
        // "abc" is passed with it as the table name.
        ConfigTaskGroupFactory factory = ConfigTaskGroupFactory.getFactory();
        String dbPath= SurveyApp.CONFIG_TASK_PATH+ File.separator+ f_tablename+".db";
        ConfigTaskGroupHelper configTaskGroupHelper = factory.getConfigTaskGroupHelper(dbPath, f_tablename);
        // True only when a helper is found and it reports connections; a missing helper counts as
        // not template 3.0.
        if(configTaskGroupHelper != null && configTaskGroupHelper.isHaveConnections()){
            return true;
        }
        return false;
    }
    /**
     * A non-empty f_childid returns true with no database lookup. Otherwise the result is true
     * only when the group helper exists, checkGroupExist passes and f_remark is not gdzlpd. For
     * example, with f_childid null and groups present, remark "zjd" gives true and remark "gdzlpd"
     * gives false.
     */
    public boolean isUseNewDetail(){
        if(TextUtils.isEmpty(f_childid)){
            ConfigTaskGroupFactory factory = ConfigTaskGroupFactory.getFactory();
            String dbPath= SurveyApp.CONFIG_TASK_PATH+ File.separator+ f_tablename+".db";
            ConfigTaskGroupHelper configTaskGroupHelper = factory.getConfigTaskGroupHelper(dbPath, f_tablename);
            if(configTaskGroupHelper !=null && configTaskGroupHelper.checkGroupExist()){
                if(REMARK_GDZLDJ.equals(f_remark)){
                    return false;
                }else {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

}
