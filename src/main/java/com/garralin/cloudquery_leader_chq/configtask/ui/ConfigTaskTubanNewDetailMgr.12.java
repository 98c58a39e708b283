package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordHelper;
import com.garralin.cloudquery_leader_chq.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.GeometryUtil;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.video.VideoManagerHolder;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    // --------------- param -------------
    private ConfigTaskTuban configTaskTuban;
    private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;

    // ------------- extend and initialized to new their extends class ----------
    private List<Media> medias = new ArrayList<>();
    private CloudResultReceiver cloudResultReciver;//声明一个自定义的BroadcastReceiver对象
    private GalleryDelReceiver mGalleryDelReceiver;
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private Marker playingVideoMaker;
    private StringBuffer error = new StringBuffer();

    // -------------- temp -------
    private boolean isDrawShap = false;
    private boolean plotAreaChange;
    private boolean drawChange; // 是否更改过了草图
    private boolean mIsDeleted = false; // 当前图斑是否标记已删除
    private StringBuffer strErr = new StringBuffer();
    private GpsUtils mGpsUtils;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private Map<String, String> tuBanKeyValue = new HashMap<>();

    // --------------- Views Initialized ----------------
    private ViewGroup snapDetailLayout; // 外层rootView
    private AudioRecordButton audioRecordBt; // 录音按钮
    private ImageView snapDetailIvNav; // 导航icon
    private ImageView snapDetailIvCloud; // 云查询icon
    private ScrollLayout scrollLayout; // 整个上弹框集合
    private LinearLayout task_detail_video_ll; // 视频请求按钮LL
    private ImageView task_detail_video_iv; // 视频请求按钮Iv
    private TextView task_detail_video_tv; // 视频请求按钮Tv
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private TextView tv_draw;
    private View view_draw;
    private Media drawMedia;
    // ---------------- config --------------------
    private boolean showBottomAction = false; // 是否显示底部操作按钮，默认不显示
    private boolean mIsOnlinePreview; // 是否为在线预览模式
    private boolean mCanCancel;
    private ConfigTaskDataManager dataManager;
    private ConfigTaskInfo taskInfo;
    private LinearLayout bottomActionLayout;
    private int maxOffset;
    private int exitOffset;

    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        // The saved offsets are re-applied and the panel is laid out again at its current status,
        // so the panel stays within the new content height.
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
        // The message is shown only when the record permission flag was still set. The flag is
        // then cleared, so repeated denials do not toast again.
        if (audioRecordBt.hasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    public void refreshDrawView() {
        if (taskInfo != null) {
            // Type 6 media are the survey sketches. Ordering by f_time desc makes the first row
            // the newest sketch.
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
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        showGalleryShapeLayer();
        // In online preview the media list is not reloaded from the local database, and the map is
        // not re-centered.
        if (!mIsOnlinePreview) {
            medias.clear();
            // Only photos (type 1) and videos (type 2) get map markers. Other media stay in the
            // list without one.
            List<Media> mediaDatas = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
            medias.addAll(mediaDatas);
            for (Media media : medias) {
                int type = media.getType();
                if (type == 1 || type == 2) {
                    showMediaLayer(media);
                }
            }
            if (movetoCenter) {
                this.locate(false);
            }
        }
    }

    public void refreshLayerDatas(boolean isDraw, String f_wkt, String f_xzqdm, String f_xzqmc, String f_xzqdmsys) {
        if (f_wkt == null) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }
        byte[] polygonData = GeometryUtil.getWkbFromWkt(f_wkt);
        WKBReader mWkbReader = new WKBReader();
        Geometry geometry;
        try {
            geometry = mWkbReader.read(polygonData);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
        if (points == null || points.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }
        // Coordinates are summed in a long, so adding many integer degree-times-1E6 values cannot
        // overflow. The average is integer division, so it truncates below one millionth of a
        // degree. For example, latitudes 30000000 and 30000001 give 60000001 / 2 = 30000000, which
        // becomes lat 30.0.
        long f_lat = 0, f_lon = 0;
        for (GeoPoint point : points) {
            f_lat += point.mLat;
            f_lon += point.mLon;
        }
        f_lat /= points.size();
        f_lon /= points.size();
        double lat = f_lat / 1E6;
        double lon = f_lon / 1E6;
        // A center exactly on the equator or the zero meridian is treated as lost geometry and
        // rejected like an empty shape.
        if (lat == 0 || lon == 0) {
            ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
            return;
        }

        boolean sightSQIsNull = false;
        // Clearing the request id ties the new shape to no cloud query, so resetCloudIcon below
        // shows the plain icon.
        tuBanKeyValue.put("f_requestid", "");

        // Only the first f_shape field decides. An empty original means this is the first shape
        // for the spot.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape")) {
                if (TextUtils.isEmpty(taskField.getValue().toString())) {
                    sightSQIsNull = true;
                    break;
                } else {
                    sightSQIsNull = false;
                    break;
                }
            }
        }
        // 原图形为空时写入f_shape，否则写入f_shape1
        if (sightSQIsNull) {
            tuBanKeyValue.put("f_shape", f_wkt);
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(f_wkt);
                    break;
                }
            }

        } else {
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

        // The old sketch screenshot is deleted before refreshDrawView, so the sketch button falls
        // back to "生成调查草图" when no type 6 media remains.
        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();

        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        // saveConfigTuBan runs before the center, area and region fields below are set. Only
        // saveTemp at the end runs after them.
        saveConfigTuBan();
        // 更新图斑中心经纬度
        if (!isDraw) {
            // The counter stops the scan once both f_lat and f_lon are seen. It counts fields
            // matched, not values written.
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
        // The area is rounded through text and parsed back. For example, 1234.567 becomes
        // "1234.57" and then 1234.57.
        DecimalFormat df = new DecimalFormat("##0.00");
        // refresh temp map and UI
        if (configTaskTuban != null) {
            // The loop stops after three matched fields. A field still counts when its value is
            // skipped because isDraw is set or the region argument is empty.
            int i = 0;
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_tbmj")) {
                    // A drawn shape leaves the stored area unchanged. Only a non-drawn shape
                    // rewrites f_tbmj.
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
                if (i == 3) {
                    break;
                }
            }
        }
        // save temp
        saveTemp();
        // resetCloud icon
        resetCloudIcon();

        focusAndZoomToShapeWithoutMedia();
    }

    public void refreshNavIcon() {

        // f_shape1 takes priority, and f_shape is used only when f_shape1 is empty.
        String f_wkt = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(f_wkt)) f_wkt = tuBanKeyValue.get("f_shape");
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(f_wkt);

        boolean isHavePoint = false;
        // With no shape, navigation is still possible if any photo (type 1) has non-zero
        // coordinates. In online preview the in-memory list is checked; otherwise the database is
        // queried.
        if (points == null) {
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
        // A selected state on the nav icon means there is no location to navigate to.
        if (isHavePoint) {
            snapDetailIvNav.setSelected(false);
        } else {
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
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
        // Receivers are nulled after unregistering, so a second removeLayout does not unregister
        // them again. Android throws for a receiver that is not registered.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        // Exceptions from releasing the recorder are swallowed so that teardown always completes.
        try {
            AudioRecordHelper.release();
        } catch (Exception e) {
        }
    }

    public void resetCloudIcon() {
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
            // If the database lookup fails, the icon is left as it was.
            if (result) {
                List<String> servicesSuccess = new ArrayList<>();
                List<String> servicesFail = new ArrayList<>();
                for (CloudService item : root.getCloudServices()) {
                    // State 1 counts as success and state 3 as failure. Other states count as
                    // still running.
                    if (item.state == 1) {
                        servicesSuccess.add(item.tag);
                    } else if (item.state == 3) {
                        servicesFail.add(item.tag);
                    }
                }
                // Any success shows the result icon. If every service failed, the plain icon is
                // shown; this also covers a root with no services, since 0 == 0. Mixed or pending
                // states show the in-progress icon.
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

        // taskInfo must be set before this is called, because its biz id and the spot id select
        // the pending video request.
        boolean result = VideoManagerHolder.VideoRequestManager.getInstance(mContext).isRequesting(taskInfo.f_bizid,tuBanKeyValue.get("f_id"));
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
        // The marker for the currently playing video is removed first, so it never stays next to a
        // newly selected arrow.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        for (String tmpId : arrowMarkers.keySet()) {
            if (tmpId.equals(f_id)) {
                arrowMarkers.get(tmpId).setStyle(getSelMSB().buildStyle());
                arrowMarkers.get(tmpId).setVisible(true);
                MapPos doc = null;
                for (Media media : medias) {
                    if (media.getId().equals(tmpId))
                    {
                        // Photos center on their own lon/lat. Videos center on the first point of
                        // their recorded track, and a video with no track does not move the map.
                        if (media.getType() == 1) {
                            if (media.getLon() != 0 && media.getLat() != 0) {
                                doc = new MapPos(media.getLon(), media.getLat());
                            }
                        } else if (media.getType() == 2) {
                            if (media.getVideoLocation() != null
                                    && media.getVideoLocation().itemsList != null
                                    && media.getVideoLocation().itemsList.size() > 0) {
                                doc = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        break;
                    }
                }
                if (doc != null) {
                    this.moveToCenter(PubDef.MapPos84ToGeoPoint(doc));
                }
            } else {
                arrowMarkers.get(tmpId).setStyle(getNomalMSB().buildStyle());
                // An empty id shows every marker in normal style. Any other id hides all markers
                // except the selected one.
                if (f_id.equals("")) {
                    arrowMarkers.get(tmpId).setVisible(true);
                } else {
                    arrowMarkers.get(tmpId).setVisible(false);
                }
            }
        }
    }

    public void setBottomActionVisiable(boolean cancelBtVisiable, boolean realDataBtVisiable) {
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
        // showBottomAction is the inverse of the argument. The bar appears only outside online
        // preview and when cancelling is not allowed, and it is never forced visible otherwise.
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
}
