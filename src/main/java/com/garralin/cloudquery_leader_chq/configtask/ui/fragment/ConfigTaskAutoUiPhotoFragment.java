/*
 * Photo tab of the tuban detail page: a three-column grid of the tuban's media, read from the task
 * database or taken from the given online list, with a viewer for one item. Tapping an item hides
 * the grid, shows the image larger and asks the current detail page to highlight that item's arrow
 * and show its bottom buttons; onBackPhotoClick reverses this. Delete and save act on the viewed
 * item, update the media table, set isChange, reload the list and return to the grid. loadMedias
 * and dataManager rely on the task and tuban stored by the parameterised constructor.
 */
package com.garralin.cloudquery_leader_chq.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.MainActivity;
import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.net.download.DownloadMgr;
import com.garralin.cloudquery_leader_chq.util.FileUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;
import com.wenld.multitypeadapter.CommonAdapter;
import com.wenld.multitypeadapter.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图斑的照片页：列出图斑库中该图斑的媒体（在线预览时为传入的媒体），点开一项查看，
 * 查看时页面底部的删除、保存（下载到本机）、返回按钮作用于该项
 */
public class ConfigTaskAutoUiPhotoFragment extends BasePhotoFragment {
    private ScrollLayout scrollLayout;
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;
    private boolean isOnlinePreview;
    private List<Media> onlineMedias;
    /**
     * The same list instance is given to the adapter; loadMedias clears and refills it.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Media currently open in the viewer, or null while the grid is showing; delete and save do
     * nothing when it is null.
     */
    private Media viewing;
    private RecyclerView list;
    private TextView empty;
    private View viewer;
    private ImageView viewerImage;
    private TextView viewerName;
    private CommonAdapter<Media> adapter;

    public ConfigTaskAutoUiPhotoFragment() {
    }

    @SuppressLint("ValidFragment")
    public ConfigTaskAutoUiPhotoFragment(SurveyApp app, ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban,
                                         boolean isOnlinePreview, List<Media> onlineMedias) {
        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        this.isOnlinePreview = isOnlinePreview;
        this.onlineMedias = onlineMedias;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_config_task_photo, container, false);
        list = root.findViewById(R.id.photo_list);
        empty = root.findViewById(R.id.photo_empty);
        viewer = root.findViewById(R.id.photo_viewer);
        viewerImage = root.findViewById(R.id.photo_viewer_img);
        viewerName = root.findViewById(R.id.photo_viewer_name);
        list.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new CommonAdapter<Media>(getContext(), Media.class, R.layout.item_config_task_photo) {
            @Override
            protected void convert(ViewHolder holder, final Media media, int position) {
                ((TextView) holder.getView(R.id.photo_item_name)).setText(typeName(media));
                ((ImageView) holder.getView(R.id.photo_item_img)).setImageBitmap(decode(media.getLocalPath(), 200));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view(media);
                    }
                });
            }
        };
        adapter.setItems(medias);
        list.setAdapter(adapter);
        // 列表不在顶部时由列表滚动，不拖动面板
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollLayout.setEnable(!recyclerView.canScrollVertically(-1));
            }
        });
        loadMedias();
        return root;
    }

    private void loadMedias() {
        medias.clear();
        // Online preview uses only the list passed in. Otherwise, media rows whose f_galleryid
        // equals the tuban fid are read newest first, and a null result leaves the list empty.
        if (isOnlinePreview) {
            if (onlineMedias != null) {
                medias.addAll(onlineMedias);
            }
        } else {
            List<Media> local = dataManager().selectMedias("f_galleryid = ?", new String[]{tuban.getFid()}, "order by f_time desc", null, new StringBuffer());
            if (local != null) {
                medias.addAll(local);
            }
        }
        // Before onCreateView the adapter is null: the data list is still filled, but the grid and
        // the empty view are not updated.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            empty.setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private ConfigTaskDataManager dataManager() {
        // A task with an empty f_childid uses its own table name as the database file name, and a
        // child task uses parentobjDbName; for example, f_tablename t1 opens
        // CONFIG_TASK_PATH/t1.db.
        String db = TextUtils.isEmpty(taskInfo.f_childid) ? taskInfo.f_tablename : taskInfo.parentobjDbName;
        return ConfigTaskDataManagerFactory.getConfigTaskDataManager(getContext(),
                SurveyApp.CONFIG_TASK_PATH + File.separator + db + ".db", taskInfo.f_tablename);
    }

    private static String typeName(Media media) {
        switch (media.getType()) {
            case 1:
                return "照片";
            case 2:
                return "视频";
            case 3:
                return "录音";
            case 6:
                return "草图";
            default:
                return "媒体";
        }
    }

    // 按 maxSize 缩小解码，文件不存在时为 null
    private static Bitmap decode(String path, int maxSize) {
        if (!hasFile(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The first decode reads only the size. The sample size is the longer side divided by
        // maxSize in integer division, at least 1; a 4000x3000 image with maxSize 200 gives 20,
        // which the decoder may round down to a power of two.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static boolean hasFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    // 查看一项：地图上突出它的方向箭头，显示底部按钮
    private void view(Media media) {
        viewing = media;
        viewerImage.setImageBitmap(decode(media.getLocalPath(), 1024));
        viewerName.setText(typeName(media) + " " + media.getTime());
        viewer.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        ConfigTaskTubanNewDetailMgr mgr = detailMgr();
        if (mgr != null) {
            mgr.setArrowMSEL(media.getId());
            // The second flag is true only outside online preview when the local file is missing
            // and a download URL exists, the same conditions onSavePhotoClick needs.
            mgr.setBottomActionVisiable(!isOnlinePreview, !isOnlinePreview && !hasFile(media.getLocalPath())
                    && !TextUtils.isEmpty(media.getDownloadUrl()));
            mgr.setSnapSaveBtVisiable(false);
        }
    }

    // 本页所在的详情页即当前页面
    private ConfigTaskTubanNewDetailMgr detailMgr() {
        // Returns null when the current page is not a detail page, and callers then skip the map
        // and button updates.
        BaseDetailMgr mgr = ((MainActivity) getActivity()).pageManager.getCurrentMgr();
        return mgr instanceof ConfigTaskTubanNewDetailMgr ? (ConfigTaskTubanNewDetailMgr) mgr : null;
    }

    public void setTuban(ConfigTaskTuban tuban) {
        this.tuban = tuban;
    }

    // 从云端同步媒体后重新载入列表
    public void zoomCloudMedia(boolean reload) {
        // Always returns the viewer to the grid, reloading first only when reload is true.
        if (reload) {
            loadMedias();
        }
        onBackPhotoClick();
    }

    @Override
    public void onDelPhotoClick() {
        if (viewing == null) {
            return;
        }
        // Deletes the database row by id first, then the local file if it exists, and finally asks
        // the detail page to redraw its layer.
        dataManager().deleteMedia("f_id = ?", new String[]{viewing.getId()});
        if (hasFile(viewing.getLocalPath())) {
            FileUtil.deleteFile(viewing.getLocalPath());
        }
        isChange = true;
        loadMedias();
        onBackPhotoClick();
        ConfigTaskTubanNewDetailMgr mgr = detailMgr();
        if (mgr != null) {
            mgr.refreshLayerDatas(false);
        }
    }

    /**
     * 把查看中的媒体从其下载地址保存到本机：GALLERY_DIR_PATH/图斑 id/ 下，并记入媒体表
     */
    @Override
    public void onSavePhotoClick() {
        if (viewing == null || TextUtils.isEmpty(viewing.getDownloadUrl())) {
            return;
        }
        // The media, folder and file name are captured before the background job, because viewing
        // can change or become null during the download. The file is named after the id plus the
        // URL's file name, so id m1 with a URL ending in a.jpg is saved as m1_a.jpg under
        // GALLERY_DIR_PATH/<fid>.
        final Media media = viewing;
        final String dir = SurveyApp.GALLERY_DIR_PATH + File.separator + tuban.getFid();
        final String name = media.getId() + "_" + FileUtil.getFileName(media.getDownloadUrl());
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final StringBuffer err = new StringBuffer();
                // The download and the database update run off the main thread, and the local path
                // is stored only on success. The result is reported on the UI thread, where a
                // failure shows the download error and leaves the viewer open.
                final boolean ok = DownloadMgr.getInstance().downloadFile(media.getDownloadUrl(), dir, name, err);
                if (ok) {
                    media.setLocalPath(dir + File.separator + name);
                    dataManager().updateMedia(media, "f_id = ?", new String[]{media.getId()});
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok) {
                            ToastUtil.showMsg(getContext(), err.toString());
                            return;
                        }
                        isChange = true;
                        ToastUtil.showMsg(getContext(), "已保存");
                        loadMedias();
                        onBackPhotoClick();
                    }
                });
            }
        });
    }

    @Override
    public void onBackPhotoClick() {
        // viewing is cleared even when the views do not exist yet, so a call before onCreateView
        // only resets the selection.
        viewing = null;
        if (viewer == null) {
            return;
        }
        viewer.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        ConfigTaskTubanNewDetailMgr mgr = detailMgr();
        if (mgr != null) {
            mgr.setArrowMSEL("");
            mgr.setSnapSaveBtVisiable(true);
        }
    }
}
