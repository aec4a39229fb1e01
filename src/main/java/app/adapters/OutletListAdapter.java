/*
 * Shows a mixed RecyclerView list of outlets, search suggestions and section separators, followed
 * by one footer row that shows a progress bar while more data loads. View types are plain ints: 0
 * for outlets and any unknown class, 1 for suggestions, 2 for the footer at position items.size(),
 * and 3 for separators. A single MerchantRowHelper supplies logos, distance text and the type
 * badges for every row. Outlet rows get transition names built from the prefix and the position,
 * for use in shared-element transitions.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppUtils;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSearchSuggestionItem;
import com.zalmefen.connect.models.ModelSeperator;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

public class OutletListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MerchantRowHelper outletHelper;
    private ArrayList<Object> items;
    /**
     * Read only when the footer row binds, so a change reaches the screen only after that row
     * rebinds.
     */
    private boolean loading = false;
    /**
     * Added to every transition name so that separate lists produce different names for the same
     * position.
     */
    private final String transitionPrefix;

    public OutletListAdapter(Activity activity, String transitionPrefix) {
        this.transitionPrefix = transitionPrefix;
        items = new ArrayList<>();
        outletHelper = new MerchantRowHelper(activity);
    }

    /**
     * Clears without notifying, so the caller has to notify the RecyclerView afterwards.
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public void setItems(List<Object> items) {
        // Copies into the adapter's own list, so later changes to the caller's list are not seen.
        // No notify call is made here either.
        this.items.clear();
        this.items.addAll(items);
    }

    public void setLoading(boolean loading) {
        try {
            this.loading = loading;
            // Rebinds only the footer, which sits at index items.size(). RecyclerView throws
            // IllegalStateException if this runs during layout or scrolling. That exception is
            // dropped here, but the flag is already stored and takes effect on the footer's next
            // bind.
            notifyItemChanged(items.size());
        } catch (IllegalStateException state) {
            state.getStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before items.get because the footer index is one past the end of the list. For
        // example, with 5 items, positions 0 to 4 are content and 5 is the footer.
        if (position == items.size()) {
            return 2;
        } else if (items.get(position) instanceof ModelOutletItem) {
            return 0;
        } else if (items.get(position) instanceof ModelSearchSuggestionItem) {
            return 1;
        } else if (items.get(position) instanceof ModelSeperator) {
            return 3;
        }

        // Unknown classes fall back to the outlet layout. The cast to ModelOutletItem then fails
        // while binding, and onBindViewHolder catches that failure.
        return 0;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, so even an empty list reports one row.
        return items != null ? items.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, which can leave a row only partly
        // filled.
        try {
            if (getItemViewType(position) == 2) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                if (loading) {
                    loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    loadingViewHolder.progressBar.setVisibility(View.GONE);
                }
            } else if (getItemViewType(position) == 3) {
                SeparatorViewHolder separatorViewHolder = (SeparatorViewHolder) holder;
                // Cleared first so a recycled separator does not keep the old title if reading the
                // new one fails.
                separatorViewHolder.separatorText.setText("");
                ModelSeperator searchSuggestionItem = (ModelSeperator) items.get(position);
                separatorViewHolder.separatorText.setText(searchSuggestionItem.getTitle());
            } else if (getItemViewType(position) == 1) {
                SearchSuggestionViewHolder searchSuggestionViewHolder = (SearchSuggestionViewHolder) holder;
                ModelSearchSuggestionItem searchSuggestionItem = (ModelSearchSuggestionItem) items.get(position);

                // The logo starts hidden on each bind and is loaded only for a non-empty icon
                // string. loadLogo gets no progress bar here.
                searchSuggestionViewHolder.logoImage.setVisibility(View.GONE);
                searchSuggestionViewHolder.nameText.setText("");

                if (searchSuggestionItem.getIcon() != null && !searchSuggestionItem.getIcon().equals("")) {
                    outletHelper.loadLogo(searchSuggestionViewHolder.logoImage, null, searchSuggestionItem.getIcon());
                }

                searchSuggestionViewHolder.nameText.setText(searchSuggestionItem.getName());
            } else {
                OutletViewHolder outletViewHolder = (OutletViewHolder) holder;
                // Every field of a recycled outlet row is reset before the new outlet's data is
                // applied.
                outletViewHolder.nameText.setText("");
                outletViewHolder.locationText.setText("");
                outletViewHolder.distanceText.setText("");
                outletViewHolder.typesContainer.removeAllViews();
                outletViewHolder.merchantLogo.setImageDrawable(null);
                outletViewHolder.loadingProgress.setVisibility(View.GONE);
                outletViewHolder.indicatorImage.setImageDrawable(null);

                // setTransitionName exists only from API 21. For example, prefix "near" at
                // position 3 gives "titlenear3" and "rownear3".
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    outletViewHolder.nameText.setTransitionName(null);
                    outletViewHolder.view.setTransitionName(null);
                    outletViewHolder.nameText.setTransitionName("title" + transitionPrefix + position);
                    outletViewHolder.view.setTransitionName("row" + transitionPrefix + position);
                }

                ModelOutletItem outlet = (ModelOutletItem) items.get(position);
                // The nested merchant's name takes priority, and the flat merchant_name is used
                // only when there is no merchant or it has no name.
                if (outlet.getMerchant() != null && outlet.getMerchant().getName() != null) {
                    outletViewHolder.nameText.setText(outlet.getMerchant().getName());
                } else if (outlet.getMerchant_name() != null) {
                    outletViewHolder.nameText.setText(outlet.getMerchant_name());
                }

                if (outlet.getName() != null) {
                    outletViewHolder.locationText.setText(outlet.getName());
                } else {
                    outletViewHolder.locationText.setText("");
                }

                // Distance text and type badges come from the shared helper, which applies the
                // same formatting to every outlet row.
                outletViewHolder.distanceText.setText(outletHelper.getDistanceText(outlet));
                outletHelper.bindTypes(outlet, null, outletViewHolder.typesContainer);

                // The logo below requires a merchant. When it is null, the throw is caught and
                // the logo stays empty. A favourite indicator takes priority over the
                // locked image.
                if (outlet.getMerchant() != null && outlet.getMerchant().getIsFavourite() == 1) {
                    outletViewHolder.indicatorImage.setImageResource(R.drawable.favourite_indicator);
                } else if (outlet.getLockedImageUrl() != null) {
                    AppUtils.loadArgbImage(outletViewHolder.indicatorImage, outlet.getLockedImageUrl());
                }

                // The small logo is preferred over the full logo. The progress bar is shown before
                // loadLogo gets it, and with neither URL the logo stays empty.
                if (outlet.getMerchant().getLogo_small_url() != null) {
                    outletViewHolder.loadingProgress.setVisibility(View.VISIBLE);
                    outletHelper.loadLogo(outletViewHolder.merchantLogo, outletViewHolder.loadingProgress, outlet.getMerchant().getLogo_small_url());
                } else if (outlet.getMerchant().getLogo_url() != null) {
                    outletViewHolder.loadingProgress.setVisibility(View.VISIBLE);
                    outletHelper.loadLogo(outletViewHolder.merchantLogo, outletViewHolder.loadingProgress, outlet.getMerchant().getLogo_url());
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // These type numbers must match the ones returned by getItemViewType.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_space_offer_tab, parent, false);
            return new LoadingViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_searched_near_me, parent, false);
            return new SearchSuggestionViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_gray_tv_gray, parent, false);
            return new SeparatorViewHolder(view);
        }

        // Type 0, and any type not handled above, gets the outlet layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_layout, parent, false);
        return new OutletViewHolder(view);
    }

    /**
     * Static, with view kept public so callers outside the adapter can reach the row's root view.
     */
    public static class OutletViewHolder extends RecyclerView.ViewHolder {
        public View view;
        TextView nameText;
        TextView locationText;
        TextView distanceText;
        ImageView merchantLogo;
        ImageView indicatorImage;
        LinearLayout typesContainer;
        ProgressBar loadingProgress;

        OutletViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            nameText = (TextView) view.findViewById(R.id.textview_offername);
            locationText = (TextView) view.findViewById(R.id.textview_offer_location);
            distanceText = (TextView) view.findViewById(R.id.textview_distance);
            merchantLogo = (ImageView) view.findViewById(R.id.imageview_offer);
            indicatorImage = (ImageView) view.findViewById(R.id.imageview_row_indicator);
            typesContainer = (LinearLayout) view.findViewById(R.id.layout_container_types);
            loadingProgress = (ProgressBar) view.findViewById(R.id.progressBar_loading_out_let_image);
        }
    }

    public class SearchSuggestionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView logoImage;

        SearchSuggestionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            logoImage = (ImageView) itemView.findViewById(R.id.iv_logo);
        }
    }

    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        private TextView separatorText;

        SeparatorViewHolder(View itemView) {
            super(itemView);
            separatorText = (TextView) itemView.findViewById(R.id.tv_sperater);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar_loading_more);
        }
    }
}
