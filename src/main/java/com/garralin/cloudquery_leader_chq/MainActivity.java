package com.garralin.cloudquery_leader_chq;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader_chq.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.view.MessageDialog;
import com.garralin.cloudquery_leader_chq.view.SizedDialog;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import java.lang.annotation.Annotation;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;

/**
 * Main screen that also listens for global layout passes and map manager events; its inner
 * receivers turn broadcasts into map, page and message updates.
 */
public class MainActivity extends AppCompatActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

	/**
	 * Content is refreshed before an automatic login is attempted.
	 */
	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshContent();
			autoLogin();
		}
	}

	/**
	 * Adds a cloud query from the WKT shape in the broadcast, but only when the session is an
	 * online login. Offline, a toast is shown and nothing is queued. A missing extra or app
	 * reference is ignored silently.
	 */
	class CloudShapeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String cloudShapeWkt = intent.getStringExtra("cloud_shape_wkt");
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
	 * Each listed task type gets its own layer refresh, in list order. A type listed twice is
	 * refreshed twice, and a missing list does nothing.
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
	 * Replays a broadcast result through onActivityResult, so results sent as broadcasts follow
	 * the same path as normal activity results.
	 */
	class ActivityResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -9876 marks a missing extra
			int requestCode = intent.getIntExtra("request_code", -9876);
			int resultCode = intent.getIntExtra("result_code", -9876);
			// Both codes must be present. A real code equal to -9876 would be dropped here too.
			if (requestCode == -9876 || resultCode == -9876) {
				return;
			}
			MainActivity.this.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Quick-snap detail pages need their own back handling; every other detail manager uses the
	 * generic back action.
	 */
	class BackPressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseDetailMgr detailMgr = pageManager.getCurrentDetailMgr();
			if (detailMgr instanceof SnapDetailMgr) {
				((SnapDetailMgr) detailMgr).snapBackBtnClick();
			} else {
				pageManager.getCurrentDetailMgr().backBtnClick();
			}
		}
	}

	class HomeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchMessagesAsync();
		}
	}

	/**
	 * Each message view is refreshed only where it currently exists: the map view when a map
	 * manager is set, the message layout when it is on the stack, and the message page when it is
	 * visible.
	 */
	class MsgRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mapMgr != null) {
				mapMgr.refreshMsgView();
			}
			if (pageManager.getMsgLayout().isLayoutInStack()) {
				pageManager.getMsgLayout().refreshMsgView();
			}
			if (pageManager.getMsgPage() != null) {
				if (pageManager.getMsgPage().isVisible()) {
					pageManager.getMsgPage().refreshMsgView();
				}
			}
		}
	}

	private static final JoinPoint.StaticPart fineLocationPointcut = null;
	private static Annotation fineLocationAnnotation;
	private static final JoinPoint.StaticPart backgroundLocationPointcut = null;
	private static Annotation backgroundLocationAnnotation;
	private static final JoinPoint.StaticPart cameraPointcut = null;
	private static Annotation cameraAnnotation;
	private static final JoinPoint.StaticPart methodPointE = null;
	private static Annotation recordAudioAnnotation;
	/**
	 * These two fields are static, so their values are shared by every instance of this activity
	 * within the process.
	 */
	public static int downloadStep;
	public static boolean favoritesSynced;
	private Looper uiLooper;
	private FrameLayout frameLayout;
	private MessageDialog dialog;
	private Gallery gallery;
	private TaskDczfPrj dczfProject;
	private TaskDczfTb dczfTable;
	private ConfigTaskInfo configTaskInfo;
	private ConfigTaskTuban configTaskTuban;
	private List<Media> mediaList;
	private String cloudId;
	private int selectedIndex;
	private ConfirmDialog bottomPanel;
	private int mediaType;
	private int chatType;
	private boolean isWarp;
	private int retryTimes;
	private int totalMessageCount;
	private long lastSyncTime;
	public PageManager pageManager;
	private CloudShapeReceiver cloudReceiver;
	private RefreshReceiver refreshReceiver;
	private ActivityResultReceiver activityResultReceiver;
	private PubDef.GwLoginInfo loginInfo;
	private int baseProgress;
	private NetworkReceiver connectivityReceiver;
	private long lastProgressTime;
	private int messageIndex;
	private InterestBean interestBean;
	private SizedDialog sizedDialog;
	private Handler cloudPollHandler;
	private Handler cloudResultHandler;
	private Thread looperThread;
	private MsgRefreshReceiver msgRefreshReceiver;
	private HomeReceiver homeReceiver;
	private DownloadReceiver downloadReceiver;
	private LoginReceiver loginReceiver;
	private TaskLayerReceiver taskChangeReceiver;
	private BackPressReceiver backReceiver;
	private io.reactivex.b.a_2 disposables;
	private Context context;
	private SurveyApp surveyApp;
	private ViewGroup contentLayout;
	private ViewGroup rootLayout;
	private MapMgr mapMgr;
	private MapView mapView;
	private LocationOverlay locationOverlay;
	private ProgressDialog progressDialog;
	/**
	 * A value of zero means no back press has been recorded yet.
	 */
	long lastBackPressTime = 0L;
	List<ViewGroup> containerList = new ArrayList<ViewGroup>();
	private StringBuffer logBuffer = new StringBuffer();
	private ArrayList<String> missionIds = new ArrayList<String>();
	private List<Task> taskList = new ArrayList<Task>();
	private boolean isLoading = false;
	private StringBuffer errorBuffer = new StringBuffer();
	private boolean busy = false;
	private int clickCount = 0;
	private boolean dialogPending = false;
	private boolean autoRefresh = true;
	private int navBarHeight = 0;
	private long lastBackgroundTime = 0L;
	private final int permissionRequestCode;
	private StringBuffer messageBuffer;
	private String currentTaskCode;
	protected String[] permissions;
	private DecimalFormat decimalFormat;
	private boolean hasGps;
	private boolean hasPendingIntentData;
	private String selectedTaskName;
	private Personal personal;
	private WorkGroup workGroup;
	private boolean hasLoaded;
	private boolean isLocate;
	private int renewType;
	Runnable dismissRunnable;
	Runnable hideRunnable;
	Runnable cloudPollTask;
	Runnable refreshRunnable;
	Runnable syncRunnable;
	Runnable pollRunnable;
	private boolean isHandlerStarted;
	private Handler handler;
	private boolean isSyncFinish;
	private List<TaskBiz> taskBizList;
	private List<TaskPrj> taskPrjList;
	private List<LandGradeEntity> landGradeList;
	private PubDef.VersionEntity versionInfo;

	static {
		initJoinPoints();
		favoritesSynced = true;
	}
}
