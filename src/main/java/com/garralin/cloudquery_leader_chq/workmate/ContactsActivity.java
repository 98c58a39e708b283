/*
 * Contacts page that shows an offline notice when the app reports an offline login and empty text
 * otherwise, both on creation and on each refreshOfflineTips call.
 */
package com.garralin.cloudquery_leader_chq.workmate;

import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

/**
 * 通讯录页面，离线登录时显示离线提示
 */
public class ContactsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        setTitle("通讯录");
        refreshOfflineTips();
    }

    /**
     * Reads app.isOnlineLogin on every call, so calling it again after the login mode changes
     * updates the notice.
     */
    public void refreshOfflineTips() {
        ((TextView) findViewById(R.id.simple_text)).setText(app.isOnlineLogin() ? "" : "当前为离线登录，通讯录不可用");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
