/*
 * Names four kinds of task group; getCode turns each into the code string the helper's queries
 * match against the f_groupcode column.
 */
package com.garralin.cloudquery_leader_chq.configtask.db.auto.dao;

public enum GroupCode {
    LIST,FILTER,SEARCH,TAB;
    /**
     * A null argument makes the switch throw NullPointerException before any case runs.
     */
    public static String getCode(GroupCode groupCode) {
        String code = null;
        switch (groupCode) {
            case LIST:
                code = "100";
                break;
            case FILTER:
                code = "101";
                break;
            case SEARCH:
                code = "102";
                break;
            case TAB:
                code = "202";
                break;

        }
        return code;
    }
}
