/*
 * MainActivity hosts the map screen and the stack of page managers, and runs most of the app's
 * background work once a user is logged in. onCreate builds the map, PageManager and MapMgr, asks
 * PermissionAspect for location access, and calls initUserData only when no password or profile
 * dialog is needed and storage access is granted; initUserData then starts the polling threads,
 * registers the broadcast receivers and loads server data. Server messages arrive by polling and
 * by broadcast: task packages are downloaded and parsed into local task databases, revocations
 * delete local data and close any open page that shows it, and cloud query results are downloaded,
 * imported and reported back. The shared fields errorBuffer, messageBuffer, requestSucceeded and
 * the batch counters are written on worker threads and read on the main thread. releaseResources
 * stops the loopers, handlers and subscriptions, and onDestroy also unregisters the receivers
 * registered during setup.
 */
package com.garralin.cloudquery_leader_chq;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader_chq.common.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.CloudAnalyseDetailMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader_chq.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader_chq.cloud.NewCloudMgr2;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.cloud.bean.Constant;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskListMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskPlotAreaMgr;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader_chq.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader_chq.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.dialog.ToolsDialog;
import com.garralin.cloudquery_leader_chq.entity.GwMassageDetail;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryImporter;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.PlotAreaMgr;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBeanNet;
import com.garralin.cloudquery_leader_chq.interestpoint.db.InterestPointMgr;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.mgr.MapHelper;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.net.RequestMgr;
import com.garralin.cloudquery_leader_chq.net.download.DownloadCallback;
import com.garralin.cloudquery_leader_chq.net.download.DownloadMgr;
import com.garralin.cloudquery_leader_chq.nicevideoplayer.NiceVideoPlayerManager;
import com.garralin.cloudquery_leader_chq.permission.annotation.Permission;
import com.garralin.cloudquery_leader_chq.permission.aspect.PermissionAspect;
import com.garralin.cloudquery_leader_chq.regist.RegionBean;
import com.garralin.cloudquery_leader_chq.service.LocService;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.DialogUtil;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;
import com.garralin.cloudquery_leader_chq.util.RxJavaUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.UpdateApkUtil;
import com.garralin.cloudquery_leader_chq.video.bean.VideoRequest;
import com.garralin.cloudquery_leader_chq.video.db.VideoRequestManager;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.view.MessageDialog;
import com.garralin.cloudquery_leader_chq.view.SizedDialog;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader_chq.workmate.CloudServiceListActivity;
import com.garralin.cloudquery_leader_chq.workmate.ContactsActivity;
import com.garralin.cloudquery_leader_chq.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader_chq.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader_chq.wyjz.activity.DataSubmitActivity;
import com.garralin.cloudquery_leader_chq.wyjz.bean.AppChooseBean;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.garralin.cloudquery_leader_chq.wyjz.db.TaskLayerStore;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import garralin.tdtlibrary.util.DateUtil;
import garralin.tdtlibrary.util.NetworkUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

/**
 * The global layout listener forwards content-height changes to the top page, and the MapMgr
 * listener lets the map's buttons open pages through the hideMapShow* methods and initFileData.
 */
public class MainActivity extends AppCompatActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

    // region Receiver
    class RefreshReceiver extends BroadcastReceiver {

        /**
         * Registered for the system connectivity-change broadcast. It refreshes the offline hints
         * on every page that shows them, then tries autoLogin, which returns at once with no
         * network, when the user is already online, or while a login is already running.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshOfflineViews();

            autoLogin();
        }
    }

	/**
	 * Receives "cloud.call" broadcasts and does for them what handleCloudShapeIntent does for the
	 * launch intent: a WKT shape in "cloud_shape_wkt" becomes a new cloud query on the map, but
	 * only under an online login.
	 */
	class CloudShapeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
				// A missing shape extra or an application that is not ready yet drops the
				// broadcast without any message to the user.
				if (cloudShapeWkt != null && surveyApp != null) {
					boolean onlineLogin = surveyApp.isOnlineLogin();
					if (onlineLogin) {
						if (mapMgr != null) {
							mapMgr.addNewCloudQuery(cloudShapeWkt);
						}
					} else {
						ToastUtil.showMsg(MainActivity.this.context, "离线登录状态，无法新增云查询请求！");
					}
				}
			}
		}
	}

	/**
	 * Receives "task.change". Only broadcasts that carry a "taskTypes" list do anything here,
	 * refreshing the map layer of each listed type; the many "task.change" broadcasts sent with
	 * only a bizid pass through without effect.
	 */
	class TaskLayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
				if (taskTypes != null) {
					for (String taskType : taskTypes) {
						mapMgr.taskLayerReciverRefresh(taskType);
					}
				}
			}
		}
	}

	/**
	 * Receives "com.leader.activity_for_result" and replays the carried codes through
	 * onActivityResult, so a result can reach the request-code switch below by broadcast as well
	 * as through the normal result path.
	 */
	class ActivityResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -9876 marks a missing extra
			int requestCode = intent.getIntExtra("request_code", -9876);
			int resultCode = intent.getIntExtra("result_code", -9876);
			// Both codes must be present; a broadcast lacking either one is ignored, so
			// onActivityResult never sees the marker value as a code.
			if (requestCode == -9876 || resultCode == -9876) {
				return;
			}
			MainActivity.this.onActivityResult(requestCode, resultCode, intent);
		}
	}

    /**
     * Receives "chat.back". Snap detail pages have their own back handler, snapBackBtnClick, which
     * is used instead of the generic backBtnClick.
     */
    class BackPressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseDetailMgr mgr = pageManager.getCurrentMgr();
            if (mgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) mgr).snapBackBtnClick();
            } else {
                pageManager.getCurrentMgr().backBtnClick();
            }
        }
    }

	/**
	 * Receives "new.msg.push" and starts a server message fetch; fetchMessagesAsync itself skips
	 * the fetch when offline or without a network.
	 */
	class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchMessagesAsync();
		}
	}

    /**
     * Receives ChatActivity's broadcast and refreshes the message badge in up to three places: on
     * the map, on the message page when it is in the stack, and on the main page when it is
     * visible.
     */
    class MsgRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mapMgr != null) {
                mapMgr.refreshMsgView();
            }

            if (pageManager.getMessageMgr().isLayoutInStack()) {
                pageManager.getMessageMgr().refreshMsgView();
            }

            if (pageManager.getMainMgr() != null) {
                if (pageManager.getMainMgr().isVisible()) {
                    pageManager.getMainMgr().refreshMsgView();
                }
            }
        }
    }

    /**
     * Receives "revoke.msg.push", whose "revoke" extra is a list of GwMessage. Bizid "6" messages
     * name galleries to delete; every other bizid names a config task whose whole task or single
     * records are removed, closing any open page that shows them.
     */
    class RevokeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final Serializable revokeExtra = intent.getSerializableExtra("revoke");
            // The list is cast on a worker thread, but all deletion and page closing is posted to
            // the UI thread. The "task.change" broadcast at the end is sent from the worker thread
            // and can therefore go out before the posted deletion has run.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final List list = (ArrayList) revokeExtra;
                    if (CollectionUtil.isNotEmpty(list)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                List<String> galleryIds = new ArrayList<>();
                                for (PubDef.GwMessage message : (List<PubDef.GwMessage>) list) {
                                    String bizId = message.bizId;
                                    // bizId "6" carries a comma separated list of ids in data
                                    if ("6".equals(bizId)) {
                                        if (!TextUtils.isEmpty(message.data)) {
                                            String[] ids = message.data.split(",");
                                            if (ids.length > 0) {
                                                for (int i = 0; i < ids.length; i++) {
                                                    // Ids are merged across every message of the batch
                                                    // without duplicates, e.g. data "a,b" and then "b,c"
                                                    // give [a, b, c], and all of them are deleted in one
                                                    // call after the loop.
                                                    if (!galleryIds.contains(ids[i])) {
                                                        galleryIds.add(ids[i]);
                                                    }
                                                }
                                            }
                                        }
                                        continue;
                                    }
                                    // Config tasks are found by bizid in the local registry. A
                                    // task with no registry entry is skipped; an entry without a
                                    // database path is removed from the registry; a path whose
                                    // file is gone is skipped.
                                    LownerConfigInfo lowerConfigTask = AllConfigTaskInfoHelper.getHelper()
                                            .getLowerConfigTask(bizId);
                                    if (lowerConfigTask == null) {
                                        continue;
                                    }
                                    if (TextUtils.isEmpty(lowerConfigTask.locaDbpath)) {
                                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                        continue;
                                    }
                                    File file = new File(lowerConfigTask.locaDbpath);
                                    if (!file.exists()) {
                                        continue;
                                    }
                                    // Every action other than MISSION_DEL enters this block, but
                                    // only TASK_DEL does work in it; any other action just moves
                                    // to the next message.
                                    if (message.action != PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()) {
                                        // action 15: the whole task is revoked
                                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                                            // Closing runs top-down: the open record page of this
                                            // task first, then the task's list page if it is now
                                            // on top. Whenever the page stack is empty and only
                                            // the map container is left, the map is made visible
                                            // with its default layers.
                                            BaseDetailMgr mgr = pageManager.getCurrentMgr();
                                            if (mgr instanceof ConfigTaskTubanNewDetailMgr) {
                                                if (bizId.equals(((ConfigTaskTubanNewDetailMgr) mgr).getBizId())) {
                                                    ((ConfigTaskTubanNewDetailMgr) mgr).snapBackBtnClick();
                                                    BaseDetailMgr nextMgr = pageManager.getCurrentMgr();
                                                    if (nextMgr instanceof ConfigTaskListMgr
                                                            && bizId.equals(((ConfigTaskListMgr) nextMgr).getBizId())) {
                                                        nextMgr.backBtnClick();
                                                        if (pageManager.getMgrList().size() == 0
                                                                && containerList.size() == 1) {
                                                            contentLayout.setVisibility(View.VISIBLE);
                                                            showDefaultLayers();
                                                        }
                                                    }
                                                    if (pageManager.getMgrList().size() == 0
                                                            && containerList.size() == 1) {
                                                        contentLayout.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            } else if (mgr instanceof ConfigTaskListMgr
                                                    && bizId.equals(((ConfigTaskListMgr) mgr).getBizId())) {
                                                mgr.backBtnClick();
                                                if (pageManager.getMgrList().size() == 0
                                                        && containerList.size() == 1) {
                                                    contentLayout.setVisibility(View.VISIBLE);
                                                    showDefaultLayers();
                                                }
                                            }
                                            // The task's database file and registry entry are
                                            // removed only after its pages were closed, so no open
                                            // page still points at the deleted file.
                                            file.delete();
                                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                                        }
                                        continue;
                                    }
                                    // action 14: single records of the task are revoked
                                    ConfigTaskDao dao = new ConfigTaskHelper(lowerConfigTask.locaDbpath);
                                    // Single records are deleted through a data manager built for
                                    // the table named by the task's first ConfigTaskInfo; a task
                                    // without task info or without fields for that table deletes
                                    // nothing.
                                    List configTaskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                                    if (CollectionUtil.isEmpty(configTaskInfos)) {
                                        continue;
                                    }
                                    Class<TaskField> taskFieldClass = TaskField.class;
                                    String tableName = ((ConfigTaskInfo) configTaskInfos.get(0)).f_tablename;
                                    List taskFields = dao.getTaskFieldsByTableName(taskFieldClass, tableName);
                                    if (!CollectionUtil.isEmpty(taskFields)) {
                                        ConfigTaskDataManager configTaskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(MainActivity.this.context,
                                                lowerConfigTask.locaDbpath, tableName, taskFields);
                                        // Here the record ids come from the JSON in userData (the
                                        // dataIds of GwMassageDetail), not from the
                                        // comma-separated data field that processMessages reads
                                        // for the same action.
                                        GwMassageDetail detail = JSON.parseObject(message.userData,
                                                GwMassageDetail.class);
                                        if (detail != null) {
                                            List<String> dataIds = detail.getDataIds();
                                            if (!CollectionUtil.isEmpty(dataIds)) {
                                                for (String dataId : dataIds) {
                                                    // If the record being deleted is open in the detail
                                                    // page, that page is closed first; the row is then
                                                    // deleted with its dependent data.
                                                    BaseDetailMgr mgr = pageManager.getCurrentMgr();
                                                    if (mgr instanceof ConfigTaskTubanNewDetailMgr
                                                            && dataId.equals(((ConfigTaskTubanNewDetailMgr) mgr).getTubanId())) {
                                                        ((ConfigTaskTubanNewDetailMgr) mgr).snapBackBtnClick();
                                                        if (pageManager.getMgrList().size() == 0
                                                                && containerList.size() == 1) {
                                                            contentLayout.setVisibility(View.VISIBLE);
                                                            showDefaultLayers();
                                                        }
                                                    }
                                                    configTaskDataManager.deleteDataCascadeById(dataId, true);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The gallery deletion result is not checked; a failure only
                                // leaves its reason in errorBuffer.
                                if (galleryIds.size() > 0
                                        && !GalleryImporter.getInstance(MainActivity.this.context)
                                        .deleteGalleries(galleryIds, errorBuffer)) {}
                            }
                        });
                    }
                    Intent changeIntent = new Intent("task.change");
                    changeIntent.putExtra("isAdd", false);
                    // Only the first message's bizid is sent; an empty or missing list sends an
                    // empty bizid.
                    changeIntent.putExtra("bizid",
                            CollectionUtil.isNotEmpty(list) ? ((PubDef.GwMessage) list.get(0)).bizId : "");
                    MainActivity.this.context.sendBroadcast(changeIntent);
                }
            });
        }
    }

    /**
     * Receives "new.msg", which fetchLocationMessages also sends. Messages of type 2 and 3 go to
     * handleTaskMessage, and a type 7 group-dismiss message deletes that group's local chat data;
     * every accepted broadcast then refreshes the message badges.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast tagged with TASK_LAYER_RECIVER_STR 95271 is ignored as a whole,
            // including the badge refresh; a null intent still refreshes the badges.
            if (intent == null || intent.getIntExtra("TASK_LAYER_RECIVER_STR", -1) != 95271) {
                if (intent != null) {
                    List messages = (List) intent.getSerializableExtra("message");
                    if (messages != null) {
                        for (PubDef.GwMessage message : (List<PubDef.GwMessage>) messages) {
                            if (message != null) {
                                // Types 2 and 3 take the same call; inside handleTaskMessage only
                                // type 3 and the DCZF assign action lead to any work.
                                if (message.type == 2) {
                                    handleTaskMessage(message, ActivityCollector.getTopActivity());
                                    continue;
                                }
                                if (message.type == 3) {
                                    handleTaskMessage(message, ActivityCollector.getTopActivity());
                                    continue;
                                }
                                if (message.type == 7
                                        && message.action == PubDef.MessageAction.ACTION_WORK_GROUP_DISMISS.intValue()) {
                                    removeChatMessage(message);
                                }
                            }
                        }
                    }
                }
                if (mapMgr != null) {
                    mapMgr.refreshMsgView();
                }
                if (pageManager.getMessageMgr().isLayoutInStack()) {
                    pageManager.getMessageMgr().refreshMsgView();
                }
            }
        }
    }

    /**
     * Receives "com.woncan.location" fixes from an external receiver. Each fix is stored on the
     * application as a Location with provider "woncan" and is handed to whichever point-taking
     * page is on top.
     */
    class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // lastSyncTime is 0 before the first fix and again after 60 s without one, because
            // locationReportRunnable resets it, so this toast appears at the first connection and
            // after each gap.
            if (lastSyncTime == 0) {
                ToastUtil.showMsg(MainActivity.this.context, "外置定位连接成功！");
            }
            Common.IS_LOCATE_BY_WONCAN = true;
            double latitude = intent.getDoubleExtra("latitude", 0);
            double longitude = intent.getDoubleExtra("longitude", 0);
            double altitude = intent.getDoubleExtra("altitude", 0);
            int locationType = intent.getIntExtra("locationType", 0);
            int accuracy = intent.getIntExtra("accuracy", 0);
            int accuracyAlt = intent.getIntExtra("accuracyAlt", 0);
            int satellitesNum = intent.getIntExtra("satellitesNum", 0);
            lastSyncTime = System.currentTimeMillis();
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAltitude(altitude);
            location.setProvider("woncan");
            // The integer accuracy is divided by 1000 and rounded to two places through
            // accuracyFormat before it becomes the Location accuracy; for example 1234 becomes
            // 1.23.
            location.setAccuracy(Float.parseFloat(accuracyFormat.format(accuracy / (float) 1000)));
            surveyApp.setWoncanlocation(location);
            // IS_LOCATE_BY_WONCAN was set true a few lines earlier, so this check rests only on
            // whether a page is open; the raw fix values go to the cloud, config-task drawing or
            // snap drawing page if one of them is on top.
            if (Common.IS_LOCATE_BY_WONCAN && pageManager.hasMgr()) {
                BaseDetailMgr mgr = pageManager.getCurrentMgr();
                if (mgr instanceof NewCloudMgr2) {
                    ((NewCloudMgr2) mgr).setWoncan(latitude, longitude, altitude, locationType, accuracy, accuracyAlt, satellitesNum);
                } else if (mgr instanceof ConfigTaskPlotAreaMgr) {
                    ((ConfigTaskPlotAreaMgr) mgr).setWoncan(latitude, longitude, altitude, locationType, accuracy, accuracyAlt, satellitesNum);
                } else if (mgr instanceof PlotAreaMgr) {        //绘制图斑时
                    ((PlotAreaMgr) mgr).setWoncan(latitude, longitude, altitude, locationType, accuracy, accuracyAlt, satellitesNum);
                }
            }
        }
    }
    // endregion Receiver

    private static final String CLOUD_SHAPE_WKT = "cloud_shape_wkt";
    /**
     * Static join-point parts built once by initJoinPoints from the static initializer; each
     * request*Permission method makes its runtime join point from one of them.
     */
    private static JoinPoint.StaticPart locationJoinPoint;
    private static JoinPoint.StaticPart backgroundLocationJoinPoint;
    private static JoinPoint.StaticPart cameraJoinPoint;
    private static JoinPoint.StaticPart recordAudioJoinPoint;
    /**
     * Permission annotations read by reflection the first time each request method runs, then
     * reused from these fields.
     */
    private static Annotation locationAnnotation;
    private static Annotation backgroundLocationAnnotation;
    private static Annotation cameraAnnotation;
    private static Annotation recordAudioAnnotation;
	/**
	 * Size of the batch that processMessages is working through; updateLoadProgress ends the batch
	 * when the counted message index reaches it.
	 */
	public static int downloadStep;
	/**
	 * False while syncInterestPoints is loading favorites, which makes onIntersetClick refuse to
	 * open the favorites page; the static initializer starts it at true.
	 */
	public static boolean favoritesSynced;
    /**
     * Screen density read in onCreate and kept static so other classes can read it without an
     * activity.
     */
    public static int densityDpi;
    public static int currentState;
	private FrameLayout frameLayout;
	private MessageDialog dialog;
	/**
	 * Payloads of the last onNewIntent, together with cloudId, the msgId in currentTaskCode,
	 * chatType, personal and workGroup; onBackPressed uses them to tell whether back should return
	 * to the chat or cloud list activity.
	 */
	private Gallery gallery;
	private TaskDczfPrj dczfProject;
	private TaskDczfTb dczfTable;
	private ConfigTaskInfo configTaskInfo;
	private ConfigTaskTuban configTaskTuban;
	private List<Media> mediaList;
	private String cloudId;
	private int selectedIndex;
	private ConfirmDialog accountDialog;
	private int mediaType;
	private int chatType;
	private boolean isWarp;
	private int retryTimes;
	/**
	 * Sum of count over the messages handed to loadMessages; it is compared with autoLoadNum and
	 * is the maximum of the progress dialog.
	 */
	private int totalMessageCount;
	/**
	 * Time of the last external fix, or 0 when none arrived in the last minute.
	 */
	private long lastSyncTime;
	public PageManager pageManager;
	private CloudShapeReceiver cloudReceiver;
	private RefreshReceiver refreshReceiver;
	private ActivityResultReceiver activityResultReceiver;
	/**
	 * Credentials read from preferences by autoLogin for its background login call.
	 */
	private PubDef.GwLoginInfo loginInfo;
	/**
	 * Sum of count over the messages already finished in the current batch; it is the progress
	 * value shown by updateLoadProgress.
	 */
	private int baseProgress;
    /**
     * Despite its type this receiver handles connectivity changes; it is registered in
     * registerBroadcasts and removed in onDestroy.
     */
    private RefreshReceiver connectivityReceiver;
    /**
     * Time of the last download progress update for large messages, used to limit updates to one
     * per 2 s.
     */
    private long lastProgressTime;
	/**
	 * Number of messages of the current batch already counted through countMessage.
	 */
	private int messageIndex;
	private InterestBean interestBean;
	private SizedDialog sizedDialog;
    /**
     * 定时轮询云查询结果
     */
    private Handler cloudPollHandler;

    /**
     * 定时轮询云查询结果
     */
    private Handler cloudResultHandler;
	/**
	 * Thread whose looper runs cloudPollTask; releaseResources interrupts it.
	 */
	private Thread looperThread;
    /**
     * Written by both startLooperThread and startMessageThread, so it holds the looper of
     * whichever of the two threads prepared last.
     */
    private Looper looper;
	private MsgRefreshReceiver msgRefreshReceiver;
	private HomeReceiver homeReceiver;
    private MessageReceiver newMsgReceiver;
    private RevokeReceiver revokeMsgReceiver;
	private TaskLayerReceiver taskChangeReceiver;
	private BackPressReceiver backReceiver;
    private SyncReceiver externalLocationReceiver;
	/**
	 * Collects the RxJava subscriptions of this activity so releaseResources can dispose them
	 * together.
	 */
	private CompositeDisposable disposables;
	private Context context;
	private SurveyApp surveyApp;
	private ViewGroup contentLayout;
	private ViewGroup rootLayout;
	private MapMgr mapMgr;
	private MapView mapView;
    private ViewGroup mapContainer;
    private LocationOverlay locationTracker;
	private ProgressDialog progressDialog;
	/**
	 * Time of the last back press on the bare map, used for the press-twice-to-exit check.
	 */
	long lastBackPressTime = 0L;
    /**
     * Stack of full-screen containers, with the map container always at the bottom; onBackPressed
     * pops it when no page manager is open.
     */
    List<ViewGroup> containerList = new ArrayList<>();
	/**
	 * Message ids that handler message 2 confirms to the server when non-empty.
	 */
	private StringBuffer logBuffer = new StringBuffer();
    /**
     * Mission ids sent with the "source.mission.del" broadcast from handler message 2.
     */
    private ArrayList<String> missionIds = new ArrayList<>();
    private List<Task> taskList = new ArrayList<>();
	/**
	 * Result of the last area switch or login attempt; handler messages 3 and 101 read it after
	 * the worker has stored it.
	 */
	private boolean requestSucceeded = false;
    /**
     * 错误信息日志
     */
    private StringBuffer errorBuffer = new StringBuffer();
    private StringBuffer resultBuffer = new StringBuffer();
	private boolean busy = false;
	/**
	 * Height of the content frame at the last layout pass; onGlobalLayout sends the difference
	 * from it.
	 */
	private int lastContentHeight = 0;
	private boolean dialogPending = false;
	private boolean autoRefresh = true;
	private int navBarHeight = 0;
    private boolean hasNavBar = false;
	private long lastBackgroundTime = 0L;
    /**
     * Start of the current background period, or 0 while in the foreground; onlineCheckRunnable
     * ends the app once it is more than 20 minutes old.
     */
    private long backgroundStartTime = 0;
    private final int permissionRequestCode = 1001;
    /**
     * Errors gathered across one processMessages batch; recordTaskLoad shows them in one toast at
     * the end of the batch and clears them.
     */
    private StringBuffer messageBuffer = new StringBuffer();
    private String backgroundLocationPermission = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Runtime permissions this screen works with; location is requested through
     * requestLocationPermission in onCreate.
     */
    protected String[] permissions = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"
    };
    /**
     * True while a page opened by onNewIntent from a chat or cloud list is on top; onBackPressed
     * then returns to that activity and onResume leaves the main page hidden.
     */
    private boolean hasPendingIntentData;
    /**
     * Set from the intent extra BUNDLE_CLOUD_LIST; it chooses whether back returns to the cloud
     * list or to the chat.
     */
    private boolean fromCloudList;
	private String currentTaskCode;
	private DecimalFormat decimalFormat;
    /**
     * Two-decimal format used to round the external receiver's accuracy.
     */
    private DecimalFormat accuracyFormat = new DecimalFormat("##0.00");
	private boolean hasGps;
	private String selectedTaskName;
	private Personal personal;
	private WorkGroup workGroup;
	/**
	 * Decides whether processMessages shows the progress dialog and whether updateLoadProgress
	 * updates it; loadMessages sets it before each batch.
	 */
	private boolean showsLoadProgress;
	private boolean isLocate;
	private int renewType;
	/**
	 * Stops showResultDialog from stacking a second dialog until the first is confirmed.
	 */
	private boolean resultDialogShowing;
	private boolean isSyncFinish;
    /**
     * Guards autoLogin against overlapping runs; cleared by handleLoginResult or on each early
     * failure inside autoLogin.
     */
    private boolean isLocked;
    /**
     * Set when onNewIntent opened an interest point; back then returns to
     * InterestGroupDetailActivity with interestBean.
     */
    private boolean hasInterest;
    /**
     * Set when onNewIntent hid the main page that was on top; onResume shows it again from its
     * stack once no intent data is pending.
     */
    private boolean mainPageHidden;
    /**
     * Taken from the intent: 0 opens a cloud query detail page and 1 a cloud analysis detail page.
     */
    private int analyseType;
    private String extraValue;
    private int curIndex = 0;
    private long lastBackTime = 0L;
    private int unsubmittedCount;
    private int rootViewHeight;
    private UploadProgressDialog uploadProgressDialog;
    private int visibleHeight;
    private int screenHeight;
    private boolean isKeyboardShown;
    private int keyboardHeight;
    /**
     * Version returned with the EUMN.DB download path; it is written into the downloaded database
     * so the next check sends it.
     */
    private int remoteDbVersion;
    private int retryCount = 0;
    private boolean isRunning = false;
    // 加载进度弹窗相关
    private UploadProgressDialog dialogView;
	private boolean isFirst = true;
	private int currentIndex;
    private int lastVisibleHeight;
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    /**
     * Business list filled from the server and saved locally by loadServerData and autoLogin.
     */
    private List<TaskBiz> taskBizList = new ArrayList<TaskBiz>();
    private List<TaskPrj> taskPrjList = new ArrayList<TaskPrj>();
    private List<LandGradeEntity> landGradeList = new ArrayList<>();
    /**
     * Region database version and URL from getRegionDbInfoFromServer; checkRegionDb compares the
     * version with the local info file.
     */
    private PubDef.VersionEntity versionInfo = new PubDef.VersionEntity();
	Runnable refreshRunnable;
	Runnable syncRunnable;
	Runnable pollRunnable;
    Runnable startupRunnable;
    Runnable checkRunnable;
    Runnable timeoutRunnable;
    Runnable pendingRunnable;
    Runnable delayedRunnable;
    Runnable scheduledRunnable;
    Runnable postedRunnable;
    Runnable queuedRunnable;
	Runnable pendingTask;
	Runnable delayedTask;
	Runnable scheduledTask;
	Runnable queuedTask;
    Runnable deferredTask;
    Runnable mainRunnable;
    Runnable subRunnable;

    /**
     * Runs on the looper thread started by startLooperThread. While analysing queries exist and
     * the user is online with a network, it fetches server results, downloads a db or pdf for each
     * one known locally, imports or records them, reports the finished ids and notifies the pages.
     */
    Runnable cloudPollTask = new Runnable() {
        @Override
        public void run() {

            long startTime = System.currentTimeMillis();

            //存在分析中的云查询，且在线登录、网络已连接
            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT && CloudDbManager.getInstance(context).hasAnalysingCloud(errorBuffer)
                    && surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {

                List<CloudService> cloudServices = new ArrayList<>();
                // getCloudResult fills cloudServices with the queries the server has finished.
                if (surveyApp.getSurveyLogic().getCloudResult(cloudServices, errorBuffer)) {
                    Log.i("haha", "main getCloudResult");
                    if (cloudServices != null && cloudServices.size() > 0) {
                        List<CloudService> cloudServicesSucc = new ArrayList<>();
                        List<CloudService> cloudServicesSuccPdf = new ArrayList<>();

                        for (CloudService cloud : cloudServices) {
                            // 本地存在该云查询
                            if (CloudDbManager.getInstance(context).isExistCloudId(cloud.id, errorBuffer)) {
                                if (!ConnectUtil.isNetworkConnected(context)) {
                                    continue;
                                }

                                // typeMark 1 marks an analysis whose result is a pdf stored under
                                // the user's cloud pdf folder by request id and query id; any
                                // other value downloads a result db into CLOUD_TEMP_PATH.
                                if (cloud.typeMark == 1) {
                                    //下载云查询结果Pdf
                                    String localPath = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator
                                            + "pdf" + File.separator + cloud.requestId + File.separator + cloud.id + File.separator;
                                    String bh = cloud.bh;
                                    // A numeric bh lower than the last local analysis number plus
                                    // 2 gets an "NO." prefix. Example: last number 5, bh "6" gives
                                    // "NO.6" because 6 < 7, while bh "7" stays "7"; the file is
                                    // then named bh + tag + "p.pdf".
                                    if (StringUtil.isNumeric(cloud.bh) && Integer.valueOf(cloud.bh) < CloudDbManager.getInstance(context.getApplicationContext()).getLastAnalyseBh(errorBuffer) + 2) {
                                        bh = "NO." + cloud.bh;
                                    }
                                    String fileName = bh + cloud.tag + "p.pdf";
                                    // A failed download only adds a line break to errorBuffer; the
                                    // query is left out of this pass's import and report.
                                    if (!surveyApp.getSurveyLogic().downloadCloudAnalysePdf(localPath, fileName, 1, cloud.requestId, cloud.tag, errorBuffer)) {
                                        errorBuffer.append("\n");
                                    } else {
                                        cloud.pdfPath = localPath + fileName;
                                        cloudServicesSuccPdf.add(cloud);
                                    }
                                } else {
                                    //下载云查询结果db
                                    if (surveyApp.getSurveyLogic().downloadCloudResult(cloud.id, cloud.url, errorBuffer)) {
                                        Log.i("haha", "main downloadCloudResult " + cloud.id);
                                        cloudServicesSucc.add(cloud);
                                    }
                                }
                            }
                        }

                        //导入云查询数据,pdf不用导入
                        for (int i = cloudServicesSucc.size() - 1; i >= 0; i--) {
                            CloudService cloud = cloudServicesSucc.get(i);
                            //判断是否存在云查询结果文件
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloud.id + ".db")) {
                                cloudServicesSucc.remove(cloud);
                                errorBuffer.append(cloud.id + ".db not exist!").append("\n");
                                continue;
                            } else {
                                try {
                                    //判断云查询结果文件是否为空，为空则置为失败
                                    long fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloud.id + ".db");
                                    // An empty file marks the query failed (state 3) and
                                    // broadcasts its id, but the entry stays in cloudServicesSucc,
                                    // so its id is still reported to the server below.
                                    if (fileSize == 0) {
                                        cloud.state = 3;
                                        Log.e("MainActivity", "run: 获取到的db文件大小为0");
                                        if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(cloud, errorBuffer)) {
                                            Log.e("haha", "run: " + errorBuffer);
                                        }
                                        Intent intent = new Intent("new.cloud.result");
                                        List<String> ids = new ArrayList<>();
                                        ids.add(cloud.id);
                                        intent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
                                        sendBroadcast(intent);
                                        continue;
                                    }
                                } catch (IOException e) {
                                    cloudServicesSucc.remove(cloud);
                                    errorBuffer.append("获取" + cloud.id + "db文件大小失败：" + e.getMessage()).append("\n");
                                    continue;
                                }
                            }

                            String cloudResultPath = SurveyApp.CLOUD_TEMP_PATH
                                    + File.separator + cloud.id + ".db";
                            // The db is imported against the cloud node list; an import failure
                            // drops the query from the report.
                            if (!CloudDbManager.getInstance(context).importCloudFromDownload(surveyApp.getCloudNodeList(), cloudResultPath, errorBuffer)) {
                                cloudServicesSucc.remove(cloud);
                                continue;
                            }
                        }

                        //导入云分析服务pdf
                        for (int i = cloudServicesSuccPdf.size() - 1; i >= 0; i--) {
                            CloudService cloud = cloudServicesSuccPdf.get(i);
                            // Pdf results are not imported; the local record only gets the pdf
                            // path and a new state.
                            if (!FileUtil.isFileExist(cloud.pdfPath)) {
                                cloudServicesSuccPdf.remove(cloud);
                                errorBuffer.append(cloud.id).append(" pdf not exist!").append("\n");
                                continue;
                            } else {
                                try {
                                    long fileSize = FileUtil.getFileSize(cloud.pdfPath);
                                    if (fileSize == 0) {
                                        cloud.state = 3;
                                        Log.e("haha", " 获取到的pdf文件大小为0");
                                        if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(cloud, errorBuffer)) {
                                            Log.e("haha", "run: " + errorBuffer);
                                        }
                                        Intent intent = new Intent("new.cloud.result");
                                        List<String> ids = new ArrayList<>();
                                        ids.add(cloud.id);
                                        intent.putStringArrayListExtra("ids", (ArrayList<String>) ids);
                                        sendBroadcast(intent);
                                        continue;
                                    }
                                } catch (IOException e) {
                                    cloudServicesSuccPdf.remove(cloud);
                                    errorBuffer.append("获取" + cloud.id + " pdf文件大小失败：" + e.getMessage()).append("\n");
                                    continue;
                                }
                            }
                            // A usable pdf path marks the query done (state 1) through
                            // updateCloud, and a failed update drops it from the report; without a
                            // path the query is marked failed.
                            if (!TextUtils.isEmpty(StringUtil.getString(cloud.pdfPath, "null", ""))) {
                                cloud.state = 1;
                                if (!CloudDbManager.getInstance(context).updateCloud(cloud, errorBuffer)) {
                                    cloudServicesSuccPdf.remove(cloud);
                                    continue;
                                }
                            } else {
                                cloud.state = 3;
                                if (!CloudDbManager.getInstance(context).updateCloudAnalyzeState(cloud, errorBuffer)) {
                                    Log.e("haha", "run: " + errorBuffer);
                                }
                            }
                        }

                        //导入成功的通知服务器
                        List<String> cloudIds = new ArrayList<>();
                        // Ids from both the db and the pdf lists go into one report and one
                        // broadcast.
                        for (CloudService cloud : cloudServicesSucc) {
                            cloudIds.add(cloud.id);
                        }
                        for (CloudService cloud : cloudServicesSuccPdf) {
                            cloudIds.add(cloud.id);
                        }
                        if (cloudIds != null && cloudIds.size() > 0) {
                            //判断网络是否连接
                            if (!ConnectUtil.isNetworkConnected(context)) {
                                errorBuffer.append("当前网络连接不可用，请打开网络后再重试！").append("\n");
                            }

                            //通知服务器已经获取到的云查询结果
                            if (!surveyApp.getSurveyLogic().reportCloud(cloudIds, errorBuffer)) {

                            }

                            // The result dialog has to be built on the UI thread; showResultDialog
                            // shows at most one at a time.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResultDialog();
                                }
                            });

                            Intent intent = new Intent("new.cloud.result");
                            intent.putStringArrayListExtra("ids", (ArrayList<String>) cloudIds);
                            sendBroadcast(intent);
                        }
                    }
                }
            }

            // Passes are spaced about 2 s from start to start: a pass that took 500 ms waits 1500
            // ms, and a pass longer than 2 s is posted again at once.
            long endTime = System.currentTimeMillis();
            if (endTime - startTime > 2000) {
                cloudPollHandler.post(this);
            } else {
                cloudPollHandler.postDelayed(this, 2000 - (endTime - startTime));
            }
        }
    };

    /**
     * The first run happens on the thread started by startSyncThreads; every later run is posted
     * to the main handler every 60 s. Once the login is no longer online nothing reposts it, and
     * the checks stop.
     */
    Runnable onlineCheckRunnable = new Runnable() {
        @Override
        public void run() {

            if (surveyApp.isOnlineLogin()) {
                //自动确认在线
                if (ConnectUtil.isNetworkConnected(MainActivity.this) && !PhoneUtil.isBackground(MainActivity.this)) {
                    if (surveyApp.isCanContinueSendRequest()) {
                        surveyApp.getSurveyLogic().isOnLine(UpdateApkUtil.getVersionName(MainActivity.this), errorBuffer);
                    }
                }

                // Rescheduling comes before the background check, so the schedule stays in place
                // even on the run that ends the app.
                handler.postDelayed(this, 60 * 1000);

                //处理应用后台运行20分钟后自动退出应用
                if (PhoneUtil.isBackground(MainActivity.this)) {
                    // The background period starts at the first check that finds the app in the
                    // background, so with checks 60 s apart the exit happens between 20 and 21
                    // minutes after the app went to the background.
                    if (backgroundStartTime == 0) {
                        backgroundStartTime = System.currentTimeMillis();
                    }

                    long backgroundTime = System.currentTimeMillis() - backgroundStartTime;

                    //20分钟自动退出应用
                    if (backgroundTime > 20 * 60 * 1000) {
                        // Ending the app finishes every collected activity and stops location
                        // before the application-level teardown.
                        ActivityCollector.finishAll();
                        surveyApp.stopGaodeLocation();
                        surveyApp.onAppDestory();
                    }


                } else {
                    // Any check in the foreground restarts the 20-minute count from zero.
                    backgroundStartTime = 0;
                }
            }
        }
    };

    /**
     * 定时检查视频请求是否失败
     */
    Runnable videoRequestCheckRunnable = new Runnable() {
        @Override
        public void run() {

            // Rescheduling first keeps the 60 s check alive even when the body returns early or
            // fails.
            handler.postDelayed(this, 60 * 1000);

            //如果已经有提示框，不再分析业务；直到用户点击弹出框
            if (dialog == null || !dialog.isShowing()) {
                boolean isNeedShowDialog = false;
                VideoRequest videoRequest = new VideoRequest();
                //查询是否有请求异常
                if (VideoRequestManager.getInstance(MainActivity.this).getLatestRequest(videoRequest, errorBuffer)) {
                    long currentTime = System.currentTimeMillis();
                    if (!TextUtils.isEmpty(videoRequest.requestTime) && !videoRequest.requestTime.equals("null")) {
                        long requestTime = Long.parseLong(videoRequest.requestTime);
                        if (currentTime - requestTime > 60 * 1000) {
                            isNeedShowDialog = true;
                        }
                    }
                }
                if (isNeedShowDialog) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is kept in the dialog field, so later checks skip their
                            // work while it is on screen.
                            dialog = new MessageDialog(context, "视频请求失败！", "任务：" + videoRequest.bizName + "\n编号：" + videoRequest.tubanNumber);
                            dialog.show();
                            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                            params.width = getWindowManager().getDefaultDisplay().getWidth();
                            dialog.getWindow().setAttributes(params);
                            dialog.setLeftButtonText("");
                            dialog.setRightButtonText("知道了");
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setDialogClickListener(new MessageDialog.DialogClickListener() {
                                @Override
                                public void onLeftButtonClick() {

                                }

                                @Override
                                public void onRightButtonClick() {
                                    dialog.dismiss();
                                    // Confirming removes the request from storage, so the same
                                    // failure is not reported again, and resets the video icon
                                    // when the video page is visible.
                                    VideoRequestManager.getInstance(MainActivity.this).removeRequest(videoRequest.id, errorBuffer);
                                    if (pageManager.getVideoMgr().isVisible()) {
                                        pageManager.getVideoMgr().resetVideoIcon();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    };

    /**
     * Runs once from startSyncThreads. It looks up the saved task_permission code in the server's
     * application list; at the first match it clears the permission when the application is
     * disabled (status "0" or permission "false") and always stores that application's video and
     * photo limit.
     */
    Runnable taskPermissionRefreshRunnable = new Runnable() {
        @Override
        public void run() {

            SharedPreferences share = getSharedPreferences("user", Context.MODE_PRIVATE);
            String taskPermission = share.getString("task_permission", "");
            List<AppChooseBean> appList = new ArrayList<>();
            if (surveyApp.getSurveyLogic().getApplication(appList, new StringBuffer())) {
                for (int i = 0; i < appList.size(); i++) {
                    if (taskPermission.equals(appList.get(i).applicationCode)) {
                        SharedPreferences.Editor editor = share.edit();
                        if ("0".equals(appList.get(i).status) || "false".equals(appList.get(i).permission)) {
                            // Putting null removes the key, so later reads of task_permission fall
                            // back to their defaults.
                            editor.putString("task_permission", null);
                        }
                        //保存视频照片最大数量
                        editor.putString("CONFIG_VIDEO_PHOTO_MAX_NUM", appList.get(i).videoPhotoMaxNum);

                        editor.commit();
                        break;
                    }
                }
            }
        }
    };

    /**
     * 同步最新位置信息
     */
    Runnable locationReportRunnable = new Runnable() {
        // First run on the thread from startSyncThreads, then every 60 s on the main handler. The
        // position is reported in degrees made from the E6 integers, e.g. 29563000 becomes 29.563.
        @Override
        public void run() {

            if (!surveyApp.getIsRunInBackground() && locationTracker != null && locationTracker.getLastLocation() != null) {
                //上报定位信息
                surveyApp.getSurveyLogic().reportLocation(locationTracker.getLastLocation().getLongitudeE6() * 1.0 / 1e6,
                        locationTracker.getLastLocation().getLatitudeE6() * 1.0 / 1e6, errorBuffer);
            }

            // Without an external fix for over 60 s the external source is switched off and
            // lastSyncTime reset, so SyncReceiver greets the next fix with its toast again.
            if (System.currentTimeMillis() - lastSyncTime > 60 * 1000) {
                Common.IS_LOCATE_BY_WONCAN = false;
                lastSyncTime = 0;
            }

            // Location messages are fetched on every tick, on the thread that runs this tick.
            fetchLocationMessages();
            handler.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * 定时检查分析中的云查询结果
     */
    Runnable cloudTimeoutCheckTask = new Runnable() {
        // Runs on the looper thread started by startMessageThread, every 5 minutes start to start
        // with the same spacing rule as cloudPollTask. It compares the locally analysing queries
        // with the server's finished list and lets markTimedOutServices fail the stale ones.
        @Override
        public void run() {

            long startTime = System.currentTimeMillis();

            if (CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT) {
                ArrayList<CloudService> cloudServices = new ArrayList<>();
                //存在分析中的云查询，且在线登录、网络已连接
                if (CloudDbManager.getInstance(context).getAnalysingCloud(cloudServices, errorBuffer)
                        && CollectionUtil.isNotEmpty(cloudServices) && surveyApp.isOnlineLogin()
                        && ConnectUtil.isNetworkConnected(context)) {
                    ArrayList<CloudService> cloudServicesServer = new ArrayList<>();
                    if (surveyApp.getSurveyLogic().getCloudResult(cloudServicesServer, errorBuffer)) {
                        markTimedOutServices(cloudServices, cloudServicesServer);
                    }
                }
            }

            long endTime = System.currentTimeMillis();
            if (endTime - startTime > 5 * 60 * 1000) {
                cloudResultHandler.post(this);
            } else {
                cloudResultHandler.postDelayed(this, 5 * 60 * 1000 - (endTime - startTime));
            }
        }
    };

    /**
     * Main-thread handler, bound to the main looper because the field is initialised on that
     * thread. Workers send it codes: 2 message state, 3 area switch result, 4 save task layers, 16
     * locate, 17 intro popup, 101 login result, 104 and 105 save downloaded lists.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == 2) {
                //刷新消息列表
                pageManager.getMainMgr().refreshMessage();

                // The obj of message 2 is "action#taskCode"; the action picks the broadcast, and
                // any non-empty state also opens UpdateTaskActivity with the whole string.
                String state = (String) message.obj;

                if (!state.equals("")) {

                    String action = state.split("#")[0];
                    if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REVOKE))) //任务撤回
                    {
                        Intent intent = new Intent("mission.revoke");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_ASSIGN)))//任务指派
                    {
                        Intent intent = new Intent("mission.new");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_REPROOF)))//任务重新举证
                    {
                        Intent intent = new Intent("mission.state.change");
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_MISSION_DEL))) {
                        Intent intent = new Intent("source.mission.del");
                        // For the two delete actions the state must contain a '#', because the
                        // part after it is read as the task code.
                        String taskCode = state.split("#")[1];
                        intent.putExtra("taskcode", taskCode);
                        intent.putStringArrayListExtra("missionIds", missionIds);
                        sendBroadcast(intent);
                    } else if (action.equals(String.valueOf(PubDef.MessageAction.ACTION_TASK_DEL))) {
                        Intent intent = new Intent("source.task.del");
                        String taskCode = state.split("#")[1];
                        intent.putExtra("taskcode", taskCode);
                        sendBroadcast(intent);
                    }
                    //打开任务更新页面
                    Intent intentHanded = new Intent(MainActivity.this, UpdateTaskActivity.class);
                    intentHanded.putExtra("state", state);
                    startActivity(intentHanded);

                }

                if (logBuffer.toString().length() > 0) {
                    surveyApp.getSurveyLogic().confirmMessage(logBuffer.toString(), errorBuffer);
                }
            } else if (message.what == 3) //区域切换
            {
                progressDialog.dismiss();
                // The failure toast is suppressed while requestSucceeded is set.
                if (!requestSucceeded) {
                    // The reason is errorBuffer as left by switchArea.
                    ToastUtil.showMsg(context, "区域切换失败！---" + errorBuffer.toString());
                }
            } else if (message.what == 4) {
                // Message 4 saves taskList as the task layer list; a missing store or a failed
                // save shows an alert.
                if (TaskLayerStore.getInstance(context) == null ||
                        !TaskLayerStore.getInstance(context).saveTasks(taskList, errorBuffer)) {
                    AlertUtil.show(context, "保存图层信息失败：" + errorBuffer);
                }

            } else if (message.what == 16) {
                // Locating starts only if fine location was granted by then; message 16 is sent
                // one second after initUserData.
                if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    mapMgr.setLocate(-1);
                }
            } else if (message.what == 17) {
                showIntroPopup(contentLayout.getRootView());
            } else if (message.what == 101) {
                handleLoginResult();
            } else if (message.what == 104) {
                // Messages 104 and 105 store lists that a worker thread loaded into the
                // application or into landGradeList.
                if (UserDbManager.getInstance(context) == null ||
                        !UserDbManager.getInstance(context).saveImageSourceListToDb(surveyApp.getImageSourceList(), errorBuffer)) {
                    AlertUtil.show(context, "保存影像数据源信息失败：" + errorBuffer);
                }
            } else if (message.what == 105) {
                if (UserDbManager.getInstance(context) == null ||
                        !UserDbManager.getInstance(context).saveLandGradeLabelListToDb(landGradeList, errorBuffer)) {
                    AlertUtil.show(context, "保存耕地等别标注信息失败：" + errorBuffer);
                }
            }
        }
    };

	static {
		// The join points must exist before any request*Permission method runs, including the
		// location request made in onCreate.
		initJoinPoints();
		// Favorites count as synced until syncInterestPoints starts.
		favoritesSynced = true;
	}

    /**
     * Called when a notification, chat or list reopens this activity. The first payload found
     * wins, in this order: gallery, DCZF project and table, config task and record, cloud id,
     * interest point. Each payload branch stores where it came from, hides the main page if it was
     * on top, clears the map layers and opens the matching detail page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("hh", "Main onNewIntent: ");

        gallery = (Gallery) intent.getSerializableExtra("gallery");

        dczfProject = (TaskDczfPrj) intent.getSerializableExtra("taskDczfPrj");
        dczfTable = (TaskDczfTb) intent.getSerializableExtra("taskDczfTb");

        configTaskInfo = (ConfigTaskInfo) intent.getSerializableExtra("taskTaskInfo");
        configTaskTuban = (ConfigTaskTuban) intent.getSerializableExtra("taskTaskTuban");
        mediaList = (List<Media>) intent.getSerializableExtra("onlineMedias");

        cloudId = intent.getStringExtra("cloudid");
        analyseType = intent.getIntExtra("analyseType", 0);


        fromCloudList = intent.getBooleanExtra("BUNDLE_CLOUD_LIST", false);

        InterestBean.InterestPointBean interestPoint = (InterestBean.InterestPointBean) intent.getSerializableExtra("interestPoint");

        if (gallery != null) {
            hasPendingIntentData = true;

            currentTaskCode = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            // Remembered so that onResume can bring the main page back after the detail page is
            // left.
            mainPageHidden = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (mainPageHidden) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            // All map layers are turned off before a detail page covers the map.
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getSnapDetailMgr().showLayout(gallery, true, false, isOnline, canCancel, shareId, userTarget, currentTaskCode);
        } else if (dczfProject != null && dczfTable != null) {
            hasPendingIntentData = true;

            currentTaskCode = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            mainPageHidden = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (mainPageHidden) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getDailyTaskPrjTbDetailMgr().showLayout(dczfProject, dczfTable, false, isOnline, canCancel, shareId, userTarget, currentTaskCode, null, null, false);
        } else if (configTaskInfo != null && configTaskTuban != null) {
            hasPendingIntentData = true;

            currentTaskCode = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            mainPageHidden = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (mainPageHidden) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean isOnline = intent.getBooleanExtra("isOnline", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            String userTarget = intent.getStringExtra("userTarget");
            showMapLayers(false, false, false, false, false, false, false, false, false, false);
            pageManager.getConfigTaskTubanNewDetailMgr().showLayout(configTaskInfo, configTaskTuban, false, isOnline, configTaskInfo.isTaskTemplate3(), mediaList, canCancel, shareId, userTarget, currentTaskCode);
        } else if (!TextUtils.isEmpty(cloudId)) {
            hasPendingIntentData = true;

            currentTaskCode = intent.getStringExtra("msgId");
            chatType = intent.getIntExtra("chatType", 0);
            personal = (Personal) intent.getSerializableExtra("personal");
            workGroup = (WorkGroup) intent.getSerializableExtra("workGroup");
            mainPageHidden = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (mainPageHidden) {
                pageManager.getMainMgr().hiddenLayout();
            }

            boolean canAccept = intent.getBooleanExtra("canAccept", false);
            boolean canCancel = intent.getBooleanExtra("canCancel", false);
            String shareId = intent.getStringExtra("shareId");
            // Type 0 opens a query detail page. The tags of all services are joined, and the first
            // tag family found decides the page: the basic and thematic tags must match a service
            // exactly, while the advanced ones match by substring. Detail setup runs once for each
            // matching service.
            if (analyseType == 0) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                // A failed load only shows a toast; the page is still opened with whatever the
                // root holds.
                if (!CloudDbManager.getInstance(context).getRootCloudQueryFromDbByRequestId(root, errorBuffer)) {
                    ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                }


                StringBuilder builder = new StringBuilder();
                for (CloudService service : root.getCloudServices()) {
                    builder.append(service.tag);
                }
                String tags = builder.toString();
                if (tags.contains("重庆基础")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("重庆基础".equals(root.getCloudServices().get(i).tag)) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, service, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskCode);
                        }
                    }
                } else if (tags.contains("重庆高级")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if (root.getCloudServices().get(i).tag.contains("重庆高级")) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudVipDetailNewMgr().showLayout();
                            pageManager.getCloudVipDetailNewMgr().setData(root, service, CloudMod.Normal, root.getName(), canAccept, canCancel, shareId, currentTaskCode);
                        }
                    }
                } else if (tags.contains("基础查询")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("基础查询".equals(root.getCloudServices().get(i).tag)) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, service, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskCode);
                        }
                    }
                } else if (tags.contains("专题")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if ("专题".equals(root.getCloudServices().get(i).tag)) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudServiceDetailMgr().showLayout();
                            pageManager.getCloudServiceDetailMgr().setData(root, service, CloudMod.Normal, null, canAccept, canCancel, shareId, currentTaskCode);
                        }
                    }
                } else if (tags.contains("高级查询")) {
                    for (int i = 0; i < root.getCloudServices().size(); i++) {
                        if (root.getCloudServices().get(i).tag.contains("高级查询")) {
                            CloudService service = new CloudService();
                            service.id = root.getCloudServices().get(i).id;
                            if (!CloudDbManager.getInstance(context).getCloudQuerysFromDbById(service, errorBuffer)) {
                                ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                            }
                            pageManager.getCloudVipDetailNewMgr().showLayout();
                            pageManager.getCloudVipDetailNewMgr().setData(root, service, CloudMod.Normal, root.getName(), canAccept, canCancel, shareId, currentTaskCode);
                        }
                    }
                }


            } else if (analyseType == 1) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(cloudId);
                if (!CloudDbManager.getInstance(context).getRootCloudAnalyseFromDbByRequestId(root, errorBuffer)) {
                    ToastUtil.showMsg(context, "获取云查询失败！" + errorBuffer.toString());
                }
                pageManager.getCloudAnalyseDetailMgr().showLayout();
                pageManager.getCloudAnalyseDetailMgr().setData(root, canAccept, canCancel, shareId, currentTaskCode);
            }

        } else if (interestPoint != null) {
            hasInterest = true;
            interestBean = (InterestBean) intent.getSerializableExtra("interestBean");

            mainPageHidden = pageManager.getCurrentMgr() == pageManager.getMainMgr();
            if (mainPageHidden) {
                pageManager.getMainMgr().hiddenLayout();
            }

            // An open favorites list is closed before the point is shown, so back from the point
            // returns through InterestGroupDetailActivity.
            if (pageManager.getInterestMgr().isLayoutInStack()) {
                pageManager.getInterestMgr().backBtnClick();
            }

            showMapLayers(false, false, false, false, false, false, false, false, false, false);

            pageManager.getInterestPointMgr().showInterestPoint(interestPoint);
        } else {
            // An intent without any payload clears both pending flags and restores the default
            // layers.
            hasPendingIntentData = false;
            hasInterest = false;

            super.onNewIntent(intent);
            showDefaultLayers();
        }

        // Runs for every new intent, whatever branch was taken above.
        openContactsFromNotify(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map licence is registered before setContentView inflates the map view.
        MapView.registerLicense(
                "YOUR_MAP_SDK_LICENSE_KEY"
                , getApplicationContext());
        setContentView(R.layout.activity_main);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        densityDpi = dm.densityDpi;
        ActivityCollector.addActivity(this);
        context = this;
        surveyApp = (SurveyApp) getApplication();
        surveyApp.setCanContinueSendRequest(true);
        // The DCZF message ids being handled are cleared for this new session.
        surveyApp.getHandlingDczfMsgIds().clear();

        surveyApp.initX5();
        setStrictPolicy();
        disposables = new CompositeDisposable();
        hasNavBar = DensityUtil.hasNavBar(context);
        navBarHeight = DensityUtil.getNavigationBarHeight(context);
        // The last map centre is restored from preferences, with 0 as the default for both
        // coordinates.
        if (surveyApp.getMyAccount() != null) {
            surveyApp.getMyAccount().dCenterLat = (Float) SharedPrefrencesUtil.getData(context, "user", "lat", 0f);
            surveyApp.getMyAccount().dCenterLon = (Float) SharedPrefrencesUtil.getData(context, "user", "lon", 0f);
        }
        mapView = findViewById(R.id.map_view);

        mapContainer = findViewById(R.id.ui_container);
        contentLayout = findViewById(R.id.map);
        // Pages are stacked in the UI container and the map lives in the content layout, which is
        // also the bottom entry of containerList.
        pageManager = new PageManager(this, mapContainer);
        mapMgr = new MapMgr(this, contentLayout);
        mapMgr.setOnMapMgrListener(this);
        containerList.add(contentLayout);
        mapMgr.setStateShow(6);

        // The request goes through PermissionAspect; the location setup in initLocationBody runs
        // only when the aspect lets it proceed.
        requestLocationPermission();
        progressDialog = new ProgressDialog(this);
        Common.SetProgressDialog(progressDialog, ProgressDialog.STYLE_SPINNER);


        frameLayout = findViewById(android.R.id.content);
        surveyApp.setContentView(frameLayout);
        // Every layout pass of the content frame now reaches onGlobalLayout, which is how pages
        // learn about height changes such as the soft keyboard.
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // initUserData runs only when checkPasswordState() is false and the storage permission is
        // granted.
        if (!checkPasswordState() && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            initUserData();
            // Records that user data has been set up here; the initFileData callback from MapMgr
            // is the other path into initUserData.
            mapMgr.isInitFileData = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing comes before unregistering; each receiver that was registered is then removed
        // and its field nulled.
        releaseResources();
        if (msgRefreshReceiver != null) {
            unregisterReceiver(msgRefreshReceiver);
            msgRefreshReceiver = null;
        }
        if (activityResultReceiver != null) {
            unregisterReceiver(activityResultReceiver);
            activityResultReceiver = null;
        }
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
        if (newMsgReceiver != null) {
            unregisterReceiver(newMsgReceiver);
            newMsgReceiver = null;
        }

        if (revokeMsgReceiver != null) {
            unregisterReceiver(revokeMsgReceiver);
            revokeMsgReceiver = null;
        }
        if (taskChangeReceiver != null) {
            unregisterReceiver(taskChangeReceiver);
            taskChangeReceiver = null;
        }
        if (backReceiver != null) {
            unregisterReceiver(backReceiver);
            backReceiver = null;
        }
        if (cloudReceiver != null) {
            unregisterReceiver(cloudReceiver);
            cloudReceiver = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (externalLocationReceiver != null) {
            unregisterReceiver(externalLocationReceiver);
            externalLocationReceiver = null;
        }

    }

    /**
     * lastContentHeight holds the last seen content height. The change is passed to the current
     * page as a signed difference. For example, going from 1800 to 1100 passes -700, and going back
     * passes +700. On the first call lastContentHeight is 0, so the full height is passed.
     */
    @Override
    public void onGlobalLayout() {
        frameLayout.getRootView().getHeight();


        int contentHeight = frameLayout.getHeight();
        if (lastContentHeight != contentHeight) {
            int heightDiff = contentHeight - lastContentHeight;

            lastContentHeight = contentHeight;
            // Only the page on top is told about the change.
            if (pageManager.hasMgr()) {
                pageManager.getCurrentMgr().onContentLayoutHeightChange(heightDiff);
            }
        }

    }

    @Override
    public void onIntersetClick() {
        // While the favorites sync is running the list would be incomplete, so the page is refused
        // with a toast.
        if (!favoritesSynced) {
            Toast.makeText(context, "收藏点正在同步，请稍后点击！", Toast.LENGTH_SHORT).show();
        } else {
            pageManager.getInterestMgr().showLayout();
        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while the application flags video playback, and the embedded player
        // can take the press first.
        if (surveyApp.isVideo()) {//正在视频播放
            return;
        }

        if (NiceVideoPlayerManager.instance().onBackPressd()) return;

        if (pageManager.hasMgr()) {
            BaseDetailMgr mgr = pageManager.getCurrentMgr();
            // When the page on top is the one opened for pending intent data, back leaves it by
            // restarting the cloud list or chat activity it came from and clears the stored
            // payload, so the next back behaves normally.
            if (hasPendingIntentData && (((mgr instanceof CloudServiceDetailMgr) || (mgr instanceof CloudVipDetailNewMgr) || (mgr instanceof CloudAnalyseDetailMgr)) && !TextUtils.isEmpty(cloudId) || (mgr instanceof SnapDetailMgr) && gallery != null || (mgr instanceof DailyTaskPrjTbDetailMgr) && dczfTable != null && dczfProject != null || (mgr instanceof ConfigTaskTubanNewDetailMgr) && configTaskInfo != null && configTaskTuban != null)) {
                if (pageManager.getMainMgr().isVisible()) {
                    pageManager.getMainMgr().hiddenLayout();
                }
                if (fromCloudList) {
                    CloudServiceListActivity.startFrom(context, workGroup, true);
                } else {
                    ChatActivity.startFrom(context, chatType, personal, workGroup, true);
                }
                hasPendingIntentData = false;
                chatType = 0;
                personal = null;
                workGroup = null;
                currentTaskCode = null;
                gallery = null;
                cloudId = null;
                dczfProject = null;
                dczfTable = null;
            } else {
                // An opened interest point returns to its group detail activity, and the current
                // page is still closed below.
                if (hasInterest) {
                    showDefaultLayers();
                    Intent intent = new Intent(this, InterestGroupDetailActivity.class);
                    intent.putExtra("data", interestBean);
                    startActivity(intent);
                    hasInterest = false;
                    interestBean = null;
                } else {
                    // If no page is open, the map is shown before the current page is closed.
                    if (pageManager.getMgrList().size() == 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                }
                // Snap and config-task record pages need their own back handlers; any other page
                // uses backBtnClick.
                if (mgr instanceof SnapDetailMgr) {
                    ((SnapDetailMgr) mgr).snapBackBtnClick();
                    if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                        contentLayout.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else if (mgr instanceof ConfigTaskTubanNewDetailMgr) {
                    ((ConfigTaskTubanNewDetailMgr) mgr).snapBackBtnClick();
                    if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                        contentLayout.setVisibility(View.VISIBLE);
                        showDefaultLayers();
                    }
                } else {
                    pageManager.getCurrentMgr().backBtnClick();
                }

                // After the page closed, an empty page stack with only the map container left
                // brings the map back with default layers.
                if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                    contentLayout.setVisibility(View.VISIBLE);
                    showDefaultLayers();
                }
            }

        } else {
            if (containerList.size() == 1) {
                showDefaultLayers();
                // a second back press within 1.5 s exits the app
                long nowTime = System.currentTimeMillis();
                // Example: a press at 0 s shows the toast, a press at 1.2 s exits, but a press at
                // 2 s instead shows the toast again and restarts the window.
                if (nowTime - lastBackPressTime > 1500) {
                    lastBackPressTime = nowTime;
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map is saved as the last page before the process is ended with System.exit.
                SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 6);
                finish();
                releaseResources();
                System.exit(-1);
            } else {
                // Without open pages, back pops the top container and shows the one below;
                // reaching the map container resets the map state.
                containerList.get(containerList.size() - 1).setVisibility(View.GONE);
                containerList.remove(containerList.size() - 1);
                containerList.get(containerList.size() - 1).setVisibility(View.VISIBLE);
                if (containerList.size() == 1) {
                    mapMgr.setStateShow(6);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Location and sensor stop while paused; onResume starts them again.
        super.onPause();
        if (locationTracker != null) {
            locationTracker.stopLocation();
            locationTracker.stopSensor();
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The saved layout stack is restored only when no intent data is pending. mainPageHidden
        // is cleared so the restore happens once.
        if(!hasPendingIntentData && mainPageHidden){
            pageManager.getMainMgr().showLayoutFromStack();
            mainPageHidden = false;
        }
        // Each resume refreshes the region view for the current permission and every message, task
        // and config-task badge, because other activities may have changed them.
        refreshZcqyView();
        if (pageManager.getMainMgr() != null) {
            pageManager.getMainMgr().refreshMessage();
        }
        if (mapMgr != null) {
            mapMgr.refreshMsgView();
            mapMgr.refreshTaskNewView();
            mapMgr.refreshConfigTaskNewView();
        }

        if (pageManager.getMessageMgr().isLayoutInStack()) {
            pageManager.getMessageMgr().refreshMsgView();
        }
        if (pageManager.getMainMgr() != null) {
            if (pageManager.getMainMgr().isVisible()) {
                pageManager.getMainMgr().refreshMsgView();

            }
        }
        if (locationTracker != null) {
            locationTracker.startLocation();
            locationTracker.startSensor();
        }
        // The video service is started again on every resume.
        surveyApp.startVideoService();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The map sensor is handed to the location service before any result is handled, whatever
		// the codes are.
		surveyApp.getLocationService().setSensor(mapMgr.getSensor());
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 11) {
				int fromTag = data.getIntExtra("fromTag", 0);
				final PubDef.AreaEntity areaEntity = (PubDef.AreaEntity) data.getSerializableExtra("area");
				if (fromTag == SwitchAreaActivity.FROM_SWITCH_AREA) {
					// The switch runs only when the chosen county differs from the current one. It
					// runs on the main handler 100 ms after the progress dialog was shown, and
					// message 3 then closes the dialog and reports any failure.
					if (!areaEntity.countyCode.equals(surveyApp.getCurAreaEntity().countyCode)) {
						progressDialog.setTitle("正在进入" + areaEntity.countyName);
						progressDialog.show();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								requestSucceeded = surveyApp.switchArea(areaEntity, errorBuffer);

								if (requestSucceeded) {
								}

								handler.sendEmptyMessage(3);
							}
						}, 100);
					}
				} else if (fromTag == SwitchAreaActivity.FROM_SELECT_AREA) {
				}
			} else if(requestCode == 12){

				Task task = new Task();
				task.setCode(data.getStringExtra("taskcode"));
				task.setName(data.getStringExtra("taskname"));
				// Code 12 sets the chosen task, built from the returned code and name, on the task
				// page.
				pageManager.getTaskMgr().setTask(task);

			} else if(requestCode == 1){
			} else if(requestCode == 21 || requestCode == 22 || requestCode == 23 || requestCode == 24 || requestCode == 25){
				// Codes 21 to 25 all belong to the camera page, which tells them apart itself.
				pageManager.getCameraMgr().handleActivityResult(requestCode, resultCode, data);
			} else if(requestCode == 71){
				// Code 71 goes on only for an added gallery with from_tag 1, a request to show its
				// detail, and a gallery id.
				if(data.getIntExtra("from_tag", 0) != 1 || !data.getBooleanExtra("isAdd", false)){
					return;
				}
				final boolean isShowGalleryDetail = data.getBooleanExtra("is_show_gallery_detail", false);
				if(!isShowGalleryDetail){
					return;
				}
				final String galleryId = data.getStringExtra("gallery_id");
				if(TextUtils.isEmpty(galleryId) || galleryId.equals("")){
					return;
				}
				Gallery gallery = new Gallery();
				gallery.setId(galleryId);
				//已有图形的随手拍直接显示详情
				if(GalleryDbManager.getInstance(context).queryGallery(gallery, errorBuffer)
						&& !TextUtils.isEmpty(gallery.getShape())){
					showMapLayers(false,false,
							false,false,false,false,false,false,false,false);
					pageManager.getGalleryDetailMgr().showLayout(gallery,
							true,false,false,false,null,null, null);
					return;
				}
				// A gallery without a shape is created at the current position, with a place name
				// looked up off the main thread; locationTracker must have a location by then.
				if(progressDialog == null){
					progressDialog = new ProgressDialog(this);
				}
				progressDialog.show();
				Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
					@Override
					public void subscribe(ObservableEmitter<String> emitter) throws Exception {
						StringBuffer nameBuffer = new StringBuffer();
						if(GalleryDbManager.getInstance(context).getLocationName(surveyApp,
								locationTracker.getMyLocation().getLongitudeE6() / 1E06,
								locationTracker.getMyLocation().getLatitudeE6() / 1E06, nameBuffer, errorBuffer)){
							emitter.onNext(nameBuffer.toString());
							emitter.onComplete();
						}else{
							emitter.onError(new Throwable(errorBuffer.toString()));
						}
					}
				}).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
					@Override
					public void accept(String name) throws Exception {
						Gallery newGallery = new Gallery();
						newGallery.setId(galleryId);
						newGallery.setLon(locationTracker.getMyLocation().getLongitudeE6() / 1E06);
						newGallery.setLat(locationTracker.getMyLocation().getLatitudeE6() / 1E06);
						newGallery.setName(name);
						newGallery.setCreatTime("" + System.currentTimeMillis());
						int size = GalleryDbManager.getInstance(context).getGallerySize(errorBuffer);
						if(size == -1){
							ToastUtil.showMsgInCenterLong(context, "getGallerySize获取随手拍数目出错：" + String.valueOf(errorBuffer));
						}else{
							// The display name uses the current gallery count: 3 becomes "03号" and
							// 12 becomes "12号". A count of -1 means the query failed and the name
							// is left unset.
							newGallery.setGalleryName(size < 10 ? "0" + size + "号" : size + "号");
						}
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// The new gallery is saved before its detail page opens; a failed save
						// only shows a toast.
						if(!GalleryDbManager.getInstance(context).saveGallery(newGallery, true, errorBuffer)){
							Toast.makeText(context, "strErr:" + String.valueOf(errorBuffer), Toast.LENGTH_SHORT).show();
						}
						if(isShowGalleryDetail){
							showMapLayers(false,false,
									false,false,false,false,false,false,false,false);
							pageManager.getGalleryDetailMgr().showLayout(newGallery,
									true,false,false,false,null,null, null);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
				// Added to disposables so the lookup is cancelled if the activity is released
				// first.
				disposables.add(disposable);
			}else if(requestCode == 13){
				if(pageManager.getWorkGroupSearchMgr().isLayoutInStack()){
					pageManager.getWorkGroupSearchMgr().refrashDatas();
				}
			}else if(requestCode == 14){
				if(pageManager.getWorkGroupAddMgr().isLayoutInStack()){
					pageManager.getWorkGroupAddMgr().refreshDatas();
				}
			}else if(requestCode == 6){
				//消息页面刷新界面
				//需要判断是否返回了需要刷新的标识
				if(data != null && data.hasExtra("is_refresh") && data.getBooleanExtra("is_refresh",false)){
					if(mapMgr != null){
						mapMgr.refreshMsgView();
					}
					if (pageManager.getMessageMgr().isLayoutInStack()){
						pageManager.getMessageMgr().refreshMsgView();
					}
				}
			} else if(requestCode == 15){
				if(data != null){
					final String codedContent = data.getStringExtra("codedContent");
					// Code 15 carries scanned QR content, and its prefix picks the action:
					// "login:" confirms a login, "workGroup:" joins a group, "Tools:" opens the
					// tools dialog, and anything else is searched as a user.
					if (codedContent.startsWith("login:")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
						builder.setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								//解析出key执行登录
								disposables.add(Flowable.just(codedContent).flatMap(new Function<String, Publisher<Boolean>>() {
									@Override
									public Publisher<Boolean> apply(String key) throws Exception {
										Flowable<Boolean> result;
										if (key.contains(":")){
											// The key is the part after the first colon and before
											// any second one, e.g. "login:k1" gives "k1" and
											// "login:k1:x" also gives "k1".
											key = key.split(":")[1];
											boolean loginState = surveyApp.getSurveyLogic().loginQRCode(key,errorBuffer);
											if (loginState){
												result = Flowable.just(loginState);
											}else{
												result = Flowable.error(new Throwable(errorBuffer.toString()));
											}
										}else{
											result = Flowable.just(false);
										}
										return result;
									}
								}).compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<Boolean>() {
									@Override
									public void accept(Boolean isLoginSuccess) throws Exception {
										if (isLoginSuccess){
											ToastUtil.showMsg(context,"登录成功!");
										}else{
											ToastUtil.showMsg(context, "返回的key错误!");
										}
										dialog.dismiss();
									}
								}, new Consumer<Throwable>() {
									@Override
									public void accept(Throwable throwable) throws Exception {
										ToastUtil.showMsg(context,throwable.toString());
										dialog.dismiss();
									}
								}));
							}
						}).setTitle("确认登录?").create().show();
					} else if(codedContent.startsWith("workGroup:")){
						AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.Theme_AppCompat_DayNight_Dialog_Alert);
						builder.setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								disposables.add(Flowable.just(codedContent).flatMap(new Function<String, Publisher<Boolean>>() {
									@Override
									public Publisher<Boolean> apply(String key) throws Exception {
										Flowable<Boolean> result;
										// The whole scanned text, prefix included, is sent as the
										// group key.
										boolean isSuccess = surveyApp.getSurveyLogic().applyWorkGroupByQRCode(key,errorBuffer);
										if (isSuccess){//成功
											result = Flowable.just(isSuccess);
										}else{//失败
											result = Flowable.error(new Throwable(errorBuffer.toString()));
										}
										return result;
									}
								}).compose(RxJavaUtil.flowableTransformerToMain()).subscribe(new Consumer<Boolean>() {
									@Override
									public void accept(Boolean addSuccess) throws Exception {
										dialog.dismiss();
										if (addSuccess){
											ToastUtil.showMsgInCenterLong(context,"加入成功!");
										}else{
											ToastUtil.showMsgInCenterLong(context,"加入失败!");
										}
									}
								}, new Consumer<Throwable>() {
									@Override
									public void accept(Throwable throwable) throws Exception {
										dialog.dismiss();
										ToastUtil.showMsgInCenterLong(context,"加入失败："+throwable.getMessage());
									}
								}));
							}
						}).setTitle("确认加入?").create().show();
					}else if (codedContent.startsWith("Tools:")){
						// "Tools:" is six characters long, so the JSON starts right after it.
						String json = codedContent.substring(6);
						JSONObject toolsJson;
						try {
							toolsJson = new JSONObject(json);
						} catch (JSONException e) {
							ToastUtil.showMsgInCenterLong(context,"解析二维码失败："+e.getMessage());
							return;
						}
						ToolsDialog dialog = new ToolsDialog(context,toolsJson);
						dialog.showAtLocation(contentLayout.getRootView(), Gravity.BOTTOM, 0, 0);
					}else {
						progressDialog.setTitle("用户搜索中…");
						progressDialog.show();
						final Personal personal = new Personal();
						ThreadUtil.runOnSubThreadC(new Runnable() {
							@Override
							public void run() {
								// The user search runs on a worker thread, and its result is shown
								// on the UI thread.
								final boolean isSuccess = surveyApp.getSurveyLogic().searchWorkGroupInfoToServer(codedContent, personal, errorBuffer);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isSuccess) {
											progressDialog.dismiss();
											if (TextUtils.isEmpty(personal.getId())) {//用户不存在
												ToastUtil.showMsg(context, "用户不存在！" + errorBuffer.toString());
											} else {
												// The current user and friends open the detail page
												// in mode 2, strangers in mode 1.
												if (personal.getId().equals(surveyApp.getUserID())) {
													PersonalDetailActivity.start(context, personal, 2, 2);
												} else if (personal.isMyFriend()) {//是不是自己的好友 并且不是自己
													PersonalDetailActivity.start(context, personal, 2, 2);
												} else {//陌生人
													PersonalDetailActivity.start(context, personal, 1, 2);
												}
											}
										} else {
											progressDialog.dismiss();
											ToastUtil.showMsg(context, "用户搜索失败！" + errorBuffer.toString());
										}
									}
								});
							}
						});
					}
				}
			} else if(requestCode == 223){
				List<RegionBean> regionList = (List<RegionBean>) data.getExtras().getSerializable("regionList");
				if(regionList != null && regionList.size() > 0){
					StringBuilder builder = new StringBuilder();
					for(RegionBean bean : regionList){
						builder.append(bean.getId()).append(",");
					}
					// Region ids are joined with commas and the trailing comma removed, e.g. ids 3
					// and 5 give "3,5"; the string goes to whichever registration page is in the
					// stack.
					builder.deleteCharAt(builder.length() - 1);
					if(pageManager.getRegistMgr().isLayoutInStack()){
						pageManager.getRegistMgr().registZyq(builder.toString());
					}else if(pageManager.getRegistInfoMgr().isLayoutInStack()){
						pageManager.getRegistInfoMgr().registZyq(builder.toString());
					}
				}
			} else if(requestCode == 10003){
				// A missing isAdd extra counts as true.
				if(data.getBooleanExtra("isAdd",true)){
					if(pageManager.getMediaMgr().isLayoutInStack()){
						pageManager.getMediaMgr().takeMediaFinish();
					}
				}
			} else if(requestCode == 1112){
				ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
				if(pageManager.getMediaMgr().isLayoutInStack()){
					pageManager.getMediaMgr().pickPhoto(paths);
				}
			} else if(requestCode == 1113){
				//图片删除
				Media media = (Media)data.getSerializableExtra("deleteMedia");
				if(pageManager.getMediaMgr().isLayoutInStack()){
					pageManager.getMediaMgr().deleteMedia(media);
				}
			}
		}
		else if(resultCode == Activity.RESULT_CANCELED){
			// Codes 23 and 24 still reach the camera page when cancelled.
			if(requestCode == 23 || requestCode == 24) {
				pageManager.getCameraMgr().handleActivityResult(requestCode, resultCode, data);
			}
		}
		else if(resultCode == 2 && requestCode == 1113 && pageManager.getMediaMgr().isLayoutInStack()){
			Media media = (Media)data.getSerializableExtra("changeMedia");
			pageManager.getMediaMgr().changeMedia(media);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 初始化常用业务的显示配置状态
     */
    private void saveInvisibleSettings()
    {
        // These business ids get the hidden setting -77. On the user's first run, while the
        // per-user "invisible" flag is still 0, every id is set to -77; after the loop the flag
        // becomes 1, and later runs set -77 only for ids that still have no stored value.
        String[] bizIds = new String[]{"33472b7e-410e-426d-b09e-6ffa72257e35", "4dceed7b-e30d-4ac1-82f6-0375c93a5be9",
                "befb26a0-0128-4b23-9770-35d85d6e4a0d", "e8e8b6ec-f114-435c-b01c-8ccb562e08e8",
                "057091df-5c02-492f-bf4a-3d5a2095b51c", "337b96b6-65c6-4293-8954-0114f6433fd2",
                "7165c5ec-d7f7-4bcb-b25c-7c78204326c3"};
        for (String bizId : bizIds)
        {
            // The flag is read inside the loop but written only after it, so all seven ids see 0
            // on the first run.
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
    private void reportInventedLocation()
    {
        // Runs on its own thread. When the invented-location flag is set it reports the username,
        // county code, time and location name, and clears the flag only after the server accepted
        // the report, so a failed report is retried on the next call.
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
        // An update is needed when the region db is missing or the server version is higher than
        // the one in the info file. Unparsable values count as 0.0, so server "1.2" against local
        // "1.1" updates, and an empty local file updates for any positive server version.
        File regionDbFile = new File(SurveyApp.REGION_DB_PATH), info = new File(SurveyApp.REGION_INFO_PATH);
        final String netVer = versionInfo.version;
        boolean needUpdate = !regionDbFile.exists();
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
            // Without a download URL a missing db is fatal: an empty version is written and the
            // error dialog closes the app. An existing db is simply kept.
            if (TextUtils.isEmpty(url))
            {
                if (!regionDbFile.exists())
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
                    // URLs in the marked storage hosts are first turned into a download address by
                    // getObsUrl; if that gives nothing the original URL is used.
                    if (url.contains("obs") || url.contains("myhwclouds.com"))
                    {
                        orgUrl = surveyApp.getSurveyLogic().getObsUrl(url, errorBuffer);
                    }

                    String downloadUrl = TextUtils.isEmpty(orgUrl) ? url : orgUrl;
                    result = com.garralin.cloudquery_leader_chq.gallery.util.RegionFileHelper.downloadFile(null, downloadUrl, errorBuffer);
                    // A failed download is fatal only when no db exists at all; on success the new
                    // version is written before the db is imported on this worker thread.
                    if (!result)
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!regionDbFile.exists())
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
                // A launch intent with a shape becomes a new cloud query only under an online
                // login.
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
        // Any of these conditions needs a dialog: an initial password, the expired flag 1, or a
        // missing phone number or real name. Only one dialog is shown, in that order, and the true
        // result keeps onCreate from setting up user data.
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
        // The check runs only online, with a network, and for users whose "man" preference is
        // true; exactly 10 unsubmitted records already shows the dialog.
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
                    public void onConfirm(ConfirmDialog dlg)
                    {
                        confirmDialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, DataSubmitActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onCancel(ConfirmDialog dlg)
                    {
                        dlg.dismiss();
                    }
                });
                confirmDialog.setButtonTexts("稍后提交", "立即提交");
                confirmDialog.show();
                confirmDialog.setSize(0.87, 0.25);

            }
        }
    }

    /**
     * The network fetch is moved to a worker thread and skipped when offline or without a network.
     */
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

    /**
     * Runs on a worker thread. It gathers system, group and task messages, stores them, confirms
     * their ids to the server, removes dismissed groups' chats and hands the task messages to
     * loadMessages.
     */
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
        // The last task message decides how task messages are fetched: a task deletion is used
        // alone, while anything else fetches every message of that business since getLastBizTime.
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

        // Any source that succeeded is enough to go on; a failed source adds an empty list.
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
                    // Non-empty ids are joined with commas, e.g. "a,b,c", and confirmed in one
                    // call only after the local save succeeded.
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
                        // Task messages are processed after the others are confirmed; loadMessages
                        // may move the work to the UI thread.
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
                        // The sorted list is broadcast as "new.msg", where MessageReceiver handles
                        // it.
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
        // Each runnable makes its first run on a thread of its own; all of them except the
        // permission refresh then repost themselves to the main handler.
        new Thread(onlineCheckRunnable).start();
        new Thread(locationReportRunnable).start();
        new Thread(videoRequestCheckRunnable).start();
        new Thread(taskPermissionRefreshRunnable).start();
    }

    private void startLooperThread()
    {
        // The cloud threads start only if the login is online at this point.
        if (surveyApp.isOnlineLogin())
        {
            looperThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Looper.prepare must come before new Handler() so the handler binds to this
                    // thread and not to the main one.
                    Looper.prepare();    // 使下面创建的handler和当前线程绑定
                    looper = Looper.myLooper();
                    cloudPollHandler = new Handler();
                    cloudPollHandler.post(cloudPollTask);
                    Looper.loop();        // 启动消息循环
                }
            });
            looperThread.start();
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
                    // The timeout check gets its own thread so its 5-minute schedule does not wait
                    // behind the 2-second result poll.
                    cloudResultHandler.post(cloudTimeoutCheckTask);
                    Looper.loop();            // 启动消息循环
                }
            });
            thread.start();
        }
    }

    private void showExceptionDialog()
    {
        // Shown by markTimedOutServices when top-level queries timed out.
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
        if (!resultDialogShowing)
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
                    resultDialogShowing = false;
                }
            });
            // The flag is cleared only by confirming the dialog, so no second result dialog
            // appears until then.
            resultDialogShowing = true;
        }
    }

    /** The app's own broadcasts come only from apps that hold this signature permission. */
    private static final String BROADCAST_PERMISSION = "com.garralin.cloudquery_leader_chq.permission.BROADCAST";

    /**
     * Senders of the app's own broadcasts must hold BROADCAST_PERMISSION; the system connectivity
     * broadcast is registered without it.
     */
    private void registerBroadcasts()
    {
        msgRefreshReceiver = new MsgRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ChatActivity.BROADCAST_ACTION);
        registerReceiver(msgRefreshReceiver, filter, BROADCAST_PERMISSION, null);
        homeReceiver = new HomeReceiver();
        registerReceiver(homeReceiver, new IntentFilter("new.msg.push"), BROADCAST_PERMISSION, null);
        newMsgReceiver = new MessageReceiver();
        registerReceiver(newMsgReceiver, new IntentFilter("new.msg"), BROADCAST_PERMISSION, null);
        revokeMsgReceiver = new RevokeReceiver();
        registerReceiver(revokeMsgReceiver, new IntentFilter("revoke.msg.push"), BROADCAST_PERMISSION, null);
        taskChangeReceiver = new TaskLayerReceiver();
        registerReceiver(taskChangeReceiver, new IntentFilter("task.change"), BROADCAST_PERMISSION, null);
        backReceiver = new BackPressReceiver();
        registerReceiver(backReceiver, new IntentFilter("chat.back"), BROADCAST_PERMISSION, null);
        cloudReceiver = new CloudShapeReceiver();
        registerReceiver(cloudReceiver, new IntentFilter("cloud.call"), BROADCAST_PERMISSION, null);
        connectivityReceiver = new RefreshReceiver();
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    private void registerPermanentBroadcast()
    {
        // Registered separately from the other receivers, but it is also removed in onDestroy.
        activityResultReceiver = new ActivityResultReceiver();
        registerReceiver(activityResultReceiver, new IntentFilter("com.leader.activity_for_result"), BROADCAST_PERMISSION, null);
    }

    /**
     * Offline hints live on the map, the offline page, the sync page and ContactsActivity; each
     * one is refreshed only where it is present.
     */
    private void refreshOfflineViews() {
        if (mapMgr != null) {
            mapMgr.refreshOfflineTips();
        }
        if (pageManager.getOfflinePage().isLayoutInStack()) {
            pageManager.getOfflinePage().refreshOfflineTips();
        }
        if (pageManager.getSyncPage().isLayoutInStack()) {
            pageManager.getSyncPage().refreshOfflineTips();
        }
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity) {
            ((ContactsActivity) (ActivityCollector.getTopActivity())).refreshOfflineTips();
        }
    }

    private void syncInterestPoints() {
        // Runs only online with a network; favoritesSynced stays false until the request succeeds
        // or fails.
        if (surveyApp.isOnlineLogin() && NetworkUtil.isNetworkConnected(context)) {
            favoritesSynced = false;
            Disposable disposable =
                    RequestMgr.getInstance().fetchInterestPoints(surveyApp.getSurveyLogic().getUrlPrefix(), 1, 100)
                            .compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                        public void handleInterestPoints(String body) {
                            // The response is parsed with fastjson and saved before the favorites
                            // layer is redrawn; both callbacks run on the main thread.
                            InterestBeanNet bean = com.alibaba.fastjson.JSONObject.parseObject(body, InterestBeanNet.class);

                            if (bean != null) {
                                InterestPointMgr.getInstance(context).saveNet(bean, errorBuffer);
                            }

                            favoritesSynced = true;

                            mapMgr.refreshIntpointsOnMapLayer();
                        }

                        public void accept(String body) {
                            handleInterestPoints(body);
                        }
                    }, new Consumer<Throwable>() {
                        public void handleInterestError(Throwable throwable) {
                            // An error also sets the flag back, so the favorites page can open
                            // again with its stored data.
                            favoritesSynced = true;

                            if (throwable != null && throwable.getMessage() != null) {
                                Toast.makeText(context, "同步收藏点出错：" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        public void accept(Throwable throwable) {
                            handleInterestError(throwable);
                        }
                    });
            disposables.add(disposable);
        }
    }

    /**
     * requestSucceeded false means login failed and errorBuffer holds a reason. A numeric code or a
     * known message picks the branch. Most branches send the user back to LoginActivity and close
     * this screen.
     */
    private void handleLoginResult() {
        if (!requestSucceeded) {
            // The numeric codes "1" to "6" each send the user back to LoginActivity, and "1"
            // passes userIsExist for the login screen to use.
            if (errorBuffer.toString().equals("1")) {
                Intent intent = new Intent(context,LoginActivity.class);
                intent.putExtra("userIsExist", true);
                startActivity(intent);
                finish();
            } else if (errorBuffer.toString().equals("2")) {
                ToastUtil.showMsg(context, "用户名或密码错误");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("3")) {
                ToastUtil.showMsg(context, "数据表中该用户没有simid");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("4")) {
                ToastUtil.showMsg(context, "登录账户与设备已绑定，请修改账户信息！");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("5")) {
                ToastUtil.showMsg(context, "该用户已绑定sim卡id");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("6")) {
                ToastUtil.showMsg(context, "审核中...");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().startsWith("7")) {
                // A code beginning with "7" carries its own text after "7-", e.g. "7-abc" shows
                // "abc".
                ToastUtil.showMsg(context, errorBuffer.toString().replace("7-", ""));
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().startsWith("0-")) {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().equals("验证码不能为空,且长度必须是6位！") || errorBuffer.toString().equals("token已过期")) {
                // These two messages clear the saved login token before returning to the login
                // screen, so the next login cannot reuse it.
                SharedPrefrencesUtil.saveData(context, "user", "login_token", "");
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            } else if (errorBuffer.toString().contains("密码已过期")) {
                // An expired password stays on this screen and shows the change-password dialog;
                // any other unknown text leaves the user logged out here.
                checkPasswordState();
            }
        } else {
            surveyApp.setLogin(true);
            surveyApp.setOnlineLogin(true);
            String userName = (String) SharedPrefrencesUtil.getData(context,"user","username", "");
            surveyApp.setUserName(userName);

            // A successful login also signs in to the IM SDK, stores the account and sends deleted
            // galleries to the server.
            loginNimService();

            if (!UserDbManager.getInstance(context).updateUserInfo(surveyApp.getMyAccount(), errorBuffer)) {

            }

            syncDeletedGalleries();
        }

        // Both outcomes refresh the offline hints and free autoLogin for another run.
        refreshOfflineViews();

        isLocked = false;
    }

    private void loginNimService() {
        // 云信登录
        String account = surveyApp.getMyAccount().accid;
        String token = surveyApp.getMyAccount().token;

        // The IM login uses the account's accid and token; success is silent, and a failure or
        // exception shows a long toast with its code.
        LoginInfo info = new LoginInfo(account, token);
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！code_" + code, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(context, "网易云服务器连接失败，请检查网络并退出重新登录！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                };
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    private void loadServerData() {
        // Online with a network, the lists are loaded on a worker thread and checkRegionDb then
        // runs on the UI thread. Otherwise checkRegionDb runs at once with the empty version info,
        // so a device without a local region db gets the path-empty dialog.
        boolean isOnline = surveyApp.isOnlineLogin();

        boolean isConnected = ConnectUtil.isNetworkConnected(MainActivity.this);

        if (isConnected && isOnline) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorBuffer)) {
                        // The business table is cleared before the new list is saved, and each
                        // business's last load time is written back from its load record.
                        boolean delOlderResult = GalleryImporter.getInstance(context).clearTaskBiz(errorBuffer);

                        if (!delOlderResult) {
                            Log.e("haha", "清空业务表数据失败: " + errorBuffer);
                        }

                        if (CollectionUtil.isNotEmpty(taskBizList)) {
                            if (!GalleryImporter.getInstance(context).saveTaskBizList(taskBizList, errorBuffer)) {

                            }

                            for (TaskBiz taskBiz : taskBizList) {
                                TaskLoadRecord loadRecord = GalleryImporter.getInstance(context).getTaskLoadRecord(taskBiz.getId(), errorBuffer);

                                if (loadRecord != null && loadRecord.getTime() > 0) {
                                    GalleryImporter.getInstance(context).saveTaskLoadTime(taskBiz.getId(), loadRecord.getTime(), errorBuffer);
                                }

                                // Only business "1" runs the legacy-data step.
                                if ("1".equals(taskBiz.getId())) {
                                    boolean hasLegacyData = GalleryImporter.getInstance(context).hasLegacyData(errorBuffer);

                                    // Legacy data is cleared only after the project list was
                                    // fetched, found non-empty and saved.
                                    if (hasLegacyData
                                            && surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorBuffer)
                                            && !CollectionUtil.isEmpty(taskPrjList)
                                            && GalleryImporter.getInstance(context).saveTaskPrjList(taskPrjList, errorBuffer)) {
                                        if (!GalleryImporter.getInstance(context).clearLegacyData(errorBuffer)) {
                                            Log.e("haha", "处理老数据失败: " + errorBuffer);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorBuffer)) {
                        // image source list loaded
                        handler.sendEmptyMessage(104);
                    }

                    if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                        // land grade labels loaded
                        handler.sendEmptyMessage(105);
                    }

                    // Roles are fetched only when none are held yet; a null list is replaced first
                    // so the call has a list to fill.
                    if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {//获取角色信息
                        if (surveyApp.getRoleList() == null) {
                            surveyApp.setRoleList(new ArrayList<>());
                        }
                        if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorBuffer)) {//获取失败
                            AlertUtil.show(context, "获取角色列表失败：" + errorBuffer);
                        }

                    }

                    if (!surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionInfo, errorBuffer)) {
                        AlertUtil.show(context, "获取行政区划边界db信息失败：" + errorBuffer);
                    }

                    if (!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorBuffer)) {

                    }

                    if (!surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorBuffer)) {

                    }

                    if (!surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorBuffer)) {

                    }

                    int numConfig = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                    // A value of 0 from the server keeps the current autoLoadNum.
                    if (numConfig != 0) {
                        surveyApp.autoLoadNum = numConfig;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkRegionDb();
                        }
                    });
                }
            });
        } else {
            checkRegionDb();
        }
    }

    private void syncDeletedGalleries() {
        // Deleted-gallery records are read on the calling thread and sent on a worker. A record is
        // removed locally only after the server deleted it, so a failed record is sent again next
        // time.
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context)) {
            final List<OperRecord> records = new ArrayList<>();
            if (GalleryImporter.getInstance(context.getApplicationContext())
                    .getDeletedGalleryRecords(records, errorBuffer) && CollectionUtil.isNotEmpty(records)) {
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        for (OperRecord record : records) {
                            if (surveyApp.getSurveyLogic().delGalleryFromServer(record.getObjId(), errorBuffer)) {
                                if (GalleryImporter.getInstance(context.getApplicationContext())
                                        .hasFlyResults(record.getObjId(), errorBuffer)) {
                                    surveyApp.getSurveyLogic().deleteFlyResults(record.getObjId(), errorBuffer);
                                }

                                GalleryImporter.getInstance(context.getApplicationContext())
                                        .deleteGalleryRecord(record.getObjId(), errorBuffer);
                            }
                        }
                    }
                });
            }
        }
    }

    private void updateEumnDatabase() {
        // The local EUMN.DB version is the SQLite user version, or 0 without a file. The server
        // answers with a path and version; an empty path ends the chain, and otherwise the file is
        // downloaded and stamped with the new version, e.g. local 3 and server 4 downloads and
        // then stores 4.
        int currentVersion = 0;

        final File dbFile = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
        if (dbFile.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            if (database != null) {
                currentVersion = database.getVersion();
                database.close();
            }
        }

        disposables.add(RequestMgr.getInstance().fetchEumnInfo(surveyApp.getSurveyLogic().getUrlPrefix(), currentVersion)
                .map(new Function<String, String>() {
                    // A response without a "data" object or its keys throws, and the error
                    // consumer at the end of the chain ignores it.
                    public String parseDownloadPath (String body) throws JSONException {
                        JSONObject jsonObject = new JSONObject(body);
                        if (jsonObject != null) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                String path = data.getString("path");
                                // The version is kept in a field between this step and the
                                // subscriber that writes it.
                                remoteDbVersion = data.getInt("version");
                                return path;
                            }
                        }

                        return null;
                    }
                    public String apply (String body) throws Exception
                    {
                        return parseDownloadPath(body);
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String s) {
                        return !TextUtils.isEmpty(s);
                    }
                })
                .flatMap(new Function<String, ObservableSource<String>>() {
                    public ObservableSource<String> downloadEumnFile(String filePath) {
                        File file = new File(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB");
                        // The old file is deleted before the download, so a failed download leaves
                        // no EUMN.DB behind.
                        if (file.exists()) {
                            file.delete();
                        }

                        boolean result = DownloadMgr.getInstance().downloadFile(filePath, SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer());
                        // A failed download returns null, which RxJava turns into an error for the
                        // ignoring consumer.
                        return result ? Observable.just(SurveyApp.CONFIG_TASK_PATH + File.separator + "EUMN.DB") : null;
                    }
                    public ObservableSource<String> apply(String filePath) {
                        return downloadEumnFile(filePath);
                    }
                })
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    public void replaceEumnVersion(String filePath) {
                        //判断download是否成功
                        File file = new File(filePath);
                        if (file.exists()) {
                            // The version is written only if the file is there, so the next call
                            // sends the new version to the server.
                            SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                            if (database != null) {
                                database.setVersion(remoteDbVersion);
                                database.close();
                            }
                        }
                    }
                    public void accept(String filePath) {
                        replaceEumnVersion(filePath);
                    }
                }, new Consumer<Throwable>() {
                    public void ignoreError(Throwable ignored) {

                    }
                    public void accept (Throwable ignored) {
                        ignoreError(ignored);
                    }
                })
        );
    }

    // 切面织入所用的方法执行连接点
    private static void initJoinPoints() {
        // Builds the static join points of the four permission requests; each one must be created
        // before the matching request runs.
        Factory factory = new Factory("MainActivity.java", MainActivity.class);
        locationJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestLocationPermission", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1649);
        backgroundLocationJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestBackgroundLocationPermission", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1662);
        cameraJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestCameraPermission", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1673);
        recordAudioJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestRecordAudioPermission", "com.garralin.cloudquery_leader_chq.MainActivity", "", "", "", "void"),
                1684);
    }

    private void updateLoadProgress(final int loadNum, final String typeName, long loadTime) {
        // Called from countMessage on worker or download threads. The dialog shows baseProgress
        // out of totalMessageCount, and when the counted index equals downloadStep it closes 500
        // ms later and the batch is recorded, e.g. the third message of three ends the batch.
        if (showsLoadProgress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogView != null && dialogView.isShowing()) {
                        dialogView.updateProgress(baseProgress, totalMessageCount);
                    }
                    if (loadNum == downloadStep) {
                        // Created inside the UI runnable, so the handler runs the delayed
                        // dismissal on the main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogView != null && dialogView.isShowing()) {
                                    dialogView.dismiss();
                                }
                            }
                        }, 500);
                    }


                }
            });

        }


        // The batch is recorded whether or not the dialog was shown.
        if (loadNum == downloadStep) {
            recordTaskLoad(typeName, loadTime);
        }
    }

    private void openContactsFromNotify(final Intent data) {
        // An intent carrying IM notification content opens ContactsActivity no sooner than 1 s
        // after this call, e.g. a worker that starts 200 ms later sleeps 800 ms.
        final long startTime = SystemClock.elapsedRealtime();
        if (data.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            IMMessage message = (IMMessage) data.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            // The extra is removed from the intent, so a later call with the same intent does not
            // open the contacts again.
            data.removeExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            final Intent intent = new Intent(context, ContactsActivity.class);
            intent.putExtras(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", message));
            ThreadUtil.runOnSubThreadS(new Runnable() {
                @Override
                public void run() {
                    long endTime = SystemClock.elapsedRealtime();
                    if (endTime - startTime < 1000) {
                        try {
                            Thread.sleep(1000 - (endTime - startTime));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startActivity(intent);
                }
            });
        }
    }

    private void showIntroPopup(View parent) {
        // The intro keeps appearing until the confirm image is tapped, because only that tap
        // stores the flag; tapping anywhere else just closes it.
        boolean showIntro = (boolean) SharedPrefrencesUtil.getData(this, "FRISTACTION", "fristMain", true);
        if (showIntro) {
            View popview = LayoutInflater.from(context).inflate(R.layout.layout_introduce_mian, null);
            ImageView confirmImageView = popview.findViewById(R.id.iv_intro_confirm);
            final PopupWindow popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            confirmImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefrencesUtil.saveData(context, "FRISTACTION", "fristMain", false);
                    popupWindow.dismiss();
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        }
    }

    // 切面织入的方法体：初始化定位并添加定位图层
    static final void initLocationBody(MainActivity activity, JoinPoint point) {
        // Runs when PermissionAspect lets requestLocationPermission proceed: it starts the
        // location service, creates the online map helper if missing, adds the location overlay,
        // registers it with the application and starts locating.
        activity.surveyApp.initGaodeLocation();
        if (activity.mapMgr != null) {
            if (activity.mapMgr.getMapHelper() == null) {
                activity.mapMgr.initOnlineMap();
            }
            activity.locationTracker = activity.mapMgr.getMapHelper().addLocationOverlay(activity);
        }
        activity.surveyApp.setMyLocationOverlay(activity.locationTracker);
        activity.startLocate();
    }

    private void countMessage(PubDef.GwMessage msg) {
        // Each message of a batch has to be counted once, on every success, skip or failure path,
        // for the batch end to be reached; counts 100 and 50 give baseProgress 150.
        messageIndex++;
        baseProgress += msg.count;
        updateLoadProgress(messageIndex, msg.bizId, StringUtil.getLong(msg.time, System.currentTimeMillis()));
    }

    private void handleTaskMessage(final PubDef.GwMessage msg, Context context) {
        // Type 3 brings a config task package. The file name is the URL text after the last
        // separator, e.g. ".../pkg/a.zip" gives "a.zip"; a URL without a separator is ignored.
        if (msg.type == 3) {
            GwMassageDetail detail = JSON.parseObject(msg.userData, GwMassageDetail.class);
            if (detail != null) {
                detail.getTaskBizName();
                detail.getDataIds();
            }
            String dir = SurveyApp.TEMP_PATH;
            String name = null;
            if (!TextUtils.isEmpty(msg.data)) {
                int indx = msg.data.lastIndexOf(File.separator);
                if (indx != -1) {
                    name = msg.data.substring(indx + File.separator.length());
                }
            }

            if (TextUtils.isEmpty(name)) {
                return;
            }

            FileUtil.mkDirs(dir);
            final File packageFile = new File(dir, name);
            // An old file of the same name is deleted so the download starts from an empty file.
            if (packageFile.exists()) {
                packageFile.delete();
            }

            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //先从obs中取地址，取不到则直接用data
                    String url = surveyApp.getSurveyLogic().getObsUrl(msg.data, errorBuffer);
                    if (TextUtils.isEmpty(url)) {
                        url = msg.data;
                    }
                    boolean res = surveyApp.getSurveyLogic().downloadSamllFile(packageFile, errorBuffer, url);
                    if (res) {

                        try {
                            ParserConfigTaskManager.getInstance().parserTask(msg.bizId, msg.isUpdate,
                                    msg.taskMode, msg.action, packageFile.getAbsolutePath());
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(msg.id, true, errorBuffer);
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorBuffer.append(e.getMessage());
                            return;
                        }

                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(msg.bizId);
                            if (info != null) {
                                // The default -9 detects a business with no setting yet, which
                                // then gets 999 and sorts last in checkTaskCountAndNotify.
                                int res = (int) SharedPrefrencesUtil.getData(MainActivity.this.context, "SP_BIZ_SETTING", msg.bizId, -9);
                                if (res == -9) {
                                    SharedPrefrencesUtil.saveData(MainActivity.this.context, "SP_BIZ_SETTING", msg.bizId, 999);
                                }
                                MainActivity.this.sendBroadcast(new Intent("new.msg.config"));
                                Intent changeIntent = new Intent("task.change");
                                changeIntent.putExtra("isAdd", true);
                                changeIntent.putExtra("bizid", msg.bizId);
                                MainActivity.this.context.sendBroadcast(changeIntent);
                            }
                        }
                    });
                }
            });
        } else if (msg.action == PubDef.MessageAction.ACTION_TASK_DCZF_ASSIGN.intValue()) {
            if ("6".equals(msg.bizId)) {
                String dir = SurveyApp.TEMP_PATH;

                String name = null;
                if (!TextUtils.isEmpty(msg.data)) {
                    int indx = msg.data.lastIndexOf(File.separator);
                    if (indx != -1) {
                        name = msg.data.substring(indx + File.separator.length());
                    }
                }

                if (TextUtils.isEmpty(name)) {
                    return;
                }

                FileUtil.mkDirs(dir);
                final File packageFile = new File(dir, name);
                if (packageFile.exists()) {
                    packageFile.delete();
                }

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String url = surveyApp.getSurveyLogic().getObsUrl(msg.data, errorBuffer);
                        if (TextUtils.isEmpty(url)) {
                            url = msg.data;
                        }
                        boolean res = surveyApp.getSurveyLogic().downloadSamllFile(packageFile, errorBuffer, url);
                        if (res) {
                            ArrayList<String> taskIds = new ArrayList<>();
                            ArrayList<String> taskName = new ArrayList<>();
                            ArrayList<Gallery> list = new ArrayList<>();
                            boolean result = GalleryImporter.getInstance(MainActivity.this.context).importGalleryPackage(packageFile.getAbsolutePath(),
                                    null, taskName, taskIds, list, errorBuffer);
                            UserDbManager.getInstance(MainActivity.this.context).updateMessageHandle(msg.id, true, errorBuffer);

                            if (result && (CollectionUtil.isNotEmpty(taskIds) || CollectionUtil.isNotEmpty(taskName))) {
                                Intent intent = new Intent("task.change");
                                intent.putExtra("isAdd", true);
                                intent.putStringArrayListExtra("taskIds", taskIds);
                                intent.putStringArrayListExtra("taskTypes", taskName);
                                intent.putExtra("bizid", msg.bizId);
                                MainActivity.this.context.sendBroadcast(intent);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainActivity.this.sendBroadcast(new Intent("new.msg.dczf"));
                            }
                        });
                    }
                });
            }
        }
    }

    private void recordTaskLoad(String typeName, long loadTime) {
        // The record uses the bizid of the message that ended the batch. Business "6" also stores
        // its load time, and a business without a setting gets 999.
        TaskLoadRecord loadRecord = new TaskLoadRecord();
        loadRecord.setBizId(typeName);
        loadRecord.setTime(loadTime);
        GalleryImporter.getInstance(context).importRecord(loadRecord, errorBuffer);

        if ("6".equals(typeName)) {
            GalleryImporter.getInstance(context).saveTaskLoadTime(typeName, loadRecord.getTime(), errorBuffer);
        }
        int res = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", typeName, -9);
        if (res == -9) {
            SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", typeName, 999);
        }
        saveInvisibleSettings();
        // The broadcast carries only the bizid, so TaskLayerReceiver ignores it and other
        // receivers refresh by business.
        Intent intent = new Intent("task.change");

        intent.putExtra("bizid", typeName);
        context.sendBroadcast(intent);

        // The batch's collected errors are shown once on the UI thread and then cleared.
        if (messageBuffer.length() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(context, "数据同步失败：" + messageBuffer.toString());
                    messageBuffer.setLength(0);
                }
            });

        }
    }

    private void showIncompleteInfoDialog(final String realName, final String phoneNum) {
        // Both answers leave this screen in some way: confirming opens the profile form, and
        // quitting finishes this activity and opens the login screen.
        accountDialog = new ConfirmDialog(context, null, "您的信息不完善，\n请立即补充完整！", 2);
        accountDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                dialog.dismiss();
                // The two flags tell the sized dialog whether the real name and the phone number
                // are missing.
                final SizedDialog sizedDialog = new SizedDialog(context, surveyApp, TextUtils.isEmpty(realName), TextUtils.isEmpty(phoneNum));
                sizedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden when the form closes, so it does not stay over
                        // the map.
                        imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(), 0);
                    }
                });
                sizedDialog.setWidthRatio(0.85);
                sizedDialog.show();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
                MainActivity.this.finish();
                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        accountDialog.setCancelable(false);
        accountDialog.setCanceledOnTouchOutside(false);
        accountDialog.setButtonTexts("退出", "立即补充");
        accountDialog.show();
        accountDialog.setSize(0.89, 0.24);
    }

    private void handleConfigTask(String result, String loadMapPath, ConfigTaskInfo configTaskInfo, ConfigTaskTuban tuban) {
    }

    private void loadMessages(List<PubDef.GwMessage> msgs) {
        // Oldest first, the reverse of fetchLocationMessages: times "100" and "200" put the "100"
        // message first, so packages are applied in the order they were sent.
        Collections.sort(msgs, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((PubDef.GwMessage) o1, (PubDef.GwMessage) o2);
            }

            private int compareByTime(PubDef.GwMessage msg1, PubDef.GwMessage msg2) {
                long time1 = StringUtil.getLong(msg1.time, 0);
                long time2 = StringUtil.getLong(msg2.time, 0);
                return time1 > time2 ? 1 : time1 < time2 ? -1 : 0;
            }
        });
        totalMessageCount = 0;
        for (PubDef.GwMessage msg : msgs) {
            totalMessageCount += msg.count;
        }

        // A batch larger than autoLoadNum is started from the UI thread so its progress dialog can
        // be built there; a smaller one runs quietly on the calling thread.
        if (totalMessageCount > surveyApp.autoLoadNum) { //消息记录数超过自动加载数时，在主线程中处理
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showsLoadProgress must be set before processing starts, because
                    // updateLoadProgress drives the progress dialog only when it is true.
                    showsLoadProgress = true;
                    processMessages(msgs, true);
                }
            });
        } else { //否则直接处理消息
            // Quiet batches clear the flag, so updateLoadProgress leaves any dialog alone.
            showsLoadProgress = false;
            processMessages(msgs, true);
        }
    }

    private void markTimedOutServices(List<CloudService> cloudServicesAll, List<CloudService> timeOutServices) {
        ArrayList<String> timeOutIds = new ArrayList<>();
        // A local query that appears in the server list counts as finished; any other query
        // requested at least 5 minutes ago is marked failed, e.g. one requested 6 minutes ago
        // fails and one requested 4 minutes ago waits.
        for (CloudService cs : cloudServicesAll) {
            boolean isFinish = false;
            for (CloudService timeOutService : timeOutServices) {
                if ((cs.id != null && timeOutService.id != null) && (cs.id.equals(timeOutService.id))) {
                    isFinish = true;
                }
            }
            if (!isFinish) {
                try {
                    // requestTime is parsed with the database request-time format; a parse error
                    // skips only that query.
                    Date requestTime = Constant.SDF_REQUESTTIME_DB.parse(cs.requestTime);
                    //超过五分钟未处理完成
                    if (requestTime != null && (System.currentTimeMillis() - requestTime.getTime() >= 1000 * 60 * 5)) {
                        cs.state = 3;
                        boolean rst = CloudDbManager.getInstance(context).updateCloudAnalyzeState(cs, errorBuffer);
                        if (!rst) {
                            Log.e("haha", "run: " + errorBuffer);
                        }
                        // Only top-level queries, with parentId "-1", are reported to the user and
                        // in the broadcast.
                        if (cs.parentId != null && cs.parentId.equals("-1")) {
                            timeOutIds.add(cs.id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The exception dialog and the "cloud.result.none" broadcast happen once per check, not
        // once per query.
        if (CollectionUtil.isNotEmpty(timeOutIds)) {
            showExceptionDialog();
            Intent intent = new Intent("cloud.result.none");
            intent.putStringArrayListExtra("ids", timeOutIds);
            sendBroadcast(intent);
        }
    }

    /**
     * Applies server messages in order on a worker thread. The progress dialog is shown only after
     * showsLoadProgress is set. Downloads run asynchronously, so the loop can finish before their
     * callbacks do, and each message is reported through countMessage once it is done or skipped.
     */
    private void processMessages(final List<PubDef.GwMessage> messages, final boolean flag) {
            if (showsLoadProgress) {
                if (dialogView == null) {
                    dialogView = new UploadProgressDialog(context);
                }
                dialogView.setCancelVisible(false);
                dialogView.setBackgroundVisible(false);
                dialogView.setCancelable(false);
                dialogView.setCanceledOnTouchOutside(false);
                // Batches over 1000 records get the longer waiting message.
                if (totalMessageCount > 1000) {
                    dialogView.setMessage("任务同步数据较大，请耐心等待...");
                } else {
                    dialogView.setMessage("任务数据正在同步，请等待...");
                }

                if (!dialogView.isShowing()) {
                    dialogView.show();
                }
                if (totalMessageCount > 1000) {
                    dialogView.setMessage("任务同步数据较大，请耐心等待...");
                } else {
                    dialogView.setMessage("任务数据正在同步，请等待...");
                }
                // Progress starts at 0 of 100 until the first update sets the real total.
                dialogView.setFinished(false);
                dialogView.setProgress(0, 100);
            }


        // Errors from an earlier batch are dropped before this one starts.
        messageBuffer.setLength(0);
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                // The counters are reset on the worker thread before any message is counted.
                downloadStep = messages.size();
                messageIndex = 0;

                baseProgress = 0;

                // An empty batch only closes the dialog; recordTaskLoad does not run for it.
                if (downloadStep == 0) {
                    if (showsLoadProgress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialogView != null && dialogView.isShowing()) {
                                    dialogView.dismiss();
                                }
                            }
                        });
                    }
                    return;
                }


                for (final PubDef.GwMessage message : messages) {
                    errorBuffer.setLength(0);

                    // Review messages need no download and are only marked handled and counted.
                    if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVIEW.intValue()
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_ZYQ_REVIEW.intValue()) { // 审核消息
                        // 设置消息已处理
                        UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                        countMessage(message);
                        continue;
                    } else if (message.action == PubDef.ReformTaskMessageAction.ACTION_REVOKE.intValue()
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()
                            || message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) { // 撤回

                        // 设置消息已处理
                        UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                        // Revoked galleries of business "6" come as comma-separated ids with
                        // duplicates removed, e.g. "a,b,a" gives [a, b].
                        if ("6".equals(message.bizId)) {
                            List<String> ids = new ArrayList<String>();
                            // 逗号分隔的ID去重
                            if (!TextUtils.isEmpty(message.data)) {
                                String[] array = message.data.split(",");
                                if (array != null && array.length > 0) {
                                    for (int i = 0; i < array.length; i++) {
                                        if (!ids.contains(array[i])) {
                                            ids.add(array[i]);
                                        }
                                    }
                                }
                            }

                            if (!GalleryImporter.getInstance(context).deleteGalleries(ids, errorBuffer)) {
                                messageBuffer.append(errorBuffer);
                            }

                            countMessage(message);
                            continue;
                        }else if ("7".equals(message.bizId)){

                            List<String> ids = new ArrayList<String>();

                            // 逗号分隔的ID去重
                            if (!TextUtils.isEmpty(message.data)) {
                                String[] array = message.data.split(",");
                                if (array != null && array.length > 0) {
                                    for (int i = 0; i < array.length; i++) {
                                        if (!ids.contains(array[i])) {
                                            ids.add(array[i]);
                                        }
                                    }
                                }
                            }


                            for (String id : ids) {
                                if (!GalleryImporter.getInstance(context).deleteGalleryRecord(id, "7", errorBuffer))
                                {
                                    messageBuffer.append(errorBuffer);
                                }
                                if (!GalleryImporter.getInstance(context).deleteGalleryFiles(id, "7", errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }
                            }

                            countMessage(message);
                            continue;
                        }
                        // Revocations of config tasks need the task's registry entry and database
                        // file; if either is missing the message is only counted.
                        String bizId = message.bizId;

                        LownerConfigInfo configInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizId);
                        if (configInfo == null) {
                            countMessage(message);
                            continue;
                        }

                        if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                            countMessage(message);
                            continue;
                        }

                        File taskDbFile = new File(configInfo.locaDbpath);
                        if (!taskDbFile.exists()) {
                            countMessage(message);
                            continue;
                        }
                        // For a mission deletion the data field lists record ids separated by
                        // commas. A matching open record page is closed on the UI thread, while
                        // the row is deleted here on the worker, so the deletion can run before
                        // the page closes.
                        if (message.action == PubDef.ReformTaskMessageAction.ACTION_MISSION_DEL.intValue()) {
                            ConfigTaskDao configTaskDao = new ConfigTaskHelper(
                                    configInfo.locaDbpath);

                            // 获取配置任务信息
                            List<ConfigTaskInfo> taskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
                            if (CollectionUtil.isEmpty(taskInfos)) {
                                countMessage(message);
                                continue;
                            }

                            // 获取字段
                            List<TaskField> fields = configTaskDao.getTaskFieldsByTableName(TaskField.class, taskInfos.get(0).f_tablename);
                            if (CollectionUtil.isEmpty(fields)) {
                                countMessage(message);
                                continue;
                            }

                            ConfigTaskDataManager configTaskDataManager =
                                    ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, configInfo.locaDbpath,
                                            taskInfos.get(0).f_tablename, fields);

                            // Deletion without ids only counts the message.
                            String dataIds = message.data;
                            if (TextUtils.isEmpty(dataIds)) {
                                countMessage(message);
                                continue;
                            }

                            String[] array = dataIds.split(",");
                            if (array == null || array.length == 0) {
                                countMessage(message);
                                continue;
                            }

                            for (int k = 0; k < array.length; k++) {
                                String id = array[k];
                                BaseDetailMgr detailMgr = pageManager.getCurrentMgr();
                                if (detailMgr instanceof ConfigTaskTubanNewDetailMgr)
                                {
                                     ConfigTaskTubanNewDetailMgr tubanDetailMgr =  (ConfigTaskTubanNewDetailMgr)detailMgr;
                                     String tuban_id = tubanDetailMgr.getTubanId();
                                     String tuban_bizId = tubanDetailMgr.getBizId();
                                     if (id.equals(tuban_id) && bizId.equals(tuban_bizId)){
                                         runOnUiThread(new Runnable() {
                                             @Override
                                             public void run() {
                                                 tubanDetailMgr.snapBackBtnClick();
                                                 if (pageManager.getMgrList().size() == 0 && containerList.size() == 1)
                                                 {
                                                     contentLayout.setVisibility(View.VISIBLE);
                                                     showDefaultLayers();
                                                 }
                                             }
                                         });
                                     }

                                }else if(detailMgr instanceof ConfigTaskTubanNewDetailMgr)
                                {
                                    ConfigTaskTubanNewDetailMgr tubanDetailMgr =  (ConfigTaskTubanNewDetailMgr)detailMgr;
                                    String tuban_id = tubanDetailMgr.getTubanId();
                                    String tuban_bizId =  tubanDetailMgr.getBizId();
                                    if (id.equals(tuban_id) && bizId.equals(tuban_bizId)){

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    tubanDetailMgr.snapBackBtnClick();
                                                    if (pageManager.getMgrList().size() == 0 && containerList.size() == 1)
                                                    {
                                                        contentLayout.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            });
                                        }
                                }

                                configTaskDataManager.deleteDataCascadeById(id, true);
                            }
                        }
                        else if(message.action == PubDef.ReformTaskMessageAction.ACTION_TASK_DEL.intValue()) {
                            BaseDetailMgr detailMgr = pageManager.getCurrentMgr();
                            if (detailMgr instanceof ConfigTaskTubanNewDetailMgr || detailMgr instanceof ConfigTaskTubanNewDetailMgr) {
                                String tuban_bizId = detailMgr instanceof ConfigTaskTubanNewDetailMgr ?
                                        ((ConfigTaskTubanNewDetailMgr) detailMgr).getBizId() :((ConfigTaskTubanNewDetailMgr) detailMgr).getBizId();
                                if (bizId.equals(tuban_bizId)){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (detailMgr instanceof ConfigTaskTubanNewDetailMgr) {
                                                    ((ConfigTaskTubanNewDetailMgr) detailMgr).snapBackBtnClick();
                                                }else{
                                                    ((ConfigTaskTubanNewDetailMgr) detailMgr).snapBackBtnClick();
                                                }

                                                BaseDetailMgr currentMgr = pageManager.getCurrentMgr();
                                            if (currentMgr instanceof ConfigTaskListMgr || currentMgr instanceof ConfigTaskAutoListMgr) {

                                                String list_bizId = currentMgr instanceof ConfigTaskListMgr ?
                                                        ((ConfigTaskListMgr) currentMgr).getBizId() :((ConfigTaskAutoListMgr) currentMgr).getBizId();
                                                if (bizId.equals(list_bizId)) {
                                                    currentMgr.backBtnClick();
                                                    if (pageManager.getMgrList().size() == 0 && containerList.size() == 1) {
                                                        contentLayout.setVisibility(View.VISIBLE);
                                                        showDefaultLayers();
                                                    }
                                                }
                                            }
                                            if (pageManager.getMgrList().size() == 0 && containerList.size() == 1)
                                            {

                                                contentLayout.setVisibility(View.VISIBLE);
                                                showDefaultLayers();
                                            }
                                        }
                                    });
                                }
                            }
                            else if (detailMgr instanceof ConfigTaskListMgr || detailMgr instanceof ConfigTaskAutoListMgr) {
                                String tuban_bizId =   detailMgr instanceof ConfigTaskListMgr ?
                                        ((ConfigTaskListMgr) detailMgr).getBizId() :((ConfigTaskAutoListMgr) detailMgr).getBizId();
                                if (bizId.equals(tuban_bizId)){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            detailMgr.backBtnClick();
                                            if (pageManager.getMgrList().size() == 0 && containerList.size() == 1)
                                            {

                                                contentLayout.setVisibility(View.VISIBLE);
                                                showDefaultLayers();
                                            }
                                        }
                                    });
                                }
                            }
                            taskDbFile.delete();
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(bizId);
                        }
                        // Every revocation path, including plain ACTION_REVOKE with neither branch
                        // taken, ends by counting the message.
                        countMessage(message);
                        continue;
                    }else if (message.action != PubDef.ReformTaskMessageAction.ACTION_ASSIGN.intValue()
                            && message.action != PubDef.ReformTaskMessageAction.ACTION_ADD.intValue()
                            && message.action != PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                        // Structure and display changes are skipped without countMessage, so they
                        // do not move messageIndex; any other unknown action is counted and
                        // skipped.
                        if (message.action != PubDef.ReformTaskMessageAction.ACTION_STRUCT_CHANGE.intValue()
                                && message.action != PubDef.ReformTaskMessageAction.ACTION_DISPLAY_CHANGE.intValue()) {
                            countMessage(message);
                        }
                        continue;
                    }

                    // 下载任务数据包
                    final String dataurl = message.data;
                    final boolean isUpdate = message.isUpdate;
                    final int taskMode = message.taskMode;
                    final String bizId = message.bizId;
                    // 临时目录
                    String dir = SurveyApp.TEMP_PATH;
                    String filename = null;
                    if (!TextUtils.isEmpty(dataurl)) {
                        int pos = dataurl.lastIndexOf(File.separator);
                        if (pos != -1) {
                            filename = dataurl.substring(pos + File.separator.length());
                        }
                    }

                    // A URL without a file name is counted and skipped.
                    if (TextUtils.isEmpty(filename)) {
                        countMessage(message);
                        continue;
                    }

                    FileUtil.mkDirs(dir);
                    final File zipFile = new File(dir, filename);

                    // 老的文件直接删除
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }

                    Log.i("message", "download-start: " + DateUtil.getCurrentTime());
                    // The download runs asynchronously, so the loop moves on at once and counting
                    // happens in the callbacks.
                    DownloadMgr.getInstance().download(dataurl, dir, filename, new DownloadCallback() {

                        @Override
                        public void onFinish() {
                            Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
                            boolean success = false;

                            // Business "6" imports a gallery package, "-7" a thumbnail package and
                            // "7" an oblique package; all three mark the message handled even if
                            // the import failed and kept only the error.
                            if ("6".equals(bizId)) {
                                ArrayList<String> originIds = new ArrayList<String>();
                                ArrayList<String> thumbnailIds = new ArrayList<String>();
                                ArrayList<Gallery> galleryImages = new ArrayList<Gallery>();

                                if (!GalleryImporter.getInstance(context).importGalleryPackage(zipFile.getAbsolutePath(),
                                        null, originIds, thumbnailIds, galleryImages, errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }


                                // 设置消息已处理
                                UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                countMessage(message);
                            } else if ("-7".equals(bizId)) {
                                ArrayList<String> originIds = new ArrayList<String>();
                                ArrayList<String> thumbnailIds = new ArrayList<String>();
                                ArrayList<Gallery> galleryImages = new ArrayList<Gallery>();

                                if (!GalleryImporter.getInstance(context).importThumbnailPackage(zipFile.getAbsolutePath(),
                                        null, originIds, thumbnailIds, galleryImages, errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }


                                // 设置消息已处理
                                UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                countMessage(message);
                            } else if ("7".equals(bizId)) {

                                ArrayList<String> originIds = new ArrayList<String>();
                                ArrayList<String> thumbnailIds = new ArrayList<String>();
                                ArrayList<Gallery> galleryImages = new ArrayList<Gallery>();

                                if (!GalleryImporter.getInstance(context).importObliquePackage(zipFile.getAbsolutePath(),
                                        null, originIds, thumbnailIds, galleryImages, errorBuffer)) {
                                    messageBuffer.append(errorBuffer);
                                }


                                // 设置消息已处理
                                UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                countMessage(message);
                            } else {


                                try {
                                    // 执行解析
                                    Log.i("message", "insert-start: " + DateUtil.getCurrentTime());
                                    // Records are overwritten except for an update of a task in
                                    // mode 1 with the UPDATE action, which merges instead.
                                    boolean overwrite = true;
                                    if (isUpdate && taskMode == 1 && message.action == PubDef.ReformTaskMessageAction.ACTION_UPDATE.intValue()) {
                                        overwrite = false;
                                    }
                                    ParserConfigTaskManager.getInstance().parserTask(bizId, isUpdate, taskMode, message.action, overwrite, zipFile.getAbsolutePath());
                                    Log.i("message", "insert-finish: " + DateUtil.getCurrentTime());

                                    // 设置消息已处理
                                    UserDbManager.getInstance(context).updateMessageHandle(message.id, true, errorBuffer);
                                    success = true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    errorBuffer.append(ex.getMessage());
                                }

                                // Both outcomes count the message so the batch can end; a failure
                                // also keeps its error for the batch toast.
                                if (success) {
                                    countMessage(message);
                                } else {
                                    messageBuffer.append(errorBuffer);
                                    countMessage(message);
                                }
                            }
                        }

                        @Override
                        public void onProgress(int percent, long total, long current) {

                            final int finalPercent = percent;
                            long tickCount = System.currentTimeMillis();
                            // Only messages with more than 1000 records report download progress,
                            // at most every 2 s; the estimate is baseProgress plus 90% of the
                            // message's share, e.g. base 500, count 2000 and 50% gives 500 + 900 =
                            // 1400.
                            if (message.count > 1000) {
                                if (tickCount - lastProgressTime > 2000) {
                                    lastProgressTime = tickCount;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialogView != null && dialogView.isShowing())
                                                dialogView.setProgress(baseProgress + (int) (finalPercent * 0.01 * message.count * 0.9), totalMessageCount);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onFail(Throwable s) {
                            Log.i("message", "download-fail: " + DateUtil.getCurrentTime());
                            // Failed and cancelled downloads still count, so a lost package cannot
                            // hold the batch open.
                            countMessage(message);
                        }

                        @Override
                        public void onCancel() {
                            countMessage(message);
                        }
                    });
                }
            }
        });
    }

    private void showAreaDataErrorDialog(boolean isEmpty) {
        // Every way out of this dialog finishes this activity, because the dismiss listener
        // finishes it too; confirming also clears the password, token and task permission and
        // closes all activities.
        final String tips = isEmpty ? "区域数据路径为空" : "区域数据未加载成功，请在网络\n较好的条件下重试！";
        final ConfirmDialog dialog = new ConfirmDialog(this.context, null, tips, 2);
        dialog.setButtonTexts(null, "退出");
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog tipsdialog) {
                dialog.dismiss();
                SharedPreferences sp = MainActivity.this.context.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("password", "");
                editor.putString("login_token", "");
                editor.putString("task_permission", "");
                editor.commit();
                ActivityCollector.finishAll();
                surveyApp.clearDbManager();
                finish();
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MainActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setSize(0.9, 0.23);
    }

    //检测是否有后台定位权限
    static final void checkBackgroundLocationPermission(MainActivity activity, JoinPoint joinPoint) {
        // Runs when PermissionAspect lets the background location request proceed; it only warns
        // when background location is still not granted.
        Boolean isPermissionGet = ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED;

        if (!isPermissionGet) {
            Toast.makeText(activity, "请确保app获取位置信息为”始终允许“!！", Toast.LENGTH_SHORT).show();
        }
    }

    private void removeChatMessage(PubDef.GwMessage message) {
        // message.data is the chat id. The chat record is deleted only after its local media files
        // were removed; open chats of that id are then told to finish, and group lists to refresh.
        boolean result = ChatDbManager.getInstance(context).deleteMediaLocalPath(message.data, errorBuffer);
        if (result) {//删除文件成功
            ChatDbManager.getInstance(context).deleteBasicByID(message.data, errorBuffer);
        }
        Intent intentFinishActivity = new Intent();
        intentFinishActivity.setAction(ChatActivity.BROADCAST_FINISH_ACTIVITY);
        intentFinishActivity.putExtra("chat_id", message.data);

        context.sendBroadcast(intentFinishActivity);

        Intent intentRefresh = new Intent();
        intentRefresh.setAction("BROADCAST_NEW_GROUP");
        context.sendBroadcast(intentRefresh);
    }

    //检验相机权限
    static final void checkCameraPermission(MainActivity activity, JoinPoint joinPoint) throws IllegalAccessException, NoSuchMethodException {
        // Runs after the aspect passes the camera request. With camera access granted, it goes on
        // to the audio request, which for the "DLGQJC" permission on Android 10 and later goes on
        // to background location.
        Boolean isPermissionGet = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGet) {
            Toast.makeText(activity, "请在设置中打开拍照权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
        } else {
            activity.requestRecordAudioPermission();
        }
    }

    private void showChangePasswordDialog(String content) {
        accountDialog = new ConfirmDialog(context, null, content, 2);
        accountDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            // Confirming opens the password change page without closing the dialog; the dialog
            // cannot be cancelled otherwise.
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                //跳转修改密码页面
                ForgetPasswordActivity.start(context, false, true);
            }

            @Override
            public void onCancel(ConfirmDialog dialog) {
                dialog.dismiss();

                MainActivity.this.finish();

                //清空密码
                SharedPreferences sp = MainActivity.this.context.getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Quitting clears the saved password before returning to login, so the old
                // password is not used again automatically.
                editor.putString("password", "");
                editor.commit();

                //跳转到登录页面
                Intent intent = new Intent(MainActivity.this.context, LoginActivity.class);
                MainActivity.this.context.startActivity(intent);
            }
        });
        accountDialog.setCancelable(false);
        accountDialog.setCanceledOnTouchOutside(false);
        accountDialog.setButtonTexts("退出", "修改密码");
        accountDialog.show();
        accountDialog.setSize(0.89, 0.24);
    }

    private long getLastBizTime(String missionId) {
        // The query time is the oldest unhandled message's time minus 1, so that message is
        // fetched again, e.g. "1000" gives 999; without one it is the last handled message's time,
        // and 0 when neither exists.
        long time = 0;
        PubDef.GwMessage message = new PubDef.GwMessage();
        UserDbManager.getInstance(context.getApplicationContext()).getOldestNotHandledTaskBizMessage(missionId, message, errorBuffer);
        if (TextUtils.isEmpty(message.time)) {
            PubDef.GwMessage handledMessage = new PubDef.GwMessage();
            UserDbManager.getInstance(context.getApplicationContext()).getLastHandledTaskBizMessage(missionId, handledMessage, errorBuffer);
            if (!TextUtils.isEmpty(handledMessage.time)) {
                time = StringUtil.getLong(handledMessage.time, 0);
            }
        } else {
            time = StringUtil.getLong(message.time, 0);
            if (time != 0) {
                time = time - 1;
            }
        }
        return time;
    }

    //检验录音权限
    static final void checkRecordAudioPermission(MainActivity activity, JoinPoint joinPoint) throws IllegalAccessException, NoSuchMethodException {
        // Runs when the aspect passes the audio request. Background location is requested only
        // with the "DLGQJC" task permission on Android 10 or later.
        Boolean isPermissionGet = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (!isPermissionGet) {
            Toast.makeText(activity, "请在设置中打开麦克风权限，否则部分功能无法使用！", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences sp = activity.getSharedPreferences("user", MODE_PRIVATE);
            String permission = sp.getString("task_permission", "");
            if ("DLGQJC".equals(permission) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.requestBackgroundLocationPermission();
            }
        }
    }

    private void initUserData() {
        // A user id missing from preferences falls back to Common.SP_USERID.
        String userId = (String) SharedPrefrencesUtil.getData(context, "user", "userId", "");
        if (TextUtils.isEmpty(userId)) {
            userId = Common.SP_USERID;
        }
        surveyApp.setUserID(userId);
        surveyApp.initDbManager(errorBuffer);

        // The polling threads, config sync, server loading and EUMN check start 500 ms after
        // setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSyncThreads();
                startLooperThread();
                startMessageThread();
                //同步配置任务
                syncConfigTasks();
                loadServerData();
                updateEumnDatabase();
            }
        }, 500);

        Boolean man = (Boolean) SharedPrefrencesUtil.getData(context, "type", "man", false);
        Object object = SharedPrefrencesUtil.getData(context, "user", "hasNewAnswer", 0);
        int newAnswer = (int) object;
        // Users whose "man" preference is false are told when hasNewAnswer is 1; the dialog only
        // closes.
        if (!man && newAnswer == 1) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            };
            DialogUtil.getMessageDialog(this, "有专家回复了你的问题，是否立即查看？", listener).setCancelable(false).show();
        }
        checkUnsubmittedData();
        // Receivers are registered here and not in onCreate, so broadcasts reach this screen only
        // once user data is set up.
        registerBroadcasts();
        registerPermanentBroadcast();
        syncInterestPoints();
        openContactsFromNotify(getIntent());
        // Messages 16 (locate) and 17 (the intro popup) are posted one second after setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 16;
                handler.sendMessage(msg);
                handler.sendEmptyMessage(17);
            }
        }, 1000);
        // The launch intent's cloud shape is handled once user data is ready.
        handleCloudShapeIntent();
        reportInventedLocation();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkTaskCountAndNotify();
                syncDeletedGalleries();
            }
        }, 500);


        // The external receiver and the track service are set up last; LocService runs only with
        // the "DLGQJC" permission.
        registerLocationReceiver();
        updateLocService();
    }

    private void updateLocService() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String permission = sp.getString("task_permission", "");
        Intent intent = new Intent(this, LocService.class);
        // Any other permission stops a service that may be running from an earlier login.
        if ("DLGQJC".equals(permission)) {
            startService(intent);
            ToastUtil.showMsgLongTime(context, "已开始轨迹记录，请确保app获取位置信息为”始终允许“!");
        } else {
            stopService(intent);
        }
    }

    private void requestIgnoreBatteryOptimization() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String permission = sp.getString("task_permission", "");
        // Only the "DLGQJC" permission asks for the battery exemption, on Android 6 and later, and
        // only when the app is not already exempt.
        if ("DLGQJC".equals(permission)) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                    Intent intent = new Intent();
                    String packageName = getPackageName();
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
            }
        }
    }

    private void registerLocationReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.woncan.location");
        externalLocationReceiver = new SyncReceiver();
        // Unlike the receivers in registerBroadcasts, this one is registered without a sender
        // permission.
        registerReceiver(externalLocationReceiver, filter);
    }

    private void refreshZcqyView() {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String permission = sp.getString("task_permission", "");
        // The region view depends on the saved task permission, which can change while the app
        // runs.
        mapMgr.showZcqy(permission);
    }

    private void syncConfigTasks() {
        // Runs on a worker thread in two steps. First, local config tasks no longer listed by the
        // server are backed up, deleted and removed from the registry. Then the server returns
        // package URLs for the tasks kept locally, and each is parsed from a recent backup or
        // downloaded and parsed.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                List<LownerConfigInfo> lownerConfigInfoList = new ArrayList<>();
                // Step one runs only if the server list was fetched; a failed fetch keeps every
                // local task.
                if (surveyApp.getSurveyLogic().getConfigTaskList(lownerConfigInfoList, false, errorBuffer)) {
                    List<LownerConfigInfo> localLownerConfigInfoList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                    if (localLownerConfigInfoList != null) {
                        List<LownerConfigInfo> deleteList = new ArrayList<>();
                        for (LownerConfigInfo localLownerConfig : localLownerConfigInfoList) {
                            boolean contains = false;
                            for (int i = 0; i < lownerConfigInfoList.size(); i++) {
                                LownerConfigInfo serverLownerConfig = lownerConfigInfoList.get(i);
                                //本地存储有的，如果服务器上也有表示仍是分配给你的配置任务，否则为撤回任务
                                if (localLownerConfig.lowerId.equals(serverLownerConfig.lowerId)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                deleteList.add(localLownerConfig);
                            }
                        }

                        if (deleteList.size() != 0) {
                            for (LownerConfigInfo configInfo : deleteList) {
                                if (TextUtils.isEmpty(configInfo.locaDbpath)) {
                                    AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(configInfo.lowerId);
                                    continue;
                                }
                                File localDbPath = new File(configInfo.locaDbpath);
                                if (localDbPath.exists()) {
                                    // The backup is stored as backup/<lowerId> with the time it
                                    // was made, and only then is the task's database file deleted.
                                    String backUpDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                    FileUtil.mkDirs(backUpDir);
                                    String path = backUpDir + File.separator + configInfo.lowerId;
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    FileUtil.copyFile(configInfo.locaDbpath, path);//在backup文件夹下备份被回收的任务计划
                                    SharedPrefrencesUtil.saveData(context, "file_task_back_up_data", configInfo.lowerId, System.currentTimeMillis());
                                    //删除本地sqlite文件
                                    localDbPath.delete();
                                }
                                //删除本地配置任务数据库数据
                                AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(configInfo.lowerId);
                            }

                            Intent updateTaskIntent = new Intent("task.change");
                            sendBroadcast(updateTaskIntent);
                        }
                    }
                }

                List<LownerConfigInfo> taskList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                JSONArray jsonArray = new JSONArray();
                if (CollectionUtil.isNotEmpty(taskList)) {
                    for (LownerConfigInfo info : taskList) {
                        // Only tasks whose database file still exists are sent to the server.
                        if (!TextUtils.isEmpty(info.locaDbpath) && new File(info.locaDbpath).exists()) {
                            jsonArray.put(info.lowerId);
                        }
                    }
                }

                final List<PubDef.GwMessage> messages = new ArrayList<>();
                if (surveyApp.getSurveyLogic().getConfigTaskDbUrls(jsonArray.toString(), messages, errorBuffer)) {
                    if (CollectionUtil.isNotEmpty(messages)) {
                        for (final PubDef.GwMessage msg : messages) {
                            //本地备份不足一周时直接解析备份文件，否则重新下载
                            String backUpDir = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                            FileUtil.mkDirs(backUpDir);
                            String path = backUpDir + File.separator + msg.bizId;
                            File fileBackUp = new File(path);
                            // A backup without a stored time counts as made now, so an existing
                            // backup is used.
                            long preTime = (long) SharedPrefrencesUtil.getData(context, "file_task_back_up_data", msg.bizId, System.currentTimeMillis());
                            // A backup younger than one week (604800000 ms) is parsed again
                            // instead of downloading the package.
                            if (fileBackUp.exists() && System.currentTimeMillis() - preTime < 604800000L) {//本地存在且不到一周, 重新解析下
                                try {
                                    ParserConfigTaskManager.getInstance().parserTask(msg.bizId, msg.isUpdate, msg.taskMode, msg.action, fileBackUp.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    errorBuffer.append(e.getMessage());
                                    continue;
                                }
                            } else {

                                String localPath = SurveyApp.TEMP_PATH;
                                String fileName = null;
                                if (!TextUtils.isEmpty(msg.data)) {
                                    int index = msg.data.lastIndexOf(File.separator);
                                    if (index != -1) {
                                        fileName = msg.data.substring(index + File.separator.length());
                                    }
                                }
                                if (TextUtils.isEmpty(fileName)) {
                                    continue;
                                }
                                FileUtil.mkDirs(localPath);

                                final File localFile = new File(localPath, fileName);
                                if (localFile.exists()) {
                                    localFile.delete();
                                }

                                // The download is asynchronous. Parsing happens only in onFinish,
                                // and a failure goes to errorBuffer. The broadcast after this loop can
                                // therefore go out before any download finishes.
                                DownloadMgr.getInstance().download(msg.data, localPath, fileName, new DownloadCallback() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onFinish() {
                                        Log.i("message", "download-finish: " + DateUtil.getCurrentTime());
                                        try {
                                            ParserConfigTaskManager.getInstance().parserTask(msg.bizId, msg.isUpdate, msg.taskMode, msg.action, localFile.getAbsolutePath());
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            errorBuffer.append(e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress, long speed, long total) {
                                    }

                                    @Override
                                    public void onFail(Throwable error) {
                                        Log.i("message", "download-fail: " + msg.data + ",  " + error.getMessage());
                                    }
                                });
                            }

                            // A task without a setting gets 999, so it sorts last.
                            int bizSetting = (int) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", msg.bizId, -9);
                            if (bizSetting == -9) {
                                SharedPrefrencesUtil.saveData(context, "SP_BIZ_SETTING", msg.bizId, 999);
                            }
                        }
                        Intent updateTaskIntent = new Intent("task.change");
                        sendBroadcast(updateTaskIntent);
                    }
                }
                // Runs whether or not the server calls succeeded.
                saveInvisibleSettings();
            }
        });
    }

    /**
     * 在线时按业务排序检查未提交数据，超过9条时提示第一个
     */
    public void checkTaskCountAndNotify() {
        // Online with a network only. Business "6" and every config task are ordered by their
        // SP_BIZ_SETTING value, with a missing or negative value counting as 999, e.g. -77 sorts
        // as 999. The first one with more than 9 unsubmitted records gets the tip and the check
        // stops.
        if (ConnectUtil.isNetworkConnected(this) && surveyApp.isOnlineLogin()) {
            List<BizRoot> bizList = new ArrayList<>();
            TaskBiz taskBiz = GalleryImporter.getInstance(getApplicationContext()).getTaskBiz("6", errorBuffer);
            if (taskBiz != null) {
                taskBiz.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", "6", 999));
                if (taskBiz.getOrder() < 0) {
                    taskBiz.setOrder(999);
                }
                bizList.add(taskBiz);
            }
            List<LownerConfigInfo> lowerConfigInfos = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
            if (CollectionUtil.isNotEmpty(lowerConfigInfos)) {
                for (LownerConfigInfo lowerInfo : lowerConfigInfos) {
                    lowerInfo.setOrder((Integer) SharedPrefrencesUtil.getData(context, "SP_BIZ_SETTING", lowerInfo.lowerId, 999));
                    if (lowerInfo.getOrder() < 0) {
                        lowerInfo.setOrder(999);
                    }
                    bizList.add(lowerInfo);
                }
            }
            Collections.sort(bizList, new Comparator<BizRoot>() {
                @Override
                public int compare(BizRoot first, BizRoot second) {
                    return first.getOrder() - second.getOrder();
                }
            });
            for (BizRoot root : bizList) {
                if (root instanceof TaskBiz) {
                    if (taskBiz != null
                            && GalleryImporter.getInstance(getApplicationContext()).getUnsubmittedCount(errorBuffer) > 9) {
                        showUploadTip("6", taskBiz.getName(), null, null);
                        return;
                    }
                } else if (root instanceof LownerConfigInfo) {
                    LownerConfigInfo lowerInfo = (LownerConfigInfo) root;
                    if (!TextUtils.isEmpty(lowerInfo.locaDbpath)) {
                        ConfigTaskDao dao = new ConfigTaskHelper(lowerInfo.locaDbpath);
                        List configTaskInfos = dao.getConfigTaskInfos(ConfigTaskInfo.class);
                        if (!CollectionUtil.isEmpty(configTaskInfos)) {
                            ConfigTaskInfo taskInfo = (ConfigTaskInfo) configTaskInfos.get(0);
                            String tableName = taskInfo.f_tablename;
                            if (!TextUtils.isEmpty(tableName)) {
                                List taskFields = dao.getTaskFieldsByTableName(TaskField.class, tableName);
                                if (!CollectionUtil.isEmpty(taskFields)) {
                                    // For config tasks a record counts as unsubmitted when its
                                    // f_status is 3 or 5.
                                    List<ConfigTaskTuban> tubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(this,
                                            lowerInfo.locaDbpath, tableName, taskFields)
                                            .selectDatas("select * from " + taskInfo.f_tablename
                                                    + " where f_status = 3 or f_status  = 5", errorBuffer);
                                    if (tubans != null && tubans.size() > 9) {
                                        showUploadTip(lowerInfo.lowerId, lowerInfo.configTaskName, taskInfo, tubans.get(0));
                                        return;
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
     * 在子线程中加载任务关联的消息
     *
     * @param bizid
     */
    public void loadTaskMessagesAsync(final String bizid) {
        // Online, with a network and a bizid only; the fetch runs on a worker thread.
        if (surveyApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(context) && !TextUtils.isEmpty(bizid)) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    MainActivity.this.loadTaskMessages(bizid);
                }
            });
        }
    }

    public void showMapLayers(boolean show0, boolean show1, boolean show2, boolean show3, boolean show4, boolean show5,
            boolean show6, boolean show7, boolean show8, boolean show9) {
        // The map container is made visible even when every layer is turned off.
        contentLayout.setVisibility(View.VISIBLE);
        if (mapMgr != null) {
            mapMgr.showMap(show0, show1, show2, show3, show4, show5, show6, show7, show8, show9);
        }
    }

    @Override
    public void hideMapShowIntelligentSurvey() {
        // Every map layer is turned off before the survey page covers the map.
        showMapLayers(false, false, false, false, false, false, false, false, false, false);
        pageManager.getIntelligentSurveyMgr().showLayout();
    }

    @Override
    public void hideMapShowTask() {
        // Opening the task page starts the permission chain at the camera request and may ask for
        // the battery exemption; the task page is then saved as the last page.
        requestCameraPermission();
        requestIgnoreBatteryOptimization();
        showMapLayers(false, false, false, false, false, false, false, false, false, false);
        pageManager.getTaskMgr().showLayout();
        SharedPrefrencesUtil.saveData(context, "user", "SP_LAST_MGR", 7);
    }

    @Override
    public void hideMapShowCloud() {
        pageManager.getCloudMgr().showLayout();
    }

    @Override
    public void hideMapShowUser() {
        pageManager.getUserMgr().showLayout();
    }

    @Override
    public void hideMapShowPlatform() {
        pageManager.getPlatformMgr().showLayout();
    }

    /**
     * 请求定位权限
     */
    @Permission(
            value = Manifest.permission.ACCESS_FINE_LOCATION,
            requestCode = 233
    )
    public void requestLocationPermission() {
        // The call is handed to PermissionAspect with a closure over (this, join point); when the
        // aspect lets it proceed, the closure runs initLocationBody. Any Throwable is rethrown
        // unchanged through sneakyThrow.
        try {
            JoinPoint point = Factory.makeJP(locationJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] args = {this, point};
            ProceedingJoinPoint proceedingPoint = new LocationPermissionClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = MainActivity.locationAnnotation;
            if (annotation == null) {
                // The annotation is read from this method by reflection once and kept in a static
                // field.
                annotation = MainActivity.class.getDeclaredMethod("requestLocationPermission").getAnnotation(Permission.class);
                MainActivity.locationAnnotation = annotation;
            }
            aspect.requestPermission(proceedingPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 加载任务关联的消息
     *
     * @param bizid
     */
    public void loadTaskMessages(String bizid) {
        // The server is asked for messages of this business since getLastBizTime; they are saved
        // and then processed, and a failed save processes nothing.
        ArrayList<PubDef.GwMessage> result = new ArrayList<>();
        //先判断有没有新的
        long lastTime = getLastBizTime(bizid);
        boolean success = surveyApp.getSurveyLogic().getTaskMessageByBizIdAndTime(bizid, lastTime, result, errorBuffer);

        if (success && CollectionUtil.isNotEmpty(result)) {
            //保存数据库
            success = UserDbManager.getInstance(context).saveTextMessage(result, errorBuffer);
            if (success) {
                loadMessages(result);
            }
        }
    }

    /**
     * 请求后台定位权限
     */
    @Permission(
            value = Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            requestCode = 184
    )
    public void requestBackgroundLocationPermission() throws IllegalAccessException, NoSuchMethodException {
        // Unlike the location and camera requests, this one does not wrap failures; reflection
        // errors reach the caller as the declared checked exceptions.
        JoinPoint point = Factory.makeJP(backgroundLocationJoinPoint, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new BackgroundLocationPermissionClosure(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.backgroundLocationAnnotation;
        if (annotation == null) {
            annotation = MainActivity.class.getDeclaredMethod("requestBackgroundLocationPermission").getAnnotation(Permission.class);
            MainActivity.backgroundLocationAnnotation = annotation;
        }
        aspect.requestPermission(proceedingPoint, (Permission) annotation);
    }

    /**
     * 请求相机权限
     */
    @Permission(
            value = Manifest.permission.CAMERA,
            requestCode = 123
    )
    public void requestCameraPermission() {
        try {
            JoinPoint point = Factory.makeJP(cameraJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] args = {this, point};
            ProceedingJoinPoint proceedingPoint = new CameraPermissionClosure(args).linkClosureAndJoinPoint(69648);
            Annotation annotation = MainActivity.cameraAnnotation;
            if (annotation == null) {
                annotation = MainActivity.class.getDeclaredMethod("requestCameraPermission").getAnnotation(Permission.class);
                MainActivity.cameraAnnotation = annotation;
            }
            aspect.requestPermission(proceedingPoint, (Permission) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 请求录音权限
     */
    @Permission(
            value = Manifest.permission.RECORD_AUDIO,
            requestCode = 122
    )
    public void requestRecordAudioPermission() throws IllegalAccessException, NoSuchMethodException {
        // Same pattern as the other requests; when allowed, the closure runs
        // checkRecordAudioPermission.
        JoinPoint point = Factory.makeJP(recordAudioJoinPoint, this, this);
        PermissionAspect aspect = PermissionAspect.aspectOf();
        Object[] args = {this, point};
        ProceedingJoinPoint proceedingPoint = new RecordAudioPermissionClosure(args).linkClosureAndJoinPoint(69648);
        Annotation annotation = MainActivity.recordAudioAnnotation;
        if (annotation == null) {
            annotation = MainActivity.class.getDeclaredMethod("requestRecordAudioPermission").getAnnotation(Permission.class);
            MainActivity.recordAudioAnnotation = annotation;
        }
        aspect.requestPermission(proceedingPoint, (Permission) annotation);
    }

    public MapMgr getMapMgr() {
        return mapMgr;
    }

    public MapView getMapView() {
        return mapView;
    }

    @Override
    public Resources getResources() {
        //禁止字体变大
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public Projection getBaseProjection() {
        // Null before the map view exists.
        if (mapView != null) {
            return mapView.getOptions().getBaseProjection();
        }
        return null;
    }

    public int getCurMapType() {
        // Without a MapMgr the vector map type is reported.
        if (mapMgr != null) {
            return mapMgr.getCurMapType();
        }

        return MapHelper.MAP_VEC;
    }

    @Override
    public void initFileData() {
        initUserData();
    }

    public void showOnlineVecMap() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapVec();
        }
    }

    public void showOnlineImgMap() {
        if (mapMgr != null) {
            mapMgr.showOnlineMapImg();
        }
    }

    public void showGoogleStreetMap() {
        if (mapMgr != null) {
            mapMgr.showGoogleMapStreet();
        }
    }

    public void showTdtOfflineImgMap() {
        if (mapMgr != null) {
            mapMgr.showTdtOfflineMapImg();
        }
    }

    /**
     * 显示默认图层
     */
    public void showDefaultLayers() {
        // The first seven layer flags are on and the last three off.
        showMapLayers(true, true, true, true, true, true, true, false, false, false);
    }

    public void hideMapContainer() {
        contentLayout.setVisibility(View.GONE);
    }

    // 切面织入所用的闭包：PermissionAspect放行后，以state中的(MainActivity, JoinPoint)执行对应的方法体
    static class LocationPermissionClosure extends AroundClosure {
        LocationPermissionClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] state) throws Throwable {
            // Each closure unpacks the activity and join point it was built with and runs the
            // matching body.
            initLocationBody((MainActivity) state[0], (JoinPoint) state[1]);
            return null;
        }
    }

    static class BackgroundLocationPermissionClosure extends AroundClosure {
        BackgroundLocationPermissionClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] state) throws Throwable {
            checkBackgroundLocationPermission((MainActivity) state[0], (JoinPoint) state[1]);
            return null;
        }
    }

    static class CameraPermissionClosure extends AroundClosure {
        CameraPermissionClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] state) throws Throwable {
            checkCameraPermission((MainActivity) state[0], (JoinPoint) state[1]);
            return null;
        }
    }

    static class RecordAudioPermissionClosure extends AroundClosure {
        RecordAudioPermissionClosure(Object[] state) {
            super(state);
        }

        @Override
        public Object run(Object[] state) throws Throwable {
            checkRecordAudioPermission((MainActivity) state[0], (JoinPoint) state[1]);
            return null;
        }
    }

    /**
     * Rethrows any Throwable as it is, without wrapping and without a throws clause at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is unchecked, so callers throw the original Throwable, checked or not, without
        // wrapping it or declaring it.
        throw (T) t;
    }

    public void hideLocationButton() {
        if (mapMgr != null) {
            mapMgr.hideLocBtn();
        }
    }

    public void hideLocationAreaButton() {
        if (mapMgr != null) {
            mapMgr.hideLocAreaBtn();
        }
    }

    public void hideSobotButton() {
        if (mapMgr != null) {
            mapMgr.hideSobotBtn();
        }
    }

    public void autoLogin(){
        // Skipped with no network, when already online, or while another run holds isLocked.
        if (!ConnectUtil.isNetworkConnected(context) || surveyApp.isOnlineLogin() || isLocked) {
            return;
        }
        isLocked = true;
        //使用网络后台自动登录
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The server address is fetched on a worker thread, and the rest is decided on the
                // UI thread.
                final boolean serverUrlOk = surveyApp.getSurveyLogic().getAppServerUrl(Common.AREACODE, Common.PRODUCT_ID, errorBuffer);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!serverUrlOk) {
                            String productId = (String) SharedPrefrencesUtil.getData(context, "user", "productid", "");
                            // When the address fetch failed, a cached server URL is used only if
                            // the cached product id equals the current one; any failure along this
                            // path clears isLocked and stops.
                            if (!productId.equals(Common.PRODUCT_ID)) {
                                ToastUtil.showMsg(context, "获取PRODUCT_ID失败：" + errorBuffer);
                                isLocked = false;
                                return;
                            } else {
                                String serverUrl = (String) SharedPrefrencesUtil.getData(context, "user", "serverurl", "");
                                if (TextUtils.isEmpty(serverUrl)) {
                                    ToastUtil.showMsg(context, "缓存serverurl为空");
                                    isLocked = false;
                                    return;
                                }
                                if (surveyApp.getSurveyLogic().getIpInfoFromServerUrl(serverUrl, errorBuffer)) {

                                } else {
                                    ToastUtil.showMsg(context, "获取缓存ip失败：" + errorBuffer);
                                    isLocked = false;
                                    return;
                                }
                            }
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                        loginInfo = new PubDef.GwLoginInfo();
                        loginInfo.longMode = sharedPreferences.getInt("loginmode_2.13", 0);
                        loginInfo.tel = sharedPreferences.getString("login_tel", "");
                        loginInfo.token = sharedPreferences.getString("login_token", "");
                        loginInfo.loginName = sharedPreferences.getString("loginname", "");
                        loginInfo.passWord = sharedPreferences.getString("password", "");
                        // Mode 0 needs a login name and password, and mode 1 a phone number and
                        // token; missing credentials go to the login screen, e.g. mode 1 with an
                        // empty token.
                        if ((loginInfo.longMode == 0 && (TextUtils.isEmpty(loginInfo.loginName) || (TextUtils.isEmpty(loginInfo.passWord))))
                                ||
                                (loginInfo.longMode == 1 && (TextUtils.isEmpty(loginInfo.tel) || TextUtils.isEmpty(loginInfo.token)))) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<PubDef.AreaEntity> areaEntityList = new ArrayList<>();
                                    // requestSucceeded holds the login result. All of the
                                    // follow-up loading below runs only when it is true.
                                    requestSucceeded = surveyApp.getSurveyLogic().login(UpdateApkUtil.getVersionName(context), surveyApp,
                                            loginInfo, PhoneUtil.getIMEI(context), PhoneUtil.getMyUUID(context), null, areaEntityList,
                                            surveyApp.getMyAccount(), errorBuffer);
                                    if (requestSucceeded) {
                                        boolean isBindAlias = (boolean) SharedPrefrencesUtil.getData(context, "user", "isBindAlias", false);
                                        if (!isBindAlias) {
                                            surveyApp.setNeedBindAlias(true);
                                        } else {
                                            surveyApp.setNeedBindAlias(false);
                                        }

                                        String userId = (String) SharedPrefrencesUtil.getData
                                                (context, "user", "userId", "");
                                        surveyApp.setUserID(userId);
                                        surveyApp.initDbManager(errorBuffer);

                                        if (surveyApp.getSurveyLogic().getTaskBizList(taskBizList, errorBuffer)) {
                                            if (!GalleryImporter.getInstance(context).clearTaskBiz(errorBuffer)) {
                                                Log.e("haha", "清空业务表数据失败: " + errorBuffer);
                                            }
                                            if (CollectionUtil.isNotEmpty(taskBizList)) {
                                                if (!GalleryImporter.getInstance(context).saveTaskBizList(taskBizList, errorBuffer)) {
                                                }
                                                for (TaskBiz taskBiz : taskBizList) {
                                                    TaskLoadRecord taskLoadRecord = GalleryImporter.getInstance(context).getTaskLoadRecord(taskBiz.getId(), errorBuffer);
                                                    if (taskLoadRecord != null && taskLoadRecord.getTime() > 0) {
                                                        GalleryImporter.getInstance(context).saveTaskLoadTime(taskBiz.getId(), taskLoadRecord.getTime(), errorBuffer);
                                                    }
                                                    if ("1".equals(taskBiz.getId())) {
                                                        //处理老数据
                                                        if (GalleryImporter.getInstance(context).hasLegacyData(errorBuffer)) {
                                                            if (surveyApp.getSurveyLogic().getMyYbrwPrjList(taskPrjList, errorBuffer)
                                                                    && !CollectionUtil.isEmpty(taskPrjList)) {
                                                                if (GalleryImporter.getInstance(context).saveTaskPrjList(taskPrjList, errorBuffer)) {
                                                                    if (!GalleryImporter.getInstance(context).clearLegacyData(errorBuffer)) {
                                                                        Log.e("haha", "处理老数据失败: " + errorBuffer);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        if (surveyApp.getSurveyLogic().getImageSourceListFromServer(surveyApp.getImageSourceList(), errorBuffer)) {
                                            handler.sendEmptyMessage(104);
                                        }

                                        if (surveyApp.getSurveyLogic().getLandGradeLabel(landGradeList, errorBuffer)) {
                                            handler.sendEmptyMessage(105);
                                        }

                                        if (surveyApp.getRoleList() == null || surveyApp.getRoleList().size() == 0) {
                                            if (surveyApp.getRoleList() == null) {
                                                surveyApp.setRoleList(new ArrayList<>());
                                            }
                                            if (!surveyApp.getSurveyLogic().getRoleList(surveyApp.getRoleList(), errorBuffer)) {
                                                AlertUtil.show(context, "获取角色列表失败：" + errorBuffer);
                                            }
                                        }

                                        //获取oss参数
                                        if (surveyApp.getApplyOss() == null) {
                                            surveyApp.setApplyOss(new PubDef.ApplyOss());
                                        }
                                        if (surveyApp.getSurveyLogic().getapplyOSS(surveyApp.getApplyOss(), errorBuffer)) {
                                            SharedPrefrencesUtil.saveData(context, "user", "oss_bucket", surveyApp.getApplyOss().bucket);
                                            SharedPrefrencesUtil.saveData(context, "user", "oss_endPoint", surveyApp.getApplyOss().endpoint);
                                        } else {
                                            surveyApp.getApplyOss().bucket = (String) SharedPrefrencesUtil.getData(context, "user", "oss_bucket", "");
                                            surveyApp.getApplyOss().endpoint = (String) SharedPrefrencesUtil.getData(context, "user", "oss_endPoint", "");
                                        }
                                        String img = (String) SharedPrefrencesUtil.getData(context,"user","user_imgurl","");

                                        if (surveyApp.getApplyOss() != null &&!TextUtils.isEmpty(surveyApp.getApplyOss().bucket) && !TextUtils.isEmpty(surveyApp.getApplyOss().endpoint)&& !TextUtils.isEmpty(img)) {
                                            String userImgUrl = "http://" + surveyApp.getApplyOss().bucket + "." + surveyApp.getApplyOss().endpoint + File.separator + img;
                                            surveyApp.setUserImgUrl(userImgUrl);
                                            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", userImgUrl);
                                        } else {
                                            surveyApp.setUserImgUrl("");
                                            SharedPrefrencesUtil.saveData(context, "user", "full_user_imgurl", "");
                                        }


                                        if (surveyApp.getSurveyLogic().getRegionDbInfoFromServer(versionInfo, errorBuffer)) {
                                        } else {
                                            AlertUtil.show(context, "获取行政区划边界db信息失败：" + errorBuffer);
                                        }


                                        if (surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getCloudNodeList(), 0, errorBuffer)) {
                                        } else {

                                        }

                                        if (surveyApp.getSurveyLogic().getCloudQueryItems(surveyApp.getAnalyseNodeList(), 1, errorBuffer)) {
                                        } else {

                                        }

                                        if (surveyApp.getSurveyLogic().getConfig(surveyApp.getPhotoConfigs(), errorBuffer)) {
                                        } else {

                                        }

                                        //自动加载数量配置，非0时生效
                                        int num = surveyApp.getSurveyLogic().getAutoLoadNumConfig(errorBuffer);
                                        if (num!=0){
                                            surveyApp.autoLoadNum = num;
                                        }


                                    }
                                    // Message 101 is sent after both success and failure;
                                    // handleLoginResult reads requestSucceeded to tell them apart.
                                    handler.sendEmptyMessage(101);
                                }
                            });
                        }
                    }
                });
            }
        });

    }
    /**
     * Called from onDestroy and from the exit path of onBackPressed. It stops the cloud loopers
     * and their callbacks, disposes subscriptions, removes the main-handler checks and deletes the
     * temp folders.
     */
    public void releaseResources() {
        if (looper != null) {
            // Quitting the looper ends Looper.loop, so its thread can finish.
            looper.quit();
            looper = null;
        }
        if (looperThread != null) {
            if (looperThread.isAlive()) {
                looperThread.interrupt();
            }
            looperThread = null;
        }

        if (disposables != null) {
            disposables.dispose();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        if (cloudPollHandler != null) {
            cloudPollHandler.removeCallbacksAndMessages(null);
        }

        if (cloudResultHandler != null) {
            cloudResultHandler.removeCallbacksAndMessages(null);
        }
        if (pageManager.getTaskMgr() != null) {
            // The task page's own handler is cleared too.
            pageManager.getTaskMgr().handler.removeCallbacksAndMessages(null);

        }



        ActivityCollector.removeActivity(MainActivity.this);
        handler.removeCallbacks(onlineCheckRunnable);
        handler.removeCallbacks(videoRequestCheckRunnable);
        surveyApp.clearDbManager();
        // Both temp folders hold only downloads that are imported or parsed, and they are emptied
        // on release.
        FileUtil.deleteAllFilesOfDir(SurveyApp.TEMP_PATH, true);
        FileUtil.deleteAllFilesOfDir(SurveyApp.CLOUD_TEMP_PATH, true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (mapMgr != null) {
            mapMgr.unregisterReceiver();
        }


    }

    /**
     * 定位权限获取后开始定位
     */
    private void startLocate() {
        // Nothing happens before initLocationBody has created the tracker.
        if (locationTracker != null) {
            locationTracker.startLocation();
        }
    }

    /**
     * 提示该业务未提交数据过多，建议提交
     */
    private void showUploadTip(String bizId, String name, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        // Only a long centered toast naming the business is shown.
        ToastUtil.showMsgInCenterLong(context, name + "未提交图斑已达到10个，建议提交！\n(谨防数据丢失)");
    }
}
