/*
 * Parsed form of one connection entry: a target field with conditions, each holding a JEXL
 * expression, the fields it reads and a list of effects. Each effect names a field and sets
 * visibility, editability, a required flag, allowed codes or a value. The beans only hold data.
 * TaskGroupInfo fills them with fastjson, which matches JSON keys to these names as spelled,
 * targetFiled and visiable included.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.bean;

import java.util.List;

/**
 * 分组的联动配置 (f_connections 的 JSON 数组中的一项)：
 * 条件按顺序判断，命中的条件的 effects 作用到目标字段
 */
public class NewConnection {
    public String targetFiled;
    /**
     * Null when the JSON has no conditions key; hasNotnullConnection skips such entries.
     */
    public List<ConditionsBean> conditions;

    public String getTargetFiled() {
        return targetFiled;
    }

    public List<ConditionsBean> getConditions() {
        return conditions;
    }

    public static class ConditionsBean {
        // JEXL 表达式及其用到的字段名(逗号分隔)
        public String condition;
        public String fields;
        public List<EffectsBean> effects;

        public String getCondition() {
            return condition;
        }

        public String getFields() {
            return fields;
        }

        public List<EffectsBean> getEffects() {
            return effects;
        }

        public static class EffectsBean {
            /**
             * The effect's own target field, separate from the connection's targetFiled.
             */
            public String targetFiled;
            // 1 显示 0 隐藏
            public int visiable = 1;
            // 1 可编辑 0 只读，其它不变
            public int editable = -1;
            // 1 必填
            public int required;
            // 可选代码，逗号分隔
            public String domain;
            // 值；valueFields 不为空时为 JEXL 公式
            public String value;
            public String valueFields;

            public String getTargetFiled() {
                return targetFiled;
            }

            public int getVisiable() {
                return visiable;
            }

            public int getEditable() {
                return editable;
            }

            public int getRequired() {
                return required;
            }

            public String getDomain() {
                return domain;
            }

            public String getValue() {
                return value;
            }

            public String getValueFields() {
                return valueFields;
            }
        }
    }
}
