/*
 * Shows a focusable, full-width popup titled with the field's alias that lists the given beans
 * through ConfigSelectAdapter. With type 0, a tap closes it and passes the field and the tapped
 * bean to OnSelectListener. Otherwise, the OK button passes the field and every bean with isSelect
 * set to OnMultiSelectListener. The OK handler reads isSelect from the same beans list given to
 * the constructor.
 */
package com.garralin.cloudquery_leader_chq.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.adapter.autoui.ConfigSelectAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

import java.util.ArrayList;
import java.util.List;

/**
 * 字段取值的选择弹框：type 0 单选(点选即回调)，1 多选(确定后回调所选项)
 */
public class SelectPopup extends PopupWindow {
    private OnSelectListener onSelectListener;
    private OnMultiSelectListener onMultiSelectListener;

    public SelectPopup(Context context, final TaskField field, int type, final List<SelectBean> beans) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        View view = getContentView();
        ((TextView) view.findViewById(R.id.popup_select_title)).setText(field.f_alias);
        RecyclerView recyclerView = view.findViewById(R.id.popup_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ConfigSelectAdapter adapter = new ConfigSelectAdapter(type);
        // A null beans list reaches the adapter as is. The OK handler checks for null itself.
        adapter.setDatas(beans);
        recyclerView.setAdapter(adapter);
        adapter.setSelectListener(new ConfigSelectAdapter.OnSelectListener() {
            @Override
            public void onSelect(SelectBean selectBean, int position) {
                // The popup closes before the listener is called.
                dismiss();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(field, selectBean);
                }
            }
        });
        view.findViewById(R.id.popup_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View ok = view.findViewById(R.id.popup_select_ok);
        // Single mode hides OK because a tap already commits the choice.
        ok.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected beans are kept in list order. For example, A (selected), B, C
                // (selected) give [A, C]. If beans is null or nothing is selected, an empty list,
                // not null, is delivered.
                List<SelectBean> selected = new ArrayList<>();
                if (beans != null) {
                    for (SelectBean bean : beans) {
                        if (bean.isSelect) {
                            selected.add(bean);
                        }
                    }
                }
                dismiss();
                if (onMultiSelectListener != null) {
                    onMultiSelectListener.onMultiSelect(field, selected);
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnMultiSelectListener(OnMultiSelectListener onMultiSelectListener) {
        this.onMultiSelectListener = onMultiSelectListener;
    }

    /**
     * Receives the field and the tapped bean in single mode.
     */
    public interface OnSelectListener {
        void onSelect(TaskField field, SelectBean bean);
    }

    /**
     * Receives the field and all selected beans when OK is pressed.
     */
    public interface OnMultiSelectListener {
        void onMultiSelect(TaskField field, List<SelectBean> beans);
    }
}
