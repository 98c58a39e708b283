/*
 * Shows the child tasks of a parent task record as a horizontal tab row, with a list below of the
 * selected child's records that share the parent's fxmid value. The constructor takes the fxmid
 * from the parent record and builds the database path from the parent table name. onCreateView
 * then finds the views, loads the children, builds both adapters and selects the first child.
 * Selecting a child through onLowerInfoClick queries that child's table, refills childTubanList
 * and resolves configFieldName, which the record adapter reads when it binds each row. Clicking a
 * record passes the selected child task and that record to the registered
 * OnChildTubanClickListener.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTbStatusDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigChildTaskTubenFragment extends BaseFragment {
    private ConfigTaskInfo parentInfo;
    private ConfigTaskTuban parentTuban;
    private String configFieldName;

    //    下级任务信息
    private List<ConfigTaskInfo> childInfoList = new ArrayList<>();
    /**
     * Holds the field definitions of each child table, filled in initData and looked up in
     * onLowerInfoClick to build the data manager for the selected child's table.
     */
    private Map<ConfigTaskInfo, List<TaskField>> task_field = new HashMap<>();
    private List<ConfigTaskTuban> childTubanList = new ArrayList<>();
    private boolean hasChild;
    /**
     * Field whose Integer value picks the state label and colour of each record row.
     */
    private String STATUS = "f_status";


    private RecyclerView recyclerChildTask;
    private RecyclerView recyclerChildTuben;
    private CommonAdapter<ConfigTaskInfo> childTaskAdapter;
    private CommonAdapter<ConfigTaskTuban> childTubenAdapter;
    /**
     * Currently selected child task, compared by reference. It is null until onLowerInfoClick
     * first runs, and the record click handler writes to it.
     */
    private ConfigTaskInfo chosenInfo;
    private boolean isChange;
    private OnKeyBoardLister onKeyBoardLister;
    private String fxmid;
    private String dbPath;
    /**
     * Passed to selectDatas on every child query, so messages from several queries collect in the
     * same buffer.
     */
    private StringBuffer errorMsg=new StringBuffer();

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigChildTaskTubenFragment(ConfigTaskInfo parentInfo, ConfigTaskTuban parentTuban, boolean hasChild) {
        this.parentInfo = parentInfo;
        this.parentTuban = parentTuban;
        this.hasChild = hasChild;
        List<TaskField> taskFields = parentTuban.getTaskFields();
        for (TaskField taskField : taskFields) {
            if (BaseField.fxmid.equals(taskField.f_fieldname)) {
                fxmid = String.valueOf(taskField.getValue());
                break;
            }
        }
        dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + parentInfo.f_tablename + ".db";
    }

    public interface OnChildTubanClickListener{
        void onTubanClick(ConfigTaskInfo info,ConfigTaskTuban configTaskTuban);
    }
    private OnChildTubanClickListener onChildTubanClickListener;

    private View rootView;

    /**
     * Leaves hasChild false, so initData and initRecycle do nothing and both lists stay empty.
     */
    public ConfigChildTaskTubenFragment(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_child_task_tuben, container, false);
        initView();
        isChange = false;
        initData();
        initRecycle();
        return rootView;
    }

    /**
     * Reads every task info from the parent's database and keeps those whose f_childid equals the
     * parent's f_tableid. When hasChild is false, the lists keep whatever they held before.
     */
    private void initData() {
        if (hasChild) {
            task_field.clear();
            childInfoList.clear();
            ConfigTaskHelper configTaskHelper = new ConfigTaskHelper(dbPath);
            List<ConfigTaskInfo> allConfigTaskInfos = configTaskHelper.getAllConfigTaskInfos(ConfigTaskInfo.class);
            for (ConfigTaskInfo top : allConfigTaskInfos) {
                if (parentInfo.f_tableid.equals(top.f_childid)) {
                    childInfoList.add(top);
                }
            }
            if (CollectionUtil.isNotEmpty(childInfoList)) {
                for (ConfigTaskInfo info : childInfoList) {
                    List<TaskField> fieldList = configTaskHelper.getTaskFieldsByTableName(TaskField.class, info.f_tablename);
                    task_field.put(info, fieldList);
                }
            }
        }
    }

    /**
     * Builds new adapters on each call, so refreshAdapter also replaces them.
     */
    private void initRecycle() {
        if (hasChild) {
            if (CollectionUtil.isNotEmpty(childInfoList)) {
                recyclerChildTask.setVisibility(View.VISIBLE);
                recyclerChildTuben.setVisibility(View.VISIBLE);
                childTaskAdapter = new CommonAdapter<ConfigTaskInfo>(getActivity(), ConfigTaskInfo.class, R.layout.item_text_center) {
                    @Override
                    protected void convert(ViewHolder holder, ConfigTaskInfo info, int position) {
                        bindItem(holder, info, position);
                    }

                    protected void bindItem(ViewHolder holder, ConfigTaskInfo info, int position) {
                        // Tabs share the screen width equally. A 1080 px screen with 3 children
                        // gives 360 px per tab, and each tab is 40 dp high.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(getActivity()) / childInfoList.size(),
                                DensityUtil.dip2px(getActivity(), 40));
                        holder.itemView.setLayoutParams(layoutParams);
                        ((TextView) holder.getView(R.id.center_tv)).setText(info.f_bizname);
                        holder.itemView.setSelected(info == chosenInfo);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onLowerInfoClick(info);
                            }
                        });
                    }
                };
                childTaskAdapter.setItems(childInfoList);
                recyclerChildTask.setAdapter(childTaskAdapter);
                childTubenAdapter = new CommonAdapter<ConfigTaskTuban>(getActivity(), ConfigTaskTuban.class, R.layout.item_child_config_tuban) {
                    // If two fields match the name, the last one wins. A record with no status
                    // field keeps status 0.
                    protected void bindItem(ViewHolder holder, ConfigTaskTuban tuban, int position) {
                        TextView name = (TextView) holder.getView(R.id.tv_name);
                        TextView state = (TextView) holder.getView(R.id.tv_state);
                        String fieldName = "";
                        int status = 0;
                        if(TextUtils.isEmpty(configFieldName)){
                            configFieldName = "f_tbbh";
                        }
                        for (TaskField data : tuban.getTaskFields()) {
                            if (configFieldName.equals(data.f_fieldname)) {
                                fieldName = String.valueOf(data.getValue());
                            }
                            if (STATUS.equals(data.f_fieldname)) {
                                // Assumes the status value is stored as an Integer. Another type
                                // would throw a ClassCastException here.
                                status = (Integer)data.getValue();
                            }
                        }
                        name.setText(fieldName);
                        // YDC, YTJ and BCDC count as surveyed, and WWC as unfinished. Any other
                        // value, including the default 0, shows as not surveyed.
                        if (status != ConfigTbStatusDef.STATUS_YDC && status != ConfigTbStatusDef.STATUS_YTJ && status != ConfigTbStatusDef.STATUS_BCDC) {
                            if (status == ConfigTbStatusDef.STATUS_WWC) {
                                state.setText("未完成");
                                state.setTextColor(-345836);
                            } else {
                                state.setText("未调查");
                                state.setTextColor(-42920);
                            }
                        } else {
                            state.setTextColor(-13982976);
                            state.setText("已调查");
                        }
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(onChildTubanClickListener!=null){
                                    // Stamps the parent table name on the selected child before
                                    // handing it to the listener.
                                    chosenInfo.parentobjDbName = parentInfo.f_tablename;
                                    onChildTubanClickListener.onTubanClick(chosenInfo,tuban);
                                }
                            }
                        });
                    }

                    @Override
                    protected void convert(ViewHolder holder, ConfigTaskTuban tuban, int position) {
                        bindItem(holder, tuban, position);
                    }
                };
                childTubenAdapter.setItems(childTubanList);
                recyclerChildTuben.setAdapter(childTubenAdapter);

                // Selects the first child so the record list is filled straight away. With a
                // single child the tab row is hidden, because there is nothing to switch between.
                onLowerInfoClick(childInfoList.get(0));
                if (childInfoList.size() == 1) {
                    recyclerChildTask.setVisibility(View.GONE);
                } else {
                    recyclerChildTask.setVisibility(View.VISIBLE);
                }
            } else {
                // With no child tasks, both lists are hidden.
                recyclerChildTask.setVisibility(View.GONE);
                recyclerChildTuben.setVisibility(View.GONE);
            }

        }
    }

    private void initView() {
        recyclerChildTask = rootView.findViewById(R.id.recycler_child_task);
        recyclerChildTuben = rootView.findViewById(R.id.recycler_child_tuben);
        recyclerChildTask.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerChildTuben.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Does nothing if the same child is picked again. Otherwise it reloads that child's records
     * and decides which field names each row.
     */
    private void onLowerInfoClick(ConfigTaskInfo info) {
        if (info != chosenInfo) {
            chosenInfo = info;
            // Redraws the tabs so the highlight follows the new selection.
            childTaskAdapter.notifyDataSetChanged();
            /*子任务下的图斑*/
            String sql = "select * from " + quoteIdentifier(info.f_tablename) + " where " + BaseField.fxmid + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(fxmid));
            // For table t_b and fxmid 12, the query becomes select * from "t_b" where <fxmid
            // field> = '12'. sqlEscapeString adds the single quotes.
            List<ConfigTaskTuban> childTaskList = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getContext(),dbPath,
                    info.f_tablename, task_field.get(info)).selectDatas(sql, errorMsg);
            // Cleared even when the query returns nothing, so the previous child's records are not
            // left on screen.
            childTubanList.clear();
            if (CollectionUtil.isNotEmpty(childTaskList)) {
                childTubanList.addAll(childTaskList);
            }
            // A JSON list config on the child wins over group info. If parsing fails, the error is
            // only logged and the default below applies; no name is kept from the previous child.
            configFieldName = null;
            if (!TextUtils.isEmpty(info.f_configinfo)) {
                try {
                    ListShowConfigInfo listShowConfigInfo = JSON.parseObject(info.f_configinfo, ListShowConfigInfo.class);
                    if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
                        configFieldName = listShowConfigInfo.getList().getFieldname();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // With no JSON config, the first entry of the table's LIST group, in ascending
                // order, names the rows, provided the group table exists.
                ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().
                        getConfigTaskGroupHelper(dbPath, info.f_tablename);
                if(helper != null && helper.checkGroupExist()){
                    //分组信息
                    List<TaskGroupInfo> list = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                    if(CollectionUtil.isNotEmpty(list)) {
                        configFieldName = list.get(0).f_filedname;
                    }
                }
            }
            // Falls back to f_tbbh when neither source gave a field name.
            if(TextUtils.isEmpty(configFieldName)){
                configFieldName = "f_tbbh";
            }
            childTubenAdapter.notifyDataSetChanged();
        }
}

    /**
     * Wraps the name in double quotes and doubles any inner quote, so a"b becomes "a""b". A null
     * name becomes "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    @Override
    public boolean checkChange() {
        // Reset to false in onCreateView and changed only through setCheckChange.
        return isChange;
    }

    /**
     * Reloads the children and rebuilds both adapters. It needs onCreateView to have run first,
     * because initRecycle uses the recyclers.
     */
    public void refreshAdapter(){
        initData();
        initRecycle();
    }
    public void setCheckChange(boolean isChange){
        this.isChange = isChange;
    }

    /**
     * Without a listener, clicking a record does nothing.
     */
    public void setOnChildTubanClickListener(OnChildTubanClickListener onChildTubanClickListener){
        this.onChildTubanClickListener = onChildTubanClickListener;
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister){
        this.onKeyBoardLister =onKeyBoardLister;
    }
}
