/*
 * Walks the user through received shared-offer entries one at a time, so each can be accepted or
 * declined. showNextOffer advances the index, fills the description and list for that entry, and
 * records its category, cheers flag and location, then retints the views. Past the last entry it
 * closes the dialog. Yes and no send the current entry's id with status "1" or "2" and tag 0 or 1
 * through an API request. A non-null response advances to the next entry, while an error response
 * shows a message and stays on the current entry. Accepting a cheers entry while demographics are
 * active first goes through a confirmation dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import java.util.List;

import org.json.JSONObject;

import analytics.ApiCallback;
import analytics.ApiRequests;
import app.adapters.SharedOfferAdapter;
import app.data.lookup.AppHelper;

public class SharedOffersDialog extends Dialog implements View.OnClickListener {


    /**
     * Starts at -1 so the first showNextOffer call lands on index 0. sendResponse reads the entry
     * at this index, so it must run only after that call.
     */
    private int offerIndex = -1;

    private Activity activity;
    private List<ModelConfigApiResult.ModelEntryObject> entries;
    private SharedOfferAdapter adapter;
    private TextView descriptionView;
    private TextView titleView, acceptDescView;
    private Button yesButton;
    private Button noButton;
    private ImageView closeButton;
    private ImageView iconView;
    /**
     * Taken from the first offer of the current entry. An entry with no offers keeps the previous
     * entry's category.
     */
    private String category = null;
    private LoadingDialog progressDialog;
    /**
     * Stays zero until loadColor parses a category, and the tint helpers do nothing while it is
     * zero.
     */
    private int colorValue = 0;
    private boolean cheers = false;
    /**
     * Copied from the current entry together with cheers. It is passed to the confirmation dialog
     * when a cheers entry is accepted.
     */
    private String locationId = "-1";


    public SharedOffersDialog(Activity activity, List<ModelConfigApiResult.ModelEntryObject> entry) {
        super(activity, R.style.dialog_style_animation);

        this.activity = activity;
        this.entries = entry;
        setContentView(R.layout.dialog_shared_offers_display);

        bindViews();
        // Shows entry 0 at once; an empty list closes the dialog straight away.
        showNextOffer();
        AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "Open", true);
    }

    private void applyTextColor(TextView view) {
        if (colorValue != 0) {
            view.setTextColor(colorValue);
        }
    }


    private void applyDrawableTint(Drawable drawable) {
        if (colorValue != 0) {
            drawable.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
        }
    }

    @SuppressLint("InlinedApi")
    private void sendResponse(final String responseString, final int tag) {
        try {
            // tag travels as the request's custom tag and chooses the follow-up: 0 for accept, 1
            // for decline. An index out of range is caught below and closes the dialog.
            ApiRequests.updateEntryStatus(getContext(), tag, responseString, String.valueOf(entries.get(offerIndex).getEntryId()), new ApiCallback() {
                @Override
                public void requestCompleted(String response, Object customTag) {
                    // Dismisses the loading dialog shown in requestStarted; the error callback
                    // does the same.
                    progressDialog.cancel();
                    super.requestCompleted(response, customTag);
                    try {
                        if (response != null) {
                            // Any non-null response advances to the next entry before the body is
                            // parsed. A reply whose status is false therefore still moves on, just
                            // without the toast.
                            showNextOffer();
                            if (((int) customTag) == 0) {
                                JSONObject obj = new JSONObject(response);
                                // Expects a body shaped like {"data":{"status":true}}. A parse
                                // failure lands in the catch after the next entry is already
                                // shown.
                                boolean status = obj.getJSONObject("data").getBoolean("status");
                                if (status) {
                                    // Builds a custom short toast from layout_exit_toast with the
                                    // accepted text, placed 30 pixels up from the bottom.
                                    final Toast toast = new Toast(activity);
                                    toast.setGravity(Gravity.BOTTOM, 0, 30);
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    // This LinearLayout only supplies layout params for inflation;
                                    // with attachToRoot false the toast view is not added to it.
                                    ViewGroup parent = new LinearLayout(AppClass.getAppContext());
                                    View v = activity.getLayoutInflater().inflate(R.layout.layout_exit_toast, parent, false);
                                    TextView toastText = (TextView) v.findViewById(R.id.tv_toast);
                                    toastText.setText(activity.getResources().getString(R.string.offer_accepted_sucessfully));
                                    toast.setView(v);
                                    toast.show();

                                    AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "accept_succssfully_card", false);
                                }
                            } else {
                                AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "successfully_canceled", false);
                            }
                        } else {
                            // A null response logs a failure event for the tag and leaves the
                            // current entry on screen.
                            if (((int) customTag) == 0) {
                                AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "accpet_failed_card", false);
                            } else if (((int) customTag) == 1) {
                                AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "failed_Cancel", false);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                    progressDialog.cancel();
                    // Shows the server's message when one is present, otherwise a generic error
                    // string.
                    if ((responce != null) && (responce.getMessage() != null)) {
                        MessageDialog messageDialog = new MessageDialog(getContext(), responce.getMessage());
                        messageDialog.show();
                    } else {
                        MessageDialog messageDialog = new MessageDialog(getContext(), getContext().getResources().getString(R.string.opps_wrong));
                        messageDialog.show();
                    }
                    super.requestEndedWithErrorResponce(responce);
                }

                @Override
                public void requestStarted() {
                    // Created on the first request and reused for every later one.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(getContext());
                    }
                    progressDialog.show();
                    super.requestStarted();
                }
            });
        } catch (IndexOutOfBoundsException indxEx) {
            indxEx.printStackTrace();
            cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showConfirmDialog(final String id) {
        // The confirmation dialog gets the location id. Only its accept callback sends the
        // acceptance, with the same status and tag as a direct yes.
        CheersAcceptDialog cheersAcceptDialog = new CheersAcceptDialog(activity, id, new CheersAcceptDialog.CheersAcceptListener() {
            @Override
            public void onAccept() {
                sendResponse("1", 0);
            }
        });
        cheersAcceptDialog.show();
    }

    private void onYesClicked() {
        // Needs both the entry's cheers flag and active demographics; otherwise the acceptance is
        // sent at once. click_yes is logged either way, before any request completes.
        if (cheers && AppHelper.isDemographicsActive()) {
            showConfirmDialog(locationId);
        } else {
            sendResponse("1", 0);
        }


        AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "click_yes", false);
    }

    private void loadColor() {
        try {
            // Reapplied for each entry because the category can change between entries; the views
            // must already be bound. Errors, including out-of-memory, are logged and ignored.
            colorValue = AppHelper.parseCategoryColor(category);
            applyDrawableTint(noButton.getBackground());
            applyDrawableTint(yesButton.getBackground());
            applyDrawableTint(iconView.getDrawable());
            applyTextColor(titleView);
            applyTextColor(acceptDescView);
            applyTextColor(descriptionView);
        } catch (OutOfMemoryError o) {
            o.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(this);

        noButton = (Button) findViewById(R.id.btn_no);
        noButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_title);
        acceptDescView = (TextView) findViewById(R.id.tv_acept_desc_shared);

        ListView offersList = (ListView) findViewById(R.id.lv_shared_offers);
        adapter = new SharedOfferAdapter(activity);
        offersList.setAdapter(adapter);


        descriptionView = (TextView) findViewById(R.id.tv_offers_sel_desc);

        iconView = (ImageView) findViewById(R.id.iv_gift_icon);

    }

    private void showNextOffer() {
        try {
            // Incremented before the bounds check, so after the last entry offerIndex equals the
            // list size.
            ++offerIndex;

            if (entries.size() > offerIndex) {
                ModelConfigApiResult.ModelEntryObject modelEntryObject = entries.get(offerIndex);
                int offerCount = modelEntryObject.getOffers().size();
                if (offerCount > 0) {
                    category = ((ModelConfigApiResult.ModelSharedOffer) modelEntryObject.getOffers().get(0)).getCategory();
                }
                if (offerCount > 1) {
                    // Example: an entry with 3 offers uses the plural string with the sender's
                    // name and "3"; 0 or 1 offers use the singular string.
                    descriptionView.setText(String.format(activity.getResources().getString(R.string.has_sent_you_offerss), modelEntryObject.getUserName(), offerCount + ""));
                } else {
                    descriptionView.setText(String.format(activity.getResources().getString(R.string.has_sent_you_offer), modelEntryObject.getUserName(), offerCount + ""));
                }
                adapter.setOffers(modelEntryObject.getOffers());
                cheers = modelEntryObject.is_cheers();
                locationId = modelEntryObject.getLocation_id();
            } else {
                cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so colors are refreshed even when filling the entry failed, and
        // also after the last entry has closed the dialog.
        loadColor();
    }


    @Override
    public void onClick(View v) {
        if (v == yesButton) {
            onYesClicked();
        } else if (v == noButton) {
            // Decline sends status "2" with tag 1, with no confirmation step.
            sendResponse("2", 1);
            AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "click_cancel", false);
        } else if (v == closeButton) {
            // Close sends no request, so the current entry and any later entries get no answer.
            AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "close_click", false);
            AnalyticsEventJsonHandler.logEvent(activity, "Ping Accept Card", "Close", false);
            cancel();
        }
    }
}
