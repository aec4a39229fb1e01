package com.zalmefen.connect.customviews;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the member scrolls a list down to its last rows. The list decides itself
 * whether a page is due (a request pending, the end reached); onLoadMore does nothing here.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /** How close to the last row (in rows) the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1 - VISIBLE_THRESHOLD) {
            onLoadMore();
        }
    }

    public void onLoadMore() {
    }
}
