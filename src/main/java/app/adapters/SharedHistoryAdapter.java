/*
 * Lists shared-offer history entries in a BaseAdapter. Each row shows the offer name, the merchant
 * name, a "pinged by" or "pinged to" line, the creation date reformatted as dd/MM/yyyy, a category
 * icon looked up by category name, and the merchant's small logo. setItems replaces the whole list
 * and notifies the list view. getView recycles rows through a HistoryViewHolder stored as the
 * view's tag. Both date formats are created once per adapter and reused for every row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.lookup.AppUtils;
import app.data.lookup.CategoryCache;
import com.zalmefen.connect.models.ModelReceivedOffersApiResult;
import com.zalmefen.hcvmentertainer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SharedHistoryAdapter extends BaseAdapter {

    private List<ModelReceivedOffersApiResult.ModelReceivedOffersObject> items;
    private LayoutInflater inflater;
    private SimpleDateFormat serverDateFormat;
    /**
     * Fixed day/month/year output, with the English locale so that digits do not follow the device
     * language.
     */
    private SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    /**
     * Used as a String.format pattern, with the sender or recipient name as its only argument.
     */
    private String pingedByFormat;
    private String pingedToFormat;

    public SharedHistoryAdapter(Context context) {
        items = new ArrayList<>();
        serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        pingedByFormat = context.getResources().getString(R.string.pinged_by);
        pingedToFormat = context.getResources().getString(R.string.pinged_to);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns an empty string when the server value cannot be parsed or is null, since every
     * exception is caught here.
     */
    private String formatDate(String serverDate) {
        String formateDatTime = "";
        try {
            Date date = serverDateFormat.parse(serverDate);
            formateDatTime = displayDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formateDatTime;
    }

    public void setItems(List<ModelReceivedOffersApiResult.ModelReceivedOffersObject> response) {
        // Replaces the list instead of appending to it, then notifies so the list view redraws.
        items.clear();
        items.addAll(response);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers cannot read entries through the adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_shared_history_offer, parent, false);

            holder = new HistoryViewHolder();
            holder.merchantImage = (ImageView) convertView.findViewById(R.id.iv_merchent);
            holder.categoryIcon = (ImageView) convertView.findViewById(R.id.imageview_offer_item_catogory_icon);
            holder.titleText = (TextView) convertView.findViewById(R.id.textview_offer_name);
            holder.redeemDateText = (TextView) convertView.findViewById(R.id.textview_offers_redeem_date_time);
            holder.merchantNameText = (TextView) convertView.findViewById(R.id.textview_merchent_name);
            holder.dateTimeText = (TextView) convertView.findViewById(R.id.tv_date_time);

            convertView.setTag(holder);

        } else {
            holder = (HistoryViewHolder) convertView.getTag();

            // Only the merchant image is reset when a row is reused. The texts below are
            // overwritten only when their values are present.
            holder.merchantImage.setImageDrawable(null);
            holder.merchantImage.setImageResource(0);
        }

        try {
            if (items.get(position).getOfferName() != null)
                holder.titleText.setText(items.get(position).getOfferName());

            if (items.get(position).getMerchantName() != null)
                holder.merchantNameText.setText(items.get(position).getMerchantName());

            // The text "null" counts as missing, just like a null value. The sender takes priority
            // over the recipient, and with neither the line is cleared.
            if (items.get(position).getSenderName() != null && !items.get(position).getSenderName().equals("null")) {
                holder.redeemDateText.setText(String.format(pingedByFormat, items.get(position).getSenderName()));
            } else if (items.get(position).getRecipienName() != null && !items.get(position).getRecipienName().equals("null")) {
                holder.redeemDateText.setText(String.format(pingedToFormat, items.get(position).getRecipienName()));
            } else {
                holder.redeemDateText.setText("");
            }

            // The created date goes through formatDate, so an unparseable value shows an empty
            // string.
            if (items.get(position).getCreatedDate() != null)
                holder.dateTimeText.setText(formatDate(items.get(position).getCreatedDate()));

            if (items.get(position).getCategory() != null)
                loadCategoryIcon(holder.categoryIcon, items.get(position).getCategory());

            // Merchant logos are loaded as RGB images, while category icons go through the ARGB
            // loader.
            if (items.get(position).getLogoSmallUrl() != null)
                AppUtils.loadRgbImage(holder.merchantImage, items.get(position).getLogoSmallUrl());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public class HistoryViewHolder {
        ImageView merchantImage;
        ImageView categoryIcon;
        TextView titleText;
        TextView redeemDateText;
        TextView merchantNameText;
        TextView dateTimeText;
    }

    private void loadCategoryIcon(ImageView imageViewName, String Category) {

        if (Category != null) {
            // The URL comes from CategoryCache by category name and is passed on unchecked, even
            // when the lookup finds nothing.
            String imageURL = CategoryCache.getCategoryImage(Category);
            AppUtils.loadArgbImage(imageViewName, imageURL);
        }
    }
}
