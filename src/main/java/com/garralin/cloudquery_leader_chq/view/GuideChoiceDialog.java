/*
 * Bottom-style choice dialog that closes on any button and reports 1 for the first map choice or 2
 * for the other, and reports nothing for cancel.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garralin.cloudquery_leader_chq.R;

/**
 * 选择导航地图：1 百度地图，2 高德地图
 */
public class GuideChoiceDialog extends Dialog implements View.OnClickListener {
    private OnGuideSelectListener listener;

    public interface OnGuideSelectListener {
        void onGuideSelect(int choice);
    }

    public GuideChoiceDialog(Context context) {
        super(context);
    }

    public void setOnGuideSelectListener(OnGuideSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_guide_choice);
        findViewById(R.id.guide_baidu).setOnClickListener(this);
        findViewById(R.id.guide_gaode).setOnClickListener(this);
        findViewById(R.id.guide_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the dialog already closing.
        dismiss();
        if (v.getId() != R.id.guide_cancel && listener != null) {
            // Only the two map buttons get past the cancel check, so every id other than
            // guide_baidu here is guide_gaode and maps to 2.
            listener.onGuideSelect(v.getId() == R.id.guide_baidu ? 1 : 2);
        }
    }
}
