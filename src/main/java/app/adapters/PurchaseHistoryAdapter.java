/*
 * Lists purchase records given as JSON objects, one row per object, showing the name, price,
 * formatted date and the user's currency name. getView reuses rows through a holder stored in the
 * view tag and blanks them before filling them from whichever keys the record has. formatDate
 * turns the record's timestamp into a day/month/year string using a formatter and calendar kept as
 * fields.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;
import app.data.lookup.SessionPrefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class PurchaseHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private String currency;
    private ArrayList<JSONObject> purchases;

    /**
     * Shared by every formatDate call; each parse overwrites the calendar's time, so the fields
     * are read right after setTime.
     */
    private SimpleDateFormat dateFormat;
    private Calendar calendar;

    public PurchaseHistoryAdapter(Context context) {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
        calendar = Calendar.getInstance();

        // Read once at construction, so every row shows the same currency name, even if session
        // prefs change later.
        currency = SessionPrefs.getUserCurrencyName(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Parses a timestamp with a zone suffix and prints day/month/year without zero padding in the
     * device time zone. Calendar.MONTH is zero-based, hence the +1, so month index 2 prints as 3.
     * A parse error or missing key is logged and returns an empty string.
     */
    private String formatDate(JSONObject jsonObject){
        try {
            Date date = dateFormat.parse(jsonObject.getString("date"));
            calendar.setTime(date);
            return (calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
        } catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Keeps the given reference without notifying observers, so the list redraws only when the
     * caller triggers it.
     */
    public void setPurchases(ArrayList<JSONObject> purchases) {
        this.purchases = purchases;
    }

    @Override
    public int getCount() {
        // A null list means no rows, so getView is never asked for one.
        return purchases != null ? purchases.size() : 0;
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

        PurchaseHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.layout_item_purchase, null);
            holder = new PurchaseHolder();

            holder.offerName = (TextView) view.findViewById(R.id.tv_purchased_offer_name);
            holder.purchaseDate = (TextView) view.findViewById(R.id.tv_purchase_offer_date);
            holder.currencyLabel = (TextView) view.findViewById(R.id.tv_purchase_offer_currency);
            holder.priceLabel = (TextView) view.findViewById(R.id.tv_purchase_offer_price);

            view.setTag(holder);
        } else {
            holder = (PurchaseHolder) view.getTag();

            // Recycled rows are blanked first, so a record lacking price or date does not show the
            // previous row's values.
            holder.offerName.setText("");
            holder.purchaseDate.setText("");
            holder.currencyLabel.setText("");
            holder.priceLabel.setText("");
        }

        try {
            if (purchases.get(position).has("name")) {
                holder.offerName.setText(purchases.get(position).getString("name"));
            } else {
                holder.offerName.setText("");
            }

            if (purchases.get(position).has("price")) {
                holder.priceLabel.setText(purchases.get(position).getString("price"));
            }

            if (purchases.get(position).has("date")) {
                holder.purchaseDate.setText(formatDate(purchases.get(position)));
            }

            holder.currencyLabel.setText(currency);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    public class PurchaseHolder {
        TextView offerName, priceLabel, purchaseDate, currencyLabel;
    }
}
