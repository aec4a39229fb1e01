/*
 * Shows currency names taken from JSON objects, using the same popup row layout as the country
 * list, with one selected row marked by a checked icon and a grey background. The constructor
 * keeps the caller's list itself, so changes the caller makes appear only after
 * notifyDataSetChanged; setSelectedPosition changes only the highlighted row.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class CurrencyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<JSONObject> currencies;

    private int selectedPosition = -1;

    /**
     * The list is stored by reference and may be null, in which case getCount returns 0.
     */
    public CurrencyAdapter(Context context, ArrayList<JSONObject> countries) {
        this.context = context;
        this.currencies = countries;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currencies != null ? currencies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurrencyViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.layout_countries_popup_list_item, null);

            holder = new CurrencyViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.textview_countryname);
            holder.icon = (ImageView) convertView
                .findViewById(R.id.imageview_selected_city);
            convertView.setTag(holder);
        } else {
            holder = (CurrencyViewHolder) convertView.getTag();

            holder.name.setText("");
            holder.icon.setSelected(false);
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        try {
            // getString throws when the "translated_currency" key is absent; the catch below logs
            // a warning and skips the selection step, so a reused row stays blank and
            // unhighlighted.
            holder.name.setText(currencies.get(position).getString("translated_currency"));

            // Icon state and background are set on both branches because rows are recycled.
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.icon.setSelected(true);
                convertView.setBackgroundColor(0xFFCCCCCC);
            } else {
                holder.icon.setSelected(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            Log.w("CurrencyAdapter", "Could not bind currency row " + position, e);
        }

        return convertView;
    }

    class CurrencyViewHolder {
        public TextView name;
        public ImageView icon;
    }
}
