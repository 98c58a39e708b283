/*
 * Renders a tree of SelectBean nodes. Each row has a selectable name, an open toggle, and, while
 * open, a nested list driven by a new ConfigLevelSelectAdapter for its children. The type, level
 * and isSupport values pass unchanged to every child adapter, and child select events are relayed
 * up through each parent's listener, so the top listener hears picks at any depth. Type 0 keeps
 * one selected node per sibling list and reports it; other types toggle nodes with no callback.
 * Nodes with children are selectable only when isSupport is true.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader_chq.regist.adapter.BaseViewHolder;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;

public class ConfigLevelSelectAdapter extends CommomAdapter<SelectBean> {
    private OnSelectListener selectListener;
    /**
     * 0 means single choice within one sibling list; any other value means multi choice.
     */
    private int type;
    private int level;
    private boolean isSupport;//是否向下支持

    public ConfigLevelSelectAdapter(int type, int level,boolean isSupport) {
        this.type = type;
        this.level =level;
        this.isSupport = isSupport;
    }

    @Override
    public int getLayout(int type) {
        return R.layout.item_config_level_select_layout;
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
                // The icon visibility set further down acts as the gate, so a parent whose icon is
                // hidden because isSupport is false ignores taps.
                if (selectIcon.getVisibility() == View.VISIBLE) {
                    if (type == 0) {
                        // Only this list's siblings are cleared; selections held in parent or
                        // child lists keep their flags.
                        for (SelectBean data : datas) {
                            // The layout ends up with the result of the last comparison, but
                            // notifyDataSetChanged then rebinds every row from isSelect.
                            selectLayout.setSelected(data == item);
                            data.isSelect = data == item;
                        }

                        notifyDataSetChanged();

                        if (selectListener != null) {
                            selectListener.onSelect(item, position);
                        }

                    } else {
                        item.isSelect = !item.isSelect;
                        notifyDataSetChanged();
                    }
                }
            }
        });

        //子级
        RecyclerView sonRecyler = holder.getView(R.id.sonRecyler);
        sonRecyler.setVisibility(item.isOpen ? View.VISIBLE : View.GONE);
        if (item.isOpen) {
            sonRecyler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            // A fresh child adapter is built on each bind of an open row, so only the beans' flags
            // carry over between binds, not child view state.
            ConfigLevelSelectAdapter selectAdapter = new ConfigLevelSelectAdapter(type, level, isSupport);
            sonRecyler.setAdapter(selectAdapter);
            selectAdapter.setDatas(item.sonSelectBeans);
            selectAdapter.setSelectListener(new OnSelectListener() {
                @Override
                public void onSelect(SelectBean selectBean, int position) {
                    if (selectListener != null) {
                        // The position passed up is the child's index within its own sibling list,
                        // not within this list.
                        selectListener.onSelect(selectBean, position);
                    }
                }
            });
        }
        //打开操作
        final TextView openView = holder.getView(R.id.open);
        openView.setText(item.isOpen ? "收起" : "展开");
        openView.setVisibility(View.VISIBLE);
        // Nodes with no children have nothing to open, so the toggle is hidden.
        if (CollectionUtil.isEmpty(item.sonSelectBeans)) {
            openView.setVisibility(View.GONE);
        }
        //选中操作
        selectIcon.setVisibility(View.VISIBLE);
        // Nodes with no children are always selectable; nodes with children are selectable only
        // when isSupport is true.
        if (!CollectionUtil.isEmpty(item.sonSelectBeans)) {
            selectIcon.setVisibility(isSupport?View.VISIBLE:View.GONE);
        }
        //事件
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.isOpen = !item.isOpen;
                if (item.isOpen) {
                    // The text set here is replaced when notifyItemChanged rebinds the row, which
                    // shows 收起 for open nodes and 展开 for closed ones.
                    openView.setText("展开");
                } else {
                    openView.setText("收起");
                }
                notifyItemChanged(position);
            }
        });
    }


    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int position);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
