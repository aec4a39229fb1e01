/*
 * Builds a vertical home list whose rows are picked by each section's identifier string: a cover
 * carousel, a horizontal categories strip or a titled featured strip. getItemViewType turns the
 * identifier into a view type, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder gives the row's section to a nested adapter. The cover view holder stores its
 * carousel in the shared coverList field, wires the arrows and the snap listener, and registers
 * the carousel as the pull-zoom header. Later cover and categories binds depend on that field
 * being set. After categories bind, a posted task resizes the cover header based on how many
 * sections there are.
 */
package app.adapters;

import android.content.res.Configuration;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.customlibs.recyclerviewpager.RecyclerViewSnap;
import com.zalmefen.connect.customviews.ListDividerDecoration;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.utils.GravitySnapHelper;
import com.zalmefen.hcvmentertainer.R;

import config.AppFlags;
import app.data.lookup.AppUtils;
import app.listeners.AutoScrollCallback;
import app.listeners.HomeSectionListener;

import java.util.List;

public class HomeSectionAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity activity;
    private List<ModelHomeSectionItem> sections;
    private HomeSectionListener listener;
    /**
     * Carousel inside the most recently created cover row. CoverViewHolder sets it, and bindCover,
     * bindCategories and the arrow handlers read it, so it stays null until a cover row has been
     * created.
     */
    private RecyclerViewSnap coverList;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private PullZoomRecyclerView pullZoomView;
    /**
     * Created in bindCoverControls only when AppFlags.autoScrollCover is on, and handed to the
     * cover adapter in bindCover, so that adapter receives null otherwise.
     */
    private AutoScrollCallback autoScrollCallback;
    private ModelHomeScreenInfo.ModelHomeInfoData homeInfo;

    /**
     * The fade animations are loaded once and shared by every arrow, and their durations are
     * forced to 300 ms, overriding whatever the animation resources set.
     */
    public HomeSectionAdapter3(FragmentActivity activity, List<ModelHomeSectionItem> list,
                               HomeSectionListener listener, PullZoomRecyclerView pullZoomView,
                               ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {
        this.activity = activity;
        this.sections = list;
        this.listener = listener;
        this.pullZoomView = pullZoomView;
        fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
        fadeInAnimation.setDuration(300);
        fadeOutAnimation.setDuration(300);
        this.homeInfo = homeInfo;
    }

    // Snaps the list to its start edge, only in left-to-right layouts.
    private void attachSnapHelper(RecyclerView list, View root) {
        // Any exception from creating or attaching the snap helper is swallowed, so the list is
        // left without snapping and view holder creation still succeeds.
        try {
            if (isLeftToRight()) {
                GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
                snapHelper.attachToRecyclerView(list);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Gives the row its own HomeSectionAdapter4 for this section, then posts the header resize so
     * it runs after layout, when view heights are known.
     */
    private void bindCategories(RecyclerView.ViewHolder holder, int position) {
        CategoriesViewHolder viewHolder = (CategoriesViewHolder) holder;
        if (sections != null) {
            HomeSectionAdapter4 adapter = new HomeSectionAdapter4(activity, sections.get(position), listener);
            viewHolder.categoriesList.setAdapter(adapter);
            // With exactly two sections, the cover header is sized to fill the height the
            // categories row leaves free. For example, a 1800 px pull-zoom view and a 600 px row
            // at position 1 give a 1200 px header.
            if (sections.size() == 2 && coverList != null) {
                viewHolder.categoriesList.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is checked again inside the task because the list can change
                        // between posting and running.
                        if (getItemCount() == 2) {
                            RecyclerView.ViewHolder categoryHolder = pullZoomView.getRecyclerView().findViewHolderForAdapterPosition(1);
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverList.getLayoutParams();
                            // If the holder at position 1 is not laid out yet, the current height
                            // is kept but is still reapplied and pushed to the pull-zoom header.
                            if (categoryHolder != null && categoryHolder.itemView != null) {
                                params.height = pullZoomView.getHeight() - categoryHolder.itemView.getHeight();
                            }
                            coverList.setLayoutParams(params);
                            pullZoomView.setHeaderHeight(params.height);
                        }
                    }
                });
            } else if (sections.size() > 2 && coverList != null) {
                viewHolder.categoriesList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getItemCount() > 2) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverList.getLayoutParams();
                            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.d_270);
                            coverList.setLayoutParams(params);
                            pullZoomView.setHeaderHeight(params.height);
                        }
                    }
                });
            }
        }
    }

    private void bindFeatured(final RecyclerView.ViewHolder holder, int position) {
        FeaturedViewHolder viewHolder = (FeaturedViewHolder) holder;
        HomeSectionAdapter4 adapter = new HomeSectionAdapter4(activity, sections.get(position), listener);
        viewHolder.itemsList.setAdapter(adapter);

        // A null or empty title hides the title view. Otherwise the title is shown, and each
        // colour is applied only when its string is non-empty and is parsed by
        // AppUtils.parseHexColor.
        if (sections.get(position).getTitle() != null && !sections.get(position).getTitle().equals("")) {
            viewHolder.titleView.setText("");
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.titleView.setText(sections.get(position).getTitle());
            if (sections.get(position).getSection_title_color() != null && !sections.get(position).getSection_title_color().equals("")) {
                viewHolder.titleView.setTextColor(AppUtils.parseHexColor(sections.get(position).getSection_title_color()));
            }
            if (sections.get(position).getSection_bg_color() != null && !sections.get(position).getSection_bg_color().equals("")) {
                viewHolder.titleView.setBackgroundColor(AppUtils.parseHexColor(sections.get(position).getSection_bg_color()));
            }
        } else {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.titleView.setText("");
        }
    }

    /**
     * Below API 17 the platform has no layout direction, so this returns false and no snap helper
     * is attached there.
     */
    private boolean isLeftToRight() {
        final Configuration config = this.activity.getResources().getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * A new HomeSectionAdapter2 is built on every bind, receives the total section count through
     * setImageIndex, and is installed on the shared coverList rather than on a view found through
     * the holder.
     */
    private void bindCover(RecyclerView.ViewHolder holder, ModelHomeSectionItem section) {
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        HomeSectionAdapter2 adapter = new HomeSectionAdapter2(activity, section, homeInfo);
        if (sections != null) {
            adapter.setImageIndex(sections.size());
        }
        coverList.setAdapter(adapter);
        // autoScrollCallback is set after the adapter is installed, and is null unless auto-scroll
        // is enabled.
        adapter.setListener(autoScrollCallback);
        adapter.notifyDataSetChanged();
        // In manual mode the next arrow is shown only when there are at least two tiles. With
        // auto-scroll, this bind leaves the arrow's visibility unchanged.
        if (!AppFlags.autoScrollCover) {
            if (section.getTiles() != null && section.getTiles().size() > 1) {
                viewHolder.nextArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs once for each cover view holder, from its constructor, so the callback exists before
     * bindCover passes it on.
     */
    private void bindCoverControls(View nextArrow, View backArrow) {
        coverList.setOnSnapScrollListener(new RecyclerViewSnap.OnSnapScrollListener() {
            @Override
            public void onSnapPositionChanged(int previousPosition, int currentPosition) {
                try {
                    // The arrows are read from the holder at child 0 of the outer list, the row
                    // currently at the top. When that row is not a cover holder the cast throws,
                    // and the catch logs it.
                    CoverViewHolder viewHolder = (CoverViewHolder) pullZoomView.getRecyclerView().getChildViewHolder(pullZoomView.getRecyclerView().getChildAt(0));
                    // First page: the back arrow fades out. The next arrow is hidden under
                    // auto-scroll, and faded in otherwise.
                    if (currentPosition <= 0) {
                        if (AppFlags.autoScrollCover) {
                            viewHolder.nextArrow.setVisibility(View.GONE);
                        } else {
                            viewHolder.nextArrow.setVisibility(View.VISIBLE);
                            viewHolder.nextArrow.startAnimation(fadeInAnimation);
                        }
                        viewHolder.backArrow.setVisibility(View.GONE);
                        viewHolder.backArrow.startAnimation(fadeOutAnimation);
                    } else if (currentPosition == coverList.getAdapter().getItemCount() - 1) {
                        viewHolder.nextArrow.setVisibility(View.GONE);
                        viewHolder.backArrow.setVisibility(View.VISIBLE);
                        viewHolder.backArrow.startAnimation(fadeInAnimation);
                        viewHolder.nextArrow.startAnimation(fadeOutAnimation);
                    } else if (currentPosition < coverList.getAdapter().getItemCount()) {
                        viewHolder.nextArrow.setVisibility(View.VISIBLE);
                        viewHolder.backArrow.setVisibility(View.VISIBLE);
                        viewHolder.nextArrow.startAnimation(fadeInAnimation);
                        viewHolder.backArrow.startAnimation(fadeInAnimation);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The callback is only stored here. Whether and when it fires is left to the cover adapter
        // it is handed to.
        if (AppFlags.autoScrollCover) {
            this.autoScrollCallback = new AutoScrollCallback() {
                @Override
                public void onAutoScroll() {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) coverList.getLayoutManager();
                    // Auto-scroll and the next arrow both target one past the last visible item, and
                    // the back arrow one before the first visible item.
                    coverList.smoothScrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + 1);
                }
            };
        }
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) coverList.getLayoutManager();
                // For example, if item 2 is the last visible item, the carousel scrolls toward
                // item 3.
                coverList.smoothScrollToPosition(linearLayoutManager.findLastVisibleItemPosition() + 1);
            }
        });
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) coverList.getLayoutManager();
                coverList.smoothScrollToPosition(linearLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the outer list shows no rows.
        return sections != null ? sections.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Unknown identifiers, or positions past the end, map to 0. Unless 0 equals the categories
        // or featured code, onCreateViewHolder then inflates a cover row for them.
        if (sections != null && position < sections.size()) {
            if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.COVER.toString())) {
                return EnumHomeScreenConstants.COVER.toInteger();
            } else if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
                return EnumHomeScreenConstants.CATEGORIES.toInteger();
            } else if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
                return EnumHomeScreenConstants.FEATURED.toInteger();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged, and an unrecognised identifier binds nothing,
        // so the row keeps the views it was created with.
        try {
            // A null list, or a section with a null identifier, throws here and falls to the catch
            // below.
            if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
                bindCategories(holder, position);
            } else if (position < sections.size() && sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
                bindFeatured(holder, position);
            } else if (sections.get(position).getIdentifier().equals(EnumHomeScreenConstants.COVER.toString())) {
                bindCover(holder, sections.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than categories or featured falls through to the cover layout.
        if (viewType == EnumHomeScreenConstants.CATEGORIES.toInteger()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_categroies, parent, false);
            return new CategoriesViewHolder(v);
        } else if (viewType == EnumHomeScreenConstants.FEATURED.toInteger()) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_extras, parent, false);
            return new FeaturedViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_cover, parent, false);
            return new CoverViewHolder(v);
        }
    }

    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView categoriesList;

        /**
         * Orientation 0 is LinearLayoutManager.HORIZONTAL. Nested scrolling is disabled on the
         * inner list, so it does not pass scroll deltas to the outer pull-zoom list.
         */
        CategoriesViewHolder(View v) {
            super(v);
            this.categoriesList = v.findViewById(R.id.recycler_home_categories);
            this.categoriesList.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
            linearLayoutManager.setOrientation(0);
            this.categoriesList.setLayoutManager(linearLayoutManager);
        }
    }

    public class FeaturedViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView itemsList;
        private TextView titleView;

        /**
         * The divider decoration and the snap helper are added once, at creation. Adding them in
         * bindFeatured would stack a new decoration on every rebind.
         */
        FeaturedViewHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.tv_section_title);
            this.itemsList = v.findViewById(R.id.recycler_home_extras);
            this.itemsList.setNestedScrollingEnabled(false);
            this.itemsList.addItemDecoration(new ListDividerDecoration.ItemDecorationBuilder(activity)
                    .color(0).sizeResId(R.dimen.d_3).build());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
            linearLayoutManager.setOrientation(0);
            this.itemsList.setLayoutManager(linearLayoutManager);
            // Snapping to the start edge applies only in left-to-right layouts, as decided by
            // isLeftToRight.
            attachSnapHelper(itemsList, v);
        }
    }

    public class CoverViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private View nextArrow;
        private View backArrow;

        /**
         * Overwrites the shared coverList, so if a second cover row were created, bindCover and
         * the arrow handlers would act on the newest carousel. bindCoverControls must run here so
         * that autoScrollCallback exists before the first bindCover. The carousel is then
         * registered as both the zoom view and the header container of the pull-zoom view.
         */
        CoverViewHolder(View v) {
            super(v);
            this.root = v;
            coverList = v.findViewById(R.id.recycler_home_cover);
            coverList.setNestedScrollingEnabled(false);
            attachSnapHelper(coverList, root);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(0);
            coverList.setLayoutManager(linearLayoutManager);
            this.nextArrow = root.findViewById(R.id.iv_next_arrow_header_home);
            this.backArrow = root.findViewById(R.id.iv_back_arrow_header_home);
            bindCoverControls(nextArrow, backArrow);
            pullZoomView.setZoomView(coverList);
            pullZoomView.setHeaderContainer(coverList);
            // With auto-scroll on, the height of the carousel's existing layout params is changed
            // in place to the d_240 dimension. Later, bindCategories may override it when it
            // resizes the header.
            if (AppFlags.autoScrollCover) {
                coverList.getLayoutParams().height = activity.getResources().getDimensionPixelOffset(R.dimen.d_240);
            }
        }
    }
}
