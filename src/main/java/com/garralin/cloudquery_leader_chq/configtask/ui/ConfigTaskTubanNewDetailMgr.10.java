package com.garralin.cloudquery_leader_chq.configtask.ui;
import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.permission.annotation.Permission;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.DensityUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置化任务详情:图斑tab页详情界面
 */
public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private RegionEntity chosenRegion;
    private ConfigTaskTuban configTaskTuban;
    private ViewGroup snapDetailLayout;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private Projection m_proj;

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
                    // The first field named f_ismycreate decides the result, and later duplicates
                    // are ignored.
                    if(filed.f_fieldname.equals("f_ismycreate")){
                        // Only a value of exactly 1 counts as created by the current user. The
                        // value is cast to Integer, so it must be an Integer and must not be null.
                        return ((Integer)filed.getValue()).intValue()==1;
                    }
                }
            }
        }
        // A null tuban, an empty field list or no f_ismycreate field all give false.
        return false;
    }

    public String getTubanId(){
        // Null when no f_id entry exists.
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
        boolean isJump = false;
        if (chosenRegion != null) {
            MapBounds userRegionMapBounds = null;
            // A zero in any bound is read as "no extent", and the centre point is used instead.
            if (chosenRegion.getXmin() != 0
                    && chosenRegion.getXmax() != 0
                    && chosenRegion.getYmin() != 0
                    && chosenRegion.getYmax() != 0) {
                //区域范围转为地图投影坐标后定位
                MapPos minPos;
                MapPos maxPos;
                // On a GCJ-02 base map, the WGS84 region coordinates are shifted first so they
                // line up with the tiles.
                if(mApp.is_gcj02){
                    minPos = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    maxPos = m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                }else{
                    minPos = m_proj.fromWgs84(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    maxPos = m_proj.fromWgs84(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                userRegionMapBounds = new MapBounds(minPos, maxPos);
                // The fit area starts below the status bar so the region is not drawn underneath
                // it.
                ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds sb = new ScreenBounds(sp1, sp2);
                ((MainActivity) mContext).getMapView().moveToFitBounds(userRegionMapBounds, sb, false, .5f);
                isJump = true;
            } else {
                // Falls back to centring on the point at zoom 14 when both lat and lon are
                // nonzero.
                if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                    ((MainActivity) mContext).getMapView().setZoom(14, .5f);
                    if(mApp.is_gcj02){
                        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon())), .5f);
                    }else{
                        // GeoPoint takes microdegrees, so 39.9123456 becomes 39912345; the int
                        // cast drops any finer digits.
                        GeoPoint geoPoint = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
                        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), .5f);
                    }
                    isJump = true;
                }
            }
        }
        // True only when the map was actually moved.
        return isJump;
    }
}
