package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskJtFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.UploadProgressDialog;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader_chq.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.sobot.chat.api.apiUtils.SobotApp;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

	/**
	 * 图库删除广播接收器
	 */
	class GalleryDeleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// isAdd defaults to true, so only an intent that explicitly sets it to false reaches
			// this branch.
			if (!intent.getBooleanExtra("isAdd", true)) {
				intent.getStringArrayListExtra("taskIds");
			}
		}
	}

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
	public static final String TASK_ZJD = "zjd";
	public static final String TASK_ZJGG = "zjgg";

	private AudioRecordButton audioRecordBt;
	private LinearLayout backPhotoReal;
	private ImageView backSnapDetail;
	private LinearLayout bottomAction;
	private LinearLayout bottomActionLayout;
	private Button bottomCancelShareBtn;
	private Button bottomSaveShareBtn;
	private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;
	private ConfigChildTaskTubenFragment childTaskTubenFragment;
	private RegionEntity chosenRegion;
	private CloudResultReceiver cloudResultReciver;
	private List<CloudService> cloudServices;
	private ConfigTaskJtFragment configTaskJtFragment;
	private ConfigTaskTuban configTaskTuban;
	private ConfigTaskDataManager dataManager;
	private LinearLayout delPhotoReal;
	private View dikuaiImg;
	private View divider_base;
	private boolean drawChange;
	private Media drawMedia;
	private int exitOffset;
	private ConfigTaskGroupHelper groupHelper;
	private boolean isChild;
	private boolean isNeedSave;
	private boolean isNewAdd;
	private boolean isParent;
	private ImageView ivDikuai;
	private ImageView ivSync;
	private ImageView iv_satellite;
	private ImageView iv_syn_media;
	private ImageView iv_syn_task_base;
	private ImageView iv_syn_task_out;
	private LinearLayout jtSnapDetail;
	private GeoPoint lastLoca;
	private boolean mCanCancel;
	private String mChatMsgId;
	private GalleryDeleteReceiver mGalleryDelReceiver;
	private GpsUtils mGpsUtils;
	private boolean mIsOnlinePreview;
	private GpsUtils.OnSatelliteListener mOnSatelliteListener;
	private ProgressDialog mProgress;
	private ProgressDialog mProgressDialog;
	private String mShareId;
	private boolean mShowChild;
	private String mUserTarget;
	private int maxOffset;
	private int minOffset;
	private LocationOverlay myLocationOverlay;
	private List<Media> onlineMedias;
	private BasePhotoFragment photoFragment;
	private LinearLayout photoSnapDetail;
	private Marker playingVideoMaker;
	private boolean plotAreaChange;
	private View popView;	// 弹出窗对应的视图
	private LinearLayout savePhotoReal;
	private ScrollLayout scrollLayout;
	private ImageView snapDetailIvCloud;
	private ImageView snapDetailIvFocus;
	private ImageView snapDetailIvLocate;
	private ImageView snapDetailIvNav;
	private ViewGroup snapDetailLayout;// 外层布局，获取其bottom值
	private RelativeLayout snapDetailWidgets;
	// 同步选择弹框
	private PopupWindow synPopupWindow;
	private TextView tab1Tv;
	private LinearLayout tab2;
	private TextView tab2Tv;
	private LinearLayout tabChid;
	private TextView tabChildTv;
	private ConfigTaskInfo taskInfo;
	private LinearLayout task_2_task;
	private ImageView task_detail_video_iv;// 播放键
	private LinearLayout task_detail_video_ll;
	private TextView task_detail_video_tv;// 文字
	private TextView tvDikuai;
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
	private List<Media> medias = new ArrayList<>();
	private LocalVectorDataSource m_vdsPolygon = null;
	private VectorLayer m_layerPolygon = null;
	/**
	 * A Hashtable, so null keys and null markers cannot be stored.
	 */
	private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
	private StringBuffer error = new StringBuffer();
	private boolean isShowJt = false;
	private boolean isTaskTemplate3 = false;
	/**
	 * Hashtable rejects null keys, so showAudioTabName and showWktTabName must stay non-null for
	 * the lookups in the scroll listener.
	 */
	private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
	private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<>();
	private boolean isDrawShap = false;
	private List<RegionEntity> workAreaList = new ArrayList<>();
	private boolean mIsDeleted = false;
	private StringBuffer strErr = new StringBuffer();
	private Map<String, String> tuBanKeyValue = new HashMap<>();
	private Map<String, View> nameTabView = new HashMap<>();
	private String showAudioTabName = "";
	private String showWktTabName = "";
	private boolean m_bVideoResult = false;

	// 面板滚动结束后，按面板状态和当前标签页刷新各按钮的显示
	private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
		@Override
		public void onChildScroll(int top) {}

		@Override
		public void onScrollFinished(ScrollLayout.Status status) {
			// CLOSED hides the floating map widgets, and every other status shows them.
			if (status == ScrollLayout.Status.CLOSED) {
				if (ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets != null) {
					ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets.setVisibility(View.GONE);
				}
			} else if (ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets != null) {
				ConfigTaskTubanNewDetailMgr.this.snapDetailWidgets.setVisibility(View.VISIBLE);
			}
			// On EXIT each control is hidden only if it is currently visible. The edit controls
			// are hidden only outside online preview, and the share buttons only in the mode that
			// shows them.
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
				// The photo action bar is hidden on EXIT whatever the mode.
				ConfigTaskTubanNewDetailMgr.this.bottomActionLayout.setVisibility(View.GONE);
			} else {
				// Template 3 keeps its tabs in tabFragment3s and other tasks in tabFragments. Both
				// branches apply the same rules to the audio tab and the shape tab.
				if (ConfigTaskTubanNewDetailMgr.this.isTaskTemplate3) {
					ConfigTaskTab3Fragment fragment = ConfigTaskTubanNewDetailMgr.this.tabFragment3s.get(ConfigTaskTubanNewDetailMgr.this.showAudioTabName);
					if (fragment != null && fragment.isVisible()) {
						// On the audio tab, bottomAction is shown only when editing is allowed
						// (not online preview, not cancel mode) and a task is loaded. dikuaiImg
						// and view_draw are hidden in every case.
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
					ConfigTaskTab3Fragment fragment1 = ConfigTaskTubanNewDetailMgr.this.tabFragment3s.get(ConfigTaskTubanNewDetailMgr.this.showWktTabName);
					// On the shape tab, dikuaiImg is shown only when not previewing online and a
					// task is loaded.
					if (fragment1 != null && fragment1.isVisible()) {
						if (!ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
								&& ConfigTaskTubanNewDetailMgr.this.taskInfo != null) {
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.VISIBLE);
						} else {
							ConfigTaskTubanNewDetailMgr.this.dikuaiImg.setVisibility(View.GONE);
						}
					}
				} else {
					// Same rules as the template 3 branch above, using the other fragment map.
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
				// Leaving EXIT brings back a share button that was hidden when the panel exited.
				if (ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview
						&& ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn.getVisibility() == View.GONE) {
					ConfigTaskTubanNewDetailMgr.this.bottomSaveShareBtn.setVisibility(View.VISIBLE);
				}
				if (ConfigTaskTubanNewDetailMgr.this.mCanCancel
						&& ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn.getVisibility() == View.GONE) {
					ConfigTaskTubanNewDetailMgr.this.bottomCancelShareBtn.setVisibility(View.VISIBLE);
				}
				// The photo action bar needs all of these: the photo tab is visible,
				// showBottomAction is set, and the page is neither in cancel mode nor online
				// preview.
				if (ConfigTaskTubanNewDetailMgr.this.photoFragment != null
						&& ConfigTaskTubanNewDetailMgr.this.photoFragment.isVisible()
						&& ConfigTaskTubanNewDetailMgr.this.showBottomAction
						&& !ConfigTaskTubanNewDetailMgr.this.mCanCancel
						&& !ConfigTaskTubanNewDetailMgr.this.mIsOnlinePreview) {
					ConfigTaskTubanNewDetailMgr.this.bottomActionLayout.setVisibility(View.VISIBLE);
				}
			}
			// Widget positions are refreshed on every status, after all visibility changes above.
			ConfigTaskTubanNewDetailMgr.this.refreshWidgetLoc(status);
			if (ConfigTaskTubanNewDetailMgr.this.photoFragment != null) {
				ConfigTaskTubanNewDetailMgr.this.photoFragment.onScrollChange();
			}
		}

		@Override
		public void onScrollProgressChanged(float progress) {}
	};
	private boolean showBottomAction = false;
	private boolean m_bResult = false;
	// 上传结果：111 成功，112 失败，113 进度，119 轨迹同步失败
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// On success the task's f_status field is set to 4 and its f_id is read. The row is
			// then saved under that id, and its media of types 1, 2 and 3 are marked as uploaded.
			// Finally the page closes.
			if (message.what == 111) {
				// Counts the two fields wanted. The loop stops once both are found; if either is
				// missing, it scans every field.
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
				// Without f_id no row can be matched by the update below, so the upload is
				// reported as failed and nothing is written.
				if (taskId == null) {
					ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
					Toast.makeText(SobotApp.getApplicationContext(),
							"\u4e0a\u4f20\u5931\u8d25" + ConfigTaskTubanNewDetailMgr.this.strErr.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!ConfigTaskTubanNewDetailMgr.this.dataManager.updateData(ConfigTaskTubanNewDetailMgr.this.configTaskTuban,
						"f_id =? ", new String[]{taskId})) {
					ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
					Toast.makeText(SobotApp.getApplicationContext(),
							"\u4e0a\u4f20\u5931\u8d25" + ConfigTaskTubanNewDetailMgr.this.strErr.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				// A failed media update only shows a toast. The task row has already been saved,
				// so the success path continues.
				if (!ConfigTaskTubanNewDetailMgr.this.dataManager.updateMediaStatus(true,
						" f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )",
						new String[]{taskId, String.valueOf(1), String.valueOf(2), String.valueOf(3)})) {
					ToastUtil.showMsg(ConfigTaskTubanNewDetailMgr.this.mContext,
							"\u66f4\u65b0\u5a92\u4f53\u4fe1\u606f\u9519\u8bef!");
				}
				ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
				Intent intent = new Intent("task.uploaded");
				// taskInfo must be non-null here, because its f_bizid is read for the broadcast.
				intent.putExtra("bizid", ConfigTaskTubanNewDetailMgr.this.taskInfo.f_bizid);
				ConfigTaskTubanNewDetailMgr.this.mContext.sendBroadcast(intent);
				Toast.makeText(ConfigTaskTubanNewDetailMgr.this.mContext, "\u4e0a\u4f20\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
				ConfigTaskTubanNewDetailMgr.this.viewBack();
				return;
			}
			if (message.what == 112) {
				// Messages with code 112 must carry a String in obj, or this cast throws.
				String obj = (String) message.obj;
				ConfigTaskTubanNewDetailMgr.this.uploadDialog.dismiss();
				Toast.makeText(ConfigTaskTubanNewDetailMgr.this.mContext, "\u4e0a\u4f20\u5931\u8d25\uff1a" + obj, Toast.LENGTH_SHORT)
						.show();
			} else if (message.what == 113) {
				// arg1 and arg2 are passed to the progress dialog unchanged, as one pair.
				ConfigTaskTubanNewDetailMgr.this.uploadDialog.updateProgress(message.arg1, message.arg2);
			} else if (message.what == 119) {
				ToastUtil.showMsgLongTime(ConfigTaskTubanNewDetailMgr.this.mContext,
						"\u8f68\u8ff9\u540c\u6b65\u5931\u8d25,\u8bf7\u7a0d\u540e\u5728\u201c\u6211\u7684\u201d\u91cd\u65b0\u540c\u6b65");
			}
		}
	};
	private StringBuffer strCloudAreaCode = new StringBuffer();
	private StringBuffer strLocationName = new StringBuffer();
	private StringBuffer returnId = new StringBuffer();
	/**
	 * This initializer runs after the super constructor returns, so it reads the mContext the base
	 * class set. Any context that is not a MainActivity throws ClassCastException here.
	 */
	private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
	private Projection m_proj;

	/**
	 * The context must be the MainActivity, because it is cast to read the map projection. GPS
	 * tracking starts as soon as the manager is built.
	 */
	public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup group, PageManager pageManager) {
		super(context, group, pageManager);
		m_proj = ((MainActivity) context).getProjection();
		getGps();
	}

	/**
	 * The cancel button is disabled before the database update and stays disabled even if the
	 * update fails. Status 2 is stored with no save id, and the same 2 is broadcast as shareoper.
	 */
	private void afterCancelShareGallery(String msgId) {
		bottomCancelShareBtn.setEnabled(false);
		// The broadcast is sent only after the message row is updated, so receivers see the stored
		// state.
		if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, error)) {
			Intent intent = new Intent("share.oper");
			intent.putExtra("msgId", msgId);
			intent.putExtra("shareoper", 2);
			mContext.sendBroadcast(intent);
		} else {
			ToastUtil.showMsg(mContext, "\u6d88\u606f\u53d6\u6d88\u5931\u8d25\uff1a" + error);
		}
	}

	/**
	 * Same flow as afterCancelShareGallery, but with status 1 and the save id stored against the
	 * message.
	 */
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
}
