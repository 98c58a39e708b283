/*
 * Lets a signed-in user pick one work module from a grid of tiles and sends them to the place that
 * module runs. On creation, a worker thread fills appChooseList with the modules the account may
 * use and fills droneApkUrl with a download address. Each tile's click handler looks up its own
 * application code in that list at click time. In-app modules store the code as "task_permission"
 * in the "user" preferences, switch the location service with toggleLocService and open or return
 * to MainActivity through jumpToMainPage. External modules are launched by an explicit intent, or
 * the user is offered a download through showInstallDialog when the app is missing; onResume greys
 * out the tiles of external apps that are not installed.
 */
package com.garralin.cloudquery_leader_chq;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.service.LocService;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.UpdateAppApkUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.wyjz.bean.AppChooseBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.sobot.chat.SobotApi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Module chooser screen; the fields below are shared between onCreate, the click handlers built in
 * initView and the navigation helpers, and most are read only when a tile is clicked.
 */
public class AppChoiceActivity extends BaseActivity {
    private SurveyApp surveyApp;
    private SharedPreferences userPrefs;
    /**
     * Geometry text taken from the "cloud_shape_wkt" launch extra and passed on unchanged to
     * MainActivity; it may be null when the extra is absent.
     */
    private String cloudShapeWkt;
    private ProgressDialog progressDialog;
    /**
     * Notification payload from the launching intent; it is forwarded only when that intent
     * actually carried the extra.
     */
    private String notifyContent;
    /**
     * Value of the "From" extra; "main" means the user came from MainActivity, so choosing a
     * module just finishes this screen instead of opening a new MainActivity.
     */
    private String fromPage;
    private String userId;
    private String loginName;
    private String password;
    /**
     * Account token read once in initView and handed to the external module apps as their "PSW"
     * extra.
     */
    private String uisToken;
    /**
     * Kept as fields, unlike the other tiles, because onResume swaps these four backgrounds based
     * on whether their external app is installed.
     */
    private LinearLayout fzjcLayout;//辅助决策
    private LinearLayout lzgdLayout;//农村乱占耕地
    private LinearLayout spjcLayout;//审批监测
    private LinearLayout autopilotLayout;//无人机举证
    /**
     * Written by the worker thread started in initView and read by click handlers on the UI
     * thread, hence a copy-on-write list that can be iterated while it is being filled; it is
     * empty until that fetch completes.
     */
    private List<AppChooseBean> appChooseList = new CopyOnWriteArrayList<>();
    private boolean permissionChecked = false;
    /**
     * Filled by getDroneApkUrl on the worker thread; the drone tile reads it only at click time,
     * so it is still empty if the fetch has not finished or has failed.
     */
    private StringBuffer droneApkUrl = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the screen with ActivityCollector so the logout path's finishAll can close it
        // together with the rest of the stack.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_choicet);
        ActivityCollector.addActivity(this);  //添加启动的Activity
        setTitle("国土调查云重庆分中心");
        surveyApp = (SurveyApp) getApplication();
        setRightBtnText("退出");
        // The exit button is hidden here, but its listener below is still attached.
        setRightBtnVisibility(View.INVISIBLE);
        setRightTextSize(14);
        // Logout sequence: blanks the saved password, login token and chosen module, clears
        // task-layer and config caches, leaves the chat SDK, closes every tracked activity, drops
        // database and session state, stops further requests, unbinds the push alias and logs out
        // of the IM service, then opens LoginActivity.
        setRightBtnOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences userPrefs = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.putString("task_permission", "");
                editor.commit();
                editor.commit();
                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");
                AllConfigTaskInfoHelper.clear();
                SobotApi.exitSobotChat(mContext); //login-out
                // finishAll closes the tracked activities, including this one, but mContext can
                // still start LoginActivity afterwards because startActivity is called in the same
                // click.
                ActivityCollector.finishAll();
                app.clearDbManager();
                app.getSurveyLogic().clearSessions();
                app.setCanContinueSendRequest(false);
                app.unBindGetuiAlias(app.getUserID());
                // Flags that the push alias must be bound again on the next login, after the
                // unbind on the line above.
                app.setNeedBindAlias(true);
                NIMClient.getService(AuthService.class).logout(); // 退出网易IM
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        });
        // A single progress dialog is created up front; jumpToMainPage and two inline click
        // handlers reuse it while MainActivity is being started.
        progressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(progressDialog, 0);
        // initView runs before the intent extras are read, which is fine because the handlers it
        // installs use cloudShapeWkt, notifyContent and fromPage only later, at click time.
        initView();
        //云查询图形wkt
        cloudShapeWkt = this.getIntent().getStringExtra("cloud_shape_wkt");
        notifyContent = this.getIntent().getStringExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        fromPage = this.getIntent().getStringExtra("From");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        // Dismisses the dialog, which may still be showing after a tile click, so it does not
        // outlive the destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Finds every tile, loads the saved credentials, starts the background fetch of the module
     * list and installs one click handler per tile.
     */
    private void initView() {
        LinearLayout cgjcLayout = this.findViewById(R.id.ll_cgjc);
        fzjcLayout = this.findViewById(R.id.ll_fzjc);
        LinearLayout gbjcLayout = this.findViewById(R.id.ll_gbjc);
        LinearLayout bysxzLayout = this.findViewById(R.id.ll_bysxz);
        LinearLayout qsmzqLayout = this.findViewById(R.id.ll_qsmjg);
        LinearLayout djhsLayout = this.findViewById(R.id.ll_djhs);
        autopilotLayout = this.findViewById(R.id.ll_autopilot);
        lzgdLayout = this.findViewById(R.id.ll_lzgd);
        spjcLayout = this.findViewById(R.id.ll_spjc);
        LinearLayout zcqyLayout = this.findViewById(R.id.ll_zcqy);
        LinearLayout phjgLayout = this.findViewById(R.id.ll_phjg);
        LinearLayout znglLayout = this.findViewById(R.id.ll_zngl);
        LinearLayout gtzzLayout = this.findViewById(R.id.ll_gtzz);
        LinearLayout zjdLayout = this.findViewById(R.id.ll_zjd);
        LinearLayout dlgqLayout = this.findViewById(R.id.ll_dlgq);
        // Credentials are read once here; later changes to these preferences are not seen by the
        // handlers, which keep using these copies.
        userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        loginName = userPrefs.getString("loginname", "");
        password = userPrefs.getString("password", "");
        userId = userPrefs.getString("userId", "");
        uisToken = StringUtil.getString(((SurveyApp) mContext.getApplicationContext()).getMyAccount().uisToken, "null", "");
        // Both results are written into the shared list and buffer, not returned; nothing
        // refreshes the screen when they arrive, so the data only takes effect on the next click.
        // The second StringBuffer argument of each call is created and then discarded.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                surveyApp.getSurveyLogic().getApplication(appChooseList, new StringBuffer());
                surveyApp.getSurveyLogic().getDroneApkUrl(droneApkUrl, new StringBuffer());
            }
        });
        // Common pattern for in-app tiles: scan the whole list for entries with this tile's code.
        // A status of "0" shows "not yet online" and stops; a permission of "false" shows "no
        // permission" and stops; any other values pass and save that entry's videoPhotoMaxNum.
        // Example: [{CGJC, status "1", permission "true", max "9"}] stores "9", writes "CGJC" as
        // task_permission and calls jumpToMainPage. No matching entry, including an empty list
        // before the fetch returns, gives "no permission".
        cgjcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("CGJC".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        // The loop does not break, so with duplicate entries for one code the last
                        // one's maximum is kept, and a later duplicate with status "0" or
                        // permission "false" still stops the click.
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    // task_permission must be committed before jumpToMainPage, because
                    // toggleLocService reads it back from the preferences to decide whether to
                    // start location tracking.
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "CGJC");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // External-app tiles run the same status and permission checks but save no task_permission
        // and do not switch the location service; they only hand the user over to another
        // installed app.
        fzjcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("FZJC".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                    }
                }
                if (isAuthority) {
                    // Installation is checked before launching; if the package is missing, the
                    // user is offered a download at a fixed address instead.
                    boolean install = MapUtil.isInstalled(AppChoiceActivity.this, "com.kingoit.onemap.investigation_sd_cqgdhc");
                    if (install) {
                        try {
                            // Explicit intent: the action together with the package selects the
                            // target app, and the token goes in the "PSW" extra under the name
                            // "tokenauthentication".
                            Intent intent = new Intent();
                            intent.setAction("com.kingoit.onemap_cqgdhc");
                            intent.setPackage("com.kingoit.onemap.investigation_sd_cqgdhc");
                            intent.putExtra("APPKEY", "com.kingoit.onemap");
                            intent.putExtra("NAME", "tokenauthentication");
                            intent.putExtra("PSW", uisToken);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                            ToastUtil.showMsg(mContext, "辅助决策打开失败！");
                        }
                    } else {
                        showInstallDialog("您尚未下载【辅助决策】APP，暂时无法使用相关功能，是否下载安装？", "https://apk-download.example/apk/third/%E9%87%8D%E5%BA%86%E8%BE%85%E5%8A%A9%E5%86%B3%E7%AD%96_20-11-26_v2041_241_jiagu_sign.apk");
                    }
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // Same flow as the previous tile, with its own application code, target package, action
        // and download address.
        lzgdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("LZGD".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                    }
                }
                if (isAuthority) {
                    boolean install = MapUtil.isInstalled(AppChoiceActivity.this, "com.kingoit.onemap.investigation_sd_cqlzgdjf");
                    if (install) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.kingoit.onemap_cqlzgdjf");
                            intent.setPackage("com.kingoit.onemap.investigation_sd_cqlzgdjf");
                            intent.putExtra("APPKEY", "com.kingoit.onemap");
                            intent.putExtra("NAME", "tokenauthentication");
                            intent.putExtra("PSW", uisToken);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                            ToastUtil.showMsg(mContext, "重庆农村乱占耕地打开失败！");
                        }
                    } else {
                        showInstallDialog("您尚未下载【重庆农村乱占耕地】APP，暂时无法使用相关功能，是否下载安装？", "https://apk-download.example/apk/third/%E9%87%8D%E5%BA%86%E5%86%9C%E6%9D%91%E4%B9%B1%E5%8D%A0%E8%80%95%E5%9C%B0_20-11-26_v2033_233_jiagu_sign.apk");
                    }
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // The application code here is "YDSP", which does not match the tile id; the server list
        // must use that code for this tile to work.
        spjcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("YDSP".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                    }
                }
                if (isAuthority) {
                    boolean install = MapUtil.isInstalled(AppChoiceActivity.this, "com.kingoit.onemap.investigation_sd_cqydsp");
                    if (install) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.kingoit.onemap_cqydsp");
                            intent.setPackage("com.kingoit.onemap.investigation_sd_cqydsp");
                            intent.putExtra("APPKEY", "com.kingoit.onemap");
                            intent.putExtra("NAME", "tokenauthentication");
                            intent.putExtra("PSW", uisToken);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.getMessage();
                            ToastUtil.showMsg(mContext, "用地审批监测打开失败！");
                        }
                    } else {
                        showInstallDialog("您尚未下载【用地审批监测】APP，暂时无法使用相关功能，是否下载安装？", "https://apk-download.example/apk/third/%E7%94%A8%E5%9C%B0%E5%AE%A1%E6%89%B9%E7%9B%91%E6%B5%8B_20-11-26_v2045_245_jiagu_sign.apk");
                    }
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // In-app module keyed by "GDBH"; it follows the same check, save and jumpToMainPage steps
        // as the first tile.
        gbjcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("GDBH".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "GDBH");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // In-app module keyed by "BYSXZ", handled the same way as the first tile.
        bysxzLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("BYSXZ".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "BYSXZ");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // Same checks as the other in-app tiles, but the navigation steps of jumpToMainPage are
        // written out inline here rather than called, so a change to that method does not reach
        // this tile.
        qsmzqLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("QSMZQ".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "QSMZQ");
                    editor.commit();
                    // Called after the commit above, so it sees "QSMZQ" and stops any running
                    // location service.
                    toggleLocService();
                    if ("main".equals(fromPage)) {
                        finish();
                    } else {
                        progressDialog.setTitle("数据加载中…");
                        progressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(AppChoiceActivity.this, MainActivity.class);
                                if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                                    intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContent));
                                }
                                intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                                startActivity(intent);
                                finish();
                            }
                        }, 1);
                    }
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }
            }
        });
        // In-app module keyed by "KFQDJHS", handled the same way as the first tile.
        djhsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("KFQDJHS".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "KFQDJHS");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // Another in-app module, keyed by "ZCQY", whose navigation steps are written out inline
        // instead of calling jumpToMainPage.
        zcqyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("ZCQY".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "ZCQY");
                    editor.commit();
                    toggleLocService();
                    if ("main".equals(fromPage)) {
                        finish();
                    } else {
                        progressDialog.setTitle("数据加载中…");
                        progressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Intent intent = new Intent(AppChoiceActivity.this, MainActivity.class);
                                if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                                    intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContent));
                                }
                                intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                                startActivity(intent);
                                finish();
                            }
                        }, 1);
                    }
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // Drone module: after the usual checks it launches an external app with the saved login
        // name and password, and FLAG_ACTIVITY_NEW_TASK opens that app in its own task.
        autopilotLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("WRJ".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                    }
                }
                if (isAuthority) {
                    boolean install = MapUtil.isInstalled(AppChoiceActivity.this, "com.garralin.autopilot");
                    if (install) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("com.garralin.autopilot.login");
                            intent.setPackage("com.garralin.autopilot");
                            intent.putExtra("appkey", "YOUR_AUTOPILOT_APP_KEY");
                            intent.putExtra("username", loginName);
                            intent.putExtra("password", password);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtil.showMsg(mContext, "无人机举证打开失败！");
                        }
                    } else {
                        // The address comes from the background fetch and is trimmed; if the fetch
                        // has not filled it yet the string is empty, and the dialog's download
                        // button then reports an empty address instead of downloading.
                        showInstallDialog("您尚未下载【无人机举证】APP，暂时无法使用相关功能，是否下载安装？", droneApkUrl.toString().trim());
                    }
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // In-app module keyed by "PHJG", handled the same way as the first tile.
        phjgLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("PHJG".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "PHJG");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // In-app module keyed by "ZNGL", handled the same way as the first tile.
        znglLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("ZNGL".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "ZNGL");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // In-app module keyed by "GTZZ", handled the same way as the first tile.
        gtzzLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("GTZZ".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "GTZZ");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // In-app module keyed by "ZJD", handled the same way as the first tile.
        zjdLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("ZJD".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "ZJD");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
        // Storing "DLGQJC" is the only choice for which toggleLocService starts LocService, so
        // picking this tile also turns on track recording.
        dlgqLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isAuthority = false;
                for (int i = 0; i < appChooseList.size(); i++) {
                    if ("DLGQJC".equals(appChooseList.get(i).applicationCode)) {
                        isAuthority = true;
                        if ("0".equals(appChooseList.get(i).status)) {
                            ToastUtil.showMsg(mContext, "该功能暂未上线，敬请期待!");
                            return;
                        }
                        if ("false".equals(appChooseList.get(i).permission)) {
                            ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                            return;
                        }
                        SharedPreferences.Editor editor = userPrefs.edit();
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appChooseList.get(i).videoPhotoMaxNum);
                        editor.commit();
                    }
                }
                if (isAuthority) {
                    SharedPreferences.Editor editor = userPrefs.edit();
                    editor.putString("task_permission", "DLGQJC");
                    editor.commit();
                    jumpToMainPage();
                } else {
                    ToastUtil.showMsg(mContext, "暂无权限，无法使用！");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        // Installation state is checked again on every resume, so returning from an install or
        // uninstall updates the tile icons; the "_g" drawables mark apps that are not installed.
        super.onResume();
        if (!MapUtil.isInstalled(this, "com.kingoit.onemap.investigation_sd_cqgdhc")) {
            fzjcLayout.setBackgroundResource(R.drawable.icon_fzjc_app_g);
        } else {
            fzjcLayout.setBackgroundResource(R.drawable.icon_fzjc_app);
        }
        if (!MapUtil.isInstalled(this, "com.kingoit.onemap.investigation_sd_cqlzgdjf")) {
            lzgdLayout.setBackgroundResource(R.drawable.icon_lzgd_app_g);
        } else {
            lzgdLayout.setBackgroundResource(R.drawable.icon_lzgd_app);
        }
        if (!MapUtil.isInstalled(this, "com.kingoit.onemap.investigation_sd_cqydsp")) {
            spjcLayout.setBackgroundResource(R.drawable.icon_spjc_app_g);
        } else {
            spjcLayout.setBackgroundResource(R.drawable.icon_spjc_app);
        }
        if (!MapUtil.isInstalled(this, "com.garralin.autopilot")) {
            autopilotLayout.setBackgroundResource(R.drawable.icon_autopilot_app_g);
        } else {
            autopilotLayout.setBackgroundResource(R.drawable.icon_autopilot_app);
        }
    }

    /**
     * 显示安装应用对话框
     */
    private void showInstallDialog(String title, String apkUrl) {
        // Confirm dialog with cancel and download buttons; the last constructor argument and
        // isForce below are passed through as given.
        final ConfirmDialog installDialog = new ConfirmDialog(this, title, "温馨提示", 2);
        installDialog.setButtonTexts("取消", "下载");
        installDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                // The URL check runs before the network check, and the dialog is dismissed only
                // after both pass, so on either failure the toast appears and the dialog stays
                // open for another try.
                if (TextUtils.isEmpty(apkUrl)) {
                    ToastUtil.showMsg(AppChoiceActivity.this, "下载失败，下载地址为空！");
                    return;
                }
                //网络校验
                if (!ConnectUtil.isNetworkConnected(AppChoiceActivity.this)) {
                    ToastUtil.showMsg(AppChoiceActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                dialog.dismiss();
                PubDef.ApkInfo apkInfo = new PubDef.ApkInfo();
                apkInfo.isForce = "5";
                apkInfo.path = apkUrl;
                // Starts the download through UpdateAppApkUtil with this activity as context once
                // both checks have passed.
                UpdateAppApkUtil.downFile(apkInfo, AppChoiceActivity.this);
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        installDialog.show();
        // The dialog's size is set right after show, as fractions 0.85 and 0.32.
        installDialog.setSize(0.85, 0.32);
    }

    /**
     * Shared navigation for in-app modules. Coming from "main", it only finishes this screen,
     * which reveals the activity below it; otherwise it shows the loading dialog and posts the
     * MainActivity launch with a 1 ms delay, so the current click returns and the dialog can
     * appear before the new screen starts.
     */
    private void jumpToMainPage() {
        toggleLocService();
        if ("main".equals(fromPage)) {
            finish();
        } else {
            progressDialog.setTitle("数据加载中…");
            progressDialog.show();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(AppChoiceActivity.this, MainActivity.class);
                    // The notification payload is forwarded only if this screen was opened with
                    // it; the geometry extra is always put, even when null.
                    if (getIntent().hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                        intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", notifyContent));
                    }
                    intent.putExtra("cloud_shape_wkt", cloudShapeWkt);
                    startActivity(intent);
                    // Finishing this screen after starting MainActivity keeps the chooser out of
                    // the back stack.
                    finish();
                }
            }, 1);
        }
    }


    /**
     * 根据任务权限开启或关闭定位服务
     */
    private void toggleLocService() {
        // Reads task_permission from the preferences rather than from a parameter, so callers must
        // commit the new value first. Example: "DLGQJC" starts LocService and shows a long toast;
        // any other value, including "", stops it, so switching from that module to "CGJC" ends
        // track recording.
        SharedPreferences userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        String permission = userPrefs.getString("task_permission", "");
        Intent intent = new Intent(this, LocService.class);
        if ("DLGQJC".equals(permission)) {
            startService(intent);
            ToastUtil.showMsgLongTime(mContext, "已开始轨迹记录，请确保app获取位置信息为”始终允许“!");
        } else {
            stopService(intent);
        }
    }
}
