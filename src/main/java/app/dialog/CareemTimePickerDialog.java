/*
 * Lists the times from one ride-time response. A tap closes the dialog and hands the chosen time
 * to the listener, together with the drop-off coordinates and name passed in.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.CareemTimeAdapter;

/**
 * The ride products with their arrival times; the one tapped goes to the listener with the drop-off
 * (the outlet's position and name).
 */
public class CareemTimePickerDialog extends Dialog {

    public interface TimeSelectListener {
        void onTimeSelected(CareemTimeResponse.CareemTime carTime, Double latDropoff, Double lngDropoff, String nickName);
    }

    public CareemTimePickerDialog(Activity activity, final CareemTimeResponse response, final Double latDropoff,
                                  final Double lngDropoff, final String nickName, final TimeSelectListener listener) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_careem_times);
        ListView list = findViewById(R.id.listview_careem_times);
        CareemTimeAdapter adapter = new CareemTimeAdapter(activity);
        list.setAdapter(adapter);
        adapter.setResponse(response);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog closes before the listener is told.
            dismiss();
            // position indexes response.getTimes() directly, so the adapter has to show that list
            // in the same order.
            listener.onTimeSelected(response.getTimes().get(position), latDropoff, lngDropoff, nickName);
        });
        // Closing this way reports nothing to the listener.
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }
}
