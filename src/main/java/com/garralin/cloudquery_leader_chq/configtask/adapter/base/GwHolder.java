/*
 * ViewHolder that finds each child view by id once and caches it in a SparseArray, so rebinding a
 * recycled row skips repeated findViewById.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * BaseSimpleAdapter 的 ViewHolder，按 id 缓存子 View
 */
public class GwHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public GwHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            // A missing id caches null, so it is looked up again on the next call.
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
