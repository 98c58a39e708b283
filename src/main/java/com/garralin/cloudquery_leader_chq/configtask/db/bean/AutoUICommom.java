/*
 * Integer codes that choose which input control a field is drawn with, from read-only text (0) and
 * free edit (1) up to one- and two-level single and multi selects, a signature control and a date
 * control. The codes are not contiguous: the two-level variants use 30 and 50.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.bean;

/**
 * The fields are static but not final, so any code can reassign them.
 */
public class AutoUICommom {
    /**
     * 普通单选控件
     */
    public static int RADIO_TYPE = 3;
    /**
     * 带有单层选择值来源的单选控件
     */
    public static int SING_ONE_LEVEL = 5;
    /**
     * 带有两层联动选择值来源的单选控件
     */
    public static int SING_TWO_LEVEL = 30;

    /**
     * 多选框控件
     */
    public static int MULTI_CHECK_BOX_LEVEL = 6;

    /**
     * 带有多选字段的底部弹框列表
     */
    public static int MULTI_BOTTOM_DIGLOG_TYPE = 7;

    /**
     * 带有多选字段的单层选择值来源的多选控件
     */
    public static int MULTI_ONE_LEVEL = 8;

    /**
     * 带有多选字段的多层选择值来源的多选控件
     */
    public static int MULTI_TWO_LEVEL = 50;
    /**
     * 带有单层选择值来源的单选控件,底部弹框的时候
     */
    public static int BOTTOM_DIGLOG_TYPE = 4;

    /**
     *自由手写签名的类型
     */
    public static int SIGN_TYPE = 9;

    /**
     *文本可编辑控件，值不受控制任意输入
     */
    public static int EDITE_TYPE = 1;

    /**
     *无法编辑只是展示的类型
     */
    public static int TEXT_TYPE = 0;

    /**
     *时间类型控件带有时分秒的
     */
    public static int TIME_TYPE = 2;

    /**
     *年月日类型控件没有时分秒的
     */
    public static int DATE_TYPE = 10;
}
