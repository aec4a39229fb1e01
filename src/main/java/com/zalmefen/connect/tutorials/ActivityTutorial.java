/*
 * Shows the tutorial pages returned by ApiRequests.loadTutorial in a ViewPager, one page per
 * entry. The shared pages list feeds the adapter, the Next click handler and showNextLabel, so
 * these three always agree on the page count. The list stays empty until a reply with tutorials
 * arrives. Next moves forward a page and finishes the screen on the last one, and the close view
 * always finishes it. A failed load shows a message dialog unless the screen is already finishing.
 */
package com.zalmefen.connect.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.TutorialApiResponse;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.dialog.MessageDialog;

/**
 * The app's tutorial (HomeScreenActions.openTutorial): the pages that /app/tutorial gives, one
 * at a time; Next goes to the following page, and on the last one closes the tutorial.
 */
public class ActivityTutorial extends AppCompatActivity {

    /**
     * Starts empty and is replaced as a whole by each successful reply. The adapter reads it
     * directly, so any change needs notifyDataSetChanged.
     */
    private final List<TutorialApiResponse.TutorialPage> pages = new ArrayList<>();
    private ViewPager pager;
    private TextView nextButton;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        progress = findViewById(R.id.progress_tutorial);
        nextButton = findViewById(R.id.tv_tutorial_next);
        pager = findViewById(R.id.pager_tutorial);
        pager.setAdapter(new PagesAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNextLabel();
            }
        });
        nextButton.setOnClickListener(v -> {
            // With 3 pages, items 0 and 1 advance and item 2 finishes. With no pages, size() - 1
            // is -1, so a tap finishes at once.
            if (pager.getCurrentItem() < pages.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                finish();
            }
        });
        findViewById(R.id.tv_tutorial_close).setOnClickListener(v -> finish());

        ApiRequests.loadTutorial(this, new ApiCallback() {
            @Override
            public void requestCompleted(Object response) {
                progress.setVisibility(View.GONE);
                TutorialApiResponse reply = (TutorialApiResponse) response;
                if (reply != null && reply.getData() != null && reply.getData().getTutorials() != null) {
                    // Clearing before addAll means a repeated reply replaces the pages instead of
                    // appending to them.
                    pages.clear();
                    pages.addAll(reply.getData().getTutorials());
                    // Without this call, getCount would change behind the pager's back.
                    pager.getAdapter().notifyDataSetChanged();
                    // The page listener only reacts to selections, so the label is refreshed here
                    // for the newly loaded data.
                    showNextLabel();
                }
            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce error) {
                progress.setVisibility(View.GONE);
                // Skips the dialog once the screen is closing, since there is no window left to
                // show it over.
                if (!isFinishing()) {
                    new MessageDialog(ActivityTutorial.this, error != null && error.getMessage() != null
                            ? error.getMessage() : getString(R.string.opps_wrong)).show();
                }
            }
        });
    }

    private void showNextLabel() {
        nextButton.setVisibility(pages.isEmpty() ? View.GONE : View.VISIBLE);
        // With 3 pages, item 1 gives 1 < 2 and shows "next"; item 2 shows "done".
        nextButton.setText(pager.getCurrentItem() < pages.size() - 1 ? R.string.tutorial_next : R.string.done);
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflates without attaching, then adds the view explicitly. destroyItem removes the
            // same view.
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_tutorial_page, container, false);
            ((TextView) page.findViewById(R.id.tv_tutorial_title)).setText(pages.get(position).getTitle());
            ((TextView) page.findViewById(R.id.tv_tutorial_description)).setText(pages.get(position).getDescription());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
