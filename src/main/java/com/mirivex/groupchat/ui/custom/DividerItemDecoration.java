/*
 * Gives each row of a RecyclerView a bottom gap as tall as the drawable, and paints the drawable
 * into that gap across the list's inner width. getItemOffsets and onDraw both size the gap through
 * height(), so the space reserved and the space painted match.
 */
package com.mirivex.groupchat.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the given drawable (at its intrinsic height) under every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, int drawableId) {
        // This may be null if the resource yields no drawable; height() then returns 0 and onDraw
        // draws nothing.
        divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, height());
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts below the row's bottom margin, so it sits outside that margin.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + height());
            divider.draw(canvas);
        }
    }

    private int height() {
        // A drawable with no intrinsic height reports -1 or 0; the floor of 1 still gives a
        // one-pixel line.
        return divider == null ? 0 : Math.max(divider.getIntrinsicHeight(), 1);
    }
}
