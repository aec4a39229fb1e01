/*
 * Shows a mixed list of merchants and outlets, followed by one extra footer row that holds a
 * progress bar. getItemViewType sorts each position into footer (0), outlet (1) or merchant (2).
 * onCreateViewHolder inflates one layout per type, and onBindViewHolder casts both the holder and
 * the item to match. Category chips, distance text and logo loading go through the shared
 * MerchantRowHelper, and locked indicator images through AppUtils. setItems swaps the contents of
 * the one list the adapter owns, and setLoadingVisible toggles the footer's spinner by redrawing
 * the last position.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MerchantListAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private boolean loadingVisible = false;
    /**
     * Holds ModelMerchant and ModelOutletItem entries. The adapter keeps its own list and copies
     * the callers' entries into it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private Activity activity;
    private final MerchantRowHelper rowHelper;

    public MerchantListAdapter3(Activity activity) {
        this.activity = activity;
        rowHelper = new MerchantRowHelper(activity);
    }

    /**
     * Replaces the contents in place rather than the reference, so the list object stays the one
     * the adapter owns.
     */
    public void setItems(List<Object> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * The footer sits at index items.size(), one past the last entry, so only that row is rebound.
     * RecyclerView throws IllegalStateException when notified during a layout or scroll pass. That
     * case is caught here, and the footer keeps its old state until it is bound again.
     */
    public void setLoadingVisible(boolean loadingVisible) {
        this.loadingVisible = loadingVisible;

        try {
            if (items != null)
                notifyItemChanged(items.size());
        } catch (IllegalStateException e) {
            e.getStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // One row beyond the entries is always added for the footer: three entries give four rows,
        // and an empty list still gives one.
        if (items != null)
            count = items.size() + 1;

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (items != null) {
            // Position items.size() is the footer. With three entries, position 3 gives type 0,
            // and positions 0 to 2 are typed by their entry. Entries that are neither outlets nor
            // merchants also fall to type 1.
            if (position == items.size())
                type = 0;
            else if (items.get(position) instanceof ModelOutletItem)
                type = 1;
            else if (items.get(position) instanceof ModelMerchant)
                type = 2;
            else
                type = 1;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, and the row stays as far as
        // binding got.
        try {
            if (getItemViewType(position) == 0) {
                LoadingViewHolder viewHolder = (LoadingViewHolder) holder;

                // The spinner's visibility follows the flag at bind time.
                if (loadingVisible)
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                else
                    viewHolder.progressBar.setVisibility(View.GONE);

            } else if (getItemViewType(position) == 2) {
                MerchantViewHolder viewHolder = (MerchantViewHolder) holder;

                // Resets every view of the recycled row, including the chips and the spinner, so
                // nothing from a previous merchant shows through when a field is missing.
                viewHolder.logoView.setImageDrawable(null);
                viewHolder.favouriteIcon.setImageDrawable(null);
                viewHolder.logoProgress.setVisibility(View.GONE);
                viewHolder.typesContainer.removeAllViews();
                viewHolder.nameView.setText("");
                viewHolder.typeView.setText("");
                viewHolder.outletsInfoView.setText("");

                ModelMerchant item = (ModelMerchant) items.get(position);

                if (item.getName() != null)
                    viewHolder.nameView.setText(item.getName());

                if (item.getOutlets_info() != null)
                    viewHolder.outletsInfoView.setText(item.getOutlets_info());

                // Cuisine wins over the digital section; with neither, the type line stays empty.
                if (item.getCuisine() != null)
                    viewHolder.typeView.setText(item.getCuisine());
                else if (item.getDigital_section() != null)
                    viewHolder.typeView.setText(item.getDigital_section());

                // The merchant goes in the second argument and the outlet slot is left null;
                // outlet rows do the reverse.
                rowHelper.bindTypes(null, item, viewHolder.typesContainer);

                // A favourite (flag equal to 1) shows the local indicator. Otherwise a
                // locked-image URL, if there is one, is loaded into the same view.
                if (item.getIsFavourite() == 1)
                    viewHolder.favouriteIcon.setImageResource(R.drawable.favourite_indicator);
                else if (item.getLockedImageUrl() != null)
                    AppUtils.loadArgbImage(viewHolder.favouriteIcon, item.getLockedImageUrl());

                // The small logo is preferred, then the full logo. The spinner is shown before the
                // URL is handed to the helper, and with no URL the bundled placeholder is shown
                // instead.
                if (item.getLogo_small_url() != null) {
                    viewHolder.logoProgress.setVisibility(View.VISIBLE);
                    rowHelper.loadLogo(viewHolder.logoView, viewHolder.logoProgress, item.getLogo_small_url());
                } else if (item.getLogo_url() != null) {
                    viewHolder.logoProgress.setVisibility(View.VISIBLE);
                    rowHelper.loadLogo(viewHolder.logoView, viewHolder.logoProgress, item.getLogo_url());
                } else {
                    viewHolder.logoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.entertainer_smile));
                }
            } else {
                OutletViewHolder viewHolder = (OutletViewHolder) holder;

                // The same reset as for merchant rows, applied to the outlet row's views.
                viewHolder.offerNameView.setText("");
                viewHolder.locationView.setText("");
                viewHolder.distanceView.setText("");
                viewHolder.typesContainer.removeAllViews();
                viewHolder.offerImageView.setImageDrawable(null);
                viewHolder.imageProgress.setVisibility(View.GONE);
                viewHolder.indicatorView.setImageDrawable(null);

                ModelOutletItem item = (ModelOutletItem) items.get(position);

                // The embedded merchant's name is preferred, and merchant_name on the outlet
                // itself is the fallback.
                if (item.getMerchant() != null && item.getMerchant().getName() != null)
                    viewHolder.offerNameView.setText(item.getMerchant().getName());
                else if (item.getMerchant_name() != null)
                    viewHolder.offerNameView.setText(item.getMerchant_name());

                if (item.getName() != null)
                    viewHolder.locationView.setText(item.getName());

                // Distance text and chips come from the helper, with the outlet as the first
                // argument.
                viewHolder.distanceView.setText(rowHelper.getDistanceText(item));
                rowHelper.bindTypes(item, null, viewHolder.typesContainer);

                // The logo below requires a merchant object. With a null merchant, binding stops
                // in the catch block after the name, location, distance, types and indicator are set.
                if (item.getMerchant() != null && item.getMerchant().getIsFavourite() == 1)
                    viewHolder.indicatorView.setImageResource(R.drawable.favourite_indicator);
                else if (item.getLockedImageUrl() != null)
                    AppUtils.loadArgbImage(viewHolder.indicatorView, item.getLockedImageUrl());

                // Uses the same small-then-full logo order as merchant rows, read from the
                // outlet's merchant.
                if (item.getMerchant().getLogo_small_url() != null) {
                    viewHolder.imageProgress.setVisibility(View.VISIBLE);
                    rowHelper.loadLogo(viewHolder.offerImageView, viewHolder.imageProgress, item.getMerchant().getLogo_small_url());
                } else if (item.getMerchant().getLogo_url() != null) {
                    viewHolder.imageProgress.setVisibility(View.VISIBLE);
                    rowHelper.loadLogo(viewHolder.offerImageView, viewHolder.imageProgress, item.getMerchant().getLogo_url());
                } else {
                    viewHolder.offerImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.entertainer_smile));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the footer layout, 2 the merchant row, and every other value the outlet
        // row, matching getItemViewType.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_space_offer_tab, parent, false);
            return new LoadingViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_merchent_layout, parent, false);
            return new MerchantViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_layout, parent, false);
            return new OutletViewHolder(v);
        }
    }

    /**
     * Footer holder; only its progress bar is bound.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar_loading_more);
        }
    }

    /**
     * Holds the outlet row's views, found once when the row is inflated so that binding needs no
     * lookups. root is the whole row view.
     */
    public class OutletViewHolder extends RecyclerView.ViewHolder {

        public View root;
        TextView offerNameView;
        TextView locationView;
        TextView distanceView;
        ImageView offerImageView;
        ImageView indicatorView;
        LinearLayout typesContainer;
        ProgressBar imageProgress;

        OutletViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            offerNameView = itemView.findViewById(R.id.textview_offername);
            locationView = itemView.findViewById(R.id.textview_offer_location);
            distanceView = itemView.findViewById(R.id.textview_distance);
            offerImageView = itemView.findViewById(R.id.imageview_offer);
            indicatorView = itemView.findViewById(R.id.imageview_row_indicator);
            typesContainer = itemView.findViewById(R.id.layout_container_types);
            imageProgress = itemView.findViewById(R.id.progressBar_loading_out_let_image);
        }
    }

    /**
     * Holds the merchant row's views, looked up once at inflation. root is the whole row view.
     */
    public class MerchantViewHolder extends RecyclerView.ViewHolder {

        public View root;
        TextView nameView;
        TextView typeView;
        ImageView logoView;
        LinearLayout typesContainer;
        ProgressBar logoProgress;
        ImageView favouriteIcon;
        TextView outletsInfoView;

        MerchantViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            nameView = itemView.findViewById(R.id.tv_merchent_name);
            typeView = itemView.findViewById(R.id.tv_merchent_type);
            logoView = itemView.findViewById(R.id.iv_mer_logo);
            typesContainer = itemView.findViewById(R.id.layout_container_types);
            logoProgress = itemView.findViewById(R.id.pb_loading_logo);
            favouriteIcon = itemView.findViewById(R.id.fav_row_indicator);
            outletsInfoView = itemView.findViewById(R.id.tv_outlets_info);
        }
    }
}
