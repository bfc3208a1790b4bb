/*
 * getItemOffsets reserves height pixels below each row except the last. onDraw paints a rectangle
 * into exactly that gap for each visible child, inset by the list's horizontal padding. Both use
 * the same last-row test, so the reserved space and the drawn line always match.
 */
package com.bravivio.mp3alleditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;

/**
 * Draws a line in the list divider colour, one pixel high unless given, under every row but the
 * last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public DividerDecoration(Context context) {
        this(context, 1);
    }

    public DividerDecoration(Context context, int height) {
        this.height = height;
        paint.setColor(context.getResources().getColor(R.color.listdivider));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row without a
        // position, such as one being removed. That value passes this test, so the row keeps its
        // gap.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = height;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + height, paint);
            }
        }
    }
}
