/*
 * Mirrors a field's meta JSON as nested Serializable beans: a regexp string and a list of
 * triggers, where each trigger pairs one condition with a list of effects on target fields. The
 * field names follow the JSON keys as spelled in the samples, such as jugde, targetFiled and
 * visiable. The beans hold data only, through getters and setters; nothing here evaluates the
 * condition or applies the effects.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

public class MetaInfoBean implements Serializable {
    /**
     * regexp : ^(SS)\${1,2}
     * triggers : [{"condition":{"jugde":"eq","type":"text","value":"1"},"effects":[{"targetFiled":"FID","value":"","visiable":1,"editable":1},{"targetFiled":"F_TBBH","value":"123","visiable":0,"editable":2},{"targetFiled":"FID","value":"asdasd","visiable":1,"editable":1},{"targetFiled":"DKBH","value":"","visiable":1,"editable":1},{"targetFiled":"DKMC","value":"","visiable":1,"editable":1},{"targetFiled":"QLLX","value":"","visiable":1,"editable":1},{"targetFiled":"DJ","value":"","visiable":1,"editable":1}]}]
     */

    private String regexp;
    /**
     * Null until set; an object with no triggers may hold null rather than an empty list.
     */
    private List<TriggersBean> triggers;

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public List<TriggersBean> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggersBean> triggers) {
        this.triggers = triggers;
    }

    /**
     * Static and Serializable, like both of its inner classes, so a trigger can be built without
     * an outer instance and the whole tree serializes with its parent.
     */
    public static class TriggersBean implements Serializable {
        /**
         * condition : {"jugde":"eq","type":"text","value":"1"}
         * effects : [{"targetFiled":"FID","value":"","visiable":1,"editable":1},{"targetFiled":"F_TBBH","value":"123","visiable":0,"editable":2},{"targetFiled":"FID","value":"asdasd","visiable":1,"editable":1},{"targetFiled":"DKBH","value":"","visiable":1,"editable":1},{"targetFiled":"DKMC","value":"","visiable":1,"editable":1},{"targetFiled":"QLLX","value":"","visiable":1,"editable":1},{"targetFiled":"DJ","value":"","visiable":1,"editable":1}]
         */

        private ConditionBean condition;
        /**
         * Effects keep their list order; the sample itself lists FID twice with different values.
         */
        private List<EffectsBean> effects;

        public ConditionBean getCondition() {
            return condition;
        }

        public void setCondition(ConditionBean condition) {
            this.condition = condition;
        }

        public List<EffectsBean> getEffects() {
            return effects;
        }

        public void setEffects(List<EffectsBean> effects) {
            this.effects = effects;
        }

        public static class ConditionBean implements Serializable {
            /**
             * jugde : eq
             * type : text
             * value : 1
             */

            private String jugde;
            private String type;
            /**
             * Typed as Object rather than String, so the compared value can be of any type the
             * parser yields; the sample gives the text "1".
             */
            private Object value;

            public String getJugde() {
                return jugde;
            }

            public void setJugde(String jugde) {
                this.jugde = jugde;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public Object getValue() {
                return value;
            }

            public void setValue(Object value) {
                this.value = value;
            }
        }

        public static class EffectsBean implements Serializable {
            /**
             * targetFiled : FID
             * value :
             * visiable : 1
             * editable : 1
             */

            private String targetFiled;
            /**
             * Effect values are Strings, unlike the condition value, and may be empty, as in the
             * sample.
             */
            private String value;
            /**
             * visiable and editable are plain ints. The sample uses 0 and 1 for visiable and 1 and
             * 2 for editable, so they are not limited to two values.
             */
            private int visiable;
            private int editable;

            public int getEditable() {
                return editable;
            }

            public void setEditable(int editable) {
                this.editable = editable;
            }

            public String getTargetFiled() {
                return targetFiled;
            }

            public void setTargetFiled(String targetFiled) {
                this.targetFiled = targetFiled;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public int getVisiable() {
                return visiable;
            }

            public void setVisiable(int visiable) {
                this.visiable = visiable;
            }
        }
    }
}
