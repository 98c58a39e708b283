/*
 * A generic page that shows a title, a back button and a text body built from the data it
 * receives. It builds its view lazily in addLayout and keeps the body text in mText, so setBody or
 * showData may be called before the view exists; the text is applied once the view is inflated.
 * Going back destroys the view and clears the text, so a later visit starts empty.
 */
package com.garralin.cloudquery_leader_chq;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

/**
 * 简单页面：标题、返回按钮，正文显示页面收到的内容
 */
public class PlainPageMgr extends BaseDetailMgr {
    private String mTitle;
    private String mText;
    private TextView mBody;

    public PlainPageMgr(Context context, ViewGroup uiContainer, PageManager pageManager, String title) {
        super(context, uiContainer, pageManager);
        mTitle = title;
    }

    @Override
    protected void addLayout() {
        if (mLayout == null) {
            // Inflated against the container to get layout params but not attached; attachLayout
            // adds it.
            mLayout = mInflater.inflate(R.layout.layout_plain_page, mUiContainer, false);
            ((TextView) mLayout.findViewById(R.id.plain_page_title)).setText(mTitle);
            mBody = mLayout.findViewById(R.id.plain_page_body);
            // 与返回键相同的处理
            mLayout.findViewById(R.id.plain_page_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) mContext).onBackPressed();
                }
            });
            // Applies text that was set while no view existed; an empty value hides the body.
            setBody(mText);
        }
        attachLayout();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // The page is pushed first and then built, so the previous top is hidden before this view
        // becomes visible.
        addLayout();
    }

    @Override
    public void destroyLayout() {
        super.destroyLayout();
        mBody = null;
        mText = null;
    }

    @Override
    public void backBtnClick() {
        // The view is destroyed before popping; the base backBtnClick then shows the page below
        // through showLayoutFromStack.
        destroyLayout();
        super.backBtnClick();
    }

    protected void setBody(String text) {
        mText = text;
        if (mBody != null) {
            mBody.setText(text);
            // An empty or null body is hidden instead of being shown blank.
            mBody.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    // 正文显示收到的内容，每项一行
    protected void showData(Object... data) {
        StringBuilder text = new StringBuilder();
        for (Object item : data) {
            // Each item is serialized with fastjson on its own line, and trim drops the final
            // newline. Example: showData("a", 3) gives "\"a\"\n3". With no arguments the body is
            // empty and hidden.
            text.append(JSON.toJSONString(item)).append('\n');
        }
        setBody(text.toString().trim());
    }
}
