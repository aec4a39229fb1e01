package com.zalmefen.connect.customlibs.recyclerviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView of pages that snap into place (the snap helper is attached by its user). When a
 * scroll comes to rest on another page than before, the listener hears the old and the new one.
 */
public class RecyclerViewSnap extends RecyclerView {

    public interface OnSnapScrollListener {
        void onSnapPositionChanged(int previousPosition, int currentPosition);
    }

    private OnSnapScrollListener snapScrollListener;
    private int snapPosition = 0;

    public RecyclerViewSnap(@NonNull Context context) {
        this(context, null);
    }

    public RecyclerViewSnap(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSnapScrollListener(OnSnapScrollListener listener) {
        this.snapScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == NO_POSITION) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        if (position != NO_POSITION && position != snapPosition) {
            int previous = snapPosition;
            snapPosition = position;
            if (snapScrollListener != null) {
                snapScrollListener.onSnapPositionChanged(previous, position);
            }
        }
    }
}
