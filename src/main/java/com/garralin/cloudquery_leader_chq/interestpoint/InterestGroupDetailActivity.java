/*
 * Shows one interest-point group taken from the launching intent: the group name becomes the title
 * and the point names are listed one per line in a single text view. The activity registers with
 * ActivityCollector in onCreate and removes itself in onDestroy.
 */
package com.garralin.cloudquery_leader_chq.interestpoint;

import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

/**
 * 兴趣点分组详情页面：分组名称与其中的兴趣点
 */
public class InterestGroupDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        // The intent must carry an InterestBean under the data key; the title and the loop below
        // both use it without checks.
        InterestBean bean = (InterestBean) getIntent().getSerializableExtra("data");
        setTitle(bean.getName());
        StringBuilder text = new StringBuilder();
        for (InterestBean.InterestPointBean point : bean.getPoints()) {
            // Every name is followed by a newline, so the text also ends with one; a group with no
            // points shows empty text.
            text.append(point.getName()).append('\n');
        }
        ((TextView) findViewById(R.id.simple_text)).setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
