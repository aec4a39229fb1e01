/*
 * Lists the chosen filters as removable chips, coloring each by its selection. Tapping a chip's
 * remove view drops the item from the shared list and saves a cleared selection record through the
 * database handler. It then updates the list display, clears the item's flags and passes the
 * remaining list to the listener.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.List;

public class SelectedFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Activity activity;
    private List<ModelFilterOptionsItem> items;
    private OnFilterRemovedListener listener;

    public SelectedFilterAdapter(Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
    }

    public void setListener(OnFilterRemovedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ModelFilterOptionsItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            SelectedViewHolder selectedViewHolder = (SelectedViewHolder) holder;
            selectedViewHolder.selectedValueView.setText(items.get(position).getName());
            // onClick reads this position tag to know which item to remove.
            selectedViewHolder.removeView.setTag(position);

            // Types other than yes/no always use the first color. Type 3 uses it when yes is
            // selected and the second color otherwise.
            if (items.get(position).getSelection_type() != 3) {
                selectedViewHolder.itemView.setBackgroundColor(0XEE47B188);
            } else {
                if (items.get(position).isYesSelected()) {
                    selectedViewHolder.itemView.setBackgroundColor(0XEE47B188);
                } else {
                    selectedViewHolder.itemView.setBackgroundColor(0XEEED7272);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_selected, parent, false);
        return new SelectedViewHolder(view);
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag is the bound position. Example: removing position 1 of 3 items leaves 2
            // items, and the former third item is now at position 1.
            int position = Integer.valueOf(v.getTag().toString());
            ModelFilterOptionsItem removedItem = items.remove(position);
            // The saved record carries only the item's uid and category name, with its yes and no
            // flags false.
            ModelFilterSelectionItem removedItemInOptions = new ModelFilterSelectionItem();
            removedItemInOptions.setIsNoSelected(false);
            removedItemInOptions.setIsYesSelected(false);
            removedItemInOptions.setIsNoSelected(false);
            removedItemInOptions.setUid(removedItem.getUid());
            removedItemInOptions.setCategory_name(removedItem.getCategory_name());
            EntertainerDatabaseHandler.init(activity);
            EntertainerDatabaseHandler.save(removedItemInOptions, ModelFilterSelectionItem.class);
            // The removal animation comes first, then the range change rebinds the shifted rows so
            // their remove tags hold their new positions.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
            // Flags are cleared on the removed item itself, so any screen that still holds it
            // shows it as unselected.
            removedItem.setIsYesSelected(false);
            removedItem.setIsNoSelected(false);
            removedItem.setIsOptionSelected(false);
            // The listener gets the same list after the removal, the removed item and its former
            // position.
            listener.onFilterRemoved(items, removedItem, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnFilterRemovedListener {
        void onFilterRemoved(List<ModelFilterOptionsItem> currentSelectedFilters, ModelFilterOptionsItem removedItem, int removedPosition);
    }

    private class SelectedViewHolder extends RecyclerView.ViewHolder {
        TextView selectedValueView;
        TextView removeView;
        private View itemView;

        SelectedViewHolder(View itemView) {
            super(itemView);
            this.selectedValueView = itemView.findViewById(R.id.tv_filter_selected);
            this.removeView = itemView.findViewById(R.id.tv_filter_remove);
            this.itemView = itemView;
            removeView.setOnClickListener(SelectedFilterAdapter.this);
        }
    }

}
