package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudService;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader_chq.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.LogUtils;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader_chq.wyjz.bean.VideoLocation;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import io.reactivex.functions.Consumer;
import io.reactivex.i;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// This file holds part 14 of the ConfigTaskTubanNewDetailMgr class: the layout display,
// media marker placement, video playback marker updates and the broadcast receivers.
// Members used here but declared elsewhere in the class:
//   private MarkerStyleBuilder getNomalMSB()
//   private MarkerStyleBuilder getSelMSB()
//   private void invalidateScrollLayout(ScrollLayout.Status status)
//   private void refreshWidgetLoc(ScrollLayout.Status status)
//   private void showChildFG()
//   private void showLayerData()
//   protected void addLayout()
//   public void backBtnClick()
//   public void resetCloudIcon()
//   public void showLayout()
//   public void showLayout(ConfigTaskInfo, ConfigTaskTuban, boolean, boolean, boolean)
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private ConfigTaskTuban configTaskTuban;
    private int exitOffset;
    private boolean isParent;
    private boolean mCanCancel;
    private String mChatMsgId;
    private ProgressDialog mProgress;
    private String mShareId;
    private boolean mShowChild;
    private String mUserTarget;
    private int maxOffset;
    private List<Media> onlineMedias;
    private Marker playingVideoMaker;
    private ScrollLayout scrollLayout;
    private ViewGroup snapDetailLayout;
    private List<Media> medias = new ArrayList<>();
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private Projection m_proj;

    public void showLayout(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, boolean isParent, boolean isOnlineTask, boolean mShowChild
            , List<Media> onlineMedias, boolean mCanCancel, String mShareId, String mUserTarget, String chatMsgId) {

        // Stored before the five-argument showLayout runs, so those values are already set when it
        // executes.
        this.onlineMedias = onlineMedias;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = mCanCancel;
        this.mShareId = mShareId;
        this.mUserTarget = mUserTarget;

        showLayout(configTaskInfo, configTaskTuban, isParent, isOnlineTask, mShowChild);
    }

    @Override
    public void showLayoutFromStack() {
        if(isParent && mShowChild){
            if(null != childTaskTubenFragment){
                childTaskTubenFragment.refreshAdapter();
            }
            // Cleared before showChildFG and showLayerData run, so the child view is not shown
            // again on the next return from the stack.
            mShowChild = false;
            showChildFG();
            showLayerData();

            if(null != snapDetailLayout) {
                // Android's addView throws if the view still has a parent, so it is detached
                // first.
                ViewGroup parent = (ViewGroup) snapDetailLayout.getParent();
                if (null != parent) {
                    parent.removeView(snapDetailLayout);
                }
                ViewGroup.LayoutParams tmp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(snapDetailLayout, tmp);
            }
        }
        addLayout();
        // Offsets are reapplied after addLayout, and the layout is refreshed for whatever status
        // it was left in.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        // 页面恢复后通知Activity
        ((MainActivity) mContext).onLayoutShown();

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
                // Rotation is counter-clockwise from the azimuth, so 90 gives 270 and 0 or 360
                // give 0. Java's % keeps the sign, so an azimuth above 360 yields a negative
                // angle, e.g. 400 gives -40.
                mark.setRotation((360-Float.parseFloat(media.getAzimuth())) % 360);

            }
        }else if(media.getType()==2){
            //视频
            if(!TextUtils.isEmpty(media.getVideorecord())){
                VideoLocation videoLocation = null;
                try {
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

                    // gps84ToGcj02 takes latitude first, so y goes in before x here, while MapPos
                    // takes x (longitude) first.
                    MapPos drawPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(videoLocation.itemsList.get(0).y, videoLocation.itemsList.get(0).x) : new MapPos(videoLocation.itemsList.get(0).x, videoLocation.itemsList.get(0).y);
                    //绘制箭头图片，旋转箭头方向
                    mark = new Marker(m_proj.fromWgs84(drawPos), getNomalMSB().buildStyle());
                    // Same formula as for photos, applied to the first track point: angel 45 gives
                    // 315.
                    mark.setRotation((float) (360 - videoLocation.itemsList.get(0).angel) % 360);
                }

            }
        }

        if(null != mark) {
            m_vdsPolygon.add(mark);
            arrowMarkers.put(media.getId(), mark);
        }

        // Photos and videos are recorded even when no arrow was drawn, so updateVideoMSEL can
        // still find them by id. A repeated id is not added twice.
        if(media.getType() == 1 || media.getType() == 2){
            boolean hasInList = false;
            for(Media media1 : medias){
                if(media.getId().equals(media1.getId())){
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
            ((i) null).a(new Consumer<String>() {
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

                // Only one playing-position marker exists at a time, so the previous one is
                // removed before a new one is drawn.
                if(null != playingVideoMaker){
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                // A position at or past the end of the track draws nothing, leaving all arrows
                // hidden and no playing marker.
                if (null != media.getVideoLocation() && null != media.getVideoLocation().itemsList && media.getVideoLocation().itemsList.size() > 0 && position < media.getVideoLocation().itemsList.size()) {
                    //定位点的时刻
                    MapPos drawPos = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(media.getVideoLocation().itemsList.get(position).y, media.getVideoLocation().itemsList.get(position).x) : new MapPos(media.getVideoLocation().itemsList.get(position).x, media.getVideoLocation().itemsList.get(position).y);
                    playingVideoMaker = new Marker(m_proj.fromWgs84(drawPos), getSelMSB().buildStyle());
                    playingVideoMaker.setRotation((float)(360 - media.getVideoLocation().itemsList.get(position).angel)%360 );
                    m_vdsPolygon.add(playingVideoMaker);
                }
                // Only the first media with a matching id is handled. An unknown id changes
                // nothing on the map.
                break;
            }
        }

    }


    class CloudIconReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && null != configTaskTuban) {
                ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                // Both the changed ids and this tuban's request id are needed. Otherwise the
                // broadcast is ignored.
                if (!CollectionUtil.isEmpty(ids) && !TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                    cloudServiceRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                    //判断是否有这个requestId的记录
                    boolean check = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr);
                    if (check && CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())) {
                        //有，拿出所有的任务更新一下状态
                        for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                            for (String id : ids) {
                                // resetCloudIcon runs once for every stored service whose id was
                                // broadcast. The break only skips the rest of the ids for that
                                // service.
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
    class TaskChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag counts as an addition.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
