/*
 * Builds a focusable popup of full width whose text lists each key of the JSON object with its
 * value, one pair per line. The popup closes through its close view or a touch outside it.
 */
package com.garralin.cloudquery_leader_chq.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garralin.cloudquery_leader_chq.R;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 扫描“Tools:”二维码后弹出的工具信息窗口，逐行显示二维码中的键和值
 */
public class ToolsDialog extends PopupWindow {

    public ToolsDialog(Context context, JSONObject json) {
        super(LayoutInflater.from(context).inflate(R.layout.dialog_tools, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside touch, which PopupWindow needs on
        // some platform levels for outside taps to dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        StringBuilder text = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A newline goes only between pairs, so there is no trailing blank line;
            // {"a":1,"b":"x"} gives "a：1", a newline, then "b：x", in the order keys() returns
            // them.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(key).append("：").append(json.opt(key));
        }
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tools_content)).setText(text);
        view.findViewById(R.id.tools_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
