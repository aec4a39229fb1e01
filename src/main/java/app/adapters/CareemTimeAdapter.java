/*
 * Feeds a list view with one row per entry in a time response, showing each entry's display name
 * and its ETA in whole minutes. setResponse swaps in the whole response and refreshes the list;
 * until it is first called the list reports zero rows.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.hcvmentertainer.R;

public class CareemTimeAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    /**
     * Null until setResponse is first called; getCount and getView both read it.
     */
    private CareemTimeResponse response;

    public CareemTimeAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setResponse(CareemTimeResponse response) {
        this.response = response;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(response != null){
            return response.getTimes().size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CareemTimeViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_careem_list, parent, false);

            holder = new CareemTimeViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.eta = (TextView) convertView
                    .findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            // A recycled row is blanked first so that, if binding below throws, it shows empty
            // text rather than the previous entry's values.
            holder = (CareemTimeViewHolder) convertView.getTag();

            holder.name.setText("");
            holder.eta.setText("");

        }

        // Integer division truncates: an ETA of 150 seconds shows as "2 Min", and anything under
        // 60 seconds as "0 Min". Any exception is only printed and leaves the blanked row.
        try {
            // ETA is given in seconds
            long minutesEta = response.getTimes().get(position).getEta() / 60L;
            holder.name.setText(response.getTimes().get(position).getDisplay_name());
            holder.eta.setText(String.format("%d Min", minutesEta));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * getItem always returns null and getItemId always 0, so listeners must look entries up in the
     * response by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class CareemTimeViewHolder {
        public TextView name;
        public TextView eta;
    }
}
