/*
 * Fills a ListView-style list with a merchant's outlets, one row each showing the outlet's name,
 * its distance formatted in m or km and its readable location. getView inflates a row once and
 * stores an OtherOutletViewHolder as the view's tag, so recycled rows skip the view lookups. The
 * row at selectedPosition gets a light gray background, and every other row is transparent.
 * getItem and getItemId return null and 0, so callers read outlets from their own list.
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

import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.List;

/**
 * The adapter used to display a list of outlets of the same
 * merchant.
 * */
public class OtherOutletAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    //Allows to remember the last irem selected
    private int selectedPosition = -1;

    private List<ModelOutletItem> outlets;

    //Not used var needs to remove

    public OtherOutletAdapter(Context context, List<ModelOutletItem> outlets, String outletName)
    {
        // The list is kept by reference, so changes the caller makes to it show up on the next
        // getView.
        this.outlets = outlets;
        inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private String formatDistance(ModelOutletItem merchantInfo)
    {
        // Stays empty for a distance of exactly 0, or when anything below throws.
        String distance = "";

        try
        {
            // Values over 1000 are divided by 1000 and labelled km. Any other non-zero value,
            // including a negative one, is shown as-is with an m label.
            if(merchantInfo.getDistance() > 1000)
            {
                distance = (merchantInfo.getDistance() / 1000) + " km";
            }
            else if(merchantInfo.getDistance() != 0)
            {
                distance = (merchantInfo.getDistance())+ " m";
            }
        }
        catch(Exception ex)
        {
            //Cannot be formatted
        }
        return distance;
    }

    @Override
    public int getCount() {
        return (outlets != null) ? outlets.size() : 0;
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
        OtherOutletViewHolder holder = null;

        if (convertView == null) {
            // With a null parent, the layout parameters on the item layout's root are not applied.
            convertView = inflater.inflate(R.layout.layout_item_other_outlet, null);

            holder = new OtherOutletViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.textview_outlet_name);
            holder.distanceText = (TextView) convertView.findViewById(R.id.textview_distance);
            holder.locationText = (TextView) convertView.findViewById(R.id.textview_outlet_location);
            ImageView indicator = (ImageView)convertView.findViewById(R.id.imageview_other_outlet_marchent);

            convertView.setTag(holder);
        } else {
            // The texts are cleared first, so a failure further down leaves blanks instead of
            // another outlet's data.
            holder = (OtherOutletViewHolder) convertView.getTag();

            holder.nameText.setText("");
            holder.distanceText.setText("");
            holder.locationText.setText("");

        }

         try {

             holder.nameText.setText((outlets.get(position).getName()));
             holder.distanceText.setText(formatDistance(outlets.get(position)));
             // The location is set only when it is present. A recycled row relies on the clearing
             // above to avoid showing the previous outlet's location.
             if (outlets.get(position).getHuman_location() != null)
                 holder.locationText.setText((outlets.get(position).getHuman_location()));


        /* Add the background to the item that is selected by the user */
             if (selectedPosition != -1 && selectedPosition == position) {
                 // Both branches set a colour, because a recycled view keeps whatever background
                 // it had before.
                 convertView.setBackgroundColor(Color.LTGRAY);
             } else {
                 convertView.setBackgroundColor(Color.TRANSPARENT);
             }

         }catch(Exception ex)
         {
             ex.printStackTrace();
             //invalid outlet
         }

        return convertView;
    }

    /**
     * UI ViewHolder that represents an instance of a merchant
     * outlet item.
     * */
    private class OtherOutletViewHolder
    {
        TextView nameText;
        TextView locationText;
        TextView distanceText;
    }

}
