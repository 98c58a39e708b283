/*
 * Lists every value of a filter group as a text cell whose selected state mirrors isSel. A tap
 * inverts the item's flag with setSel and rebinds only that cell. There is no item cap, no more
 * entry and no dictionary-level rule.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;

public class ConfigFilterValueAdapter0 extends CommomAdapter<SelectEnumDomain> {

    @Override
    public int getLayout(int type) {
        return R.layout.item_config_filter_value_layout;
    }

    @Override
    public void bindData(final SelectEnumDomain entity, BaseViewHolder holder, final int position) {

        TextView textView = holder.getView(R.id.tv_config_filter_value);
        textView.setText(entity.getEnumDomain().f_name);
        textView.setSelected(entity.isSel());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.setSel(!entity.isSel());

                // Rebinding the cell applies setSelected again from the new flag.
                notifyItemChanged(position);
            }
        });


    }
}
