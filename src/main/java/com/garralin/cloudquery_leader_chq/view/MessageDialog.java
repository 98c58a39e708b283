/*
 * Message dialog whose layout and click wiring are built in the constructor, so text and button
 * setters work before show. Buttons default to 取消 and 确定. Clicks only forward to the listener and
 * never dismiss.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;

/**
 * 消息对话框：标题、内容与左右两个按钮，按钮文字为空时隐藏
 */
public class MessageDialog extends Dialog {
    private TextView leftButton;
    private TextView rightButton;
    private DialogClickListener listener;

    public interface DialogClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

    public MessageDialog(Context context, String title, String msg) {
        super(context);
        // Building the content here, not in onCreate, is what lets leftButton and rightButton
        // exist when the setters are called right after construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.dialog_message_title)).setText(title);
        ((TextView) findViewById(R.id.dialog_message_content)).setText(msg);
        leftButton = findViewById(R.id.dialog_message_left);
        rightButton = findViewById(R.id.dialog_message_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction.
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightButtonClick();
                }
            }
        });
        // Callers can override these defaults, and passing null or "" hides that button.
        setLeftButtonText("取消");
        setRightButtonText("确定");
    }

    public void setLeftButtonText(String text) {
        showButton(leftButton, text);
    }

    public void setRightButtonText(String text) {
        showButton(rightButton, text);
    }

    private static void showButton(TextView button, String text) {
        button.setText(text);
        // Null and the empty string both hide the button; any other text shows it.
        button.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setDialogClickListener(DialogClickListener listener) {
        this.listener = listener;
    }
}
