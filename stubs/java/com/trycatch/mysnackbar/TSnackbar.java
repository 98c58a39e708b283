// Stand-in for com.trycatch.mysnackbar's TSnackbar (JitPack only): a message bar added at the top
// (or bottom) of the given view group, removed when its duration is over.
package com.trycatch.mysnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int APPEAR_FROM_TOP_TO_DOWN = 0;

    private final ViewGroup parent;
    private final TextView bar;
    private final int duration;
    private final int appearDirection;

    private TSnackbar(View view, CharSequence text, int duration, int appearDirection) {
        parent = view instanceof ViewGroup ? (ViewGroup) view : (ViewGroup) view.getParent();
        bar = new TextView(view.getContext());
        bar.setText(text);
        bar.setTextColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER);
        this.duration = duration;
        this.appearDirection = appearDirection;
    }

    public static TSnackbar make(View view, CharSequence text, int duration, int appearDirection) {
        return new TSnackbar(view, text, duration, appearDirection);
    }

    /** The bar is at least as high as the status bar and action bar together. */
    public TSnackbar setMinHeight(int stateBarHeight, int actionBarHeight) {
        bar.setMinHeight(stateBarHeight + actionBarHeight);
        return this;
    }

    public TSnackbar setPromptThemBackground(Prompt prompt) {
        bar.setBackgroundColor(prompt.getBackgroundColor());
        return this;
    }

    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                appearDirection == APPEAR_FROM_TOP_TO_DOWN ? Gravity.TOP : Gravity.BOTTOM));
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(bar);
                }
            }, duration == LENGTH_SHORT ? 1500 : 2750);
        }
    }
}
