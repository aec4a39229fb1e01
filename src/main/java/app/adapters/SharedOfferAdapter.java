/*
 * Shows shared offers in a list. Each row has a circular merchant logo from the image loader, a
 * category icon from the category cache, the offer name and a localized valid-until line.
 * setOffers copies the offers into the adapter's own list and refreshes it, and getView recycles
 * rows through a holder kept in the view tag. The date formatter, calendar, month names and
 * display options are built once and reused for every row.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.AppHelper;
import app.data.lookup.CategoryCache;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SharedOfferAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned list, created empty and never null; setOffers replaces its contents.
     */
    private List<ModelConfigApiResult.ModelSharedOffer> offers;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so the resource array must list months
     * in calendar order with at least twelve entries.
     */
    private String[] monthNames;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public SharedOfferAdapter(Context context) {

        this.context = context;

        offers = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        calendar = Calendar.getInstance(Locale.ENGLISH);
        monthNames = context.getResources().getStringArray(R.array.months_name_array);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();

        // Built once and shared by all rows: circular display, RGB_565 bitmaps, caching in memory
        // and on disk, and a fallback drawable when a logo fails to load.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.entertainer_smile_small_padding)
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer(100))
                .build();
    }

    /**
     * Parses the offer's end timestamp into the shared calendar and builds a line starting with
     * the valid-until label. A parse error is logged and returns an empty string, which blanks the
     * row's text.
     */
    private String formatValidUntil(String value) {

        try {
            Date date = dateFormat.parse(value);
            calendar.setTime(date);

            // Only the exact language code cn selects the year-first layout; a null or any other
            // language uses the day-first one.
            if (AppPrefs.getSystemLanguage(context) != null &&
                    AppPrefs.getSystemLanguage(context).equals("cn")) {
                // Year, year suffix, month name, then day and day suffix. For example, day 9 of
                // month index 0 in year Y gives the label, then Y with its suffix, then
                // monthNames[0], then 9 with its suffix.
                return String.format(Locale.getDefault(), "%s %s%s %s %s%s",
                        context.getResources().getString(R.string.valid_until),
                        calendar.get(Calendar.YEAR), context.getResources().getString(R.string.year_cn_title),
                        monthNames[calendar.get(Calendar.MONTH)],
                        calendar.get(Calendar.DAY_OF_MONTH), context.getResources().getString(R.string.day_cn_title));
            } else {
                // Label, day, month name, year. For example, day 9 of month index 0 in year Y
                // gives the label, then 9, monthNames[0], Y.
                return String.format(Locale.getDefault(), "%s %s %s %s",
                        context.getResources().getString(R.string.valid_until),
                        calendar.get(Calendar.DAY_OF_MONTH), monthNames[calendar.get(Calendar.MONTH)],
                        calendar.get(Calendar.YEAR));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Looks up the icon by category name; a null category leaves the view unchanged.
     */
    private void loadCategoryIcon(ImageView imageView, String categoryName) {

        if (categoryName != null) {
            AppHelper.displayImage(imageView, CategoryCache.getCategoryImage(categoryName));
        }
    }

    public void setOffers(List<ModelConfigApiResult.ModelSharedOffer> offers) {
        // Element references are copied into the owned list, so later additions or removals in the
        // caller's list do not change the rows. notifyDataSetChanged then redraws at once.
        this.offers.clear();
        this.offers.addAll(offers);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers != null ? offers.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item object and no stable id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        SharedOfferHolder holder;

        if (view == null) {
            // Inflated against the parent without attaching, so the row root's layout params from
            // XML apply.
            view = inflater.inflate(R.layout.layout_item_shared_offer, parent, false);
            holder = new SharedOfferHolder();

            holder.merchantLogo = (ImageView) view.findViewById(R.id.iv_merchent);
            holder.categoryIcon = (ImageView) view.findViewById(R.id.imageview_offer_item_catogory_icon);
            holder.offerName = (TextView) view.findViewById(R.id.textview_offer_name);
            holder.validUntil = (TextView) view.findViewById(R.id.textview_offers_redeem_date_time);

            view.setTag(holder);
        } else {
            holder = (SharedOfferHolder) view.getTag();
            // Only the logo is cleared on reuse, so it stays empty when the new offer has no logo
            // URL instead of showing the previous merchant's.
            holder.merchantLogo.setImageDrawable(null);
        }

        try {
            if (offers.get(position).getOffer_name() != null) {
                holder.offerName.setText(offers.get(position).getOffer_name());
            }

            // The valid-until text is cleared when absent, while the name is only overwritten when
            // present.
            if (offers.get(position).getOffer_valid_to() != null) {
                holder.validUntil.setText(formatValidUntil(offers.get(position).getOffer_valid_to()));
            } else {
                holder.validUntil.setText("");
            }

            // Load category icon
            loadCategoryIcon(holder.categoryIcon, offers.get(position).getCategory());

            if (offers.get(position).getLogoSmallUrl() != null) {
                imageLoader.displayImage(offers.get(position).getLogoSmallUrl(), holder.merchantLogo, displayOptions);
            }
        } catch (Exception e) {
            // Errors are logged, and the row is returned with whatever was bound before the
            // failure.
            e.printStackTrace();
        }

        return view;
    }

    private class SharedOfferHolder {
        TextView offerName, validUntil;
        ImageView merchantLogo, categoryIcon;
    }
}
