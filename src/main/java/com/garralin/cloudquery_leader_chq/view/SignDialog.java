/*
 * Signature dialog around a SignPadView with clear, cancel and confirm buttons. Confirm refuses an
 * empty pad, writes the pad bitmap as a PNG under CONFIG_TASK_PATH/sign on the calling thread,
 * closes, and then passes the absolute file path to the listener. Cancel closes without calling
 * the listener.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签名对话框：在签名板上手写，确定后保存为 PNG 并回调其路径
 */
public class SignDialog extends Dialog {
    private OnSignListener onSignListener;

    public SignDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sign);
        // Full screen width with height following the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final SignPadView pad = findViewById(R.id.sign_pad);
        findViewById(R.id.sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });
        findViewById(R.id.sign_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.sign_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An untouched or cleared pad is rejected with a toast and the dialog stays open.
                if (!pad.isSigned()) {
                    Toast.makeText(getContext(), "请签名", Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = save(pad.getBitmap());
                // A failed save keeps the dialog open so the user can try again; the listener
                // fires only after a successful write.
                if (path == null) {
                    Toast.makeText(getContext(), "签名保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (onSignListener != null) {
                    onSignListener.onSign(path);
                }
            }
        });
    }

    private String save(Bitmap bitmap) {
        File dir = new File(SurveyApp.CONFIG_TASK_PATH, "sign");
        // The mkdirs result is not checked; if the folder cannot be made, FileOutputStream throws
        // an IOException and save returns null.
        dir.mkdirs();
        // Names use the millisecond clock, so two saves in the same millisecond would write the
        // same file.
        File file = new File(dir, "sign_" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream on success and on error.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setOnSignListener(OnSignListener onSignListener) {
        this.onSignListener = onSignListener;
    }

    public interface OnSignListener {
        void onSign(String signPath);
    }
}
