/*
 * Shows a titled text page opened through start, which passes two boolean extras. onCreate chooses
 * the title from isForget and shows the must-change notice only when isForce is set. The activity
 * stays registered with ActivityCollector from creation until onDestroy.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

/**
 * 忘记密码/修改密码页面
 */
public class ForgetPasswordActivity extends BaseActivity {

    /**
     * @param isForget 忘记密码(true)或修改密码(false)
     * @param isForce  密码为初始密码或已过期，必须修改
     */
    public static void start(Context context, boolean isForget, boolean isForce) {
        Intent intent = new Intent(context, ForgetPasswordActivity.class);
        intent.putExtra("isForget", isForget);
        intent.putExtra("isForce", isForce);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        // This is paired with removeActivity in onDestroy, so the collector holds this activity
        // only while it exists.
        ActivityCollector.addActivity(this);
        // Missing extras read as false, so an intent built without start opens as change password
        // with no notice.
        setTitle(getIntent().getBooleanExtra("isForget", false) ? "忘记密码" : "修改密码");
        if (getIntent().getBooleanExtra("isForce", false)) {
            ((TextView) findViewById(R.id.simple_text)).setText("为了保障安全，请修改密码后再使用");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
