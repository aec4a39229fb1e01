/*
 * Shows the tiles of one home-screen section in a RecyclerView, either as category icons or as
 * wide featured cards, chosen by the section's identifier. The constructor caches the screen width
 * and dimension sizes. getItemViewType and onBindViewHolder each pick the layout by comparing the
 * identifier with the categories and featured constants. Each bound view stores its position as a
 * tag, which the click handlers read back to find the tile. A category click passes the tile's API
 * name to the listener; a featured click opens a getaways dialog, a browser or a web popup and
 * then logs an analytics event.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.dialog.WebPopupDialog;
import app.listeners.HomeSectionListener;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelHomeProductInfo;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.models.ModelHomeSectionTileItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.Locale;

class HomeSectionAdapter4 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private HomeSectionListener listener;
    private Activity activity;
    private ModelHomeSectionItem section;
    /**
     * Default item width for a category tile, overridden in onBindViewHolder when the section has
     * one to six tiles.
     */
    private int categoryWidth;
    /**
     * Default image width for a category tile, and also the threshold below which the image is
     * shrunk to fit a narrow tile.
     */
    private int minTileWidth;
    /**
     * Screen width in pixels, or 0 if it could not be read; 0 turns off the equal-width tile
     * layout in onBindViewHolder.
     */
    private int screenWidth;

    HomeSectionAdapter4(Activity activity, ModelHomeSectionItem section, HomeSectionListener listener) {
        this.section = section;
        this.activity = activity;
        this.listener = listener;
        init();
    }

    private void init() {
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            // Reads the display width; if this fails, the width falls back to 0 and the adapter is
            // still built.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        } catch (Exception e) {
            screenWidth = 0;
        }
        categoryWidth = activity.getResources().getDimensionPixelOffset(R.dimen.d_70);
        int categoryHeight = activity.getResources().getDimensionPixelOffset(R.dimen.d_50);
        minTileWidth = activity.getResources().getDimensionPixelOffset(R.dimen.d_55);
    }

    @Override
    public int getItemCount() {
        if (section != null && section.getTiles() != null) {
            return section.getTiles().size();
        }
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the categories value inflates the featured card layout.
        if (viewType == EnumHomeScreenConstants.CATEGORIES.toInteger()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_category, parent, false);
            return new CategoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_feature, parent, false);
            return new FeaturedViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the section identifier decides the type, so every item in one adapter shares the
        // same layout; a section that matches neither constant yields 0.
        if (section != null) {
            if (section.getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
                return EnumHomeScreenConstants.CATEGORIES.toInteger();
            }
        }
        if (section != null) {
            if (section.getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
                return EnumHomeScreenConstants.FEATURED.toInteger();
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The branch is chosen by the identifier again rather than by the holder's class, so the
        // cast below relies on getItemViewType having produced the matching holder for this same
        // section.
        if (section.getIdentifier().equals(EnumHomeScreenConstants.CATEGORIES.toString())) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
            // Widths are reset to their defaults here, before the equal-split rule below may
            // override them.
            categoryHolder.itemView.getLayoutParams().width = categoryWidth;
            categoryHolder.imageView.getLayoutParams().width = minTileWidth;
            categoryHolder.imageView.setImageDrawable(null);

            AppHelper.displayImage(categoryHolder.imageView, section.getTiles().get(position).getImage());

            if (section.getTiles().get(position).getDisplayName() != null) {
                categoryHolder.nameView.setText(section.getTiles().get(position).getDisplayName());
            } else {
                categoryHolder.nameView.setText("");
            }

            // When the tile has no banner, the banner is cleared and hidden, so a recycled holder
            // does not show an earlier tile's banner.
            if (section.getTiles().get(position).getBannerImage() != null) {
                categoryHolder.bannerView.setVisibility(View.VISIBLE);
                AppHelper.displayImage(categoryHolder.bannerView, section.getTiles().get(position).getBannerImage());
            } else {
                categoryHolder.bannerView.setImageDrawable(null);
                categoryHolder.bannerView.setVisibility(View.GONE);
            }
            // The category image's click handler parses this position tag to find the tile.
            categoryHolder.imageView.setTag(position);

            // With one to six tiles and a known screen width, the tiles share the screen equally:
            // a 1080-pixel screen with 4 tiles gives each item 270 pixels. If that share is
            // narrower than minTileWidth, the image becomes a square whose side is the share minus
            // the d_5 margin.
            if (section.getTiles().size() > 0 && section.getTiles().size() <= 6 && screenWidth != 0) {
                int width = screenWidth / section.getTiles().size();
                categoryHolder.itemView.getLayoutParams().width = width;

                if (width < minTileWidth) {
                    categoryHolder.imageView.getLayoutParams().width = (width - activity.getResources().getDimensionPixelSize(R.dimen.d_5));
                    categoryHolder.imageView.getLayoutParams().height = (width - activity.getResources().getDimensionPixelSize(R.dimen.d_5));
                }
            }
        } else if (section.getIdentifier().equals(EnumHomeScreenConstants.FEATURED.toString())) {
            FeaturedViewHolder featuredHolder = (FeaturedViewHolder) holder;
            // Every part of the card is reset before binding, so a recycled holder does not keep
            // another tile's logo, message or product details.
            featuredHolder.imageView.setImageDrawable(null);
            featuredHolder.logoView.setImageDrawable(null);
            featuredHolder.logoView.setVisibility(View.VISIBLE);
            featuredHolder.messageView.setVisibility(View.VISIBLE);
            featuredHolder.productInfoContainer.setVisibility(View.GONE);

            AppHelper.displayImage(featuredHolder.imageView, section.getTiles().get(position).getImage());
            // The logo stays hidden when it is null or empty; otherwise it is loaded into the view
            // made visible above.
            if (section.getTiles().get(position).getLogo() != null && !section.getTiles().get(position).getLogo().equals("")) {
                AppHelper.displayImage(featuredHolder.logoView, section.getTiles().get(position).getLogo());
            } else {
                featuredHolder.logoView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(section.getTiles().get(position).getMessage())) {
                featuredHolder.messageView.setText(section.getTiles().get(position).getMessage());
            } else {
                featuredHolder.messageView.setVisibility(View.GONE);
            }

            // Product details appear only when the tile has them; a missing currency, price or
            // subtitle is shown as empty text.
            if (section.getTiles().get(position).getProductInfo() != null) {
                featuredHolder.productInfoContainer.setVisibility(View.VISIBLE);
                ModelHomeProductInfo info = section.getTiles().get(position).getProductInfo();
                if (!TextUtils.isEmpty(info.getCurrency())) {
                    featuredHolder.currencyView.setText(info.getCurrency());
                } else {
                    featuredHolder.currencyView.setText("");
                }
                if (!TextUtils.isEmpty(info.getPrice())) {
                    featuredHolder.priceView.setText(info.getPrice());
                } else {
                    featuredHolder.priceView.setText("");
                }
                if (!TextUtils.isEmpty(info.getSubTitle())) {
                    featuredHolder.subtitleView.setText(info.getSubTitle());
                } else {
                    featuredHolder.subtitleView.setText("");
                }
            }
            featuredHolder.itemView.setTag(position);
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView nameView;
        private ImageView imageView;
        private ImageView bannerView;

        CategoryViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameView = itemView.findViewById(R.id.tv_category_name);
            imageView = itemView.findViewById(R.id.iv_home_category);
            bannerView = itemView.findViewById(R.id.iv_home_category_banner);

            // When the section has one to five tiles, the row width is set at creation to the
            // display width divided by the tile count; onBindViewHolder later applies its own
            // split for up to six tiles.
            if (section != null && section.getTiles() != null && section.getTiles().size() > 0 && section.getTiles().size() <= 5) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;

                int actual_width = width / section.getTiles().size();
                if (actual_width > 0) {
                    itemView.getLayoutParams().width = actual_width;
                }
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click needs both a listener and the position tag set in
                    // onBindViewHolder; the tag is parsed back to an index to look up the tile's
                    // API name.
                    if (listener != null && (v.getTag() != null)) {
                        try {
                            int index = Integer.valueOf(v.getTag().toString());
                            listener.onCategoryClicked(section.getTiles().get(index).getApiName());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Holds a featured card's views; the card is sized to most of the screen width, and the whole
     * card is clickable.
     */
    private class FeaturedViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView imageView;
        private ImageView logoView;
        private TextView messageView;
        private TextView currencyView;
        private TextView priceView;
        private TextView subtitleView;
        private LinearLayout productInfoContainer;

        FeaturedViewHolder(View itemView) {
            super(itemView);

            WindowManager windowManager = activity.getWindowManager();
            Point size = new Point();
            windowManager.getDefaultDisplay().getSize(size);
            int width = size.x;
            // The card is the screen width minus a 6.5th of it: a 1080-pixel screen gives 1080 -
            // 166.15 = 913.85, which truncates to 913 pixels.
            if (width > 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.width = (int) (width - (width / 6.5));
                itemView.setLayoutParams(layoutParams);
            }

            this.itemView = itemView;
            productInfoContainer = itemView.findViewById(R.id.container_product_info);
            currencyView = itemView.findViewById(R.id.tv_currency);
            priceView = itemView.findViewById(R.id.tv_price);
            subtitleView = itemView.findViewById(R.id.tv_offer_sub_title);
            logoView = itemView.findViewById(R.id.iv_feature_logo);
            imageView = itemView.findViewById(R.id.iv_feature_image);
            messageView = itemView.findViewById(R.id.tv_feature_detail);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position tag set in onBindViewHolder is turned back into a tile
                        // index; any failure in parsing, navigation or logging is caught below,
                        // and the click then does nothing further.
                        int index = Integer.valueOf(v.getTag().toString());
                        Boolean isGetawaysEnabled = AppHelper.isGetawaysEnabled();
                        // Navigation follows a fixed priority: a getaways SDK link wins over the
                        // plain deep link, and either one opens the getaways dialog only when
                        // getaways are enabled.
                        if (index < section.getTiles().size()) {
                            ModelHomeSectionTileItem item = section.getTiles().get(index);
                            if (!TextUtils.isEmpty(item.getGetAwaySdkDeepLink())) {
                                if (isGetawaysEnabled) {
                                    AppUtils.showGetawaysDialog(activity, item.getGetAwaySdkDeepLink());
                                }
                            } else if (!TextUtils.isEmpty(item.getDeepLink())) {
                                // Deep links with the travelsdk: scheme also go to the getaways
                                // dialog, under the same enabled check.
                                if (item.getDeepLink().startsWith("travelsdk:")) {
                                    if (isGetawaysEnabled) {
                                        AppUtils.showGetawaysDialog(activity, item.getDeepLink());
                                    }
                                } else {
                                    // HTTP links open in an outside browser when the tile is
                                    // marked external and in an in-app web popup otherwise; any
                                    // other link goes to whatever activity can view it, and is
                                    // dropped if none can.
                                    if (AppUtils.isHttpUrl(item.getDeepLink())) {
                                        if (item.getIs_external_link()) {
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDeepLink().trim()));
                                            // resolveActivity returns null when no installed app
                                            // can handle the URI, and in that case startActivity
                                            // is skipped.
                                            if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                                                activity.startActivity(browserIntent);
                                            }
                                        } else {
                                            WebPopupDialog dialog = new WebPopupDialog(activity);
                                            dialog.loadPage(item.getDeepLink());
                                            dialog.show();
                                        }
                                    } else {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getDeepLink().trim()));
                                        if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                                            activity.startActivity(browserIntent);
                                        }
                                    }
                                }
                            }
                        }
                        // The click is logged whether or not a link was opened. The event name is
                        // click_ followed by the section identifier, and the JSON detail uses the
                        // key enjoy_more_id for the more_to_enjoy section and entity_id for all
                        // others. An index past the tile list throws here, and the catch drops the
                        // event.
                        if (section.getSection_identifier() != null && section.getSection_identifier().equals("featured")) {
                            AnalyticsEventJsonHandler.logEvent(activity, "Home", String.format(Locale.ENGLISH, "click_%s", section.getSection_identifier()), "{\"entity_id\":\"" + section.getTiles().get(index).getTileId() + "\"}", true);
                        } else if (section.getSection_identifier() != null && section.getSection_identifier().equals("more_to_enjoy")) {
                            AnalyticsEventJsonHandler.logEvent(activity, "Home", String.format(Locale.ENGLISH, "click_%s", section.getSection_identifier()), "{\"enjoy_more_id\":\"" + section.getTiles().get(index).getTileId() + "\"}", true);
                        } else {
                            AnalyticsEventJsonHandler.logEvent(activity, "Home", String.format(Locale.ENGLISH, "click_%s", section.getSection_identifier()), "{\"entity_id\":\"" + section.getTiles().get(index).getTileId() + "\"}", true);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
