/*
 * Bottom-anchored list dialog that shows each mission's tbbh and returns the tapped mission to a
 * listener. It works on its own copy of the list. The adapter's labels are built in the same order
 * as that copy, so a row's position indexes straight into it.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConditionsMission;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部选择：点击处有多个图斑时列出图斑编号，选中一个
 */
public class MissionChooserDialog extends Dialog {
    private final List<ConditionsMission> missions;
    private OnMissionSelectedListener listener;

    public interface OnMissionSelectedListener {
        void onMissionSelected(ConditionsMission mission);
    }

    public MissionChooserDialog(Context context, List<ConditionsMission> missions) {
        super(context);
        // 复制一份：调用方在选中和关闭时清空自己的列表
        this.missions = new ArrayList<>(missions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mission_chooser);
        // Gravity.BOTTOM pins the window to the screen's bottom edge.
        getWindow().setGravity(Gravity.BOTTOM);
        List<String> names = new ArrayList<>();
        for (ConditionsMission mission : missions) {
            // Labels are added in list order, which keeps position i of the adapter equal to index
            // i of missions.
            names.add("图斑编号：" + mission.tbbh);
        }
        ListView list = findViewById(R.id.mission_chooser_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener runs before dismiss, and with no listener a tap just closes the
                    // dialog.
                    listener.onMissionSelected(missions.get(position));
                }
                dismiss();
            }
        });
    }

    public void setOnMissionSelectedListener(OnMissionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 按屏幕宽高的比例设置对话框大小，在 show() 之后调用
     */
    public void setPosition(double widthRatio, double heightRatio) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Despite its name this only sets the size, for example 0.5 of a 1920-pixel height gives
        // 960; placement comes from the bottom gravity set in onCreate.
        getWindow().setLayout((int) (metrics.widthPixels * widthRatio), (int) (metrics.heightPixels * heightRatio));
    }
}
