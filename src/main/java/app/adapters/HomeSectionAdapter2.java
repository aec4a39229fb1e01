/*
 * Binds the tiles of one home-screen section as header rows, using one of three layouts chosen by
 * each tile's identifier: a promotion row with messages and an upgrade button, a savings summary,
 * or a freemium welcome block. getItemViewType turns the identifier into an enum integer,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder checks the identifier
 * again and casts the holder to fill it. Adapter-wide state links the parts: showPromotion is
 * cleared by the promotion holder's dismiss button, imageIndex picks the static background in
 * loadTopImage, and listener receives next-arrow clicks. homeInfo holds account-level
 * upgrade-button settings shared by every promotion row.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.models.EnumHomeScreenConstants;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.connect.models.ModelHomeSectionItem;
import com.zalmefen.connect.models.ModelHomeSectionTileItem;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import app.dialog.ConfirmDialog;
import app.dialog.MessageDialog;
import analytics.ApiRequests;
import app.listeners.AutoScrollCallback;
import config.AppFlags;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class HomeSectionAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Account-level header settings; when null, the upgrade button of every promotion row stays
     * hidden.
     */
    private ModelHomeScreenInfo.ModelHomeInfoData homeInfo;
    /**
     * Tiles of this section are the adapter's rows; a null section or tile list gives zero rows.
     */
    private ModelHomeSectionItem section;
    private Activity activity;
    /**
     * Adapter-wide, so dismissing one promotion row hides messages on all of them; nothing in this
     * adapter sets it back to true.
     */
    private boolean showPromotion = true;
    /**
     * Read during bind by loadTopImage when static backgrounds are on: 1 and 2 select the tall
     * image, any other value, 0 included, the small one. A new value shows only after the row is
     * bound again.
     */
    private int imageIndex = 0;
    /**
     * Read at click time rather than at holder creation, so it may be set after holders exist;
     * while null, arrow clicks do nothing.
     */
    private AutoScrollCallback listener;

    /**
     * Package-private, so only code in this package builds it; the section and homeInfo references
     * are kept as given, not copied.
     */
    HomeSectionAdapter2(Activity activity, ModelHomeSectionItem section, ModelHomeScreenInfo.ModelHomeInfoData homeInfo) {
        this.section = section;
        this.activity = activity;
        this.homeInfo = homeInfo;
    }

    public void setImageIndex(int imageIndex) {
        this.imageIndex = imageIndex;
    }

    public void setListener(AutoScrollCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        // Row count is the tile list size, with one row per tile.
        if (section != null && section.getTiles() != null) {
            return section.getTiles().size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The identifier checks here, in onCreateViewHolder and in onBindViewHolder must stay in
        // step, because bind casts the holder by identifier alone. Any other identifier gives type
        // 0, which gets a bare placeholder view.
        if (section != null && section.getTiles() != null &&
                section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.MESSAGING.toString())) {

            return EnumHomeScreenConstants.MESSAGING.toInteger();
        }

        if (section != null && section.getTiles() != null && section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.SAVINGS.toString())) {
            return EnumHomeScreenConstants.SAVINGS.toInteger();
        }

        if (section != null && section.getTiles() != null && section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.FREEMIUM.toString())) {
            return EnumHomeScreenConstants.FREEMIUM.toInteger();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Bind dispatches on the tile identifier again rather than on the holder class; a tile
        // matching none of the three branches is left unbound.
        if (section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.MESSAGING.toString())) {
            final PromotionHolder promotionHolder = (PromotionHolder) holder;
            loadTopImage(promotionHolder.promotionImage, section.getTiles().get(position));

            // Message text shows only when the global flag allows it, the tile has at least one
            // message, and no promotion row has been dismissed.
            if (AppFlags.showMessages && section.getTiles().get(position).getMessages() != null &&
                    section.getTiles().get(position).getMessages().size() > 0 && showPromotion) {
                ModelHomeSectionTileItem tileItem = section.getTiles().get(position);

                // A fresh Random picks an index from 0 to size-1 on every bind. For a tile with
                // three messages, each rebind (after scrolling back or after notifyItemChanged)
                // may show any of the three.
                promotionHolder.promotionText.setText(tileItem.getMessages().get(new Random().nextInt(section.getTiles().get(position).getMessages().size())));
                promotionHolder.promotionText.setVisibility(View.VISIBLE);

                // Colours apply only when the tile provides them. An unparsable text colour falls
                // back to black, and an unparsable container colour falls back to a fixed default.
                if (!TextUtils.isEmpty(tileItem.getMainTopTextColor())) {
                    promotionHolder.promotionText.setTextColor(AppUtils.parseHexColorOrDefault(tileItem.getMainTopTextColor(), Color.BLACK));
                }

                if (!TextUtils.isEmpty(tileItem.getMainTopColor())) {
                    promotionHolder.promotionContainer.setBackgroundColor(AppUtils.parseHexColorOrDefault(tileItem.getMainTopColor(), 0x99FFFFFF));
                }
            } else {
                promotionHolder.promotionText.setVisibility(View.GONE);
            }

            // Visibility comes from homeInfo, not from the tile, so all promotion rows show or
            // hide the button together.
            if (homeInfo != null && homeInfo.getShowUpgradeButton()) {
                promotionHolder.upgradeButton.setVisibility(View.VISIBLE);

                // Each style value applies only when non-empty, so empty values leave the layout's
                // own colour or title in place.
                if (!TextUtils.isEmpty(homeInfo.getUpgradeButtonBackgroundColor())) {
                    promotionHolder.upgradeButton.setBackgroundColor(AppUtils.parseHexColor(homeInfo.getUpgradeButtonBackgroundColor()));
                }

                if (!TextUtils.isEmpty(homeInfo.getUpgradeBtnTitle())) {
                    promotionHolder.upgradeButton.setText(homeInfo.getUpgradeBtnTitle());
                }

                if (!TextUtils.isEmpty(homeInfo.getUpgradeButtonTitleColor())) {
                    promotionHolder.upgradeButton.setTextColor(AppUtils.parseHexColor(homeInfo.getUpgradeButtonTitleColor()));
                }
            } else {
                promotionHolder.upgradeButton.setVisibility(View.GONE);
            }

        } else if (section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.SAVINGS.toString())) {
            SavingsHolder savingsViewHolder = (SavingsHolder) holder;

            // Without savings data no text is set, and the holder keeps the layout's texts or
            // those from an earlier bind.
            if (section.getTiles().get(position).getSavings() != null) {

                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
                // A grouping pattern with English symbols gives comma separators whatever the
                // device locale, and it keeps no fraction digits. For example, 1234567 becomes
                // 1,234,567.
                DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###", symbols);

                savingsViewHolder.savingsThisYear.setText(decimalFormat.format(section.getTiles().get(position).getSavings().getSavings_this_year()));
                // A non-empty server label takes priority; otherwise the localized title is
                // formatted with the user's currency.
                if (section.getTiles().get(position).getSavings().getSavings_this_year_label() != null &&
                        !section.getTiles().get(position).getSavings().getSavings_this_year_label().equals("")) {

                    savingsViewHolder.savingsTitle.setText(section.getTiles().get(position).getSavings().getSavings_this_year_label());
                } else {
                    savingsViewHolder.savingsTitle.setText(String.format(Locale.getDefault(), activity.getResources().getString(R.string.saved_amount_home), SessionPrefs.getUserCurrency(activity)));
                }

                savingsViewHolder.smilesEarned.setText(decimalFormat.format(section.getTiles().get(position).getSavings().getSmiles_earned()));
                savingsViewHolder.totalOffers.setText(decimalFormat.format(section.getTiles().get(position).getSavings().getOffers_used()));
            }
        } else if (section.getTiles().get(position).getIdentifier().equals(EnumHomeScreenConstants.FREEMIUM.toString())) {
            FreemiumHolder freemiumHolder = (FreemiumHolder) holder;
            // Both texts are made visible first because a recycled holder may still be GONE from
            // an earlier tile that lacked that text.
            freemiumHolder.foregroundText.setVisibility(View.VISIBLE);
            freemiumHolder.foregroundTextAdditional.setVisibility(View.VISIBLE);

            if (section.getTiles().get(position) != null) {
                ModelHomeSectionTileItem tileItem = section.getTiles().get(position);

                if (tileItem.getWelcomeTitle() != null) {
                    freemiumHolder.welcomeTitle.setText(tileItem.getWelcomeTitle());
                }

                if (tileItem.getForegroundText() != null && tileItem.getForegroundText().length() > 0) {
                    freemiumHolder.foregroundText.setText(tileItem.getForegroundText());
                } else {
                    freemiumHolder.foregroundText.setVisibility(View.GONE);
                }

                if (tileItem.getForegroundTextAdditional() != null && tileItem.getForegroundTextAdditional().length() > 0) {
                    freemiumHolder.foregroundTextAdditional.setText(tileItem.getForegroundTextAdditional());
                } else {
                    freemiumHolder.foregroundTextAdditional.setVisibility(View.GONE);
                }

                // Cleared before the optional load so a recycled holder never shows the previous
                // tile's image, and stays empty when this tile has no image.
                freemiumHolder.headerImage.setImageDrawable(null);

                if (tileItem.getImage() != null && tileItem.getImage().length() > 0) {
                    AppUtils.loadRgbImage(freemiumHolder.headerImage, tileItem.getImage());
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Layouts match the view types from getItemViewType. Type 0, used for unknown identifiers,
        // falls through to an empty View.
        if (viewType == EnumHomeScreenConstants.MESSAGING.toInteger()) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_header_promotion, parent, false);
            return new PromotionHolder(root);
        } else if (viewType == EnumHomeScreenConstants.FREEMIUM.toInteger()) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_header_freemium, parent, false);
            return new FreemiumHolder(root);
        } else if (viewType == EnumHomeScreenConstants.SAVINGS.toInteger()) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_header_savings, parent, false);
            return new SavingsHolder(root);
        }

        return new RecyclerView.ViewHolder(new View(activity)) {
        };
    }

    private void loadTopImage(ImageView image, ModelHomeSectionTileItem tileItem) {
        String imageUrl = null;

        try {
            if (!TextUtils.isEmpty(tileItem.getMainTopImage())) {
                imageUrl = tileItem.getMainTopImage();
            } else {

                if (AppFlags.useStaticBackground) {

                    // Only indices 1 and 2 get the tall image; for example, index 0 or 3 gets the
                    // small one.
                    if (imageIndex > 0 && imageIndex < 3) {
                        imageUrl = "assets://home_bg_tall.jpg";
                    } else {
                        imageUrl = "assets://home_bg_small.jpg";
                    }
                } else {

                    // Uses device-local time. Day means hour 7 through 18: at hour 6 the night
                    // image is used, at hour 7 the day image, and from hour 19 it is night again.
                    Calendar calendar = Calendar.getInstance();

                    if (calendar.get(Calendar.HOUR_OF_DAY) > 6 &&
                            calendar.get(Calendar.HOUR_OF_DAY) < 19) {

                        // The location id from session prefs fills the file name, so each location
                        // needs its own day and night assets.
                        imageUrl = String.format("assets://backgrounds/loc_day_%s.jpg", SessionPrefs.getLocationId(activity));
                    } else {
                        imageUrl = String.format("assets://backgrounds/loc_night_%s.jpg", SessionPrefs.getLocationId(activity));
                    }
                }
            }

            if (imageUrl != null && !imageUrl.equals("")) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                // Full-size ARGB_8888 bitmap with no scaling, cached in memory and on disk.
                // default_bg appears if loading fails, for example when no asset exists for the
                // location id.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .delayBeforeLoading(0)
                        .showImageOnFail(R.drawable.default_bg)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .considerExifParams(true)
                        .displayer(new SimpleBitmapDisplayer())
                        .build();

                imageLoader.displayImage(imageUrl, image, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Views are looked up and all click handlers wired once at creation, so bind only sets content
     * and visibility.
     */
    public class PromotionHolder extends RecyclerView.ViewHolder {
        private TextView promotionText;
        private ImageView promotionImage;
        private RelativeLayout promotionContainer;
        private Button upgradeButton;

        PromotionHolder(View itemView) {
            super(itemView);

            promotionImage = (ImageView) itemView.findViewById(R.id.iv_home_header_promotion);
            promotionText = (TextView) itemView.findViewById(R.id.tv_promotion_text);
            promotionContainer = (RelativeLayout) itemView.findViewById(R.id.rl_promotion);
            upgradeButton = (Button) itemView.findViewById(R.id.btn_upgrade);

            itemView.findViewById(R.id.iv_remove_promotion_home).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Sets the adapter-wide flag, then rebinds position 0 so its message text
                    // takes the GONE branch; other positions refresh only when next bound.
                    showPromotion = false;
                    notifyItemChanged(0);
                }
            });

            // Flags are read once per holder, so a flag change affects only holders created later.
            if (AppFlags.showWhiteLabelLogo) {
                itemView.findViewById(R.id.iv_wl_logo).setVisibility(View.VISIBLE);
            }

            if (AppFlags.showNextArrow) {
                ((RelativeLayout.LayoutParams) promotionContainer.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                View arrowHome = itemView.findViewById(R.id.iv_next_arrow_header_home);
                arrowHome.setVisibility(View.VISIBLE);

                arrowHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAutoScroll();
                        }
                    }
                });
            }

            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When offline, only a connection message is shown. When online, the cart link
                    // is built and, if non-empty, shown in a confirmation dialog; an empty link
                    // does nothing.
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        new MessageDialog(activity,
                                activity.getResources().getString(R.string.connection_down)).show();
                    } else {
                        String cartLink = ApiRequests.buildCartLink();

                        if (!TextUtils.isEmpty(cartLink)) {
                            showMessage(cartLink);
                        }
                    }
                }
            });
        }

        /**
         * Shows the given link as the dialog's message text.
         */
        private void showMessage(String url) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(url);
            dialog.setActionListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                }
            });
            dialog.show();
        }
    }

    public class SavingsHolder extends RecyclerView.ViewHolder {
        private TextView savingsTitle;
        private TextView totalOffers;
        private TextView savingsThisYear;
        private TextView smilesEarned;

        SavingsHolder(View itemView) {
            super(itemView);

            savingsThisYear = (TextView) itemView.findViewById(R.id.tv_saving_this_year);
            savingsTitle = (TextView) itemView.findViewById(R.id.tv_saving_this_year_title);
            totalOffers = (TextView) itemView.findViewById(R.id.tv_total_offers);
            smilesEarned = (TextView) itemView.findViewById(R.id.tv_smiles_earned);
            // Hidden at creation, and nothing in bind makes it visible again, although the smiles
            // count is still filled.
            itemView.findViewById(R.id.ll_smile_container).setVisibility(View.GONE);
        }
    }

    public class FreemiumHolder extends RecyclerView.ViewHolder {
        private TextView welcomeTitle;
        private TextView foregroundText;
        private TextView foregroundTextAdditional;
        private ImageView headerImage;

        FreemiumHolder(View itemView) {
            super(itemView);

            welcomeTitle = (TextView) itemView.findViewById(R.id.tv_welcome_message);
            foregroundText = (TextView) itemView.findViewById(R.id.tv_foreground_text);
            // Looks up the additional foreground text view by its id; bind hides it when the tile
            // has no such text.
            foregroundTextAdditional = (TextView) itemView.findViewById(R.id.tv_foreground_text_addional);
            headerImage = (ImageView) itemView.findViewById(R.id.iv_home_header_freemium);
        }
    }
}
