/*
 * Lists a merchant's outlets in a ListView through OtherOutletAdapter, passing the currently
 * selected location so the adapter can mark it. It also shows a title and the outlet count.
 * Tapping a row reports the outlet's name and row position to the LocationSelectedListener and
 * dismisses the dialog. The cancel button dismisses without any callback.
 */
package app.merchant.offers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.OtherOutletAdapter;

import java.util.List;
import java.util.Locale;

public class OtherLocationsDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Button cancelButton;
    private LocationSelectedListener listener;
    private Context context;

    private String selectedLocation;
    private String title;
    List<ModelOutletItem> outlets;

    public OtherLocationsDialog(Context context, String selectedLocation, List<ModelOutletItem> outlets, String title, LocationSelectedListener listener) {
        super(context, R.style.dialog_style_animation);
        super.setContentView(R.layout.layout_popup_other_locations);
        this.listener = listener;
        this.context = context;
        this.selectedLocation = selectedLocation;
        this.outlets = outlets;
        this.title = title;
        // Runs after the fields are set, since setupViews reads selectedLocation, outlets and
        // title.
        setupViews();
    }

    /**
     * Initialise views in the layout, set adapters and add on click listners.
     */
    private void setupViews() {
        ListView mListView = (ListView) findViewById(R.id.listview_other_locations);
        OtherOutletAdapter adapter = null;
        // A null selection is replaced with an empty string, so the adapter never receives null.
        if (selectedLocation != null) {
            adapter = new OtherOutletAdapter(context, outlets, selectedLocation);
        } else {
            adapter = new OtherOutletAdapter(context, outlets, "");
        }

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_dialoge_title);
        tvTitle.setText(title);


        cancelButton = (Button) findViewById(R.id.btn_diloge_cancal);
        cancelButton.setOnClickListener(this);

        TextView locationOutlets =(TextView)findViewById(R.id.tv_count_location);
        // The count comes from the adapter and is followed by the R.string.outlets text; three
        // outlets give "3" and that text.
        locationOutlets.setText(String.format(Locale.getDefault(), "%d %s", adapter.getCount(),
                getContext().getResources().getString(R.string.outlets)));

    }

    @Override
    public void onClick(View v) {


        // Compared by reference against the stored button, so only that exact view dismisses.
        if (v == cancelButton) {
            dismiss();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With no listener, tapping a row does nothing and the dialog stays open.
        if (listener != null) {
            // The row position is used as an index into outlets, so the adapter's rows must keep
            // the same order as that list.
            listener.onLocationSelected(outlets.get(position).getName(),position);
            dismiss();
        }

    }


    public interface LocationSelectedListener {
        void onLocationSelected(String locationName, int position);
    }
}
