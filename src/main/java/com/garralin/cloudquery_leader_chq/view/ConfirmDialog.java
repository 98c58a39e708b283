/*
 * Two-button confirmation dialog whose texts, highlight and listener are stored in fields and
 * applied once in onCreate, on first show. The content text can have one substring painted red.
 * Button clicks only call the listener, which must dismiss the dialog itself.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;

/**
 * 确认对话框：标题、内容，左侧取消与右侧确认两个按钮
 */
public class ConfirmDialog extends Dialog {
    private String title;
    private String content;
    // 对话框类型
    private int type;
    private String cancelText = "取消";
    private String confirmText = "确定";
    private ConfirmListener listener;
    /**
     * Read only in onCreate, so it must be set before the first show to take effect.
     */
    private String highlightText;

    public interface ConfirmListener {
        void onConfirm(ConfirmDialog dialog);

        void onCancel(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context, String title, String content, int type) {
        super(context);
        this.title = title;
        this.content = content;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        showText((TextView) findViewById(R.id.dialog_confirm_title), title);
        showText((TextView) findViewById(R.id.dialog_confirm_content), content);
        // Only the first occurrence is coloured: content "删除图斑 A12？" with highlight "A12" gives
        // start 5 and a red span over characters 5 to 8.
        if (content != null && highlightText != null && content.contains(highlightText)) {
            SpannableString text = new SpannableString(content);
            int start = content.indexOf(highlightText);
            text.setSpan(new ForegroundColorSpan(Color.RED), start, start + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.dialog_confirm_content)).setText(text);
        }
        TextView cancel = findViewById(R.id.dialog_confirm_cancel);
        TextView confirm = findViewById(R.id.dialog_confirm_ok);
        // Button texts are copied here once; calling setButtonTexts after the first show changes
        // nothing on screen.
        cancel.setText(cancelText);
        confirm.setText(confirmText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here; with no listener the buttons do nothing.
                if (listener != null) {
                    listener.onCancel(ConfirmDialog.this);
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this);
                }
            }
        });
    }

    private static void showText(TextView view, String text) {
        view.setText(text);
        // A null text hides the view entirely, so a dialog built without a title or content shows
        // no empty row.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * 左侧(取消)与右侧(确认)按钮的文字
     */
    public void setButtonTexts(String cancelText, String confirmText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    /**
     * 内容中以红色突出显示的一段文字，在 show() 之前调用
     */
    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText;
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 按屏幕宽高的比例设置对话框大小，在 show() 之后调用
     */
    public void setSize(double widthRatio, double heightRatio) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Ratios multiply the screen pixels and are truncated: 1080 x 0.8 gives a width of 864.
        getWindow().setLayout((int) (metrics.widthPixels * widthRatio), (int) (metrics.heightPixels * heightRatio));
    }
}
