/*
 * Wraps a list of TaskField values with a status type and a selection flag. getShareJson
 * serializes the type and each field's own share JSON, and getFid reads the row id out of the
 * field list.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于更新任务图斑表包装类
 */
public class ConfigTaskTuban implements Serializable {
    /**
     * 字段list 用于更新不同表的字段
     * 注意：这里面的长度 全部按照正常排序即可， 修改之前新增的任务时候，会处理
     */
    private List<TaskField> taskFields;
    /**
     * 全量更新时候的图斑初始状态  传 0
     * 未调查为2    0位默是2
     */
    private int type;
    /**
     * 是否选中， 常用业务需要  默认false
     */
    private boolean isChose;

    public List<TaskField> getTaskFields() {
        return taskFields;
    }

    public int getType() {
        return type;
    }

    public boolean isChose() {
        return isChose;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    public void setTaskFields(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * taskFields must be set first: the loop runs without a null check, so a null list throws
     * NullPointerException rather than returning null.
     */
    public JSONObject getShareJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type);
            JSONArray jsonArray = new JSONArray();
            for (TaskField taskField : taskFields) {
                jsonArray.put(taskField.getShareJson());
            }
            jsonObject.put("taskFields", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            // A put failure yields null instead of a partly filled object.
            jsonObject = null;
        }
        return jsonObject;
    }
    /**
     * 获取图斑id
     * @return
     */
    public String getFid(){
        // Returns the value of the first field whose f_fieldname equals BaseField.fid, as a
        // String; for example, a Long 15 gives "15". Returns null when the list check fails, when
        // no name matches, or when the matching value is null.
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField taskField : taskFields){
                if(BaseField.fid.equals(taskField.f_fieldname)){
                    return taskField.value==null?null:String.valueOf(taskField.value);
                }
            }
        }
        return null;
    }
}
