/*
 * Runs a startup device check: whether the device is rooted, has GPS and has an orientation
 * sensor. The three results are computed at once in initViews, and each row's spinner then plays
 * until its result is revealed. resultHandler reveals the rows in a fixed order at 500, 1000 and
 * 1500 ms and counts the handled messages. When all three are done, the device passes only if no
 * failing check made operateButton visible; on a pass it goes straight to LoginActivity, and
 * otherwise it shows the failure icon and the exit button.
 */
package com.garralin.cloudquery_leader_chq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;

/**
 * 功能检测页面
 */

public class DetectActivity extends Activity{
    private TextView quitButton;//退出检测
    private ImageView detectIcon;//检测图标

    private ImageView rootIcon;
    private TextView rootText;
    private ImageView gpsIcon;
    private TextView gpsText;
    private ImageView orientationIcon;
    private TextView orientationText;
    private TextView operateButton;

    /**
     * Filled once in initViews before the animations start, and read later by resultHandler.
     */
    private boolean isRooted;
    private boolean hasGps;
    private boolean hasOrientationSensor;

    private RotateAnimation rootAnimation;
    private RotateAnimation gpsAnimation;
    private RotateAnimation orientationAnimation;

    /**
     * Each handled result message adds one, and the final pass or fail decision runs once the
     * count reaches 3.
     */
    private int checkedCount=0;

    private void initViews(){
        quitButton=findViewById(R.id.activity_detect_quit);
        detectIcon=findViewById(R.id.activity_detect_iv);

        rootIcon=findViewById(R.id.activity_detect_root_iv);
        rootText=findViewById(R.id.activity_detect_root_tv);
        gpsIcon=findViewById(R.id.activity_detect_gps_iv);
        gpsText=findViewById(R.id.activity_detect_gps_tv);
        orientationIcon=findViewById(R.id.activity_detect_orientation_iv);
        orientationText=findViewById(R.id.activity_detect_orientation_tv);
        operateButton=findViewById(R.id.activity_detect_operate);

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetectActivity.this.finish();
            }
        });

        // Only the exact text "开始使用" leads to LoginActivity. Any other text, such as "退出" set by a
        // failed check, just closes the page.
        operateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operateButton.getText().toString().equals("开始使用")){
                    startActivity(new Intent(DetectActivity.this, LoginActivity.class));
                }
                DetectActivity.this.finish();
            }
        });

        //检测手机是否ROOT、是否含有GPS设备、是否含有方向传感器
        isRooted= PhoneUtil.isRoot();
        hasGps=PhoneUtil.hasGPS(this);
        hasOrientationSensor=PhoneUtil.hasOrientationSensor(this);

        // The checks have already finished synchronously above, so the animations and delays only
        // stage how the results are shown.
        startRootAnimation();
        startGpsAnimation();
        startOrientationAnimation();
    }

    private  void startRootAnimation(){
        // The icon turns a full circle around its centre in 1500 ms, with one repeat, so it could
        // run for 3000 ms. The handler cancels it when its result arrives.
        rootAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin=new LinearInterpolator();
        rootAnimation.setInterpolator(lin);
        rootAnimation.setDuration(1500);//设置动画持续周期
        rootAnimation.setRepeatCount(1);//设置重复次数
        rootAnimation.setFillAfter(true);
        rootIcon.setAnimation(rootAnimation);

        // The delays of 500, 1000 and 1500 ms make the rows resolve in the order root, GPS,
        // orientation, one every half second.
        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultHandler.sendEmptyMessage(1);
            }
        }, 500);
    }

    private  void startGpsAnimation(){
        gpsAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin=new LinearInterpolator();
        gpsAnimation.setInterpolator(lin);
        gpsAnimation.setDuration(1500);//设置动画持续周期
        gpsAnimation.setRepeatCount(1);//设置重复次数
        gpsAnimation.setFillAfter(true);
        // The GPS and orientation spinners start 10 ms after the root spinner.
        gpsAnimation.setStartOffset(10);
        gpsIcon.setAnimation(gpsAnimation);

        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultHandler.sendEmptyMessage(2);
            }
        }, 1000);
    }

    private  void startOrientationAnimation(){
        orientationAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin=new LinearInterpolator();
        orientationAnimation.setInterpolator(lin);
        orientationAnimation.setDuration(1500);//设置动画持续周期
        orientationAnimation.setRepeatCount(1);//设置重复次数
        orientationAnimation.setFillAfter(true);
        orientationAnimation.setStartOffset(10);
        orientationIcon.setAnimation(orientationAnimation);

        resultHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resultHandler.sendEmptyMessage(3);
            }
        }, 1500);
    }
    /**
     * 等待检测结果,更新UI
     */
    private Handler resultHandler=new Handler(){
        // The Handler is created without an explicit Looper, so it binds to the thread that
        // constructs the activity, and the UI updates run there. Messages 1, 2 and 3 each reveal
        // one row. A failing row shows the fail icon, makes operateButton visible as "退出" and
        // cancels the spinners of rows not yet revealed.
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){//检测root
                checkedCount ++;
                rootAnimation.cancel();
                if(!isRooted){//未ROOT
                    rootIcon.setImageResource(R.drawable.icon_success);
                    rootText.setText("设备未ROOT");
                }else{//已ROOT
                    rootIcon.setImageResource(R.drawable.icon_fail);
                    rootText.setText("设备已ROOT");
                    // Cancelling the later animations does not remove their posted messages. The
                    // GPS and orientation rows are still filled in, and checkedCount still reaches
                    // 3.
                    gpsAnimation.cancel();
                    orientationAnimation.cancel();
                    operateButton.setVisibility(View.VISIBLE);
                    operateButton.setText("退出");
                    operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                    detectIcon.setImageResource(R.drawable.detect_fail);
                }
            }else if(msg.what==2){//检测GPS
                checkedCount ++;
                gpsAnimation.cancel();
                if(hasGps){//含有GPS
                    gpsIcon.setImageResource(R.drawable.icon_success);
                    gpsText.setText("具备GPS定位功能");
                }else{//不含GPS
                    gpsIcon.setImageResource(R.drawable.icon_fail);
                    gpsText.setText("不具备GPS定位功能");
                    orientationAnimation.cancel();
                    operateButton.setVisibility(View.VISIBLE);
                    operateButton.setText("退出");
                    operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                    detectIcon.setImageResource(R.drawable.detect_fail);
                }
            }else if(msg.what==3){//检测方向传感器
                checkedCount ++;
                orientationAnimation.cancel();
                if(hasOrientationSensor){//含有方向传感器
                    orientationText.setText("具备方向传感器");
                    orientationIcon.setImageResource(R.drawable.icon_success);
                }else{//不含方向传感器
                    orientationText.setText("不具备方向传感器");
                    orientationIcon.setImageResource(R.drawable.icon_fail);
                    operateButton.setVisibility(View.VISIBLE);
                    operateButton.setText("退出");
                    operateButton.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                    detectIcon.setImageResource(R.drawable.detect_fail);
                }
            }

            //三项检测都已完成
            if(checkedCount==3){
                // A visible button means at least one check failed. For example, on a rooted
                // device the button appears at 500 ms, and at 1500 ms the count is 3 but the
                // button is visible, so the failure icon stays instead of opening LoginActivity.
                if(operateButton.getVisibility()==View.GONE){//检测通过
                    detectIcon.setImageResource(R.drawable.detect_success);
                    startActivity(new Intent(DetectActivity.this, LoginActivity.class));
                    DetectActivity.this.finish();
                }else{//检测未通过
                    detectIcon.setImageResource(R.drawable.detect_fail);
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityCollector, paired with the removal in onDestroy.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_detect);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //页面关闭后不再处理未完成的检测结果
        resultHandler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }
}
