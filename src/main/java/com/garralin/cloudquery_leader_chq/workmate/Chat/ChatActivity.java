/*
 * Chat page titled by the work group name, else by the person's name, else by a fixed fallback.
 * From onCreate to onDestroy it keeps finishReceiver registered for BROADCAST_FINISH_ACTIVITY and
 * keeps itself in ActivityCollector. The receiver closes the page only when the broadcast's
 * chat_id equals this page's group id, so a chat with only a person ignores it.
 */
package com.garralin.cloudquery_leader_chq.workmate.Chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garralin.cloudquery_leader_chq.BaseActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.workmate.bean.WorkGroup;

/**
 * 聊天页面：单聊显示对方，群聊显示工作群；群解散(BROADCAST_FINISH_ACTIVITY，chat_id 为群 id)时关闭
 */
public class ChatActivity extends BaseActivity {
    // 聊天消息变化，刷新消息列表
    public static final String BROADCAST_ACTION = "chat.msg.refresh";
    // 关闭某个聊天页面
    public static final String BROADCAST_FINISH_ACTIVITY = "chat.finish.activity";

    private WorkGroup workGroup;
    /**
     * A null group or group id means the page never finishes from a broadcast. Comparing with
     * equals on the stored id makes a missing chat_id extra never match.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (workGroup != null && workGroup.getId() != null && workGroup.getId().equals(intent.getStringExtra("chat_id"))) {
                finish();
            }
        }
    };

    /**
     * @param isReturn 从聊天中打开的详情页返回到聊天
     */
    public static void startFrom(Context context, int chatType, Personal personal, WorkGroup workGroup, boolean isReturn) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatType", chatType);
        intent.putExtra("personal", personal);
        intent.putExtra("workGroup", workGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text);
        ActivityCollector.addActivity(this);
        // The group is read before the receiver is registered, so a broadcast that arrives right
        // away already has an id to compare.
        workGroup = (WorkGroup) getIntent().getSerializableExtra("workGroup");
        Personal personal = (Personal) getIntent().getSerializableExtra("personal");
        setTitle(workGroup != null ? workGroup.getName() : personal != null ? personal.getName() : "聊天");
        registerReceiver(finishReceiver, new IntentFilter(BROADCAST_FINISH_ACTIVITY));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(finishReceiver);
        ActivityCollector.removeActivity(this);
    }
}
