/*
 * Single-choice option list for one TaskField. Each row's RadioButton mirrors its
 * RadioBean.isSelect, and a click marks only the clicked bean as selected, redraws the list, then
 * tells the listener the field, bean and position. If the button or any parent view is disabled, a
 * redraw from the unchanged beans undoes the click.
 */
package com.garralin.cloudquery_leader_chq.configtask.adapter.autoui;

import android.view.View;
import android.widget.RadioButton;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.base.BaseSimpleAdapter;
import com.garralin.cloudquery_leader_chq.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

/**
 * 单选字段的选项，点选后只有该项选中；所在行不可用(只读)时不响应
 */
public class RadioAdapter extends BaseSimpleAdapter<RadioBean> {
    private final TaskField field;
    private OnRadioClickListener onRadioClickListener;

    public RadioAdapter(TaskField field) {
        this.field = field;
    }

    @Override
    protected void bindData(final GwHolder holder, final RadioBean item, final int position) {
        RadioButton radio = holder.getView(R.id.radio_btn);
        radio.setText(item.name);
        radio.setChecked(item.isSelect);
        radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RadioButton checks itself before its click listener runs, so this redraw
                // restores the state stored in the beans.
                if (!isEnabledUp(v)) {
                    notifyDataSetChanged();
                    return;
                }
                for (RadioBean bean : datas) {
                    // Compares by identity, so equal but distinct beans are cleared too.
                    bean.isSelect = bean == item;
                }
                notifyDataSetChanged();
                if (onRadioClickListener != null) {
                    onRadioClickListener.onClick(field, item, position);
                }
            }
        });
    }

    // 自身及上级 View 都可用
    private boolean isEnabledUp(View v) {
        // Walks up through getParent until it reaches a parent that is not a View, such as the
        // view root.
        for (Object view = v; view instanceof View; view = ((View) view).getParent()) {
            if (!((View) view).isEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.item_radio;
    }

    public void setOnRadioClickListener(OnRadioClickListener onRadioClickListener) {
        this.onRadioClickListener = onRadioClickListener;
    }

    public interface OnRadioClickListener {
        void onClick(TaskField data, RadioBean bean, int position);
    }
}
