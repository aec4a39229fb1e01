/*
 * Backs a RecyclerView of filter rows drawn from one list of option items, where each item's row
 * type picks a section header, a "more" row that opens a sub-filter dialog, or an option row with
 * check boxes and an icon. Binding writes each row's position and holder into view tags. The
 * adapter is the click listener for every check box and more row: it reads those tags back and
 * updates the item's yes, no or option flags. Dialog results come back through listener callbacks
 * that set a row's summary text and redraw it. A separate section map supplies the dialog's option
 * lists and is what getSelectedItems and getChosenItems scan, so it must be set before a more row
 * is clicked.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import app.data.lookup.ApiUrls;
import app.dialog.SubFilterDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class FilterOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Resource ids used as keys for View.setTag: the first stores the bound adapter position, the
     * second the ViewHolder, and onClick reads both back.
     */
    private final int firstValueTagKey, secondValueTagKey;
    /**
     * Rows in display order; setItems replaces the whole list and may set it to null, which
     * getItemCount reports as zero rows.
     */
    private List<ModelFilterOptionsItem> items = new ArrayList<>();
    private Activity activity;
    /**
     * Created on the first image load, together with displayOptions, then reused for every later
     * load.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Maps each section name to all options of that section, in insertion order; the dialog shows
     * one entry and the two selection getters walk all entries.
     */
    private LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> sectionOptions;

    public FilterOptionsAdapter(Activity activity) {
        this.activity = activity;
        this.firstValueTagKey = R.id.tag_first_value;
        this.secondValueTagKey = R.id.tag_second_value;
    }

    /**
     * Starts an asynchronous circular-icon load into iv, or does nothing when imageUrl is null or
     * empty. On failure it retries once with the URL stored in the view's attr_img tag, and hides
     * the view when no tag remains.
     */
    private void loadImage(ImageView iv, String imageUrl) {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        if (displayOptions == null) {
            // Caches in memory and on disk, keeps the bitmap unscaled in RGB_565 and draws it
            // through a circle displayer.
            displayOptions = new DisplayImageOptions.Builder().delayBeforeLoading(0).cacheOnDisk(true).cacheInMemory(true).imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new CircleBitmapDisplayer(100)).build();
        }
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            imageLoader.displayImage(imageUrl, iv, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // A recycled row may have left the view hidden after an earlier failure, so
                    // each load makes it visible and clears the old bitmap first.
                    view.setVisibility(View.VISIBLE);
                    ((ImageView) view).setImageResource(0);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    //   fall back once to the image url kept in the tag
                    if (view != null && view.getTag(R.id.attr_img) != null) {
                        // The tag is cleared after the retry starts, so if the retry also fails
                        // the tag is null and the else branch hides the view; a row falls back at
                        // most once. Example: a key icon fails, the item's image_url from the tag
                        // is tried, and if that fails too the logo is gone.
                        loadImage((ImageView) view, view.getTag(R.id.attr_img).toString());
                        view.setTag(R.id.attr_img, null);
                    } else if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }
            });
        }
    }

    /**
     * Looks up the option list by the section name of the row at position; its first option tells
     * the dialog the section's name and selection type. Both listener callbacks write a summary
     * into a row and redraw the row the dialog was opened from.
     */
    private void showMoreDialog(final int position) {
        // The section name of the clicked row picks its option list from sectionOptions. A missing
        // entry or an empty list throws here; onClick catches and logs it, so no dialog opens.
        new SubFilterDialog(activity, position, sectionOptions.get(items.get(position).getSection_name()), sectionOptions.get(items.get(position).getSection_name()).get(0), new SubFilterDialog.FilterSelectionListener() {
            @Override
            public void onFiltersConfirmed(List<ModelFilterOptionsItem> selectedItems, String sectionName, int sectionNamePosition) {
                try {
                    // Joins the confirmed names with commas and no spaces, e.g. "Wifi" and "Pool"
                    // give "Wifi,Pool". No selection gives null, which the more row shows as the
                    // "all" text.
                    StringBuilder selectedValuesString = new StringBuilder();
                    for (ModelFilterOptionsItem item : selectedItems) {
                        if (selectedValuesString.toString().equals("")) {
                            selectedValuesString.append(item.getName());
                        } else {
                            selectedValuesString.append(",").append(item.getName());
                        }
                    }
                    if (!selectedValuesString.toString().equals("")) {
                        items.get(sectionNamePosition).setSelectedValuesString(selectedValuesString.toString());
                    } else {
                        items.get(sectionNamePosition).setSelectedValuesString(null);
                    }
                    // notifyItemChanged rebinds only that one row, so onBindViewHolder re-reads
                    // its summary string.
                    notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onOptionSelected(ModelFilterOptionsItem selectedItem, String sectionName, int sectionPosition) {
                try {
                    // A selected option whose key is "All" clears the summary, just like a
                    // deselection. A null key is treated like any other key and shows the option's
                    // name.
                    if (selectedItem.isOptionSelected() && !"All".equalsIgnoreCase(selectedItem.getKey())) {
                        items.get(sectionPosition).setSelectedValuesString(selectedItem.getName());
                    } else {
                        items.get(sectionPosition).setSelectedValuesString(null);
                    }
                    notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * Returns every option of every section in map order, selected or not; with no section map the
     * list is empty. Example: sections with 3 and 2 options give 5 items.
     */
    public List<ModelFilterOptionsItem> getSelectedItems() {
        List<ModelFilterOptionsItem> selectedItems = new ArrayList<>();
        if (sectionOptions != null) {
            for (String sectionName : sectionOptions.keySet()) {
                selectedItems.addAll(sectionOptions.get(sectionName));
            }
        }
        return selectedItems;
    }

    /**
     * Keeps only options with the yes, no or option flag set, scanning sections in map order.
     * Flags written by onClick therefore show up here with no extra bookkeeping.
     */
    public List<ModelFilterOptionsItem> getChosenItems() {
        List<ModelFilterOptionsItem> selectedItems = new ArrayList<>();
        if (sectionOptions != null) {
            for (String sectionName : sectionOptions.keySet()) {
                for (ModelFilterOptionsItem item : sectionOptions.get(sectionName)) {
                    if (item.isNoSelected() || item.isYesSelected() || item.isOptionSelected()) {
                        selectedItems.add(item);
                    }
                }
            }
        }
        return selectedItems;
    }

    /**
     * @param options : map of section name to its options . used in sub filter dialog
     */
    public void setSectionOptions(LinkedHashMap<String, ArrayList<ModelFilterOptionsItem>> options) {
        // The map is kept by reference, not copied; the getters read its current contents on each
        // call.
        this.sectionOptions = options;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's row type doubles as the view type: 0 is a header, 1 a more row, and any
        // other value an option row, matching onCreateViewHolder.
        return items.get(position).getRowType();
    }

    public void setItems(List<ModelFilterOptionsItem> items) {
        // Does not notify; the caller must trigger a refresh for the new list to appear.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // The branches repeat the view-type test from onCreateViewHolder, so each cast below
            // matches the holder that method created for this type.
            if (getItemViewType(position) == 0) {
                SeparatorViewHolder separatorHolder = (SeparatorViewHolder) holder;
                separatorHolder.titleView.setText(items.get(position).getSection_name());
            } else if (getItemViewType(position) == 1) {
                MoreViewHolder moreHolder = (MoreViewHolder) holder;
                moreHolder.titleView.setText(items.get(position).getName());
                if (items.get(position).getSelectedValuesString() != null && !items.get(position).getSelectedValuesString().equals(""))    //  show selected
                {
                    moreHolder.selectedView.setVisibility(View.VISIBLE);
                    moreHolder.selectedView.setText(items.get(position).getSelectedValuesString());
                } else {
                    // With no summary, the more row shows the "all" string resource instead.
                    moreHolder.selectedView.setText(activity.getResources().getString(R.string.all));
                }
                // onClick reads this position to open the dialog for the row.
                moreHolder.itemView.setTag(firstValueTagKey, position);
                moreHolder.itemView.setTag(secondValueTagKey, holder);
            } else //   holds filter option  item
            {
                // Holders are reused across rows, so all check boxes, the icon and its fallback
                // tag are reset before this item's state is applied; without this, a previous
                // row's checks or logo could show.
                FilterViewHolder filterHolder = (FilterViewHolder) holder;

                filterHolder.nameView.setText(items.get(position).getName());
                //   hide all checkboxes
                filterHolder.optionCheckBox.setVisibility(View.GONE);
                filterHolder.yesCheckBox.setVisibility(View.GONE);
                filterHolder.noCheckBox.setVisibility(View.GONE);
                filterHolder.nameView.setText("");

                filterHolder.logoView.setTag(R.id.attr_img, null);
                filterHolder.logoView.setVisibility(View.GONE);
                filterHolder.logoView.setImageDrawable(null);

                filterHolder.yesCheckBox.setChecked(false);
                filterHolder.noCheckBox.setChecked(false);
                filterHolder.optionCheckBox.setChecked(false);

                // Types 1, 2 and 4 use the single option check box, type 3 shows the yes and no
                // boxes, and any other type leaves all boxes hidden.
                if (items.get(position).getSelection_type() == 1) {
                    filterHolder.optionCheckBox.setVisibility(View.VISIBLE);
                } else if (items.get(position).getSelection_type() == 2) {
                    filterHolder.optionCheckBox.setVisibility(View.VISIBLE);
                } else if (items.get(position).getSelection_type() == 3) {
                    filterHolder.optionCheckBox.setVisibility(View.GONE);
                    filterHolder.yesCheckBox.setVisibility(View.VISIBLE);
                    filterHolder.noCheckBox.setVisibility(View.VISIBLE);
                } else if (items.get(position).getSelection_type() == 4) {
                    filterHolder.optionCheckBox.setVisibility(View.VISIBLE);
                }

                filterHolder.nameView.setText(items.get(position).getName());
                // Kept as the fallback URL that loadImage's failure handler tries if the key-based
                // icon fails.
                filterHolder.logoView.setTag(R.id.attr_img, items.get(position).getImage_url());

                if (items.get(position).getKey() != null && !items.get(position).getKey().equals("")) {
                    // A non-empty key takes priority over image_url. The key is formatted into the
                    // attribute icon URL pattern from ApiUrls with a fixed English locale, so the
                    // result does not follow the device locale.
                    String attributeIconUrl = String.format(Locale.ENGLISH, ApiUrls.getAttributeIconUrlFormat(), items.get(position).getKey());
                    loadImage(filterHolder.logoView, attributeIconUrl);
                } else if (items.get(position).getImage_url() != null && !items.get(position).getImage_url().equals("")) {
                    loadImage(filterHolder.logoView, items.get(position).getImage_url());
                }

                // Checks are set only after the reset above, so an unselected item shows all its
                // boxes cleared.
                if (items.get(position).isYesSelected()) {
                    filterHolder.yesCheckBox.setChecked(true);
                }
                if (items.get(position).isNoSelected()) {
                    filterHolder.noCheckBox.setChecked(true);
                }
                if (items.get(position).isOptionSelected()) {
                    filterHolder.optionCheckBox.setChecked(true);
                }

                // Each box stores its position and holder; onClick needs the holder to untick the
                // opposite yes or no box.
                filterHolder.yesCheckBox.setTag(firstValueTagKey, position);
                filterHolder.yesCheckBox.setTag(secondValueTagKey, holder);
                filterHolder.noCheckBox.setTag(firstValueTagKey, position);
                filterHolder.noCheckBox.setTag(secondValueTagKey, holder);
                filterHolder.optionCheckBox.setTag(firstValueTagKey, position);
                filterHolder.optionCheckBox.setTag(secondValueTagKey, holder);
            }
        } catch (Exception e) {
            // A failure while binding one row is printed and leaves that row partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must mirror onBindViewHolder's types: 0 gives a header, 1 a more row, and anything else
        // an option row.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sperator_blue_tv, parent, false);
            return new SeparatorViewHolder(v);
        } else if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_more_sperator, parent, false);
            return new MoreViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
            return new FilterViewHolder(v);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // A click on the more row opens the dialog for its stored position; every other click
            // is handled as a check box in an option row.
            if (view.getId() == R.id.rl_more_con) {
                showMoreDialog(Integer.valueOf(view.getTag(firstValueTagKey).toString()));
            } else {
                // The tag holds the adapter position from the last bind, so it is current only if
                // the rows were rebound after the list last changed.
                int position = Integer.valueOf(view.getTag(firstValueTagKey).toString());
                FilterViewHolder holder = (FilterViewHolder) view.getTag(secondValueTagKey);
                if (view.getId() == R.id.cb_filter_yes) {
                    // Yes and no exclude each other: ticking yes unticks no both on screen and in
                    // the model, while unticking yes leaves no unchanged. The no branch below
                    // mirrors this.
                    if (((CheckBox) view).isChecked()) {
                        items.get(position).setIsYesSelected(true);
                        holder.noCheckBox.setChecked(false);
                        items.get(position).setIsNoSelected(false);
                    } else {
                        items.get(position).setIsYesSelected(false);
                    }
                } else if (view.getId() == R.id.cb_filter_no) {
                    boolean isChecked = ((CheckBox) view).isChecked();
                    items.get(position).setIsNoSelected(isChecked);
                    if (isChecked) {
                        holder.yesCheckBox.setChecked(false);
                        items.get(position).setIsYesSelected(false);
                    }
                } else if (view.getId() == R.id.cb_filter_selector) {
                    // The option box copies its checked state straight into the item.
                    items.get(position).setIsOptionSelected(((AppCompatCheckBox) view).isChecked());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing tag, is logged as a warning and the rest of the click
            // is skipped.
            Logger.logWarning(e.toString());
        }
    }

    /**
     * Holder for type 1 rows; the whole row is clickable and routed to this adapter's onClick.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public View itemView;
        private TextView selectedView;

        MoreViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.titleView = view.findViewById(R.id.tv_more_title);
            this.selectedView = view.findViewById(R.id.tv_more_selected);
            // onClick opens the dialog only when this root view's id is rl_more_con; any other id
            // falls into the check box branch.
            this.itemView.setOnClickListener(FilterOptionsAdapter.this);
        }
    }

    /**
     * Holder for type 0 rows, showing only the section name.
     */
    public class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SeparatorViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_sperater);
        }
    }

    /**
     * Holder for option rows; all three boxes share the adapter as click listener, which tells
     * them apart by view id.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CheckBox yesCheckBox;
        CheckBox noCheckBox;
        ImageView logoView;
        private AppCompatCheckBox optionCheckBox;

        FilterViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_filter_name);
            yesCheckBox = itemView.findViewById(R.id.cb_filter_yes);
            noCheckBox = itemView.findViewById(R.id.cb_filter_no);
            yesCheckBox.setOnClickListener(FilterOptionsAdapter.this);
            noCheckBox.setOnClickListener(FilterOptionsAdapter.this);
            logoView = itemView.findViewById(R.id.iv_logo);
            optionCheckBox = itemView.findViewById(R.id.cb_filter_selector);
            optionCheckBox.setOnClickListener(FilterOptionsAdapter.this);
        }
    }
}
