/*
 * Spaces and colors the gaps between cells of a grid RecyclerView. getItemOffsets splits each
 * horizontal gap between neighbouring columns and adds a top gap from the second row on. onDraw
 * fills the strip to the right of and below each child with the paint color.
 */
package com.garralin.cloudquery_leader_chq.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的分隔：spanCount 列，各项之间留 px 宽、color 色的间隔
 */
public class ItemDecorationPowerful extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int space;
    private final Paint paint = new Paint();

    public ItemDecorationPowerful(int spanCount, int color, int px) {
        this.spanCount = spanCount;
        this.space = px;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each column gives up column*space/spanCount on the left and the rest of space on the
        // right, so two neighbours add up to one full gap. Example with spanCount 3 and space 30:
        // column 0 gets 0 and 20, column 1 gets 10 and 10, and column 2 gets 20 and 0.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Positions below spanCount form the first row and get no top gap.
        outRect.top = position < spanCount ? 0 : space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only the children currently laid out are painted.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom() + space, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + space, paint);
        }
    }
}
