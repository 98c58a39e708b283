package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.GeoBound;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Gallery;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.location.LocateHelper;
import com.garralin.cloudquery_leader_chq.location.LocationOverlay;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.GCJ02Util;
import com.garralin.cloudquery_leader_chq.util.GpsUtils;
import com.garralin.cloudquery_leader_chq.util.MapUtil;
import com.garralin.cloudquery_leader_chq.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.styles.MarkerStyleBuilder;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private boolean isTaskTemplate3 = false;
    /**
     * Only one of these two maps is consulted, chosen by isTaskTemplate3.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<>();

    private ConfigTaskDataManager dataManager;
    private boolean mIsOnlinePreview;

    private GpsUtils mGpsUtils;
    /**
     * Returns true as soon as any tab fragment reports a change. Only the map that matches
     * isTaskTemplate3 is checked, and an empty map counts as unchanged.
     */
    private boolean checkTabFrgsChange() {
        if (isTaskTemplate3) {
            if (tabFragment3s.size() != 0) {
                for (String key : tabFragment3s.keySet()) {
                    boolean b = tabFragment3s.get(key).checkChange();
                    if (b) return true;
                }
            } else return false;
        } else {
            if (tabFragments.size() != 0) {
                for (String key : tabFragments.keySet()) {
                    boolean b = tabFragments.get(key).checkChange();
                    if (b) return true;
                }
            } else return false;
        }
        return false;
    }


    /**
     * Picks the work area in this order: the one whose code equals the tuban's f_xzqdm, then the
     * one whose bounds contain the current location, then the first entry. chosenRegion is not
     * reset first, so a region chosen earlier is kept when nothing new matches.
     */
    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) return;

        String fieldValue = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                // String.valueOf turns a null value into the text "null", and that text is passed
                // to StringUtil.getString together with "".
                fieldValue = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }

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
                // Status values 3 and 1 leave lon and lat at 0, so the bounds search below is
                // skipped.
                if (status.get() == 3) {
                } else if (status.get() == 1) {
                } else {
                    GeoPoint currentGeoLoc = myLocationOverlay.getMyLocation();
                    // A zero latitude or longitude in E6 is treated as having no location fix.
                    if (currentGeoLoc != null && (currentGeoLoc.getLatitudeE6() != 0 && currentGeoLoc.getLongitudeE6() != 0)) {
                        MapPos wgsPt = PubDef.GeoPointToMapPos84(
                                mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(currentGeoLoc) : currentGeoLoc);
                        lon = wgsPt.getX();
                        lat = wgsPt.getY();
                    }
                }
            }
            // Zero is the "no fix" marker here, so only positive coordinates are tested against
            // the work area bounds.
            if (lon > 0 && lat > 0) {
                for (RegionEntity entity : workAreaList) {
                    // The comparisons are strict, so a point lying exactly on a bound edge does
                    // not match that area.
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

    private void deleteDrawScreenShot() {
        // Deletes only the media rows of this tuban's f_id whose f_type is 6.
        String[] parametes = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia("f_galleryid=? and f_type = ?", parametes);
    }

    /**
     * Zooms to the combined points of shape and shape1. If both are empty it falls back to the
     * positions of type 1 media. Returns false when there is nothing to zoom to.
     */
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
                    // Degrees are scaled to E6 integers and truncated, latitude first. For
                    // example, 30.1234567 becomes 30123456.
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

    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        // Only the centre marker sets an anchor point; the arrow styles keep the default.
        markerStyleBuilder.setAnchorPoint(0, 0);
        return markerStyleBuilder;
    }

    private ProgressDialog mProgressDialog;

    /**
     * 获取图斑的中心经纬度
     */
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint point = new PubDef.GwPoint();
        // f_shape1 takes precedence over f_shape whenever it is non-empty.
        ArrayList<GeoPoint> list = MapUtil.getGeoPointList(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1"));//目标电子围栏
        if (list == null) {
            // With no shape, the centre is the first type 1 media. Online preview reads the
            // in-memory list and otherwise the local database. If no such media exists, the point
            // keeps its initial values.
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
            // Falls back to the mean of the vertices in E6 units. For example, latitudes 30000000
            // and 30000010 average to 30000005, which gives 30.000005.
            if (geoBound != null && geoBound.mGeoCenter != null) {
                point = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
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


    private LocationOverlay myLocationOverlay;

    private void getCloudTaskInfo(boolean includeShareField, boolean includeUnShareField) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        // The dialog is created once and reused for later calls.
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        // The cloud request runs on a worker thread. All field updates and UI work are posted back
        // to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                boolean success = mApp.getSurveyLogic().getCloudTaskInfo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"), null, map, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (success) {
                            if (!map.isEmpty()) {

                                boolean isAllEmpty = true;
                                boolean isInnerOnlyEmpty = true;
                                boolean isOuterOnlyEmpty = true;
                                Set<String> keys = map.keySet();
                                label:
                                for (String key : keys) {
                                    // f_ismy and f_status never count toward emptiness and are
                                    // never written into the fields.
                                    if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                    for (TaskField field : configTaskTuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(key)) {
                                            // A non-zero f_fieldinneroutersys is read as flags: 1,
                                            // 3, 5 and 7 mark an inner field, and 2, 3, 6 and 7
                                            // mark an outer field. With 0, f_isoutwork == 1 means
                                            // outer and anything else means inner. If both include
                                            // flags are set, every field qualifies. With only
                                            // includeShareField, inner fields qualify. Otherwise
                                            // outer fields qualify.
                                            if (field.f_fieldinneroutersys != 0 ? (includeShareField && includeUnShareField || (includeShareField ? (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7) : (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7))) : (includeShareField && includeUnShareField || (includeShareField ? field.f_isoutwork != 1 : field.f_isoutwork == 1))) {
                                                if (!TextUtils.isEmpty(map.get(key))) {
                                                    isAllEmpty = false;
                                                    break label;
                                                }
                                            }
                                            // Only the first field with a matching name is
                                            // considered for each key.
                                            break;
                                        }
                                    }
                                }
                                // When both groups are requested, these passes record whether the
                                // cloud has any value for inner fields and for outer fields. A
                                // group with no cloud values is then left untouched locally.
                                if (includeShareField && includeUnShareField) {
                                    label2:
                                    for (String key : keys) {
                                        if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                        for (TaskField field : configTaskTuban.getTaskFields()) {
                                            if (field.f_fieldname.equals(key)) {
                                                if ((field.f_fieldinneroutersys != 0 ? (field.f_fieldinneroutersys == 1 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 5 || field.f_fieldinneroutersys == 7) : (field.f_isoutwork != 1))) {
                                                    if (!TextUtils.isEmpty(map.get(key))) {
                                                        isInnerOnlyEmpty = false;
                                                        break label2;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    label3:
                                    for (String key : keys) {
                                        if (key.equals("f_ismy") || key.equals("f_status")) continue;
                                        for (TaskField field : configTaskTuban.getTaskFields()) {
                                            if (field.f_fieldname.equals(key)) {
                                                if ((field.f_fieldinneroutersys != 0 ? (field.f_fieldinneroutersys == 2 || field.f_fieldinneroutersys == 3 || field.f_fieldinneroutersys == 6 || field.f_fieldinneroutersys == 7) : (field.f_isoutwork == 1))) {
                                                    if (!TextUtils.isEmpty(map.get(key))) {
                                                        isOuterOnlyEmpty = false;
                                                        break label3;
                                                    }
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                // The method returns before any field or the database is changed.
                                // The dialog has already been dismissed.
                                if (isAllEmpty) {
                                    ToastUtil.showMsgInCenterLong(mContext, "云端无信息");
                                    return;
                                }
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
                                                    // A field that is both inner and outer (3 or 7) is
                                                    // skipped only when both groups came back empty. A
                                                    // single-group field is skipped when its own group
                                                    // is empty.
                                                    if (isInner && isOuter) {
                                                        if (isInnerOnlyEmpty && isOuterOnlyEmpty) {
                                                            continue;
                                                        }
                                                    } else if (isInnerOnlyEmpty && isInner || isOuterOnlyEmpty && isOuter) {
                                                        continue;
                                                    }
                                                }
                                                // Empty cloud values are stored as "" for text types
                                                // and 0 for numeric types, never as null. Unknown
                                                // types are stored as text.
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
                                // The list, map and tabs are refreshed only after the local
                                // database update succeeds. Otherwise the accumulated error text
                                // is shown.
                                if (dataManager.updateData(configTaskTuban, "f_id=?", new String[]{tuBanKeyValue.get("f_id")})) {
                                    refreshListDatas();
                                    // Inner field data drives the map. The polygon layer is
                                    // cleared before it is redrawn, and if zooming to the shape
                                    // fails the view falls back to locate(false).
                                    if (includeShareField) {
                                        m_vdsPolygon.clear();
                                        showLayerData();
                                        if (!focusAndZoomToGalleryShape()) {
                                            locate(false);
                                        }
                                    }
                                    if (includeUnShareField) {

                                    }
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

    /**
     * Builds a one-key JSON object named by analyze mode 1 that holds dat. If put fails, the
     * object is still returned as it stands.
     */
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

    /**
     * A field is visible only if some group entry has the same f_filedname and f_visible == 1. A
     * null or empty infos list means not visible.
     */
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
     * This buffer is shared by the database and cloud calls, including the worker thread, and its
     * text is shown in the failure toasts.
     */
    private StringBuffer error = new StringBuffer();
    private List<Media> medias = new ArrayList<>();

    private LocalVectorDataSource m_vdsPolygon = null;
    private ConfigTaskInfo taskInfo;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    //图斑基本信息
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private ConfigTaskTuban configTaskTuban;
    private RegionEntity chosenRegion;

}
