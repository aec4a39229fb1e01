/*
 * Feeds a list of country names into a list view and highlights at most one chosen row. Rows are
 * inflated once and then reused through a holder kept in the view's tag. setSelectedPosition
 * changes the selected index and redraws the list, so getView can paint the chosen row grey with
 * its icon selected and every other row transparent.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.hcvmentertainer.R;

public class CountryListAdapter extends BaseAdapter {

    private Context context;
    private String[] countries;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public CountryListAdapter(Context context, String[] countries) {
        this.context = context;
        this.countries = countries;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Without this notification the list keeps showing the old highlight until it redraws for
        // some other reason.
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return countries != null ? countries.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_countries_list_item, parent, false);

            holder = new CountryViewHolder();
            holder.nameView = convertView.findViewById(R.id.textview_countryname);
            holder.selectedIcon = convertView.findViewById(R.id.imageview_selected_city);
            convertView.setTag(holder);

        } else {
            // A recycled row still carries the previous country's text and selection state, so
            // both are cleared before the row is rebound.
            holder = (CountryViewHolder) convertView.getTag();
            holder.nameView.setText("");
            holder.selectedIcon.setSelected(false);
        }

        // An index outside the array throws inside this block, and the row is then returned with
        // its text still cleared.
        try {
            holder.nameView.setText(countries[position]);
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.selectedIcon.setSelected(true);
                convertView.setBackgroundColor(Color.LTGRAY);
            } else {
                holder.selectedIcon.setSelected(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    class CountryViewHolder {
        public TextView nameView;
        public ImageView selectedIcon;
    }
}
