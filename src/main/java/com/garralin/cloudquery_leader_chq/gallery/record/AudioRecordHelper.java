/*
 * Records microphone audio into an AMR narrow-band file through one shared static MediaRecorder,
 * so starting a new recording first releases any earlier one. A caller passes a file path to start
 * and calls stop to finish the file. Calling release instead drops the recorder without stopping
 * it.
 */
package com.garralin.cloudquery_leader_chq.gallery.record;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：用 MediaRecorder 录成 AMR 文件，同一时间只有一个录音
 */
public class AudioRecordHelper {
    private static MediaRecorder recorder;

    public static void start(String path) throws IOException {
        // Releasing first leaves at most one recorder in the static field, so a second start
        // cannot leave an earlier recorder unreleased.
        release();
        // Creates any missing parent directories. The path must have a parent directory, because
        // getParentFile is used directly.
        new File(path).getParentFile().mkdirs();
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, output format, encoder, output file, then
        // prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        recorder.prepare();
        recorder.start();
    }

    public static void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 录音过短时没有数据
                e.printStackTrace();
            }
            // Release runs whether or not stop threw, so the static field is cleared in both
            // cases.
            release();
        }
    }

    public static void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
