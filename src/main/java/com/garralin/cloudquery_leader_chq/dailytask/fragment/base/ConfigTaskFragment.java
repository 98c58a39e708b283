/*
 * Gives attribute tabs shared state: the change flag, the preview switch, the data manager and an
 * error buffer that database calls fill. Subclasses supply recording, change checks and saving.
 * setOrginGallery only clears the flag, so field changes are judged against the field values
 * themselves, as ConfigTaskTab2Fragment does.
 */
package com.garralin.cloudquery_leader_chq.dailytask.fragment.base;

import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.AudioAdapter;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;

/**
 * 配置化任务属性标签页的基类：录音、修改检查、把输入写回字段
 */
public abstract class ConfigTaskFragment extends BaseFragment {
    // 本页的字段或录音是否改过
    protected boolean isChange;
    // 在线预览时不读本地库
    protected boolean mIsOnlinePreview;
    // 图斑所在库
    protected ConfigTaskDataManager dataManager;
    protected StringBuffer error = new StringBuffer();
    // 录音列表
    protected AudioAdapter audioAdapter;

    // 录音完成后加入本页
    public abstract void addAudio(Media media);

    // 不计录音，只看字段是否改过
    public abstract boolean checkChangeWithoutAudio();

    // 把输入写回字段
    public abstract boolean save(Gallery gallery);

    // 保存后以当前值为新的比较基准
    public void setOrginGallery(Gallery gallery) {
        isChange = false;
    }
}
