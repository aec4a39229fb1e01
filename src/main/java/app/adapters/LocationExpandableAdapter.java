/*
 * Backs an expandable list of locations whose groups are looked up by position in a sparse array.
 * Group headers are plain separator rows, and each child row shows a name, a flag image and a
 * checkbox. Flags are loaded from bundled assets through the shared Universal Image Loader with
 * rounded corners. One checked child is tracked by its group and child index; setSelection sets
 * it, and getChildView reads it after resetting recycled rows.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;

public class LocationExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    /**
     * Maps each group position to its list of locations; a position with no entry counts as a
     * group with no children.
     */
    private SparseArray<ArrayList<ModelLocationItem>> groups;
    /**
     * Set from the stored system language when the adapter is built and replaceable through
     * setCountryCode; within this adapter only getCountryCode reads it.
     */
    private String countryCode;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * A value of -1 in either selection field means no child is checked.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;

    public LocationExpandableAdapter(Activity activity, ArrayList<String> sectionNames, SparseArray<ArrayList<ModelLocationItem>> groups) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        imageLoader = ImageLoader.getInstance();
        // Images show without delay, are cached in memory and on disk, decode at their stored size
        // in the smaller RGB_565 format, and are drawn with corners rounded by 15 pixels.
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();
        setCountryCode(AppPrefs.getSystemLanguage(activity));
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void loadFlag(String countryCode, ImageView view) {
        try {
            imageLoader.displayImage(String.format("assets://flags/%s@2x.png", countryCode), view, displayOptions);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setSelection(int groupPosition, int childPosition) {
        // Only a selection in group 0 is recorded; calls for any other group leave the earlier
        // selection in place.
        if (groupPosition == 0) {
            selectedGroup = groupPosition;
            selectedChild = childPosition;
        }
    }

    @Override
    public int getGroupCount() {
        return (groups != null ? groups.size() : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // For a missing group SparseArray.get returns null, so the call throws and the catch
            // path returns 0 children.
            return groups.get(groupPosition).size();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Headers ignore their group and expansion state and always show the separator layout.
            convertView = inflater.inflate(R.layout.layout_item_sperator, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {
            LocationViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_item_flaged_location, null);

                holder = new LocationViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.checkBox = convertView.findViewById(R.id.checkbox_location_row);
                holder.flagView = convertView.findViewById(R.id.iv_flag);
                convertView.setTag(holder);
            } else {
                // A recycled row keeps the previous location's text, flag and check mark, so all
                // three are cleared before the new values are set.
                holder = (LocationViewHolder) convertView.getTag();
                holder.nameView.setText("");
                holder.flagView.setImageDrawable(null);
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is ticked only for the exact group and child pair stored by
            // setSelection.
            if (selectedGroup == groupPosition && selectedChild == childPosition) {
                holder.checkBox.setChecked(true);
            }

            if (groups.get(groupPosition).get(childPosition).getName() != null) {
                holder.nameView.setText(groups.get(groupPosition).get(childPosition).getName());
            }

            if (groups.get(groupPosition).get(childPosition).getFlag() != null) {
                loadFlag(groups.get(groupPosition).get(childPosition).getFlag(), holder.flagView);
            }

        } catch (Exception e) {
            // If any lookup fails, the row is returned as cleared or freshly inflated instead of
            // the failure reaching the list.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    private class LocationViewHolder {
        public TextView nameView;
        public AppCompatCheckBox checkBox;
        public ImageView flagView;
    }
}
