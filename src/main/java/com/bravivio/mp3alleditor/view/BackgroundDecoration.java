package com.bravivio.mp3alleditor.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bravivio.mp3alleditor.R;

/**
 * Paints the row background (colorPrimary) behind every row from the given adapter position on;
 * rows above it keep the list's own background.
 */
public class BackgroundDecoration extends RecyclerView.ItemDecoration {
    private final int firstPosition;
    private final Paint paint = new Paint();

    public BackgroundDecoration(int firstPosition) {
        this.firstPosition = firstPosition;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(parent.getResources().getColor(R.color.colorPrimary));
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) >= firstPosition) {
                c.drawRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(), paint);
            }
        }
    }
}
