/*
 * Reserves a bottom gap of about one density-independent pixel under each row that should have a
 * line, and fills that gap with a grey rectangle. hasLine makes the choice for both getItemOffsets
 * and onDraw, so layout and drawing skip the same rows.
 */
package com.mirivex.groupchat.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel grey line between the rows of a vertical list; with showLast also under the last row.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final boolean showLast;
    private final int height;

    public SimpleDividerItemDecoration(Context context, boolean showLast) {
        this.showLast = showLast;
        // This is one density-independent pixel in device pixels: density 2.75 rounds to 3 px and
        // density 0.75 rounds to 1, and the floor keeps at least 1.
        this.height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
        paint.setColor(Color.parseColor("#DDDDDD"));
    }

    private boolean hasLine(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With five items the last one sits at position 4, and 4 < 4 is false, so it gets no line
        // unless showLast is set; with no adapter, every row gets a line.
        return showLast || adapter == null || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, hasLine(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasLine(child, parent)) {
                // The rectangle is drawn right at the row's bottom edge; the row's margins are not
                // added.
                int top = child.getBottom();
                canvas.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
