/*
 * Generic RecyclerView adapter: subclasses give the row layout per view type and bind each item
 * into a BaseViewHolder, and setDatas swaps the list and redraws every row.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;

import java.util.List;

/**
 * 通用列表适配器：子类给出行布局并绑定数据
 */
public abstract class CommomAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected List<T> datas;

    public abstract int getLayout(int viewType);

    public abstract void bindData(T item, BaseViewHolder holder, int position);

    public void setDatas(List<T> datas) {
        // Keeps the caller's list itself, so later changes to it show only after another notify
        // call.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(datas.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is not reached before setDatas.
        return datas == null ? 0 : datas.size();
    }
}
