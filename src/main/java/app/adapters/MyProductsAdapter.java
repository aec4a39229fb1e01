/*
 * Feeds an expandable list where each group is a product section and each child is one product in
 * it, shown with its name and a "valid until" line. getGroupView shows a section title and marks
 * its segment selected from the section's flag. getChildView shows the product and sets the card's
 * bottom margin. Expiry strings come from formatExpiryDate, which parses the server timestamp into
 * a reused calendar and hands it to formatExpiry for either the "cn" layout or the default one.
 * The month names, the parser and the calendar are created on the first call and shared by all
 * later rows.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import androidx.core.content.ContextCompat;

import com.zalmefen.connect.models.ModelMyProductISectionItem;
import com.zalmefen.connect.models.ModelMyProductItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyProductsAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Bottom margin in pixels for the last card of a group, read from R.dimen.d_3.
     */
    private int padding = 0;
    private String[] monthNames;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;

    /**
     * Null until setSections is called, and the counts report zero groups until then.
     */
    private List<ModelMyProductISectionItem> sections;

    public List<ModelMyProductISectionItem> getSections() {
        return sections;
    }

    public void setSections(List<ModelMyProductISectionItem> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    public MyProductsAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        padding = context.getResources().getDimensionPixelOffset(R.dimen.d_3);
    }

    /**
     * Relies on formatExpiryDate having loaded monthNames first. Calendar.MONTH is zero-based, so
     * a month value of 2 picks the third name in the array. Under the "cn" language the text runs
     * year, year suffix, month, day, day suffix. Otherwise it runs day, month, year. Both forms
     * start with the valid_until string.
     */
    private String formatExpiry(Calendar calenderE) {

        String date;
        String month = "";
        if (AppPrefs.getSystemLanguage(context) != null &&
                AppPrefs.getSystemLanguage(context).equals("cn")) {
            month = monthNames[calenderE.get(Calendar.MONTH)];
            date = String.format(Locale.getDefault(), "%s %s%s %s %s%s",
                    context.getResources().getString(R.string.valid_until), calenderE.get(Calendar.YEAR),
                    context.getResources().getString(R.string.year_cn_title), month,
                    calenderE.get(Calendar.DAY_OF_MONTH), context.getResources().getString(R.string.day_cn_title));
        } else {
            month = monthNames[calenderE.get(Calendar.MONTH)];
            date = String.format(Locale.getDefault(), "%s %s %s %s",
                    context.getResources().getString(R.string.valid_until),
                    calenderE.get(Calendar.DAY_OF_MONTH), month, calenderE.get(Calendar.YEAR));
        }
        return date;
    }

    /**
     * Returns an empty string for a null date, or for one that does not match the pattern.
     */
    private String formatExpiryDate(String date) {
        String d = "";
        if (monthNames == null)
            monthNames = context.getResources().getStringArray(R.array.months_name_array);

        if (dateFormat == null)
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);

        if (calendar == null)
            calendar = Calendar.getInstance(Locale.ENGLISH);

        if (date != null) {
            Date dat;
            try {
                dat = dateFormat.parse(date);
                // The calendar is shared and overwritten on every call, so its value holds only
                // until the next row is formatted.
                calendar.setTime(dat);

                d = formatExpiry(calendar);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /**
     * Children and groups are read from the sections list directly. These lookups return null and
     * the ids are 0, which hasStableIds returning false allows.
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
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        // Views are recycled through the tag. A new view gets a holder with its text views and the
        // card's layout params, and a reused view gets its holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_product_list, parent, false);
            holder = new ChildViewHolder();
            holder.setNameView((TextView) convertView.findViewById(R.id.tv_product_name));
            holder.setExpiryView((TextView) convertView.findViewById(R.id.tv_product_expiry));
            // The cast in setLayoutParamsFrom needs the card's parent in the layout to be a
            // LinearLayout.
            holder.setLayoutParamsFrom((CardView) convertView.findViewById(R.id.cardview_item));
            convertView.setTag(holder);
        } else
            holder = (ChildViewHolder) convertView.getTag();

        holder.getExpiryView().setText("");
        holder.getNameView().setText("");

        // Assumes sections is set and the group has products; getChildrenCount only reports
        // children where both hold.
        ModelMyProductISectionItem item = sections.get(groupPosition);
        ModelMyProductItem expandItem = item.getProducts().get(childPosition);
        holder.getExpiryView().setText(formatExpiryDate(expandItem.getExpiryDate()));
        holder.getNameView().setText(expandItem.getName());

        // The params object belongs to the card and is changed in place, so both branches set the
        // bottom margin. For a group of four products, child 3 gets the padding and children 0 to
        // 2 get zero, which undoes whatever a reused view carried.
        if (sections.get(groupPosition).getProducts().size() - 1 == childPosition) {
            holder.getLayoutParams().setMargins(holder.getLayoutParams().leftMargin, holder.getLayoutParams().topMargin, holder.getLayoutParams().rightMargin, padding);
        } else {
            holder.getLayoutParams().setMargins(holder.getLayoutParams().leftMargin, holder.getLayoutParams().topMargin, holder.getLayoutParams().rightMargin, 0);
        }


        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;

        // Guards against null sections, out-of-range groups and null product lists; each of these
        // gives zero children.
        if (sections != null && groupPosition < sections.size() && sections.get(groupPosition).getProducts() != null)
            count = sections.get(groupPosition).getProducts().size();

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        int count = 0;
        if (sections != null)
            count = sections.size();
        return count;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_product_list_title, parent, false);
            holder = new GroupViewHolder();
            holder.setTitleView((TextView) convertView.findViewById(R.id.tv_product_location));
            holder.setSegmentView(convertView.findViewById(R.id.cardview_product_segment));
            holder.setIndicatorIcon((ImageView) convertView.findViewById(R.id.iv_expend));
            convertView.setTag(holder);
        } else
            holder = (GroupViewHolder) convertView.getTag();

        holder.getTitleView().setText("");

        // The segment's selected state mirrors the section flag, with 1 meaning selected.
        if (sections.get(groupPosition) != null) {
            ModelMyProductISectionItem item = sections.get(groupPosition);

            holder.getTitleView().setText(item.getSectionTitle());
            holder.getSegmentView().setSelected(item.getIsSelected() == 1);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        private TextView titleView;
        private View segmentView;

        private View getSegmentView() {
            return segmentView;
        }

        private void setSegmentView(View segmentView) {
            this.segmentView = segmentView;
        }

        /**
         * Builds a two-state drawable: a black minus when the image view is selected, and a white
         * plus in every other state. mutate gives each row its own drawable, so the colour filters
         * do not leak into other users of those resources. The empty state set is added last
         * because StateListDrawable picks the first matching state.
         */
        private void setIndicatorIcon(ImageView icon) {
            StateListDrawable story = new StateListDrawable();
            Drawable on = ContextCompat.getDrawable(context, R.drawable.ic_minus).mutate();
            on.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            story.addState(new int[]{android.R.attr.state_selected}, on);
            Drawable off = ContextCompat.getDrawable(context, R.drawable.ic_plus).mutate();
            off.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            story.addState(new int[]{}, off);
            icon.setImageDrawable(story);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }
    }

    private class ChildViewHolder {
        private LinearLayout.LayoutParams layoutParams;
        private TextView nameView;
        private TextView expiryView;

        private LinearLayout.LayoutParams getLayoutParams() {
            return layoutParams;
        }

        TextView getExpiryView() {
            return expiryView;
        }

        TextView getNameView() {
            return nameView;
        }

        /**
         * Keeps the card's own params object, so margin changes made through it act on the card
         * directly.
         */
        void setLayoutParamsFrom(CardView layoutParams) {
            this.layoutParams = (LinearLayout.LayoutParams) layoutParams.getLayoutParams();
        }

        void setExpiryView(TextView expiryView) {
            this.expiryView = expiryView;
        }

        void setNameView(TextView nameView) {
            this.nameView = nameView;
        }
    }

}
