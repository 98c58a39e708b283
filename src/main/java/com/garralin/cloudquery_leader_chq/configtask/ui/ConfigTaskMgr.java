/*
 * Lists the config tasks stored locally whose database files still exist, each with a tally of its
 * tuban records computed off the main thread. addLayout builds the list once, and on every display
 * it shows the selected field task and reloads the tasks. loadTasks fills mTasks on the main
 * thread and gives a snapshot to a background job, which queries each task database through
 * countTubans, stores the text in mCounts and posts back through handler to redraw the rows.
 * Tapping a row opens the tuban list page; the conditions button opens a new
 * ConditionsTaskOnMapMgr for that task.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTbStatusDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 任务页面：本地的配置任务，点击进入图斑列表，“条件任务”打开条件任务地图
 */
public class ConfigTaskMgr extends BaseDetailMgr {
    // 图斑数量在子线程统计后经此回到主线程
    public Handler handler = new Handler(Looper.getMainLooper());

    private TextView mTaskTv;
    private TextView mEmptyTv;
    private CommonAdapter<LownerConfigInfo> mAdapter;
    private List<LownerConfigInfo> mTasks = new ArrayList<>();
    // lowerId -> 图斑数量说明
    private Map<String, String> mCounts = new Hashtable<>();
    /**
     * Task chosen for field evidence and shown in the header; null hides the header text.
     */
    private Task mTask;

    public ConfigTaskMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager);
    }

    @Override
    protected void addLayout() {
        if (mLayout == null) {
            mLayout = mInflater.inflate(R.layout.layout_config_task, mUiContainer, false);
            mTaskTv = mLayout.findViewById(R.id.config_task_current);
            mEmptyTv = mLayout.findViewById(R.id.config_task_empty);
            mLayout.findViewById(R.id.config_task_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) mContext).onBackPressed();
                }
            });
            RecyclerView rv = mLayout.findViewById(R.id.config_task_rv);
            rv.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new CommonAdapter<LownerConfigInfo>(mContext, LownerConfigInfo.class, R.layout.item_config_task) {
                @Override
                protected void convert(ViewHolder holder, final LownerConfigInfo info, int position) {
                    ((TextView) holder.getView(R.id.tv_task_name)).setText(info.configTaskName);
                    // Until the background count for this lowerId arrives, or when counting yields
                    // nothing, the count line is empty.
                    String count = mCounts.get(info.lowerId);
                    ((TextView) holder.getView(R.id.tv_task_count)).setText(count == null ? "" : count);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mUiMgr.getTubanListMgr().showLayout(info);
                        }
                    });
                    holder.getView(R.id.btn_task_conditions).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A new map manager is created on each tap, and setData runs after
                            // showLayout, so the page is shown before it receives the task id.
                            ConditionsTaskOnMapMgr mgr = new ConditionsTaskOnMapMgr(mContext, mUiContainer, mUiMgr);
                            mgr.showLayout();
                            mgr.setData(info.lowerId);
                        }
                    });
                }
            };
            mAdapter.setItems(mTasks);
            rv.setAdapter(mAdapter);
        }
        attachLayout();
        // showTask and loadTasks run on every addLayout, so each display refreshes the header and
        // the task list.
        showTask();
        loadTasks();
    }

    // 本地配置任务，数据库文件已不存在的不显示
    private void loadTasks() {
        mTasks.clear();
        for (LownerConfigInfo info : AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask()) {
            // Entries with a null path or a missing database file are skipped.
            if (info.locaDbpath != null && new File(info.locaDbpath).exists()) {
                mTasks.add(info);
            }
        }
        mEmptyTv.setVisibility(mTasks.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
        // The background job iterates over a copy, so a later loadTasks clearing mTasks on the
        // main thread does not disturb it.
        final List<LownerConfigInfo> tasks = new ArrayList<>(mTasks);
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                for (LownerConfigInfo info : tasks) {
                    String count = countTubans(info);
                    if (count != null) {
                        // The background job writes here while the adapter reads on the main
                        // thread, and Hashtable synchronizes each get and put. A null count leaves
                        // any earlier entry for that task unchanged.
                        mCounts.put(info.lowerId, count);
                    }
                }
                // Adapter updates must happen on the main thread; destroyLayout drops any of these
                // posts still pending at that time.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Builds one text line from three counts: all records; records whose f_status is STATUS_YDC,
     * STATUS_YTJ or STATUS_BCDC; and records with STATUS_YTJ. For example, 10, 4 and 1 give "图斑
     * 10，已调查 4，已提交 1". It returns null when the task has no config row or the total is negative.
     */
    private String countTubans(LownerConfigInfo info) {
        ConfigTaskHelper helper = new ConfigTaskHelper(info.locaDbpath);
        List<ConfigTaskInfo> infos = helper.getConfigTaskInfos(ConfigTaskInfo.class);
        if (CollectionUtil.isEmpty(infos)) {
            return null;
        }
        String table = infos.get(0).f_tablename;
        List<TaskField> fields = helper.getTaskFieldsByTableName(TaskField.class, table);
        ConfigTaskDataManager manager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, info.locaDbpath, table, fields);
        int all = manager.selectDatasSize();
        int done = manager.selectDatasSize("f_status in (?,?,?)", new String[]{String.valueOf(ConfigTbStatusDef.STATUS_YDC),
                String.valueOf(ConfigTbStatusDef.STATUS_YTJ), String.valueOf(ConfigTbStatusDef.STATUS_BCDC)});
        int submitted = manager.selectDatasSize("f_status = ?", new String[]{String.valueOf(ConfigTbStatusDef.STATUS_YTJ)});
        if (all < 0) {
            return null;
        }
        return "图斑 " + all + "，已调查 " + done + "，已提交 " + submitted;
    }

    // 外业举证选择的任务
    public void setTask(Task task) {
        // Can be called before the page is inflated: showTask then does nothing, and the stored
        // task appears on the next addLayout.
        mTask = task;
        showTask();
    }

    private void showTask() {
        if (mTaskTv != null) {
            mTaskTv.setText(mTask == null ? "" : "当前任务：" + mTask.getName());
            mTaskTv.setVisibility(mTask == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void destroyLayout() {
        // Drops pending count redraws before the layout is torn down.
        handler.removeCallbacksAndMessages(null);
        super.destroyLayout();
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }
}
