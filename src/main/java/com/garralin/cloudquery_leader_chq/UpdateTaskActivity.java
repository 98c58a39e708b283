/*
 * Shows the state string passed in the intent as its only text, under a fixed title, and stays
 * registered with ActivityCollector while it exists; a missing state extra leaves the text empty.
 */
package com.garralin.cloudquery_leader_chq;

import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

/**
 * 任务更新页面：显示收到的任务消息状态(“动作#任务编号”)
 */
public class UpdateTaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        setTitle("任务更新");
        ((TextView) findViewById(R.id.simple_text)).setText(getIntent().getStringExtra("state"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
