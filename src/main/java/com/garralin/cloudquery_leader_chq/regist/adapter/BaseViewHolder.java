/*
 * Row holder that adds nothing to GwHolder and only forwards the row view to it.
 */
package com.garralin.cloudquery_leader_chq.regist.adapter;

import android.view.View;

import com.garralin.cloudquery_leader_chq.configtask.adapter.base.GwHolder;

/**
 * 列表行的 ViewHolder，按 id 缓存子 View
 */
public class BaseViewHolder extends GwHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
