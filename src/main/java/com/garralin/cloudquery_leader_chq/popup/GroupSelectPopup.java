/*
 * Shows a focusable, full-width popup that lists groups as expandable parents with their items as
 * children, displayed through ConfigLevelSelectAdapter. In single mode (type 0), the adapter's
 * select event closes the popup and passes the chosen item to OnGroupSelectListener. In multi
 * mode, the OK button collects every child with isSelect set across all groups and passes them to
 * OnGroupMultiSelectListener. Both listeners receive a null field. Selection flags are read from
 * the item lists taken from the groups.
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
import com.garralin.cloudquery_leader_chq.configtask.adapter.autoui.ConfigLevelSelectAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级选择弹框：上级为分组(展开后选其下的项)；type 0 单选(点选即回调)，1 多选(确定后回调所选项)
 */
public class GroupSelectPopup extends PopupWindow {
    private OnGroupSelectListener onGroupSelectListener;
    private OnGroupMultiSelectListener onGroupMultiSelectListener;

    public GroupSelectPopup(Context context, int type, List<SelectGroupBean> groups) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        // tree is captured by the OK handler, which scans this same list when the button is
        // pressed.
        final List<SelectBean> tree = new ArrayList<>();
        if (groups != null) {
            for (SelectGroupBean group : groups) {
                // Each parent is a new, unselected SelectBean built from the group's id and name.
                SelectBean parent = new SelectBean(group.id, group.name, false, 1);
                // When a group has no list, sonSelectBeans keeps the value from the SelectBean
                // constructor. The loop below and the OK handler iterate it, so they rely on that
                // value being non-null.
                if (group.getSelectBeen() != null) {
                    parent.sonSelectBeans = group.getSelectBeen();
                }
                for (SelectBean son : parent.sonSelectBeans) {
                    // A group starts expanded when any of its items is already selected. For
                    // example, items with isSelect false and true give isOpen true.
                    parent.isOpen |= son.isSelect;
                }
                tree.add(parent);
            }
        }
        View view = getContentView();
        ((TextView) view.findViewById(R.id.popup_select_title)).setText("请选择");
        RecyclerView recyclerView = view.findViewById(R.id.popup_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ConfigLevelSelectAdapter adapter = new ConfigLevelSelectAdapter(type, 2, false);
        adapter.setDatas(tree);
        recyclerView.setAdapter(adapter);
        adapter.setSelectListener(new ConfigLevelSelectAdapter.OnSelectListener() {
            @Override
            public void onSelect(SelectBean selectBean, int position) {
                // The popup closes before the listener is called, and the field argument here is
                // always null.
                dismiss();
                if (onGroupSelectListener != null) {
                    onGroupSelectListener.onSelect(null, selectBean);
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
        // OK is hidden in single mode because a tap already commits the choice.
        ok.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result follows group order, then item order within each group. With nothing
                // selected, an empty list rather than null is delivered.
                List<SelectBean> selected = new ArrayList<>();
                for (SelectBean parent : tree) {
                    for (SelectBean son : parent.sonSelectBeans) {
                        if (son.isSelect) {
                            selected.add(son);
                        }
                    }
                }
                dismiss();
                if (onGroupMultiSelectListener != null) {
                    onGroupMultiSelectListener.onMultiSelect(null, selected);
                }
            }
        });
    }

    public void setOnGroupSelectListener(OnGroupSelectListener onGroupSelectListener) {
        this.onGroupSelectListener = onGroupSelectListener;
    }

    public void setOnGroupMultiSelectListener(OnGroupMultiSelectListener onGroupMultiSelectListener) {
        this.onGroupMultiSelectListener = onGroupMultiSelectListener;
    }

    /**
     * Receives the tapped item in single mode, with a null field from this popup.
     */
    public interface OnGroupSelectListener {
        void onSelect(TaskField field, SelectBean bean);
    }

    /**
     * Receives all selected items from every group in multi mode, with a null field.
     */
    public interface OnGroupMultiSelectListener {
        void onMultiSelect(TaskField field, List<SelectBean> beans);
    }
}
