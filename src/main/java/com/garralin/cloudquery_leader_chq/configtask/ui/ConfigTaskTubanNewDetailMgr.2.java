package com.garralin.cloudquery_leader_chq.configtask.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader_chq.BaseDetailMgr;
import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader_chq.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab2Fragment;
import com.garralin.cloudquery_leader_chq.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader_chq.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader_chq.gallery.bean.Media;
import com.garralin.cloudquery_leader_chq.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader_chq.util.CollectionUtil;
import com.garralin.cloudquery_leader_chq.util.RxJavaUtil;
import com.garralin.cloudquery_leader_chq.util.StringUtil;
import com.garralin.cloudquery_leader_chq.util.ToastUtil;
import com.garralin.cloudquery_leader_chq.view.ConfirmDialog;
import com.garralin.cloudquery_leader_chq.widget.scroll.ScrollLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigTaskTubanNewDetailMgr extends BaseDetailMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ScrollLayout scrollLayout;
    private ImageView ivSync;
    private LinearLayout photoSnapDetail;
    private LinearLayout jtSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;

    private LinearLayout task_detail_video_ll;

    private boolean isNewAdd;
    private BasePhotoFragment photoFragment;
    private boolean isNeedSave;
    private boolean drawChange;
    /**
     * Shared by media queries, the audio insert and the share cancel, which read or append to it.
     */
    private StringBuffer error = new StringBuffer();
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ImageView backSnapDetail;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private View dikuaiImg;
    private LinearLayout tab2;
    private LinearLayout tabChid;
    private boolean isTaskTemplate3 = false;//维护的配置任务是否是第三套模板界面
    /**
     * Keys are tab names; recorded audio is routed by showAudioTabName into this map or
     * tabFragment3s.
     */
    private Map<String, ConfigTaskTab2Fragment> tabFragments = new Hashtable<>();// 存放图斑的fragment
    private Map<String, ConfigTaskTab3Fragment> tabFragment3s = new Hashtable<>();// 存放图斑的fragment3
    private AudioRecordButton audioRecordBt;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;
    private String mChatMsgId;
    private ProgressDialog mProgress;
    private ProgressDialog mProgressDialog;
    private String mShareId;
    private boolean plotAreaChange;
    private ConfigTaskInfo taskInfo;
    private LinearLayout task_2_task;
    private View view_draw;
    private StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private String showAudioTabName = "";


    /**
     * Runs when leaving the detail view. A new record with no drawn shape must be confirmed and
     * deleted first. Otherwise, if anything changed, the record is saved, its f_status is worked
     * out again, and it is inserted or updated before going back.
     */
    private void backChildBtnClick() {
        // 新增且未勾绘地块范围时，确认后删除此次新增的图斑
        if (isNewAdd) {
            // A shape counts as drawn if either f_shape or f_shape1 has text.
            boolean isNoGeo = TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));
            if (isNoGeo) {

                String str1 = "zjd".equals(taskInfo.f_remark) ? "未确定【宗地类型】和【宗地位置】，返回将删除此次新增的宗地，是否继续?"
                        : "未勾绘【地块范围】，返回将删除此次新增的地块，是否继续?";
                final ConfirmDialog dialog = new ConfirmDialog(mContext, null, str1, 2);
                dialog.setButtonText("否", "是");
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(ConfirmDialog myDialog) {
                        dialog.dismiss();
                        dataManager.deleteData(" f_id  = ? ", new String[]{tuBanKeyValue.get("f_id")});// 删除图斑
                        viewBack();
                    }

                    @Override
                    public void onCancel(ConfirmDialog myDialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setDialogSize(0.95, 0.28);
                // Return here so viewBack only runs from the confirm button; cancelling keeps the
                // user on this view with the record kept.
                return;
            }
        }

        // Nothing is written unless isNeedSave is set and at least one of the four change sources
        // reports a change; otherwise the method goes straight to viewBack.
        if (isNeedSave
                && (photoFragment.checkChange() || plotAreaChange || drawChange || checkTabFrgsChange())) {
            if (checkChangeChildTaskTubenFragment != null)
                checkChangeChildTaskTubenFragment.setCheckChange(true);

            saveConfigTuBan();

            photoFragment.resetChange();


            String selection;
            String[] selectionArgs;
            // For zjd only media whose f_typetype is 201, 204 or 205 count toward hasPhoto; other
            // tasks count every media row of this record.
            if ("zjd".equals(taskInfo.f_remark)) {// 宅基地只统计指定类型的媒体
                selection = "f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)";
                selectionArgs = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(201), String.valueOf(204), String.valueOf(205)};
            } else {
                selection = "f_galleryid=?";
                selectionArgs = new String[]{tuBanKeyValue.get("f_id")};
            }
            boolean hasPhoto = CollectionUtil.isNotEmpty(dataManager.selectMedias(selection, selectionArgs, "order by f_time desc", null, error));
            boolean hasShape = true;
            // For zjd a location exists only when both f_lon and f_lat parse above 0. A missing or
            // unparsable value falls back to 0, so it also counts as no location.
            if ("zjd".equals(taskInfo.f_remark)) {
                //宅基地判断是否有经纬度
                hasShape = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0;
            } else {
                hasShape = !(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));
            }

            // Complete means at least one counted media item, a shape or location, and all
            // required fields filled.
            boolean flagComplete = hasPhoto && hasShape && isAllNotNullableFieldHasValue();
            if (flagComplete) { // 采集完成
                // 状态确定
                if (String.valueOf(4).equals(tuBanKeyValue.get("f_status"))) {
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

                // Set when a required text field is empty. It then overrides the status chosen
                // above with 6.
                boolean flag = false;
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    // Records created by this user also require f_isbase fields; other records
                    // require only f_isoutwork fields.
                    boolean f_ismycreate = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");

                    if (taskField.f_nullable == 0
                            && (f_ismycreate ? taskField.f_isoutwork == 1 || taskField.f_isbase == 1
                            : taskField.f_isoutwork == 1) // 必填字段
                    ) {
                        // Only varchar and text fields are checked for emptiness; required fields
                        // of other types never set the flag. The break inside the case leaves only
                        // the switch, so the loop goes on.
                        switch (taskField.f_fieldtype) {
                            case "varchar":
                            case "text":
                                // String.valueOf turns a null value into the text "null", which is
                                // passed to StringUtil.getString along with "null" and "".
                                if (TextUtils.isEmpty(StringUtil.getString(String.valueOf(taskField.getValue()), "null", ""))) {
                                    flag = true;
                                    break;
                                }
                        }
                    } else {
                        // 非必填字段中 f_sfydjzl 也须有值
                        if (taskField.f_fieldname.equals("f_sfydjzl")
                                && TextUtils.isEmpty(StringUtil.getString(String.valueOf(taskField.getValue()), "null", ""))) {
                            flag = true;
                            // This break ends the whole field loop, because one empty f_sfydjzl is
                            // enough to set the flag.
                            break;
                        }
                    }
                }
                if (flag) {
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
            // In mode 2 an f_ismy of 0 is raised to 1 before writing. The cast expects the value
            // to be an Integer.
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
                if (!dataManager.insertData(configTaskTuban, strErr)) {
                    ToastUtil.showMsg(mContext, strErr.toString());
                }
            } else {
                dataManager.updateData(configTaskTuban, "f_id =? ",
                        new String[]{tuBanKeyValue.get("f_id")});
            }
        }
        viewBack();
    }


    /**
     * Wires all click, touch and recording listeners; each view field must already be bound.
     */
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
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 键盘隐藏
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);//强制隐藏键盘
                // Focus is cleared from an EditText before showing the sync tip, after the
                // keyboard has been hidden.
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
        checkAudioRecordPermission();
        // 点击录音时判断是否有录音权限
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            // Re-reads the RECORD_AUDIO grant on every touch and copies it into the button.
            // Returning false lets the button handle the touch itself.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //判断是否动态赋予用户的相关权限
                Boolean isRecordSwitch = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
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
                // Scrolling is off while recording so finger movement stays with the record
                // button; it is switched back on in onStopRecord.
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

                // A finished recording is ignored when no audio tab is selected.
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

                            // MediaPlayer.create returns null when the file can't be opened; that
                            // case is reported through onError.
                            MediaPlayer mp = MediaPlayer.create(mContext,
                                    Uri.parse(path));
                            if (mp != null) {
                                int duration = mp.getDuration();
                                mp.release();
                                // Duration is in milliseconds and truncated to whole seconds, with
                                // a minimum of 1. For example, 2500 ms gives 2 and 800 ms gives 0,
                                // stored as 1.
                                int length = duration / 1000;
                                int times = length == 0 ? 1 : length;

                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(path);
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

                            // The media row is written before it is handed to the tab fragment. If
                            // no fragment is stored under showAudioTabName, the saved audio is not
                            // added to any tab.
                            boolean rest = dataManager.insertMedia(media, error);
                            if (!rest) {
                                Toast.makeText(mContext,
                                        "保存语音失败：" + error.toString(),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                if (isTaskTemplate3) {
                                    // Template 3 keeps its fragments in a separate map, so the
                                    // lookup must use the map that matches isTaskTemplate3.
                                    ConfigTaskTab3Fragment rooms = tabFragment3s.get(showAudioTabName);
                                    if (rooms != null) {
                                        rooms.addAudio(media);
                                    }
                                } else {
                                    ConfigTaskTab2Fragment rooms = tabFragments.get(showAudioTabName);
                                    if (rooms != null) {
                                        rooms.addAudio(media);
                                    }
                                }

                            }
                        }
                    }, new Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) {

                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });


                }
            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                hiddenLayout();
                mUiMgr.getTaskToTaskMgr().showLayout(taskInfo, configTaskTuban);
            }
        });
    }

    // 取消我的分享任务
    private void cancelMyShareTask(final String id) {

        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "任务分享id为空");
        } else {
            // The dialog is created once and reused on later calls.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);
            }
            mProgressDialog.setMessage("数据获取中...");
            mProgressDialog.show();
            Observable.create(new ObservableOnSubscribe<String>() {

                @Override
                public void subscribe(ObservableEmitter<String> subscriber) {

                    // error is the same buffer used for media queries and audio inserts; its text
                    // becomes the failure message.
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
                    // After a successful cancel, the follow-up step uses mChatMsgId rather than
                    // the share id.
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


    class TaskChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the extra is missing it counts as an add; taskIds is only read for removals.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
            }
        }
    }
}
