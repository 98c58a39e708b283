/*
 * Non-cancelable dialog that shows a name field and/or a phone field as the constructor asks. OK
 * stays blocked until every shown field has non-blank text. Then it writes just those values to
 * the "user" SharedPreferences and closes. An optional width ratio is applied when the dialog is
 * created.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.garralin.cloudquery_leader_chq.R;
import com.garralin.cloudquery_leader_chq.app.SurveyApp;

/**
 * 完善用户信息对话框：填写缺少的真实姓名和手机号码，保存到用户配置
 */
public class SizedDialog extends Dialog {
    private SurveyApp app;
    private boolean needRealName;
    private boolean needPhone;
    /**
     * Zero, the default, leaves the window width as the layout sets it.
     */
    private double widthRatio;

    public SizedDialog(Context context, SurveyApp app, boolean needRealName, boolean needPhone) {
        super(context);
        this.app = app;
        this.needRealName = needRealName;
        this.needPhone = needPhone;
        // Back and outside taps cannot close it, so OK with valid input is the only way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sized);
        // Read once in onCreate, so a ratio set after the first show is ignored; 0.8 on a
        // 1080-pixel screen gives 864.
        if (widthRatio > 0) {
            getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final EditText rname = findViewById(R.id.dialog_sized_rname);
        final EditText phone = findViewById(R.id.dialog_sized_phone);
        rname.setVisibility(needRealName ? View.VISIBLE : View.GONE);
        phone.setVisibility(needPhone ? View.VISIBLE : View.GONE);
        findViewById(R.id.dialog_sized_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = rname.getText().toString().trim();
                String tel = phone.getText().toString().trim();
                // Values are trimmed first, so a field of only spaces counts as empty; hidden
                // fields are never checked.
                if ((needRealName && TextUtils.isEmpty(name)) || (needPhone && TextUtils.isEmpty(tel))) {
                    Toast.makeText(getContext(), "请填写完整信息！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the requested keys are written, so an existing value for the other key is
                // left as it was.
                SharedPreferences.Editor editor = app.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                if (needRealName) {
                    editor.putString("rname", name);
                }
                if (needPhone) {
                    editor.putString("phone_num", tel);
                }
                // apply writes to disk in the background; the new values are visible to readers of
                // the same preferences at once.
                editor.apply();
                dismiss();
            }
        });
    }

    /**
     * 宽度占屏幕宽度的比例，在 show() 之前调用
     */
    public void setWidthRatio(double widthRatio) {
        this.widthRatio = widthRatio;
    }
}
