/*
 * Shows a profile summary as a list of at most two rows: the player's yearly savings with its
 * currency, and a row with the current level and badge. Row positions and view types are the same
 * integers, taken from EnumProfileSavingsScreenConstants. As a result, getItemViewType,
 * onCreateViewHolder and onBindViewHolder all switch on one value. Level and badge icons are
 * loaded through the shared ImageLoader with display options that are built lazily. The holders'
 * click handlers open the breakdown, level and badge screens and log analytics events.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.gamification.activity.FragmentActivityBadges;
import com.zalmefen.connect.gamification.activity.FragmentActivityLevel;
import com.zalmefen.connect.models.EnumProfileSavingsScreenConstants;
import com.zalmefen.connect.models.ModelPlayerResponce;
import com.zalmefen.connect.userprofile.ActivityBreakDownContainer;
import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.SessionPrefs;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ProfileSavingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used to inflate the fallback view, read strings and preferences, and start activities from
     * the click handlers.
     */
    private Context context;
    /**
     * Replaced in the constructor: 0 when there is no player, otherwise 2 (savings, then the level
     * and badge row).
     */
    private int itemCount = 2;

    /**
     * Player data. When it is null the adapter reports no rows, so the bind code never reads it.
     */
    private ModelPlayerResponce player;
    /**
     * Grouping formatter built with English symbols, so counts use comma separators whatever the
     * device locale.
     */
    private DecimalFormat amountFormat;
    /**
     * Built on the first image load and reused for every later one.
     */
    private DisplayImageOptions imageOptions;


    public ProfileSavingsAdapter(ModelPlayerResponce player, Context context) {
        this.player = player;
        this.context = context;

        final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);
        amountFormat = new DecimalFormat("###,###,###,###", symbols);

        if (player == null)
            itemCount = 0;
        else
            itemCount = 2;

    }

    /**
     * Does nothing for a null or empty URL, leaving the icon as it was. While loading, the view is
     * made visible and shows the badge placeholder; if loading fails, the options substitute the
     * smile drawable. Images are cached in memory and on disk and kept unscaled. They are decoded
     * as ARGB_4444, which takes half the memory of ARGB_8888 at lower colour depth. EXIF
     * orientation is honoured and each image fades in over 200 ms.
     */
    private void loadImage(ImageView imageView, String imageUrl) {
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {

            if (imageOptions == null) {
                imageOptions = new DisplayImageOptions.Builder()
                        .showImageOnFail(R.drawable.entertainer_smile)
                        .delayBeforeLoading(0)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.ARGB_4444)
                        .considerExifParams(true)
                        .displayer(new FadeInBitmapDisplayer(200)).build();
            }

            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(R.drawable.lg_badge_img);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }
            });
        }
    }


    /**
     * Turns a count into display text. Zero and negatives give "0", 1 gives "1", and larger values
     * are grouped in threes, so 1234567 becomes "1,234,567".
     */
    private String formatCount(int count) {

        String strCount = "";

        if (count <= 1 && count > 0)
            strCount = "1";
        else if (count <= 0)
            strCount = "0";
        else
            strCount = amountFormat.format(count);


        return "" + strCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Positions outside the two known constants map to -1, which onCreateViewHolder answers with
     * an empty placeholder view.
     */
    @Override
    public int getItemViewType(final int position) {

        if (position == EnumProfileSavingsScreenConstants.SAVINGS.toInteger())
            return EnumProfileSavingsScreenConstants.SAVINGS.toInteger();
        else if (position == EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger())
            return EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger();

        return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The yearly savings value is written only when present; if it is null the text view keeps
        // whatever it showed before. The currency label is always taken from the stored user
        // preference.
        if (position == EnumProfileSavingsScreenConstants.SAVINGS.toInteger()) {
            SavingsViewHolder viewHolder = (SavingsViewHolder) holder;


            if (player.getData().getSavingsYearlyInt() != null)
                viewHolder.savingsValue.setText(formatCount(player.getData().getSavingsYearlyInt()));

            viewHolder.savingsCurrency.setText(SessionPrefs.getUserCurrency(context));


        } else if (position == EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger()) {
            LevelsBadgesViewHolder viewHolder = (LevelsBadgesViewHolder) holder;


            // The level block is filled only when the player has a non-empty level name. Otherwise
            // its views keep their layout defaults or their recycled content.
            if (player.getNameLevel() != null && !player.getNameLevel().equalsIgnoreCase("")) {
                viewHolder.levelTitle.setText(context.getResources().getString(R.string.cuurent_level));

                if (player.getNameLevel() != null)
                    viewHolder.levelName.setText(player.getNameLevel().trim());

                // An earned level (flag 1) clears any filter left by a previous bind, and any
                // other value greys the icon. The filter is set before loading, so both the
                // placeholder and the loaded image are drawn through it.
                if (player.getIsEarnedLevel() == 1)
                    viewHolder.levelIcon.setColorFilter(null);
                else {
                    // Not yet earned: show the icon in greyscale
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter cF = new ColorMatrixColorFilter(matrix);
                    viewHolder.levelIcon.setColorFilter(cF);
                }

                loadImage(viewHolder.levelIcon, player.getImageUrlLevel());
            }

            // Same rules as the level block, applied to the badge.
            if (player.getNameBadge() != null && !player.getNameBadge().equalsIgnoreCase("")) {
                viewHolder.badgeTitle.setText(context.getResources().getString(R.string.cuurent_badge));

                if (player.getNameBadge() != null)
                    viewHolder.badgeName.setText(player.getNameBadge().trim());

                if (player.getIsEarnedBadge() == 1)
                    viewHolder.badgeIcon.setColorFilter(null);
                else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter cF = new ColorMatrixColorFilter(matrix);
                    viewHolder.badgeIcon.setColorFilter(cF);
                }

                loadImage(viewHolder.badgeIcon, player.getImageUrlBadge());
            }

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        if (viewType == EnumProfileSavingsScreenConstants.SAVINGS.toInteger()) {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_home_saving_view, parent, false);
            final SavingsViewHolder mViewHolder = new SavingsViewHolder(mView);
            return mViewHolder;
        } else if (viewType == EnumProfileSavingsScreenConstants.LEVELS_BADGES.toInteger()) {
            final View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_badges_levels_view, parent, false);
            final LevelsBadgesViewHolder mViewHolder = new LevelsBadgesViewHolder(mView);
            return mViewHolder;
        }

        // Fallback for unexpected view types: an anonymous holder around a bare View, since
        // RecyclerView.ViewHolder is abstract and cannot be created directly.
        return new RecyclerView.ViewHolder(new View(context)) {
        };

    }


    /**
     * Holds the total savings value, its currency and the breakdown link. The click handler is
     * wired once per holder.
     */
    private class SavingsViewHolder extends RecyclerView.ViewHolder {
        private TextView savingsValue;
        private TextView savingsCurrency;
        private TextView savingsBreakdown;


        SavingsViewHolder(final View v) {
            super(v);

            savingsValue = v.findViewById(R.id.textview_total_saving_profile_value);
            savingsCurrency = v.findViewById(R.id.textview_total_saving_profile_currency);
            savingsBreakdown = v.findViewById(R.id.textview_saving_breakdown);
            // Opens the breakdown screen with both its savings and redemption parts requested and
            // no transition animation, then logs the click.
            savingsBreakdown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(context, ActivityBreakDownContainer.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mIntent.putExtra("showSaving", true);
                    mIntent.putExtra("showRedemption", true);
                    context.startActivity(mIntent);

                    AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_savings_breakdown", false);


                }
            });
        }

    }


    private class LevelsBadgesViewHolder extends RecyclerView.ViewHolder {
        private TextView levelTitle, levelName, viewAllLevel;
        private ImageView levelIcon;
        private TextView badgeTitle, badgeName, viewAllBadge;
        private ImageView badgeIcon;


        LevelsBadgesViewHolder(final View v) {
            super(v);

            levelTitle = v.findViewById(R.id.tv_title_level);
            levelIcon = v.findViewById(R.id.iv_level);
            levelName = v.findViewById(R.id.tv_level_name);
            viewAllLevel = v.findViewById(R.id.tv_view_all_level);
            // Each view-all link starts its screen from the adapter's context and logs a click
            // event under the My Profile category.
            viewAllLevel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FragmentActivityLevel.class));
                    AnalyticsEventJsonHandler.logEvent(context, "My Profile", "click_view_levels", true);
                }
            });


            badgeTitle = v.findViewById(R.id.tv_title_badge);
            badgeIcon = v.findViewById(R.id.iv_badge);
            badgeName = v.findViewById(R.id.tv_badge_name);
            viewAllBadge = v.findViewById(R.id.tv_view_all_badge);
            viewAllBadge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, FragmentActivityBadges.class));
                    AnalyticsEventJsonHandler.logEvent(context, "My Profile", "Badges", true);
                }
            });
        }

    }


}
