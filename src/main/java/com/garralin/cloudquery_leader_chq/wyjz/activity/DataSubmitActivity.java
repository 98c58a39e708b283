/*
 * Data submission page using the simple text layout; from onCreate to onDestroy it keeps itself in
 * ActivityCollector.
 */
package com.garralin.cloudquery_leader_chq.wyjz.activity;

import android.os.Bundle;

import com.garralin.cloudquery_leader_chq.BaseActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

/**
 * 未提交数据的提交页面
 */
public class DataSubmitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        setTitle("数据提交");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
