/*
 * Checks the entered name and password, then runs the login call on a worker thread. Back on the
 * UI thread it either shows the error or saves the session and moves on to AppChoiceActivity. On
 * start, the last login name is restored from the "user" preferences, and a userIsExist extra
 * shows a signed-in-elsewhere notice. On success the preferences, the area list and the
 * application's login flags are all updated before this activity finishes.
 */
package com.garralin.cloudquery_leader_chq;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.app.Common;
import com.garralin.cloudquery_leader_chq.app.PubDef;
import com.garralin.cloudquery_leader_chq.util.ActivityCollector;
import com.garralin.cloudquery_leader_chq.util.PhoneUtil;
import com.garralin.cloudquery_leader_chq.util.ThreadUtil;
import com.garralin.cloudquery_leader_chq.util.UpdateApkUtil;

import java.util.ArrayList;

/**
 * 登录页面：用户名密码登录，成功后保存登录信息并进入应用选择页面
 */
public class LoginActivity extends BaseActivity {
    private EditText nameEdit;
    private EditText passwordEdit;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActivityCollector.addActivity(this);
        setTitle("登录");
        nameEdit = findViewById(R.id.login_name);
        passwordEdit = findViewById(R.id.login_password);
        errorText = findViewById(R.id.login_error);
        // This is the same preferences file that loginSucceed writes, so the name field is
        // prefilled with the last successful login name.
        SharedPreferences userPrefs = getSharedPreferences("user", Context.MODE_PRIVATE);
        nameEdit.setText(userPrefs.getString("loginname", ""));
        if (getIntent().getBooleanExtra("userIsExist", false)) {
            errorText.setText("该账号已在其他设备登录，请重新登录");
        }
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final PubDef.GwLoginInfo loginInfo = new PubDef.GwLoginInfo();
        loginInfo.longMode = 0;
        // Only the name is trimmed; the password is sent exactly as typed, spaces included.
        loginInfo.loginName = nameEdit.getText().toString().trim();
        loginInfo.passWord = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(loginInfo.loginName)) {
            errorText.setText("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(loginInfo.passWord)) {
            errorText.setText("请输入密码");
            return;
        }
        // Clears any earlier message, including the signed-in-elsewhere notice, before the request
        // starts.
        errorText.setText("");
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // These final locals are passed to the login call and read afterwards by the
                // UI-thread runnable. Whatever the call leaves in them is what gets shown or
                // stored.
                final StringBuffer err = new StringBuffer();
                final ArrayList<PubDef.AreaEntity> areaList = new ArrayList<>();
                // This call runs on the worker thread. Views are touched only in the runnable
                // posted back to the UI thread below, as Android requires.
                final boolean ok = app.getSurveyLogic().login(UpdateApkUtil.getVersionName(mContext), app, loginInfo,
                        PhoneUtil.getIMEI(mContext), PhoneUtil.getMyUUID(mContext), null, areaList, app.getMyAccount(), err);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            loginSucceed(loginInfo, areaList);
                        } else {
                            // 错误码"2"即用户名或密码错误，其余显示服务器给出的原因
                            errorText.setText("2".equals(err.toString()) ? "用户名或密码错误" : err.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the typed credentials together with the account fields the login call left on the
     * application object.
     */
    private void loginSucceed(PubDef.GwLoginInfo loginInfo, ArrayList<PubDef.AreaEntity> areaList) {
        SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        editor.putInt("loginmode_2.13", 0);
        editor.putString("loginname", loginInfo.loginName);
        editor.putString("password", loginInfo.passWord);
        editor.putString("login_token", app.getMyAccount().token);
        editor.putString("userId", app.getUserID());
        editor.putString("login_tel", loginInfo.tel);
        editor.putString("phone_num", loginInfo.tel);
        editor.putString("rname", app.getUserName());
        editor.putString("productid", Common.PRODUCT_ID);
        editor.putFloat("lat", app.getMyAccount().dCenterLat);
        editor.putFloat("lon", app.getMyAccount().dCenterLon);
        // commit writes synchronously, so the values are on disk before the next activity starts.
        editor.commit();
        app.setAreaList(areaList);
        // The flags are set only after the preferences are committed and the area list is stored.
        app.setOnlineLogin(true);
        app.setLogin(true);
        startActivity(new Intent(this, AppChoiceActivity.class));
        // Finishing removes the login screen from the back stack, so pressing back in
        // AppChoiceActivity does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
