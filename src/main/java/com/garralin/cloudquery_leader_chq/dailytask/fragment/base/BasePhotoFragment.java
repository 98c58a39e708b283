/*
 * Tracks change through a flag that subclasses set and resetChange clears, and leaves the three
 * photo button actions abstract; onScrollChange is a hook that does nothing by default.
 */
package com.garralin.cloudquery_leader_chq.dailytask.fragment.base;

/**
 * 照片标签页的基类：查看单张照片时底部的删除、保存、返回按钮由所在页面转给本页
 */
public abstract class BasePhotoFragment extends BaseFragment {
    // 删除或保存过媒体
    protected boolean isChange;

    @Override
    public boolean checkChange() {
        return isChange;
    }

    public void resetChange() {
        isChange = false;
    }

    // 面板滑动结束
    public void onScrollChange() {
    }

    public abstract void onDelPhotoClick();

    public abstract void onSavePhotoClick();

    public abstract void onBackPhotoClick();
}
