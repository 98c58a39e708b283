/*
 * Wrapper for the interest-point response, whose data list holds the groups; saveNet treats a null
 * list as having no groups.
 */
package com.garralin.cloudquery_leader_chq.interestpoint.bean;

import java.util.List;

/**
 * 兴趣点接口的应答：{"data":[分组...]}
 */
public class InterestBeanNet {
    private List<InterestBean> data;

    public List<InterestBean> getData() {
        return data;
    }

    public void setData(List<InterestBean> data) {
        this.data = data;
    }
}
