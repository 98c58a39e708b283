package com.garralin.cloudquery_leader_chq;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.dialog.ToolsDialog;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader_chq.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.mgr.MapMgr;
import com.garralin.cloudquery_leader_chq.regist.RegionBean;
import com.garralin.cloudquery_leader_chq.util.RxJavaUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader_chq.workmate.bean.Personal;
import com.garralin.cloudquery_leader_chq.wyjz.bean.Task;
import com.garralin.mobile.ui.MapView;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class MainActivity extends AppCompatActivity
		implements ViewTreeObserver.OnGlobalLayoutListener, MapMgr.OnMapMgrListener {

	private SurveyApp surveyApp;
	private MapView mapView;
	private LocationOverlay locationTracker;
	private MapMgr mapMgr;
	private Context context;
	protected String[] permissions;
	public PageManager pageManager;
	private ProgressDialog progressDialog;
	private boolean isLoading = false;
	private StringBuffer errorBuffer = new StringBuffer();
	private ViewGroup contentLayout;
	private CompositeDisposable disposables;

	private boolean busy = false;
	private boolean isFirst = true;
	private int currentIndex;

	private ConfigTaskInfo configTaskInfo;
	private ConfigTaskTuban configTaskTuban;

	Runnable pendingTask;
	Runnable delayedTask;
	Runnable scheduledTask;
	Runnable queuedTask;
	private Handler handler;

	class TaskLayerReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null){
				ArrayList<String> taskTypes = intent.getStringArrayListExtra("taskTypes");
				if (taskTypes != null){
					for(String type : taskTypes)
					mapMgr.taskLayerReciverRefresh(type);
				}
			}
		}
	}

	class ActivityResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int requestCode = intent.getIntExtra("request_code",-9876);
			int resultCode = intent.getIntExtra("result_code",-9876);
			if(requestCode != -9876 && resultCode != -9876){
				onActivityResult(requestCode,resultCode,intent);
			}
		}
	}

	class BackPressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BaseDetailMgr mgr = pageManager.getCurrentMgr();
			if(mgr instanceof SnapDetailMgr){
				((SnapDetailMgr)mgr).snapBackBtnClick();
			}else{
				pageManager.getCurrentMgr().backBtnClick();
			}
		}
	}

	class HomeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			fetchMessagesAsync();
		}
	}

	class MsgRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//消息页面刷新界面
			if(mapMgr != null){
				mapMgr.refreshMsgView();
			}

			if (pageManager.getMessageMgr().isLayoutInStack()){
				pageManager.getMessageMgr().refreshMsgView();
			}

			if (pageManager.getMessagePanel() != null && pageManager.getMessagePanel().isVisible()){
				pageManager.getMessagePanel().refreshMsgView();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		surveyApp.getLocationService().setSensor(mapMgr.getSensor());
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == 11) {
				int fromTag = data.getIntExtra("fromTag", 0);
				final PubDef.AreaEntity areaEntity = (PubDef.AreaEntity) data.getSerializableExtra("area");
				if (fromTag == SwitchAreaActivity.FROM_SWITCH_AREA) {
					if (!areaEntity.countyCode.equals(surveyApp.getCurAreaEntity().countyCode)) {
						progressDialog.setTitle("正在进入" + areaEntity.countyName);
						progressDialog.show();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								isLoading = surveyApp.switchArea(areaEntity, errorBuffer);

								if (isLoading) {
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
				pageManager.getTaskMgr().setTask(task);

			} else if(requestCode == 1){
			} else if(requestCode == 21 || requestCode == 22 || requestCode == 23 || requestCode == 24 || requestCode == 25){
				pageManager.getCameraMgr().handleActivityResult(requestCode, resultCode, data);
			} else if(requestCode == 71){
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
							newGallery.setGalleryName(size < 10 ? "0" + size + "号" : size + "号");
						}
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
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
						String json = codedContent.substring(6);
						JSONObject job;
						try {
							job = new JSONObject(json);
						} catch (JSONException e) {
							ToastUtil.showMsgInCenterLong(context,"解析二维码失败："+e.getMessage());
							return;
						}
						ToolsDialog dialog = new ToolsDialog(context,job);
						dialog.showAtLocation(contentLayout.getRootView(), Gravity.BOTTOM, 0, 0);
					}else {
						progressDialog.setTitle("用户搜索中…");
						progressDialog.show();
						final Personal personal = new Personal();
						ThreadUtil.runOnSubThreadC(new Runnable() {
							@Override
							public void run() {
								final boolean isSuccess = surveyApp.getSurveyLogic().searchWorkGroupInfoToServer(codedContent, personal, errorBuffer);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isSuccess) {
											progressDialog.dismiss();
											if (TextUtils.isEmpty(personal.getId())) {//用户不存在
												ToastUtil.showMsg(context, "用户不存在！" + errorBuffer.toString());
											} else {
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
			} else if(resultCode == Activity.RESULT_CANCELED){
				if(requestCode == 23 || requestCode == 24) {
					pageManager.getCameraMgr().handleActivityResult(requestCode, resultCode, data);
				}
			} else if(requestCode == 223){
				List<RegionBean> regionList = (List<RegionBean>) data.getExtras().getSerializable("regionList");
				if(regionList != null && regionList.size() > 0){
					StringBuilder builder = new StringBuilder();
					for(RegionBean bean : regionList){
						builder.append(bean.getId()).append(",");
					}
					builder.deleteCharAt(builder.length() - 1);
					if(pageManager.getRegistMgr().isLayoutInStack()){
						pageManager.getRegistMgr().registZyq(builder.toString());
					}else if(pageManager.getRegistInfoMgr().isLayoutInStack()){
						pageManager.getRegistInfoMgr().registZyq(builder.toString());
					}
				}
			} else if(requestCode == 10003){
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
		else if(resultCode == 2 && requestCode == 1113 && pageManager.getMediaMgr().isLayoutInStack()){
			Media media = (Media)data.getSerializableExtra("changeMedia");
			pageManager.getMediaMgr().changeMedia(media);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
