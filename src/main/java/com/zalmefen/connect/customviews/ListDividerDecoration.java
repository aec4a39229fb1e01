/*
 * Reserves a gap after every item but the last in getItemOffsets and paints that gap with one
 * colour in onDraw. The direction comes from the list's layout manager each time. The builder
 * supplies the colour and converts a dimension resource into the pixel size.
 */
package com.zalmefen.connect.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider of one colour and size between the items of a linear list: after each item but the
 * last, to its right in a horizontal list and below it in a vertical one.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * Reused for every rectangle, so no paint is created while drawing.
     */
    private final Paint paint = new Paint();
    private final int size;

    private ListDividerDecoration(int color, int size) {
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, or the last item, gets no gap. With 5 items, positions
        // 0 to 3 each get size pixels.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        if (isHorizontal(parent)) {
            outRect.right = size;
        } else {
            outRect.bottom = size;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Walks the attached children, not adapter positions, and skips the last attached child.
        // Each rectangle fills the gap that getItemOffsets reserved to the right of or below the
        // child.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (isHorizontal(parent)) {
                canvas.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }

    private static boolean isHorizontal(RecyclerView parent) {
        // Any layout manager that is not a horizontal LinearLayoutManager is treated as vertical.
        return parent.getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) parent.getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    public static class ItemDecorationBuilder {
        private final Context context;
        /**
         * Stays 0 unless color is called, and size stays 0 unless sizeResId is called.
         */
        private int color;
        private int size;

        public ItemDecorationBuilder(Context context) {
            this.context = context;
        }

        public ItemDecorationBuilder color(int color) {
            this.color = color;
            return this;
        }

        public ItemDecorationBuilder sizeResId(int dimenRes) {
            this.size = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public ListDividerDecoration build() {
            return new ListDividerDecoration(color, size);
        }
    }
}
