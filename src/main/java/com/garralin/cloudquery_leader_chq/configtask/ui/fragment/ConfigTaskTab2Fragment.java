/*
 * Shows one tab of a tuban's attributes as label-and-input rows built from the tab's group list,
 * with the tab's recordings listed below them from the task database. onCreateView builds both
 * lists. It also puts a global-layout listener on the window's decor view that reports keyboard
 * show and hide to the listener held by the base class; unRegister takes it off. The edits map,
 * keyed by field name, ties each input to its field: checkChangeWithoutAudio compares input text
 * with the field's current value, and save writes back only text that differs, converted by field
 * type. initDatas swaps in another tab and rebuilds both lists once the view exists.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图斑属性标签页（非 3.0 模板）：按分组列出本页的字段，字段可编辑(f_isedit 1)或分组可编辑(f_code "1")时可输入；
 * 本页含录音分组(f_speak)时在下方列出图斑的录音
 */
public class ConfigTaskTab2Fragment extends ConfigTaskFragment {
    /**
     * Group field name that marks a tab as having recordings; showAudios lists them only when some
     * group carries this name.
     */
    private static final String F_AUDIO = "f_speak";

    private ConfigTaskInfo taskInfo;
    private TabTaskInfo tabInfo;
    private View rootView;
    // 在窗口的根视图上监听布局变化，判断软键盘
    private View decorView;
    private LinearLayout fieldsLayout;
    private LinearLayout audiosLayout;
    // 字段名 → 输入框
    private Map<String, EditText> edits = new HashMap<>();
    /**
     * Last state passed to the keyboard listener, so each change is reported once and not on every
     * layout pass.
     */
    private boolean keyboardShown;
    // 可见区域比根视图矮出 1/4 以上时认为软键盘弹出
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            decorView.getWindowVisibleDisplayFrame(frame);
            // Example: decor height 2000 and frame bottom 1400 leave 600, which is more than 500,
            // so the keyboard counts as shown; a frame bottom of 1600 leaves 400, so it does not.
            boolean shown = decorView.getHeight() - frame.bottom > decorView.getHeight() / 4;
            // While this tab is hidden nothing is reported and keyboardShown is left as it was, so
            // a change made in that time is reported on a later layout pass once the tab is
            // visible.
            if (shown != keyboardShown && isVisible()) {
                keyboardShown = shown;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(shown);
                }
            }
        }
    };

    public ConfigTaskTab2Fragment() {
    }

    /**
     * mIsOnlinePreview set here decides in showFields whether any input can be enabled and in
     * showAudios whether recordings are shown at all.
     */
    @SuppressLint("ValidFragment")
    public ConfigTaskTab2Fragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tabInfo = tabInfo;
        mIsOnlinePreview = isOnlinePreview;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_task_tab2, container, false);
        fieldsLayout = rootView.findViewById(R.id.tab2_fields);
        audiosLayout = rootView.findViewById(R.id.tab2_audios);
        // The listener sits on the activity's decor view, not on this tab's root, so it stays
        // registered past this view until unRegister is called.
        decorView = getActivity().getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        // Both methods clear their layout first, so calling them again rebuilds the lists instead
        // of adding to them.
        showFields();
        showAudios();
        return rootView;
    }

    private void showFields() {
        fieldsLayout.removeAllViews();
        // Cleared together with the rows so edits holds only inputs now on screen;
        // checkChangeWithoutAudio and save walk only these.
        edits.clear();
        // With either list missing, no rows are shown and edits stays empty, so no field change is
        // reported and save writes nothing.
        if (tabInfo.infos == null || tabInfo.fields == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (TaskGroupInfo group : tabInfo.infos) {
            TaskField field = findField(group.f_filedname);
            // A group whose field is not among the tab's fields, or whose f_visible is 0, gets no
            // row and no entry in edits.
            if (field == null || group.f_visible == 0) {
                continue;
            }
            View row = inflater.inflate(R.layout.item_config_task_tab2_field, fieldsLayout, false);
            // A non-empty group alias wins over the field's alias, and a group with f_notnull 0
            // gets a "*" before its label.
            String alias = TextUtils.isEmpty(group.f_alias) ? field.f_alias : group.f_alias;
            ((TextView) row.findViewById(R.id.tab2_field_alias)).setText(group.f_notnull == 0 ? "*" + alias : alias);
            EditText edit = row.findViewById(R.id.tab2_field_value);
            edit.setText(valueText(field));
            // Online preview overrides both editability flags and disables every input.
            edit.setEnabled(!mIsOnlinePreview && (field.f_isedit == 1 || "1".equals(group.f_code)));
            // Keyed by field name, so if two groups name the same field both rows show, but only
            // the later input stays in edits.
            edits.put(field.f_fieldname, edit);
            fieldsLayout.addView(row);
        }
    }

    private void showAudios() {
        audiosLayout.removeAllViews();
        // Preview mode never reads the local database, so the list is hidden and left empty.
        if (mIsOnlinePreview || findGroup(F_AUDIO) == null) {
            audiosLayout.setVisibility(View.GONE);
            return;
        }
        audiosLayout.setVisibility(View.VISIBLE);
        // The data manager is created once and then reused. A task with a non-empty f_childid
        // opens its parent's database file, otherwise the file named after its own table; for
        // example, table "t1" with no child id opens CONFIG_TASK_PATH/t1.db.
        if (dataManager == null) {
            String db = TextUtils.isEmpty(taskInfo.f_childid) ? taskInfo.f_tablename : taskInfo.parentobjDbName;
            dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getContext(),
                    SurveyApp.CONFIG_TASK_PATH + File.separator + db + ".db", taskInfo.f_tablename);
        }
        // Media of type "3" whose gallery id is this tab's f_id, oldest first by f_time; errors go
        // into the shared error buffer, and a null result leaves the list empty.
        List<Media> audios = dataManager.selectMedias("f_galleryid = ? and f_type = ?", new String[]{tabInfo.f_id, "3"},
                "order by f_time asc", null, error);
        if (audios != null) {
            for (Media media : audios) {
                showAudio(media);
            }
        }
    }

    private void showAudio(Media media) {
        TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_config_task_tab2_audio, audiosLayout, false);
        // Text is the fixed prefix, a space, the media's time length and a ″ sign, so a length of
        // 12 ends in "12″".
        item.setText("录音 " + media.getTimeLength() + "″");
        audiosLayout.addView(item);
    }

    /**
     * Linear search by exact field name, returning null when nothing matches; tabInfo.fields must
     * not be null here.
     */
    private TaskField findField(String name) {
        for (TaskField field : tabInfo.fields) {
            if (field.f_fieldname.equals(name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Unlike findField, this accepts a null group list; name itself must not be null because
     * equals is called on it.
     */
    private TaskGroupInfo findGroup(String name) {
        if (tabInfo.infos != null) {
            for (TaskGroupInfo group : tabInfo.infos) {
                if (name.equals(group.f_filedname)) {
                    return group;
                }
            }
        }
        return null;
    }

    private static String valueText(TaskField field) {
        // Null maps to an empty string, so an input left empty counts as unchanged against a null
        // value.
        return field.getValue() == null ? "" : String.valueOf(field.getValue());
    }

    @Override
    public void addAudio(Media media) {
        // The flag is set even before the view exists; the row is added only once the audio list
        // has been built.
        isChange = true;
        if (audiosLayout != null) {
            showAudio(media);
        }
    }

    @Override
    public boolean checkChange() {
        // Audio changes are tracked only through the flag, while field changes are found by
        // comparing text on every call.
        return isChange || checkChangeWithoutAudio();
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        for (Map.Entry<String, EditText> entry : edits.entrySet()) {
            // Comparison is on text, so typing "5" for a field holding the double 5.0 counts as a
            // change, because valueText gives "5.0".
            if (!entry.getValue().getText().toString().equals(valueText(findField(entry.getKey())))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 改过的输入按字段类型写回字段
     */
    @Override
    public boolean save(Gallery gallery) {
        for (Map.Entry<String, EditText> entry : edits.entrySet()) {
            TaskField field = findField(entry.getKey());
            String text = entry.getValue().getText().toString();
            // Unchanged text is skipped, so such a field keeps its original value and type.
            if (text.equals(valueText(field))) {
                continue;
            }
            // Decimal and integer fields parse the text through StringUtil with 0.0 or 0 as the
            // given default, and all other fields store the raw text.
            if (field.isDecimal()) {
                field.setValue(StringUtil.getDouble(text, 0.0));
            } else if (field.isInt()) {
                field.setValue(StringUtil.getInt(text, 0));
            } else {
                field.setValue(text);
            }
        }
        // Always returns true.
        return true;
    }

    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * Replaces the tab and clears the audio flag; before onCreateView only the data is stored, and
     * the view is built from it later.
     */
    public void initDatas(TabTaskInfo tabInfo) {
        this.tabInfo = tabInfo;
        isChange = false;
        if (rootView != null) {
            showFields();
            showAudios();
        }
    }

    /**
     * Sets the value directly instead of through save, then resets any on-screen input to match,
     * so checkChangeWithoutAudio sees no difference for this field.
     */
    public void setFieldValueAndRefresh(String fieldName, Object value) {
        TaskField field = findField(fieldName);
        if (field != null) {
            field.setValue(value);
            if (edits.containsKey(fieldName)) {
                edits.get(fieldName).setText(valueText(field));
            }
        }
    }

    // 页面关闭时停止监听软键盘
    public void unRegister() {
        // Does nothing until onCreateView has set decorView.
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
    }
}
