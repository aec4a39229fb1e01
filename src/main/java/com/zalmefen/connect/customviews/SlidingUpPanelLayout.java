package com.zalmefen.connect.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose second child is a panel over its first: collapsed (and hidden) the panel is out
 * of sight, expanded (or anchored) it covers the content. The state is set by code (the offers
 * screen's filter button opens it, the filter panel's Done and Clear close it); the listener hears
 * each change of state as it happens. The calls are those of the umano SlidingUpPanel 3.0.0
 * library, which needs the old support library at run time and so can't be used here.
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

    private PanelState state = PanelState.COLLAPSED;
    private PanelSlideListener listener;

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
        showPanel();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /** A new state moves the panel there at once and tells the listener; the same state does nothing. */
    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING) {
            throw new IllegalArgumentException("Panel state cannot be null or DRAGGING.");
        }
        if (state == this.state) {
            return;
        }
        this.state = state;
        View panel = showPanel();
        if (listener == null || panel == null) {
            return;
        }
        boolean open = state == PanelState.EXPANDED || state == PanelState.ANCHORED;
        listener.onPanelSlide(panel, open ? 1f : 0f);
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

    private View showPanel() {
        if (getChildCount() < 2) {
            return null;
        }
        View panel = getChildAt(1);
        panel.setVisibility(state == PanelState.EXPANDED || state == PanelState.ANCHORED ? VISIBLE : GONE);
        return panel;
    }
}
