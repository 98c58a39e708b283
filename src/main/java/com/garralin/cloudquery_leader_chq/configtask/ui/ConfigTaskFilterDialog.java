/*
 * Builds a right-side filter panel for the record list from dictionary-backed fields. The
 * constructor creates one FilterFieldEntity per FILTER group whose field has a dictionary, shows
 * them through ConfigFilterAdapter, and wires the reset and confirm buttons. showMore opens a
 * multi-choice list with all of a group's values. Selection state lives in SelectEnumDomain
 * objects shared by the adapter and that list, and confirm copies the selected codes into applied.
 * Callers read the result through addFilter, which turns applied into an SQL condition with bound
 * arguments.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader_chq.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader_chq.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 图斑列表的筛选面板：GroupCode.FILTER 分组字段的字典值，选中后“确定”按所选代码筛选图斑
 */
public class ConfigTaskFilterDialog extends Dialog {
    /**
     * Name of the placeholder entry put into long value lists; showMore recognises it by this name
     * and drops it.
     */
    private static final String MORE = "查看更多";

    private final List<FilterFieldEntity> entities = new ArrayList<>();
    // 已确定的筛选：字段名 -> 代码
    private final Map<String, List<String>> applied = new LinkedHashMap<>();
    private final ConfigFilterAdapter adapter;

    public ConfigTaskFilterDialog(Context context, ConfigTaskGroupHelper groupHelper, List<TaskField> fields, final Runnable onFilter) {
        super(context);
        // Runs before the group loop because addEntity reads dictionaries through
        // EnumDataManager.getInstance().
        EnumDataManager.init(context, SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        if (groupHelper != null) {
            // Groups arrive in ascending order, which fixes the order of entities and so of the
            // panel rows.
            for (TaskGroupInfo group : groupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.FILTER)) {
                addEntity(group, fields);
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_config_filter);
        getWindow().setGravity(Gravity.RIGHT);
        // The window is 85% of the screen width and full height; on a 1080 px wide display that is
        // 918 px.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView recyclerView = findViewById(R.id.config_filter_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ConfigFilterAdapter(fields);
        adapter.setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
            @Override
            public void onMoreClicked(int pos) {
                // pos is used as an index into entities, so adapter rows must line up one-to-one
                // with that list.
                showMore(entities.get(pos));
            }
        });
        adapter.setDatas(entities);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.config_filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (FilterFieldEntity entity : entities) {
                    for (SelectEnumDomain value : entity.getValues()) {
                        // Every value, including the placeholder, is cleared. applied stays as it
                        // was until confirm is pressed.
                        value.setTreeSel(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.config_filter_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applied is rebuilt from scratch, so a field with nothing selected drops out of
                // the filter.
                applied.clear();
                for (FilterFieldEntity entity : entities) {
                    List<String> codes = new ArrayList<>();
                    for (EnumDomain domain : entity.getSelValues()) {
                        codes.add(domain.f_code);
                    }
                    if (!codes.isEmpty()) {
                        // Keyed by field name, so a second group on the same field would replace
                        // the first group's codes.
                        applied.put(entity.getGroupInfo().f_filedname, codes);
                    }
                }
                dismiss();
                // The dialog is dismissed first; onFilter then runs with applied already filled,
                // so it can call addFilter.
                onFilter.run();
            }
        });
    }

    // 有字典的筛选字段一组；多于 4 项时第 4 项为“查看更多”
    private void addEntity(TaskGroupInfo group, List<TaskField> fields) {
        for (TaskField field : fields) {
            // Only the first field whose name matches the group and that has a dictionary number
            // is used, because both returns below end the search.
            if (!field.f_fieldname.equals(group.f_filedname) || TextUtils.isEmpty(field.f_dicno)) {
                continue;
            }
            int dicno = StringUtil.getInt(field.f_dicno, -1);
            List<EnumDomain> roots = EnumDataManager.getInstance().getEnumDomainTrees(dicno);
            if (roots == null || roots.isEmpty()) {
                // A dictionary with no root entries adds no entity, so the field is left out of
                // the panel.
                return;
            }
            List<SelectEnumDomain> values = new ArrayList<>();
            for (EnumDomain root : roots) {
                values.add(new SelectEnumDomain(root));
            }
            // With more than four roots the placeholder goes in at index 3. For roots A B C D E
            // the list becomes A B C More D E.
            if (values.size() > 4) {
                EnumDomain more = new EnumDomain();
                more.f_name = MORE;
                values.add(3, new SelectEnumDomain(more));
            }
            FilterFieldEntity entity = new FilterFieldEntity(group, values);
            entity.setFieldDicLevel(field.f_diclevel);
            // The field's own dictionary level is what showMore uses to choose how a tick spreads;
            // the dictionary's deepest level is stored alongside it.
            entity.setMaxLevel(EnumDataManager.getInstance().getEnumMaxLevel(dicno));
            entities.add(entity);
            return;
        }
    }

    // 一组的全部字典值，勾选规则同面板(一级字段只选本项，其它连同下级)
    private void showMore(final FilterFieldEntity entity) {
        final List<SelectEnumDomain> values = new ArrayList<>();
        for (SelectEnumDomain value : entity.getValues()) {
            // The placeholder is filtered out so the list shows only real values, in their stored
            // order.
            if (!MORE.equals(value.getEnumDomain().f_name)) {
                values.add(value);
            }
        }
        String[] names = new String[values.size()];
        boolean[] checked = new boolean[values.size()];
        for (int i = 0; i < values.size(); i++) {
            names[i] = values.get(i).getEnumDomain().f_name;
            // Initial ticks come from isSel, so the list reflects selections already made in the
            // panel.
            checked[i] = values.get(i).isSel();
        }
        new AlertDialog.Builder(getContext())
                .setTitle(entity.getGroupInfo().f_alias)
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Branches on the field's dictionary level that addEntity stored.
                        if (entity.getFieldDicLevel() == 1) {
                            values.get(which).setSel(isChecked);
                        } else {
                            values.get(which).setTreeSel(isChecked);
                        }
                    }
                })
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        adapter.notifyDataSetChanged();
                    }
                }).show();
    }

    public boolean hasFilterField() {
        // False when no FILTER group produced a dictionary-backed field, for example when
        // groupHelper was null.
        return !entities.isEmpty();
    }

    /**
     * 在列表的查询条件上加上已确定的筛选：每个字段满足所选代码之一(多选值以 & 连接，也算满足)
     */
    public String addFilter(String where, List<String> args) {
        // An existing where is wrapped in parentheses so its own or terms cannot mix with the
        // ANDed filter terms.
        StringBuilder clause = new StringBuilder(TextUtils.isEmpty(where) ? "" : "(" + where + ")");
        for (Map.Entry<String, List<String>> entry : applied.entrySet()) {
            // The column name is double-quoted with any embedded quotes doubled, and the stored
            // value is wrapped in & on both sides before the like test.
            String column = "'&' || \"" + entry.getKey().replace("\"", "\"\"") + "\" || '&' like ?";
            StringBuilder any = new StringBuilder();
            for (String code : entry.getValue()) {
                any.append(any.length() == 0 ? "" : " or ").append(column);
                // Each code adds one bound argument, in the same order as its ? mark. A stored
                // value 01&03 becomes &01&03&, which matches %&03&% for code 03 but not %&0&% for
                // code 0.
                args.add("%&" + code + "&%");
            }
            // Fields are joined with and, codes within one field with or. With an empty where the
            // first field term starts the clause. With nothing applied the original where comes
            // back alone, in parentheses if it was not empty.
            clause.append(clause.length() == 0 ? "" : " and ").append('(').append(any).append(')');
        }
        return clause.toString();
    }
}
