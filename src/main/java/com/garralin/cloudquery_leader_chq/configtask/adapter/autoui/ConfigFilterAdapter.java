/*
 * Binds each filter group as a collapsible card: a title row whose arrow and grid visibility
 * follow the entity's expand flag, and a nested two-column grid of that group's values. For each
 * group it finds the TaskField with the same field name to get its dictionary level, and hands
 * that level to a new ConfigFilterValueAdapter. That adapter's more click is forwarded to this
 * adapter's listener with the group's position. Tapping the title flips the flag and rebinds the
 * row.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader_chq.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;

import java.util.List;

// 输入项可折叠
public class ConfigFilterAdapter extends CommomAdapter<FilterFieldEntity> {

    private OnItemClickListener onItemClickListener;
    /**
     * Field definitions searched by name on every bind to find each group's dictionary level.
     */
    private List<TaskField> taskFields;

    public ConfigFilterAdapter(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    /**
     * Returns the f_diclevel of the field named filedName, or 0 when the name is empty or no
     * TaskField matches, so unmatched groups reach the value adapter as level 0.
     */
    private int getFieldDicLevel(String filedName) {
        int f_diclevel = 0;
        TaskField taskFieldByName = getTaskFieldByName(filedName);

        if(taskFieldByName!=null){
            f_diclevel = taskFieldByName.f_diclevel;
        }

        return f_diclevel;
    }

    /**
     * Scans the list in order and returns the first TaskField whose f_fieldname equals the name,
     * so with duplicate names the earliest one wins; null or empty names return null without
     * scanning.
     */
    private TaskField getTaskFieldByName(String filedName) {
        if(!TextUtils.isEmpty(filedName)){
           for(TaskField taskField: taskFields){
               if(filedName.equals(taskField.f_fieldname)){
                   return taskField;
               }
           }
        }
        return null;
    }

    @Override
    public int getLayout(int type) {
        return R.layout.item_config_filter_layout;
    }

    @Override
    public void bindData(final FilterFieldEntity entity, BaseViewHolder holder, final int position) {
        Context context = holder.itemView.getContext();

        View ly_title_filter = holder.getView(R.id.ly_title_filter) ;
        TextView tv_title_filter = holder.getView(R.id.tv_title_filter);
        ImageView iv_title_filter = holder.getView(R.id.iv_title_filter);
        RecyclerView itemRecyclerView = holder.getView(R.id.item_config_filter_recyclerview);
        // A fresh two-column grid manager is set on each bind because the row view may be recycled
        // from another group.
        itemRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        // 移除复用时已添加的分隔线
        if (itemRecyclerView.getItemDecorationCount() > 0) {
            itemRecyclerView.removeItemDecorationAt(0);
        }
        // Removing one decoration and then adding one keeps a single 8dp transparent spacer on the
        // grid, so recycled rows don't stack extra spacing.
        itemRecyclerView.addItemDecoration(new ItemDecorationPowerful(2, context.getResources().getColor(R.color.transparent), DensityUtil.dip2px(context, 8)));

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

        int fieldDicLevel = getFieldDicLevel(entity.getGroupInfo().f_filedname);
        // A new value adapter on each bind carries this group's dictionary level, which decides
        // how its value taps toggle selection.
        ConfigFilterValueAdapter configFilterValueAdapter = new ConfigFilterValueAdapter(fieldDicLevel);
        configFilterValueAdapter.setOnItemClickListener(new ConfigFilterValueAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClicked() {
                if(onItemClickListener!=null){
                    // Reports the group's position as captured at bind time, not the tapped
                    // value's position.
                    onItemClickListener.onMoreClicked(position);
                }
            }
        });
        configFilterValueAdapter.setDatas(entity.getValues());
        itemRecyclerView.setAdapter(configFilterValueAdapter);

        ly_title_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flipping the flag on the entity and rebinding this row redraws the arrow and
                // shows or hides the grid through the branch above.
                entity.setExpand(!entity.isExpand());
                notifyItemChanged(position);

            }
        });

    }

    /**
     * Callback for the value grid's more entry; pos is the index of the filter group in this
     * adapter.
     */
    public interface OnItemClickListener{
        void onMoreClicked(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
