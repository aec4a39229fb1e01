/*
 * Checks that GravitySnapHelper with start gravity settles a horizontal RecyclerView on the item
 * nearest its start edge. A 300 px wide list of 100 px tiles is laid out, scrolled by 130 px, and
 * the main looper is run until the scroll and the snap that follows have finished.
 */
package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A horizontal list scrolled part-way settles with the nearest item at its start edge. */
@RunWith(RobolectricTestRunner.class)
public class GravitySnapHelperTest {

    @Test
    public void startGravitySnapsTheNearestItemToTheStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(new TilesAdapter());
        // At 300 px wide the list shows three 100 px tiles at once.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 100));
        new GravitySnapHelper(Gravity.START).attachToRecyclerView(list);
        // Runs the first layout so the scroll has children to move.
        shadowOf(activity.getMainLooper()).idle();

        // After 130 px, item 1's left edge sits at -30 and item 2's at 70, so item 1 is nearer the
        // start and the snap moves the list back by 30 px.
        list.smoothScrollBy(130, 0);
        // Three seconds of looper time covers the smooth scroll and the snap scroll after it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, layoutManager.findFirstCompletelyVisibleItemPosition());
        assertEquals(0, layoutManager.findViewByPosition(1).getLeft());
    }

    private static final class TilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View tile = new View(parent.getContext());
            tile.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
            return new RecyclerView.ViewHolder(tile) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Ten tiles leave room to scroll well past the three that fit.
            return 10;
        }
    }
}
