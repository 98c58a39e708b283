package com.garralin.cloudquery_leader_chq;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.view.MessageDialog;
import com.garralin.cloudquery_leader_chq.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader_chq.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_leader_chq.wyjz.data.TaskLayerStore;
import com.garralin.mobile.ui.MapView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener
{
    public static int activeCount;

    private Looper looper;

    private FrameLayout frameLayout;

    private MessageDialog dialog;

    private Gallery gallery;

    private TaskDczfPrj dczfPrj;
    private TaskDczfTb dczfTb;
    private ConfigTaskInfo configTaskInfo;
    private ConfigTaskTuban configTaskTuban;

    private List<Media> mediaList;

    private String extraValue;

    public PageManager pageManager;

    private CloudShapeReceiver cloudReceiver;
    private RefreshReceiver connectivityReceiver;
    private ActivityResultReceiver activityResultReceiver;

    private Handler cloudPollHandler;
    private Handler cloudResultHandler;
    private Thread pollThread;

    private MsgRefreshReceiver msgRefreshReceiver;
    private HomeReceiver homeReceiver;
    private NewMsgReceiver newMsgReceiver;
    private RevokeMsgReceiver revokeMsgReceiver;
    private TaskLayerReceiver taskChangeReceiver;
    private BackPressReceiver backReceiver;

    private io.reactivex.b.a_2 disposables;

    private Context context;
    private SurveyApp surveyApp;

    private ViewGroup contentLayout;

    private MapMgr mapMgr;

    private MapView mapView;

    private StringBuffer errorBuffer = new StringBuffer();

    private boolean dialogPending = false;
    private int clickCount = 0;
    private boolean busy = false;
    private boolean autoRefresh = true;
    private int curIndex = 0;
    private long lastBackTime = 0L;

    private final int permissionRequestCode;

    protected String[] permissions;

    private int unsubmittedCount;

    Runnable cloudPollTask;
    Runnable hideRunnable;
    Runnable pollTaskTask;
    Runnable dismissRunnable;
    Runnable cleanupRunnable;
    Runnable cleanupTask;

    private boolean isHandlerStarted;

    private PubDef.VersionEntity versionInfo;

    /**
     * 网络状态变化时刷新并尝试自动登录
     */
    class RefreshReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            MainActivity.this.handleConnectivityChange();
            MainActivity.this.autoLogin();
        }
    }

    /**
     * 收到云查询图形后新增云查询请求
     */
    class CloudShapeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
                if (cloudShapeWkt != null && surveyApp != null)
                {
                    if (surveyApp.isOnlineLogin())
                    {
                        if (mapMgr != null)
                        {
                            mapMgr.addNewCloudQuery(cloudShapeWkt);
                        }
                    } else
                    {
                        ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
                    }
                }
            }
        }
    }

    /**
     * 任务类型变化时刷新对应任务图层
     */
    class TaskLayerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
                if (taskTypes != null)
                {
                    for (String taskType : taskTypes)
                    {
                        mapMgr.taskLayerReciverRefresh(taskType);
                    }
                }
            }

        }

    }

    /**
     * 将广播转发的结果交给onActivityResult处理
     */
    class ActivityResultReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int requestCode = intent.getIntExtra("request_code", -9876);
            int resultCode = intent.getIntExtra("result_code", -9876);
            if (requestCode != -9876 && resultCode != -9876)
            {
                MainActivity.this.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    class BackPressReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            BaseDetailMgr mgr = pageManager.getCurrentDetailMgr();
            if (mgr instanceof SnapDetailMgr)
            {
                ((SnapDetailMgr) mgr).snapBackBtnClick();
            } else
            {
                pageManager.getCurrentDetailMgr().backBtnClick();
            }
        }

    }

    class HomeReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            //消息列表更新
            fetchMessagesAsync();
        }

    }

    class MsgRefreshReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mapMgr != null)
            {
                mapMgr.refreshMsgView();
            }
            if(pageManager.getLayoutMgr().isLayoutInStack()){
                pageManager.getLayoutMgr().refreshMsgView();
            }
            if(pageManager.getPageFragment() != null && pageManager.getPageFragment().isVisible()){
                pageManager.getPageFragment().refreshMsgView();
            }
        }

    }

    /**
     * 初始化常用业务的显示配置状态
     */
    private void saveInvisibleSettings()
    {
        String[] bizIds = new String[]{"33472b7e-410e-426d-b09e-6ffa72257e35", "4dceed7b-e30d-4ac1-82f6-0375c93a5be9",
                "befb26a0-0128-4b23-9770-35d85d6e4a0d", "e8e8b6ec-f114-435c-b01c-8ccb562e08e8",
                "057091df-5c02-492f-bf4a-3d5a2095b51c", "337b96b6-65c6-4293-8954-0114f6433fd2",
                "7165c5ec-d7f7-4bcb-b25c-7c78204326c3"};
        for (String bizId : bizIds)
        {
            int invisible = ((Integer) SharedPrefrencesUtil.getData(context, "user",
                    "invisible" + surveyApp.getUserID(), Integer.valueOf(0))).intValue();
            if (invisible == 0)
            {
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", bizId, -77);
            }

            int uiStatus = ((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING",
                    bizId, Integer.valueOf(999))).intValue();
            if (uiStatus == 999)
                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", bizId, -77);
        }
        SharedPrefrencesUtil.saveData(context, "user",
                "invisible" + surveyApp.getUserID(), 1);
    }

    /**
     * 用空的VmPolicy替换当前策略
     */
    @TargetApi(18)
    private void setStrictPolicy()
    {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * 上报虚拟定位信息
     */
    private void reportInventedLocation2()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                SharedPreferences sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                boolean isInvented = sharedPreferences.getBoolean("isInventedLocation", false);
                if (isInvented)
                {
                    //上报服务器记录
                    String param = "";
                    JSONObject jsonObject = new JSONObject();
                    try
                    {
                        jsonObject.put("username", sharedPreferences.getString("username", ""));
                        if (surveyApp.getCurAreaEntity() != null)
                        {
                            jsonObject.put("countyCode", surveyApp.getCurAreaEntity().countyCode);
                        }
                        jsonObject.put("time", System.currentTimeMillis());
                        jsonObject.put("InventedLocationName", sharedPreferences.getString("InventedLocationname", ""));
                        param = jsonObject.toString();
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    boolean result = surveyApp.getSurveyLogic().reportInventedLocation(1, param, errorBuffer);
                    if (result)
                    {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("isInventedLocation", false);
                        editor.commit();
                    }
                    Log.i("test", "reportInventedLocation::" + errorBuffer.toString());
                }
            }
        }).start();
    }

    /**
     * 检查区域库文件是否存在，如果存在，检查版本，判断是否需要下载更新
     */
    private void checkRegionDb()
    {
        File f = new File(SurveyApp.REGION_DB_PATH), info = new File(SurveyApp.REGION_INFO_PATH);
        final String netVer = versionInfo.version;
        boolean needUpdate = !f.exists();
        if (!needUpdate)
        {
            String strInfo = com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.readFile(info);
            Double dbVersion = StringUtil.getDouble(netVer, 0.0);
            Double localVersion = StringUtil.getDouble(strInfo, 0.0);
            if (dbVersion > localVersion)
            {
                needUpdate = true;
            }
        }

        if (needUpdate)
        {
            final String url = versionInfo.url;
            if (TextUtils.isEmpty(url))
            {
                if (!f.exists())
                {
                    com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.writeFile("", info);
                    showAreaDataErrorDialog(true);
                }
                return;
            }

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean result = false;
                    String orgUrl = null;
                    if (url.contains("obs") || url.contains("myhwclouds.com"))
                    {
                        orgUrl = surveyApp.getSurveyLogic().getObsUrl(url, errorBuffer);
                    }

                    String downloadUrl = TextUtils.isEmpty(orgUrl) ? url : orgUrl;
                    result = com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.downloadFile(null, downloadUrl, errorBuffer);
                    if (!result)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!f.exists())
                                {
                                    com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.writeFile("", info);
                                    showAreaDataErrorDialog(false);
                                }
                            }
                        });
                    } else
                    {
                        com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.writeFile(netVer, info);
                        com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.getInstance(context).importRegionDb(SurveyApp.REGION_DB_PATH, errorBuffer);
                    }
                }
            }).start();
        }
    }

    /**
     * 处理启动时带入的云查询图形
     */
    private void handleCloudShapeIntent()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
            if (cloudShapeWkt != null)
            {
                if (surveyApp.isOnlineLogin())
                    mapMgr.addNewCloudQuery(cloudShapeWkt);
                else
                    ToastUtil.showMsg(context, "离线登录状态，无法新增云查询请求！");
            }
        }
    }

    /**
     * 检测密码相关状态，弹框显示
     *
     * @return true 需要弹出密码修改界面且不可取消, false 无需弹出密码修改界面
     */
    private boolean checkPasswordState()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        //密码
        String password = sharedPreferences.getString("password", "");
        //过期状态
        int pwdOutOfDate = sharedPreferences.getInt("pwd_out_of_date", 0);
        //电话
        String phoneNum = sharedPreferences.getString("phone_num", "");
        //真实名称
        String rname = sharedPreferences.getString("rname", "");
        if (Common.isInitialPassword(password) || (pwdOutOfDate == 1) || TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(rname))
        {
            //查看是否为初始密码,确实需要修改密码
            if (Common.isInitialPassword(password))
            {
                String msg_changePassword = "您的密码和初始密码一致，\n" +
                        "为了保障安全请立即修改密码！";
                showChangePasswordDialog(msg_changePassword);
            } else if (pwdOutOfDate == 1)
            {
                showChangePasswordDialog("您的密码已过期，请立即修改！");
            } else if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(rname))
            {
                showIncompleteInfoDialog(rname, phoneNum);
            }
            return true;
        }
        return false;
    }


    /**
     * 自检未提交任务数量，如果达到10个，进行提示
     */
    private void checkUnsubmittedData()
    {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(this)
                && (boolean) SharedPrefrencesUtil.getData(context, "type", "man", false))
        {
            int count = TaskLayerStore.getInstance(this).getUnsubmittedCount(errorBuffer);
            unsubmittedCount = count;
            if (count >= 10)
            {

                final ConfirmDialog confirmDialog = new ConfirmDialog(this, null, "未提交图斑已达到10个，建议提交！\n(谨防数据丢失)", 4);
                confirmDialog.setHighlightText("(谨防数据丢失)");
                confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener()
                {

                    @Override
                    public void onPositiveClick(ConfirmDialog dlg)
                    {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, DataSubmitActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onNegativeClick(ConfirmDialog dlg)
                    {
                        dlg.dismiss();
                    }
                });
                confirmDialog.setButtonTexts("稍后提交", "立即提交");
                confirmDialog.show();
                confirmDialog.setSizeRatio(0.87, 0.25);

            }
        }
    }

    private void fetchMessagesAsync()
    {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context))
        {
            ThreadUtil.runOnSubThreadC(new Runnable()
            {
                @Override
                public void run()
                {
                    fetchMessages();
                }
            });
        }
    }

    private void fetchMessages()
    {
        List<PubDef.GwMessage> textMessage = new ArrayList<>();
        List<PubDef.GwMessage> wgMessage = new ArrayList<>();
        List<PubDef.GwMessage> reformMsgs = new ArrayList<>();
        List<PubDef.GwMessage> myMsgs = new ArrayList<>();

        boolean bGetSysMessage = surveyApp.getSurveyLogic().getSystemMessageFromServer(textMessage, errorBuffer);
        boolean bGetTaskMessage = surveyApp.getSurveyLogic().getWorkGroupMessageFromServer(wgMessage, errorBuffer);
        boolean bFromServer = false;

        PubDef.GwMessage msg = new PubDef.GwMessage();
        if (surveyApp.getSurveyLogic().getLastTaskMessage(msg, errorBuffer) && !TextUtils.isEmpty(msg.bizId))
        {
            if (msg.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue())
            {
                reformMsgs.add(msg);
                bFromServer = true;
            } else
            {
                long lastTime = getLastBizTime(msg.bizId);
                bFromServer = surveyApp.getSurveyLogic().getTaskMessageByBizIdAndTime(msg.bizId, lastTime, reformMsgs, errorBuffer);
            }
        }

        if (bGetSysMessage || bFromServer || bGetTaskMessage)
        {
            myMsgs.addAll(textMessage);
            myMsgs.addAll(wgMessage);
            myMsgs.addAll(reformMsgs);

            if (CollectionUtil.isNotEmpty(myMsgs))
            {
                // 保存到本地数据库
                UserDbManager msgDB = UserDbManager.getInstance(context);
                boolean isOk = msgDB.saveTextMessage(myMsgs, errorBuffer);
                if (isOk)
                {
                    // 回复服务器已收到
                    final StringBuilder id = new StringBuilder();
                    for (PubDef.GwMessage newMsg : myMsgs)
                    {
                        if (!TextUtils.isEmpty(newMsg.id))
                        {
                            if (id.length() > 0)
                            {
                                id.append(",");
                            }
                            id.append(newMsg.id);
                        }
                    }
                    if (id.length() > 0)
                    {
                        surveyApp.getSurveyLogic().confirmMessage(id.toString(), errorBuffer);
                    }


                    // 组群解散，删除本地聊天数据
                    if (CollectionUtil.isNotEmpty(wgMessage))
                    {
                        for (PubDef.GwMessage newMsg : wgMessage)
                        {
                            if (newMsg.type == 7
                                    && newMsg.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue())
                            {
                                removeChatMessage(newMsg);
                            }
                        }
                    }
                    //任务-有新的消息
                    if (CollectionUtil.isNotEmpty(reformMsgs))
                    {
                        loadMessages(reformMsgs);
                    }
                }
            }
        }
    }

    private void fetchLocationMessages()
    {
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context))
        {
            List<PubDef.GwMessage> locationMessages = new ArrayList<>();
            boolean getFromServer = surveyApp.getSurveyLogic().getLocMessageFromServer(locationMessages, errorBuffer);
            if (getFromServer)
            {
                if (CollectionUtil.isNotEmpty(locationMessages))
                {
                    // 保存到本地数据库
                    UserDbManager msgDB = UserDbManager.getInstance(context);
                    boolean isOk = msgDB.saveTextMessage(locationMessages, errorBuffer);
                    if (isOk)
                    {
                        //消息按时间倒序排序
                        Collections.sort(locationMessages, new Comparator()
                        {
                            @Override
                            public int compare(Object o1, Object o2)
                            {
                                int result = 0;
                                PubDef.GwMessage p1 = (PubDef.GwMessage) o1;
                                PubDef.GwMessage p2 = (PubDef.GwMessage) o2;
                                long time1 = StringUtil.getLong(p1.time, 0L);
                                long time2 = StringUtil.getLong(p2.time, 0L);
                                if (time1 > time2)
                                {
                                    result = -1;
                                }
                                else if (time1 < time2)
                                {
                                    result = 1;
                                }
                                return result;
                            }
                        });
                        Intent intent = new Intent("new.msg");
                        intent.putExtra("message", (Serializable) locationMessages);
                        MainActivity.this.sendBroadcast(intent);
                    }
                }
            }
        }
    }

    private void startSyncThreads()
    {
        new Thread(hideRunnable).start();
        new Thread(cleanupRunnable).start();
        new Thread(pollTaskTask).start();
        new Thread(dismissRunnable).start();
    }

    private void startLooperThread()
    {
        if (surveyApp.isOnlineLogin())
        {
            pollThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Looper.prepare();    // 使下面创建的handler和当前线程绑定
                    looper = Looper.myLooper();
                    cloudPollHandler = new Handler();
                    cloudPollHandler.post(cloudPollTask);
                    Looper.loop();        // 启动消息循环
                }
            });
            pollThread.start();
        }
    }

    private void startMessageThread()
    {
        if (surveyApp.isOnlineLogin())
        {
            Thread thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Looper.prepare();        // 使下面创建的handler和当前线程绑定
                    looper = Looper.myLooper();
                    cloudResultHandler = new Handler();
                    cloudResultHandler.post(cleanupTask);
                    Looper.loop();            // 启动消息循环
                }
            });
            thread.start();
        }
    }

    private void showExceptionDialog()
    {
        final MessageDialog dialog = new MessageDialog(context, "异常通知", "非常抱歉，服务器出现故障，未能返回结果，稳定后请再次重试！");
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = getWindowManager().getDefaultDisplay().getWidth();// 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.setLeftButtonText("");
        dialog.setRightButtonText("知道了");
        dialog.setDialogClickListener(new MessageDialog.DialogClickListener()
        {
            @Override
            public void onLeftButtonClick()
            {

            }

            @Override
            public void onRightButtonClick()
            {
                dialog.dismiss();
            }
        });
    }

    private void showResultDialog()
    {
        if (!isHandlerStarted)
        {
            final MessageDialog dialog = new MessageDialog(context, "结果通知", "云查询结果已分析完毕,请您尽快前往云查询\n结果页面进行查看!");
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = getWindowManager().getDefaultDisplay().getWidth();// 设置宽度
            dialog.getWindow().setAttributes(lp);
            dialog.setLeftButtonText("");
            dialog.setRightButtonText("知道了");
            dialog.setDialogClickListener(new MessageDialog.DialogClickListener()
            {
                @Override
                public void onLeftButtonClick()
                {

                }

                @Override
                public void onRightButtonClick()
                {
                    dialog.dismiss();
                    isHandlerStarted = false;
                }
            });
            isHandlerStarted = true;
        }
    }

    private void registerBroadcasts()
    {
        msgRefreshReceiver = new MsgRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.BROADCAST_ACTION);
        registerReceiver(msgRefreshReceiver, filter);
        homeReceiver = new HomeReceiver();
        registerReceiver(homeReceiver, new IntentFilter("new.msg.push"));
        newMsgReceiver = new NewMsgReceiver();
        registerReceiver(newMsgReceiver, new IntentFilter("new.msg"));
        revokeMsgReceiver = new RevokeMsgReceiver();
        registerReceiver(revokeMsgReceiver, new IntentFilter("revoke.msg.push"));
        taskChangeReceiver = new TaskLayerReceiver();
        registerReceiver(taskChangeReceiver, new IntentFilter("task.change"));
        backReceiver = new BackPressReceiver();
        registerReceiver(backReceiver, new IntentFilter("chat.back"));
        cloudReceiver = new CloudShapeReceiver();
        registerReceiver(cloudReceiver, new IntentFilter("cloud.call"));
        connectivityReceiver = new RefreshReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void registerPermanentBroadcast()
    {
        activityResultReceiver = new ActivityResultReceiver();
        registerReceiver(activityResultReceiver, new IntentFilter("com.leader.activity_for_result"));
    }
}
