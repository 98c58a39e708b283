/*
 * Gives every activity a shared frame: setContentView swaps in a base layout holding a title bar
 * and a content area, then inflates the requested layout into that content area. onCreate caches
 * the context and the application object for subclasses. The title and right-button setters act on
 * views found in setContentView, so they can only be called after it.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;

/**
 * 页面基类：标题栏(标题与右侧按钮)在上，页面内容在下
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected SurveyApp app;

    private TextView titleText;
    private TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The cast requires the manifest's application class to be SurveyApp; any other class
        // throws ClassCastException here.
        app = (SurveyApp) getApplication();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_base);
        titleText = findViewById(R.id.base_title);
        rightButton = findViewById(R.id.base_right_btn);
        // attachToRoot is true, so the page's views become children of the content container, and
        // the title bar above them stays in place.
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
    }

    public void setRightBtnVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setRightTextSize(float size) {
        // The size is read in scale-independent pixels, so passing 14 gives 14sp.
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setRightBtnOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }
}
