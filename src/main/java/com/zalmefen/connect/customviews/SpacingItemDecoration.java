/*
 * Gives each item but the last an offset of a fixed pixel size. The offset goes to the right or
 * below, depending on an orientation fixed when the decoration is built. The builder turns a
 * dimension resource into those pixels; nothing is drawn, so the space shows the list's
 * background.
 */
package com.zalmefen.connect.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the items of a list: after each item but the last, to its right in a
 * horizontal list and below it in a vertical one.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int spacing;

    private SpacingItemDecoration(int orientation, int spacing) {
        this.orientation = orientation;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // No adapter position, or the last item, means no gap. With 4 items, positions 0 to 2 get
        // spacing pixels.
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        // Any orientation other than RecyclerView.HORIZONTAL gets the gap below.
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = spacing;
        } else {
            outRect.bottom = spacing;
        }
    }

    public static class ItemDecorationBuilder {
        private final Context context;
        /**
         * Unless set, the list is vertical with a spacing of 0.
         */
        private int orientation = RecyclerView.VERTICAL;
        private int spacing;

        public ItemDecorationBuilder(Context context) {
            this.context = context;
        }

        public ItemDecorationBuilder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ItemDecorationBuilder setSpacingRes(int dimenRes) {
            this.spacing = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public SpacingItemDecoration build() {
            return new SpacingItemDecoration(orientation, spacing);
        }
    }
}
