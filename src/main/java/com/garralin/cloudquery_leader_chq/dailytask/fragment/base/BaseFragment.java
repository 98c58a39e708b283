/*
 * Holds an optional keyboard listener that subclasses call with the new state, and may be null;
 * checkChange returns false unless a subclass overrides it.
 */
package com.garralin.cloudquery_leader_chq.dailytask.fragment.base;

import android.support.v4.app.Fragment;

/**
 * 详情页标签页的基类：是否有修改，软键盘弹出/收起时通知所在页面
 */
public class BaseFragment extends Fragment {
    protected OnKeyBoardLister onKeyBoardLister;

    public interface OnKeyBoardLister {
        void showBaord(boolean show);
    }

    public boolean checkChange() {
        return false;
    }

    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }
}
