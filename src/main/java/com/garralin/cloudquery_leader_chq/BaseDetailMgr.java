/*
 * Base for in-window pages that live as views inside one shared container instead of as
 * activities. PageManager owns the stack list. showLayout pushes this page and hides the previous
 * top page. backBtnClick pops this page and asks the new top to rebuild itself through
 * showLayoutFromStack, and removeLayout pops without showing anything. Subclasses create mLayout
 * in addLayout and call attachLayout; hiddenLayout and destroyLayout toggle or drop that same
 * view.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.app.SurveyApp;

import java.util.List;

/**
 * 页面基类：页面显示在 MainActivity 的 ui_container 中，由 PageManager 按栈管理
 */
public abstract class BaseDetailMgr {
    protected Context mContext;
    protected SurveyApp mApp;
    protected PageManager mUiMgr;
    protected ViewGroup mUiContainer;
    protected LayoutInflater mInflater;
    // 整页为一个布局的页面把它放在这里，下面的显示、隐藏、移除即可直接使用；其他页面自己重写
    protected View mLayout;

    public BaseDetailMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        mContext = context;
        // The application context must be a SurveyApp, or the cast throws.
        mApp = (SurveyApp) context.getApplicationContext();
        mUiMgr = pageManager;
        mUiContainer = uiContainer;
        mInflater = LayoutInflater.from(context);
    }

    // 把页面布局加入容器（已加入则重新显示）
    protected abstract void addLayout();

    // addLayout 建好 mLayout 后调用：未加入容器则加入，并显示
    protected void attachLayout() {
        // mLayout must already be set. Only a view with no parent is added, because addView throws
        // for a view that already has one; re-showing a hidden page therefore just flips its
        // visibility.
        if (mLayout.getParent() == null) {
            mUiContainer.addView(mLayout);
        }
        mLayout.setVisibility(View.VISIBLE);
    }

    protected boolean isVisible() {
        // Gives false both for a page never built and for one whose view was destroyed.
        return mLayout != null && mLayout.getVisibility() == View.VISIBLE;
    }

    public void hiddenLayout() {
        if (mLayout != null) {
            mLayout.setVisibility(View.GONE);
        }
    }

    // 移除页面布局并清理页面数据
    public void destroyLayout() {
        if (mLayout != null) {
            // The view leaves the container and the reference is dropped, so the next addLayout
            // must inflate a new view. The page object itself stays cached in PageManager.
            mUiContainer.removeView(mLayout);
            mLayout = null;
        }
    }

    // 上层页面返回后重新显示本页面
    public void showLayoutFromStack() {
        addLayout();
    }

    // 入栈：隐藏当前页面，本页面成为栈顶
    public void showLayout() {
        BaseDetailMgr cur = mUiMgr.getCurrentMgr();
        // The identity check lets a page that is already on top be pushed again without hiding
        // itself; it then appears twice in the list.
        if (cur != null && cur != this) {
            cur.hiddenLayout();
        }
        mUiMgr.getMgrList().add(this);
    }

    // 返回：出栈，显示下面的页面
    public void backBtnClick() {
        removeLayout();
        // Read after the removal, so this is the page that was under the one just popped.
        BaseDetailMgr cur = mUiMgr.getCurrentMgr();
        if (cur != null) {
            cur.showLayoutFromStack();
        }
    }

    // 出栈，不显示下面的页面
    public void removeLayout() {
        List<BaseDetailMgr> list = mUiMgr.getMgrList();
        // This takes out only this page's highest occurrence, which need not be the top. A page
        // pushed twice stays in the list once, and a page not in the list is left alone.
        int index = list.lastIndexOf(this);
        if (index >= 0) {
            list.remove(index);
        }
    }

    public boolean isLayoutInStack() {
        return mUiMgr.getMgrList().contains(this);
    }

    // 内容区高度变化（软键盘弹出/收起）
    public void onContentLayoutHeightChange(int height) {
    }

    // 消息、离线提示刷新，需要的页面重写
    public void refreshMsgView() {
    }

    public void refreshMessage() {
    }

    public void refreshOfflineTips() {
    }
}
