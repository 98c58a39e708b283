/*
 * Builds a list of image rows for one tuban: each task field whose name contains "imgurl" gets one
 * row with its alias as label, and when its value is not null, that value's string form is loaded
 * by Glide into the row's image view. The tuban given to the three-argument constructor is the
 * only state that onCreateView reads.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;

/**
 * 集体常规监测页：图斑中名称含 imgurl 的字段，各显示字段名与其地址的图片
 */
public class ConfigTaskJtFragment extends Fragment {
    /**
     * Source of the fields walked in onCreateView.
     */
    private ConfigTaskTuban tuban;

    public ConfigTaskJtFragment() {
    }

    @SuppressLint("ValidFragment")
    public ConfigTaskJtFragment(ConfigTaskTuban tuban, ConfigTaskInfo taskInfo, SurveyApp app) {
        this.tuban = tuban;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_config_task_jt, container, false);
        LinearLayout items = root.findViewById(R.id.jt_items);
        for (TaskField field : tuban.getTaskFields()) {
            // Matching is a case-sensitive substring test, so names like "f_imgurl1" or "imgurl_a"
            // match while "IMGURL" does not.
            if (!field.f_fieldname.contains("imgurl")) {
                continue;
            }
            // Inflated with the list as parent but not attached, so the row gets the list's layout
            // params and joins the list only at addView.
            View item = inflater.inflate(R.layout.item_config_task_jt, items, false);
            ((TextView) item.findViewById(R.id.jt_item_name)).setText(field.f_alias);
            // A null value leaves the image view as the layout defines it; any other value is
            // turned into text and used as the image address.
            if (field.getValue() != null) {
                Glide.with(this).load(String.valueOf(field.getValue())).into((ImageView) item.findViewById(R.id.jt_item_img));
            }
            items.addView(item);
        }
        return root;
    }
}
