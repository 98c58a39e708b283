/*
 * Plain code-and-name pair that UserDbManager.saveLandGradeLabelListToDb writes to land_grade.
 */
package com.garralin.cloudquery_leader_chq.cloud.bean;

/**
 * 耕地等别标注：等别编码与显示名称
 */
public class LandGradeEntity {
    public String code;
    public String name;
}
