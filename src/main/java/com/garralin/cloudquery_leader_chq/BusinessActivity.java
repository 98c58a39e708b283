/*
 * Shows a two-column grid of business applications and acts on the one the user taps. A worker
 * thread fetches the drone installer URL and the application list, and then the grid is built on
 * the UI thread. Tapping an entry does one of three things. For an application without permission,
 * it shows a warning. For four known codes, it either launches a separate installed app with the
 * user's token or offers to download that app. For any other code, it saves the choice to
 * preferences, starts or stops the location service and closes the page. The fields droneApkUrl,
 * errorMessage and appList are written on the worker thread and read later on the UI thread.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.service.LocService;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.UpdateAppApkUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.wyjz.bean.AppChooseBean;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务应用选择页
 */
public class BusinessActivity extends BaseActivity {

    /**
     * Display order of the grid and also the adapter's backing list. loadApps fills it on the
     * worker thread before it is handed to the adapter on the UI thread.
     */
    private List<AppChooseBean> appList = new ArrayList<>();
    private RecyclerView recyclerView;
    private CommonAdapter adapter;
    private View loadingView;
    private SurveyApp surveyApp;
    private SharedPreferences preferences;
    private String token;
    private PubDef.GwBytes gwBytes = new PubDef.GwBytes();

    /**
     * Filled by getDroneApkUrl on the worker thread and read only when the drone-evidence entry is
     * tapped. If nothing was written it stays empty, and showDownloadDialog then reports that the
     * address is empty.
     */
    private StringBuffer droneApkUrl = new StringBuffer();//无人机安装包下载地址
    /**
     * Receives the failure text from getApplication and is appended to the toast shown when the
     * list could not be fetched.
     */
    private StringBuffer errorMessage=new StringBuffer();
    /**
     * 加载应用列表
     */
    private void loadApps() {
        // The views are looked up here, which only works because onCreate calls loadApps after
        // setContentView.
        loadingView = findViewById(R.id.ll_assets_pb);
        recyclerView = findViewById(R.id.recycler);
        // The network calls run off the UI thread, and every view change is posted back through
        // runOnUiThread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // The second buffer is thrown away, and the result of this call is not checked, so
                // a failure here does not stop the application list from loading.
                surveyApp.getSurveyLogic().getDroneApkUrl(droneApkUrl, new StringBuffer());
                List<AppChooseBean> tmp = new ArrayList<>();
                final boolean success = surveyApp.getSurveyLogic().getApplication(tmp,errorMessage);
                // Two passes place entries whose permission is "true" ahead of those whose
                // permission is "false", and an entry with any other value is dropped. For
                // example, [A:false, B:true, C:null] becomes [B, A].
                for(int i=0;i < tmp.size();i++){
                    if("true".equals(tmp.get(i).permission)){
                        appList.add(tmp.get(i));
                    }
                }
                for(int i=0;i < tmp.size();i++){
                    if("false".equals(tmp.get(i).permission)){
                        appList.add(tmp.get(i));
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        // When the fetch succeeds but no entry is kept, the loading view is hidden
                        // and no grid or message is shown.
                        if (success) {
                            if (appList.size() != 0) {
                                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                                adapter = new CommonAdapter(
                                        mContext,
                                        AppChooseBean.class,
                                        R.layout.item_business) {
                                    protected void bind(ViewHolder viewHolder, final AppChooseBean appChooseBean, int position) {
                                        final ImageView imageView = (ImageView) viewHolder.getView(R.id.bus_iv);
                                        TextView textView = (TextView) viewHolder.getView(R.id.bus_name);
                                        textView.setText(appChooseBean.name);
                                        // A recycled holder may still show the previous item's
                                        // picture or receive its late Glide result, so the pending
                                        // load is cleared and the default icon is set first.
                                        Glide.with(mContext).clear(imageView);
                                        imageView.setImageResource(R.drawable.icon_business);
                                        // The image load is skipped when the URL is empty or is
                                        // the literal text "null", so the default icon stays.
                                        if (!TextUtils.isEmpty(appChooseBean.imgUrl)) {
                                            if (!"null".equals(appChooseBean.imgUrl)) {
                                                Glide.with(mContext)
                                                        .asBitmap()
                                                        .load(appChooseBean.imgUrl)
                                                        .apply(new RequestOptions()
                                                                .placeholder(R.drawable.icon_business)
                                                                .error(R.drawable.icon_business))
                                                        .into(imageView);
                                            }
                                        }
                                        // The listener is set again on each bind so that it
                                        // captures the bean of the current position.
                                        imageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Only the exact value "false" blocks the tap. Every
                                                // other permission value continues to the
                                                // applicationCode dispatch.
                                                if("false".equals(appChooseBean.permission)){
                                                    ToastUtil.showMsg(mContext,"暂无权限，无法使用！");
                                                }else {
                                                    // Each of the four known codes maps to a separate
                                                    // app package. If the package is missing, a download
                                                    // is offered; otherwise that app is started by
                                                    // explicit action and package, with the token passed
                                                    // as the password extra.
                                                    if("FZJC".equals(appChooseBean.applicationCode)){//辅助决策
                                                        if (!MapUtil.isInstalled(BusinessActivity.this, "com.kingoit.onemap.investigation_sd_cqgdhc")) {//判断APP是否安装
                                                            showDownloadDialog("您尚未下载【辅助决策】APP，暂时无法使用相关功能，是否下载安装？", "https://files.example/apk/third/assist_decision.apk");
                                                        } else {
                                                            // The catch covers the case where the package is
                                                            // installed but has no activity answering this
                                                            // action.
                                                            try {
                                                                Intent intent = new Intent();
                                                                intent.setAction("com.kingoit.onemap_cqgdhc");
                                                                intent.setPackage("com.kingoit.onemap.investigation_sd_cqgdhc");
                                                                intent.putExtra("APPKEY", "com.kingoit.onemap");
                                                                intent.putExtra("NAME", "tokenauthentication");
                                                                intent.putExtra("PSW", token);
                                                                startActivity(intent);
                                                            } catch (ActivityNotFoundException anf) {
                                                                anf.getMessage();
                                                                ToastUtil.showMsg(mContext,"辅助决策打开失败！");
                                                            }
                                                        }
                                                    }else if("LZGD".equals(appChooseBean.applicationCode)){//农村乱占耕地
                                                        if (!MapUtil.isInstalled(BusinessActivity.this, "com.kingoit.onemap.investigation_sd_cqlzgdjf")) {//判断APP是否安装
                                                            showDownloadDialog("您尚未下载【重庆农村乱占耕地】APP，暂时无法使用相关功能，是否下载安装？", "https://files.example/apk/third/farmland_occupation.apk");
                                                        } else {
                                                            try {
                                                                Intent intent = new Intent();
                                                                intent.setAction("com.kingoit.onemap_cqlzgdjf");
                                                                intent.setPackage("com.kingoit.onemap.investigation_sd_cqlzgdjf");
                                                                intent.putExtra("APPKEY", "com.kingoit.onemap");
                                                                intent.putExtra("NAME", "tokenauthentication");
                                                                intent.putExtra("PSW", token);
                                                                startActivity(intent);
                                                            } catch (ActivityNotFoundException anf) {
                                                                anf.getMessage();
                                                                ToastUtil.showMsg(mContext,"重庆农村乱占耕地打开失败！");
                                                            }
                                                        }
                                                    }else if("YDSP".equals(appChooseBean.applicationCode)){//用地审批
                                                        if (!MapUtil.isInstalled(BusinessActivity.this, "com.kingoit.onemap.investigation_sd_cqydsp")) {//判断APP是否安装
                                                            showDownloadDialog("您尚未下载【用地审批监测】APP，暂时无法使用相关功能，是否下载安装？", "https://files.example/apk/third/land_approval.apk");
                                                        } else {
                                                            try {
                                                                Intent intent = new Intent();
                                                                intent.setAction("com.kingoit.onemap_cqydsp");
                                                                intent.setPackage("com.kingoit.onemap.investigation_sd_cqydsp");
                                                                intent.putExtra("APPKEY", "com.kingoit.onemap");
                                                                intent.putExtra("NAME", "tokenauthentication");
                                                                intent.putExtra("PSW", token);
                                                                startActivity(intent);
                                                            } catch (ActivityNotFoundException anf) {
                                                                anf.getMessage();
                                                                ToastUtil.showMsg(mContext,"用地审批监测打开失败！");
                                                            }
                                                        }
                                                    }else if("WRJ".equals(appChooseBean.applicationCode)){//无人机举证
                                                        if (!MapUtil.isInstalled(BusinessActivity.this, "com.garralin.autopilot")) {//判断APP是否安装
                                                            // Unlike the other three, this download address
                                                            // comes from the server value fetched in loadApps
                                                            // rather than a fixed string.
                                                            showDownloadDialog("您尚未下载【无人机举证】APP，暂时无法使用相关功能，是否下载安装？", droneApkUrl.toString().trim());
                                                        } else {
                                                            try {
                                                                Intent intent = new Intent();
                                                                intent.setAction("com.garralin.autopilot.login");
                                                                intent.setPackage("com.garralin.autopilot");
                                                                intent.putExtra("appkey", "YOUR_AUTOPILOT_APP_KEY");
                                                                intent.putExtra("username", "tokenauthentication");
                                                                intent.putExtra("password", token);
                                                                // Only this launch adds the new-task flag.
                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                startActivity(intent);
                                                            } catch (ActivityNotFoundException anf) {
                                                                anf.getMessage();
                                                                ToastUtil.showMsg(mContext,"无人机举证打开失败！");
                                                            }
                                                        }
                                                    }else {
                                                        // Any code not matched above is handled inside this
                                                        // app through onAppChosen.
                                                        onAppChosen(appChooseBean);
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    protected void convert(ViewHolder holder, Object item, int position) {
                                        bind(holder, (AppChooseBean) item, position);
                                    }
                                };
                                // By this point the worker thread has finished both passes, so
                                // appList is complete when the adapter receives it.
                                adapter.setItems(appList);
                                recyclerView.setAdapter(adapter);
                            }
                        } else {
                            ToastUtil.showMsg(BusinessActivity.this, "分中心数据获取失败_"+ errorMessage.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 有应用被选
     *
     * @param app 被选的应用
     */
    private void onAppChosen(final AppChooseBean app) {
        // Stores the chosen application's settings in the "user" preferences, and only DLGQJC
        // switches the background location service on.
        SharedPreferences.Editor editor = preferences.edit();
        // When the application gives no max count, the previously stored value is kept rather than
        // cleared.
        if (!TextUtils.isEmpty(app.videoPhotoMaxNum)) {
            editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", app.videoPhotoMaxNum);
        }
        editor.putString("task_permission", app.applicationCode);
        // commit writes synchronously, so the values are saved before finish() closes the page.
        editor.commit();
        Intent serviceIntent = new Intent(BusinessActivity.this, LocService.class);
        // Any other choice stops LocService, so switching away from DLGQJC ends the track
        // recording.
        if("DLGQJC".equals(app.applicationCode)){
            startService(serviceIntent);//开启service服务
            ToastUtil.showMsgLongTime(mContext,"已开始轨迹记录，请确保app获取位置信息为”始终允许“!");
        }else {
            stopService(serviceIntent);//停止service服务
        }
        // Closes this page and returns to whichever screen started it.
        finish();
    }

    /**
     * 提示下载APP
     *
     * @param msg 提示内容
     * @param downloadUrl 下载地址
     */
    private void showDownloadDialog(String msg, final String downloadUrl) {
        // Asks whether to download a missing app and hands the URL to UpdateAppApkUtil.downFile on
        // confirm. The dialog is built with a "温馨提示" title and "取消"/"下载" buttons.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, msg, "温馨提示", 2);
        confirmDialog.setButtonTexts("取消", "下载");
        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog confirmDialog) {
                // On an empty URL or no network, the dialog is left open, so the user can retry or
                // cancel.
                if (TextUtils.isEmpty(downloadUrl)) {
                    ToastUtil.showMsg(BusinessActivity.this, "下载失败，下载地址为空！");
                } else {
                    boolean isNetWorkConnected = ConnectUtil.isNetworkConnected(BusinessActivity.this);
                    if (!isNetWorkConnected) {
                        ToastUtil.showMsg(BusinessActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                        return;
                    }
                    // The dialog is dismissed only once both checks pass, right before the
                    // download starts.
                    confirmDialog.dismiss();
                    PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
                    apkInfo.isForce = "5";
                    apkInfo.path = downloadUrl;
                    UpdateAppApkUtil.downFile(apkInfo, BusinessActivity.this);
                }
            }

            @Override
            public void onCancel(ConfirmDialog confirmDialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
        confirmDialog.setSize(0.85, 0.320);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        // Registers with ActivityCollector, paired with the removal in onDestroy.
        ActivityCollector.addActivity(this);
        setTitle("国土调查云重庆分中心");
        surveyApp = (SurveyApp) getApplication();
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        // The token is read before loadApps, because the launch intents built in the click
        // handlers pass it as the password extra.
        token = StringUtil.getString(((SurveyApp) mContext.getApplicationContext()).getMyAccount().uisToken, "null", "");
        // Called last because it needs surveyApp, preferences and the inflated layout.
        loadApps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
