/*
 * Snaps a RecyclerView so that an item lines up with one edge (top, bottom, start or end) instead
 * of the centre that LinearSnapHelper uses. findSnapView picks the item through findStartChild or
 * findEndChild. calculateDistanceToFinalSnap then returns the x and y scroll that aligns that
 * item's edge with the padded edge of the list. Whether the layout is right-to-left is read from
 * the R.bool.is_rtl resource on attach, and this swaps the horizontal edges used.
 */
package com.zalmefen.connect.utils;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.hcvmentertainer.R;

public class GravitySnapHelper extends LinearSnapHelper {

    private int gravity;
    private boolean isRtl;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    @SuppressLint("RtlHardcoded")
    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
        if (gravity == Gravity.LEFT) {
            this.gravity = Gravity.START;
        } else if (gravity == Gravity.RIGHT) {
            this.gravity = Gravity.END;
        }
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        // The helper is cached for the life of this object and stays bound to the first layout
        // manager passed in.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Aligns the end side: in LTR, the view's end goes to the padded end. For example, a width of
     * 1000, right padding of 20 and a view ending at 1030 give 1030 - 980 = 50.
     */
    private int getDistanceFromStart(View targetView, OrientationHelper helper) {
        if (isRtl) {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        } else {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
    }

    /**
     * In RTL the start is the view's end edge.
     */
    private int getDistanceToStart(View targetView, OrientationHelper helper) {
        if (isRtl) {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        } else {
            // LTR example: a view start of 130 and left padding of 16 give 114, a forward scroll
            // of 114 pixels.
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
    }

    private View findStartChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChildPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (firstChildPosition == RecyclerView.NO_POSITION) {
                return null;
            }

            View firstChildView = layoutManager.findViewByPosition(firstChildPosition);
            // The first visible item is chosen when its end lies at least half its size past the
            // list's start edge. For example, with width 300 an end at 160 passes (160 >= 150),
            // while an end at 100 picks the next item instead.
            if (helper.getDecoratedEnd(firstChildView) >= helper.getDecoratedMeasurement(firstChildView) / 2 && helper.getDecoratedEnd(firstChildView) > 0) {
                return firstChildView;
            } else {
                // When the last completely visible item is the last one, no next child is
                // returned and snapping stops.
                if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChildPosition + 1);
                }
            }
        }


        return super.findSnapView(layoutManager);
    }

    private View findEndChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int lastChildPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (lastChildPosition == RecyclerView.NO_POSITION) {
                return null;
            }
            View lastChildView = layoutManager.findViewByPosition(lastChildPosition);
            // The last visible item is chosen when its midpoint lies within the total space. With
            // total space 1000 and width 300, a start of 800 gives 950 and passes; a start of 900
            // gives 1050, so the previous item is picked.
            if (helper.getDecoratedStart(lastChildView) + helper.getDecoratedMeasurement(lastChildView) / 2 <=
                    helper.getTotalSpace()) {
                return lastChildView;
            } else {
                // When the first completely visible item is 0, no earlier child is returned and
                // snapping stops.
                if (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(lastChildPosition - 1);
                }
            }
        }

        return super.findSnapView(layoutManager);

    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null) {
            // The value is read from resources on each attach, not from the view's layout
            // direction. A null view keeps the previous value.
            isRtl = recyclerView.getContext().getResources().getBoolean(R.bool.is_rtl);
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];

        // Each axis is computed only if the layout manager scrolls along it, otherwise it is 0.
        // Horizontally, START uses getDistanceToStart, and every other gravity, END included, uses
        // getDistanceFromStart.
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                out[0] = getDistanceToStart(targetView, getHorizontalHelper(layoutManager));
            } else {
                out[0] = getDistanceFromStart(targetView, getHorizontalHelper(layoutManager));
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            // Vertically, TOP aligns the item's top with the padded top; every other gravity
            // aligns its bottom with the padded bottom.
            if (gravity == Gravity.TOP) {
                out[1] = getVerticalHelper(layoutManager).getDecoratedStart(targetView) - getVerticalHelper(layoutManager).getStartAfterPadding();
            } else {
                out[1] = getVerticalHelper(layoutManager).getDecoratedEnd(targetView) - getVerticalHelper(layoutManager).getEndAfterPadding();
            }
        } else {
            out[1] = 0;
        }

        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // Only TOP, BOTTOM, START and END pick an edge child. Any other gravity, or another kind
        // of layout manager, falls back to LinearSnapHelper's centre choice. A null result means
        // no snap happens.
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                return findStartChild(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                return findEndChild(layoutManager, getVerticalHelper(layoutManager));

            } else if (gravity == Gravity.START) {
                return findStartChild(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                return findEndChild(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }
}
