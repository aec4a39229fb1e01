/*
 * While the list is at its top, a downward drag turns into a header stretch instead of a scroll.
 * onInterceptTouchEvent takes the gesture over, onTouchEvent grows the header container and scales
 * the zoom view with it, and on release the header animates back. setHeaderContainer and a
 * positive setHeaderHeight must be called before a zoom can start; setZoomView is optional.
 */
package com.zalmefen.connect.customlibs.recyclerviewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose header zooms when the list, at its top, is pulled further down: the header
 * container grows with the pull and the zoom view scales with it; on release both spring back to
 * the header height. The list itself is getRecyclerView().
 */
public class PullZoomRecyclerView extends FrameLayout {

    private final RecyclerView recyclerView;
    private View zoomView;
    private View headerContainer;
    private int headerHeight;
    /**
     * Y of the last ACTION_DOWN. The pull is always measured from this point, not from the
     * previous move.
     */
    private float lastY = -1;
    /**
     * Set from the intercepted move until up or cancel. While it is set, onTouchEvent consumes
     * each event itself.
     */
    private boolean zooming;

    public PullZoomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public PullZoomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public void setHeaderContainer(View headerContainer) {
        this.headerContainer = headerContainer;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && canZoom() && event.getY() > lastY) {
            zooming = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zooming) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            // With headerHeight 300 and a finger 100 px below the down point, the height is 300 +
            // 50 = 350 and the scale is about 1.17. A finger above the down point clamps the
            // height to 300.
            case MotionEvent.ACTION_MOVE:
                // half the pull, so the header follows the finger at half speed
                setHeaderSize(headerHeight + (int) Math.max(0, (event.getY() - lastY) / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                springBack();
                return true;
            default:
                return true;
        }
    }

    private boolean canZoom() {
        // canScrollVertically(-1) is false when the list cannot scroll further up. headerHeight >
        // 0 also keeps setHeaderSize from dividing by zero.
        return headerContainer != null && headerHeight > 0 && !recyclerView.canScrollVertically(-1);
    }

    /**
     * Needs headerContainer to already have layout params. The scale is the new height over
     * headerHeight, so at headerHeight it is back to 1.
     */
    private void setHeaderSize(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        params.height = height;
        headerContainer.setLayoutParams(params);
        if (zoomView != null) {
            float scale = (float) height / headerHeight;
            zoomView.setScaleX(scale);
            zoomView.setScaleY(scale);
        }
    }

    /**
     * Animates from the height the drag left behind down to headerHeight in 200 ms. Each frame
     * goes through setHeaderSize, so height and scale return together.
     */
    private void springBack() {
        int from = headerContainer.getLayoutParams().height;
        ValueAnimator animator = ValueAnimator.ofInt(from, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> setHeaderSize((Integer) animation.getAnimatedValue()));
        animator.start();
    }
}
