package com.zalmefen.connect.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.hcvmentertainer.R;

/**
 * Item decorations of the app's lists.
 */
public class ItemDecorations {

    /**
     * An even space below every row of a vertical list (R.dimen.d_5), so that the rows stand
     * apart; also imported as app.decoration.SpacingDecoration.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {

        /** The space in pixels, or -1 to take it from the list's resources. */
        private int spacing = -1;

        public SpacingDecoration() {
        }

        public SpacingDecoration(Context context) {
            spacing = context.getResources().getDimensionPixelSize(R.dimen.d_5);
        }

        public SpacingDecoration build() {
            return this;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            outRect.bottom = spacing >= 0 ? spacing : parent.getResources().getDimensionPixelSize(R.dimen.d_5);
        }
    }
}
