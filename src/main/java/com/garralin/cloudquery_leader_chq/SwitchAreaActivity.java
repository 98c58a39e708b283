/*
 * Lists the county names from the application's area list and returns the tapped entry to the
 * caller through setResult. It echoes back the fromTag it was started with, so one result handler
 * can tell a switch from a plain selection. Row positions follow the area list order, which is why
 * the click handler indexes the areas by row position.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域选择页面：列出账户的区县，点选后把区县与来源(fromTag)返回给调用方
 */
public class SwitchAreaActivity extends BaseActivity {
    // 来源：切换当前区域 / 只选择一个区域
    public static final int FROM_SWITCH_AREA = 1;
    public static final int FROM_SELECT_AREA = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        ActivityCollector.addActivity(this);
        setTitle("选择区域");
        // Without the extra, the request is treated as a switch.
        final int fromTag = getIntent().getIntExtra("fromTag", FROM_SWITCH_AREA);
        // The same list object supplies both the displayed names and the returned entry, so row
        // positions stay aligned with it.
        final List<PubDef.AreaEntity> areas = app.getAreaList();
        List<String> names = new ArrayList<>();
        for (PubDef.AreaEntity area : areas) {
            names.add(area.countyName);
        }
        ListView listView = findViewById(R.id.simple_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("fromTag", fromTag);
                // AreaEntity is Serializable, which is what allows it to be put in the result
                // intent.
                data.putExtra("area", areas.get(position));
                // RESULT_OK is set only on a tap, so leaving with back gives the caller
                // RESULT_CANCELED and no data.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
