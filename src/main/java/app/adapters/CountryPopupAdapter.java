/*
 * Lists country names for a popup, marking the selected row with a checked icon and a light grey
 * background. setCountries copies models into the adapter's own list and setSelectedPosition picks
 * the highlighted row, each followed by a list refresh. Rows reuse their views through a holder
 * kept in the view's tag.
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

import com.zalmefen.connect.models.CountryItemModel;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

public class CountryPopupAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private ArrayList<CountryItemModel> countries;

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    public CountryPopupAdapter(Context context) {
        this.context = context;
        countries = new ArrayList<CountryItemModel>();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Null input leaves the rows unchanged but still refreshes; otherwise the list is replaced by
     * a copy of the given one.
     */
    public void setCountries(ArrayList<CountryItemModel> countries) {
        if (countries != null) {
            this.countries.clear();
            this.countries.addAll(countries);
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return countries != null ? countries.size() : 0;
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
        CountryPopupViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.layout_countries_popup_list_item, null);

            holder = new CountryPopupViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.textview_countryname);
            holder.check = (ImageView) convertView
                .findViewById(R.id.imageview_selected_city);
            convertView.setTag(holder);
        } else {
            // A reused row is cleared so a bind that throws shows a blank, unchecked row instead
            // of the previous country.
            holder = (CountryPopupViewHolder) convertView.getTag();

            holder.name.setText("");
            holder.check.setSelected(false);

        }

        try {
            holder.name.setText(countries.get(position).getName());

            // 0xFFCCCCCC is an opaque light grey; both branches reset the check state and
            // background because rows are recycled.
            if (selectedPosition != -1 && selectedPosition == position) {
                holder.check.setSelected(true);
                convertView.setBackgroundColor(0xFFCCCCCC);
            } else {
                holder.check.setSelected(false);
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class CountryPopupViewHolder {
        public TextView name;
        public ImageView check;
    }
}
