package com.garralin.cloudquery_leader_chq.configtask.ui;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.alert.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    private RegionEntity chosenRegion;
    private ConfigTaskTuban configTaskTuban;//图斑配置
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo; // 任务信息
    /**
     * Collects download and media-insert errors. It is never cleared here, so messages from
     * earlier calls stay in it.
     */
    private StringBuffer error = new StringBuffer();
    private ConfigTaskGroupHelper groupHelper;

    private String mChatMsgId;
    private boolean isTaskTemplate3 = false;//是否为任务包模板3

    private ProgressDialog mProgressDialog;



    //地块范围
    private View dikuaiImg;
    private TextView tvDikuai;
    private ImageView ivDikuai;

    /**
     * Keyed by tab name. Hashtable rejects null keys and values, so every tab needs a name and a
     * fragment.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<String, ConfigTaskTab2Fragment>();
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<String, ConfigTaskTab3Fragment>();

    //在线浏览媒体文件
    private List<Media> onlineMedias;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private RelativeLayout snapDetailWidgets;
    /**
     * Collects region-fetch and insert errors for saveShareTask. It is never cleared here either.
     */
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<String, String>();


    private void navToGallery(){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //无网络时，提示“当前网络不可用，请打开网络后再重试”
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        PubDef.GwPoint preCenerPt = getGalleryCenter();
        // A zero latitude or longitude is treated as "no center", so points on the equator or
        // prime meridian are rejected as well.
        if(preCenerPt.dLat == 0 || preCenerPt.dLon == 0 ){
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        // With both map apps installed the user picks one. With only one installed it opens
        // directly (1 = Baidu, 2 = Gaode).
        if(MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
            showGuideDialog(preCenerPt);
        }else  if(MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")){
            intoGuideMap(1,preCenerPt); //1-百度
        }else if(MapUtil.isInstalled(mContext, "com.autonavi.minimap")){
            intoGuideMap(2,preCenerPt); //2-高德
        }else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            AlertUtil.showMessage(mContext,"没有安装百度地图或高德地图");
        }
    }

    //重新获取行政区，并选择行政区
    private void refreshAndChooseWorkArea(){
        // Reset before refetching so an earlier choice cannot survive. Online, the list is
        // refilled on a worker thread only when the fetch succeeds. On failure nothing is chosen.
        chosenRegion = null;
        workAreaList.clear();
        //从服务端获取行政区列表
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            //在线
            ThreadUtil.runOnSubThreadC(new Runnable() { //重新拉取行政区
                @Override
                public void run() {
                    StringBuffer err = new StringBuffer();
                    ArrayList<RegionEntity> outvalue = new ArrayList<>();
                    if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid, outvalue, err)) {
                        workAreaList.addAll(outvalue);
                        chooseWorkArea();
                    }
                }
            });

        } else {
            //离线
            String areaStr = (String)SharedPrefrencesUtil.getData(mContext,"file_task_region"+mApp.getUserID(),taskInfo.f_bizid,"");
            // A stored literal "null" is treated like an empty entry.
            if (!TextUtils.isEmpty(areaStr) && !areaStr.equals("null")){
                try {
                    JSONArray jsonArray = new JSONArray(areaStr);
                    if (jsonArray.length() > 0){
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RegionEntity areaEntity = new RegionEntity();
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            if (object.has("code")){
                                areaEntity.setCode(object.getString("code"));
                            }
                            if (object.has("name")){
                                areaEntity.setName(object.getString("name"));
                            }
                            if (object.has("x")){
                                areaEntity.setLon(StringUtil.getDouble(object.getString("x"),0.0));
                            }
                            if (object.has("y")){
                                areaEntity.setLat(StringUtil.getDouble(object.getString("y"),0.0));
                            }
                            if (object.has("xmin")){
                                areaEntity.setXmin(object.getDouble("xmin"));
                            }
                            if (object.has("ymin")){
                                areaEntity.setYmin(object.getDouble("ymin"));
                            }
                            if (object.has("xmax")){
                                areaEntity.setXmax(object.getDouble("xmax"));
                            }
                            if (object.has("ymax")){
                                areaEntity.setYmax(object.getDouble("ymax"));
                            }
                            // An entry is kept if it has both code and name, or if it has a
                            // non-empty sub-region list.
                            if (!TextUtils.isEmpty(areaEntity.getCode()) && !TextUtils.isEmpty(areaEntity.getName()) || (CollectionUtil.isNotEmpty(areaEntity.getRegionEntityList()))){
                                workAreaList.add(areaEntity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // One malformed entry discards the whole list, so chooseWorkArea is not called
                    // with partial data.
                    e.printStackTrace();
                    workAreaList.clear();
                }
                if (CollectionUtil.isNotEmpty(workAreaList)){
                    chooseWorkArea();
                }
            }
        }
    }

    private void refreshDikuaiView(){
        String taskPermission = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission","");
        // Editable when the task allows editing or the tuban was created by this user.
        // f_ismycreate must be present in tuBanKeyValue.
        if(taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1")){
            //可以编辑
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            // A boundary exists if either f_shape or f_shape1 is non-empty. The DLGQJC permission
            // overrides the button text in every case.
            if(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {//不存在边界数据，可编辑
                if("DLGQJC".equals(taskPermission)){
                    tvDikuai.setText("草图勾绘");
                }else if("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else{
                    tvDikuai.setText("勾绘地块范围");
                }
                dikuaiImg.setSelected(false);
            }else{//存在边界数据，可编辑
                if("DLGQJC".equals(taskPermission)){
                    tvDikuai.setText("草图勾绘");
                }else if("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else{
                    tvDikuai.setText("调整地块范围");
                }
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        }else{
            //不能编辑
            dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
            if(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))){
                //不存在边界数据，不可编辑
                if("DLGQJC".equals(taskPermission)){
                    tvDikuai.setText("草图勾绘");
                }else if("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else{
                    tvDikuai.setText("勾绘地块范围");
                }
            }else{
                //存在边界数据，不可编辑
                if("DLGQJC".equals(taskPermission)){
                    tvDikuai.setText("草图勾绘");
                }else if("zjd".equals(taskInfo.f_remark)){
                    tvDikuai.setText("确定宗地位置");
                }else{
                    tvDikuai.setText("调整地块范围");
                }
            }
            // A non-editable button is always shown selected and disabled, whether or not a
            // boundary exists.
            dikuaiImg.setSelected(true);
            dikuaiImg.setEnabled(false);
        }
        // This block runs after the editable/non-editable branches and overrides them for 宗地
        // tasks. Icon, text and background are reset, and the button is always enabled, even when
        // the task does not allow editing.
        if ("zjd".equals(taskInfo.f_remark)) {//宗地任务
            ivDikuai.setImageResource(R.drawable.icon_red_star);
            tvDikuai.setText("确定宗地位置");
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
            // For 宗地 a location counts as present if either shape field is non-empty or both f_lon
            // and f_lat parse to values above 0. A point at lon 0 or lat 0 leaves the button
            // unselected.
            if((TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")))
                    && !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                dikuaiImg.setSelected(false);
            } else {
                dikuaiImg.setSelected(true);
            }
            dikuaiImg.setEnabled(true);
        }else {
            ivDikuai.setImageResource(R.drawable.plot_dk_icon);
        }
    }

    //刷新列表
    private void refreshListDatas(){
        // Only list screens that are currently in the layout stack are refreshed.
        if(mUiMgr.getTaskListMgr().isLayoutInStack()){
            mUiMgr.getTaskListMgr().refreshData();
        }
        if(mUiMgr.getTubanListMgr().isLayoutInStack()){
            mUiMgr.getTubanListMgr().refreshData();
        }
        if(mUiMgr.getTaskDataListMgr().isLayoutInStack()){
            mUiMgr.getTaskDataListMgr().refreshDatas();
        }
    }

    private void refreshTabFrg(){
        if(groupHelper != null){
            List<TabTaskInfo> infos = groupHelper.getTabInfos();
            // Tab infos are set up before the fragments are refilled. Tabs with no matching
            // fragment are skipped.
            initTabInfos(infos);
            for (TabTaskInfo info : infos) {
                if(isTaskTemplate3){
                    ConfigTaskTab3Fragment fragment = tabFragment3s.get(info.tabName);
                    if(fragment != null){
                        fragment.initDatas(info);
                    }
                }else{
                    ConfigTaskTab2Fragment fragment = tabFragments.get(info.tabName);
                    if(fragment != null){
                        fragment.initDatas(info);
                    }
                }
            }
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status status){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                // Lift the widgets above the half-open panel: half the real screen height plus
                // 4dp. E.g. 1920 px at density 3 gives 960 + 12 = 972 px.
                params.bottomMargin = ((int) (DensityUtil.getRealHeight(mContext) * 0.5)
                        + DensityUtil.dip2px(mContext, 4));
                break;
            case EXIT:
                params.bottomMargin = (DensityUtil.dip2px(mContext, 54));
                break;
            // Other states keep the current margin, though the params are still reapplied.
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }

    //保存信息
    private void saveConfigTuBan(){
        // Only the map matching the template type is used. Template 3 uses tabFragment3s, all
        // others use tabFragments.
        if(isTaskTemplate3){
            // 如果存在了Fragment
            if (0 != tabFragment3s.size()) {
                for (String key : tabFragment3s.keySet()) {
                    ConfigTaskTab3Fragment tab3Frg = tabFragment3s.get(key);
                    // The tab saves its attributes and photos first, so its TabTaskInfo holds
                    // current values before they are copied into configTaskTuban.
                    tab3Frg.save(null);//保存属性
                    tab3Frg.setOrginGallery(null);//保存照片
                    saveConfigTuBan(tab3Frg.getTabInfo());
                }
            }
        }else {
            if (0 != tabFragments.size()) {
                for (String key : tabFragments.keySet()) {
                    ConfigTaskTab2Fragment tab2Frg = tabFragments.get(key);
                    tab2Frg.save(null);//保存属性
                    tab2Frg.setOrginGallery(null);//保存照片
                    saveConfigTuBan(tab2Frg.getTabInfo());
                }
            }
        }
    }

    /**
     * Copies tab values into configTaskTuban by field name. The first field with the same name
     * gets the value and the visibility from the tab. Unmatched fields are ignored. A null tabInfo
     * or configTaskTuban makes this a no-op.
     */
    private void saveConfigTuBan(TabTaskInfo tabInfo){
        if(tabInfo != null){
            for (TaskField field : tabInfo.fields) {
                if(configTaskTuban != null) {
                    for (TaskField fieldItem : configTaskTuban.getTaskFields()) {
                        if(field.f_fieldname.equals(fieldItem.f_fieldname)){
                            fieldItem.setValue(field.getValue());
                            fieldItem.isVisible = getFieldIsVisible(tabInfo, fieldItem.f_fieldname);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Flow: read the tuban's f_xzqdm, check it against the task's regions fetched from the server,
     * then insert the tuban and its downloaded media. Network work runs on a worker thread; UI and
     * database steps run on the UI thread.
     */
    private void saveShareTask(final String id){
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext,"任务id为空");
        }else {
            // The dialog is created once and reused on later calls.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //获取地块对应的行政区代码，然后判断是否属于任务的行政区
                    boolean ret = false;
                    String unionCode = null;
                    for (TaskField field : configTaskTuban.getTaskFields() ){
                        if("f_xzqdm".equals(field.f_fieldname)){
                            // String.valueOf turns a null value into the text "null". That text is
                            // not empty, so it is compared against region codes like any other
                            // code.
                            unionCode = String.valueOf(field.getValue());
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(unionCode)){
                        //有行政区
                        List<RegionEntity> regionsEntityList = new ArrayList<>();
                        // A failed region fetch leaves ret false, so the user sees the same "no
                        // permission" message as when the code is outside the task's regions.
                        if(mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,regionsEntityList,strErr)) {
                            if (CollectionUtil.isNotEmpty(regionsEntityList)) { //存在
                                // The label lets a match inside a sub-region list end the outer
                                // loop too. A region with sub-regions is matched only through its
                                // sub-region codes, never by its own code.
                                union:
                                for (RegionEntity regionEntity : regionsEntityList) {
                                    if (CollectionUtil.isEmpty(regionEntity.getRegionEntityList())) {
                                        if(unionCode.equals(regionEntity.getCode())){
                                            ret = true;
                                            break union;
                                        }
                                    }else {
                                        for (RegionEntity subRegionEntity : regionEntity.getRegionEntityList()) {
                                            if(unionCode.equals(subRegionEntity.getCode())){
                                                ret = true;
                                                break union;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(ret){
                        // Without online media the tuban is inserted directly, with no download
                        // step.
                        if(CollectionUtil.isEmpty(onlineMedias)){//影像分享的数据为图斑
                            ThreadUtil.runOnUiThread(new Runnable() { //无照片，直接分享
                                @Override
                                public void run() {
                                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                                        mProgressDialog.dismiss();
                                    }
                                    // The insert runs on the UI thread after the dialog is
                                    // dismissed. afterSaveGallery is called only when the insert
                                    // succeeds.
                                    boolean ret = dataManager.insertData(configTaskTuban, strErr);
                                    if (!ret) {
                                        ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    } else{
                                        ToastUtil.showMsgInCenterLong(mContext, "保存成功");
                                        afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
                                    }
                                }
                            });
                        }else {
                            // Downloads run one by one on the worker thread into
                            // GALLERY_DIR_PATH/<f_id>/. A failed download leaves the media without
                            // a local path, but it is still inserted below.
                            for(Media media : onlineMedias){
                                if(media != null && !TextUtils.isEmpty(media.getDownloadUrl())){
                                    // The file name is the text after the last '/', e.g.
                                    // ".../img/a1.jpg" gives "a1.jpg".
                                    String fileFullName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                                    String fileFullPath = SurveyApp.GALLERY_DIR_PATH + File.separator  + tuBanKeyValue.get("f_id");
                                    boolean bret = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileFullName, fileFullPath, error);
                                    if (bret) {
                                        media.setLocalPath(fileFullPath + File.separator + fileFullName);
                                    }
                                }
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    boolean ret = dataManager.insertData(configTaskTuban, strErr);
                                    if (!ret) {
                                        ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
                                    } else{
                                        // Any failed media insert gives the partial-success
                                        // message with the collected error. afterSaveGallery is
                                        // still called either way.
                                        boolean bret = true;
                                        //插入媒体文件
                                        if(CollectionUtil.isNotEmpty(onlineMedias)){
                                            for(Media media : onlineMedias){
                                                if(!dataManager.insertMedia(media, error)){
                                                    bret = false;
                                                }
                                            }
                                        }
                                        if(bret){
                                            ToastUtil.showMsg(mContext, "保存成功");
                                            afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
                                        }else {
                                            ToastUtil.showMsg(mContext, "任务部分保存成功：" + error);
                                            afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
                                        }
                                    }
                                }
                            });

                        }
                    }else {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mProgressDialog != null && mProgressDialog.isShowing()){
                                    mProgressDialog.dismiss();
                                }
                                // Also shown when the tuban has no f_xzqdm value.
                                String msg = "无此图斑作业区权限，无法接收";
                                ToastUtil.showMsgInCenterLong(mContext, msg);
                            }
                        });
                    }
                }
            });
        }
    }
}
