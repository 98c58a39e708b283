/*
 * Personal detail page that shows the name and account id of the person passed to start, plus a
 * stranger line when type is 1.
 */
package com.garralin.cloudquery_leader_chq.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;

/**
 * 个人详情页面
 */
public class PersonalDetailActivity extends BaseActivity {

    /**
     * @param type 1 陌生人，2 好友或本人
     * @param from 打开来源(2 扫码)
     */
    public static void start(Context context, Personal personal, int type, int from) {
        Intent intent = new Intent(context, PersonalDetailActivity.class);
        intent.putExtra("personal", personal);
        intent.putExtra("type", type);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        setTitle("个人信息");
        // A missing personal extra makes the next line throw a NullPointerException, so start must
        // be given a non-null person.
        Personal personal = (Personal) getIntent().getSerializableExtra("personal");
        String text = "姓名：" + personal.getName() + "\n账号：" + personal.getId();
        // A missing type defaults to 0, which shows no stranger line; only 1 adds it.
        if (getIntent().getIntExtra("type", 0) == 1) {
            text += "\n陌生人";
        }
        ((TextView) findViewById(R.id.simple_text)).setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
