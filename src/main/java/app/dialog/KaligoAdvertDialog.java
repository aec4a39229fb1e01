/*
 * Shows a travel promotion dialog with close, view-offers and start-booking actions. It hides the
 * member message for member type "2" and swaps in getaway strings when getaways are enabled. Each
 * action notifies an optional KaligoAdvertListener, logs analytics except on close, and cancels
 * the dialog. Start booking also opens a KaligoWebDialog with the stored title.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;

public class KaligoAdvertDialog extends Dialog implements View.OnClickListener {
    private final String travelTitle, travelMessage;
    private Context context;
    private KaligoAdvertListener listener;

    /**
     * The message comes before the title here: the message goes to onViewOffers, and the title
     * goes to KaligoWebDialog.
     */
    public KaligoAdvertDialog(Context context,String travelMessage, String travelTitle) {
        super(context, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_kaligo_advert);
        this.context = context;
        this.travelTitle = travelTitle;
        this.travelMessage = travelMessage;
        setupDialog();
    }

    private void bindViews() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        findViewById(R.id.btn_view_offers).setOnClickListener(this);
        findViewById(R.id.btn_start_booking).setOnClickListener(this);


        // Member type is compared as a string; "2" hides the member message view.
        if (SessionPrefs.getMemberType(AppClass.getAppContext()).equalsIgnoreCase("2")) {
            findViewById(R.id.tv_kaligo_member_message).setVisibility(View.GONE);
        }

        ImageView bgImage = (ImageView) findViewById(R.id.iv_bg);

        AppHelper.displayImage(bgImage, "assets://backgrounds/travel_getways_bg.png");

        // When getaways are enabled, the title and description are replaced with the getaway
        // strings. The title view is looked up by the R.id.title id, so the layout must
        // contain a view with that id.
        if(AppHelper.isGetawaysEnabled()){
            TextView tvTitle = (TextView)findViewById(R.id.title);
            TextView tvDescription = (TextView)findViewById(R.id.tv_description);
            SessionPrefs.getMemberType(context);
            tvTitle.setText(getContext().getResources().getString(R.string.gate_way_member_title));
            tvDescription.setText(getContext().getResources().getString(R.string.gate_way_member_description));

        }

    }

    private void setupDialog() {
        setCanceledOnTouchOutside(true);
        bindViews();
    }

    public void setListener(KaligoAdvertListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_dialog) {
            if (listener != null) {
                listener.onCloseClicked();
            }

            cancel();
        } else if (v.getId() == R.id.btn_view_offers) {
            if (listener != null) {
                listener.onViewOffers(travelMessage);
            }
            AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "getaways", "click_view_offers", true,AppHelper.getAnalyticsCategoryName("Travel"));
            cancel();
        } else if (v.getId() == R.id.btn_start_booking) {
            // The web dialog is opened from this dialog's context before the listener is told and
            // before this dialog is cancelled.
            new KaligoWebDialog(getContext(), travelTitle).show();
            if (listener != null) {
                listener.onStartBookingClicked();
            }

            AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "getaways", "click_start_booking", true,AppHelper.getAnalyticsCategoryName("Travel"));
            cancel();
        }

    }

    public interface KaligoAdvertListener {
        void onViewOffers(String message);
        void onCloseClicked();
        void onStartBookingClicked();
    }
}
