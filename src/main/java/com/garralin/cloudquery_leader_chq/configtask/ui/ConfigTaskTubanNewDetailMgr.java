/*
 * Runs the detail screen for one configured-task record (a tuban), shown in a bottom sheet over
 * the main map. showLayout(...) loads the record's TaskField list into tuBanKeyValue and builds
 * one fragment per configured tab plus the photo, JT and child-list fragments. It also draws the
 * shape and the media arrows into m_vdsPolygon. Tab infos hold the same TaskField objects as
 * configTaskTuban, and saveConfigTuBan pulls each fragment's values back before the back paths
 * compute a new f_status and insert or update the row through dataManager. Cloud query, cloud
 * sync, share saving, video requests and upload do their network work on worker threads or Rx
 * streams, report back on the UI thread, and several of them write into the shared error and
 * strErr buffers. The save, back and teardown paths assume the fragments and dataManager that
 * showLayout(...) creates.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.common.AlertUtil;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.GeoBound;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.cloud.bean.Constant;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader_chq.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskAutoUiPhotoFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.dialog.CountdownDialog;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordHelper;
import com.garralin.cloudquery_leader_chq.location.LocateHelper;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.permission.annotation.Permission;
import com.garralin.cloudquery_leader_chq.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.GeometryUtil;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.JEXLUtil;
import com.garralin.cloudquery_leader_chq.util.LogUtils;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;
import com.garralin.cloudquery_leader_chq.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader_chq.util.RxJavaUtil;
import com.garralin.cloudquery_leader_chq.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.util.ViewUtil;
import com.garralin.cloudquery_leader_chq.video.bean.VideoRequest;
import com.garralin.cloudquery_leader_chq.video.db.VideoRequestManager;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.view.GuideChoiceDialog;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader_chq.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader_chq.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.sobot.chat.api.apiUtils.SobotApp;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配置化任务图斑详情
 * 配置化任务详情:图斑tab页详情界面
 * Detail page manager for one config-task tuban. It handles clicks for photos, map focus,
 * locating, cloud query results, navigation, video requests, tab switching and drawing the tuban
 * boundary.
 * Detail panel for a configured-task polygon record. It owns a vector layer on the main map, a
 * scrollable bottom panel and the satellite indicator. It also checks whether every required field
 * has a value.
 * Detail panel for one config-task tuban. It switches between the photo, Jt, child-task and
 * per-tab fragments, and draws the tuban shape, centre point and media markers into m_vdsPolygon.
 * Detail screen for one ConfigTaskTuban of a ConfigTaskInfo, shown in mUiContainer over the map.
 * isTaskTemplate3 decides whether tabFragment3s or tabFragments holds the tabs.
 */
@SuppressWarnings({"deprecation", "unchecked", "Convert2streamapi","ResultOfMethodCallIgnored"})
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	private static final String F_AUDIO = "f_speak"; //检点描述对应的列名
	private static final String F_ID = "f_id";
	private static final String F_ISMYCREATE = "f_ismycreate";
	private static final String F_LAT = "f_lat";
	private static final String F_LON = "f_lon";
	private static final String F_QLR = "f_qlr";
	private static final String F_REQUESTID = "f_requestid";
	private static final String F_SFYDJZL = "f_sfydjzl";
	private static final String F_SHAPE = "f_shape";
	private static final String F_SHAPE1 = "f_shape1";
	private static final String F_STATUS = "f_status"; //状态
	private static final String F_TBBH = "f_tbbh";
	private static final String F_WKT = "f_spot";
	private static final String F_ZDKZXX = "f_zdkzxx";
	private static final String F_ZDWZ = "f_zdwz";
	// Holds the same text that the code compares against taskInfo.f_remark with a literal "zjd".
	// That test switches several paths to rules that accept a positive f_lon/f_lat in place of a
	// drawn shape, and it also changes the draw button and the prompts.
	public static final String TASK_ZJD = "zjd";
	public static final String TASK_ZJGG = "zjgg";

	private AudioRecordButton audioRecordBt; // 录音按钮
	private LinearLayout backPhotoReal;
	private ImageView backSnapDetail;
	// Action bar that follows the tab holding f_speak (showAudioTabName). The scroll listener,
	// showTabFragment and showBaord show it only on editable screens, that is when the screen is
	// neither an online preview nor a cancellable share.
	private LinearLayout bottomAction;
	// Photo-detail bar holding the delete, save and back controls. It is shown only when
	// showBottomAction is true (set through setSnapSaveBtVisiable) and the screen is neither a
	// preview nor a cancellable share. Entering EXIT hides it.
	private LinearLayout bottomActionLayout;
	// Visible only when mCanCancel is set. Its click cancels the share named by mShareId on the
	// server, then marks the chat message.
	private Button bottomCancelShareBtn;
	// Visible only in online preview. Its click stores the shared tuban and its media locally
	// through saveShareTask(mShareId).
	private Button bottomSaveShareBtn;
	// The parent screen's child-list fragment, handed over through setFragment after a child tuban
	// is opened from it. backChildBtnClick flags it as changed after saving the child, so the
	// parent list knows a child was edited.
	private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;
	// This screen's own child-list fragment, created on every showLayout call and shown by
	// showChildFG. Its checkChange also counts as an edit in backBtnClick, but not in
	// backChildBtnClick.
	private ConfigChildTaskTubenFragment childTaskTubenFragment;
	// Work area picked by chooseWorkArea and used by locateToMyWorkArea to move the map.
	// refreshAndChooseWorkArea sets it back to null before each reload, so a stale area cannot
	// survive.
	private RegionEntity chosenRegion;
	// showLayout() registers it for "new.cloud.result" only while it is null; destroyLayout and
	// removeLayout unregister it and null it, so at most one instance is registered at a time.
	private CloudResultReceiver cloudResultReciver;//声明一个自定义的BroadcastReceiver对象
	// Services built from the app's cloud node list by sendNewCloudQuery. The worker replaces each
	// one's temporary id with the id the server returns, and the consumer stores them locally.
	private List<CloudService> cloudServices;
	// Fragment behind the JT tab. Its header is shown only when some field name of the tuban
	// contains "imgurl".
	private ConfigTaskJtFragment configTaskJtFragment;
	private ConfigTaskTuban configTaskTuban;//图斑配置
	// Data access for this tuban's table. showLayout binds it to the task's own .db file, or to
	// the parent's .db file when the task is a child (f_childid set).
	private ConfigTaskDataManager dataManager;
	private LinearLayout delPhotoReal;
	//地块范围
	private View dikuaiImg;
	private View divider_base;
	private boolean drawChange; // 是否更改过了草图
	private Media drawMedia;
	private int exitOffset;
	// Reads tab and group configuration from the task database. showLayout sets it; refreshTabFrg
	// and the template-3 required-field rules use it.
	private ConfigTaskGroupHelper groupHelper;
	// True when taskInfo.f_childid is non-empty. backBtnClick then takes the backChildBtnClick
	// path instead of its own save-and-submit logic.
	private boolean isChild;
	private boolean isNeedSave; //是否需要保存
	private boolean isNewAdd;//是否新增
	// True when some task in the same database names this task's f_tableid as its f_childid. It
	// enables the child tab and the return path in showLayoutFromStack.
	private boolean isParent;
	private ImageView ivDikuai;
	private ImageView ivSync;
	private ImageView iv_satellite;
	private ImageView iv_syn_media;
	private ImageView iv_syn_task_base;
	private ImageView iv_syn_task_out;
	private LinearLayout jtSnapDetail;
	// Map centre recorded after the last re-centring locate. locate compares the current centre
	// against it, and against lastLocPoint, to decide whether to re-centre again.
	private GeoPoint lastLoca;
	// the position that the last re-centring locate went to
	private GeoPoint lastLocPoint;
	// 是否可以取消
	private boolean mCanCancel;
	// Chat message id of the share being viewed. afterSaveGallery and afterCancelShareGallery use
	// it to update that message and broadcast the change.
	private String mChatMsgId;
	// showLayout() registers it for "task.change" only while it is null; destroyLayout and
	// removeLayout unregister it and null it.
	private TaskChangeReceiver taskChangeReceiver;
	private GpsUtils mGpsUtils;
	private boolean mIsOnlinePreview; //是否是网络请求在线预览
	// Created once in initUI and kept across layouts, so destroyLayout and removeLayout remove the
	// same instance that was added to mGpsUtils.
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;
	// Dialog shown while a finished recording is turned into a Media row. It is separate from
	// mProgressDialog, which the network actions share.
	private ProgressDialog mProgress;
	// Shared by share cancel, share save, cloud sync, cloud query and the video request. Whichever
	// runs first creates it, so its style comes from that caller; later callers only change the
	// message or title.
	private ProgressDialog mProgressDialog;
	private String mShareId;                                        // 共享主键
	// Set when a child tuban is opened from the child list. showLayoutFromStack reads it once to
	// restore the child tab and the layout, then clears it.
	private boolean mShowChild;
	private String mUserTarget;
	// Sheet offset in pixels for the opened state: half the real screen height plus 54dp.
	// zoomToCenter and moveToCenter subtract it (less 44dp) to find the map area left visible
	// above the sheet.
	private int maxOffset;
	private int minOffset;
	// Taken lazily from the app. locate and chooseWorkArea both refresh it through LocateHelper
	// and then read the current position from it.
	private LocationOverlay myLocationOverlay;
	private List<Media> onlineMedias; //网络请求的媒体文件
	// Photo tab fragment, created as ConfigTaskAutoUiPhotoFragment in showLayout. Its checkChange
	// and resetChange take part in every save decision, and it receives the tuban after each shape
	// redraw.
	private BasePhotoFragment photoFragment;
	private LinearLayout photoSnapDetail;
	// 当前正在播放视频的标记
	private Marker playingVideoMaker;
	// Set when refreshLayerDatas stores a newly drawn shape and cleared in showLayout. Either
	// this, drawChange or any fragment change makes the back paths save.
	private boolean plotAreaChange;
	private View popView;	// 弹出窗对应的视图
	private LinearLayout savePhotoReal;
	private ScrollLayout scrollLayout; // 整个上弹框集合
	private ImageView snapDetailIvCloud; // 云查询icon
	private ImageView snapDetailIvFocus;
	private ImageView snapDetailIvLocate;
	private ImageView snapDetailIvNav; // 导航icon
	private ViewGroup snapDetailLayout;// 外层布局，获取其bottom值
	private RelativeLayout snapDetailWidgets;
	// 同步选择弹框
	private PopupWindow synPopupWindow;
	// Its text is the first tab's name, set in showLayout, and it is the key passed to
	// showTabFragment when the first header is clicked.
	private TextView tab1Tv;
	private LinearLayout tab2;
	private TextView tab2Tv;
	private LinearLayout tabChid;
	private TextView tabChildTv;
	private ConfigTaskInfo taskInfo; // 任务信息
	// Opens the task-to-task screen for the same task and tuban. showLayout hides it for zjd
	// tasks.
	private LinearLayout task_2_task;
	private ImageView task_detail_video_iv;// 播放键
	private LinearLayout task_detail_video_ll; // 视频请求按钮LL
	private TextView task_detail_video_tv;// 文字
	private TextView tvDikuai;
	// Label showing whether a sketch (f_type 6 media) exists for this tuban. refreshDrawView sets
	// its text and the selection of view_draw.
	private TextView tv_draw;
	private TextView tv_satellite;
	private TextView tv_syn_cancel;
	private TextView tv_syn_confirm;
	private UploadProgressDialog uploadDialog;// 上传进度框
	private View view_bg;
	private View view_draw;
	private View view_task_base;
	// 图斑基本信息
	private LinearLayout wjbsJbxxDetail;
	// 外业信息
	private LinearLayout wySnapDetail;
	private TextView wyTitle;
	// Photo and video media known to the map. The list is loaded from the database, or from
	// onlineMedias in preview, and showMediaLayer adds any new id. setArrowMSEL and
	// updateVideoMSEL look media up by id in this list.
	private List<Media> medias = new ArrayList<>();
	// 显示图斑形状的数据源
	private LocalVectorDataSource m_vdsPolygon = null;//图斑相关图层
	// Layer that renders m_vdsPolygon. initLayer adds it to the main map view each time the layout
	// is rebuilt.
	private VectorLayer m_layerPolygon = null;
	// 箭头所存放的容器
	/**
	 * A Hashtable, so null keys and null markers cannot be stored.
	 * Arrow markers currently on the map, keyed by string. They are cleared when moving to a child
	 * tuban.
	 */
	private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
	// 更新云查询时的错误信息
	/**
	 * This buffer is shared by the database and cloud calls, including the worker thread, and its
	 * text is shown in the failure toasts.
	 * Collects download and media-insert errors. It is never cleared here, so messages from
	 * earlier calls stay in it.
	 */
	private StringBuffer error = new StringBuffer();
	// showLayout sets it while reading fields, before showLayout() inflates the UI, because initUI
	// reads it to show the JT header. destroyLayout resets it.
	private boolean isShowJt=false;//隐藏集体常规监测
	private boolean isTaskTemplate3 = false;//维护的配置任务是否是第三套模板界面
	/**
	 * Hashtable rejects null keys, so showAudioTabName and showWktTabName must stay non-null for
	 * the lookups in the scroll listener.
	 * Keys are tab names; recorded audio is routed by showAudioTabName into this map or
	 * tabFragment3s.
	 * Only one of these two maps is consulted, chosen by isTaskTemplate3.
	 * Keyed by tab name. Hashtable rejects null keys and values, so every tab needs a name and a
	 * fragment.
	 * Hashtable rejects null keys and values, and its iteration order is not insertion order, so
	 * no code may rely on tab order read from these maps.
	 */
	private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();// 存放图斑的fragment
	private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<>();// 存放图斑的fragment3
	// 用来标注是否要调整项目区的图斑
	private boolean isDrawShap = false;
	// Work areas of the task, filled from the server on a worker thread or from a cached JSON
	// string. chooseWorkArea picks chosenRegion from it.
	private List<RegionEntity> workAreaList = new ArrayList<>();
	private boolean mIsDeleted = false; // 当前图斑是否标记已删除
	// 保存错误信息(从数据库中获取)
	private StringBuffer strErr = new StringBuffer();
	// 图斑属性键值
	private Map<String, String> tuBanKeyValue = new HashMap<>();
	// Maps each of the first three tab names to its header view, so showTabFragment can select the
	// clicked header and deselect the others.
	private Map<String, View> nameTabView = new HashMap<>();
	// Name of the tab whose group infos contain f_speak; it stays "" when none does. Recordings
	// are kept only when it is non-empty, because the new audio is handed to that tab.
	private String showAudioTabName = "";
	// Name of the tab whose group infos contain f_spot. The draw-boundary button is shown while
	// that tab is visible on an editable screen.
	private String showWktTabName = "";
	// Result of the video request. The worker thread writes it, then reads it inside the runnable
	// it posts to the UI thread.
	private boolean m_bVideoResult = false;

	// 面板滚动结束后，按面板状态和当前标签页刷新各按钮的显示
	private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
		@Override
		public void onChildScroll(int top) {}

		// Re-applies the controls once the sheet settles. CLOSED hides the map widgets and any
		// other status shows them. EXIT hides every bottom control. Otherwise the controls are
		// rebuilt from whichever tab is visible.
		@Override
		public void onScrollFinished(ScrollLayout.Status status) {
			if (status == ScrollLayout.Status.CLOSED) {
				if (ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets != null) {
					ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets.setVisibility(View.GONE);
				}
			} else if (ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets != null) {
				ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets.setVisibility(View.VISIBLE);
			}
			// EXIT leaves only the map on screen, so all bottom controls go away. The
			// getVisibility checks only skip calls that would change nothing.
			if (status.equals(ScrollLayout.Status.EXIT)) {
				if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
						&& ConfigTaskTubanNewDetailMgr.this.bottomAction != null
						&& ConfigTaskTubanNewDetailMgr.this.bottomAction.getVisibility() == View.VISIBLE) {
					ConfigTaskTubanNewDetailMgr.this.bottomAction.setVisibility(View.GONE);
				}
				if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
						&& ConfigTaskTubanNewDetailMgr.this.dikuaiImg != null
						&& ConfigTaskTubanNewDetailMgr.this.dikuaiImg.getVisibility() == View.VISIBLE) {
					ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
				}
				if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
						&& ConfigTaskTubanNewDetailMgr.this.view_draw != null
						&& ConfigTaskTubanNewDetailMgr.this.view_draw.getVisibility() == View.VISIBLE) {
					ConfigTaskTubanNewDetailMgr.this.view_draw.setVisibility(View.GONE);
				}
				if (ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
						&& ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn != null
						&& ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
					ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn.setVisibility(View.GONE);
				}
				if (ConfigTaskTubanNewDetailMgr.this.mCanCancel
						&& ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn != null
						&& ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
					ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn.setVisibility(View.GONE);
				}
				// Unlike the guarded controls above, bottomActionLayout is hidden without any mode
				// check.
				ConfigTaskTubanNewDetailMgr.this.bottomActionLayout.setVisibility(View.GONE);
			} else {
				// Only the map of the active template holds fragments, so isTaskTemplate3 decides
				// whether tabFragment3s or tabFragments is asked for the f_speak and f_spot tabs.
				if (ConfigTaskTubanNewDetailMgr.this.isTaskTemplate3) {
					ConfigTaskTab3Fragment fragment = ConfigTaskTubanNewDetailMgr.this.tabFragment3s.get(ConfigTaskTubanNewDetailMgr.this.showAudioTabName);
					if (fragment != null && fragment.isVisible()) {
						if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
								&& !ConfigTaskTubanNewDetailMgr.this.mCanCancel) {
							if (ConfigTaskTubanNewDetailMgr.this.taskInfo != null) {
								ConfigTaskTubanNewDetailMgr.this.bottomAction.setVisibility(View.VISIBLE);
								ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
								ConfigTaskTubanNewDetailMgr.this.view_draw.setVisibility(View.GONE);
							}
						} else {
							ConfigTaskTubanNewDetailMgr.this.bottomAction.setVisibility(View.GONE);
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
							ConfigTaskTubanNewDetailMgr.this.view_draw.setVisibility(View.GONE);
						}
					}
					// This check runs after the audio-tab check. When one tab holds both f_speak
					// and f_spot, its setting of dikuaiImg therefore wins and the draw button
					// stays visible.
					ConfigTaskTab3Fragment fragment1 = ConfigTaskTubanNewDetailMgr.this.tabFragment3s.get(ConfigTaskTubanNewDetailMgr.this.showWktTabName);
					if (fragment1 != null && fragment1.isVisible()) {
						if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
								&& ConfigTaskTubanNewDetailMgr.this.taskInfo != null) {
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.VISIBLE);
						} else {
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
						}
					}
				} else {
					ConfigTaskTab2Fragment fragment = ConfigTaskTubanNewDetailMgr.this.tabFragments.get(ConfigTaskTubanNewDetailMgr.this.showAudioTabName);
					if (fragment != null && fragment.isVisible()) {
						if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
								&& !ConfigTaskTubanNewDetailMgr.this.mCanCancel) {
							if (ConfigTaskTubanNewDetailMgr.this.taskInfo != null) {
								ConfigTaskTubanNewDetailMgr.this.bottomAction.setVisibility(View.VISIBLE);
								ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
								ConfigTaskTubanNewDetailMgr.this.view_draw.setVisibility(View.GONE);
							}
						} else {
							ConfigTaskTubanNewDetailMgr.this.bottomAction.setVisibility(View.GONE);
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
							ConfigTaskTubanNewDetailMgr.this.view_draw.setVisibility(View.GONE);
						}
					}
					ConfigTaskTab2Fragment fragment1 = ConfigTaskTubanNewDetailMgr.this.tabFragments.get(ConfigTaskTubanNewDetailMgr.this.showWktTabName);
					if (fragment1 != null && fragment1.isVisible()) {
						if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
								&& ConfigTaskTubanNewDetailMgr.this.taskInfo != null) {
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.VISIBLE);
						} else {
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
						}
					}
				}
				// The share buttons return only in their own modes: save in preview, cancel when
				// the share can be cancelled.
				if (ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
						&& ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.GONE) {
					ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn.setVisibility(View.VISIBLE);
				}
				if (ConfigTaskTubanNewDetailMgr.this.mCanCancel
						&& ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.GONE) {
					ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn.setVisibility(View.VISIBLE);
				}
				// The photo bar needs all of these: photo tab visible, showBottomAction set by
				// setSnapSaveBtVisiable(false), and a screen that is neither a cancellable share
				// nor a preview.
				if (ConfigTaskTubanNewDetailMgr.this.photoFragment != null
						&& ConfigTaskTubanNewDetailMgr.this.photoFragment.isVisible()
						&& ConfigTaskTubanNewDetailMgr.this.showBottomAction
						&& !ConfigTaskTubanNewDetailMgr.this.mCanCancel
						&& !ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview) {
					ConfigTaskTubanNewDetailMgr.this.bottomActionLayout.setVisibility(View.VISIBLE);
				}
			}
			// The widget margin follows the settled status, then the photo fragment is told the
			// sheet moved.
			ConfigTaskTubanNewDetailMgr.this.refreshWidgetLoc(status);
			if (ConfigTaskTubanNewDetailMgr.this.photoFragment != null) {
				ConfigTaskTubanNewDetailMgr.this.photoFragment.onScrollChange();
			}
		}

		@Override
		public void onScrollProgressChanged(float progress) {}
	};
	private boolean showBottomAction = false; // 是否显示底部操作按钮，默认不显示
	private boolean m_bResult = false;
	// 上传结果：111 成功，112 失败，113 进度，119 轨迹同步失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == ConfigTaskUploadManager.Upload_Success) {
				// Upload succeeded: f_status is set to 4 in memory and f_id is read, and the scan
				// stops as soon as both fields have been seen.
				int found = 0;
				String taskId = null;
				for (TaskField field : ConfigTaskTubanNewDetailMgr.this.configTaskTuban.getTaskFields()) {
					if (field.f_fieldname.equals("f_status")) {
						field.setValue(4);
						found++;
					} else if (field.f_fieldname.equals("f_id")) {
						taskId = (String) field.getValue();
						found++;
					}
					if (found == 2) {
						break;
					}
				}
				// Without an f_id the row cannot be found in the database. The dialog closes with
				// the failure toast, with strErr text appended.
				if (taskId == null) {
					ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
					Toast.makeText(SobotApp.getApplicationContext(),
							"\u4e0a\u4f20\u5931\u8d25" + ConfigTaskTubanNewDetailMgr.this.strErr.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				// Persists the new status. On failure the screen stays open and shows the failure
				// toast.
				if (!ConfigTaskTubanNewDetailMgr.this.dataManager.updateData(ConfigTaskTubanNewDetailMgr.this.configTaskTuban,
						"f_id =? ", new String[]{taskId})) {
					ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
					Toast.makeText(SobotApp.getApplicationContext(),
							"\u4e0a\u4f20\u5931\u8d25" + ConfigTaskTubanNewDetailMgr.this.strErr.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				// Media of types 1, 2 and 3 attached to this tuban are marked uploaded. A failure
				// here only shows a warning, and the success path continues.
				if (!ConfigTaskTubanNewDetailMgr.this.dataManager.updateMediaStatus(true,
						" f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
						new String[]{taskId, String.valueOf(1), String.valueOf(2), String.valueOf(3)})) {
					ToastUtil.showMsg(ConfigTaskTubanNewDetailMgr.this.mContext,
							"\u66f4\u65b0\u5a92\u4f53\u4fe1\u606f\u9519\u8bef!");
				}
				ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
				// "task.uploaded" carries the task's f_bizid so other screens can refresh. The
				// detail screen then closes through viewBack.
				Intent intent = new Intent("task.uploaded");
				intent.putExtra("bizid", ConfigTaskTubanNewDetailMgr.this.taskInfo.f_bizid);
				ConfigTaskTubanNewDetailMgr.this.mContext.sendBroadcast(intent);
				Toast.makeText(ConfigTaskTubanNewDetailMgr.this.mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
				ConfigTaskTubanNewDetailMgr.this.viewBack();
				return;
			}
			// Upload_Fail carries the error text in message.obj and closes the dialog.
			if (message.what == ConfigTaskUploadManager.Upload_Fail) {
				String obj = (String) message.obj;
				ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
				Toast.makeText(ConfigTaskTubanNewDetailMgr.this.mContext, "\u4e0a\u4f20\u5931\u8d25\uff1a" + obj, Toast.LENGTH_SHORT)
						.show();
			} else if (message.what == ConfigTaskUploadManager.Upload_Speed) {
				// arg1 and arg2 go straight to the progress dialog.
				ConfigTaskTubanNewDetailMgr.this.uploadDialog.updateProgress(message.arg1, message.arg2);
			} else if (message.what == ConfigTaskUploadManager.Loc_Fail) {
				// Loc_Fail comes from the track-upload step in uploadData. It only shows a long
				// toast and leaves the upload dialog as it is.
				ToastUtil.showMsgLongTime(ConfigTaskTubanNewDetailMgr.this.mContext,
						"\u8f68\u8ff9\u540c\u6b65\u5931\u8d25,\u8bf7\u7a0d\u540e\u5728\u201c\u6211\u7684\u201d\u91cd\u65b0\u540c\u6b65");
			}
		}
	};
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();
	// Field initialisers run after the superclass constructor returns, so mContext must already be
	// a MainActivity at that point.
	private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
	// 地图显示对象
	private Projection m_proj;

	// Takes the map projection from the hosting MainActivity; every WGS84-to-map conversion in
	// this class goes through m_proj. getGps() is called for its permission annotation.
	public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup group, PageManager pageManager) {
		super(context, group, pageManager);
		m_proj = ((MainActivity) context).getBaseProjection();
		getGps();
	}

	// Marks the chat message with share operation 2 in the chat database. On success it broadcasts
	// "share.oper" with the message id and that code; on failure it shows the shared error buffer.
	private void afterCancelShareGallery(String msgId) {
		// The button is disabled before the update and stays disabled whatever the outcome.
		bottomCancelShareBtn.setEnabled(false);
		if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error)) {
			Intent intent = new Intent("share.oper");
			intent.putExtra("msgId", msgId);
			intent.putExtra("shareoper", 2);
			mContext.sendBroadcast(intent);
		} else {
			ToastUtil.showMsg(mContext, "\u6d88\u606f\u53d6\u6d88\u5931\u8d25\uff1a" + error);
		}
	}

	// Same as the cancel path but with operation 1 and saveId, the local f_id the shared tuban was
	// stored under.
	private void afterSaveGallery(String msgId, String saveId) {
		bottomSaveShareBtn.setEnabled(false);
		if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, saveId, msgId, error)) {
			Intent intent = new Intent("share.oper");
			intent.putExtra("msgId", msgId);
			intent.putExtra("shareoper", 1);
			mContext.sendBroadcast(intent);
		} else {
			ToastUtil.showMsg(mContext, "\u6d88\u606f\u4fdd\u5b58\u5931\u8d25\uff1a" + error);
		}
	}

    // Back handling when this screen shows a child tuban. It may delete a new record that has no
    // shape. Otherwise it saves changed data, recomputes f_status, writes the row, and always
    // closes.
    private void backChildBtnClick() {
        // 新增且未勾绘地块范围时，确认后删除此次新增的图斑
        if (isNewAdd) {
            // A new record has no shape when neither f_shape nor f_shape1 has text; a null value
            // counts as empty.
            boolean isNoGeo = TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));
            if (isNoGeo) {

                // The prompt text depends on whether the task is zjd.
                String message = "zjd".equals(taskInfo.f_remark) ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?"
                        : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?";
                final ConfirmDialog dialog = new ConfirmDialog(mContext, null, message, 2);
                dialog.setButtonTexts("否", "是");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog myDialog) {
                        dialog.dismiss();
                        // Confirming deletes the row just created, by its f_id, and closes the
                        // screen. Cancelling only closes the dialog and keeps the screen.
                        dataManager.deleteData(" f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});// 删除图斑
                        viewBack();
                    }

                    @Override
                    public void onCancel(ConfirmDialog myDialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setSize(0.95, 0.28);
                return;
            }
        }

        // Saving happens only when something changed. The child-list fragment's change is not
        // checked here, unlike in backBtnClick.
        if (isNeedSave
                && (photoFragment.checkChange() || plotAreaChange || drawChange || checkTabFrgsChange())) {
            // Tells the parent's child list that a child was edited.
            if (checkChangeChildTaskTubenFragment != null)
                checkChangeChildTaskTubenFragment.setCheckChange(true);

            // Tab values are pulled into configTaskTuban before any status logic reads them.
            saveConfigTuBan();

            photoFragment.resetChange();


            // zjd tasks count only media whose f_typetype is 201, 204 or 205. Other tasks count
            // any media attached to this tuban.
            String selection;
            String[] selectionArgs;
            if ("zjd".equals(taskInfo.f_remark)) {// 宅基地只统计指定类型的媒体
                selection = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                selectionArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201), String.valueOf(204), String.valueOf(205)};
            } else {
                selection = "f_galleryid=?";
                selectionArgs = new String[]{tuBanKeyValue.get("f_id")};
            }
            boolean hasPhoto = CollectionUtil.isNotEmpty(dataManager.selectMedias(selection, selectionArgs, "order by f_time desc", null, error));
            // For zjd a positive f_lon and f_lat count as the shape. Otherwise either WKT field
            // must have text.
            boolean hasShape = true;
            if ("zjd".equals(taskInfo.f_remark)) {
                //宅基地判断是否有经纬度
                hasShape = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0;
            } else {
                hasShape = !(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
            }

            // Because && stops early, isAllNotNullableFieldHasValue runs only when media and shape
            // exist. For template 3 it also rewrites f_nullable on the shared fields, and the
            // required-field loop below then reads those values.
            boolean flagComplete = hasPhoto && hasShape && isAllNotNullableFieldHasValue();
            if (flagComplete) { // 采集完成
                // 状态确定
                if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                    // Status 4 moves to 5 on a complete save; any other status except 5 and 3
                    // moves to 3. Example: a complete record with status 2 becomes 3, and one with
                    // status 5 stays 5.
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_status")) {
                            taskField.setValue(5);
                            tuBanKeyValue.put("f_status", String.valueOf(5));
                            break;
                        }
                    }
                } else {
                    boolean iscurrent = String.valueOf(5).equals(tuBanKeyValue.get("f_status"));
                    boolean isCurrentOrTarget = iscurrent || String.valueOf(3).equals(tuBanKeyValue.get("f_status"));
                    if (!isCurrentOrTarget) {
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_status")) {
                                taskField.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }
                }

                // Second pass over the required fields: outwork fields, or outwork and base fields
                // for a record created here. A blank text value, or a blank f_sfydjzl, forces
                // status 6.
                boolean hasEmptyRequired = false;
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    // showLayout stores f_ismycreate with String.valueOf. A null value therefore
                    // reads as "null" and counts as not created here.
                    boolean isMyCreate = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");

                    if (taskField.f_nullable == 0
                            && (isMyCreate ? taskField.f_isoutwork == 1 || taskField.f_isbase == 1
                            : taskField.f_isoutwork == 1) // 必填字段
                    ) {
                        // Only varchar and text fields are tested. The break inside the case
                        // leaves the switch, not the loop, so the scan continues.
                        switch (taskField.f_fieldtype) {
                            case "varchar":
                            case "text":
                                if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(taskField.getValue()), "null", ""))) {
                                    hasEmptyRequired = true;
                                    break;
                                }
                        }
                    } else {
                        // 非必填字段中 f_sfydjzl 也须有值
                        if (taskField.f_fieldname.equals("f_sfydjzl")
                                && TextUtils.isEmpty(StringUtil.getString(String.valueOf(taskField.getValue()), "null", ""))) {
                            // This break does leave the loop, ending the scan at the first blank
                            // f_sfydjzl.
                            hasEmptyRequired = true;
                            break;
                        }
                    }
                }
                if (hasEmptyRequired) {
                    // 有字段未填，状态置为 6
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_status")) {
                            taskField.setValue(6);
                            tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
            } else {
                // 采集未完成：有媒体置为 6，否则置为 2
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    // Incomplete record: with media it becomes 6, without media it becomes 2.
                    // Example: photos taken but no shape drawn gives 6.
                    if (taskField.f_fieldname.equals("f_status")) {
                        if (hasPhoto) {
                            taskField.setValue(6);
                            tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                        taskField.setValue(2);
                        tuBanKeyValue.put("f_status", String.valueOf(2));
                        break;
                    }
                }
            }
            // In mode 2 an f_ismy of 0 is raised to 1. The value is cast to Integer, so the field
            // must hold an Integer here.
            if (taskInfo.f_mode == 2) {
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if ("f_ismy".equals(taskField.f_fieldname)) {
                        // f_ismy 为 0 时改为 1
                        if (((Integer) taskField.getValue()) == 0) {
                            taskField.setValue(1);
                        }
                    }
                }
            }
            // 新增则插入，否则更新
            if (isNewAdd) {
                // isNewAdd decides between insert and update. An insert error is shown from
                // strErr; the update result is not checked.
                if (!dataManager.insertData(configTaskTuban, strErr)) {
                    ToastUtil.showMsg(mContext, strErr.toString());
                }
            } else {
                dataManager.updateData(configTaskTuban, "f_id =? ",
                        new String[]{tuBanKeyValue.get("f_id")});
            }
        }
        // viewBack runs on every path that reaches here, whether or not anything was saved.
        viewBack();
    }

    // Wires the controls of the freshly inflated layout. initUI calls it once per inflation, so
    // the listeners attach to the new views.
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);

        jtSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tabChid.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this); // 绘制地块按钮

        view_draw.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        // The sync button first hides the keyboard and drops EditText focus, so neither stays open
        // behind the full-screen popup.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 键盘隐藏
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
                if (((Activity) mContext).getCurrentFocus() != null && ((Activity) mContext).getCurrentFocus() instanceof EditText) {
                    ((Activity) mContext).getCurrentFocus().clearFocus();
                }

                showSyncTip(v);
            }
        });
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        // 视频
        task_detail_video_ll.setOnClickListener(this);

        //音频部分绑定事件
        audioRecordBt.setMaxRecordTime(180);//最长录音时间
        // The record permission is requested up front; the touch listener checks again on every
        // press.
        checkAudioRecordPermission();
        // 点击录音时判断是否有录音权限
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断是否动态赋予用户的相关权限
                boolean isRecordSwitch = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if (isRecordSwitch) {
                    if (!audioRecordBt.isHasRecordPromission()) {
                        audioRecordBt.setHasRecordPromission(true);
                    }
                } else {
                    if (audioRecordBt.isHasRecordPromission()) {
                        audioRecordBt.setHasRecordPromission(false);
                    }
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                    checkAudioRecordPermission();
                }
                return false;
            }
        });
        // 录音时
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.RecordTouchListener() {
            @Override
            public void onStartRecord() {
                // Scrolling stays off while recording, and onStopRecord turns it back on, so a
                // drag during recording does not move the sheet.
                scrollLayout.setEnable(false);// 设置不允许滑动
            }

            @Override
            public void onStopRecord() {
                scrollLayout.setEnable(true);// 设置允许滑动
            }
        });
        // 结束录音
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.RecordFinishListener() {
            @Override
            public void onRecordFinish(float time, final String path) {

                // A recording is kept only when some tab holds f_speak, because the new Media is
                // handed to that tab's fragment.
                if (!TextUtils.isEmpty(showAudioTabName)) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();

                    Observable.create(new ObservableOnSubscribe<Media>() {

                        @Override
                        public void subscribe(ObservableEmitter<Media> subscriber) {

                            // MediaPlayer.create returns null when the file cannot be opened; that
                            // case ends the stream through onError.
                            MediaPlayer mp = MediaPlayer.create(mContext,
                                    Uri.parse(path));
                            if (mp != null) {
                                int duration = mp.getDuration();
                                mp.release();
                                // Duration comes in milliseconds. Whole seconds are stored, with a
                                // minimum of 1. Example: 2500 ms gives 2, and 400 ms gives 0,
                                // which is raised to 1.
                                int length = duration / 1000;
                                int times = length == 0 ? 1 : length;

                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(path);
                                // Type 3 is one of the three types the upload success path marks
                                // as uploaded.
                                media.setType(3);
                                media.setTime(""
                                        + System.currentTimeMillis());
                                media.setTimeLength(times);
                                media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                                File thisFile = new File(path);
                                media.setServerpath("media/"
                                        + mApp.getUserID() + "/"
                                        + tuBanKeyValue.get("f_id") + "/"
                                        + media.getTime() + "/3/" + thisFile.getName());// 音频服务器路径的保存（后台路径）
                                subscriber.onNext(media);
                                subscriber.onComplete();
                            } else {
                                subscriber.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {

                        @Override
                        public void accept(Media media) {

                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }

                            // The row is inserted only once the Media reaches the consumer. A
                            // failed insert shows the error buffer and the tab is not updated.
                            boolean saved = dataManager.insertMedia(media, error);
                            if (!saved) {
                                Toast.makeText(mContext,
                                        "保存语音失败：" + error.toString(),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // The audio goes to the fragment of showAudioTabName in whichever
                                // map the template uses; a missing fragment is skipped.
                                if (isTaskTemplate3) {
                                    ConfigTaskTab3Fragment audioTab = tabFragment3s.get(showAudioTabName);
                                    if (audioTab != null) {
                                        audioTab.addAudio(media);
                                    }
                                } else {
                                    ConfigTaskTab2Fragment audioTab = tabFragments.get(showAudioTabName);
                                    if (audioTab != null) {
                                        audioTab.addAudio(media);
                                    }
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) {

                            // Any failure, including the null MediaPlayer case, closes the dialog
                            // and shows the error message.
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });


                }
            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mShareId is set only through the ten-argument showLayout; saveShareTask rejects
                // an empty id.
                saveShareTask(mShareId);
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });

        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is hidden, not destroyed, before the task-to-task screen opens for
                // the same task and tuban.
                hiddenLayout();
                mUiMgr.getTaskToTaskMgr().showLayout(taskInfo, configTaskTuban);
            }
        });
    }

    // 取消我的分享任务
    private void cancelMyShareTask(final String id) {

        // An empty id stops before any dialog or request.
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> subscriber) {

                    // The error buffer is shared with other calls, so the failure text can include
                    // messages left by earlier calls.
                    boolean flag = mApp.getSurveyLogic().cancelMyShareTask(id, error);
                    if (flag) {
                        subscriber.onNext("取消成功！");
                    } else {
                        subscriber.onError(new Throwable(error.toString()));
                    }
                }
            }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {

                @Override
                public void accept(String value) {

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The chat message is found by mChatMsgId, not by the share id.
                    afterCancelShareGallery(mChatMsgId);
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable throwable) {

                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Returns true as soon as one tab fragment of the active template reports a change. No
    // fragments means false.
    private boolean checkTabFrgsChange() {
        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String key : tabFragment3s.keySet()) {
                    boolean changed = tabFragment3s.get(key).checkChange();
                    if (changed) return true;
                }
            } else return false;
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    boolean changed = tabFragments.get(key).checkChange();
                    if (changed) return true;
                }
            } else return false;
        }
        return false;
    }

    // Picks chosenRegion, first by the tuban's f_xzqdm code and otherwise by which area's bounding
    // box contains the device position, with the first area as the last fallback. In the online
    // path this runs on a worker thread.
    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) return;

        String fieldValue = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                fieldValue = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }

        // When a code is present but no area matches, the final null check below falls back to the
        // first area.
        if (!TextUtils.isEmpty(fieldValue)) {
            for (RegionEntity entity : workAreaList) {
                if (fieldValue.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        } else {
            // no region code on the tuban: pick the work area containing the current location
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            double lon = 0;
            double lat = 0;
            if (myLocationOverlay != null) {
                AtomicInteger status = new AtomicInteger();
                LocateHelper.updateLocation(myLocationOverlay,
                        Common.IS_LOCATE_BY_CELL,
                        mApp.getGaodeLocation(),
                        mApp.getWoncanlocation(),
                        60000L,
                        mApp.getGaodedLocationTime(),
                        200, status);
                // Status 3 and 1 leave lon and lat at 0, so the containment test is skipped. In
                // locate, the same two values from locateWithWarnType produce the "not located
                // yet" and "stale position" toasts.
                if (status.get() == 3) {
                } else if (status.get() == 1) {
                } else {
                    GeoPoint currentGeoLoc = myLocationOverlay.getMyLocation();
                    // A zero E6 latitude or longitude counts as no fix.
                    if (currentGeoLoc != null && (currentGeoLoc.getLatitudeE6() != 0 && currentGeoLoc.getLongitudeE6() != 0)) {
                        // In GCJ-02 mode the position is converted first, so the containment test
                        // below uses the converted coordinates.
                        MapPos wgsPt = PubDef.GeoPointToMapPos84(
                                mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(currentGeoLoc) : currentGeoLoc);
                        lon = wgsPt.getX();
                        lat = wgsPt.getY();
                    }
                }
            }
            // Only positive coordinates are tested, and the bounds test is strict, so a point on
            // an edge does not match. Example: xmin 106, xmax 107, ymin 29, ymax 30 and a fix at
            // 106.5, 29.5 select that area.
            if (lon > 0 && lat > 0) {
                for (RegionEntity entity : workAreaList) {
                    if (lon < entity.getXmax() && lon > entity.getXmin() && lat < entity.getYmax() && lat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        }
        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    // Deletes this tuban's f_type 6 media. refreshLayerDatas calls it after a new shape, so
    // refreshDrawView then offers to generate the sketch again.
    private void deleteDrawScreenShot() {
        String[] parametes = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia("f_galleryid=? and f_type = ?", parametes);
    }

    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if (gallery == null) return false;
        ArrayList<GeoPoint> list = new ArrayList<>();
        ArrayList<GeoPoint> gallerlyPoints = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> gallerlyPoints1 = MapUtil.getGeoPointList(gallery.getShape1());
        if (gallerlyPoints != null) {
            list.addAll(gallerlyPoints);
        }
        if (gallerlyPoints1 != null) {
            list.addAll(gallerlyPoints1);
        }
        if (CollectionUtil.isNotEmpty(list)) {
            zoomToBound(list);
        } else {
            ArrayList<GeoPoint> sampling = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == 1) {
                    sampling.add(new GeoPoint((int) (media.getLat() * 1e6), (int) (media.getLon() * 1e6)));
                }
            }
            if (CollectionUtil.isNotEmpty(sampling)) {
                zoomToBound(sampling);
            } else {
                return false;
            }
        }
        return true;
    }

    // Normal arrow for photo and video markers, size 18 scaled by DPI. getSelMSB differs only in
    // its bitmap and marks the selected or playing media.
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    // Star used for the zjd centre point, size 18 scaled by DPI and anchored at (0, 0).
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        markerStyleBuilder.setAnchorPoint(0, 0);
        return markerStyleBuilder;
    }

    /**
     * 获取图斑的中心经纬度
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint point = new PubDef.GwPoint();
        // Uses f_shape1 when it has text, otherwise f_shape. Without shape points it takes the
        // first photo (type 1), from memory in preview and from the database otherwise. With
        // neither, both coordinates stay 0, which navToGallery rejects.
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));//目标电子围栏
        if (list == null) {
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == 1) {
                        point.dLat = media.getLat();
                        point.dLon = media.getLon();
                        break;
                    }
                }
            } else {
                List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : mediaList) {
                    if (media.getType() == 1) {
                        point.dLat = media.getLat();
                        point.dLon = media.getLon();
                        break;
                    }
                }
            }

        } else {
            //中心点
            GeoBound geoBound = new GeoBound(list);
            if (geoBound != null && geoBound.mGeoCenter != null) {
                point = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
                // Fallback when GeoBound gives no centre: the mean of the E6 coordinates,
                // truncated to int. Example: (29500000, 106500000) and (29700000, 106700000) give
                // 29.6 and 106.6.
                double totallat = 0;
                double totallon = 0;
                for (int i = 0; i < list.size(); i++) {
                    totallat = totallat + list.get(i).getLatitudeE6();
                    totallon = totallon + list.get(i).getLongitudeE6();
                }
                int size = list.size();
                int centerlat = (int) (totallat / size);
                int centerlon = (int) (totallon / size);
                point.dLat = centerlat / 1000000.0;
                point.dLon = centerlon / 1000000.0;
            }
        }

        return point;
    }

    // Fetches this tuban's values from the cloud on a worker thread. On the UI thread it
    // overwrites the selected local fields, persists the row and refreshes the screen.
    // includeShareField selects the first field group and includeUnShareField the second;
    // showSynDialog passes the two popup checkboxes.
    private void getCloudTaskInfo(boolean includeShareField, boolean includeUnShareField) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                // map receives column name to text value; error receives any failure text.
                boolean success = mApp.getSurveyLogic().getCloudTaskInfo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"), null, map, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (success) {
                            // An empty map, or a map with no selected non-empty value, ends with
                            // the "no info in cloud" message and changes nothing.
                            if (!map.isEmpty()) {

                                boolean isAllEmpty = true;
                                boolean isInnerOnlyEmpty = true;
                                boolean isOuterOnlyEmpty = true;
                                Set<String> keys = map.keySet();
                                keyLoop:
                                for (String key : keys) {
                                    // f_ismy and f_status are never taken from the cloud, so local
                                    // ownership and status survive a sync.
                                    if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                    for (TaskField field : configTaskTuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(key)) {
                                            // A field with non-zero f_fieldinneroutersys is
                                            // selected by that code: 1, 3, 5 or 7 for the first
                                            // group, 2, 3, 6 or 7 for the second, and any code
                                            // when both groups are asked for. With code 0,
                                            // f_isoutwork decides: not 1 for the first group, 1
                                            // for the second. The scan stops at the first selected
                                            // non-empty value.
                                            if (field.f_fieldinneroutersys != 0 ? (includeShareField && includeUnShareField || (includeShareField ? (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7) : (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7))) : (includeShareField && includeUnShareField || (includeShareField ? field.f_isoutwork != 1 : field.f_isoutwork == 1))) {
                                                if (!TextUtils.isEmpty(map.get(key))) {
                                                    isAllEmpty = false;
                                                    break keyLoop;
                                                }
                                            }
                                            // Only the first field with the key's name is
                                            // considered.
                                            break;
                                        }
                                    }
                                }
                                // With both groups requested, each group is also checked on its
                                // own, so a group whose cloud values are all empty can be left
                                // untouched below.
                                if (includeShareField && includeUnShareField) {
                                    innerKeyLoop:
                                    for (String key : keys) {
                                        if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                        for (TaskField field : configTaskTuban.getTaskFields()) {
                                            if (field.f_fieldname.equals(key)) {
                                                if ((field.f_fieldinneroutersys != 0 ? (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7) : (field.f_isoutwork != 1))) {
                                                    if (!TextUtils.isEmpty(map.get(key))) {
                                                        isInnerOnlyEmpty = false;
                                                        break innerKeyLoop;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    outerKeyLoop:
                                    for (String key : keys) {
                                        if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                        for (TaskField field : configTaskTuban.getTaskFields()) {
                                            if (field.f_fieldname.equals(key)) {
                                                if ((field.f_fieldinneroutersys != 0 ? (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7) : (field.f_isoutwork == 1))) {
                                                    if (!TextUtils.isEmpty(map.get(key))) {
                                                        isOuterOnlyEmpty = false;
                                                        break outerKeyLoop;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (isAllEmpty) {
                                    ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
                                    return;
                                }
                                // Writing pass. A field is written only when selected. With both
                                // groups requested, a field in one group is skipped if that group
                                // came back empty, and a field in both groups only if both did.
                                // Example: cloud f_a (code 1) = "x" and f_b (code 2) = "" writes
                                // f_a and keeps f_b's local value.
                                for (String key : keys) {
                                    if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                    for (TaskField field : configTaskTuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(key)) {
                                            boolean isInner;
                                            boolean isOuter;
                                            boolean isShareField;
                                            if (field.f_fieldinneroutersys != 0) {
                                                isShareField = includeShareField && includeUnShareField || (includeShareField ? (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7) : (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7));
                                                isOuter = field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7;
                                                isInner = field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7;
                                            } else {
                                                isShareField = includeShareField && includeUnShareField || (includeShareField ? field.f_isoutwork != 1 : field.f_isoutwork == 1);
                                                isOuter = field.f_isoutwork == 1;
                                                isInner = field.f_isoutwork != 1;
                                            }
                                            if (isShareField) {
                                                if (includeShareField && includeUnShareField) {
                                                    if (isInner && isOuter) {
                                                        if (isInnerOnlyEmpty && isOuterOnlyEmpty) {
                                                            continue;
                                                        }
                                                    } else if (isInnerOnlyEmpty && isInner || isOuterOnlyEmpty && isOuter) {
                                                        continue;
                                                    }
                                                }
                                                // Values are converted to the field type. Empty text
                                                // becomes "" or 0, and decimal or integer text goes
                                                // through Double.parseDouble or Integer.parseInt.
                                                switch (field.f_fieldtype) {
                                                    case "varchar":
                                                    case "text":
                                                        field.setValue(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
                                                        break;
                                                    case "decimal":
                                                    case "double":
                                                        field.setValue(TextUtils.isEmpty(map.get(key)) ? 0 : Double.parseDouble(map.get(key)));
                                                        break;
                                                    case "int4":
                                                    case "int":
                                                        field.setValue(TextUtils.isEmpty(map.get(key)) ? 0 : Integer.parseInt(map.get(key)));
                                                        break;
                                                    default:
                                                        field.setValue(TextUtils.isEmpty(map.get(key)) ? "" : map.get(key));
                                                        break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                // Only when the row is stored are the lists, map and tabs
                                // refreshed. For the first group the layer is cleared, redrawn and
                                // refocused, falling back to locate when no shape or photo point
                                // exists.
                                if (dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")})) {
                                    refreshListDatas();
                                    if (includeShareField) {
                                        m_vdsPolygon.clear();
                                        showLayerData();
                                        if (!focusAndZoomToGalleryShape()) {
                                            locate(false);
                                        }
                                    }
                                    if (includeUnShareField) {

                                    }
                                    // refreshTabFrg rebinds the tab fields and reinitialises the
                                    // fragments, so they show the synced values.
                                    refreshTabFrg();
                                    ToastUtil.showMsgInCenterLong(mContext, "信息同步成功");
                                } else
                                    ToastUtil.showMsgInCenterLong(mContext, "更新本地数据库失败：" + error.toString());
                            } else ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
                        } else ToastUtil.showMsgInCenterLong(mContext, "获取信息失败：" + error.toString());
                    }
                });
            }
        });
    }

    private String getDistplayAnalyzeTypeJson(String dat) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), dat);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    // True only when the tab's group info for this name has f_visible 1. saveConfigTuBan stores
    // the result in TaskField.isVisible, and the required-field check skips fields that are not
    // visible.
    private boolean getFieldIsVisible(TabTaskInfo tabTaskInfo, String key) {
        if (CollectionUtil.isNotEmpty(tabTaskInfo.infos)) {
            for (TaskGroupInfo taskGroupInfo : tabTaskInfo.infos) {
                if (key.equals(taskGroupInfo.f_filedname) && taskGroupInfo.f_visible == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化叠加vector图层
     */
    private void initLayer() {
        // The data source uses the map projection, so everything added to it must already be in
        // map coordinates, through m_proj.fromWgs84.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        // The scale bar is then given a padding of 10dp and half the real height plus 120dp, clear
        // of the opened sheet. destroyLayout sets it back to 10dp and 60dp.
        m_layerPolygon.setVisible(true);
        // The listener returns false, so clicks on shapes and arrows are not consumed by this
        // layer.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });

        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),
                DensityUtil.getRealHeight(mContext)*0.5f+ DensityUtil.dip2px(mContext,120)));
    }

    // Binds each tab's group infos to this tuban's TaskField objects by column name, in group
    // order. tabInfo.fields holds the same objects as configTaskTuban, not copies, and names with
    // no matching field are dropped.
    private void initTabInfos(List<TabTaskInfo> tabTaskInfos) {
        if(CollectionUtil.isNotEmpty(tabTaskInfos)) {
            for(TabTaskInfo tabInfo : tabTaskInfos) {
                if(CollectionUtil.isNotEmpty(tabInfo.infos)) {
                    List<TaskField> taskFields = new ArrayList<>();
                    for (TaskGroupInfo task : tabInfo.infos) {
                        // Records which tab holds f_speak and which holds f_spot; when several
                        // tabs hold one of them, the last tab wins.
                        if(task.f_filedname.equals("f_speak")){
                            showAudioTabName=tabInfo.tabName;
                        }
                        if(task.f_filedname.equals("f_spot")){
                            showWktTabName=tabInfo.tabName;
                        }

                        // For a new record, or one created here, every listed editable control
                        // type gets f_code "1"; other records keep the configured value.
                        if ((isNewAdd || getIsMyCreate()) &&
                                (task.f_controltype == AutoUICommom.EDITE_TYPE || task.f_controltype == AutoUICommom.MULTI_ONE_LEVEL ||
                                        task.f_controltype == AutoUICommom.SING_ONE_LEVEL ||task.f_controltype == AutoUICommom.SING_TWO_LEVEL ||
                                task.f_controltype == AutoUICommom.MULTI_TWO_LEVEL ||task.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE ||
                                        task.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL || task.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE ||
                                        task.f_controltype == AutoUICommom.TIME_TYPE || task.f_controltype == AutoUICommom.DATE_TYPE
                                ) ) {
                            task.f_code = "1";
                        }
                        if (configTaskTuban != null) {
                            for (TaskField field : configTaskTuban.getTaskFields()) {
                                // tabInfo.f_id is set whenever the scan passes the f_id field, so
                                // it is filled only when f_id comes at or before the matching
                                // field in the list.
                                if(field.f_fieldname.equals("f_id")){
                                    tabInfo.f_id=(String)field.getValue();
                                }
                                if (field.f_fieldname.equals(task.f_filedname)) {
                                    taskFields.add(field);
                                    break;
                                }
                            }
                        }
                    }
                    tabInfo.fields = taskFields;
                }
            }
        }
    }

    // Inflates the detail layout once per layout lifetime, finds the views, sets up the sheet and
    // the map layer, then binds clicks. addLayout calls it whenever snapDetailLayout is null,
    // which is after every teardown.
    private void initUI() {
        if (snapDetailLayout == null) {
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);
        }
        backSnapDetail = snapDetailLayout.findViewById(R.id.back_config_task_detail);
        scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
        jtSnapDetail = snapDetailLayout.findViewById(R.id.jt_snap_detail);
        //隐藏集体常规监测
        jtSnapDetail.setVisibility(View.GONE);
        // isShowJt must already be set here; showLayout(...) sets it while reading fields, before
        // calling showLayout().
        if(isShowJt) {
            jtSnapDetail.setVisibility(View.VISIBLE);
        }
        tabChid = snapDetailLayout.findViewById(R.id.tab_child);
        tabChildTv = snapDetailLayout.findViewById(R.id.tab_child_tv);
        wyTitle = snapDetailLayout.findViewById(R.id.wyTitle);
        wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        tab2 = snapDetailLayout.findViewById(R.id.tab_2);
        tab2Tv = snapDetailLayout.findViewById(R.id.tab_2_tv);
        tab1Tv = snapDetailLayout.findViewById(R.id.tab_1_tv);

        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null) {
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        }
        snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);
        // Example: a 2000 px real height at density 3 gives 1000 + 162 = 1162 px, and exitOffset
        // is 312 px.
        maxOffset = (int)(DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The sheet starts open, and the widgets are placed for that status before any scroll has
        // finished.
        scrollLayout.setToOpen();
        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);
        task_2_task = snapDetailLayout.findViewById(R.id.task_2_task);
        //录音
        audioRecordBt= snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        ivDikuai = snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);
        view_draw = snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = snapDetailLayout.findViewById(R.id.tv_draw);
        task_detail_video_ll = snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        // bindClick needs the views found above. initLayer creates a new data source and layer
        // each time the layout is rebuilt.
        bindClick();
        initLayer();
    }

    /**
     * 跳转至导航界面
     */
    private void intoGuideMap(int ditu, PubDef.GwPoint gwPoint) {
        // Starts an external navigation app: choice 1 picks one app and any other value the other.
        // A survey-logic check for that app runs first; when it fails, sb holds the reason, shown
        // as a toast and an alert.
        StringBuffer sb = new StringBuffer();
        Intent intent = new Intent();
        if (ditu == 1) {// 调用百度导航
            boolean have = mApp.getSurveyLogic().getBaiDu(gwPoint, sb);
            if (!have) {
                ToastUtil.showMsg(mContext, "导航失败" + sb.toString());
                AlertUtil.show(mContext, "百度导航失败" + sb.toString());
                return;
            }
            // The destination is sent as the plain latitude and longitude of gwPoint in that app's
            // URI.
            intent.setData(Uri.parse("baidumap://map/navi?location=" + gwPoint.dLat + "," + gwPoint.dLon));
        } else {// 调用高德导航
            boolean have = mApp.getSurveyLogic().getGaoDe(gwPoint, sb);
            if (!have) {
                ToastUtil.showMsg(mContext, "导航失败" + sb.toString());
                AlertUtil.show(mContext, "高德导航失败" + sb.toString());
                return;
            }
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" +
                    "&dlat=" + gwPoint.dLat +
                    "&dlon=" + gwPoint.dLon +
                    "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }

    // Re-applies the current status after the offsets change, so the sheet snaps to the new
    // height.
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

    // True when every visible required text-stored field except f_shape1 has a value; a missing
    // tuban or field list counts as complete. For template 3 it first recomputes f_nullable from
    // configuration and linkage rules, and those changes stay on the shared TaskField objects.
    private boolean isAllNotNullableFieldHasValue() {
        if (configTaskTuban == null) {
            return true;
        }else{
            List<TaskField> taskFields = configTaskTuban.getTaskFields();
            if (taskFields != null) {
                if(isTaskTemplate3){
                    // Base requirement: each field copies f_notnull from its TAB group info into
                    // f_nullable. The final check treats f_nullable 0 as required.
                    List<TaskGroupInfo> tabTaskGroupInfos = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
                    if (CollectionUtil.isNotEmpty(tabTaskGroupInfos)) {
                        for (TaskGroupInfo groupInfo:tabTaskGroupInfos) {
                            for (TaskField databaseField:taskFields) {
                                if (groupInfo.f_filedname.equals(databaseField.f_fieldname)) {
                                    databaseField.f_nullable = groupInfo.f_notnull;//重新给字段必填属性赋值
                                    break;
                                }
                            }
                        }
                    }
                    //联动计算字段是否必填
                    if (CollectionUtil.isNotEmpty(tabTaskGroupInfos)) {
                        for (TaskGroupInfo groupInfo:tabTaskGroupInfos) {
                            // Linkage rules: for each connection, conditions are tried in order,
                            // and the first one that is met applies its effects.
                            if(groupInfo.hasNotnullConnection()){
                                List<NewConnection> connections = groupInfo.getNewConnection();
                                for (NewConnection connection:connections) {
                                    String targetFiled = connection.getTargetFiled();
                                    //必填
                                    List<NewConnection.ConditionsBean> notnullConditions = connection.getConditions();
                                    if(!TextUtils.isEmpty(targetFiled)&&CollectionUtil.isNotEmpty(notnullConditions)){
                                        boolean hasMeetCondition = false;
                                        List<NewConnection.ConditionsBean.EffectsBean> effects = null;
                                        for(NewConnection.ConditionsBean conditionsBean:notnullConditions){
                                            effects = conditionsBean.getEffects();
                                            if (CollectionUtil.isNotEmpty(effects)) {
                                                // A condition that has effects but no field list
                                                // ends the scan with nothing met.
                                                String temp = conditionsBean.getFields();
                                                if(TextUtils.isEmpty(temp)){
                                                    break;
                                                }
                                                String[] fileds = null;
                                                // The field list is comma-separated. Each named
                                                // field's current value goes into the JEXL context.
                                                // Example: fields "f_a,f_b" with condition f_a ==
                                                // '1' is met when f_a holds "1".
                                                if(temp.contains(",")){
                                                    fileds = temp.split(",");
                                                }else{
                                                    fileds = new String[]{temp};
                                                }
                                                Map<String, Object> jexlMap = new HashMap<>();
                                                for (String filedName:fileds) {
                                                    for (TaskField field : configTaskTuban.getTaskFields()) {
                                                        if (filedName.equals(field.f_fieldname)) {
                                                            jexlMap.put(filedName, field.value);
                                                            break;
                                                        }
                                                    }
                                                }
                                                boolean isConditionMeet = JEXLUtil.parseResult(conditionsBean.getCondition(), jexlMap);
                                                if(isConditionMeet){
                                                    hasMeetCondition = true;
                                                    break;
                                                }
                                            }
                                        }

                                        //根据联动设置变量
                                        // effects is null when the last condition scanned has none.
                                        if (effects != null)
                                        for(NewConnection.ConditionsBean.EffectsBean effectsBean:effects){//可能多个效果都指向同一字段
                                            // When a condition is met, an effect with required 1
                                            // makes its target required (f_nullable 0), and any
                                            // other value makes it optional. Several effects may
                                            // hit the same field, and the last one wins.
                                            if(hasMeetCondition){
                                                int required = effectsBean.getRequired();
                                                String effectTargetField = effectsBean.getTargetFiled();
                                                for (TaskField taskField:taskFields
                                                        ) {
                                                    if(effectTargetField.equals(taskField.f_fieldname)){
                                                        taskField.f_nullable=required==1?0:1;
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
                }
                // Values are compared through String.valueOf, so a number such as 0 counts as
                // filled; only null or empty text fails.
                for (TaskField field : taskFields) {
                    if (!field.f_fieldname.equals("f_shape1") &&
                            field.f_nullable == 0 && field.isVisible && field.isTextInDb()) {
                        String val = "";
                        if (field.getValue() == null) {
                            val = "";
                        } else {
                            val = String.valueOf(field.getValue());
                        }
                        if (TextUtils.isEmpty(val)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 定位
     *
     * @return 是否成功跳转地图成功
     */
    private boolean locate(boolean zoom) {
        // Re-centres on the device at zoom 16 when there was no earlier locate, or when the map
        // centre or the located point moved more than 10 E6 units (0.00001 degree) on either axis.
        // Returns false only when no position exists.
        if (myLocationOverlay == null)
            myLocationOverlay = mApp.getMyLocationOverlay();
        AtomicInteger locWarnType = new AtomicInteger();
        LocateHelper.locateWithWarnType(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(), mApp.getWoncanlocation(), 60000L,
                mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (zoom) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        // A stale position still goes on to centre; only the toast depends on zoom.
        if (locWarnType.get() == 1) {
            if (zoom)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }
        MapPos curmapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint mapCenter = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(curmapPos));//当前中心点
        // lastLoca and lastLocPoint are only ever set together, so lastLocPoint is non-null here.
        if (lastLoca != null) {
            //定位点与上一次差距较大的话也会放大到16级；地图移动过也一样
            if (Math.abs(lastLoca.getLongitudeE6() - mapCenter.getLongitudeE6()) > 10
                    || Math.abs(lastLoca.getLatitudeE6() - mapCenter.getLatitudeE6()) > 10
                    || Math.abs(lastLocPoint.getLongitudeE6() - myLocationOverlay.getCenterPoint().getLongitudeE6()) > 10
                    || Math.abs(lastLocPoint.getLatitudeE6() - myLocationOverlay.getCenterPoint().getLatitudeE6()) > 10) {
                zoomToCenter(myLocationOverlay.getCenterPoint(), 16f);
                // The centre is read back after the move, so the next comparison uses where the
                // map actually ended up.
                curmapPos = ((MainActivity) mContext).getMapView().getFocusPos();
                lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(curmapPos));//当前中心点
                lastLocPoint = myLocationOverlay.getCenterPoint();
            }
        } else {
            zoomToCenter(myLocationOverlay.getCenterPoint(), 16f);
            lastLoca = mapCenter;
            lastLocPoint = myLocationOverlay.getCenterPoint();
        }
        return true;
    }

    /**
     * 移动到屏幕中心
     */
    private void moveToCenter(GeoPoint geoPoint) {
        // Keeps the point's longitude and shifts the focus so the point sits in the middle of the
        // map area above the opened sheet. In GCJ-02 mode it converts the point first.
        if (mApp.is_gcj02) {
            geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
        }
        //上面是屏幕坐标 下面是经纬度坐标
        ScreenPos screenPos_lt = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos_rb = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos mapPos_lt = ((MainActivity) mContext).getMapView().screenToMap(screenPos_lt);
        MapPos mapPos_rb = ((MainActivity) mContext).getMapView().screenToMap(screenPos_rb);
        GeoPoint geoPoint_lt = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos_lt));
        GeoPoint geoPoint_rb = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos_rb));
        ScreenPos screenPos_lb = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos mapPos_lb = ((MainActivity) mContext).getMapView().screenToMap(screenPos_lb);
        GeoPoint geoPoint_lb = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos_lb));
        int lonE6 = geoPoint.getLongitudeE6();
        float lat = geoPoint.getLatitudeE6();
        // latE6 works out to lat + (rb − lb)/2, moving the focus south by half the latitude span
        // covered by the sheet. Example: top 29.60, sheet top 29.55, bottom 29.50 put the focus
        // 0.025 degree south, so the point appears at the middle of the visible strip.
        int latE6 = (int) ((geoPoint_rb.getLatitudeE6() - geoPoint_lt.getLatitudeE6()) * 1.0f / 2.0f + lat
                - (geoPoint_lb.getLatitudeE6() - geoPoint_lt.getLatitudeE6()) * 1.0f / 2.0f);
        GeoPoint geoPoint_new = new GeoPoint(latE6, lonE6);
        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint_new)), 0.5f);
    }

    // Needs online login, network and a non-zero centre from getGalleryCenter. It offers a choice
    // dialog when both supported map apps are installed, launches the only one installed
    // otherwise, and warns when neither is.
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
        if(preCenerPt.dLat == 0 || preCenerPt.dLon == 0 ){
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        if(MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext,"com.autonavi.minimap")){
            showGuideDialog(preCenerPt);
        }else  if(MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")){
            intoGuideMap(1,preCenerPt); //1-百度
        }else if(MapUtil.isInstalled(mContext, "com.autonavi.minimap")){
            intoGuideMap(2,preCenerPt); //2-高德
        }else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            AlertUtil.show(mContext,"没有安装百度地图或高德地图");
        }
    }

    //重新获取行政区，并选择行政区
    private void refreshAndChooseWorkArea(){
        // Cleared first so a stale area cannot survive the reload.
        chosenRegion = null;
        workAreaList.clear();
        //从服务端获取行政区列表
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            //在线
            ThreadUtil.runOnSubThreadC(new Runnable() { //重新拉取行政区
                // Online: the list is fetched and chosenRegion picked on the worker thread. A
                // failed fetch leaves both empty.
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
                                // x and y are read as strings and parsed with a default of 0.0;
                                // the four bounds are read as JSON numbers.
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
                            // && binds tighter than ||, so an entry is kept when it has both code
                            // and name, or when it already has a sub-region list.
                            if (!TextUtils.isEmpty(areaEntity.getCode()) && !TextUtils.isEmpty(areaEntity.getName()) || (CollectionUtil.isNotEmpty(areaEntity.getRegionEntityList()))){
                                workAreaList.add(areaEntity);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error drops the whole list rather than keeping a partial one.
                    workAreaList.clear();
                }
                if (CollectionUtil.isNotEmpty(workAreaList)){
                    chooseWorkArea();
                }
            }
        }
    }

    // Sets the draw-boundary button's label, icon, background and state. It is enabled when the
    // task allows editing or the record was created here. It is selected when a shape exists, and
    // always when not editable. zjd tasks override all of this with the star icon, a fixed label,
    // the enabled state and selection by shape or positive coordinates.
    private void refreshDikuaiView(){
        // DLGQJC permission gives the sketch label in every branch, until the zjd override below.
        String taskPermission = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission","");
        if(taskInfo.f_allownedit == 1 || tuBanKeyValue.get("f_ismycreate").equals("1")){
            //可以编辑
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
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
            dikuaiImg.setSelected(true);
            dikuaiImg.setEnabled(false);
        }
        if ("zjd".equals(taskInfo.f_remark)) {//宗地任务
            ivDikuai.setImageResource(R.drawable.icon_red_star);
            tvDikuai.setText("确定宗地位置");
            dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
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
        // Refreshes only the list screens still on the back stack, so their rows show the new
        // status or values.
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

    // Reloads tab infos from configuration, rebinds them to this tuban's fields, and reinitialises
    // the fragment with the same tab name; tabs without a fragment are skipped.
    private void refreshTabFrg(){
        if(groupHelper != null){
            List<TabTaskInfo> infos = groupHelper.getTabInfos();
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

    // Example: OPENED with a 2000 px real height at density 3 gives 1000 + 12 = 1012 px. CLOSED
    // leaves the margin unchanged.
    private void refreshWidgetLoc(ScrollLayout.Status status){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (status) {
            case OPENED:
                params.bottomMargin = ((int) (DensityUtil.getRealHeight(mContext) * 0.5)
                        + DensityUtil.dip2px(mContext, 4));
                break;
            case EXIT:
                params.bottomMargin = (DensityUtil.dip2px(mContext, 54));
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(params);
    }

    //保存信息
    private void saveConfigTuBan(){
        // Asks each tab fragment of the active template to save its attributes and photos, then
        // copies its tab values into configTaskTuban. Nothing is written to the database here.
        if(isTaskTemplate3){
            // 如果存在了Fragment
            if (0 != tabFragment3s.size()) {
                for (String key : tabFragment3s.keySet()) {
                    ConfigTaskTab3Fragment tab3Frg = tabFragment3s.get(key);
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

    // Copies each tab field's value into the same-named field of configTaskTuban and records its
    // tab visibility. A field listed in several tabs ends with the values from whichever tab is
    // copied last.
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

    // Stores a shared tuban locally when its f_xzqdm lies in one of the task's regions,
    // downloading attached media first. The region check and downloads run on a worker thread, and
    // the inserts run on the UI thread.
    private void saveShareTask(final String id){
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext,"任务id为空");
        }else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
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
                            // String.valueOf turns a missing value into the text "null", which is
                            // non-empty and then matches no code.
                            unionCode = String.valueOf(field.getValue());
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(unionCode)){
                        //有行政区
                        List<RegionEntity> regionsEntityList = new ArrayList<>();
                        if(mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,regionsEntityList,strErr)) {
                            if (CollectionUtil.isNotEmpty(regionsEntityList)) { //存在
                                union:
                                for (RegionEntity regionEntity : regionsEntityList) {
                                    // A region with sub-regions is matched only through them,
                                    // never by its own code.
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
                        // Without media only the tuban row is inserted.
                        if(CollectionUtil.isEmpty(onlineMedias)){//影像分享的数据为图斑
                            ThreadUtil.runOnUiThread(new Runnable() { //无照片，直接分享
                                @Override
                                public void run() {
                                    if(mProgressDialog != null && mProgressDialog.isShowing()){
                                        mProgressDialog.dismiss();
                                    }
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
                            for(Media media : onlineMedias){
                                if(media != null && !TextUtils.isEmpty(media.getDownloadUrl())){
                                    // Each file goes into a folder named after f_id, under the
                                    // name after the URL's last slash. A failed download leaves
                                    // the media without a local path, and it is still inserted
                                    // below.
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
                                        // A failed media insert still counts the share as saved,
                                        // with a partial-save message that carries the error
                                        // buffer.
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
                                String msg = "无此图斑作业区权限，无法接收";
                                ToastUtil.showMsgInCenterLong(mContext, msg);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 保存草稿
     */
    private void saveTemp() {
        // Same tab copy as saveConfigTuBan; the only status change afterwards is 4 to 5, for
        // existing records.
        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String key : tabFragment3s.keySet()) {
                    ConfigTaskTab3Fragment fragment = tabFragment3s.get(key);
                    fragment.save(null);
                    fragment.setOrginGallery(null);
                    saveConfigTuBan(fragment.getTabInfo());
                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    ConfigTaskTab2Fragment fragment = tabFragments.get(key);
                    fragment.save(null);
                    fragment.setOrginGallery(null);
                    saveConfigTuBan(fragment.getTabInfo());
                }
            }
        }
        photoFragment.resetChange();

        // A new record is inserted; an existing one is updated and the list screens refreshed.
        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else {
            if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                tuBanKeyValue.put("f_status", String.valueOf(5));
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_status")) {
                        taskField.setValue(5);
                        break;
                    }
                }
            }
            dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")});
            refreshListDatas();
        }
    }

    // Sends the tuban's shape to every configured cloud service under one shared request id and
    // stores the returned services locally. It then records the request id on the tuban, so later
    // clicks show results instead of querying again.
    private void sendNewCloudQuery(final ConfigTaskTuban configTaskTuban) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }
        String shape;
        // f_shape1 takes precedence over f_shape, as elsewhere on this screen.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            shape = tuBanKeyValue.get("f_shape");
        } else {
            shape = tuBanKeyValue.get("f_shape1");
        }
        //解析图形
        WKTReader reader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        byte[] shapeWkb;
        Geometry geometry;
        // The WKT is parsed once; both the geometry's WKT text and its WKB bytes are sent.
        try {
            geometry = reader.read(shape);
            shapeWkb = wkbWriter.write(geometry);
        } catch (ParseException ex) {
            ex.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + ex.getMessage());
            return;
        }

        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        double centerLat = 0;
        double centerLon = 0;
        //计算中心点
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
        // The centre is the integer mean of the E6 coordinates in long arithmetic, then scaled.
        // Example: 29500000 and 29500003 give 29500001, that is 29.500001.
        if (points != null && points.size() != 0) {
            long disLon = 0;
            long disLat = 0;
            for (GeoPoint point : points) {
                disLat += (long) point.mLat;
                disLon += (long) point.mLon;
            }
            centerLat = (disLat / points.size()) / 1E6;
            centerLon = (disLon / points.size()) / 1E6;
        }
        //面积
        double area = MapUtil.getArea(shape);
        double mu = area / 666.6666;
        BigDecimal bigDecimal = new BigDecimal(mu);
        bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);
        // One request id ties all services of this submission together; each service also gets its
        // own temporary id.
        final String requestId = UUID.randomUUID().toString();
        final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        //设置每个服务的属性
        for (CloudService info : cloudServices) {
            info.id = UUID.randomUUID().toString();
            info.requestId = requestId;
            info.bh = "";
            // 平板设备使用530*426的图片
            if (PhoneUtil.isPad(mContext)) {
                info.picWidth = 530;
                info.picHeight = 426;
            }
            info.type = 2;
            info.isCoorTrans = 0;
            info.wkt = geometry.toText();
            info.shape = shapeWkb;
            info.mj = bigDecimal.doubleValue();
            // The radius is sqrt(mu / π), taken from the rounded mu value rather than the raw
            // area. Example: mu 2.0 gives about 0.798.
            info.radius = (float) Math.sqrt(Float.valueOf(String.valueOf(bigDecimal)) / Math.PI);
            info.centerLat = centerLat;
            info.centerLon = centerLon;
            info.requestTime = requestTime;
            info.mod = CloudMod.Gallery.getValue();
            info.tbid = tuBanKeyValue.get("f_id");
            info.typeMark = 0;

        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        //返回结果入库
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                boolean success = true;
                for (CloudService info : cloudServices) {
                    String strJson = CloudUtil.changeNotArrayDateToJson(info);
                    // The server fills strCloudAreaCode, strLocationName and returnId. The first
                    // failure stops the loop and ends the stream with an error.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            info.id, info.nodeId, info.requestId,
                            info.tag, info.typeMark, info.bh,
                            strJson, info.centerLon, info.centerLat,
                            CloudMod.valueOf(info.mod),
                            strCloudAreaCode, strLocationName,
                            returnId, strErr);

                    if (!m_bResult) {
                        success = false;
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    UserDbManager dbManager = UserDbManager.getInstance(mContext);
                    // The region name is resolved from the returned area code when the local table
                    // knows it.
                    if (dbManager.getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        info.regionName = countyInfo.name;
                    }
                    info.regionCode = strCloudAreaCode.toString();
                    info.locationName = strLocationName.toString();

                    // A local row still under the temporary id is removed before the id is
                    // replaced by the server's returnId.
                    if (    CloudDbManager.getInstance(mContext).
                            isExistCloudId(info.id,strErr)){
                        CloudDbManager.getInstance(mContext).
                                delCloudServiceFromDb(info.id,strErr);
                    }
                    info.id = returnId.toString();
                }
                if (success) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            // On the main thread each service is stored locally with state 0. A countdown dialog
            // is dismissed by a 3000 ms timer, and the request id goes into f_requestid.
            @Override
            public void accept(List<CloudService> infos) throws Exception {
                for (CloudService info : infos) {
                    info.state = 0;
                    if (!CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(info, strErr)) {
                        ToastUtil.showMsg(mContext, strErr.toString());
                    }
                }
                mProgressDialog.dismiss();
                final CountdownDialog dialog = new CountdownDialog(mContext);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dialog.dismiss();
                    }
                });
                // All services share one request id, so the first non-empty one is enough.
                for (CloudService info : infos) {
                    if (!TextUtils.isEmpty(info.requestId)) {
                        tuBanKeyValue.put("f_requestid", info.requestId);
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(info.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
                // Persisting f_requestid is what makes the next cloud click load results instead
                // of sending a new query.
                if (!dataManager.updateData(ConfigTaskTubanNewDetailMgr.this.configTaskTuban, "f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {

                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
               if(snapDetailIvCloud!=null){
                   snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
               }

                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // A message that mentions the cloud-query permission scope gets a centred hint;
                // any other error shows the raw message.
                if (!String.valueOf(throwable.getMessage()).contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }
            }
        });

    }

    //视频的请求
    private void sendVideo() {
        // Requires online login and network. The worker creates the request on the server, stores
        // the returned id on it and hands it to VideoRequestManager. The UI then shows the same
        // waiting state that resetVideoIcon shows.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);

        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoRequest request = new VideoRequest();

                request.tubanId = tuBanKeyValue.get("f_id");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        // The tuban number is sent as text; a null value becomes "null".
                        request.tubanNumber = "" + taskField.getValue();
                        break;
                    }
                }
                request.bizId = taskInfo.f_bizid;
                request.bizName = taskInfo.f_bizname;
                request.requestTime = String.valueOf(System.currentTimeMillis());
                request.requestType = 1;
                StringBuffer requestId = new StringBuffer();
                m_bVideoResult =
                        mApp.getSurveyLogic().addVideoRequest(request, requestId, strErr);
                if (m_bVideoResult) {
                    request.id = requestId.toString();
                    m_bVideoResult =
                            VideoRequestManager.getInstance(mContext)
                                    .sendRequest(request, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            //按钮背景
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            //按钮图片
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            //按钮的文字
                            task_detail_video_tv.setText("等待呼叫");

                        } else
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                    }
                });
            }
        });


    }

    // Pushes one field value into every tab fragment of the active template, so the forms match
    // configTaskTuban.
    private void setTabRefreashField(String key, Object val) {
        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String tabKey : tabFragment3s.keySet()) {
                    tabFragment3s.get(tabKey).setFieldValueAndRefresh(key, val);

                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String tabKey : tabFragments.keySet()) {
                    tabFragments.get(tabKey).setFieldValueAndRefresh(key, val);
                }
            }
        }
    }

    // Shows the child list and hides every other fragment in one transaction, then moves the
    // selection to the child header. Outside EXIT the edit and share controls are hidden; in EXIT
    // the scroll listener has already hidden them.
    private void showChildFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.hide(photoFragment);
        ft.hide(configTaskJtFragment);
        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                ft.hide(tabFragment3s.get(key));
            }
        } else {
            for (String key : tabFragments.keySet()) {
                ft.hide(tabFragments.get(key));
            }
        }
        ft.show(childTaskTubenFragment);
        ft.commit();

        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(true);
        jtSnapDetail.setSelected(false);

        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
        } else {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    // 显示图班多边形图层
    private void showGalleryShapeLayer() {
        // isGcj02 marks that the text came from f_shape_g; its polygons are drawn without the
        // GCJ-02 conversion applied to the other shapes.
        boolean isGcj02 = false;
        // zjd records also get a star at f_lon/f_lat when both are positive.
        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
            double f_lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            double f_lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
            if (f_lon > 0 && f_lat > 0) {
                // 如果偏移则转换坐标，添加中心点标注
                MapPos centerPos;
                if (mApp.is_gcj02) {
                    centerPos = GCJ02Util.gps84ToGcj02(f_lat, f_lon);
                } else {
                    centerPos = new MapPos(f_lon, f_lat);
                }
                Marker marker = new Marker(m_proj.fromWgs84(centerPos), getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }

        // 参考图班
        String strRef = null;
        // 编辑图班
        String strEdit = null;
        // GCJ-02 mode prefers f_shape_g, then f_shape1, then f_shape.
        if (mApp.is_gcj02) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if("f_shape_g".equals(taskField.f_fieldname)){
                    if(taskField.getValue() == null){
                        strEdit = null;
                    }else {
                        strEdit = (String) taskField.getValue();
                    }
                    break;
                }
            }
            // 影像图班显示f_shape_g
            if (!TextUtils.isEmpty(strEdit)) {
                isGcj02 = true;
            } else {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    strEdit = tuBanKeyValue.get("f_shape1");
                } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    strEdit = tuBanKeyValue.get("f_shape");
                }
            }
        } else {
            // 影像图班显示f_shape
            SharedPreferences preferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
            String taskPermission = preferences.getString("task_permission", "");
            // Under DLGQJC permission both shapes are drawn: f_shape1 as the reference outline and
            // f_shape as the edited one.
            if ("DLGQJC".equals(taskPermission)) {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    strRef = tuBanKeyValue.get("f_shape1");
                }
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    strEdit = tuBanKeyValue.get("f_shape");
                }
            } else {
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    strEdit = tuBanKeyValue.get("f_shape1");
                } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                    strEdit = tuBanKeyValue.get("f_shape");
                }
            }
        }

        if (!TextUtils.isEmpty(strRef)) {
            WKTReader wktReader = new WKTReader();
            Geometry geom = null;
            try {
                geom = wktReader.read(strRef);
            } catch (Exception e1) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                // A parse failure ends the whole method, so the edited shape and the photo
                // fragment update are skipped.
                return;
            }
            List<Polygon> plist = null;
            // Same condition as for the edited shape: convert unless the text came from f_shape_g.
            if (mApp.is_gcj02 && !isGcj02) {
                plist = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 16711680,
                        -1776412);
            } else {
                plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680,
                        -1776412);
            }
            if (plist != null && plist.size() > 0) {
                for (Polygon p : plist) {
                    m_vdsPolygon.add(p);
                }
            }
        }

        if (!TextUtils.isEmpty(strEdit)) {
            // Text containing "LINESTRING" (LINESTRING or MULTILINESTRING) or "POINT" goes to
            // showLineAndPoint. Everything else is read as WKT on the polygon path.
            if (strEdit.contains("LINESTRING") || strEdit.contains("POINT")) {
                showLineAndPoint(strEdit);
            } else {
                WKTReader wktReader = new WKTReader();
                Geometry geom = null;
                try {
                    geom = wktReader.read(strEdit);
                } catch (Exception e1) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e1.toString());
                    return;
                }
                List<Polygon> plist = null;
                if (mApp.is_gcj02 && !isGcj02) {
                    plist = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 16711680,
                            -8586240);
                } else {
                    plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680,
                            -8586240);
                }
                if (plist != null && plist.size() > 0) {
                    for (Polygon p : plist) {
                        m_vdsPolygon.add(p);
                    }
                }
            }
        }

        // The photo fragment gets the tuban after the shapes are drawn.
        if (photoFragment != null && photoFragment instanceof ConfigTaskAutoUiPhotoFragment) {
            ((ConfigTaskAutoUiPhotoFragment) photoFragment).setTuban(configTaskTuban);
        }
    }

    /**
     * 影像图班显示备份f_shape1，另一份f_shape
     */
	private void showGalleryShapeLayerBeifen() {
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            byte[] data = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader wkbReader = new WKBReader();
            Geometry geom = null;
            try {
                geom = wkbReader.read(data);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -8586240);
            if (plist != null && plist.size() > 0) {
                for (Polygon p : plist) {
                    m_vdsPolygon.add(p);
                }
            }
        } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] data = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader wkbReader = new WKBReader();
            Geometry geom = null;
            try {
                geom = wkbReader.read(data);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> plist = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 16711680, -65536);
            if (plist != null && plist.size() > 0) {
                for (Polygon p : plist) {
                    m_vdsPolygon.add(p);
                }
            }
        }
    }

    // Draws the shape and one arrow per photo or video. It clears only arrowMarkers, so callers
    // that redraw clear m_vdsPolygon first.
    private void showLayerData() {
        arrowMarkers.clear();
        showGalleryShapeLayer();
        for (Media media : medias) {
            if (media.getType() == 1 || media.getType() == 2) {
                showMediaLayer(media);
            }
        }
    }

    // Draws line or point WKT as Line elements. Coordinates are read as WGS84 with x as longitude
    // and y as latitude, then projected with m_proj.
    private void showLineAndPoint(String strEdit) {
        //线
        if (strEdit.contains("LINESTRING")) {
            List<LineString> linestringList = new ArrayList<>();
            MapPosVector lineVector = new MapPosVector();
            if (TextUtils.isEmpty(strEdit)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            } else {
                //二进制转成线
                byte[] data = GeometryUtil.getWkbFromWkt(strEdit);
                WKBReader wkbReader = new WKBReader();
                Geometry geometry;
                try {
                    // A multi-line is split into its parts so each becomes its own Line.
                    if (strEdit.contains("MULTILINESTRING")) {
                        MultiLineString multiLineString = (MultiLineString) wkbReader.read(data);
                        int num = multiLineString.getNumGeometries();
                        for (int i = 0; i < num; i++) {
                            geometry = multiLineString.getGeometryN(i);
                            linestringList.add((LineString) geometry);
                        }
                    } else {
                        geometry = wkbReader.read(data);
                        linestringList.add((LineString) geometry);
                    }
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载线形失败！" + e.toString());
                    return;
                }
                for (int j = 0; j < linestringList.size(); j++) {
                    // 每条线单独取点
                    lineVector = new MapPosVector();
                    LineString lineString = linestringList.get(j);
                    //转成矢量地图上需要的格式
                    Coordinate[] cs = lineString.getCoordinates();
                    for (int i = 0; i < cs.length; i++) {
                        MapPos s_start = new MapPos(cs[i].x, cs[i].y);
                        MapPos mapPos = m_proj.fromWgs84(s_start);
                        lineVector.add(mapPos);
                    }
                    // 设置线形样式
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    // Width 3, with the same colour value as the edited polygon.
                    lineStyleBuilder.setWidth(3);
                    lineStyleBuilder.setColor(new Color(-8586240));
                    LineStyle lineStyle = lineStyleBuilder.buildStyle();
                    // 添加到图层
                    Line eLine = new Line(lineVector, lineStyle);
                    eLine.autoNotifyElementChanged(false);
                    m_vdsPolygon.add(eLine);
                }
            }
        } else {
            //点
            MapPosVector lineVector = new MapPosVector();
            if (TextUtils.isEmpty(strEdit)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            } else {
                //二进制转成点
                byte[] data = GeometryUtil.getWkbFromWkt(strEdit);
                WKBReader wkbReader = new WKBReader();
                Point point;
                try {
                    point = (Point) wkbReader.read(data);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载点失败！" + e.toString());
                    return;
                }
                //转成矢量地图上需要的格式
                MapPos s_start = new MapPos(point.getX(), point.getY());
                MapPos mapPos = m_proj.fromWgs84(s_start);
                lineVector.add(mapPos);
                // A point is drawn as a width-10 line to a second vertex 0.0000001 degree east,
                // which renders as a dot.
                MapPos s_next = new MapPos(point.getX() + 0.0000001, point.getY());
                MapPos nextMapPos = m_proj.fromWgs84(s_next);
                lineVector.add(nextMapPos);
                // 设置线形样式
                LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                lineStyleBuilder.setWidth(10);
                lineStyleBuilder.setColor(new Color(-8586240));
                LineStyle lineStyle = lineStyleBuilder.buildStyle();
                // 添加到图层
                Line eLine = new Line(lineVector, lineStyle);
                eLine.autoNotifyElementChanged(false);
                m_vdsPolygon.add(eLine);
            }
        }
    }

    // Shows the photo fragment, hides the others and selects the photo header. Outside EXIT the
    // only bottom control left is the save button in preview, or the cancel button for a
    // cancellable share.
    private void showPhotoFG(boolean bShowPhotoFragment) {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.hide(configTaskJtFragment);
        ft.hide(childTaskTubenFragment);
        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                ft.hide(tabFragment3s.get(key));
            }
        } else {
            for (String key : tabFragments.keySet()) {
                ft.hide(tabFragments.get(key));
            }
        }
        ft.show(photoFragment);
        ft.commit();

        photoSnapDetail.setSelected(true);
        jtSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
        } else {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    // Same as showPhotoFG, but for the JT fragment and its header.
    private void showJtFG() {
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.hide(photoFragment);
        ft.hide(childTaskTubenFragment);
        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                ft.hide(tabFragment3s.get(key));
            }
        } else {
            for (String key : tabFragments.keySet()) {
                ft.hide(tabFragments.get(key));
            }
        }
        ft.show(configTaskJtFragment);
        ft.commit();

        jtSnapDetail.setSelected(true);
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        if (scrollLayout == null || scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT) {
        } else {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    // The width is set to 85% of the display after show(), once the dialog window exists.
    private void showGuideDialog(final PubDef.GwPoint point) {
        GuideChoiceDialog guideDialog = new GuideChoiceDialog(mContext);
        guideDialog.setOnGuideSelectListener(new GuideChoiceDialog.OnGuideSelectListener() {
            @Override
            public void onGuideSelect(int choice) {
                intoGuideMap(choice, point);
            }
        });
        guideDialog.show();
        WindowManager.LayoutParams layoutParams = guideDialog.getWindow().getAttributes();
        layoutParams.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
        guideDialog.getWindow().setAttributes(layoutParams);
    }

    // pull is the first-group checkbox and isCover the second. Asking for the second group needs
    // confirmation first, because the message warns that outwork data overwrites local data.
    private void showSynDialog(final boolean pull, boolean isCover) {
        if (isCover) {
            ConfirmDialog confirmDialog = new ConfirmDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
            confirmDialog.setButtonTexts("否", "是");
            confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    getCloudTaskInfo(pull, true);
                }

                @Override
                public void onCancel(ConfirmDialog dialog) {
                    dialog.dismiss();
                }
            });
            confirmDialog.show();
            confirmDialog.setSize(0.95, 0.24);
        } else {
            getCloudTaskInfo(pull, false);
        }
    }

    // Builds the sync popup once and reuses it, so checkbox states persist between openings. It is
    // blocked offline, without network and in preview.
    private void showSyncTip(View otherView) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            } else {
                if (mIsOnlinePreview) {
                    ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
                    return;
                }
                if (synPopupWindow == null) {
                    popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_syn_task, null);
                    view_bg = popView.findViewById(R.id.view_bg);
                    view_task_base = popView.findViewById(R.id.view_task_base);
                    iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
                    divider_base = popView.findViewById(R.id.divider_base);
                    iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
                    iv_syn_media = popView.findViewById(R.id.iv_syn_media);
                    tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
                    tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);

                    // 显示同步base
                    view_task_base.setVisibility(View.VISIBLE);
                    divider_base.setVisibility(View.VISIBLE);

                    iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each option toggles its own selected state; confirm reads all three.
                            iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                        }
                    });
                    iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                        }
                    });
                    iv_syn_media.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            iv_syn_media.setSelected(!iv_syn_media.isSelected());
                        }
                    });
                    tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            synPopupWindow.dismiss();
                        }
                    });
                    tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            synPopupWindow.dismiss();
                            // 保存后同步任务和外业图斑
                            if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                                // Pending edits are saved first with saveTemp, so the synced
                                // values are applied on top of the stored record.
                                if (isNeedSave && (checkTabFrgsChange() || photoFragment.checkChange() || plotAreaChange || drawChange)) {
                                    saveTemp();
                                }
                                showSynDialog(iv_syn_task_base.isSelected(), iv_syn_task_out.isSelected());
                            }
                            // The media option is handed to the photo fragment only when it is the
                            // auto-UI variant.
                            if (iv_syn_media.isSelected()) {
                                if (photoFragment instanceof ConfigTaskAutoUiPhotoFragment) {
                                    ((ConfigTaskAutoUiPhotoFragment) photoFragment).zoomCloudMedia(true);
                                }
                            }
                        }
                    });

                    view_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            synPopupWindow.dismiss();
                        }
                    });

                    // Full-screen focusable popup; view_bg acts as the dismiss area.
                    synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    synPopupWindow.setFocusable(true);
                    synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    synPopupWindow.showAtLocation(otherView, Gravity.START | Gravity.TOP, 0, 0);
                } else {
                    synPopupWindow.showAtLocation(otherView, Gravity.START | Gravity.TOP, 0, 0);
                }
            }
        }
    }

    // Shows the fragment whose key equals tabName and hides every other one; a tabName with no
    // fragment leaves all tab fragments hidden. Unlike the other show methods it commits with
    // commitAllowingStateLoss.
    private void showTabFragment(String tabName) {
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // 先隐藏固定页签，再只显示选中的页签
        transaction.hide(this.configTaskJtFragment);
        transaction.hide(this.photoFragment);
        transaction.hide(this.childTaskTubenFragment);


        if (isTaskTemplate3) {
            for (String key : tabFragment3s.keySet()) {
                if (key.equals(tabName)) {
                    transaction.show(tabFragment3s.get(key));
                } else {
                    transaction.hide(tabFragment3s.get(key));
                }
            }
        } else {
            for (String key : tabFragments.keySet()) {
                if (key.equals(tabName)) {
                    transaction.show(tabFragments.get(key));
                } else {
                    transaction.hide(tabFragments.get(key));
                }
            }
        }
        transaction.commitAllowingStateLoss();

        // Header selection follows nameTabView, so only the first three tabs have headers to
        // select.
        if (nameTabView.size() != 0) {
            for (String key : nameTabView.keySet()) {
                if (key.equals(tabName)) {
                    nameTabView.get(key).setSelected(true);
                } else {
                    nameTabView.get(key).setSelected(false);
                }
            }
        }
        jtSnapDetail.setSelected(false);
        tabChid.setSelected(false);
        photoSnapDetail.setSelected(false);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                // On an editable screen the draw button follows the f_spot tab and the action bar
                // follows the f_speak tab.
                if (tabName.equals(showWktTabName)) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (tabName.equals(showAudioTabName)) {
                    bottomAction.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                }

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }
    }

    // Packages this tuban into an upload database and sends it on a new thread. Progress and
    // results arrive as mHandler messages, and the success message closes the screen.
    private void uploadData(final int galleryType, final boolean bComOnly) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        uploadDialog = new UploadProgressDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        uploadDialog.setShowProgress(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> listDatas = new ArrayList<>();
                listDatas.add(configTaskTuban);
                String strDbPath = "";
                // Child tasks live in the parent's .db file, so for them the path follows
                // taskInfo.parentobjDbName.
                if (TextUtils.isEmpty(taskInfo.f_childid)) {
                    strDbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
                } else {
                    strDbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db";
                }
                // Each preparation step reports failure as Upload_Fail with the strErr text and
                // stops.
                boolean bInit = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(strDbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
                if(!bInit) {
                    Message message = new Message();
                    message.what = ConfigTaskUploadManager.Upload_Fail;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                } else {
                    boolean bTask = ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(listDatas, strErr);
                    if (!bTask) {
                        Message message = new Message();
                        message.what = ConfigTaskUploadManager.Upload_Fail;
                        message.obj = strErr.toString();
                        mHandler.sendMessage(message);
                    } else {
                        ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, galleryType, bComOnly, listDatas, mHandler,strErr);
                        //上传轨迹
                        SharedPreferences sp = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                        String permission = sp.getString("task_permission", "");
                        // Under DLGQJC permission the day's track file, "Loc_" plus yyyyMMdd plus
                        // ".txt" in PubDef.LOC_LOG_DIR, is uploaded too. A missing file or a
                        // failed upload sends Loc_Fail.
                        if ("DLGQJC".equals(permission)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                            final String trackName = "Loc_" + format.format(new Date()) + ".txt";
                            File fileTrack = new File(PubDef.LOC_LOG_DIR, trackName);
                            if (fileTrack.exists()) {
                                StringBuffer errorInfo = new StringBuffer();
                                if (!mApp.getSurveyLogic().uploadReportLocation(fileTrack, null, errorInfo)) {
                                    mHandler.sendEmptyMessage(ConfigTaskUploadManager.Loc_Fail);
                                }
                            } else {
                                mHandler.sendEmptyMessage(ConfigTaskUploadManager.Loc_Fail);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    // Tears the screen down and returns to the previous page, then unregisters the template-2 tab
    // fragments and empties the tab maps.
    private void viewBack() {
        // destroyLayout walks the tab maps to remove the fragments, so it must run before the maps
        // are cleared below.
        destroyLayout();
        ((MainActivity) mContext).showDefaultLayers();
        ((MainActivity) mContext).hideMapContainer();
        super.backBtnClick();

        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String key : tabFragment3s.keySet()) {
                    ConfigTaskTab3Fragment configTaskTab3Fragment = tabFragment3s.get(key);
                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    ConfigTaskTab2Fragment configTaskTab2Fragment = tabFragments.get(key);
                    configTaskTab2Fragment.unRegister();
                }
            }
        }
        // 下一个图斑不沿用本图斑的页签
        tabFragments.clear();
        tabFragment3s.clear();
        nameTabView.clear();
    }

    //缩放至图斑全显
    private void zoomToBound(ArrayList<GeoPoint> bound) {
        // Points arrive in WGS84; in GCJ-02 mode they are converted so the bounds match what is
        // drawn.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> tmpPnts = new ArrayList<GeoPoint>();
            for (GeoPoint p : bound) {
                tmpPnts.add(GCJ02Util.gps84ToGcj02Geo(p));
            }
            bound = tmpPnts;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, bound);

        //获取屏幕的上下边界
        ScreenPos pos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area runs from below the status bar to above the opened sheet and a further
        // 90dp, so the shape is not hidden under the sheet.
        ScreenPos pos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(pos1, pos2);

        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);

    }

    //图斑平移至面板上方中心
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        //底部可移动区域
        float top = DensityUtil.getStatusBarHeight(mContext);
        // After setting the zoom at once, this builds a box the size of the visible area above the
        // sheet, centred on the point, and fits it with zoomToBound, which puts the point in the
        // middle of that area.
        ScreenPos pos1 = new ScreenPos(0, top);
        float right = DensityUtil.getScreenWidth(mContext);
        float bottom = DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44));
        ScreenPos pos2 = new ScreenPos(right, bottom);
        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(pos1);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(pos2);

        GeoPoint g1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos1));
        GeoPoint g2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos2));

        GeoPoint p1 = new GeoPoint(center.getLatitudeE6() + Math.abs(g1.getLatitudeE6() - g2.getLatitudeE6()) / 2, center.getLongitudeE6() - Math.abs(g2.getLongitudeE6() - g1.getLongitudeE6()) / 2);
        GeoPoint p2 = new GeoPoint(center.getLatitudeE6() - Math.abs(g1.getLatitudeE6() - g2.getLatitudeE6()) / 2, center.getLongitudeE6() + Math.abs(g2.getLongitudeE6() - g1.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(p1);
        points.add(p2);

        zoomToBound(points);
    }

    @Override
    protected void addLayout() {
        // Adds the layout to mUiContainer the first time, inflating it if needed, or just makes it
        // visible again. The main map's own layers are then hidden.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, lp);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);

        }
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // Back handling for a top-level tuban. Child tubans go to backChildBtnClick, and a new
        // record without a shape may be deleted. Otherwise changed data is saved, the status
        // recomputed and the row written, and a complete record is offered for immediate upload.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);


        //新增的话 如果f_shape 和 f_shape1 都为空 的话 提示删除
        if (isChild) {
            //退出子模块的填写
            backChildBtnClick();
        }else if(isNewAdd&&((TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))? 0:1)==0?true:false)){
            final String message=("zjd".equals(taskInfo.f_remark)?"未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?":"未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?");
            final ConfirmDialog dialog = new ConfirmDialog(mContext, null, message, 2);
            dialog.setButtonTexts( "否", "是");
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dlg) {
                    dialog.dismiss();
                    dataManager.deleteData( " f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();

                }

                @Override
                public void onCancel(ConfirmDialog dlg) {
                    dialog.dismiss();

                }
            });
            dialog.show();
            dialog.setSize(0.95, 0.28);

        }else {

            boolean canSubmit=false;
            // Unlike the child path, a change in the child list also triggers a save.
            if (isNeedSave && (photoFragment.checkChange()||plotAreaChange  || drawChange
                    || checkTabFrgsChange()||childTaskTubenFragment.checkChange())) {
                saveConfigTuBan();
                photoFragment.resetChange();
                String selection;
                String[] selectionArgs;
                if("zjd".equals(taskInfo.f_remark)){
                    selection="f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                    selectionArgs=new String[]{tuBanKeyValue.get("f_id"),String.valueOf(201),String.valueOf(204),String.valueOf(205)};
                }else {
                    selection="f_galleryid=?";
                    selectionArgs=new String[]{tuBanKeyValue.get("f_id")};
                }

                boolean hasMediaRecord=CollectionUtil.isNotEmpty(dataManager.selectMedias(selection,selectionArgs,"order by f_time desc",null,error));
                // && binds tighter than ||, so for non-zjd tasks either WKT field counts as drawn;
                // zjd tasks need a positive f_lon and f_lat.
                boolean hasDrawn=("zjd".equals(taskInfo.f_remark)?(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0)>0&&StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0)>0):!TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) || !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
                if (hasMediaRecord && hasDrawn && isAllNotNullableFieldHasValue()) {
                    canSubmit = true;
                } else {
                    canSubmit=false;
                }
                if(canSubmit){
                    // fxmid is read as text, so a null value becomes "null" and is still used as
                    // the lookup key.
                    String fxmid=null;
                    for(TaskField field:configTaskTuban.getTaskFields()){
                        if(BaseField.fxmid.equals(field.f_fieldname)){
                            fxmid= String.valueOf(field.getValue());
                            break;
                        }
                    }

                    // 子表中关联本图斑的数据状态不满足时不能提交
                    if (!TextUtils.isEmpty(fxmid)) {
                        List<ConfigTaskInfo> subtasks = new ArrayList<>();
                        Map<ConfigTaskInfo, List<TaskField>> subFieldsMap = new HashMap<>();
                        // Sub-tasks are tasks in the same database whose f_childid equals this
                        // task's f_tableid.
                        ConfigTaskDao configTaskDao = TextUtils.isEmpty(taskInfo.f_childid) ? new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db")
                                : new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db");
                        List<ConfigTaskInfo> allTasks = configTaskDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
                        for (ConfigTaskInfo task : allTasks) {
                            if (taskInfo.f_tableid != null && taskInfo.f_tableid.equals(task.f_childid)) {
                                subtasks.add(task);
                            }
                        }
                        if (CollectionUtil.isNotEmpty(subtasks)) {
                            for (ConfigTaskInfo subTask : subtasks) {
                                subFieldsMap.put(subTask, configTaskDao.getTaskFieldsByTableName(TaskField.class, subTask.f_tablename));
                            }
                            subLoop:
                            for (ConfigTaskInfo subTask : subtasks) {
                                ConfigTaskDataManager subTaskDataManager = TextUtils.isEmpty(taskInfo.f_childid) ?
                                        ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", subTask.f_tablename, subFieldsMap.get(subTask)) :
                                        ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db", subTask.f_tablename, subFieldsMap.get(subTask));
                                StringBuffer sbsql = new StringBuffer("select * from ");
                                // fxmid is embedded as an SQL string literal, with single quotes
                                // doubled.
                                sbsql.append(subTask.f_tablename).append(" where ").append(BaseField.fxmid).append(" = '").append(fxmid.replace("'", "''")).append("'");
                                List<ConfigTaskTuban> objDatas = subTaskDataManager.selectDatas(sbsql.toString(), strErr);
                                if (CollectionUtil.isNotEmpty(objDatas)) {
                                    for (ConfigTaskTuban obj : objDatas) {
                                        for (TaskField field : obj.getTaskFields()) {
                                            if (field.f_fieldname.equals("f_status")) {
                                                // With f_submit_type 1 every linked child row must
                                                // have status 3; otherwise only a child row with
                                                // status 6 blocks submission. The first blocking row
                                                // ends the whole scan.
                                                if(taskInfo.f_submit_type==1){
                                                    if((!String.valueOf(3).equals(String.valueOf(field.getValue())))){
                                                        canSubmit=false;
                                                        break subLoop;
                                                    }
                                                }else{
                                                    if((String.valueOf(6).equals(String.valueOf(field.getValue())))){
                                                        canSubmit=false;
                                                        break subLoop;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }


                }
                if (canSubmit) {
                    // Status moves as in the child path: 4 becomes 5, and anything except 5 or 3
                    // becomes 3.
                    if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(5);
                                tuBanKeyValue.put("f_status", String.valueOf(5));
                                break;
                            }
                        }
                    } else if (!String.valueOf(5).equals(tuBanKeyValue.get("f_status")) && !String.valueOf(3).equals(tuBanKeyValue.get("f_status"))) {
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }

                    //判断是否有必填项没有填写
                    boolean hasEmptyRequired = false;
                    // Same required-field pass as the child path: the break in the varchar case
                    // leaves only the switch, while the f_sfydjzl break leaves the loop.
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        boolean isMyCreate = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                        if (field.f_nullable == 0 && (isMyCreate ? (field.f_isoutwork == 1 || field.f_isbase == 1) : field.f_isoutwork == 1)) {
                            switch (field.f_fieldtype) {
                                case "varchar":
                                case "text":
                                    if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()), "null", ""))) {
                                        hasEmptyRequired = true;
                                    }
                                    break;
                            }
                        }else if(field.f_fieldname.equals("f_sfydjzl")){
                            if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(field.getValue()), "null", ""))) {
                                hasEmptyRequired = true;
                                break;
                            }
                        }
                    }
                    if (hasEmptyRequired) {
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(6);
                                tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }


                }else{
                    // A record that cannot be submitted always gets status 6 here, where the child
                    // path uses 2 when there is no media.
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(6);
                            tuBanKeyValue.put("f_status", String.valueOf(6));
                            break;
                        }
                    }
                }
                if(taskInfo.f_mode==2){
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if ("f_ismy".equals(field.f_fieldname)) {
                            // (int) unboxes the value, so f_ismy must hold an Integer.
                            int isMy = (int) field.getValue();
                            if (isMy == 0) {
                                field.setValue(1);
                            }
                        }
                    }
                }
                if(isNewAdd){
                    if(!dataManager.insertData(configTaskTuban,strErr)){
                        ToastUtil.showMsg(mContext, strErr.toString());
                    }
                }else {
                    dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }
                refreshListDatas();

                // Status 5 or 3 means complete. Uploading now closes the screen only after the
                // upload succeeds; choosing later closes it at once.
                if("5".equals(tuBanKeyValue.get("f_status"))||"3".equals(tuBanKeyValue.get("f_status"))) {
                    final ConfirmDialog dialog = new ConfirmDialog(mContext, null, "该图斑已调查完毕，是否马上提交？", 2);
                    dialog.setButtonTexts( "稍后提交", "马上提交");
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog dlg) {
                            dialog.dismiss();
                            uploadData(2, false);
                        }

                        @Override
                        public void onCancel(ConfirmDialog dlg) {
                            dialog.dismiss();
                            viewBack();

                        }
                    });
                    dialog.show();
                    dialog.setSize(0.91, 0.24);
                }else {
                    viewBack();
                }

            } else {
                viewBack();

            }

        }

    }

    /**
     * 授予录音权限
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission() {

    }

    @Override
    public void destroyLayout() {
        // Full teardown: removes the layout and map contents, listeners, receivers, share state
        // and every fragment this screen added, then restores the scale bar. It needs
        // photoFragment and childTaskTubenFragment, which only showLayout(...) creates.
        isShowJt = false;
        mIsDeleted=false;
        showBottomAction=false;
        // m_vdsPolygon is cleared only while the layout exists; initLayer makes a new data source
        // when the layout is rebuilt.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;

            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (taskChangeReceiver != null) {
            mContext.unregisterReceiver(taskChangeReceiver);
            taskChangeReceiver = null;
        }
        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }
        mChatMsgId = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;

        if (configTaskJtFragment != null) {
            supportFragmentManager.beginTransaction().remove(configTaskJtFragment).commitAllowingStateLoss();
        }
        // Each fragment is removed in its own transaction with commitAllowingStateLoss, so
        // teardown also runs after the activity state has been saved.
        supportFragmentManager.beginTransaction().remove(photoFragment).commitAllowingStateLoss();
        supportFragmentManager.beginTransaction().remove(childTaskTubenFragment).commitAllowingStateLoss();

        for (String tabKey : tabFragments.keySet()) {
            supportFragmentManager.beginTransaction().remove(tabFragments.get(tabKey)).commitAllowingStateLoss();
        }
        for (String tabKey : tabFragment3s.keySet()) {
            supportFragmentManager.beginTransaction().remove(tabFragment3s.get(tabKey)).commitAllowingStateLoss();
        }

        mShowChild = false;
        try {
            // Release errors are ignored, so teardown always reaches the scale bar reset.
            AudioRecordHelper.release();
        } catch (Exception e) {

        }
        ((MainActivity) mContext).getMapView().getOptions()
                .setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));


    }

    /**
     * 改变地图范围
     */
    public boolean focusAndZoomToGalleryShape() {
        // Fits the map to the positive f_lon/f_lat point, the f_shape1 points (or f_shape when
        // f_shape1 has none) and every photo with non-zero coordinates. Returns false when none
        // exist, and callers then fall back to locate.
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        GeoPoint centerPoint = null;
        double lon=StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
        double lat=StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
        if(lon>0&&lat>0){
            centerPoint=new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }

        if(centerPoint!=null){
            points.add(centerPoint);
        }

        ArrayList<GeoPoint> points1 = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (points1 != null && points1.size() > 0) {
            points.addAll(points1);
        } else {
            ArrayList<GeoPoint> points2 = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (points2 != null && points2.size() > 0) {
                points.addAll(points2);
            }
        }

        for (Media media : medias) {
            if (media.getType() == 1) {
                if(media.getLat()!=0&&media.getLon()!=0) {
                    double lon1 = media.getLon();
                    double lat1 = media.getLat();
                    GeoPoint point= new GeoPoint((int) (lat1 * 1E6), (int) (lon1 * 1E6));
                    if (CollectionUtil.isNotEmpty(points)) {
                        // Photos are inserted before the last point; the order does not change the
                        // bounds.
                        points.add( points.size() - 1,point);
                    } else {
                        if (points == null) {
                            points = new ArrayList<>();
                        }
                        points.add(point);
                    }


                }
            }
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);

            return true;
        } else {
            return false;
        }
    }

    // Like focusAndZoomToGalleryShape, but reads only f_shape and the centre point, without media.
    public boolean focusAndZoomToShapeWithoutMedia() {
        ArrayList<GeoPoint>  points = null;
        GeoPoint centerPoint = null;
        double lon=StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0);
        double lat=StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0);
        if(lon>0&&lat>0){
            centerPoint=new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }

        points = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if(centerPoint!=null){
            if(points==null){
                points=new ArrayList<GeoPoint>();
            }
            points.add(centerPoint);
        }
        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            return true;
        } else {
            return false;
        }
    }

    public String getBizId() {
        // Null until a showLayout call has set taskInfo.
        return taskInfo==null?null:taskInfo.f_bizid;
    }

    //定位权限由权限切面申请,授权后才执行方法体
    @Permission(value = Manifest.permission.ACCESS_FINE_LOCATION,requestCode = 233)
    public void getGps(){
    }

    //获取当前图班是否是自己创建的
    public boolean getIsMyCreate(){
        if(configTaskTuban!=null){
            List<TaskField> taskFields=configTaskTuban.getTaskFields();
            if(CollectionUtil.isNotEmpty(taskFields)){
                for(TaskField filed:taskFields){
                    if(filed.f_fieldname.equals("f_ismycreate")){
                        // The value must be an Integer; anything other than 1 means not created
                        // here.
                        return ((Integer)filed.getValue()).intValue()==1;
                    }
                }
            }
        }
        return false;
    }

    public String getTubanId(){
        return tuBanKeyValue.get("f_id");
    }

    /**
     * 当前是否正在显示
     */
    @Override
    public boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏详情布局
     */
    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null)
            snapDetailLayout.setVisibility(View.GONE);
    }

    /**
     * 跳转到我的工作区
     */
    public boolean locateToMyWorkArea() {
        // Moves the map to chosenRegion. It fits the bounding box when all four bounds are
        // non-zero, otherwise it centres on the region's point at zoom 14. Returns whether the map
        // moved.
        boolean isJump = false;
        if (chosenRegion != null) {
            MapBounds userRegionMapBounds = null;
            if (chosenRegion.getXmin() != 0
                    && chosenRegion.getXmax() != 0
                    && chosenRegion.getYmin() != 0
                    && chosenRegion.getYmax() != 0) {
                //区域范围转为地图投影坐标后定位
                MapPos minPos;
                MapPos maxPos;
                if(mApp.is_gcj02){
                    minPos = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    maxPos = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                }else{
                    minPos = m_proj.fromWgs84(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    maxPos = m_proj.fromWgs84(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                // The fit uses the whole screen below the status bar, not just the area above the
                // sheet.
                userRegionMapBounds = new MapBounds(minPos, maxPos);
                ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds sb = new ScreenBounds(sp1, sp2);
                ((MainActivity) mContext).getMapView().moveToFitBounds(userRegionMapBounds, sb, false, .5f);
                isJump = true;
            } else {
                if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                    ((MainActivity) mContext).getMapView().setZoom(14, .5f);
                    if(mApp.is_gcj02){
                        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon())), .5f);
                    }else{
                        GeoPoint geoPoint = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
                        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), .5f);
                    }
                    isJump = true;
                }
            }
        }
        return isJump;
    }

    @Override
    public void onClick(View v) {
        // One handler for the layout's buttons, dispatched by view id.
        switch (v.getId()) {
            case R.id.del_photo_real: // 删除照片
                if (photoFragment != null) {
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.save_photo_real: // 保存照片
                if (photoFragment != null) {
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real: // 返回
                if (photoFragment != null) {
                    // Leaving photo detail also removes the marker of the video being played.
                    photoFragment.onBackPhotoClick();

                    // 移除当前播放视频的标注
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.back_config_task_detail: // 详情页的返回按钮
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.snap_detail_iv_locate: // 定位
                locate(true);
                break;
            case R.id.snap_detail_iv_focus: // 对图斑的聚焦
                // Focusing needs a shape or a positive f_lon/f_lat.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) && !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0)) {
                    Toast.makeText(mContext, "\u60a8\u8fd8\u672a\u52fe\u7ed8\u5730\u5757\u8303\u56f4", Toast.LENGTH_SHORT).show();

                    return;
                }
                focusAndZoomToGalleryShape();
                break;
            case R.id.snap_detail_iv_cloud: // 云查询
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "\u63a5\u6536\u4e0b\u8f7d\u540e\uff0c\u624d\u80fd\u652f\u6301\u4e91\u67e5\u8be2\uff01");
                    return;
                }
                // Prefer f_shape1, as in the query itself.
                String f_shape = !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))
                        ? tuBanKeyValue.get("f_shape1")
                        : tuBanKeyValue.get("f_shape");
                if (TextUtils.isEmpty(f_shape)) {
                    Toast.makeText(mContext, "\u60a8\u8fd8\u672a\u52fe\u7ed8\u5730\u5757\u8303\u56f4", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断之前是否进行过云查询，有查询过的状态，则直接显示云查询结果
                    // strErr is emptied first, so a failure toast shows only this click's errors.
                    strErr.setLength(0);
                    // With no request id a new query is sent. Otherwise the stored services
                    // decide: any success shows results, all in state 3 resends, and anything else
                    // shows a wait message.
                    if(TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))){
                        sendNewCloudQuery(configTaskTuban);
                    }else{
                        CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                        cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                        if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot,strErr)){
                            List<String> list = new ArrayList<>();
                            List<String> shareState = new ArrayList<String>();
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()){
                                if (cloudService.state == 1){
                                    list.add(cloudService.tag);
                                } else if (cloudService.state == 3){
                                    shareState.add(cloudService.tag);
                                }
                            }
                            // Results are shown for one tag group only, picked by a fixed order of
                            // tag texts; every service whose tag contains that text is loaded and
                            // handed to a result screen in turn.
                            if (list.size() > 0){ //有查询结果成功状态的
                                // 清除地图上的图形和箭头
                                m_vdsPolygon.clear();
                                arrowMarkers.clear();
                                // The detail screen is hidden, not destroyed, while a result
                                // screen is on top.
                                hiddenLayout();
                                if (list.contains("\u91cd\u5e86\u57fa\u7840")){
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()){
                                        boolean matches = cs.tag.contains("\u91cd\u5e86\u57fa\u7840");
                                        if (matches){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            // bh starts from a fixed text and takes f_tbmc when
                                            // that field exists; it is saved on the cloud row
                                            // before the result screen gets the service.
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery,null,false,false,null,null);
                                        }
                                    }
                                } else if (list.contains("\u91cd\u5e86\u9ad8\u7ea7")){
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean matches = cs.tag.contains("\u91cd\u5e86\u9ad8\u7ea7");
                                        if (matches){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudAdvancedResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery, cloudServiceRoot.getName(),false,false,null,null);
                                        }
                                    }
                                }else if (list.contains("\u57fa\u7840\u67e5\u8be2")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean matches = cs.tag.contains("\u57fa\u7840\u67e5\u8be2");
                                        if (matches){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery,null,false,false,null,null);
                                        }
                                    }
                                } else if (list.contains("\u4e13\u9898")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean matches = cs.tag.contains("\u4e13\u9898");
                                        if (matches){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService, CloudMod.Gallery,null,false,false,null,null);
                                        }
                                    }
                                } else if (list.contains("\u9ad8\u7ea7\u67e5\u8be2")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean matches = cs.tag.contains("\u9ad8\u7ea7\u67e5\u8be2");
                                        if (matches){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            // For these two groups the analysis items decide
                                            // between the advanced and the normal result screen,
                                            // and choosing the advanced one ends the loop.
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            // 含有多年分析项时只显示多年结果，并结束遍历
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem item : cloudQueryItems) {
                                                    if (item.getDisplayname().contains("\u591a\u5e74")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                mUiMgr.getCloudAdvancedResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                        }
                                    }
                                }else if (list.contains("\u65f6\u5e8f\u67e5\u8be2")) {
                                    for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                                        boolean matches = cs.tag.contains("\u65f6\u5e8f\u67e5\u8be2");
                                        if (matches){
                                            CloudService cloudService = new CloudService();
                                            cloudService.id = cs.id;
                                            boolean flag = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService,strErr);
                                            if (!flag){
                                                ToastUtil.showMsg(mContext,"\u83b7\u53d6\u4e91\u67e5\u8be2\u5931\u8d25\uff01" + strErr.toString());
                                                break;
                                            }
                                            mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                            String tbbh = "\u5f85\u786e\u5b9a";
                                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                                if (taskField.f_fieldname.equals("f_tbmc")) {
                                                    tbbh = (String)taskField.getValue();
                                                    break;
                                                }
                                            }
                                            cloudService.bh = tbbh;
                                            CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudService, error);
                                            List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, cs.tag, mApp.getCloudNodeList());
                                            // 含有多年分析项时只显示多年结果，并结束遍历
                                            boolean multiYear = false;
                                            if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                                for (CloudQueryItem item : cloudQueryItems) {
                                                    if (item.getDisplayname().contains("\u591a\u5e74")) {
                                                        multiYear = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (multiYear) {
                                                mUiMgr.getCloudAdvancedResultMgr().showLayout();
                                                mUiMgr.getCloudAdvancedResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                                break;
                                            }
                                            mUiMgr.getCloudResultMgr().showLayout();
                                            mUiMgr.getCloudResultMgr().setData(cloudServiceRoot,cloudService,CloudMod.Gallery,cloudServiceRoot.getName(),false,false,null,null);
                                        }
                                    }
                                }
                            } else if(shareState.size() == cloudServiceRoot.getCloudServices().size()){
                                sendNewCloudQuery(configTaskTuban);
                            }else{
                                ToastUtil.showMsg(mContext, "\u6b63\u5728\u5206\u6790\u4e2d\uff0c\u8bf7\u7b49\u5f85\u2026\u2026");
                            }
                        }
                    }
                }
                break;
            case R.id.snap_detail_iv_nav: // 导航
                // refreshNavIcon selects this button when there is no destination, so a selected
                // button only warns.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar snackbar = TSnackbar.make(mApp.getContentView(), "\u65e0\u5730\u5757\u8fb9\u754c\u6216\u7167\u7247\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u76ee\u7684\u5730\uff01",
                                0, 0);
                        snackbar.setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "\u65e0\u5730\u5757\u8fb9\u754c\u6216\u7167\u7247\uff0c\u65e0\u6cd5\u8bbe\u7f6e\u76ee\u7684\u5730\uff01");
                    }
                    return;
                }
                navToGallery();
                break;
            case R.id.wjbs_jbxx_detail: // 第一个标签页
                showTabFragment(tab1Tv.getText().toString());
                // Clicking a tab also leaves photo detail through the back-photo handler, which
                // clears any playing-video marker.
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_2: // 第二个标签页
                showTabFragment(tab2Tv.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.wy_snap_detail:
                showTabFragment(wyTitle.getText().toString());
                backPhotoReal.callOnClick();
                break;
            case R.id.tab_child: // 子项
                showChildFG();
                backPhotoReal.callOnClick();
                break;
            case R.id.jt_snap_detail:
                showJtFG();
                break;
            case R.id.photo_snap_detail: // 查看照片
                showPhotoFG(false);
                break;
            case R.id.task_detail_video_ll: // 视频
                // Status "1" blocks the request, and a request already pending for this task and
                // tuban is not sent twice.
                if (tuBanKeyValue.get("f_status").equals("1")) {
                    ToastUtil.showMsg(mContext, "\u4efb\u52a1\u672a\u63d0\u4ea4\uff0c\u65e0\u6cd5\u53d1\u9001\u89c6\u9891\u8bf7\u6c42\uff01");
                    return;
                }
                if (VideoRequestManager.getInstance(mContext).isRequesting(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
                    ToastUtil.showMsg(mContext, "\u5df2\u53d1\u9001\u89c6\u9891\u8bf7\u6c42\uff0c\u65e0\u9700\u91cd\u590d\u53d1\u9001\uff01");
                    return;
                }
                sendVideo();
                break;
            case R.id.dikuai_img:
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
                    return;
                }
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
                    return;
                }
                // Drawing needs online login, network, and either a task that allows editing or a
                // record created here.
                if (taskInfo.f_allownedit != 1 && !tuBanKeyValue.get("f_ismycreate").equals("1")) {
                    Toast.makeText(mContext, "\u4efb\u52a1\u4e0d\u652f\u6301\u7ed8\u5236\u5730\u5757\u8303\u56f4\uff01", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a shape the draw screen opens at once; with one, a confirmation comes
                // first. The last argument to setData is 0 in both cases, and DLGQJC permission
                // sets the boolean.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getDrawShapeMgr().showLayout();
                    if ("DLGQJC".equals(mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", ""))) {
                        mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, true, 0);
                    }else {
                        mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                    }
                }else {
                    // 弹出询问框是否确认重新调整项目区位置范围？
                    String taskPermission = mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", "");
                    String content = "";
                    if ("DLGQJC".equals(taskPermission)) {
                        content = "\u5f53\u524d\u9879\u76ee\u533a\u5df2\u6709\u56fe\u5f62\u5b58\u5728\uff0c\u662f\u5426\u786e\u8ba4\n\u52fe\u7ed8\u8349\u56fe?";
                    } else {
                        content = "\u5f53\u524d\u9879\u76ee\u533a\u5df2\u6709\u56fe\u5f62\u5b58\u5728\uff0c\u662f\u5426\u786e\u8ba4\u91cd\u65b0\u8c03\u6574\u9879\u76ee\u533a\u4f4d\u7f6e\u8303\u56f4\uff1f";
                    }
                    final ConfirmDialog dialog = new ConfirmDialog(mContext, null, content, 2);
                    if ("DLGQJC".equals(taskPermission)) {
                        dialog.setButtonTexts("\u53d6\u6d88", "\u786e\u8ba4\u52fe\u7ed8");
                    } else {
                        dialog.setButtonTexts("\u53d6\u6d88", "\u786e\u8ba4\u8c03\u6574");
                    }
                    dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(ConfirmDialog confirmDialog) {
                            dialog.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            mUiMgr.getDrawShapeMgr().showLayout();
                            if ("DLGQJC".equals(mContext.getSharedPreferences("user", Context.MODE_PRIVATE).getString("task_permission", ""))) {
                                mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, true, 0);
                            } else {
                                mUiMgr.getDrawShapeMgr().setData(taskInfo, configTaskTuban, false, 0);
                            }
                        }

                        @Override
                        public void onCancel(ConfirmDialog confirmDialog) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.setSize(0.91, 0.24);
                }
            default:
                break;
        }
    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 有新的任务变化时的反馈
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) { // 这个任务有更新
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }

    @Override
    public void onContentLayoutHeightChange(int height) {
        // The content height changed, so the stored offsets are pushed again and the sheet and
        // widgets snap to the current status.
        super.onContentLayoutHeightChange(height);
        if (null != scrollLayout) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    // ------------------- permission -------------------
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // Called when the record permission request (code 12) is refused. The toast appears only
        // while the button still believes it has permission, so it shows once per refusal.
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    public void refreshDrawView() {
        // Reads the newest f_type 6 media of this tuban. If there is one, the label switches to
        // viewing the sketch and the button is selected; otherwise the label offers to generate
        // one.
        if (taskInfo != null) {
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_type = ?", new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)}, "order by f_time desc", null, error);
            if (CollectionUtil.isNotEmpty(medias)) {
                drawMedia = medias.get(0);
                tv_draw.setText("查看调查草图");
                view_draw.setSelected(true);
            } else {
                drawMedia = null;
                tv_draw.setText("生成调查草图");
                view_draw.setSelected(false);
            }
        }
    }

    /**
     * 刷新地图数据，这里主要有标记，多边形，媒体数据
     */
    public void refreshLayerDatas(boolean movetoCenter) {
        // Clears the layer and arrows and redraws the shape. Outside preview the media are
        // reloaded from the database and their arrows redrawn; in preview the in-memory list is
        // left alone and its arrows are not re-added.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            medias.clear();
            List<Media> mediaDatas = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(mediaDatas);
            for (Media media : medias) {
                int type = media.getType();
                if (type == 1 || type == 2) {
                    showMediaLayer(media);
                }
            }
            // locate(false) re-centres without toasts.
            if (movetoCenter) {
                this.locate(false);
            }
        }
    }

    public void refreshLayerDatas(boolean isDraw, String f_wkt, String f_xzqdm, String f_xzqmc, String f_xzqdmsys) {
        // Takes a newly drawn shape. It stores the WKT, region codes, centre and area, then
        // redraws, saves the record and refocuses the map. A null WKT is rejected before anything
        // changes.
        if (f_wkt == null) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }
        byte[] polygonData = GeometryUtil.getWkbFromWkt(f_wkt);
        WKBReader wkbReader = new WKBReader();
        Geometry geometry;
        try {
            geometry = wkbReader.read(polygonData);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
        if (points == null || points.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }
        // The centre is the integer mean of the E6 coordinates. Example: latitudes 29500000 and
        // 29500003 give 29500001, that is 29.500001. A zero result is rejected.
        long f_lat = 0, f_lon = 0;
        for (GeoPoint point : points) {
            f_lat += point.mLat;
            f_lon += point.mLon;
        }
        f_lat /= points.size();
        f_lon /= points.size();
        double lat = f_lat / 1E6;
        double lon = f_lon / 1E6;
        if (lat == 0 || lon == 0) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }

        boolean shapeWasEmpty = false;
        // Only the in-memory request id is cleared, so resetCloudIcon below shows the no-query
        // icon.
        tuBanKeyValue.put("f_requestid", "");

        // The current f_shape field decides where the WKT goes.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape")) {
                if (taskField.getValue() == null || TextUtils.isEmpty(taskField.getValue().toString())) {
                    shapeWasEmpty = true;
                    break;
                } else {
                    shapeWasEmpty = false;
                    break;
                }
            }
        }
        // 原图形为空时写入f_shape，否则写入f_shape1
        if (shapeWasEmpty) {
            tuBanKeyValue.put("f_shape", f_wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(f_wkt);
                    break;
                }
            }

        } else {
            // When f_shape already has a value, isDraw false overwrites it too; f_shape1 always
            // takes the new WKT.
            if (!isDraw){
                tuBanKeyValue.put("f_shape", f_wkt);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(f_wkt);
                        break;
                    }
                }
            }
            tuBanKeyValue.put("f_shape1",f_wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(f_wkt);
                    break;
                }
            }

        }
        if (!TextUtils.isEmpty(f_xzqdmsys)){
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(f_xzqdmsys);
                    break;
                }
            }
        }

        refreshDikuaiView();
        // A new shape invalidates the stored sketch: type 6 media are deleted and the label is
        // reset.
        deleteDrawScreenShot();
        refreshDrawView();

        // isDrawShap and plotAreaChange mark the change, so the back paths will save.
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        // Tab values are pulled into configTaskTuban before the centre, area and region are
        // written, so older tab values cannot replace those computed values.
        saveConfigTuBan();
        // 更新图斑中心经纬度
        if (!isDraw) {
            // f_lat and f_lon are updated only when isDraw is false; the loop stops once both are
            // set.
            int i = 0;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_lat")) {
                    taskField.setValue(lat);
                    tuBanKeyValue.put("f_lat", String.valueOf(lat));
                    i++;
                } else if (taskField.f_fieldname.equals("f_lon")) {
                    taskField.setValue(lon);
                    tuBanKeyValue.put("f_lon", String.valueOf(lon));
                    i++;
                }
                if (i == 2) {
                    break;
                }
            }
        }
        // calculate area
        double area = Spatialcalculate.toArea(points);
        // The area is rounded to two decimals through its text form. Example: 1234.5678 becomes
        // 1234.57. Like the centre, it is written only when isDraw is false.
        DecimalFormat df = new DecimalFormat("##0.00");
        // refresh temp map and UI
        if (configTaskTuban != null) {
            int i = 0;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_tbmj")) {
                    if (!isDraw) {
                        taskField.setValue(Double.parseDouble(df.format(area)));// 保留两位小数
                        setTabRefreashField("f_tbmj", taskField.getValue());
                    }
                    i++;
                } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(f_xzqdm)) {
                        taskField.setValue(f_xzqdm);
                        setTabRefreashField("f_xzqdm", taskField.getValue());
                    }
                    i++;
                } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                    if (!TextUtils.isEmpty(f_xzqmc)) {
                        taskField.setValue(f_xzqmc);
                        setTabRefreashField("f_xzqmc", taskField.getValue());
                    }
                    i++;
                }
                // Stops once f_tbmj, f_xzqdm and f_xzqmc have all been seen. Empty region
                // arguments leave those fields as they were.
                if (i == 3) {
                    break;
                }
            }
        }
        // save temp
        saveTemp();
        // resetCloud icon
        resetCloudIcon();

        // The map fits f_shape and the centre, ignoring media.
        focusAndZoomToShapeWithoutMedia();
    }

    public void refreshNavIcon() {

        // Selects the navigation button when neither a shape nor a located photo exists; onClick
        // then only warns.
        String f_wkt = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(f_wkt)) f_wkt = tuBanKeyValue.get("f_shape");
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(f_wkt);

        boolean isHavePoint = false;
        if (points == null) {
            // In preview the in-memory media are checked; otherwise the database is read.
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    int type = media.getType();
                    if (type == 1 && media.getLat() != 0 && media.getLon() != 0) {
                        isHavePoint = true;
                        break;
                    }
                }
            } else {
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : medias) {
                    int type = media.getType();
                    if (type == 1 && media.getLat() != 0 && media.getLon() != 0) {
                        isHavePoint = true;
                        break;
                    }
                }
            }
        } else {
            isHavePoint = true;
        }
        if (isHavePoint) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        // Lighter than destroyLayout: it removes the layout, map contents, listeners and receivers
        // but keeps the fragments and share state.
        super.removeLayout();
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (taskChangeReceiver != null) {
            mContext.unregisterReceiver(taskChangeReceiver);
            taskChangeReceiver = null;
        }
        try {
            AudioRecordHelper.release();
        } catch (Exception e) {
        }
    }

    public void resetCloudIcon() {
        // Picks the cloud icon from the stored services of f_requestid. Any state 1 gives the
        // result icon; all in state 3, or no services, give the plain icon; anything else gives
        // the in-progress icon. Example: states 3, 3 and 0 give in-progress.
        if (mIsOnlinePreview) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        } else {
            CloudServiceRoot root = new CloudServiceRoot();
            root.setRequestId(tuBanKeyValue.get("f_requestid"));
            boolean result = CloudDbManager.getInstance(mContext)
                    .getRootCloudQueryFromDbByRequestId(root, strErr);
            // When the lookup fails the icon is left unchanged.
            if (result) {
                List<String> servicesSuccess = new ArrayList<>();
                List<String> servicesFail = new ArrayList<>();
                for (CloudService item : root.getCloudServices()) {
                    if (item.state == 1) {
                        servicesSuccess.add(item.tag);
                    } else if (item.state == 3) {
                        servicesFail.add(item.tag);
                    }
                }
                if (servicesSuccess.size() > 0) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                } else if (servicesFail.size() == root.getCloudServices().size()) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                } else {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    public void resetVideoIcon() {

        // Shows the waiting state when a request for this task and tuban is pending, and the
        // request state otherwise.
        boolean result = VideoRequestManager.getInstance(mContext).isRequesting(taskInfo.f_bizid,tuBanKeyValue.get("f_id"));
        if (result){
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        }else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }

    public void setArrowMSEL(String f_id) {
        // Highlights the arrow of media f_id and centres the map on that media. Other arrows get
        // the normal style and are hidden, except that an empty f_id shows them all.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        for (String tmpId : arrowMarkers.keySet()) {
            if (tmpId.equals(f_id)) {
                arrowMarkers.get(tmpId).setStyle(getSelMSB().buildStyle());
                arrowMarkers.get(tmpId).setVisible(true);
                MapPos focusPos = null;
                // The focus point comes from the photo's coordinates, or from the first sample of
                // the video track. Zero or missing coordinates leave the map where it is.
                for (Media media : medias) {
                    if (media.getId().equals(tmpId))
                    {
                        if (media.getType() == 1) {
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                focusPos = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            if (media.getVideoLocation() != null
                                    && media.getVideoLocation().itemsList != null
                                    && media.getVideoLocation().itemsList.size() > 0) {
                                focusPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        break;
                    }
                }
                if (focusPos != null) {
                    // Media coordinates are WGS84; moveToCenter converts them to GCJ-02 when
                    // needed.
                    this.moveToCenter(PubDef.MapPos84ToGeoPoint(focusPos));
                }
            } else {
                arrowMarkers.get(tmpId).setStyle(getNomalMSB().buildStyle());
                if (f_id.equals("")) {
                    arrowMarkers.get(tmpId).setVisible(true);
                } else {
                    arrowMarkers.get(tmpId).setVisible(false);
                }
            }
        }
    }

    public void setBottomActionVisiable(boolean cancelBtVisiable, boolean realDataBtVisiable) {
        // Toggles the photo bar's delete and save buttons; each is skipped until the layout has
        // created it.
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(cancelBtVisiable ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(realDataBtVisiable ? View.VISIBLE : View.GONE);
        }
    }

    public void setScanMedias(List<Media> medias) {

    }

    // 是否隐藏底部操作栏
    public void setSnapSaveBtVisiable(boolean saveBtVisiable) {
        // showBottomAction is the inverse of the argument and is read by the scroll listener.
        // Showing the bar also needs a screen that is neither a cancellable share nor a preview.
        showBottomAction = !saveBtVisiable;
        if (saveBtVisiable) {
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            if(!mCanCancel&&!mIsOnlinePreview){
                bottomActionLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setFragment(ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment) {
        this.checkChangeChildTaskTubenFragment = checkChangeChildTaskTubenFragment;
    }

    public void setDrawChange(boolean drawChange) {
        this.drawChange = drawChange;
    }

    @Override
    public void showBaord(boolean show) {

        // Keyboard callback from the fragments. When the keyboard shows, the sheet closes and
        // locks and the bottom controls hide. When it hides, the sheet unlocks and, outside EXIT,
        // the controls are restored for the visible tab.
        if (scrollLayout == null || scrollLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (show) {
            scrollLayout.setToClosed();
            scrollLayout.setEnable(false);
            if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                bottomAction.setVisibility(View.GONE);
            }
            if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                dikuaiImg.setVisibility(View.GONE);
            }
            if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
                view_draw.setVisibility(View.GONE);
            }
            if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        } else {
            scrollLayout.setEnable(true);
            if (scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
                if (isTaskTemplate3) {
                    // An empty name is mapped to "", which keeps the Hashtable key non-null.
                    ConfigTaskTab3Fragment attributeFragment = tabFragment3s.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                    if (attributeFragment != null && attributeFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            // For zjd tasks the audio tab shows the draw and sketch buttons
                            // instead of the action bar.
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.VISIBLE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                    ConfigTaskTab3Fragment snapDetailFragment = tabFragment3s.get(showWktTabName);
                    if (snapDetailFragment != null && snapDetailFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            // For zjd tasks the f_spot tab shows neither the draw nor the sketch
                            // button.
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ConfigTaskTab2Fragment attributeFragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                    if (attributeFragment != null && attributeFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.VISIBLE);
                            } else {
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                    ConfigTaskTab2Fragment snapDetailFragment = tabFragments.get(showWktTabName);
                    if (snapDetailFragment != null && snapDetailFragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.GONE);
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                dikuaiImg.setVisibility(View.GONE);
                                view_draw.setVisibility(View.GONE);
                            } else {
                                dikuaiImg.setVisibility(View.VISIBLE);
                                view_draw.setVisibility(View.GONE);
                            }
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLayout() {
        // Registers the two receivers once, starts satellite updates and adds the layout. The
        // argument version calls it after loading data and before creating fragments.
        super.showLayout();

        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReceiver();
            mContext.registerReceiver(cloudResultReciver,
                    new IntentFilter("new.cloud.result"));
        }
        if (taskChangeReceiver == null) {
            taskChangeReceiver = new TaskChangeReceiver();
            mContext.registerReceiver(taskChangeReceiver,
                    new IntentFilter("task.change"));

        }

        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity) mContext).hideSobotButton();
    }

    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd,
                           boolean isOnlneShare, boolean isTemplate3) {
        // Opens the screen for one tuban. It loads data and media, builds the tab, photo, JT and
        // child fragments in one transaction, then draws the map and sets up every control.
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isNewAdd = isNewAdd;
        mIsOnlinePreview = isOnlneShare;
        isTaskTemplate3 = isTemplate3;
        // Child tasks share the parent's .db file; the table is always the task's own f_tablename.
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename,
                    this.configTaskTuban.getTaskFields());
        } else {
            dataManager = ConfigTaskDataManagerFactory
                    .getConfigTaskDataManager(mContext,
                            SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db",
                            taskInfo.f_tablename, this.configTaskTuban.getTaskFields());
        }

        List<TaskField> taskFields = configTaskTuban.getTaskFields();
        // Cleared first so values of a previously shown tuban do not leak into this one. f_lon and
        // f_ismycreate are stored with String.valueOf even when null, giving "null"; the other
        // keys keep null.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status",
                        taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                tuBanKeyValue.put("f_ismycreate", String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl",
                        taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz",
                        taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }

            // A field name containing "imgurl" turns on the JT header. This must happen before
            // showLayout() inflates the UI.
            if (taskField.f_fieldname.contains("imgurl")) {
                isShowJt = true;
            }

        }

        medias.clear();
        // Preview uses the media passed in by the share caller; otherwise the database media of
        // this f_id.
        if (!mIsOnlinePreview) {
            List<Media> temp = dataManager.selectMedias("f_galleryid = ?", new String[]{
                    tuBanKeyValue.get("f_id")}, null, null, error);
            medias.addAll(temp);
        } else {
            if (CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }
        // 显示不同任务公共部分图斑
        showLayout();


        // Tab configuration comes from the same .db file chosen for dataManager.
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
                    taskInfo.f_tablename);
        } else {
            groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(
                    SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.parentobjDbName + ".db",
                    taskInfo.f_tablename);
        }
        final List<TabTaskInfo> tabTaskInfos = groupHelper.getTabInfos();
        initTabInfos(tabTaskInfos);
        if (CollectionUtil.isNotEmpty(tabTaskInfos)) {
            for (int i = 0; i < tabTaskInfos.size(); i++) {
                TabTaskInfo info = tabTaskInfos.get(i);
                // Fragments are keyed by tab name, so two tabs with the same name keep only the
                // later fragment.
                if (isTemplate3) {
                    ConfigTaskTab3Fragment fragment3 = new ConfigTaskTab3Fragment(
                            this.taskInfo,
                            info,
                            configTaskTuban,
                            isNewAdd,
                            scrollLayout,
                            mIsOnlinePreview);
                    tabFragment3s.put(info.tabName, fragment3);
                } else {
                    ConfigTaskTab2Fragment fragment = new ConfigTaskTab2Fragment(
                            this.taskInfo,
                            info,
                            mIsOnlinePreview);
                    tabFragments.put(info.tabName, fragment);
                }

                // Only the first three tabs get a header view. The first tab hides the other two
                // headers, so with fewer tabs the unused headers stay hidden.
                if (i == 0) {
                    nameTabView.put(info.tabName, wjbsJbxxDetail);
                    tab1Tv.setText(info.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);

                } else if (i == 1) {
                    nameTabView.put(info.tabName, tab2);
                    tab2Tv.setText(info.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 2) {
                    nameTabView.put(info.tabName, wySnapDetail);
                    wyTitle.setText(info.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        // Photo and JT fragments are created anew on every call and added together with the tab
        // fragments in one transaction.
        photoFragment = new ConfigTaskAutoUiPhotoFragment(mApp, scrollLayout, taskInfo, configTaskTuban,
                mIsOnlinePreview, onlineMedias);
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.frame, photoFragment);

        configTaskJtFragment = new ConfigTaskJtFragment(configTaskTuban, taskInfo, mApp);
        transaction.add(R.id.frame, configTaskJtFragment);


        if (isTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String key : tabFragment3s.keySet()) {
                    // A fragment that is already added is removed and added again within the same
                    // transaction.
                    if (tabFragment3s.get(key).isAdded()) {
                        transaction.remove(tabFragment3s.get(key));
                    }
                    transaction.add(R.id.frame, tabFragment3s.get(key));
                    tabFragment3s.get(key).setOnKeyBoardLister(this);
                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    if (tabFragments.get(key).isAdded()) {
                        transaction.remove(tabFragments.get(key));
                    }
                    transaction.add(R.id.frame, tabFragments.get(key));
                    tabFragments.get(key).setOnKeyBoardLister(this);
                }
            }
        }

        isParent = false;
        tabChid.setVisibility(View.GONE);
        List<ConfigTaskInfo> children = new ArrayList<>();
        ConfigTaskHelper configTaskHelper;
        List<ConfigTaskInfo> childInfos;
        // 子任务获取父任务数据库地址
        if (TextUtils.isEmpty(taskInfo.f_childid)) {
            configTaskHelper = new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH
                    + File.separator + taskInfo.f_tablename + ".db");

            childInfos = configTaskHelper.getAllConfigTaskInfos(ConfigTaskInfo.class);
        } else {
            configTaskHelper = new ConfigTaskHelper(SurveyApp.CONFIG_TASK_PATH
                    + File.separator + taskInfo.parentobjDbName + ".db");

            childInfos = configTaskHelper.getAllConfigTaskInfos(ConfigTaskInfo.class);
        }
        // Children are tasks in the same database whose f_childid equals this task's f_tableid.
        // Having any shows the child tab, labelled with the single child's f_bizname or with a
        // default text.
        for (ConfigTaskInfo info : childInfos) {
            if ((taskInfo.f_tableid != null) && taskInfo.f_tableid.equals(info.f_childid)) {
                children.add(info);
            }
        }
        // isChild is the other direction: this task names a parent of its own.
        isChild = !TextUtils.isEmpty(taskInfo.f_childid);
        if (!CollectionUtil.isEmpty(children)) {
            tabChid.setVisibility(View.VISIBLE);
            isParent = true;
            if (children.size() == 1) {
                if(!TextUtils.isEmpty(children.get(0).f_bizname)){
                    tabChildTv.setText(children.get(0).f_bizname);
                }else{
                    tabChildTv.setText("地块信息");
                }
            } else {
                tabChildTv.setText("地块信息");
            }
        }
        childTaskTubenFragment = new ConfigChildTaskTubenFragment(taskInfo, configTaskTuban, isParent);
        childTaskTubenFragment.setOnKeyBoardLister(this);
        childTaskTubenFragment.setOnChildTubanClickListener(new ConfigChildTaskTubenFragment.OnChildTubanClickListener() {
            @Override
            public void onTubanClick(final ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban) {
                // Opening a child hides and detaches this layout and clears the map. It then shows
                // the child through mUiMgr's detail manager and hands it this child list;
                // mShowChild lets showLayoutFromStack restore this view later.
                mShowChild = true;
                hiddenLayout();
                mUiContainer.removeView(snapDetailLayout);
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                playingVideoMaker = null;

                mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(configTaskInfo, configTaskTuban, false, false, isTemplate3);
                mUiMgr.getConfigTaskTubanNewDetailMgr().setFragment(childTaskTubenFragment);
            }
        });
        transaction.add(R.id.frame, childTaskTubenFragment);
        transaction.commit();
        // executePendingTransactions attaches the fragments before the show and hide calls below.
        supportFragmentManager.executePendingTransactions();
        // A new record opens on the first tab, and an existing one on photos.
        if (isNewAdd) {
            showTabFragment(tab1Tv.getText().toString());
        } else {
            showPhotoFG(true);
        }
        // Change flags start clean, so only edits made from now on trigger saving.
        isNeedSave = true;
        plotAreaChange = false;
        drawChange = false;
        showLayerData();
        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();
        refreshDrawView();


        // Without any shape, centre or photo point, the map centres on the device.
        if (!focusAndZoomToGalleryShape())
            locate(false);

        if (tuBanKeyValue.get("f_ismycreate").equals("1")
                && !String.valueOf(4).equals(tuBanKeyValue.get("f_status"))
                && !String.valueOf(5).equals(
                tuBanKeyValue.get("f_status"))) {
            ivSync.setVisibility(View.GONE);
        } else {
            ivSync.setVisibility(View.GONE);
        }

        if (this.taskInfo != null && "zjd".equals(this.taskInfo.f_remark)) {
            task_2_task.setVisibility(View.GONE);
        }

        // Work areas are reloaded last; online, this happens on a worker thread.
        refreshAndChooseWorkArea();
    }

    public void showLayout(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, boolean isNewAdd, boolean isOnlineTask, boolean isTemplate3
            , List<Media> onlineMedias, boolean canCancel, String shareId, String userTarget, String chatMsgId) {

        // Entry point for shared records. The share fields are set first, because the
        // five-argument showLayout reads onlineMedias while loading media and building the photo
        // fragment.
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;

        showLayout(configTaskInfo, configTaskTuban, isNewAdd, isOnlineTask, isTemplate3);
    }

    @Override
    public void showLayoutFromStack() {
        // Called when the screen comes back from the stack. After a child screen it refreshes the
        // child list, reselects the child tab, redraws the map and re-attaches the layout that
        // onTubanClick removed.
        if(isParent && mShowChild){
            if(null != childTaskTubenFragment){
                childTaskTubenFragment.refreshAdapter();
            }
            mShowChild = false;
            showChildFG();
            showLayerData();

            if(null != snapDetailLayout) {
                // The layout is removed from any old parent first, because a view can have only
                // one parent.
                ViewGroup parent = (ViewGroup) snapDetailLayout.getParent();
                if (null != parent) {
                    parent.removeView(snapDetailLayout);
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(snapDetailLayout, lp);
            }
        }
        addLayout();
        // Offsets are re-applied because another screen may have moved the sheet in the meantime.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

    }

    // 在地图上绘制媒体的方向箭头，并记录该媒体
    public void showMediaLayer(Media media) {
        Marker mark = null;
        if(media.getType()==1){
            //照片
            if(!TextUtils.isEmpty(media.getAzimuth())){
                // 照片绘制实带实方向的点图层在地图上
                MapPos drawPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon()) : new MapPos(media.getLon(), media.getLat());
                // 绘制点的图层，箭头图片，有方向角旋转
                mark = new Marker(m_proj.fromWgs84(drawPos),getNomalMSB().buildStyle());
                // The rotation is (360 − azimuth) mod 360. Example: azimuth 90 gives 270, and
                // azimuth 0 gives 0.
                mark.setRotation((360-Float.parseFloat(media.getAzimuth())) % 360);

            }
        }else if(media.getType()==2){
            //视频
            if(!TextUtils.isEmpty(media.getVideorecord())){
                VideoLocation videoLocation = null;
                try {
                    // The video record JSON holds start and end times, an interval and a list of
                    // samples with position, x, y and angel. A parse error leaves no marker.
                    JSONObject jObj = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    videoLocation.starttime = jObj.getDouble("starttime");
                    videoLocation.endtime = jObj.getDouble("endtime");
                    videoLocation.timeinterval = jObj.getInt("timeinterval");

                    JSONArray itemsArray = jObj.getJSONArray("items");
                    videoLocation.itemsList = new ArrayList<>();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject item = (JSONObject) itemsArray.get(i);
                        VideoLocation.Item videoItem = videoLocation.new Item();
                        videoItem.position = item.getInt("position");
                        videoItem.x = item.getDouble("x");
                        videoItem.y = item.getDouble("y");
                        videoItem.angel = item.getDouble("angel");
                        videoLocation.itemsList.add(videoItem);
                    }
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    videoLocation = null;
                }

                if (null != videoLocation && null != videoLocation.itemsList && videoLocation.itemsList.size() > 0) {

                    // The marker sits at the first sample; gps84ToGcj02 takes (y, x), that is
                    // latitude then longitude.
                    MapPos drawPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x) : new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    //绘制箭头图片，旋转箭头方向
                    mark = new Marker(m_proj.fromWgs84(drawPos), getNomalMSB().buildStyle());
                    mark.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
                }

            }
        }

        if(null != mark) {
            m_vdsPolygon.add(mark);
            // An arrow already shown for this id is taken off the map, so only the tracked one
            // stays.
            Marker shown = arrowMarkers.put(media.getId(), mark);
            if (shown != null) {
                m_vdsPolygon.remove(shown);
            }
        }

        // Media not yet listed by id are added, so setArrowMSEL and updateVideoMSEL can find them.
        if(media.getType() == 1 || media.getType() == 2){
            boolean hasInList = false;
            for(Media listed : medias){
                if(media.getId().equals(listed.getId())){
                    hasInList = true;
                }
            }
            if(!hasInList){
                medias.add(media);
            }
        }

    }

    public void snapBackBtnClick() {
        if (0 != 0) {
            ((Observable) null).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) {
                    LogUtils.i("syn", s);
                    if (null != mProgress && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    backBtnClick();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    if (null != mProgress && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    backBtnClick();
                }
            });
        } else {
            backBtnClick();
        }
    }

    public void updateVideoMSEL(String id, int position) {
        //定位视频播放的位置到地图  arrowMarkers
        for (Media media : medias) {
            if(id.equals(media.getId())){
                //隐藏所有方向箭头
                for(String key :arrowMarkers.keySet()){
                    Marker nomalMaker = arrowMarkers.get(key);
                    nomalMaker.setVisible(false);
                }

                if(null != playingVideoMaker){
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                if (null != media.getVideoLocation() && null != media.getVideoLocation().itemsList && media.getVideoLocation().itemsList.size() > 0 && position < media.getVideoLocation().itemsList.size()) {
                    //定位点的时刻
                    MapPos drawPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x) : new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
                    playingVideoMaker = new Marker(m_proj.fromWgs84(drawPos), getSelMSB().buildStyle());
                    // Same rotation rule as the arrows: (360 − angle) mod 360.
                    playingVideoMaker.setRotation((float)(360 - media.getVideoLocation().itemsList.get(position).angel)%360 );
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }

    }

    class CloudResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && null != configTaskTuban) {
                ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                if (!CollectionUtil.isEmpty(ids) && !TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                    cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                    //判断是否有这个requestId的记录
                    boolean check = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr);
                    if (check && CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        //有，拿出所有的任务更新一下状态
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                            for (String id : ids) {
                                if (cloudService.id.equals(id)) {
                                    resetCloudIcon();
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
