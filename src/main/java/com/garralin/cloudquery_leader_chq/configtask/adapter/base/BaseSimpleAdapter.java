/*
 * Base RecyclerView adapter over a list that is never null: subclasses give the layout per view
 * type and bind each item into a GwHolder, which caches child views by id.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单列表适配器：按 viewType 取行布局，setDatas 后整表刷新
 */
public abstract class BaseSimpleAdapter<T> extends RecyclerView.Adapter<GwHolder> {
    protected List<T> datas = new ArrayList<>();

    protected abstract void bindData(GwHolder holder, T item, int position);

    protected abstract int getLayout(int viewType);

    public List<T> getData() {
        // Returns the live list; changing it needs a notify call before the rows redraw.
        return datas;
    }

    public void setDatas(List<T> datas) {
        // Null becomes an empty list so getItemCount never sees null; a non-null list is kept as
        // given, not copied.
        this.datas = datas == null ? new ArrayList<T>() : datas;
        notifyDataSetChanged();
    }

    @Override
    public GwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GwHolder(LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(GwHolder holder, int position) {
        bindData(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
