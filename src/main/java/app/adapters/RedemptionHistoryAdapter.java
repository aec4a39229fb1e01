/*
 * Feeds an expandable list of redemption history: each group is a month with its name and
 * redemption count, and each child is one redemption in that month. A child row shows merchant,
 * outlet, savings, a category icon and a logo. Both kinds of row read the model's month list
 * directly by position, so positions must match that list. Rows are recycled through holder
 * objects kept in each view's tag, and a recycled row is blanked before it is refilled. Logos load
 * through the shared image loader with circular display options built once in the constructor, and
 * the share button hands its redemption to the listener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.models.RedemptionHistoryModel;
import com.zalmefen.hcvmentertainer.R;

import androidx.core.content.ContextCompat;
import app.data.lookup.AppUtils;
import app.data.lookup.CategoryCache;
import app.data.lookup.SessionPrefs;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class RedemptionHistoryAdapter extends BaseExpandableListAdapter{

    private Context context;

    /**
     * Read once from session preferences at construction and placed in every savings line; a later
     * change to the stored currency appears only in a newly built adapter.
     */
    private String currency;

    private LayoutInflater inflater;

    private ImageLoader imageLoader;

    private RedemptionHistoryModel history;
    private DisplayImageOptions displayOptions;
    /**
     * The grouping pattern with English symbols gives comma thousands separators on any device
     * locale, e.g. 12500 becomes "12,500".
     */
    private DecimalFormat amountFormat;
    private OnRedemptionActionListener listener;

    public RedemptionHistoryAdapter(Context context, RedemptionHistoryModel history, OnRedemptionActionListener listener) {

        this.context = context;
        this.listener = listener;

        this.currency = SessionPrefs.getUserCurrencyName(context);

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
        this.history = history;

        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(java.util.Locale.ENGLISH);
        amountFormat = new DecimalFormat("###,###,###,###", decimalFormatSymbols);

        // Failed loads fall back to the default drawable. Images are cached in memory and on disk,
        // kept unscaled in RGB_565, which uses two bytes per pixel instead of four, honour EXIF
        // orientation and are drawn as circles.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile)
                .delayBeforeLoading(0)
                .cacheOnDisk(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(100))
                .build();
    }

    /**
     * Looks up the category's icon URL in the cache, and an unknown category adds nothing. When a
     * URL exists, a narrow full-height ImageView is inserted at index 0 so the icon comes before
     * any other view in the container. Recycled rows clear the container first, so each bind adds
     * at most one icon.
     */
    private void addCategoryIcon(String category, final LinearLayout container) {
        try {

            String imageUrl = CategoryCache.getCategoryImage(category);
            if (imageUrl != null) {

                ImageView catImage = new ImageView(context);
                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.d_15), LinearLayout.LayoutParams.MATCH_PARENT);
                catImage.setPadding(0, 0, 0, 0);
                catImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                catImage.setLayoutParams(layoutParams);

                container.addView(catImage, 0);
                AppUtils.loadArgbImage(catImage, imageUrl);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null or empty URL, leaving the progress bar in whatever state the caller
     * set.
     */
    private void loadLogo(final ImageView logo, final ProgressBar progressBar, String offerImageUrl) {

        if (offerImageUrl != null && !offerImageUrl.equalsIgnoreCase("")) {

            imageLoader.displayImage(offerImageUrl, logo, displayOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    progressBar.setVisibility(View.VISIBLE);
                    arg1.setVisibility(View.VISIBLE);
                    ((ImageView) arg1).setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Receives savings already truncated to int by the caller, so 0.7 arrives as 0 and shows "0",
     * and 1.9 arrives as 1 and shows "1". Larger values get comma grouping, e.g. 4200 gives
     * "4,200".
     */
    private String SavingFormatter(int savings) {

        String str_savings = "";

        if (savings <= 1 && savings > 0) {
            str_savings = "1";
        } else if (savings <= 0) {
            str_savings = "0";
        } else {

            str_savings = "" + amountFormat.format(savings);
        }

        return str_savings;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {

            final ChildViewHolder viewHolder;
            // First use of a row: inflate it, cache each subview in a holder stored as the view's
            // tag, and attach the share listener once. The listener reads the redemption from the
            // button's tag, which every bind overwrites, so it reports the row's current item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.redemption_child_item_layout, parent, false);
                viewHolder = new ChildViewHolder();

                viewHolder.offerName = (TextView) convertView.findViewById(R.id.textview_offername);

                viewHolder.locationText = (TextView) convertView.findViewById(R.id.textview_offer_location);
                viewHolder.savingsText = (TextView) convertView.findViewById(R.id.textview_savings);

                viewHolder.distanceText = (TextView) convertView.findViewById(R.id.textview_distance);
                viewHolder.offerImage = (ImageView) convertView.findViewById(R.id.imageview_offer);
                viewHolder.typesContainer = (LinearLayout) convertView.findViewById(R.id.layout_container_types);

                viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_loading_out_let_image);

                viewHolder.shareButton = (ImageView) convertView.findViewById(R.id.share_btn);
                convertView.setTag(viewHolder);

                viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null)
                            listener.onShare(view.getTag());
                    }
                });

            } else {
                // Recycled row: clear every text, the icon container and the logo, so nothing from
                // the previous redemption shows if a later step throws.
                viewHolder = (ChildViewHolder) convertView.getTag();
                viewHolder.offerName.setText("");
                viewHolder.locationText.setText("");
                viewHolder.distanceText.setText("");
                viewHolder.savingsText.setText("");
                viewHolder.typesContainer.removeAllViews();
                viewHolder.offerImage.setImageDrawable(null);
                viewHolder.progressBar.setVisibility(View.GONE);
            }


            // Throws if the month or redemption list is null or a position is out of range. The
            // catch below then returns the row with whatever it shows so far.
            RedemptionHistoryModel.Redemption outlet = history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptions().get(childPosition);
            viewHolder.shareButton.setTag(outlet);

            viewHolder.offerName.setText(outlet.getMerchant());

            viewHolder.locationText.setText(outlet.getOutlet());

            // Builds "<savings label> <currency> <amount>" with the device locale; the amount is
            // the int-truncated savings formatted by SavingFormatter.
            viewHolder.savingsText.setText(String.format(java.util.Locale.getDefault(), "%s %s %s", context.getResources().getString(R.string.savings), currency, SavingFormatter((int) outlet.getSavings())));
            addCategoryIcon(outlet.getCategory(), viewHolder.typesContainer);
            // The spinner is shown here before the load starts, and the logo listener hides it
            // when loading ends; with no logo URL the default drawable is set directly.
            if (!TextUtils.isEmpty(outlet.getLogoUrl())) {
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                loadLogo(viewHolder.offerImage, viewHolder.progressBar, outlet.getLogoUrl());
            } else {
                viewHolder.offerImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.entertainer_smile));
            }
            // The share button is set invisible on every bind, after its tag has been updated.
            viewHolder.shareButton.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ChildViewHolder {
        TextView offerName;
        TextView locationText;
        TextView distanceText;
        TextView savingsText;
        ImageView offerImage;
        LinearLayout typesContainer;
        ProgressBar progressBar;
        ImageView shareButton;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 when the data or month list is null or the month has no redemption list;
        // groupPosition is expected to be within the month list.
        int size = 0;
        if (
                history.getData() != null
                        && history.getData().getMonthWiseRedemmptions() != null
                        && history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptions() != null) {
            size = history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptions().size();
        }
        return size;
    }

    /**
     * No item objects or ids are exposed, because rows bind straight from the model by position;
     * hasStableIds returns false to match the constant zero ids.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        // The number of months, or zero when the data or its month list is null.
        int size = 0;

        if (history.getData() != null && history.getData()
                .getMonthWiseRedemmptions() != null) {

            size = history.getData()
                    .getMonthWiseRedemmptions().size();
        }

        return size;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        try {

            final GroupViewHolder viewHolder;

            // First use inflates the group row and caches its views in a holder; reuse clears the
            // two texts before refilling them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.redeemption_group_item_layout, parent, false);
                viewHolder = new GroupViewHolder();

                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.groupViewLayout);

                viewHolder.monthText = (TextView) convertView.findViewById(R.id.month_tv);
                viewHolder.totalText = (TextView) convertView.findViewById(R.id.total_tv);
                viewHolder.toggleIcon = (ImageView) convertView.findViewById(R.id.ivPlusMinus);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
                viewHolder.monthText.setText("");
                viewHolder.totalText.setText("");
            }

            // Appending "" turns the count into a String, so setText treats it as text rather than
            // as a resource id.
            viewHolder.monthText.setText(history.getData().getMonthWiseRedemmptions().get(groupPosition).getMonth() + "");
            viewHolder.totalText.setText(history.getData().getMonthWiseRedemmptions().get(groupPosition).getRedemptionCount() + "");

            // Both branches set the background and the toggle icon's selected state, so a recycled
            // group row never keeps the look of its previous expansion state.
            if (isExpanded) {

                viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.color_green_saving_breakdown));
                viewHolder.toggleIcon.setSelected(true);
            } else {
                viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.color_lt_gray));
                viewHolder.toggleIcon.setSelected(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class GroupViewHolder {
        RelativeLayout container;
        TextView monthText;
        TextView totalText;
        ImageView toggleIcon;
    }

    /**
     * Receives the Redemption bound to the row whose share button was tapped.
     */
    public interface OnRedemptionActionListener {
        void onShare(Object data);
    }
}
