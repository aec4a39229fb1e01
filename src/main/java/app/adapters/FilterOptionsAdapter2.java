/*
 * Binds a list of filter options to rows whose controls depend on each item's selection type, and
 * writes taps on a row's selector check box back into the items. getView stores each row's
 * position and holder on that row's selector box under two tag keys. The adapter is registered as
 * the click listener for every selector box, and onClick reads the position back from the tag. The
 * selectedIndex field starts at the first pre-selected item and makes type 1 options act as a
 * single choice, and FilterSelectionListener is told of each type 1 tap. getSelectedItems reads
 * the current selection from the same shared item list.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;


public class FilterOptionsAdapter2 extends BaseAdapter implements View.OnClickListener

{


    /**
     * Resource id keys used with View.setTag(int, Object): the selector check box carries its row
     * position under the first key and its ViewHolder under the second.
     */
    private final int firstValueTagKey;
    private final int secondValueTagKey;

    /**
     * The list passed in is used as given and selection flags are written straight onto its items,
     * so the caller's own references see every change.
     */
    private List<ModelFilterOptionsItem> items;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public FilterOptionsAdapter2(final Context context, final List<ModelFilterOptionsItem> pItems, final FilterSelectionListener pListener) {
        super();
        this.items = pItems;
        this.listener = pListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.firstValueTagKey = R.id.tag_first_value;
        this.secondValueTagKey = R.id.tag_second_value;
        // Must run after items is assigned; it calls items.size(), so a null list throws here even
        // though getCount treats null as empty.
        initSelectedIndex();
    }
    /**
     * Leaves selectedIndex at the first item whose option flag is set, or at -1 when none is set
     * or the list is empty. For flags false, true, true it ends at 1.
     */
    private void initSelectedIndex() {
        int l = 0;

        if (items.size() > 0)
            for (l = 0; l < items.size(); l++)
                if (items.get(l).isOptionSelected()) {
                    selectedIndex = l;
                    return;
                }
    }

    /**
     * Java runs this initializer before the constructor body, so the value that initSelectedIndex
     * writes there is not overwritten.
     */
    private int selectedIndex = -1;
    private final FilterSelectionListener listener;

    /**
     * The loader and the options are fetched and built on the first call only, then reused for
     * every later row.
     */
    private void loadImage(final ImageView profileImage, final String pImagePath)
    {
        if(imageLoader == null)
            imageLoader = ImageLoader.getInstance();
        if (options == null)      {
            options = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer(100))
                    .build();
        }
        // A null or empty path loads nothing, so the logo stays as getView left it.
        if (pImagePath != null && !pImagePath.equalsIgnoreCase("")) {
            imageLoader.displayImage(pImagePath, profileImage, options,new SimpleImageLoadingListener() {

                        // getView hides the logo, and it becomes visible only when a load begins;
                        // its old bitmap is cleared so a recycled row does not show the previous
                        // image while the new one loads.
                        @Override public void onLoadingStarted(String imageUri, View view) {
                            view.setVisibility(View.VISIBLE);
                            ((ImageView) view).setImageResource(0);
                        }
                        @Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        }
                        @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });

        }
    }

    /**
     * Returns a new list, in item order, of every item whose option flag is set; it is empty when
     * none is set.
     */
    public List<ModelFilterOptionsItem> getSelectedItems(){
        List<ModelFilterOptionsItem> selectedItems = new ArrayList<>();
        for (ModelFilterOptionsItem item : items){
            if(item.isOptionSelected())
                selectedItems.add(item);
        }
        return selectedItems;
    }

    @Override
    public int getCount() {
        // A null item list counts as zero rows.
        return items != null ? items.size() : 0;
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
        ViewHolder holder = null;

        if (convertView == null) {
            // Inflated without a parent, so the layout root's own layout params are not applied.
            convertView = inflater.inflate(R.layout.item_filter, null);
            holder = new ViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_filter_name);
            holder.yesCheckBox = (CheckBox) convertView.findViewById(R.id.cb_filter_yes);
            holder.noCheckBox = (CheckBox) convertView.findViewById(R.id.cb_filter_no);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.selectorCheckBox = (AppCompatCheckBox) convertView.findViewById(R.id.cb_filter_selector);
            // The adapter is the one listener for every selector box; onClick finds the row from
            // the position tag set at the end of each bind.
            holder.selectorCheckBox.setOnClickListener(this);
            holder.separator = convertView.findViewById(R.id.separator);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any exception while binding is printed, and the view is returned in whatever state it
        // reached.
        try {
        holder.nameText.setText(items.get(position).getName());


         //initialize all views visibility as gone

            holder.selectorCheckBox.setVisibility(View.GONE);
            // Recycled rows keep the previous item's visibility and checked states, so all are
            // reset before this item's own are applied; the separator stays hidden on every row.
            holder.yesCheckBox.setVisibility(View.GONE);
            holder.noCheckBox.setVisibility(View.GONE);
            holder.nameText.setText("");
            holder.logoImage.setVisibility(View.GONE);
            holder.separator.setVisibility(View.GONE);

            holder.yesCheckBox.setChecked(false);
            holder.noCheckBox.setChecked(false);
            holder.selectorCheckBox.setChecked(false);



        // Types 1 and 2 show the selector box, type 3 shows the yes and no boxes instead, and any
        // other type shows no check box.
        if (items.get(position).getSelection_type() == 1) {
            holder.selectorCheckBox.setVisibility(View.VISIBLE);
        } else if (items.get(position).getSelection_type() == 2) {
            holder.selectorCheckBox.setVisibility(View.VISIBLE);

        } else if(items.get(position).getSelection_type() == 3 ){ //Yes, No option (has Yes/No check box)
            holder.selectorCheckBox.setVisibility(View.GONE);
            holder.yesCheckBox.setVisibility(View.VISIBLE);
            holder.noCheckBox.setVisibility(View.VISIBLE);
        }


        holder.nameText.setText(items.get(position).getName());

        // The logo loads only for a non-empty URL; otherwise it stays hidden from the reset above.
        if(items.get(position).getImage_url() != null && ! items.get(position).getImage_url().equals(""))
            loadImage(holder.logoImage , items.get(position).getImage_url());


        if(items.get(position).isYesSelected())
            holder.yesCheckBox.setChecked(true);
        if(items.get(position).isNoSelected())
            holder.noCheckBox.setChecked(true);
        if(items.get(position).isOptionSelected())
            holder.selectorCheckBox.setChecked(true);

        // Refreshed on every bind because a recycled box may have served another position.
        holder.selectorCheckBox.setTag(firstValueTagKey, Integer.valueOf(position));
        holder.selectorCheckBox.setTag(secondValueTagKey, holder);
    }
        catch(Exception e)
    {
        e.printStackTrace();
    }
        return convertView;
    }
    @Override
    public void onClick(View view) {

        try {

            // The position that getView stored under the first tag key; a missing tag throws and
            // is caught below.
            int s = Integer.valueOf(view.getTag(firstValueTagKey).toString());
            if (view.getId() == R.id.cb_filter_selector) {

                // The box has already toggled itself when the click arrives, so this is the new
                // state.
                boolean selectionState = ((AppCompatCheckBox) view).isChecked();
                items.get(s).setIsOptionSelected(selectionState);




                // type 1 keeps only the latest clicked option selected
                if (items.get(s).getSelection_type() == 1) {
                    // Example: selectedIndex is 2 and row 5 is checked, so item 2 is cleared,
                    // selectedIndex becomes 5 and the listener gets item 5. Unchecking row 5 again
                    // clears it, keeps selectedIndex at 5 and still calls the listener. Other
                    // types only record the flag, with no callback.
                    if (selectedIndex >= 0 && selectedIndex != s) items.get(selectedIndex).setIsOptionSelected(false);

                    selectedIndex = s;
                    // Rebinds the rows, so the earlier option's check box shows it is cleared.
                    notifyDataSetChanged();
                    // An item keyed "All", in any letter case, has its flag cleared again before
                    // the listener sees it, so it does not stay selected after the tap.
                    if (items.get(s).getKey() != null && items.get(s).getKey().equalsIgnoreCase("All")) {
                        items.get(s).setIsOptionSelected(false);
                        listener.onFilterSelected(items.get(s));
                    } else
                        listener.onFilterSelected(items.get(s));
                }
            }

        }
        catch(Exception e)
        {
            // Errors in the click, such as a missing tag or a bad position, are printed and the
            // click is otherwise dropped.
            e.printStackTrace();

        }

    }

    /**
     * Caches a row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    class ViewHolder
    {
        private TextView nameText;
        private AppCompatCheckBox selectorCheckBox;
        private CheckBox yesCheckBox;
        private CheckBox noCheckBox;
        private ImageView logoImage;
        private View separator;

    }
    /**
     * Called with the tapped item after each selector tap on a type 1 option.
     */
    public interface FilterSelectionListener {
        void onFilterSelected(ModelFilterOptionsItem filterOption);
    }

}
