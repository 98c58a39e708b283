/*
 * Counts down from a whole number of seconds given as text and updates the label once a second
 * while the dialog is started. onStart schedules the first tick and onStop removes any pending
 * one. Because seconds is kept in a field, a dialog shown again continues from the remaining count
 * and does not restart.
 */
package com.garralin.cloudquery_leader_chq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;

/**
 * 请求已提交的提示框：显示剩余秒数，每秒减一；由调用方关闭。type 2 为任务下发，其余为请求发送
 */
public class CountdownDialog extends Dialog {
    private int seconds;
    private final int type;
    private TextView secondsText;
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops at zero, so the label ends at "0秒" and the dialog stays open;
            // starting from 3, it shows 2, 1 and 0 one second apart.
            if (seconds > 0) {
                seconds--;
                secondsText.setText(seconds + "秒");
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountdownDialog(Context context) {
        this(context, "3", 1);
    }

    public CountdownDialog(Context context, String seconds, int type) {
        super(context);
        // Integer.parseInt throws NumberFormatException for text that is not an integer; the
        // one-argument constructor passes "3" with type 1.
        this.seconds = Integer.parseInt(seconds);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_countdown);
        ((TextView) findViewById(R.id.countdown_message)).setText(type == 2 ? "任务已下发" : "请求已发送");
        secondsText = findViewById(R.id.countdown_seconds);
        secondsText.setText(seconds + "秒");
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(tick);
        super.onStop();
    }
}
