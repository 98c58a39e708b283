/*
 * A press-and-hold button that records audio into a new timestamped .amr file under the gallery
 * audio folder. Touch-down starts recording through AudioRecordHelper when permission was granted.
 * Release, cancel or a timer posted for maxRecordTime seconds each end in finishRecord, which
 * stops the helper, restores the label and reports the elapsed seconds and the file path.
 */
package com.garralin.cloudquery_leader_chq.gallery.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;

import java.io.File;

/**
 * 按住录音、松开结束的按钮，录满最长时间自动结束；结束时回调录音秒数与文件路径
 */
public class AudioRecordButton extends Button {
    /**
     * Read when recording starts, so changing it affects only later recordings.
     */
    private int maxRecordTime = 60; // 秒
    private boolean hasRecordPromission;
    private RecordTouchListener touchListener;
    private RecordFinishListener finishListener;
    private String path; // 正在录的文件，未录音时为 null
    private long startTime;
    /**
     * Captured in the constructor so the label can be restored once recording ends.
     */
    private CharSequence idleText; // 布局给出的“按住录音”文字
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishRecord();
        }
    };

    public interface RecordTouchListener {
        void onStartRecord();

        void onStopRecord();
    }

    public interface RecordFinishListener {
        void onRecordFinish(float seconds, String filePath);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        idleText = getText();
    }

    public void setMaxRecordTime(int seconds) {
        maxRecordTime = seconds;
    }

    public boolean isHasRecordPromission() {
        return hasRecordPromission;
    }

    public void setHasRecordPromission(boolean hasRecordPromission) {
        this.hasRecordPromission = hasRecordPromission;
    }

    public void setOnAudioTouchListener(RecordTouchListener listener) {
        touchListener = listener;
    }

    public void setAudioFinishRecorderListener(RecordFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without permission a press does nothing and path stays null, so the release is
                // ignored too.
                if (hasRecordPromission) {
                    startRecord();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (path != null) {
                    finishRecord();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void startRecord() {
        path = SurveyApp.GALLERY_DIR_PATH + File.separator + "audio" + File.separator + System.currentTimeMillis() + ".amr";
        try {
            AudioRecordHelper.start(path);
        } catch (Exception e) {
            // On failure the path is cleared so the following release does not call finishRecord.
            AudioRecordHelper.release();
            path = null;
            Toast.makeText(getContext(), "录音失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        startTime = System.currentTimeMillis();
        setText("松开 结束");
        if (touchListener != null) {
            touchListener.onStartRecord();
        }
        // 1000L makes the product a long, e.g. 60 seconds gives 60000 ms.
        postDelayed(timeout, maxRecordTime * 1000L);
    }

    private void finishRecord() {
        // Cancelling the timer keeps it from finishing again after a normal release, and when the
        // timer fires first, path is already null so the later release is ignored.
        removeCallbacks(timeout);
        AudioRecordHelper.stop();
        setText(idleText);
        String file = path;
        path = null;
        if (touchListener != null) {
            touchListener.onStopRecord();
        }
        if (finishListener != null) {
            // Elapsed time in fractional seconds, e.g. 2500 ms gives 2.5.
            finishListener.onRecordFinish((System.currentTimeMillis() - startTime) / 1000f, file);
        }
    }
}
