package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.app.UserDbManager;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.Constant;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dialog.CountdownDialog;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.ConnectUtil;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;
import com.garralin.cloudquery_leader_chq.util.RxJavaUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.video.bean.VideoRequest;
import com.garralin.cloudquery_leader_chq.video.db.VideoRequestManager;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private ConfigTaskInfo taskInfo;
    private boolean isTaskTemplate3 = false;
    private boolean isNewAdd;//是否新增

    /**
     * Hashtable rejects null keys and values, so every tab key and fragment must be non-null.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<String, ConfigTaskTab2Fragment>();
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<String, ConfigTaskTab3Fragment>();

    /**
     * A shared error buffer that the data and server calls in this class write into.
     */
    private StringBuffer strErr = new StringBuffer();

    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskDataManager dataManager;

    private BasePhotoFragment photoFragment;
    private ConfigTaskTuban configTaskTuban;
    private boolean m_bVideoResult;
    private boolean m_bResult;
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private List<CloudService> cloudServices;
    private ProgressDialog mProgressDialog;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private ImageView snapDetailIvCloud;




    /**
     * 保存草稿
     */
    private void saveTemp() {
        // Only the map for the active template is saved. Each tab is saved, its gallery is reset,
        // and then its data is copied into the tuban.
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
        // Clears the photo change marker once the tabs have been saved.
        photoFragment.resetChange();

        // A new record is inserted. An existing one is updated by f_id and the list is refreshed.
        if (isNewAdd) {
            if (!dataManager.insertData(configTaskTuban, strErr)) {
                ToastUtil.showMsg(mContext, strErr.toString());
            }
        } else {
            // Saving a draft moves status 4 to 5. It is set in both the key map and the matching
            // TaskField so lookups and the stored row agree.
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
        // The f_shape1 geometry takes priority and f_shape is used only when f_shape1 is empty.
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
        if (points != null && points.size() != 0) {
            long disLon = 0;
            long disLat = 0;
            for (GeoPoint point : points) {
                disLat += (long) point.mLat;
                // The casts drop any fractional part of each coordinate before it is added.
                disLon += (long) point.mLon;
            }
            // The sums are divided as longs, so the remainder is dropped before scaling. Dividing
            // by 1E6 implies coordinates held as degrees times one million. Example: mLat 39900000
            // and 39900001 sum to 79800001, /2 gives 39900000, /1E6 gives 39.9.
            centerLat = (disLat / points.size()) / 1E6;
            centerLon = (disLon / points.size()) / 1E6;
        }
        //面积
        double area = MapUtil.getArea(shape);
        // Divides by 666.6666, so area is taken as square metres and mu as the result. Example:
        // 6666.666 m² gives 10.
        double mu = area / 666.6666;
        BigDecimal bigDecimal = new BigDecimal(mu);
        // Rounds to 10 decimals half-up before the value is used for both mj and radius.
        bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);
        final String requestId = UUID.randomUUID().toString();
        final String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        //设置每个服务的属性
        for (CloudService info : cloudServices) {
            // Each service gets its own temporary id but all share one requestId. The temporary id
            // is replaced by the id returned from addNewCloudQuery.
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
            info.mj = Double.valueOf(bigDecimal.doubleValue());
            // Radius of a circle whose area equals the rounded mu value, in mu-based units, not
            // metres. Example: mu 3.1415926536 gives radius 1.0.
            info.radius = (float) Math.sqrt(Float.valueOf(String.valueOf(bigDecimal)) / Math.PI);
            info.centerLat = 1.0 * centerLat;
            info.centerLon = 1.0 * centerLon;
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
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            info.id, info.nodeId, info.requestId,
                            info.tag, info.typeMark, info.bh,
                            strJson, info.centerLon, info.centerLat,
                            CloudMod.valueOf(info.mod),
                            strCloudAreaCode, strLocationName,
                            returnId, strErr);

                    // The loop stops at the first failed request, so services submitted before it
                    // stay submitted. The success flag keeps onNext from following onError.
                    if (!m_bResult) {
                        success = false;
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    UserDbManager dbManager = UserDbManager.getInstance(mContext);
                    // The area code and location name buffers are read right after each call,
                    // before the next service's call writes to them again.
                    if (dbManager.getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        info.regionName = countyInfo.name;
                    }
                    info.regionCode = strCloudAreaCode.toString();
                    info.locationName = strLocationName.toString();

                    // Removes any local row stored under the temporary id before the service
                    // switches to the returned id.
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
            @Override
            public void accept(List<CloudService> infos) throws Exception {
                for (CloudService info : infos) {
                    info.state = 0;
                    if (!CloudDbManager.getInstance(mContext)
                            .addNewCloudToDb(info, strErr)) {
                    }
                }
                mProgressDialog.dismiss();
                final CountdownDialog dialog = new CountdownDialog(mContext);
                // The countdown dialog cannot be dismissed by the user; the timer below closes it
                // after 3000 ms.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dialog.dismiss();
                    }
                });
                // Every service carries the same requestId, so the first non-empty one is enough
                // to record on the tuban.
                for (CloudService info : infos) {
                    if (!TextUtils.isEmpty(info.requestId)) {
                        tuBanKeyValue.put("f_requestid", info.requestId);
                        // The TaskField is updated as well as the map, because updateData persists
                        // configTaskTuban's fields, not tuBanKeyValue.
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(info.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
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
                // Errors that mention the permission scope get a centred jurisdiction hint instead
                // of the raw message.
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }
            }
        });

    }


    //视频的请求
    private void sendVideo() {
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
            // This setup runs only when the dialog is first created here; a dialog already created
            // by the cloud query path is reused as it is.
            Common.SetProgressDialog(mProgressDialog, 0);

        }
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();
        // Both server calls run off the UI thread. m_bVideoResult carries the outcome to the UI
        // runnable below.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoRequest request = new VideoRequest();

                request.tubanId = tuBanKeyValue.get("f_id");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        request.tubanNumber = "" + taskField.getValue();
                        break;
                    }
                }
                request.bizId = taskInfo.f_bizid;
                request.bizName = taskInfo.f_bizname;
                // The request time is epoch milliseconds as a string.
                request.requestTime = String.valueOf(System.currentTimeMillis());
                request.requestType = 1;
                StringBuffer requestId = new StringBuffer();
                // sendRequest runs only after addVideoRequest succeeds and returns the id used for
                // the request.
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





    /**
     * Pushes one field value to every tab of the active template so all tabs show the same value.
     */
    private void setTabRefreashField(String key, Object val) {
        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String k : tabFragment3s.keySet()) {
                    tabFragment3s.get(k).setFieldValueAndRefresh(key, val);

                }
            }
        } else {
            if (tabFragments.size() != 0) {
                for (String k : tabFragments.keySet()) {
                    tabFragments.get(k).setFieldValueAndRefresh(key, val);
                }
            }
        }
    }

    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as an add; task ids are read only for a removal.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
