package com.bravivio.mp3alleditor.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder: a touch on the row's handle view lifts the row, which follows the finger drawn
 * over the list (the list scrolls near its edges). On release the listener gets the row's old
 * position and its position in the list once the row is taken out; the caller moves the item.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {
    private static final float AUTO_SCROLL_WINDOW = 0.1f;
    private static final int AUTO_SCROLL_STEP = 12;

    private int viewHandleId = -1;
    private OnItemMovedListener moveInterface;
    private int selectedDragItemPos = -1;
    private int fingerAnchorY, fingerY;
    private Bitmap floatingItem;

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    public void setViewHandleId(int id) {
        viewHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveInterface = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (selectedDragItemPos != -1) {
                    rv.invalidateItemDecorations();
                }
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN || viewHandleId == -1) {
            return false;
        }
        View itemView = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = itemView == null ? null : itemView.findViewById(viewHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect handleRect = new Rect();
        handle.getDrawingRect(handleRect);
        rv.offsetDescendantRectToMyCoords(handle, handleRect);
        if (!handleRect.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }
        selectedDragItemPos = rv.getChildAdapterPosition(itemView);
        fingerY = (int) e.getY();
        fingerAnchorY = fingerY - itemView.getTop();
        floatingItem = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(floatingItem));
        rv.invalidateItemDecorations();
        return true;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (selectedDragItemPos == -1) {
            return;
        }
        fingerY = (int) e.getY();
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int window = (int) (rv.getHeight() * AUTO_SCROLL_WINDOW);
            if (fingerY < window) {
                rv.scrollBy(0, -AUTO_SCROLL_STEP);
            } else if (fingerY > rv.getHeight() - window) {
                rv.scrollBy(0, AUTO_SCROLL_STEP);
            }
            rv.invalidateItemDecorations();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int from = selectedDragItemPos;
            int to = action == MotionEvent.ACTION_UP ? getNewPosition(rv) : from;
            selectedDragItemPos = -1;
            floatingItem = null;
            rv.invalidateItemDecorations();
            if (to != from && moveInterface != null) {
                moveInterface.onItemMoved(from, to);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * The lifted row goes after the last other row whose middle lies above the floating row's
     * middle, or before the first row below it.
     */
    private int getNewPosition(RecyclerView rv) {
        int floatMiddleY = fingerY - fingerAnchorY + (floatingItem == null ? 0 : floatingItem.getHeight() / 2);
        int above = -1, below = Integer.MAX_VALUE;
        for (int n = 0; n < rv.getChildCount(); n++) {
            View view = rv.getChildAt(n);
            int pos = rv.getChildAdapterPosition(view);
            if (pos == selectedDragItemPos || pos == RecyclerView.NO_POSITION) {
                continue;
            }
            if (view.getTop() + view.getHeight() / 2 < floatMiddleY) {
                above = Math.max(above, pos);
            } else {
                below = Math.min(below, pos);
            }
        }
        if (above != -1) {
            return above < selectedDragItemPos ? above + 1 : above;
        }
        if (below != Integer.MAX_VALUE) {
            return below < selectedDragItemPos ? below : below - 1;
        }
        return selectedDragItemPos;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The lifted row leaves its place empty while it floats.
        view.setVisibility(parent.getChildAdapterPosition(view) == selectedDragItemPos ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (floatingItem != null && selectedDragItemPos != -1) {
            c.drawBitmap(floatingItem, 0, fingerY - fingerAnchorY, null);
        }
    }
}
