/*
 * Lists merchants in a RecyclerView followed by one footer row that can show a loading-more
 * spinner. setMerchants replaces the internal list, and getItemCount adds one for the footer.
 * getItemViewType marks the position just past the last merchant as type 2, so onCreateViewHolder
 * and onBindViewHolder use the footer layout there. Merchant rows show a name, types bound by
 * MerchantRowHelper, a favourite marker, and a logo loaded asynchronously through Universal Image
 * Loader with a progress bar.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

public class MerchantListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ModelMerchant> merchants;
    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * When true, every row shows the favourite marker whatever the merchant's own flag says.
     */
    private boolean showFavourites = false;
    /**
     * Forms part of each row's transition names, which keeps names distinct between lists built
     * with different filters.
     */
    private String filter = "all";
    private DisplayImageOptions displayOptions;
    private MerchantRowHelper outletsHelper;

    /**
     * Read when the footer is bound; while false, the footer's spinner is hidden.
     */
    private boolean showLoadingMore = false;

    public MerchantListAdapter2(Activity activity, boolean isShowFavourites, String filter) {
        this.merchants = new ArrayList<>();
        this.activity = activity;
        this.filter = filter;
        imageLoader = ImageLoader.getInstance();
        showFavourites = isShowFavourites;
        // Failed loads fall back to the entertainer_smile drawable. Loaded logos are cached in
        // memory and on disk, decoded in RGB_565 at their stored size, and faded in over 100 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        outletsHelper = new MerchantRowHelper(this.activity);
    }

    private void loadLogo(ImageView view, final ProgressBar progressBar, String logoUrl) {
        // Null or empty URLs load nothing. Otherwise the progress bar is shown and the image view
        // blanked when loading starts, and the bar is hidden again on success or failure.
        if (logoUrl != null && !logoUrl.equalsIgnoreCase("")) {
            imageLoader.displayImage(logoUrl, view, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(0);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    public void setMerchants(List<ModelMerchant> merchantsList) {
        if (merchantsList != null) {
            // A null list leaves the current merchants untouched. This method does not notify the
            // adapter, so the caller must do so before the RecyclerView redraws.
            merchants.clear();
            merchants.addAll(merchantsList);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the footer: 10 merchants give 11 items, and an empty list still
        // gives 1.
        return (merchants != null ? merchants.size() + 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to the merchant count is the footer, for example position 10 with 10
        // merchants.
        if (position == merchants.size()) {
            // last item
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (getItemViewType(position) == 2) {
                FooterViewHolder footerHolde = (FooterViewHolder) holder;
                if (showLoadingMore) {
                    footerHolde.progressBar.setVisibility(View.VISIBLE);
                } else {
                    footerHolde.progressBar.setVisibility(View.GONE);
                }
            } else {
                MerchantViewHolder merchantHolder = (MerchantViewHolder) holder;
                // Every part of a recycled row is cleared first, so nothing remains from the
                // merchant it showed before.
                merchantHolder.logoView.setImageDrawable(null);
                merchantHolder.logoProgress.setVisibility(View.GONE);
                merchantHolder.typesContainer.removeAllViews();
                merchantHolder.nameView.setText("");
                merchantHolder.typeView.setText("");
                merchantHolder.outletsInfo.setText("");
                merchantHolder.favouriteIndicator.setImageDrawable(null);

                // Transition names exist only from Lollipop on. Each combines the filter and the
                // position, so filter all at position 3 gives titleall3 and rowall3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    merchantHolder.nameView.setTransitionName(null);
                    merchantHolder.itemView.setTransitionName(null);
                    merchantHolder.nameView.setTransitionName("title" + filter + position);
                    merchantHolder.itemView.setTransitionName("row" + filter + position);
                }

                if (merchants.get(position).getName() != null) {
                    merchantHolder.nameView.setText(merchants.get(position).getName());
                } else {
                    merchantHolder.nameView.setText("");
                }

                outletsHelper.bindTypes(null, merchants.get(position), merchantHolder.typesContainer);

                // The marker is set only in this case; otherwise it stays empty from the reset
                // above.
                if (merchants.get(position).getIsFavourite() == 1 || showFavourites) {
                    merchantHolder.favouriteIndicator.setImageResource(R.drawable.favourite_indicator);
                }

                // The small logo URL is preferred, then the full logo URL; with neither, the
                // placeholder drawable is shown directly and no progress bar appears.
                if (merchants.get(position).getLogo_small_url() != null) {
                    merchantHolder.logoProgress.setVisibility(View.VISIBLE);
                    loadLogo(merchantHolder.logoView, merchantHolder.logoProgress,
                            merchants.get(position).getLogo_small_url());
                } else if (merchants.get(position).getLogo_url() != null) {
                    merchantHolder.logoProgress.setVisibility(View.VISIBLE);
                    loadLogo(merchantHolder.logoView, merchantHolder.logoProgress,
                            merchants.get(position).getLogo_url());
                } else {
                    merchantHolder.logoView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.entertainer_smile));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 is the footer; every other type gets the merchant row layout.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_space_offer_tab, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_merchent_layout, parent, false);
        return new MerchantViewHolder(view);
    }

    public class MerchantViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView typeView;
        ImageView logoView;
        TextView outletsInfo;
        LinearLayout typesContainer;
        ProgressBar logoProgress;
        ImageView favouriteIndicator;
        public View itemView;

        MerchantViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tv_merchent_name);
            typeView = itemView.findViewById(R.id.tv_merchent_type);
            logoView = itemView.findViewById(R.id.iv_mer_logo);
            typesContainer = itemView.findViewById(R.id.layout_container_types);
            logoProgress = itemView.findViewById(R.id.pb_loading_logo);
            favouriteIndicator = itemView.findViewById(R.id.fav_row_indicator);
            outletsInfo = itemView.findViewById(R.id.tv_outlets_info);
        }
    }

    /**
     * Footer row; its only view is the loading-more progress bar that onBindViewHolder shows or
     * hides.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar_loading_more);
        }
    }
}
