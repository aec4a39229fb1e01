/*
 * Shows an offer's extra attributes in a RecyclerView, choosing one of two row layouts from the
 * runtime class of each item. Callers fill the item list with addItem or addItems, and can pass
 * the offer whose validity date replaces the APP_DATE keyword in attribute titles. setOffer has to
 * run before binding for that replacement to happen. The constructor reads the screen width, two
 * dimension sizes, the month names and the system language once, and every bind reuses them.
 * Voucher rows get a fixed width, which is widened to share the screen equally when the list holds
 * at most three items.
 */
package app.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.AppUtils;
import com.zalmefen.connect.models.EnumOffersAttributesConstants;
import com.zalmefen.connect.models.ModelOfferAdditionalDetailItem;
import com.zalmefen.connect.models.ModelOfferVoucherDetailItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;
import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for dynamic properties of Offer
 */

public class OfferDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<Object> items;
    /**
     * Parses the offer's validity string. The trailing z takes a general time zone, and the
     * English locale keeps parsing independent of the device language.
     */
    private SimpleDateFormat serverAppDateFormat;
    /**
     * One Calendar shared by every replaceAppDate call. Each successful parse overwrites its time
     * before formatDate reads it.
     */
    private Calendar validityFormatCalendar;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so the resource array must hold at least
     * twelve names.
     */
    private String[] monthsList;
    /**
     * Only the value "cn" switches to the year-first date layout. Any other value, or null, uses
     * the day-first layout.
     */
    private String language;
    /**
     * Stays 0 when the display metrics cannot be read, and 0 turns off the equal-width sharing of
     * voucher rows.
     */
    private int deviceWidth;
    private int metaWidth;
    /**
     * A shared voucher width is applied only when it is strictly larger than this value.
     */
    private int metaMinimumWidth;
    /**
     * Null until setOffer is called. While it is null, titles keep their APP_DATE keyword
     * unchanged.
     */
    private ModelSectionedOfferItem offer;

    public OfferDetailAdapter(final Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        loadDeviceMetrics();
        serverAppDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        validityFormatCalendar = Calendar.getInstance(Locale.ENGLISH);
        monthsList = activity.getResources().getStringArray(R.array.months_name_array);
        language = AppPrefs.getSystemLanguage(activity);
    }

    /**
     * Appends without calling any notify method, so the caller has to notify the RecyclerView
     * after changing the list.
     */
    public void addItem(Object object) {
        items.add(object);
    }

    public void addItems(List<?> objects) {
        items.addAll(objects);
    }

    void clearItems() {
        items.clear();
    }

    public void setOffer(final ModelSectionedOfferItem offer) {
        this.offer = offer;
    }

    /**
     * Replaces the APP_DATE keyword with the offer's formatted validity date
     *
     * @return the text with the validity date, or the text unchanged if it has no APP_DATE keyword
     */
    private String replaceAppDate(String value) {
        if (value.contains("APP_DATE")) {
            if (offer != null) {
                try {
                    // A string that does not match the pattern throws ParseException. The
                    // exception is logged, and control falls through to return the title with its
                    // keyword intact.
                    Date date = serverAppDateFormat.parse(offer.getValidity_date());
                    validityFormatCalendar.setTime(date);
                    // replace removes every occurrence of the keyword, and the date is appended at
                    // the end of the text rather than put where the keyword stood. For example,
                    // "Valid until APP_DATE" becomes "Valid until " followed by a space and the
                    // formatted date, so two spaces separate them.
                    return formatValidityDate(validityFormatCalendar, value.replace("APP_DATE", ""));
                } catch (ParseException exception) {
                    exception.printStackTrace();
                }
            }
        }

        return value;
    }

    private String formatValidityDate(final Calendar mCalendar, final String date) {
        // Chinese order is text, year plus year suffix, month name, then day plus day suffix.
        // Every other language uses text, day, month name, then year. For example, with a
        // Calendar.MONTH of 0, both layouts print monthsList[0].
        if (language != null && language.equals("cn")) {

            return String.format(Locale.getDefault(), "%s %s%s %s %s%s",
                    date, mCalendar.get(Calendar.YEAR),
                    activity.getResources().getString(R.string.year_cn_title),
                    monthsList[mCalendar.get(Calendar.MONTH)],
                    mCalendar.get(Calendar.DAY_OF_MONTH),
                    activity.getResources().getString(R.string.day_cn_title)
            );
        } else {
            return String.format(Locale.getDefault(), "%s %s %s %s",
                    date,
                    mCalendar.get(Calendar.DAY_OF_MONTH),
                    monthsList[mCalendar.get(Calendar.MONTH)],
                    mCalendar.get(Calendar.YEAR)
            );
        }
    }

    private void loadDeviceMetrics() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Any failure while reading the window metrics is caught, leaving deviceWidth at 0.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            deviceWidth = metrics.widthPixels;
        } catch (Exception exception) {
            deviceWidth = 0;
        }

        // getDimensionPixelOffset truncates the scaled dimension to a whole pixel count.
        metaWidth = activity.getResources().getDimensionPixelOffset(R.dimen.d_100);
        metaMinimumWidth = activity.getResources().getDimensionPixelOffset(R.dimen.d_70);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end of the list, and items of any other class, yield 0.
        if (items != null && items.size() > position) {
            if (items.get(position) instanceof ModelOfferAdditionalDetailItem) {
                return EnumOffersAttributesConstants.ADDITIONAL_DETAILS.toInteger();
            } else if (items.get(position) instanceof ModelOfferVoucherDetailItem) {
                return EnumOffersAttributesConstants.VOUCHERS_DETAILS.toInteger();
            }
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == EnumOffersAttributesConstants.ADDITIONAL_DETAILS.toInteger()) {
            AttributeViewHolder attributeHolder = (AttributeViewHolder) holder;
            // Rows are recycled, so the image, its visibility and the title colour are reset
            // before this item's values are applied.
            attributeHolder.image.setImageDrawable(null);
            attributeHolder.image.setVisibility(View.GONE);
            attributeHolder.title.setTextColor(ContextCompat.getColor(activity, R.color.color_dark_gray));
            ModelOfferAdditionalDetailItem detailItem = (ModelOfferAdditionalDetailItem) items.get(position);
            if (detailItem != null) {
                // The image is shown only for a non-null, non-empty URL. Otherwise it stays hidden
                // from the reset above.
                if (detailItem.getImage() != null && detailItem.getImage().length() > 0) {
                    attributeHolder.image.setVisibility(View.VISIBLE);
                    AppUtils.loadArgbImage(attributeHolder.image, detailItem.getImage());
                }

                if (detailItem.getTitle() != null) {
                    attributeHolder.title.setText(replaceAppDate(detailItem.getTitle().trim()));
                }

                // A parsed value of 0 counts as no colour, so the default dark gray stays.
                int color = AppUtils.parseHexColor(detailItem.getColor());
                if (color != 0) {
                    attributeHolder.title.setTextColor(color);
                }
            }
        } else if (getItemViewType(position) == EnumOffersAttributesConstants.VOUCHERS_DETAILS.toInteger()) {
            AttributeViewHolder attributeHolder = (AttributeViewHolder) holder;
            // Provide same width
            attributeHolder.view.getLayoutParams().width = metaWidth;
            attributeHolder.image.setImageDrawable(null);
            attributeHolder.title.setTextColor(ContextCompat.getColor(activity, R.color.color_dark_gray));
            ModelOfferVoucherDetailItem detailItem = (ModelOfferVoucherDetailItem) items.get(position);
            if (detailItem != null) {
                // Unlike attribute rows, voucher rows load their image without a null or empty
                // check, and they never hide the image view.
                AppUtils.loadArgbImage(attributeHolder.image, detailItem.getImage());
                if (detailItem.getTitle() != null) {
                    attributeHolder.title.setText(detailItem.getTitle().trim());
                }

                int color = AppUtils.parseHexColor(detailItem.getColor());
                if (color != 0) {
                    attributeHolder.title.setTextColor(color);
                }

                // items.size() counts every item in the adapter, not only vouchers. For example, a
                // deviceWidth of 1080 with 3 items gives 360 per row, which is used only if it
                // exceeds metaMinimumWidth. With 4 or more items, rows keep metaWidth.
                if (items.size() > 0 && items.size() <= 3) {
                    if (deviceWidth != 0) {
                        // Set width according to items fit available width
                        int width = deviceWidth / items.size();
                        if (width > metaMinimumWidth) {
                            attributeHolder.view.getLayoutParams().width = width;
                        }
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EnumOffersAttributesConstants.ADDITIONAL_DETAILS.toInteger()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer_additinal_attribute, parent, false);
            return new AttributeViewHolder(view);
        } else if (viewType == EnumOffersAttributesConstants.VOUCHERS_DETAILS.toInteger()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_offer_voucher_attribute, parent, false);
            return new AttributeViewHolder(view);
        }

        // A view type that matches neither constant gets an empty placeholder view.
        // onBindViewHolder then leaves that view untouched.
        return new RecyclerView.ViewHolder(new View(activity)) {
        };
    }


    /**
     * Shared by both layouts, so both layouts need the ids looked up here.
     */
    private class AttributeViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private ImageView image;
        private TextView title;

        AttributeViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            image = (ImageView) view.findViewById(R.id.iv_offer_attribute);
            title = (TextView) view.findViewById(R.id.tv_offer_attribute_name);
        }
    }
}
