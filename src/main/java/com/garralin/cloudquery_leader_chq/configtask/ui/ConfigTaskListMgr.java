/*
 * Shows the tuban records of one config task as a searchable, filterable list and opens the detail
 * page for an existing record or a newly built one. showLayout(LownerConfigInfo) has to run first.
 * It loads the task row, its fields, the data manager and the LIST and SEARCH field groups, builds
 * the filter dialog, inflates the page through addLayout, and finally clears the search box, whose
 * text watcher calls refreshData. refreshData is the one read path: it ORs LIKE clauses over the
 * SEARCH fields, adds the filter dialog's conditions, queries the data manager and refills
 * mTubans, which the adapter holds by reference. bindTuban renders each row from the LIST groups
 * and the f_status field.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTbStatusDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 图斑列表：一个配置任务的图斑及其状态，按 GroupCode.LIST 字段显示、按 GroupCode.SEARCH 字段搜索，可新增图斑
 */
public class ConfigTaskListMgr extends BaseDetailMgr {
    /**
     * Name of the status field: bindTuban reads it to pick the state label, and newTuban sets it
     * to STATUS_WDC.
     */
    private static final String F_STATUS = "f_status";

    private EditText mSearchEt;
    private TextView mEmptyTv;
    private CommonAdapter<ConfigTaskTuban> mAdapter;
    /**
     * Handed to the adapter once in addLayout; refreshData clears and refills this same instance,
     * so the adapter always sees the current rows.
     */
    private List<ConfigTaskTuban> mTubans = new ArrayList<>();

    /**
     * lowerId of the opened task, returned by getBizId; it is set only after the task row has
     * loaded.
     */
    private String mBizId;
    private String mDbPath;
    private ConfigTaskInfo mTaskInfo;
    private ConfigTaskDataManager mDataManager;
    /**
     * Both group lists are in ascending order, and the first LIST group supplies the row title.
     * When the table has no group configuration both stay empty, so titles fall back to f_tbbh and
     * the search box is hidden.
     */
    private List<TaskGroupInfo> mListGroups = new ArrayList<>();
    private List<TaskGroupInfo> mSearchGroups = new ArrayList<>();
    // GroupCode.FILTER 字段的筛选面板
    private ConfigTaskFilterDialog mFilterDialog;
    /**
     * Error buffer passed to selectDatas and appended to the failure toast; the same buffer is
     * reused for every refresh.
     */
    private StringBuffer mStrErr = new StringBuffer();

    public ConfigTaskListMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager);
    }

    // 打开任务：读取任务配置、字段与分组后显示其图斑
    public void showLayout(LownerConfigInfo lowerInfo) {
        // Reads the task configuration from the task's local database. An empty result stops with
        // a toast before any field of this manager changes, so a task opened earlier stays loaded.
        ConfigTaskHelper helper = new ConfigTaskHelper(lowerInfo.locaDbpath);
        List<ConfigTaskInfo> infos = helper.getConfigTaskInfos(ConfigTaskInfo.class);
        if (CollectionUtil.isEmpty(infos)) {
            ToastUtil.showMsg(mContext, "读取任务失败!");
            return;
        }
        mBizId = lowerInfo.lowerId;
        mDbPath = lowerInfo.locaDbpath;
        // Only the first config row is used; its f_tablename selects both the field definitions
        // and the data table.
        mTaskInfo = infos.get(0);
        List<TaskField> fields = helper.getTaskFieldsByTableName(TaskField.class, mTaskInfo.f_tablename);
        mDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, mDbPath, mTaskInfo.f_tablename, fields);
        // The group lists are cleared before refilling so that opening another task does not mix
        // groups. A null helper, or one that reports no group table, leaves both lists empty.
        mListGroups.clear();
        mSearchGroups.clear();
        ConfigTaskGroupHelper groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(mDbPath, mTaskInfo.f_tablename);
        if (groupHelper != null && groupHelper.checkGroupExist()) {
            mListGroups.addAll(groupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST));
            mSearchGroups.addAll(groupHelper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.SEARCH));
        }
        // The filter dialog is rebuilt for each opened task from that task's group helper and
        // fields, and its callback rereads the list. It must exist before mSearchEt.setText below,
        // because refreshData calls addFilter on it.
        mFilterDialog = new ConfigTaskFilterDialog(mContext, groupHelper, fields, new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        });
        // Inflates and attaches the page on first use; the view lookups that follow need mLayout
        // to exist.
        showLayout();
        mLayout.findViewById(R.id.config_list_filter).setVisibility(mFilterDialog.hasFilterField() ? View.VISIBLE : View.GONE);
        ((TextView) mLayout.findViewById(R.id.config_list_title)).setText(mTaskInfo.f_bizname);
        // An f_allownew value of 1 shows the add button; any other value hides it.
        mLayout.findViewById(R.id.config_list_add).setVisibility(mTaskInfo.f_allownew == 1 ? View.VISIBLE : View.GONE);
        // The hint lists the aliases of the search fields. For example, aliases A and B build "搜索A
        // B " and trim to "搜索A B".
        StringBuilder hint = new StringBuilder("搜索");
        for (TaskGroupInfo info : mSearchGroups) {
            hint.append(info.f_alias).append(' ');
        }
        mSearchEt.setHint(hint.toString().trim());
        // Without search fields a typed key would produce no LIKE clause, so the box is hidden.
        mSearchEt.setVisibility(mSearchGroups.isEmpty() ? View.GONE : View.VISIBLE);
        // 清空搜索词，同时触发 refreshData 读取图斑
        mSearchEt.setText("");
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    protected void addLayout() {
        // Views and listeners are created only on the first display; later calls just reattach the
        // existing layout.
        if (mLayout == null) {
            mLayout = mInflater.inflate(R.layout.layout_config_task_list, mUiContainer, false);
            mEmptyTv = mLayout.findViewById(R.id.config_list_empty);
            mSearchEt = mLayout.findViewById(R.id.config_list_search);
            mSearchEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including the setText("") in showLayout, rereads the list from
                    // the database.
                    refreshData();
                }
            });
            mLayout.findViewById(R.id.config_list_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) mContext).onBackPressed();
                }
            });
            mLayout.findViewById(R.id.config_list_filter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFilterDialog.show();
                }
            });
            mLayout.findViewById(R.id.config_list_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a fresh record from newTuban with the third argument true; tapping a
                    // row passes the existing record with false.
                    mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(mTaskInfo, newTuban(), true, false, mTaskInfo.isTaskTemplate3());
                }
            });
            RecyclerView rv = mLayout.findViewById(R.id.config_list_rv);
            rv.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new CommonAdapter<ConfigTaskTuban>(mContext, ConfigTaskTuban.class, R.layout.item_config_tuban) {
                @Override
                protected void convert(ViewHolder holder, final ConfigTaskTuban tuban, int position) {
                    bindTuban(holder, tuban);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(mTaskInfo, tuban, false, false, mTaskInfo.isTaskTemplate3());
                        }
                    });
                }
            };
            mAdapter.setItems(mTubans);
            rv.setAdapter(mAdapter);
        }
        attachLayout();
    }

    // 第一个列表字段为标题，其余列表字段以“别名：值”显示
    private void bindTuban(ViewHolder holder, ConfigTaskTuban tuban) {
        // name stays null until the first LIST group is visited, so only that group supplies the
        // title. For example, groups name, area and owner give the name value as the title and
        // "area alias：value  owner alias：value" as the info line after trimming.
        String name = null;
        StringBuilder info = new StringBuilder();
        int status = 0;
        for (TaskGroupInfo group : mListGroups) {
            String value = valueOf(tuban, group.f_filedname);
            if (name == null) {
                name = value;
            } else {
                info.append(group.f_alias).append('：').append(value).append("  ");
            }
        }
        // With no LIST groups the title falls back to the f_tbbh value, or to an empty string when
        // that field is absent.
        if (name == null) {
            name = valueOf(tuban, "f_tbbh");
        }
        // The status is taken only when the stored value is an Integer; null, a string or a
        // missing field leaves status at 0, and 0 is then compared against the same constants.
        Object value = fieldOf(tuban, F_STATUS);
        if (value instanceof Integer) {
            status = (Integer) value;
        }
        ((TextView) holder.getView(R.id.tv_tuban_name)).setText(name);
        TextView infoTv = (TextView) holder.getView(R.id.tv_tuban_info);
        infoTv.setText(info.toString().trim());
        infoTv.setVisibility(info.length() == 0 ? View.GONE : View.VISIBLE);
        TextView stateTv = (TextView) holder.getView(R.id.tv_tuban_state);
        // STATUS_YDC and STATUS_BCDC both show as 已调查, and any status value that matches none of
        // these branches shows as 未调查.
        if (status == ConfigTbStatusDef.STATUS_YTJ) {
            stateTv.setText("已提交");
            stateTv.setTextColor(0xFF1E6FD9);
        } else if (status == ConfigTbStatusDef.STATUS_YDC || status == ConfigTbStatusDef.STATUS_BCDC) {
            stateTv.setText("已调查");
            stateTv.setTextColor(-13982976);
        } else if (status == ConfigTbStatusDef.STATUS_WWC) {
            stateTv.setText("未完成");
            stateTv.setTextColor(-345836);
        } else {
            stateTv.setText("未调查");
            stateTv.setTextColor(-42920);
        }
    }

    /**
     * Linear scan that returns the value of the first field with exactly this name. It returns
     * null both when the field is absent and when its value is null, and callers cannot tell the
     * two apart.
     */
    private static Object fieldOf(ConfigTaskTuban tuban, String fieldName) {
        for (TaskField field : tuban.getTaskFields()) {
            if (field.f_fieldname.equals(fieldName)) {
                return field.getValue();
            }
        }
        return null;
    }

    /**
     * Converts through String.valueOf, so numbers appear as their decimal text and absent or null
     * values become an empty string.
     */
    private static String valueOf(ConfigTaskTuban tuban, String fieldName) {
        Object value = fieldOf(tuban, fieldName);
        return value == null ? "" : String.valueOf(value);
    }

    // 新增图斑：字段取自任务字段表，整型字段为 0，本人新增、未调查
    private ConfigTaskTuban newTuban() {
        // Each call reads the field definitions again from the task database and sets values on
        // the returned list.
        List<TaskField> fields = new ConfigTaskHelper(mDbPath).getTaskFieldsByTableName(TaskField.class, mTaskInfo.f_tablename);
        for (TaskField field : fields) {
            // Branch order matters: fid gets a random UUID string, and f_status and the
            // f_ismy/f_ismycreate flags are matched before the type test, so an integer-typed
            // f_status still gets STATUS_WDC and not 0. Fields of other types keep whatever value
            // the helper returned.
            if (BaseField.fid.equals(field.f_fieldname)) {
                field.setValue(UUID.randomUUID().toString());
            } else if (F_STATUS.equals(field.f_fieldname)) {
                field.setValue(ConfigTbStatusDef.STATUS_WDC);
            } else if ("f_ismy".equals(field.f_fieldname) || "f_ismycreate".equals(field.f_fieldname)) {
                field.setValue(1);
            } else if ("int".equals(field.f_fieldtype) || "int4".equals(field.f_fieldtype) || "8".equals(field.f_fieldtype)) {
                field.setValue(0);
            }
        }
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(fields);
        return tuban;
    }

    // 重新读取图斑，有搜索词时按搜索字段模糊匹配
    public void refreshData() {
        // Calls made before a task has loaded or before the layout exists are ignored; refreshData
        // is also reachable from the filter callback and refreshDatas.
        if (mDataManager == null || mLayout == null) {
            return;
        }
        // The key is trimmed, so a whitespace-only entry counts as no search.
        String key = mSearchEt.getText().toString().trim();
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(key)) {
            for (TaskGroupInfo group : mSearchGroups) {
                // Each search field adds a LIKE clause on its quoted identifier, joined by or,
                // with any double quotes inside the name doubled. The key travels as a bound
                // argument wrapped in %. For example, key 12 with fields a and b gives "a" like ?
                // or "b" like ? with args %12% and %12%.
                if (where.length() > 0) {
                    where.append(" or ");
                }
                where.append('"').append(group.f_filedname.replace("\"", "\"\"")).append("\" like ?");
                args.add("%" + key + "%");
            }
        }
        // args is turned into an array only after addFilter, so any arguments that call adds to
        // the list are included in the query.
        String clause = mFilterDialog.addFilter(where.toString(), args);
        List<ConfigTaskTuban> list = mDataManager.selectDatas(clause, args.toArray(new String[0]), null, null, mStrErr);
        mTubans.clear();
        // A null result means the query failed: the list is left empty and the toast carries the
        // error text. An empty list is a normal no-match result and shows the empty view.
        if (list == null) {
            ToastUtil.showMsg(mContext, "读取图斑失败!" + mStrErr);
        } else {
            mTubans.addAll(list);
        }
        mEmptyTv.setVisibility(mTubans.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same as refreshData, for callers that use the plural name.
     */
    public void refreshDatas() {
        refreshData();
    }

    public String getBizId() {
        return mBizId;
    }

    @Override
    public void destroyLayout() {
        super.destroyLayout();
        // Clears the shared row list; the adapter keeps this instance, so it shows nothing until
        // the next refreshData.
        mTubans.clear();
    }

    @Override
    public void backBtnClick() {
        // Tears this page down before the base class handles the navigation.
        destroyLayout();
        super.backBtnClick();
    }
}
