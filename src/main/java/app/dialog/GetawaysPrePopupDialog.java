/*
 * Presents a full-screen list of home sections described by a GetawaysPrePopupContent, with an
 * optional title and a background image, and reports the user's choice through a PrePopupListener.
 * The listener is set after construction by setListener. Section taps are routed by their section
 * identifier: a travel category tap forwards the stored travel identifier, and a getaways category
 * tap starts booking. Both log an analytics event and cancel the dialog, as does the back button
 * after notifying the listener.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelHomeScreenInfo;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.HomeSectionAdapter;
import app.data.lookup.AppUtils;

public class GetawaysPrePopupDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed through unchanged to onExploreOffers when the travel section is tapped.
     */
    private final String travelIdentifier;
    private HomeSectionAdapter sectionAdapter;
    private PrePopupListener listener;
    private AppCompatImageView backButton;
    private  ModelHomeScreenInfo.GetawaysPrePopupContent popupContent;
    Activity activity;

    public GetawaysPrePopupDialog(Activity activity,String travelIdentifier,ModelHomeScreenInfo.GetawaysPrePopupContent popupContent)
    {
        super(activity, R.style.dialog_style_animation);
        setContentView(R.layout.dialog_getaways_pre_popup);
        this.activity = activity;
        this.travelIdentifier = travelIdentifier;
        this.popupContent = popupContent;
        initDialog();
    }

    private void setupViews() {
        backButton = (AppCompatImageView)findViewById(R.id.ivBack);
        backButton.setOnClickListener(this);
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);

        // An empty screen title keeps whatever title text the layout already has.
        if (!TextUtils.isEmpty(popupContent.getScreen_title())){
            tvTitle.setText(popupContent.getScreen_title());
        }


        AppCompatImageView bg = (AppCompatImageView)findViewById(R.id.ivRoot);
        AppUtils.loadRgbImage(bg,popupContent.getBackgroundImage());

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager( new LinearLayoutManager(activity));

        sectionAdapter = new HomeSectionAdapter(activity);
        recyclerView.setAdapter(sectionAdapter);
        // Sections come straight from the popup content; click routing below depends on their
        // identifiers.
        sectionAdapter.setSections(popupContent.getSections());
        sectionAdapter.setListener(new HomeSectionAdapter.OnSectionClickListener() {
            @Override
            public void onSectionClicked(ModelHomeScreenInfo.Section section) {
                // Only these two identifiers react; a tap on any other section does nothing and
                // leaves the dialog open.
                if (section.getSectionIdentifier().contentEquals("travel_category")){
                    // A null listener still lets the analytics event and cancel happen, so the
                    // dialog closes either way.
                    if (listener != null){
                        listener.onExploreOffers(travelIdentifier);
                    }
                    AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "category", "click_explore_offers", true,AppUtils.decodeValue("Travel"));

                    cancel();
                }else   if (section.getSectionIdentifier().contentEquals("getaways_category")){
                    if (listener != null){
                        listener.onStartBooking();
                    }

                    AnalyticsEventJsonHandler.logEvent(AppClass.getAppContext(), "category", "click_start_booking", true,AppUtils.decodeValue("Travel"));
                    cancel();
                }

            }
        });



    }

    private void initDialog() {
        // Closing by an outside touch cancels without calling onBackClicked, so the listener only
        // hears about the back button.
        setCanceledOnTouchOutside(true);
        setupViews();
    }

    public void setListener(PrePopupListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack){
            if (listener != null){
                listener.onBackClicked();
            }

            cancel();
        }
    }
    public interface PrePopupListener {
        void onExploreOffers(String travelIdentifier);
        void onBackClicked();
        void onStartBooking();
    }
}
