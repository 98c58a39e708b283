/*
 * A FrameLayout that slides its content by scrolling itself to a negative Y, leaving a strip of
 * shownHeight pixels visible at the bottom and empty space above it. Status chooses the strip
 * height: maxOffset, exitOffset or the full height. moveTo, onSizeChanged and settle all turn that
 * height into a scroll with scrollY = -(height - shown). Touches pass from dispatchTouchEvent to
 * onInterceptTouchEvent, which decides when a vertical drag starts, and then to onTouchEvent,
 * which follows the finger within limits and settles on release. The last two share downX, downY,
 * lastY and dragging.
 */
package com.garralin.cloudquery_leader_chq.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 自底部上拉的面板：露出 maxOffset 高为打开(OPENED)，露出 exitOffset 高为退出(EXIT)，
 * 占满整个区域为关闭(CLOSED)。面板以上的空白处不接收触摸，下面的地图照常操作。
 */
public class ScrollLayout extends FrameLayout {
    public enum Status {
        OPENED, CLOSED, EXIT
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    // 打开时面板露出的高度
    public int maxOffset;
    /**
     * Visible height in EXIT. At its default of 0, EXIT scrolls the panel fully out of view.
     */
    private int exitOffset;
    private boolean supportExit = true;
    private boolean enable = true;
    private boolean allowHorizontalScroll;
    /**
     * The panel starts OPENED; onSizeChanged applies this once the view has a height.
     */
    private Status status = Status.OPENED;
    private OnScrollChangedListener listener;
    /**
     * Distance in pixels the finger must travel before a move counts as a drag, taken from the
     * device configuration.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public void setExitOffset(int exitOffset) {
        this.exitOffset = exitOffset;
    }

    public void setIsSupportExit(boolean supportExit) {
        this.supportExit = supportExit;
    }

    public void setAllowHorizontalScroll(boolean allowHorizontalScroll) {
        this.allowHorizontalScroll = allowHorizontalScroll;
    }

    // 为 false 时不能拖动面板
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public Status getCurrentStatus() {
        return status;
    }

    public void setToOpen() {
        moveTo(Status.OPENED);
    }

    public void setToExit() {
        moveTo(Status.EXIT);
    }

    public void setToClosed() {
        moveTo(Status.CLOSED);
    }

    // 状态改变时通知监听
    private void moveTo(Status target) {
        boolean changed = target != status;
        status = target;
        scrollTo(0, -(getHeight() - shownHeight(target)));
        if (changed && listener != null) {
            listener.onScrollFinished(target);
        }
    }

    /**
     * Clamping to the height keeps the shown height no larger than the view, so the scroll never
     * goes positive. Before layout the height is 0, so every status yields 0.
     */
    private int shownHeight(Status s) {
        switch (s) {
            case OPENED:
                return Math.min(maxOffset, getHeight());
            case EXIT:
                return Math.min(exitOffset, getHeight());
            default:
                return getHeight();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stored scroll depends on the old height, so it is recomputed to keep the same strip
        // visible.
        scrollTo(0, -(h - shownHeight(status)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 面板上边以上的触摸交给下面的视图
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < -getScrollY()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled the layout never intercepts, so children get every touch.
        if (!enable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - downY);
                float dx = Math.abs(ev.getX() - downX);
                // A drag starts once vertical travel exceeds the slop and, unless horizontal
                // scroll is allowed, also exceeds horizontal travel. lastY is reset here so the
                // panel does not jump by the slop distance.
                if (dy > touchSlop && (allowHorizontalScroll || dy > dx)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child and routes its moves to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down arrives here only when no child consumed it. Returning true keeps the
                // gesture coming to this view.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Lowest allowed scroll is the most hidden position: the EXIT strip if exit is
                // supported, else the OPENED strip. The upper bound 0 is CLOSED, which shows the
                // full height.
                int lowest = -(getHeight() - shownHeight(supportExit ? Status.EXIT : Status.OPENED));
                // Moves by the finger delta, clamped to the range from lowest to 0. Example:
                // height 1000, exitOffset 100, scrollY -600 and the finger moving down 50 give
                // -650; the floor is -900.
                int y = (int) Math.max(lowest, Math.min(0, getScrollY() - (ev.getY() - lastY)));
                lastY = ev.getY();
                scrollTo(0, y);
                if (listener != null && getHeight() > 0) {
                    // Progress is the shown fraction of the height, so y -600 with height 1000
                    // gives 0.4. The height check avoids dividing by zero.
                    listener.onScrollProgressChanged((getHeight() + y) / (float) getHeight());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                settle();
                return true;
            default:
                return true;
        }
    }

    // 松手后停到露出高度最接近的状态
    private void settle() {
        int shown = getHeight() + getScrollY();
        // Starts with OPENED and switches only to a strictly closer status, so a tie keeps the
        // earlier status in enum order. Example: height 1000, max 400, exit 100, shown 250: OPENED
        // and EXIT are both 150 away, so OPENED stays.
        Status best = Status.OPENED;
        for (Status s : Status.values()) {
            if ((s != Status.EXIT || supportExit) && Math.abs(shownHeight(s) - shown) < Math.abs(shownHeight(best) - shown)) {
                best = s;
            }
        }
        moveTo(best);
    }
}
