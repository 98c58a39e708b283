/*
 * Progress dialog whose views are looked up in the constructor, so every setter works before show.
 * Cancel and run-in-background both just dismiss, leaving any running work untouched. A finished
 * flag, once set, keeps setProgress from replacing the "完成" text while the bar still follows the
 * new values.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;

/**
 * 上传/同步进度框：标题、提示文字、进度条与百分比，取消和后台运行两个按钮都只关闭对话框
 */
public class UploadProgressDialog extends Dialog {
    private TextView titleText;
    private TextView messageText;
    private ProgressBar progressBar;
    private TextView percentText;
    private View cancelButton;
    private View backgroundButton;
    /**
     * Once true, setProgress keeps moving the bar but leaves the percent text alone.
     */
    private boolean finished;

    public UploadProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_upload_progress);
        titleText = findViewById(R.id.upload_title);
        messageText = findViewById(R.id.upload_message);
        progressBar = findViewById(R.id.upload_progress);
        percentText = findViewById(R.id.upload_percent);
        cancelButton = findViewById(R.id.upload_cancel);
        backgroundButton = findViewById(R.id.upload_background);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancelButton.setOnClickListener(close);
        backgroundButton.setOnClickListener(close);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setShowProgress(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        progressBar.setVisibility(visibility);
        percentText.setVisibility(visibility);
    }

    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackgroundVisible(boolean visible) {
        backgroundButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 完成时进度条走满，百分比处显示“完成”
     */
    public void setFinished(boolean finished) {
        this.finished = finished;
        // Passing false only clears the flag and does not reset the bar or the text.
        if (finished) {
            progressBar.setProgress(progressBar.getMax());
            percentText.setText("完成");
        }
    }

    /**
     * 当前量与总量，例如已上传字节数与总字节数
     */
    public void setProgress(int current, int total) {
        // The max is set before the progress so the new value is not clamped against the previous
        // max.
        progressBar.setMax(total);
        progressBar.setProgress(current);
        if (!finished) {
            // The long multiply keeps current x 100 from overflowing int; 50 of 200 gives 25%, and
            // a total of 0 or less shows 0%.
            percentText.setText((total > 0 ? (int) (current * 100L / total) : 0) + "%");
        }
    }

    /**
     * Same effect as setProgress.
     */
    public void updateProgress(int current, int total) {
        setProgress(current, total);
    }
}
