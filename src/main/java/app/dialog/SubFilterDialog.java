/*
 * Lists the options of one filter section and reports the choice back to the caller. In
 * single-select sections the adapter reports a tapped item through onFilterSelected, which
 * forwards it with the section name and index and then closes. When selection_type is 2 a done
 * button is shown, and tapping it sends the adapter's selected items in one onFiltersConfirmed
 * call. The section index is only passed through so the caller can tell which section answered.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.adapters.FilterOptionsAdapter2;

import com.zalmefen.connect.models.ModelFilterOptionsItem;
import com.zalmefen.hcvmentertainer.R;

import java.util.ArrayList;
import java.util.List;

public class SubFilterDialog extends Dialog implements View.OnClickListener, FilterOptionsAdapter2.FilterSelectionListener
{
    private Context context;
    private List<ModelFilterOptionsItem> options;
    private FilterSelectionListener selectionListener;
    private FilterOptionsAdapter2 filterAdapter;
    private ListView listView;
    private ModelFilterOptionsItem section;
    /**
     * Position of this section in the caller's list, returned unchanged in both callbacks.
     */
    private int sectionIndex;
    private TextView doneButton;

    public SubFilterDialog(Context context, int sectionIndex, ArrayList<ModelFilterOptionsItem> options, ModelFilterOptionsItem section, FilterSelectionListener selectionListener)
    {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_sub_filters);
        this.context = context;
        this.sectionIndex = sectionIndex;
        this.options = options;
        this.selectionListener = selectionListener;
        this.section = section;
        initViews();
    }


    private void initViews()
    {
        doneButton = findViewById(R.id.tv_done_subfilter);
        doneButton.setOnClickListener(this);
        TextView titleText = findViewById(R.id.tv_title);
        listView = findViewById(R.id.lv_cuisine);
        titleText.setText(section.getSection_name());
        // Other selection types keep the done button as the layout defines it, so only item taps
        // report a choice.
        if (section.getSelection_type() == 2)//2=multi selection
        {
            doneButton.setVisibility(View.VISIBLE);
        }
        filterAdapter = new FilterOptionsAdapter2(context, options, this);
        listView.setAdapter(filterAdapter);
    }

    /**
     * Called by the adapter; forwards the item, then closes the dialog whether or not a listener
     * is set.
     */
    @Override
    public void onFilterSelected(ModelFilterOptionsItem item)
    {
        if (selectionListener != null)
        {
            selectionListener.onOptionSelected(item, section.getSection_name(), sectionIndex);
        }
        this.dismiss();
    }

    public interface FilterSelectionListener
    {
        public void onOptionSelected(ModelFilterOptionsItem item, String sectionName, int sectionIndex);//for single selection, occurs on tap of item

        public void onFiltersConfirmed(List<ModelFilterOptionsItem> selectedFilters, String sectionName, int sectionIndex);//for multi selection, occurs on taping done button

    }


    @Override
    public void onClick(View v)
    {
        // The view is compared by reference because doneButton is the only view given this
        // listener.
        if (v == doneButton)
        {
            if (selectionListener != null)
            {
                selectionListener.onFiltersConfirmed(filterAdapter.getSelectedItems(), section.getSection_name(), sectionIndex);
            }
            this.dismiss();
        }
    }
}
