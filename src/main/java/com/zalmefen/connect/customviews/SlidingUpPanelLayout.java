package com.zalmefen.connect.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose second child is a panel over its first: collapsed (and hidden) the panel is out
 * of sight, expanded (or anchored) it covers the content. The state is set by code (the offers
 * screen's filter button opens it, the filter panel's Done and Clear close it); the panel slides
 * up or down, and the listener hears the new state once the slide has ended. The calls are those
 * of the umano SlidingUpPanel 3.0.0 library, which needs the old support library at run time and
 * so can't be used here.
 */
public class SlidingUpPanelLayout extends FrameLayout {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private static final long SLIDE_MILLIS = 300;

    private PanelState state = PanelState.COLLAPSED;
    private PanelSlideListener listener;
    private ValueAnimator slide;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View panel = panel();
        if (panel != null) {
            panel.setVisibility(isOpen(state) ? VISIBLE : GONE);
        }
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /** A new state slides the panel there and then tells the listener; the same state does nothing. */
    public void setPanelState(final PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (state == this.state) {
            return;
        }
        final boolean wasOpen = isOpen(this.state);
        this.state = state;
        final View panel = panel();
        if (panel == null) {
            return;
        }
        float from = wasOpen ? 1f : 0f;
        if (slide != null) {
            if (slide.isRunning()) {
                from = (float) slide.getAnimatedValue();
            }
            slide.removeAllListeners();
            slide.cancel();
        }
        final boolean open = isOpen(state);
        final float to = open ? 1f : 0f;
        if (from == to) {
            panel.setTranslationY(0);
            panel.setVisibility(open ? VISIBLE : GONE);
            settled(state, panel);
            return;
        }
        final float height = getHeight() > 0 ? getHeight() : panel.getHeight();
        panel.setVisibility(VISIBLE);
        slide = ValueAnimator.ofFloat(from, to);
        slide.setDuration(SLIDE_MILLIS);
        slide.addUpdateListener(animation -> {
            float offset = (float) animation.getAnimatedValue();
            panel.setTranslationY((1f - offset) * height);
            if (listener != null) {
                listener.onPanelSlide(panel, offset);
            }
        });
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panel.setTranslationY(0);
                panel.setVisibility(open ? VISIBLE : GONE);
                settled(state, panel);
            }
        });
        slide.start();
    }

    private void settled(PanelState state, View panel) {
        if (listener == null) {
            return;
        }
        switch (state) {
            case EXPANDED:
                listener.onPanelExpanded(panel);
                break;
            case ANCHORED:
                listener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                listener.onPanelHidden(panel);
                break;
            default:
                listener.onPanelCollapsed(panel);
                break;
        }
    }

    private static boolean isOpen(PanelState state) {
        return state == PanelState.EXPANDED || state == PanelState.ANCHORED;
    }

    private View panel() {
        return getChildCount() < 2 ? null : getChildAt(1);
    }
}
