/*
 * Shows up to four selectable values of one filter group, with each cell's selected state taken
 * from isSel. Tapping the entry named 查看更多 fires the more callback and changes no selection. Any
 * other tap inverts selection and rebinds that cell: it calls setSel when the dictionary level is
 * 1 and setTreeSel for any other level.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;

public class ConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    private OnMoreClickListener onItemClickListener;
    /**
     * Dictionary level of the owning field, supplied by ConfigFilterAdapter; it is 0 when no
     * matching field was found.
     */
    private int fieldDicLevel;

    public ConfigFilterValueAdapter(int fieldDicLevel){
        this.fieldDicLevel = fieldDicLevel;
    }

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
                // Only an exact label match counts as the more entry, and that entry is neither
                // toggled nor rebound.
                if(entity.getEnumDomain().f_name.equals("查看更多")){
                    if(onItemClickListener!=null){
                        onItemClickListener.onMoreClicked();
                    }
                }else {
                    // Levels 0 and anything other than 1 both call setTreeSel, and only level 1
                    // calls setSel; in every branch the new value is the inverse of the current
                    // isSel.
                    if(fieldDicLevel == 0){
                        entity.setTreeSel(!entity.isSel());
                        notifyItemChanged(position);
                    }else if(fieldDicLevel == 1){
                        entity.setSel(!entity.isSel());
                        notifyItemChanged(position);
                    }else {
                        entity.setTreeSel(!entity.isSel());
                        notifyItemChanged(position);
                    }

                }
            }
        });


    }

    // 最多显示4项
    @Override
    public int getItemCount() {
        // For example, 7 values give a count of 4 and 3 values give 3, so items past index 3,
        // including any more entry placed there, are never bound.
        return datas == null ? 0 : (datas.size() <= 4 ? datas.size() : 4);
    }

    public void setOnItemClickListener(OnMoreClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnMoreClickListener{
        void onMoreClicked();
    }
}
