/*
 * Finger-drawing view that adds touch points to one Path, draws it in black 6-pixel round-capped
 * strokes on white, and can export the result as a bitmap. A signed flag records whether any line
 * segment has been added; clear resets both path and flag.
 */
package com.garralin.cloudquery_leader_chq.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：跟随手指画线，可清除，可导出为白底图片
 */
public class SignPadView extends View {
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set by the first line segment, which a plain tap also adds because its UP event draws a
     * zero-length line.
     */
    private boolean signed;

    public SignPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a separate stroke, so lifting the finger leaves a gap
                // instead of a connecting line.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                signed = true;
                break;
        }
        // Every handled event redraws, and returning true keeps the MOVE and UP events for this
        // gesture coming.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Painting white first makes the exported ARGB bitmap have a white background instead of a
        // transparent one.
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    public boolean isSigned() {
        return signed;
    }

    public void clear() {
        path.reset();
        signed = false;
        invalidate();
    }

    public Bitmap getBitmap() {
        // Sizes are clamped to at least 1 because Bitmap.createBitmap rejects zero, which a
        // not-yet-laid-out view would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // draw runs onDraw into the bitmap, so the export matches what is on screen.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
