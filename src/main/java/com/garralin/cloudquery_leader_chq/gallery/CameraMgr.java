/*
 * A plain page titled for taking photos that forwards activity results to showData. The Intent is
 * turned into text by String.valueOf, which gives "null" for a null Intent.
 */
package com.garralin.cloudquery_leader_chq.gallery;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader_chq.PageManager;
import com.garralin.cloudquery_leader_chq.PlainPageMgr;

/**
 * 拍照页面
 */
public class CameraMgr extends PlainPageMgr {

    public CameraMgr(Context context, ViewGroup uiContainer, PageManager pageManager) {
        super(context, uiContainer, pageManager, "拍照");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        showData(requestCode, resultCode, String.valueOf(data));
    }
}
