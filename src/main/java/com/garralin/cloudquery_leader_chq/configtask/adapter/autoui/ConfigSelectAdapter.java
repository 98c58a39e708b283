/*
 * Flat list of SelectBean rows. With type 0 a tap selects that row and clears the others; with any
 * other type a tap toggles the tapped row. Only single choice reports the pick through
 * OnSelectListener, so with multi choice callers read isSelect from the beans.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;

public class ConfigSelectAdapter extends CommomAdapter<SelectBean> {

    private OnSelectListener selectListener;
    private int type;

    /**
     * @param type 0单选 1多选
     */
    public ConfigSelectAdapter(int type) {
        this.type = type;
    }

    @Override
    public int getLayout(int type) {
        return R.layout.item_config_select_layout;
    }

    @Override
    public void bindData(final SelectBean item, BaseViewHolder holder, final int position) {
        final LinearLayout selectLayout = holder.getView(R.id.select);
        final ImageView selectIcon = holder.getView(R.id.iv_select);
        final TextView nameView = holder.getView(R.id.tv_name);

        selectLayout.setSelected(item.isSelect);
        nameView.setText(item.name);

        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, tapping row 2 of three sets isSelect to false, false, true; the
                // layout ends selected because the last comparison matched, and
                // notifyDataSetChanged then redraws every row from its flag.
                if (type == 0) {
                    for (SelectBean data : datas) {
                        selectLayout.setSelected(data == item);
                        data.isSelect = data == item;
                    }

                    notifyDataSetChanged();

                    if (selectListener != null) {
                        selectListener.onSelect(item, position);
                    }

                } else {
                    // Multi choice sends no callback; the full rebind redraws this row with its
                    // new flag.
                    item.isSelect = !item.isSelect;
                    notifyDataSetChanged();
                }
            }
        });

    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int position);
    }

}
