/*
 * Binds each filter group as a collapsible card whose title toggles the group's expand flag, with
 * the group's values listed vertically through ConfigFilterValueAdapter0. Unlike
 * ConfigFilterAdapter it uses no dictionary level, no grid spacing and no more callback, and it
 * shows every value of the group.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;

public class ConfigFilterAdapter0 extends CommomAdapter<FilterFieldEntity> {

    @Override
    public int getLayout(int type) {
        return R.layout.item_config_filter_layout;
    }

    @Override
    public void bindData(final FilterFieldEntity entity, BaseViewHolder holder, final int position) {

        View ly_title_filter = holder.getView(R.id.ly_title_filter) ;
        TextView tv_title_filter = holder.getView(R.id.tv_title_filter);
        ImageView iv_title_filter = holder.getView(R.id.iv_title_filter);
        RecyclerView itemRecyclerView = holder.getView(R.id.item_config_filter_recyclerview);
        // The layout manager is set again on each bind because the holder may be reused for
        // another group.
        itemRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
        tv_title_filter.setText(entity.getGroupInfo().f_alias);

        if(entity.isExpand()){
            //展开
            iv_title_filter.setImageResource(R.drawable.arror_up);
            itemRecyclerView.setVisibility(View.VISIBLE);
        }else {
            //收起
            iv_title_filter.setImageResource(R.drawable.arror_down);
            itemRecyclerView.setVisibility(View.GONE);
        }

        // A new value adapter is built each time the row binds, and the value list is read from
        // the entity again at that point.
        ConfigFilterValueAdapter0 configFilterValueAdapter = new ConfigFilterValueAdapter0();
        configFilterValueAdapter.setDatas(entity.getValues());
        itemRecyclerView.setAdapter(configFilterValueAdapter);

        ly_title_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggling the flag and rebinding the row lets the branch above update the arrow
                // and the list visibility.
                entity.setExpand(!entity.isExpand());
                notifyItemChanged(position);

            }
        });

    }
}
