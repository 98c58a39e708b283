/*
 * Cloud query list page that shows, in its text view, the name of the work group passed through
 * startFrom. From onCreate to onDestroy the activity keeps itself in ActivityCollector.
 */
package com.garralin.cloudquery_leader_chq.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.workmate.bean.WorkGroup;

/**
 * 工作群分享的云查询列表页面
 */
public class CloudServiceListActivity extends BaseActivity {

    /**
     * @param isReturn 从列表中打开的详情页返回到列表
     */
    public static void startFrom(Context context, WorkGroup workGroup, boolean isReturn) {
        Intent intent = new Intent(context, CloudServiceListActivity.class);
        intent.putExtra("workGroup", workGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        setTitle("云查询列表");
        WorkGroup workGroup = (WorkGroup) getIntent().getSerializableExtra("workGroup");
        // With no group extra, the text view keeps the text set by the layout.
        if (workGroup != null) {
            ((TextView) findViewById(R.id.simple_text)).setText(workGroup.getName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
