/*
 * Shows a full-width single-choice list anchored to the bottom of the screen, with each row
 * displaying its item's toString. Tapping a row closes the dialog and passes the chosen item to
 * the registered listener, together with the TaskField given to the constructor. The constructor
 * builds the window and wires the cancel button, and setTitle and setDatas fill the dialog.
 * setOnGwBottomDgListener may be called before or after setDatas, because the row handler reads
 * the listener field only when a row is tapped.
 */
package com.garralin.cloudquery_leader_chq.widget.config;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

import java.util.List;

/**
 * 底部弹出的单选列表，列表项显示 toString()，点选后回调并关闭
 */
public class GwBottomChoseDialog<T> extends Dialog {
    private final TaskField field;
    private final TextView titleView;
    private final ListView listView;
    private OnGwBottomDgListener<T> listener;

    /**
     * requestWindowFeature must run before setContentView or Android throws. Gravity and layout
     * are set after the content so that the window is full-width and wraps the list height.
     */
    public GwBottomChoseDialog(Context context, TaskField field) {
        super(context);
        this.field = field;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_gw_bottom_chose);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = findViewById(R.id.gw_bottom_title);
        listView = findViewById(R.id.gw_bottom_list);
        findViewById(R.id.gw_bottom_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Each call replaces both the adapter and the click handler. Because ArrayAdapter shows this
     * same list, a row position is also the item's index in datas.
     */
    public void setDatas(final List<T> datas) {
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, datas));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the callback runs. With no listener set, a tap
                // only closes the dialog.
                dismiss();
                if (listener != null) {
                    listener.onChose(field, datas.get(position));
                }
            }
        });
    }

    public void setOnGwBottomDgListener(OnGwBottomDgListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The callback also receives the constructor's field, so one listener can serve dialogs opened
     * for different fields.
     */
    public interface OnGwBottomDgListener<T> {
        void onChose(TaskField field, T item);
    }
}
