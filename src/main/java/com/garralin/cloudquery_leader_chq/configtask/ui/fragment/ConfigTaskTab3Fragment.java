/*
 * Builds and runs one configurable form tab. The constructor records field values, opens the
 * table's database helpers and registers on RxBus; onCreateView then finds the views, fills two
 * non-scrolling lists (audio recordings and generated field controls) and sets bottom margins.
 * User actions arrive through the TabUiAdapter listener callbacks. Each one writes the chosen
 * value into a TaskField, copies pending typed text with tempSave and runs
 * checkAndRefreshMetainfo, which evaluates each group's JEXL connection rules, rewrites the target
 * fields' visibility, editability, requirement, option domain and value, and rebuilds the list.
 * FieldPresenter turns tab info and enum tables into controls and choice trees, while checkChange
 * and save compare or write the adapter's cached text against the fields.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.adapter.autoui.TabUiAdapter;
import com.garralin.cloudquery_leader_chq.configtask.databus.RegisterRxBus;
import com.garralin.cloudquery_leader_chq.configtask.databus.RxBus;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader_chq.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader_chq.popup.GroupSelectPopup;
import com.garralin.cloudquery_leader_chq.popup.SelectPopup;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.JEXLUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.TimeUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.SignDialog;
import com.garralin.cloudquery_leader_chq.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigTaskTab3Fragment extends ConfigTaskFragment implements TabUiAdapter.OnUIActionListener {
    /**
     * Group field names whose presence in tabInfo.infos is recorded in fieldKeyValue. Recordings
     * are loaded only when the F_AUDIO group exists, and either entry makes initMarginBottom
     * reserve bottom space.
     */
    private static final String F_AUDIO = "f_speak";
    private static final String F_WKT = "f_spot";

    //自动构建的类
    protected RecyclerView uiRecycler;
    // 录音的类
    protected RecyclerView audioRecycler;

    /**
     * Adapter for the generated controls. Its contents map holds typed text by field name, which
     * tempSave, checkChange, checkChangeWithoutAudio and save read back into tabInfo.fields.
     */
    private TabUiAdapter tabUiAdapter;
    /**
     * Recordings shown by audioAdapter. The same list instance is handed to the adapter, so
     * initDatas clears and refills it rather than replacing it.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Tab definition whose infos (groups) and fields drive every build. fixTbFields rewrites its
     * fields and f_id, and connection effects change its groups in place.
     */
    private TabTaskInfo tabInfo;

    /**
     * Supplies the table names that choose the database file, and the f_remark text checked by the
     * date picker branch.
     */
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tb;
    //当前数据是否是创建者自己
    private boolean isMyCreate;
    //判断是否需要注册广播
    private boolean needRegisterReciver;

    /**
     * Root of the inflated layout; also the anchor for the bottom popups opened in onChoseClick.
     */
    public ViewGroup rootView;

    /**
     * Snapshot of each field's value, taken in the constructor and again in
     * initDatas(TabTaskInfo), keyed by the TaskField objects themselves.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();

    /**
     * Builds controls and choice lists. As an inner class it reads this fragment's tb and
     * groupHelper directly.
     */
    private FieldPresenter mPresenter;

    /**
     * Holds F_AUDIO and/or F_WKT mapped to a marker when the tab has those groups. Whether it is
     * empty decides the bottom margins, and an F_AUDIO entry enables loading recordings.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();

    /**
     * Containers whose bottom margins initMarginBottom adjusts. Their layout params are cast to
     * FrameLayout.LayoutParams and the scroll view's to RelativeLayout.LayoutParams, so the layout
     * must nest them that way.
     */
    private RelativeLayout view_parent;
    private RelativeLayout view_parent2;
    private ScrollView scroll;
    /**
     * Reads stored group records by fid. It is used to restore a target group's defaults when no
     * connection condition matches.
     */
    private ConfigTaskGroupHelper groupHelper;
    /**
     * Outer scroll container passed in by the host. initView enables it only while this tab's
     * ScrollView is at its top.
     */
    private ScrollLayout scrollLayout;

    /**
     * The fragment relies on the argument constructor to set tabInfo, tb and the data managers
     * before onCreateView runs.
     */
    public ConfigTaskTab3Fragment() {
    }

    /**
     * Takes the tab's data up front. Before any view exists it snapshots field values, marks audio
     * and spot groups, opens the data manager and group helper on one database file, loads the
     * enum table and registers with RxBus, which onDestroy undoes.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTab3Fragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, ConfigTaskTuban tb, boolean isMyCreate,
                                  ScrollLayout scrollLayout, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tabInfo = tabInfo;
        this.tb = tb;
        this.isMyCreate = isMyCreate;
        this.scrollLayout = scrollLayout;

        // 记录字段的原始值
        for (TaskField field : tabInfo.fields) {
            // Values are captured per field object here; initDatas(TabTaskInfo) repeats this when
            // a new tab info is supplied.
            orginValues.put(field, field.getValue());
        }
        //只考虑一个地方有录音,一个地方有线面
        for (TaskGroupInfo groupInfo : tabInfo.infos) {
            // Only presence is recorded, so several matching groups still leave a single entry per
            // key.
            if (groupInfo.f_filedname.equals(F_AUDIO)) {
                fieldKeyValue.put(F_AUDIO, "有");
            } else if (groupInfo.f_filedname.equals(F_WKT)) {
                fieldKeyValue.put(F_WKT, "有");

            }
        }

        // Online preview suppresses the local recording query in initDatas.
        mIsOnlinePreview = isOnlinePreview;

        // An empty f_childid selects the table's own database file; otherwise the parent's file is
        // opened with this table name. For example, parentobjDbName "p" with table "c" opens
        // CONFIG_TASK_PATH/p.db and reads table c. The data manager and group helper always share
        // the same file.
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            //父表的DataManager
            dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tabInfo.fields);
            groupHelper = new ConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
        } else {
            //子表的DataManager
            dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db", taskInfo.f_tablename, tabInfo.fields);
            groupHelper = new ConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db", taskInfo.f_tablename);
        }

        //初始化枚举表
        EnumDataManager.getInstance().init(getActivity(), SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        // Must exist before the first initDatas, which calls buildControlFields through it.
        mPresenter = new FieldPresenter();
        // Registration lets refreshAdapter receive bus messages. It pairs with onDestroy, so it
        // follows the fragment's lifetime rather than its view's.
        RxBus.getInstance().register(this);

    }

    //按配置的值域过滤枚举值
    private List<EnumDomain> filterEnumDomain(List<EnumDomain> domains, TaskGroupInfo taskGroup) {
        // Keeps only the domains whose f_code appears in the group's comma-separated domain text,
        // removing the others from the passed list in place with Iterator.remove. With domain
        // "01,03", codes 01 and 03 survive and 02 is dropped; codes are compared exactly, without
        // trimming. A null group, empty domain text or empty list leaves the list untouched.
        // Callers ignore the return value because the same list is modified.
        if (!CollectionUtil.isEmpty(domains) && taskGroup != null && !TextUtils.isEmpty(taskGroup.domain)) {
            //过滤
            Iterator<EnumDomain> iterator = domains.iterator();
            while (iterator.hasNext()) {
                EnumDomain domain = iterator.next();
                boolean contains = false;
                for (String f_code : taskGroup.domain.split(",")) {
                    if (f_code.equals(domain.f_code)) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    iterator.remove();
                }
            }
        }
        return domains;
    }

    /**
     * Rebuilds tabInfo.fields from tb.getTaskFields() in the order of tabInfo.infos, taking for
     * each group the first field with the same name, and copies tb.getFid() into tabInfo.f_id.
     * Every resulting field therefore has a group of its name, which buildControlFields relies on.
     * When tb.getTaskFields() is empty, the list stays empty and f_id is unchanged.
     */
    private void fixTbFields() {
        //矫正tabinfo中的TaskField
        if (CollectionUtil.isEmpty(tabInfo.fields)) {
            tabInfo.fields = new ArrayList<>();
        }
        // Clearing first drops fields from any earlier build, so repeated initDatas calls do not
        // duplicate rows.
        tabInfo.fields.clear();
        if (CollectionUtil.isNotEmpty(tb.getTaskFields())) {
            tabInfo.f_id = tb.getFid();
            for (TaskGroupInfo groupInfo : tabInfo.infos) {
                for (TaskField field : tb.getTaskFields()) {
                    if (groupInfo.f_filedname.equals(field.f_fieldname)) {
                        tabInfo.fields.add(field);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the first group whose f_filedname equals the name, or null; fieldname must not be
     * null.
     */
    private TaskGroupInfo getGroupInfo(String fieldname) {
        if (CollectionUtil.isNotEmpty(tabInfo.infos)) {
            for (TaskGroupInfo group : tabInfo.infos) {
                if (fieldname.equals(group.f_filedname)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Refreshes everything the tab shows: it reloads recordings, realigns tabInfo.fields, then
     * rebuilds the control list with the initial connection effects applied. It runs at creation,
     * from initDatas(TabTaskInfo) and after each checkAndRefreshMetainfo call with isNeedChange
     * true, and it needs tabUiAdapter from initRecycler.
     */
    private void initDatas() {
        if (tabInfo == null) {
            return;
        }
        //初始化录音的部分
        if (!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO))) {
            // Cleared before reloading so repeated calls do not duplicate recordings; in online
            // preview the list is left empty.
            audioMedias.clear();
            if (!mIsOnlinePreview) {
                //录音
                String[] args = new String[]{tabInfo.f_id, String.valueOf(3)};
                String sql = "where f_galleryid=? and f_type = ? ";
                List<Media> medias = dataManager.selectMedias(sql, args,
                        " order by f_time asc", null, error);
                audioMedias.addAll(medias);
                // Handing the same list back and redrawing everything keeps the adapter in step
                // with the refilled list.
                if (audioAdapter != null) {
                    audioAdapter.setItems(audioMedias);
                    audioAdapter.notifyDataSetChanged();
                }
            }
        }

        //修正tabinfo
        fixTbFields();

        //构造Auto的数据
        List<ControlTaskField> controlFields = mPresenter.buildControlFields(tabInfo);

        // An empty control list leaves the adapter showing its previous rows. Otherwise the data
        // is replaced between removeListenter and setting this fragment as listener again.
        if (CollectionUtil.isNotEmpty(controlFields)) {
            tabUiAdapter.removeListenter();
            tabUiAdapter.setDatas(controlFields);
            tabUiAdapter.setOnUIActionListener(this);
        }
    }

    /**
     * Bottom margins depend only on whether the tab has an audio or spot group. With neither, all
     * three margins are zero; otherwise view_parent gets 43dp and view_parent2 and the scroll view
     * get 48dp, converted to pixels by DensityUtil.dip2px. It must run after initView, since it
     * reads those views' layout params.
     */
    private void initMarginBottom() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view_parent.getLayoutParams();
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) view_parent2.getLayoutParams();
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scroll.getLayoutParams();

        if (fieldKeyValue.isEmpty()) {
            if (null != params) {
                params.bottomMargin = 0;
                view_parent.setLayoutParams(params);
            }
            if (null != params2) {
                params2.bottomMargin = 0;
                view_parent2.setLayoutParams(params2);
            }

            if (null != scrollParams) {
                scrollParams.bottomMargin = 0;
                scroll.setLayoutParams(scrollParams);
            }
        } else {
            if (null != params) {
                params.bottomMargin = DensityUtil.dip2px(getActivity(), 43);
                view_parent.setLayoutParams(params);
            }
            if (null != params2) {
                params2.bottomMargin = DensityUtil.dip2px(getActivity(), 48);
                view_parent2.setLayoutParams(params2);
            }

            if (null != scrollParams) {
                scrollParams.bottomMargin = DensityUtil.dip2px(getActivity(), 48);
                scroll.setLayoutParams(scrollParams);
            }

        }
    }


    /**
     * Both lists get vertical layout managers that refuse vertical scrolling, so all rows are laid
     * out and the enclosing ScrollView does the scrolling. The audio adapter receives audioMedias
     * itself and a 50-item view cache. The TabUiAdapter is created here, which initDatas requires.
     */
    private void initRecycler() {

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

        };
        audioRecycler.setLayoutManager(manager);
        audioRecycler.setItemViewCacheSize(50);
        audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
        audioAdapter.setItems(audioMedias);
        audioRecycler.setAdapter(audioAdapter);

        uiRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        tabUiAdapter = new TabUiAdapter(tb);
        uiRecycler.setAdapter(tabUiAdapter);
        tabUiAdapter.setOnUIActionListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab3_layout, container, false);

        // Order matters: views are found first, the adapters need the views, the data needs the
        // adapters, and the margins need the views' layout params. isChange is cleared last so the
        // freshly loaded tab starts as unchanged.
        initView();
        initRecycler();
        initDatas();
        initMarginBottom();
        isChange = false;
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in the constructor.
        RxBus.getInstance().unRegister(this);
    }

    private void initView() {
        // Looks up the views that the later init steps use.
        view_parent = rootView.findViewById(R.id.view_parent);
        view_parent2 = rootView.findViewById(R.id.view_parent2);
        uiRecycler = rootView.findViewById(R.id.ui_recycler);
        audioRecycler = rootView.findViewById(R.id.audio_recycler);
        scroll = rootView.findViewById(R.id.scroll);
        // The scroll listener exists only on API 23 and later, where it turns scrollLayout off
        // whenever this ScrollView is scrolled below its top and back on at scrollY 0. On older
        // versions scrollLayout keeps whatever state it has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY != 0) {
                        scrollLayout.setEnable(false);
                    } else {
                        scrollLayout.setEnable(true);
                    }
                }
            });
        }
    }

    /**
     * 刷新某一行的数据
     *
     * @param position
     */
    private void refrshDatas(int position) {
        // Redraws a single row; it does nothing before initRecycler has created the adapter.
        if (tabUiAdapter == null) {
            return;
        }
        tabUiAdapter.notifyItemChanged(position);
    }

    /**
     * Copies typed text from the adapter's contents map into the field of the same name as a raw
     * String; fields without an entry keep their value. Unlike save, no number conversion happens,
     * so an int field edited to "5" holds the String "5" until save runs. It returns early while
     * nothing has been typed.
     */
    private void tempSave() {
        if (tabUiAdapter == null || tabUiAdapter.contents.size() == 0) {
            return;
        }
        //save
        for (TaskField field : tabInfo.fields) {
            // Names are matched exactly, and the break stops at the first cached entry for each
            // field.
            for (String f_fieldName : tabUiAdapter.contents.keySet()) {
                if (field.f_fieldname.equals(f_fieldName)) {
                    field.value = tabUiAdapter.contents.get(f_fieldName);
                    break;
                }
            }
        }
    }

    /**
     * 添加录音
     *
     * @param media
     */
    @Override
    public void addAudio(Media media) {
        // The new media is appended and the tab marked changed. Every item's start flag is then
        // cleared before the redraw, so no row shows as started after an addition. The adapter
        // holds this same list, so no setItems call is needed.
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media m : audioMedias) {
                m.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新连接
     */
    public void checkAndRefreshMetainfo(ControlTaskField controlTaskField, boolean isNeedChange) {
        // Applies the connection rules of the group behind controlTaskField. For each connection
        // with a target and conditions, branches are tried in order and the first whose JEXL
        // condition is true wins; its effects set visibility, editability, requirement, domain and
        // value on each target field. If no branch matches, the effects of the last branch
        // inspected are used instead to restore each target's stored defaults and clear its value
        // and domain.
        TaskGroupInfo taskGroupInfo = controlTaskField.taskGroup;
        if (taskGroupInfo != null) {
            List<NewConnection> newConnection = taskGroupInfo.getNewConnection();
            if (CollectionUtil.isNotEmpty(newConnection)) {
                for (NewConnection connection : newConnection) {
                    //影响的目标字段、
                    String targetFiled = connection.getTargetFiled();
                    List<NewConnection.ConditionsBean> conditions = connection.getConditions();
                    // Connections with no target name or no conditions are skipped entirely.
                    if (!TextUtils.isEmpty(targetFiled) && CollectionUtil.isNotEmpty(conditions)) {

                        //选中的条件分支下影响的条件集合
                        List<NewConnection.ConditionsBean.EffectsBean> effects = null;

                        //检查找出符合的分支
                        boolean isContain = false;
                        // The Log calls here and below are diagnostic only and do not change the
                        // result.
                        String pretty = conditions.toString();
                        Log.i("kk-->", pretty);
                        // Each branch overwrites effects before its test, so after the loop
                        // effects belongs either to the matching branch or to the last one
                        // examined.
                        for (NewConnection.ConditionsBean condition : conditions) {
                            effects = condition.getEffects();
                            if (CollectionUtil.isNotEmpty(effects)) {
                                String fields = condition.getFields();
                                // A branch with effects but no fields text ends the search with
                                // isContain still false, and its effects then go to the reset path
                                // below.
                                if (TextUtils.isEmpty(fields)) {
                                    //没有字段说明表达式错误
                                    break;
                                } else {
                                    //获取变量表达式中影响的字段集合---我是当拿到这个集合的时候拿到每个字段的值---一起组成变量跟值
                                    String[] fieldArray = null;
                                    // fields is a comma-separated list of names, so "f_a,f_b"
                                    // becomes [f_a, f_b]. No trimming is done, so names must match
                                    // f_fieldname exactly.
                                    if (fields.contains(",")) {
                                        fieldArray = fields.split(",");
                                    } else {
                                        fieldArray = new String[]{fields};
                                    }
                                    // Values are read from tb.getTaskFields(), not from
                                    // tabInfo.fields, and each name binds the first field with
                                    // that name.
                                    Map<String, Object> fieldValue = new HashMap<>();
                                    //获取到条件分支对应的字段名称数组
                                    for (String field_name : fieldArray) {
                                        for (TaskField field : tb.getTaskFields()) {
                                            //表达式中的字段名称 是否与注册的字段名称相等
                                            if (field_name.equals(field.f_fieldname)) {
                                                // A null int or double field is bound as 0 so
                                                // numeric comparisons can still evaluate, while a
                                                // null field of any other type is left out of the
                                                // map. For example, an empty int field f_a and a
                                                // text field f_b holding "2" give {f_a=0, f_b="2"}.
                                                if (field.value == null) {
                                                    if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(field.f_fieldtype) ||
                                                            Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(field.f_fieldtype)
                                                    ) {
                                                        fieldValue.put(field_name, 0);
                                                    }
                                                } else {
                                                    fieldValue.put(field_name, field.value);
                                                }
                                                break;
                                            }
                                        }
                                    }

                                    //fieldValue填充了name value
                                    Log.i("yyk--->", "当前的字段是:" + controlTaskField.taskField.f_fieldname + "   控制字段0名称:" + targetFiled);

                                    // The condition text is evaluated by JEXLUtil against the
                                    // collected name/value map, and the first true result ends the
                                    // branch loop.
                                    boolean parseResult = JEXLUtil.parseResult(condition.getCondition(), fieldValue);
                                    if (parseResult) {
                                        Log.i("yyk--->", "当前的字段是:" + controlTaskField.taskField.f_fieldname + "   满足了一个条件分支: Break P");
                                        isContain = true;
                                        break;
                                    }
                                }
                            }
                        }

                        //影响的条件数组
                        // effects is null when the last condition examined has none; nothing is
                        // then applied or reset, as with an empty list.
                        if (effects != null)
                        for (NewConnection.ConditionsBean.EffectsBean effectsBean : effects) {
                            //影响的目标字段
                            if (isContain) {
                                // Targets are looked up in tabInfo.infos; an empty target name or
                                // a name with no group is skipped.
                                String effectTarget = effectsBean.getTargetFiled();
                                TaskGroupInfo currentTaskGrupInfo = mPresenter.findGroupInfo(tabInfo, effectTarget);
                                if (TextUtils.isEmpty(effectTarget) || currentTaskGrupInfo == null) {
                                    continue;
                                }
                                // Only the first field in tabInfo.fields with the target name is
                                // changed, after which the loop breaks.
                                for (TaskField field : tabInfo.fields) {
                                    if (field.f_fieldname.equals(effectTarget)) {
                                        //找到控制字段
                                        currentTaskGrupInfo.f_visible = effectsBean.getVisiable();
                                        //获取可编辑
                                        int editable = effectsBean.getEditable();
                                        // Editable 1 or 0 sets f_code to "1" or "0"; any other
                                        // number leaves f_code as it was.
                                        if (editable == 1) {
                                            currentTaskGrupInfo.f_code = "1";
                                        } else if (editable == 0) {
                                            currentTaskGrupInfo.f_code = "0";
                                        }

                                        int required = effectsBean.getRequired();
                                        // Requirement is stored inversely: required 1 gives
                                        // f_notnull 0, and every other value gives f_notnull 1.
                                        if (required == 1) {
                                            currentTaskGrupInfo.f_notnull = 0;
                                        } else {
                                            currentTaskGrupInfo.f_notnull = 1;
                                        }


                                        //值
                                        String effectDomain = effectsBean.getDomain();

                                        // A non-empty domain replaces the group's allowed codes,
                                        // which filterEnumDomain later applies to choice lists. A
                                        // current value whose text does not occur in the domain
                                        // string is cleared: domain "01,02" clears value "03" and
                                        // keeps "02".
                                        if (!TextUtils.isEmpty(effectDomain)) {
                                            currentTaskGrupInfo.domain = effectDomain;
                                            if (field.value != null && !effectDomain.contains(String.valueOf(field.value))) {
                                                field.value = null;
                                                Log.i("yyk--->", field.f_fieldname + "赋值0:" + field.value);
                                            }
                                        }
                                        // A non-empty value with valueFields is computed by
                                        // JEXLUtil.calculateResult from the named fields' current
                                        // values, with nulls passed as null here. Without
                                        // valueFields the text is stored as it is, and an empty or
                                        // null value is also written straight through, clearing
                                        // the field.
                                        String value = effectsBean.getValue();
                                        if (!TextUtils.isEmpty(value)) {
                                            String valueFields = effectsBean.getValueFields();
                                            if (!TextUtils.isEmpty(valueFields)) {
                                                String[] fieldArrays = null;
                                                if (valueFields.contains(",")) {
                                                    fieldArrays = valueFields.split(",");
                                                } else {
                                                    fieldArrays = new String[]{valueFields};
                                                }

                                                Map<String, Object> fieldValue = new HashMap<>();
                                                //获取到条件分支对应的字段名称数组
                                                for (String field_name : fieldArrays) {
                                                    for (TaskField taskField : tb.getTaskFields()) {
                                                        //表达式中的字段名称 是否与注册的字段名称相等
                                                        if (field_name.equals(taskField.f_fieldname)) {
                                                            fieldValue.put(field_name, taskField.value);
                                                            break;
                                                        }
                                                    }
                                                }
                                                //计算值初步
                                                field.value = JEXLUtil.calculateResult(value, fieldValue);
                                                Log.i("yyk--->", field.f_fieldname + "赋值1:" + field.value);
                                            } else {
                                                field.value = value;
                                            }
                                        } else {
                                            field.value = value;
                                        }


                                        //刷新页面
                                        if (tabUiAdapter != null) {
                                            tabUiAdapter.contents.remove(field.f_fieldname);
                                            for (ControlTaskField targetControlField : tabUiAdapter.getData()) {
                                                if (targetControlField.taskField.equals(field)) {
                                                    Log.i("yyk--->", "字段名称:" + targetControlField.taskField.f_fieldname);
                                                    checkAndRefreshMetainfo(targetControlField, false);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            } else {

                                //没有命中
                                String effectTarget = effectsBean.getTargetFiled();
                                // No branch matched, so each target is reset: its group takes
                                // visibility, editability and requirement from the stored record,
                                // its value and domain are cleared, and its own connections run
                                // recursively.
                                TaskGroupInfo currentTaskGrupInfo = mPresenter.findGroupInfo(tabInfo, effectTarget);
                                if (TextUtils.isEmpty(effectTarget) || currentTaskGrupInfo == null) {
                                    continue;
                                }

                                // The stored record is read through groupHelper by the group's fid
                                // and supplies the defaults to restore.
                                TaskGroupInfo groupInfoById = mPresenter.findGroupInfoById(currentTaskGrupInfo.fid);

                                for (TaskField field : tabInfo.fields) {
                                    if (field.f_fieldname.equals(effectTarget)) {
                                        //找到控制字段
                                        currentTaskGrupInfo.f_visible = groupInfoById.f_visible;
                                        // The creator always gets f_code "1", whatever the stored
                                        // record holds.
                                        if (isMyCreate) {// 创建者本人可编辑
                                            currentTaskGrupInfo.f_code = "1";
                                        } else {
                                            currentTaskGrupInfo.f_code = groupInfoById.f_code;
                                        }
                                        currentTaskGrupInfo.f_notnull = groupInfoById.f_notnull;
                                        //清空值
                                        field.value = null;
                                        currentTaskGrupInfo.domain = null;
                                        //刷新页面
                                        if (tabUiAdapter != null) {
                                            tabUiAdapter.contents.remove(field.f_fieldname);
                                            for (ControlTaskField targetControlField : tabUiAdapter.getData()) {
                                                if (targetControlField.taskField.equals(field)) {
                                                    Log.i("yyk--->", "字段名称:" + targetControlField.taskField.f_fieldname);
                                                    checkAndRefreshMetainfo(targetControlField, false);
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only the outermost call rebuilds the list. initDatas reapplies all connections
            // through buildControlFields and reloads recordings.
            if (isNeedChange) {
                initDatas();
            }

        }
    }


    @Override
    public void onSignClick(ControlTaskField controlField) {

        //添加签名
        final SignDialog dialog = new SignDialog(getActivity());
        // The signature dialog returns a file path, which becomes the field's value. No connection
        // check runs afterwards, unlike the choice handlers, so rules that read a signature field
        // are evaluated again only at the next rebuild.
        dialog.setOnSignListener(new SignDialog.OnSignListener() {
            @Override
            public void onSign(String signPath) {
                controlField.taskField.value = signPath;
                tempSave();
                if (tabUiAdapter != null) {
                    tabUiAdapter.notifyDataSetChanged();
                }
                isChange = true;
            }
        });
        dialog.show();

    }

    /**
     * Opens the picker that matches the control's uiCommon type. Once the user confirms, it stores
     * the result in the field, marks the tab changed, copies pending text with tempSave, redraws,
     * and runs the connection check with a full rebuild. Choice types read enum domains by the
     * field's f_dicno, which must be numeric text for Integer.valueOf, and then narrow them by the
     * group's domain. Stored values are enum f_code values, not the option ids the pickers work
     * with.
     */
    @Override
    public void onChoseClick(final ControlTaskField controlField) {
        //判断类型
        if (controlField.uiCommon == AutoUICommom.SING_ONE_LEVEL) {// 单选一行
            //查询字典
            if (TextUtils.isEmpty(controlField.taskField.f_dicno)) {
                // With no dictionary number, a message is shown and no picker opens; the other
                // branches show the same message through Toast.
                ToastUtil.showMsg(getActivity(), "没有配置选择的字段!");
                return;
            }
            // This branch and the one-level multi-select pass f_diclevel as text, the bottom
            // dialog passes it as a number, and the two-level branches pass no level at all.
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlField.taskField.f_dicno), String.valueOf(controlField.taskField.f_diclevel));

            //过滤值
            filterEnumDomain(enumDomains, controlField.taskGroup);

            List<SelectBean> selectBeans = mPresenter.buildSelectBeans(enumDomains, controlField.taskField);

            // Mode 0 opens SelectPopup for a single choice; the multi-select branch below uses
            // mode 1.
            SelectPopup popup = new SelectPopup(getActivity(), controlField.taskField, 0, selectBeans);
            popup.setOnSelectListener(new SelectPopup.OnSelectListener() {
                @Override
                public void onSelect(TaskField field, SelectBean bean) {
                    // The bean id is the enum row's f_id. The row is looked up again so its f_code
                    // can be stored.
                    EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                    isChange = true;
                    controlField.taskField.value = enumDomainByFid.f_code;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    //检查字段的改变
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (controlField.uiCommon == AutoUICommom.BOTTOM_DIGLOG_TYPE) {// 单选底部弹框
            // The bottom dialog serves only first-level dictionaries; for an f_diclevel above 1
            // the tap does nothing.
            if (controlField.taskField.f_diclevel > 1) {
                return;
            }
            //查询字典
            if (TextUtils.isEmpty(controlField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlField.taskField.f_dicno), controlField.taskField.f_diclevel);
            //过滤值
            filterEnumDomain(enumDomains, controlField.taskGroup);

            List<SelectBean> selectBeans = mPresenter.buildSelectBeans(enumDomains, controlField.taskField);
            GwBottomChoseDialog<SelectBean> gwBottomChoseDialog = new GwBottomChoseDialog<>(getActivity(), controlField.taskField);
            gwBottomChoseDialog.show();
            gwBottomChoseDialog.setTitle("请选择");
            gwBottomChoseDialog.setDatas(selectBeans);
            gwBottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
                @Override
                public void onChose(TaskField field, SelectBean item) {
                    onItemChosen(field, item);
                }

                // Declared on the anonymous listener so that onChose can delegate to it; the
                // chosen item is handled like the other single-choice branches.
                public void onItemChosen(TaskField field, SelectBean bean) {
                    EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                    controlField.taskField.value = enumDomainByFid.f_code;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    //检查字段的改变
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
        } else if (controlField.uiCommon == AutoUICommom.SING_TWO_LEVEL) {// 单选两层级
            if (TextUtils.isEmpty(controlField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            // All enum rows of the dictionary are read, and buildSelectGroupBeans splits them into
            // groups and their members.
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlField.taskField.f_dicno));

            //过滤值
            filterEnumDomain(enumDomains, controlField.taskGroup);

            List<SelectGroupBean> selectGrops = mPresenter.buildSelectGroupBeans(enumDomains, controlField.taskField);

            GroupSelectPopup groupSelectPopup = new GroupSelectPopup(getActivity(), 0, selectGrops);
            groupSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            groupSelectPopup.setOnGroupSelectListener(new GroupSelectPopup.OnGroupSelectListener() {
                @Override
                public void onSelect(TaskField field, SelectBean bean) {
                    EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                    controlField.taskField.value = enumDomainByFid.f_code;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    //检查字段的改变
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
        } else if (controlField.uiCommon == AutoUICommom.MULTI_ONE_LEVEL || controlField.uiCommon == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || controlField.uiCommon == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE) {// 多选一行
            if (TextUtils.isEmpty(controlField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            //查询字典
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlField.taskField.f_dicno), String.valueOf(controlField.taskField.f_diclevel));

            //过滤值
            filterEnumDomain(enumDomains, controlField.taskGroup);

            List<SelectBean> selectBeans = mPresenter.buildSelectBeans(enumDomains, controlField.taskField);

            SelectPopup popup = new SelectPopup(getActivity(), controlField.taskField, 1, selectBeans);
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            popup.setOnMultiSelectListener(new SelectPopup.OnMultiSelectListener() {
                @Override
                public void onMultiSelect(TaskField field, List<SelectBean> beans) {
                    // Chosen codes are joined with "&": codes A and B build "A&B&", and the
                    // trailing separator is cut to give "A&B". An empty selection stores an empty
                    // string. buildSelectBeans splits on the same separator to mark options as
                    // selected.
                    String codes = "";
                    if (CollectionUtil.isNotEmpty(beans)) {
                        for (SelectBean bean : beans) {
                            EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                            codes += enumDomainByFid.f_code + "&";
                        }
                    }
                    codes = codes.endsWith("&") ? codes.substring(0, codes.length() - 1) : codes;
                    field.value = codes;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    //检查字段的改变
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
        } else if (controlField.uiCommon == AutoUICommom.MULTI_TWO_LEVEL) {// 多选两层级
            if (TextUtils.isEmpty(controlField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlField.taskField.f_dicno));

            //过滤值
            filterEnumDomain(enumDomains, controlField.taskGroup);

            List<SelectGroupBean> selectGrops = mPresenter.buildSelectGroupBeans(enumDomains, controlField.taskField);

            // Same two-level list as the single-choice group popup, opened in mode 1 for several
            // selections, with codes joined exactly as in the one-level multi-select.
            GroupSelectPopup groupSelectPopup = new GroupSelectPopup(getActivity(), 1, selectGrops);
            groupSelectPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            groupSelectPopup.setOnGroupMultiSelectListener(new GroupSelectPopup.OnGroupMultiSelectListener() {
                @Override
                public void onMultiSelect(TaskField field, List<SelectBean> beans) {
                    String codes = "";
                    if (CollectionUtil.isNotEmpty(beans)) {
                        for (SelectBean bean : beans) {
                            EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                            codes += enumDomainByFid.f_code + "&";
                        }
                    }
                    codes = codes.endsWith("&") ? codes.substring(0, codes.length() - 1) : codes;
                    controlField.taskField.value = codes;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    //检查字段的改变
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
        } else if (controlField.uiCommon == AutoUICommom.TIME_TYPE || controlField.uiCommon == AutoUICommom.DATE_TYPE) {// 时间
            DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(), "");
            // For tasks whose f_remark starts with "zjgg", the f_wcsx field gets a fixed latest
            // selectable moment. If that text cannot be parsed, the current time becomes the limit
            // instead.
            if (!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg")
                    && controlField.taskField != null && "f_wcsx".equals(controlField.taskField.f_fieldname)) {
                try {
                    long stamp = TimeUtil.dateToStamp("2021-10-31 23:59:59");
                    datePickDialogUtil.setMaxDate(stamp);
                } catch (ParseException e) {
                    long stamp = System.currentTimeMillis();
                    datePickDialogUtil.setMaxDate(stamp);
                }
            }
            // TIME_TYPE adds time selection while DATE_TYPE shows only the date, and the picked
            // text is stored exactly as the picker returns it.
            datePickDialogUtil.setShowTime(controlField.uiCommon == AutoUICommom.TIME_TYPE);
            datePickDialogUtil.dateTimePicKDialog();
            datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk(String dateString) {
                    controlField.taskField.value = dateString;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    //检查字段的改变
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
        }
    }

    @Override
    public void onRadioClick(ControlTaskField controlTaskField, RadioBean radioBean) {
        // The change flag compares the field's current text with the radio's name, while the
        // stored value becomes the f_code of the enum row found by the radio's id, which
        // Integer.parseInt requires to be numeric text. tempSave runs before the new value is
        // written, and the full rebuild from checkAndRefreshMetainfo redraws the radios, so no
        // notify call is made here.
        if (!String.valueOf(controlTaskField.taskField.value).equals(radioBean.name)) {
            isChange = true;
        }
        tempSave();
        EnumDomain enumDomainByFid = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(radioBean.id));
        controlTaskField.taskField.value = enumDomainByFid.f_code;
        checkAndRefreshMetainfo(controlTaskField, true);
    }

    /**
     * 当文本框输入变化的时候
     *
     * @param controlField
     * @param text
     */
    @Override
    public void onEditAfterTextChanged(ControlTaskField controlField, String text) {
        // Each text change stores the text and runs the connection rules again with a rebuild. If
        // the RecyclerView is in the middle of a layout pass, the check is posted to run
        // afterwards, because RecyclerView rejects adapter changes during layout and the rebuild
        // replaces the adapter's data.
        isChange = true;
        controlField.taskField.value = text;
        tempSave();
        if (uiRecycler.isComputingLayout()) {
            uiRecycler.post(new Runnable() {
                @Override
                public void run() {
                    checkAndRefreshMetainfo(controlField, true);
                }
            });
        } else {
            checkAndRefreshMetainfo(controlField, true);
        }
    }


    @Override
    public boolean checkChange() {
        // isChange covers choices, signatures, recordings and typed text already reported.
        // Otherwise each cached text is compared with its field's current value as text, and the
        // first difference counts as a change; a field holding null is compared against null, so
        // any cached text then differs.
        if (isChange) {
            return isChange;
        }
        if (tabUiAdapter != null) {
            //检查文本字段内容是否被修改
            HashMap<String, String> contents = tabUiAdapter.contents;
            for (String f_fieldname : contents.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(f_fieldname)) {
                        String value = contents.get(f_fieldname);
                        if (!value.equals(field.getValue() == null ? null : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        // Performs only the text comparison and ignores isChange, so edits reported only through
        // that flag, recordings among them, do not count here.
        if (tabUiAdapter != null) {
            //检查文本字段内容是否被修改
            HashMap<String, String> contents = tabUiAdapter.contents;
            for (String f_fieldname : contents.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(f_fieldname)) {
                        String value = contents.get(f_fieldname);
                        if (!value.equals(field.getValue() == null ? null : field.getValue().toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean save(Gallery gallery) {
        // Writes cached text back into tabInfo.fields, converted by field type. Text columns and
        // other types keep the string; decimal fields go through StringUtil.getDouble with 0.0 as
        // default, and int fields through StringUtil.getInt with 0. Only the first field with each
        // name is written, and the method returns true in every case.
        if (tabUiAdapter != null) {
            //将文本内容写回字段
            HashMap<String, String> contents = tabUiAdapter.contents;
            for (String f_fieldname : contents.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(f_fieldname)) {
                        if (field.isTextInDb()) {
                            field.setValue(contents.get(f_fieldname));
                        } else if (field.isDecimal()) {
                            field.setValue(StringUtil.getDouble(contents.get(f_fieldname), 0.0));
                        } else if (field.isInt()) {
                            field.setValue(StringUtil.getInt(contents.get(f_fieldname), 0));
                        } else {
                            field.setValue(contents.get(f_fieldname));
                        }
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the live object, so callers see the values written by tempSave, the connection
     * checks and save.
     */
    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    public void initDatas(TabTaskInfo tabInfo) {
        // Swaps in a new tab info and treats it as unchanged: the change flag is reset and the
        // original values are snapshotted again before the rebuild and the margin update. The view
        // must already exist, since the rebuild uses tabUiAdapter and the margins use the layout
        // views.
        isChange = false;
        this.tabInfo = tabInfo;
        orginValues.clear();
        for (TaskField field : tabInfo.fields) {
            orginValues.put(field, field.getValue());
        }

        initDatas();
        initMarginBottom();
    }

    /**
     * 设置字段的值并同步到界面内容
     *
     * @param fieldName
     * @param value
     */
    public void setFieldValueAndRefresh(String fieldName, Object value) {
        // Sets the first field with this name. If the adapter already caches text for it, that
        // text is replaced with String.valueOf(value), so checkChange and save see the same value.
        // The adapter is not notified, and a name with no cached text gets no new entry.
        if (TextUtils.isEmpty(fieldName) || tabInfo == null) {
            return;
        }
        for (TaskField field : tabInfo.fields) {
            if (field.f_fieldname.equals(fieldName)) {
                field.setValue(value);
                break;
            }
        }
        if (tabUiAdapter != null) {
            HashMap<String, String> contents = tabUiAdapter.contents;
            for (String key : contents.keySet()) {
                if (fieldName.equals(key)) {
                    contents.put(key, String.valueOf(value));
                    return;
                }
            }
        }
    }

    /**
     * rxbus
     *
     * @param message
     */
    @RegisterRxBus(method = "refreshAdapter")
    public void refreshAdapter(String message) {
        // Bus handler registered under the name refreshAdapter; any message, whatever its text,
        // redraws all rows.
        if (tabUiAdapter != null) {
            tabUiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 数据过滤
     */
    private class FieldPresenter {

        /**
         * 查找SelectBean
         *
         * @param beans
         * @param domain
         * @return
         */
        private SelectBean findSelectBean(List<SelectBean> beans, EnumDomain domain) {
            // Depth-first search for the bean whose id equals the domain's f_pid, that is, its
            // parent option; it returns null when no bean in the tree matches. buildSelectBeans
            // uses it to attach deeper levels under their parents.
            if (CollectionUtil.isNotEmpty(beans)) {
                for (SelectBean bean : beans) {
                    if (String.valueOf(domain.f_pid).equals(bean.id)) {
                        return bean;
                    } else if (CollectionUtil.isNotEmpty(bean.sonSelectBeans)) {
                        SelectBean result = findSelectBean(bean.sonSelectBeans, domain);
                        if (result != null) {
                            return result;
                        }
                    }
                }
            }

            return null;

        }

        /**
         * 根据联动表达式设置命中字段的属性和值
         */
        private void applyConnections(ControlTaskField controlTaskField, TabTaskInfo tabInfo) {
            // Build-time counterpart of the matched path in checkAndRefreshMetainfo: the first
            // true branch applies visibility, editability, requirement, domain and value to each
            // target. It differs in several ways: nulls are bound as null for every type, an
            // out-of-domain value is kept, an empty effect value leaves the field alone, nothing
            // happens when no branch matches, and neither adapter text nor dependent fields are
            // touched.
            TaskGroupInfo taskGroupInfo = controlTaskField.taskGroup;
            if (taskGroupInfo != null) {
                List<NewConnection> newConnection = taskGroupInfo.getNewConnection();
                if (CollectionUtil.isNotEmpty(newConnection)) {
                    for (NewConnection connection : newConnection) {
                        //影响的目标字段、
                        String targetFiled = connection.getTargetFiled();
                        List<NewConnection.ConditionsBean> conditions = connection.getConditions();
                        if (!TextUtils.isEmpty(targetFiled) && CollectionUtil.isNotEmpty(conditions)) {

                            //选中的条件分支下影响的条件集合
                            List<NewConnection.ConditionsBean.EffectsBean> effects = null;

                            //检查找出符合的分支
                            boolean isContain = false;
                            // As in checkAndRefreshMetainfo, the first true branch wins, and a
                            // branch with effects but no fields text stops the search.
                            for (NewConnection.ConditionsBean condition : conditions) {
                                effects = condition.getEffects();
                                if (CollectionUtil.isNotEmpty(effects)) {
                                    String fields = condition.getFields();
                                    if (TextUtils.isEmpty(fields)) {
                                        //没有字段说明表达式错误
                                        break;
                                    } else {
                                        //获取变量表达式中影响的字段集合---我是当拿到这个集合的时候拿到每个字段的值---一起组成变量跟值
                                        String[] fieldArray = null;
                                        if (fields.contains(",")) {
                                            fieldArray = fields.split(",");
                                        } else {
                                            fieldArray = new String[]{fields};
                                        }
                                        Map<String, Object> fieldValue = new HashMap<>();
                                        //获取到条件分支对应的字段名称数组
                                        for (String field_name : fieldArray) {
                                            for (TaskField field : tb.getTaskFields()) {
                                                //表达式中的字段名称 是否与注册的字段名称相等
                                                if (field_name.equals(field.f_fieldname)) {
                                                    fieldValue.put(field_name, field.value);
                                                    break;
                                                }
                                            }
                                        }
                                        boolean parseResult = JEXLUtil.parseResult(condition.getCondition(), fieldValue);
                                        if (parseResult) {
                                            isContain = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            //影响的条件数组
                            if (effects != null)
                            for (NewConnection.ConditionsBean.EffectsBean effectsBean : effects) {
                                //影响的目标字段
                                if (isContain) {
                                    String effectTarget = effectsBean.getTargetFiled();
                                    TaskGroupInfo currentTaskGrupInfo = mPresenter.findGroupInfo(tabInfo, effectTarget);
                                    if (TextUtils.isEmpty(effectTarget) || currentTaskGrupInfo == null) {
                                        continue;
                                    }
                                    for (TaskField field : tabInfo.fields) {
                                        if (field.f_fieldname.equals(effectTarget)) {
                                            //找到控制字段
                                            currentTaskGrupInfo.f_visible = effectsBean.getVisiable();
                                            //获取可编辑
                                            int editable = effectsBean.getEditable();
                                            if (editable == 1) {
                                                currentTaskGrupInfo.f_code = "1";
                                            } else if (editable == 0) {
                                                currentTaskGrupInfo.f_code = "0";
                                            }

                                            int required = effectsBean.getRequired();
                                            if (required == 1) {
                                                currentTaskGrupInfo.f_notnull = 0;
                                            } else {
                                                currentTaskGrupInfo.f_notnull = 1;
                                            }


                                            //值
                                            String effectDomain = effectsBean.getDomain();

                                            if (!TextUtils.isEmpty(effectDomain)) {
                                                currentTaskGrupInfo.domain = effectDomain;
                                            }
                                            String value = effectsBean.getValue();
                                            if (!TextUtils.isEmpty(value)) {
                                                String valueFields = effectsBean.getValueFields();
                                                if (!TextUtils.isEmpty(valueFields)) {
                                                    String[] fieldArray = null;
                                                    if (valueFields.contains(",")) {
                                                        fieldArray = valueFields.split(",");
                                                    } else {
                                                        fieldArray = new String[]{valueFields};
                                                    }

                                                    Map<String, Object> fieldValue = new HashMap<>();
                                                    //获取到条件分支对应的字段名称数组
                                                    for (String field_name : fieldArray) {
                                                        for (TaskField taskField : tb.getTaskFields()) {
                                                            //表达式中的字段名称 是否与注册的字段名称相等
                                                            if (field_name.equals(taskField.f_fieldname)) {
                                                                fieldValue.put(field_name, taskField.value);
                                                                break;
                                                            }
                                                        }
                                                    }
                                                    //计算值初步
                                                    field.value = JEXLUtil.calculateResult(value, fieldValue);
                                                } else {
                                                    field.value = value;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        /**
         * Returns the first group in tabInfo.infos with this f_filedname, or null; targetFiled
         * must not be null.
         */
        public TaskGroupInfo findGroupInfo(TabTaskInfo tabInfo, String targetFiled) {
            if (!CollectionUtil.isEmpty(tabInfo.infos)) {
                for (TaskGroupInfo info : tabInfo.infos) {
                    if (targetFiled.equals(info.f_filedname)) {
                        return info;
                    }
                }
            }
            return null;
        }

        public TaskGroupInfo findGroupInfoById(String fid) {

            // Any exception from the database lookup is printed and turned into null, as is a
            // missing groupHelper.
            try {
                if (groupHelper != null) {
                    return groupHelper.getGroupInfoById(fid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * 构造Field数据
         *
         * @param tabInfo
         * @return
         */
        public List<ControlTaskField> buildControlFields(TabTaskInfo tabInfo) {

            // Creates one control per field of tabInfo.fields, so every field needs a group of its
            // name, which fixTbFields ensures. Connections are then applied in field order, so a
            // later control's rules see values set by earlier ones, and the list is finally sorted
            // by f_fieldorder. A null field list yields an empty list.
            List<ControlTaskField> controlTaskFields = new ArrayList<>();

            if (tabInfo.fields != null) {
                for (TaskField field : tabInfo.fields) {
                    TaskGroupInfo grupInfo = findGroupInfo(tabInfo, field.f_fieldname);
                    // Radio, choice, date, time and signature types are listed separately, but
                    // every branch passes the group's own f_controltype.
                    if (grupInfo.f_controltype == AutoUICommom.RADIO_TYPE) {//单选
                        controlTaskFields.add(new ControlTaskField(field, AutoUICommom.RADIO_TYPE, grupInfo));
                    } else if (grupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL ||
                            grupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL ||
                            grupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL ||
                            grupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL
                            || grupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE
                            || grupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                            || grupInfo.f_controltype == AutoUICommom.DATE_TYPE
                            || grupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                            || grupInfo.f_controltype == AutoUICommom.TIME_TYPE) {
                        controlTaskFields.add(new ControlTaskField(field, grupInfo.f_controltype, grupInfo));
                    } else if (grupInfo.f_controltype == AutoUICommom.SIGN_TYPE) {
                        controlTaskFields.add(new ControlTaskField(field, AutoUICommom.SIGN_TYPE, grupInfo));
                    } else {
                        controlTaskFields.add(new ControlTaskField(field, grupInfo.f_controltype, grupInfo));

                    }
                }

                // Connections are applied after all controls exist but before sorting, so their
                // order follows tabInfo.fields, not display order.
                for (int i = 0; i < controlTaskFields.size(); i++) {
                    applyConnections(controlTaskFields.get(i), tabInfo);
                }

                sortFields(controlTaskFields);
            }
            return controlTaskFields;
        }

        /**
         * Sorts by ascending f_fieldorder. Collections.sort is stable, so controls with equal
         * order keep their field order.
         */
        private void sortFields(List<ControlTaskField> controlTaskFields) {
            if (CollectionUtil.isNotEmpty(controlTaskFields)) {
                Collections.sort(controlTaskFields, new Comparator<ControlTaskField>() {
                    @Override
                    public int compare(ControlTaskField o1, ControlTaskField o2) {
                        return o1.taskGroup.f_fieldorder - o2.taskGroup.f_fieldorder;
                    }
                });
            }
        }

        /**
         * 构建选择树
         *
         * @param domains
         * @return
         */
        public List<SelectBean> buildSelectBeans(List<EnumDomain> domains, TaskField taskField) {
            // Builds the option tree. Domains are sorted by f_level in place, on the caller's
            // list, so parents are added before children. Level-1 domains become roots, and deeper
            // ones go under the bean whose id equals their f_pid or are dropped when no such
            // parent is in the tree. The method returns null for an empty domain list.
            List<SelectBean> result = null;
            if (CollectionUtil.isNotEmpty(domains)) {
                Collections.sort(domains, new Comparator<EnumDomain>() {
                    @Override
                    public int compare(EnumDomain o1, EnumDomain o2) {
                        return o1.f_level - o2.f_level;
                    }
                });

                result = new ArrayList<>();
                // The current value decides which options start selected. Text containing "&" is a
                // multi-select value split into codes, each compared exactly, so "01&03" marks 01
                // and 03. Otherwise the whole value must equal the code, which also covers a
                // single stored code.
                String values = String.valueOf(taskField.value);
                String[] selectValues = null;
                if (values.contains("&")) {
                    selectValues = values.split("&");
                }
                for (EnumDomain domain : domains) {
                    List<SelectBean> tempBeans = null;
                    // Level 1 is the root; a deeper domain whose parent is absent leaves tempBeans
                    // null and is skipped.
                    if (domain.f_level == 1) {
                        tempBeans = result;
                    } else {
                        SelectBean bean = findSelectBean(result, domain);
                        if (bean != null) {
                            tempBeans = bean.sonSelectBeans;
                        }
                    }
                    if (selectValues != null) {
                        boolean contain = false;
                        for (String dicno : selectValues) {
                            if (dicno.equals(domain.f_code)) {
                                contain = true;
                                break;
                            }
                        }
                        if (tempBeans != null) {
                            tempBeans.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, contain, domain.f_level));
                        }

                    } else {
                        //单选
                        if (tempBeans != null) {
                            // Single-choice test: a null value selects nothing, otherwise the
                            // option is selected when its code equals the stored value.
                            tempBeans.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, taskField.value == null ? false : domain.f_code.equals(taskField.value), domain.f_level));
                        }
                    }
                }
            }
            return result;
        }

        /**
         * 构建选择树只有两级
         *
         * @param domains
         * @return
         */
        public List<SelectGroupBean> buildSelectGroupBeans(List<EnumDomain> domains, TaskField taskField) {
            // Builds a two-level list: domains whose f_pid is -1 become groups, and every domain
            // whose f_pid equals a group's id joins that group; deeper levels are not placed. An
            // option starts selected when its f_code occurs within the value's text. The method
            // returns null for an empty domain list.
            List<SelectGroupBean> selectGroupBeans = null;
            if (CollectionUtil.isNotEmpty(domains)) {
                selectGroupBeans = new ArrayList<>();

                for (EnumDomain domain : domains) {
                    if (domain.f_pid == -1) {
                        selectGroupBeans.add(new SelectGroupBean(String.valueOf(domain.f_id), domain.f_name));
                    }
                }

                if (CollectionUtil.isNotEmpty(selectGroupBeans)) {
                    for (SelectGroupBean selectGroup : selectGroupBeans) {
                        for (EnumDomain domain : domains) {
                            if (domain.f_pid == Integer.valueOf(selectGroup.id)) {
                                List<SelectBean> beans = selectGroup.getSelectBeen();
                                if (beans == null) {
                                    beans = new ArrayList<>();
                                    selectGroup.setSelectBeen(beans);
                                }
                                beans.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(taskField.value).contains(domain.f_code), domain.f_level));
                            }
                        }
                    }
                }
            }
            return selectGroupBeans;
        }

    }

}
