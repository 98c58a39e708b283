/*
 * Holds one filter field's state: the task group it came from, its enum entries with their
 * selection flags, the field's maximum tree depth and the chosen dictionary level. getSelValues
 * flattens the selected entries at that level into a plain EnumDomain list. copy builds a separate
 * object that can be edited on its own, and isExpand records whether the entry is shown open.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

/**
 * 像筛选列表中发送数据的存储的对象
 */

public class FilterFieldEntity {

    /**
     * 任务来源总类别(主表或者子表)
     */
   private TaskGroupInfo groupInfo;

    /**
     * 这个list是 字段下的所有枚举值，根据字段名和任务来源找到的
     * top0:强户,
     * top1:弱户,
     * top2:低保户
     *
     */
    private List<SelectEnumDomain> values;

    /**
     * 字段本身相关的最大层级
     */
    private int maxLevel;
    /**
     * 被选中的字典表的层级 0的时候，请考虑 maxLevel
     */
    private int fieldDicLevel;
    /**
     * 当前展开关闭是否更新的页面
     */
    private boolean isExpand=true;

    /**
     * maxLevel and fieldDicLevel start at 0 and isExpand starts at true; a fieldDicLevel of 0
     * makes getSelValues gather every level.
     */
    public FilterFieldEntity(TaskGroupInfo groupInfo,List<SelectEnumDomain> values){
          this.groupInfo = groupInfo;
          this.values = values;
    }

    public int getFieldDicLevel() {
        return fieldDicLevel;
    }

    public TaskGroupInfo getGroupInfo() {
        return groupInfo;
    }

    /**
     * 树形字段所有层级
     * @return
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Returns null when values is null; otherwise returns a new list, which may be empty.
     * Duplicates are not removed.
     */
    public List<EnumDomain> getSelValues() {
        List<EnumDomain> filterValuses = null;
        if(values != null){
            filterValuses = new ArrayList<>();
            for(SelectEnumDomain selectEnumDomain: values){
                // Level 0: each selected entry adds itself, followed by all of its selected
                // sub-entries, in list order.
                if(fieldDicLevel == 0){
                    //所有层级
                    if(selectEnumDomain.isSel()){
                        filterValuses.add(selectEnumDomain.getEnumDomain());
                        if(selectEnumDomain.getSeledEnumDomains() != null){
                            filterValuses.addAll(selectEnumDomain.getSeledEnumDomains());
                        }
                    }
                }else {
                    //指定层级
                    if(fieldDicLevel == selectEnumDomain.getEnumDomain().f_level){
                        // The entry sits at the chosen level, so it is added only when it is
                        // selected.
                        if(selectEnumDomain.isSel()){
                            filterValuses.add(selectEnumDomain.getEnumDomain());
                        }
                    }else {
                        // The entry sits at another level, so its selected sub-entries at the
                        // chosen level are added whether or not the entry itself is selected. For
                        // example, with level 2, an entry at level 1 that holds sub-entries at
                        // levels 2 and 3 adds only the level-2 one.
                        if(selectEnumDomain.getSeledEnumDomains() != null){
                            for(EnumDomain enumDomain : selectEnumDomain.getSeledEnumDomains()){
                                if(enumDomain.f_level == fieldDicLevel){
                                    filterValuses.add(enumDomain);
                                }
                            }
                        }
                    }
                }

            }
        }
        return filterValuses;
    }

    public List<SelectEnumDomain> getValues() {
        return values;
    }

    /**
     * The new object's group and value list hold copy() results rather than shared references, so
     * changing the copy's list does not touch this one's list; the scalar settings are carried
     * over through the setters.
     */
    public FilterFieldEntity copy(){
        TaskGroupInfo taskGroupInfo = null;
        if(this.groupInfo != null){
            taskGroupInfo = this.groupInfo.copy();
        }
        List<SelectEnumDomain> selectEnumDomains = null;
        if(values != null){
            selectEnumDomains = new ArrayList<>();
            for(SelectEnumDomain seleEnumDomain : values){
                selectEnumDomains.add(seleEnumDomain.copy());
            }
        }
        FilterFieldEntity result = new FilterFieldEntity(taskGroupInfo,selectEnumDomains);
        result.setMaxLevel(maxLevel);
        result.setFieldDicLevel(fieldDicLevel);
        result.setExpand(this.isExpand);
        Log.i("haha","copy: "+result.toString());
        return result;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setFieldDicLevel(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    public void setGroupInfo(TaskGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setValues(List<SelectEnumDomain> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        // Joins each value's toString with no separator; a null list gives just the prefix.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("filterFieldEntity  ");
        if(this.values != null){
            for(SelectEnumDomain selectEnumDomain : this.values){
                stringBuilder.append(selectEnumDomain.toString());
            }
        }
        return stringBuilder.toString();
    }
}
