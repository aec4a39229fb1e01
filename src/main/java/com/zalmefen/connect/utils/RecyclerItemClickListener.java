/*
 * Detects single taps on RecyclerView rows. It feeds touch events to a GestureDetector from
 * onInterceptTouchEvent, which always returns false, so the list never hands the gesture to this
 * listener. Rows and scrolling therefore receive every event unchanged. onTouchEvent is empty for
 * the same reason.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a row of a RecyclerView: the row's view, its adapter position and the list.
 * The touch goes on to the row (and the list's scrolling) unchanged.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickCallback {
        void onItemClick(View view, int position, RecyclerView parent);
    }

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        // Because onSingleTapUp returns true, the detector reports true only on the up event of a
        // tap. The callback therefore fires once per tap, not on down, scroll or fling events.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Short-circuit evaluation means the detector only sees events that land on a row. A tap
        // whose down lands in a gap between rows is never fed to the detector, so it is not
        // reported.
        if (child != null && callback != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // NO_POSITION, which occurs for example when the row is being removed, is skipped
            // instead of being passed on.
            if (position != RecyclerView.NO_POSITION) {
                callback.onItemClick(child, position, rv);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
