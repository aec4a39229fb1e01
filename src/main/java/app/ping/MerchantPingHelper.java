/*
 * Holds the actions of a merchant offers screen, bound to one Activity and to the offers fragment
 * that receives results: sharing ("pinging") offers, ride booking, phone calls, web popups,
 * buy-back dialogs and label text. The ping path runs from logShareClick, which checks the
 * selection and opens the share dialog, to the dialog's onShare callback, then pingMerchant, which
 * submits the request and reports onPingFinished. For rides, fetchCareemTime stores timeResponse
 * or errorResponse, and openCareemRide and fetchCareemPrice read them later, so the time fetch
 * should finish before those are used. Several methods overwrite the shared category fields that
 * feed analytics events. startPhoneListener and stopPhoneListener work as a pair on one stored
 * listener.
 */
package app.ping;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.CareemErrorResponse;
import com.zalmefen.connect.models.CareemPriceResponse;
import com.zalmefen.connect.models.CareemTimeResponse;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.AppsFlyerKeyResolver;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.CallStateListener;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.R;

import app.merchant.offers.BuyBackOfferDialog;
import app.merchant.offers.BuyBackSuccessDialog;
import app.merchant.offers.MerchantOffersFragment;
import app.merchant.offers.NoBalanceDialog;

import app.data.lookup.AppHelper;

import analytics.ApiCallback;
import analytics.ApiClient;
import analytics.ApiRequests;

import app.dialog.CareemTimePickerDialog;
import app.dialog.ConfirmationDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.ShareOffersDialog;
import app.dialog.WebPopupDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MerchantPingHelper {

    /**
     * Used for dialogs, resources, system services and starting activities; every dialog here is
     * built on it.
     */
    private Activity activity;
    /**
     * May be null; each callback checks it before calling onPingFinished, onCareemPrice or
     * onCareemTime.
     */
    private MerchantOffersFragment listener;
    /**
     * Created on the first ping request and reused for later ones.
     */
    private LoadingDialog loadingDialog;

    /**
     * Category values of the merchant handled last, passed to analytics events; they start empty
     * and pingMerchant, showOfferBuyback and logShareClick overwrite them.
     */
    private String category = "", analyticsCategories = "";

    public MerchantPingHelper(Activity activity, MerchantOffersFragment listener) {

        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Success or failure of the package lookup is the whole answer; NameNotFoundException means
     * the package is not installed, and the GET_ACTIVITIES flag only changes what the unused
     * returned info holds.
     */
    private boolean isPackageInstalled(String packagename, Context context) {

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressLint("InlinedApi")
    private void pingMerchant(String category, HashMap<Long, Integer> shareCountMap, ModelMerchant merchat) {
        // The category argument (the first comma-separated entry chosen by logShareClick) is what
        // gets submitted, while the field takes the merchant's full category and is updated only
        // when it is non-null.
        if (merchat.getCategory() != null) {
            this.category = merchat.getCategory();
        }
        // Overwritten without a null check, unlike the category above.
        this.analyticsCategories = merchat.getCategoriesAnalytics();
        ApiRequests.submitOfferPurchase(activity, category, shareCountMap, new ApiCallback() {
            @Override
            public void requestStarted() {
                super.requestStarted();
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity);
                }
                loadingDialog.show();
            }

            @Override
            public void requestCompleted(String response) {
                try {
                    if (response != null) {
                        JSONObject json = new JSONObject(response);
                        // Success needs a "data" object whose "status" is true; its "message" is
                        // then shown. If "data" is missing, getJSONObject throws, so the catch
                        // below runs and no ping event is logged for that response.
                        if (json.getJSONObject("data") != null & json.getJSONObject("data").getBoolean("status")) {
                            new ConfirmationDialog(activity, json.getJSONObject("data").getString("message")).show();
                            AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_sent", "{\"merchant_id\":\"" + merchat.getId() + "\"}", false, MerchantPingHelper.this.category, analyticsCategories);
                        } else {
                            AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_failed", "{\"merchant_id\":\"" + merchat.getId() + "\"}", false, MerchantPingHelper.this.category, analyticsCategories);
                        }
                    } else {
                        AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_failed", "{\"merchant_id\":\"" + merchat.getId() + "\"}", false, MerchantPingHelper.this.category, analyticsCategories);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try/catch, so the loading dialog is closed and the fragment is
                // told the ping ended even when parsing throws.
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                if (listener != null) {
                    listener.onPingFinished();
                }
                super.requestCompleted(response);
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                if (loadingDialog != null) {
                    loadingDialog.cancel();
                }
                if (listener != null) {
                    listener.onPingFinished();
                }
                // Unlike the events in requestCompleted, this failure event is logged without the
                // category arguments.
                AnalyticsEventJsonHandler.logEvent(activity, "Ping Card", "ping_failed", "{\"merchant_id\":\"" + merchat.getId() + "\"}", false);
                super.requestEndedWithError(error);
            }
        });
    }

    private void openCareemApp(CareemTimeResponse.CareemTime careemTime, Double lat_dropoff, Double lng_dropoff, String careemNickName) {
        if (isPackageInstalled("com.careem.acma", activity)) {
            String pickup_lat = AppPrefs.getLatitude(activity);
            String pickup_lng = AppPrefs.getLongitude(activity);

            // Deep link into the Careem app; pickup is only added when a location is known
            String careemUrl = "careem://?client_id=" + AppsFlyerKeyResolver.resolve(CLibController.getInstance().getCR(""));
            careemUrl += "&action=setPickup";
            careemUrl += "&client_name=ExampleClient";
            // Pickup coordinates are kept as strings, and only the exact value "0" counts as no
            // known location; in that case the pickup parameters are left out of the link.
            if (!pickup_lat.equals("0") && !pickup_lng.equals("0")) {
                careemUrl += "&pickup[latitude]=" + pickup_lat + "&pickup[longitude]=" + pickup_lng;
            }

            careemUrl += "&dropoff[latitude]=" + lat_dropoff + "&dropoff[longitude]=" + lng_dropoff;
            if (careemTime != null) {
                // A null careemTime leaves the product id out of the link.
                careemUrl += "&product_id=" + careemTime.getProduct_id();
            }
            if (careemNickName != null) {
                // An "&" in the nickname would start a new query parameter, so it is escaped
                // first; for example "Tom & Jerry" becomes "Tom %26 Jerry", and the next step
                // turns it into "Tom%20%26%20Jerry".
                careemUrl += "&dropoff[nickname]=" + careemNickName.replace("&", "%26");
            }
            Intent i1 = new Intent(Intent.ACTION_VIEW);
            // Only spaces are percent-encoded here; every other character reaches Uri.parse as it
            // is.
            i1.setData(Uri.parse(careemUrl.replace(" ", "%20")));
            activity.startActivity(i1);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.careem.acma")));
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.careem.acma")));
            }
        }
    }

    /**
     * Category fields change only when both the merchant and its category are non-null. Closing
     * the success dialog broadcasts a balance update and ends the flow for the fragment. The click
     * event is logged straight after the dialog is shown, not when it closes.
     */
    private void showOfferBuyback(ModelSectionedOfferItem offer, ModelMerchant merchant) {
        if (merchant != null) {
            if (merchant.getCategory() != null) {
                this.category = merchant.getCategory();
                this.analyticsCategories = merchant.getCategoriesAnalytics();
            }
        }
        new BuyBackSuccessDialog(activity, offer, merchant, new BuyBackSuccessDialog.SuccessListener() {
            @Override
            public void onClose() {
                AppHelper.broadcastSmilesUpdate(activity);
                if (listener != null) {
                    listener.onPingFinished();
                }
            }
        }).show();
        if (offer != null && merchant != null) {
            AnalyticsEventJsonHandler.logEvent(activity, "Merchant Detail", "click_offer_buyback", "{\"offer_id\":\"" + offer.getOffer_id() + "\",\"merchant_id\":\"" + merchant.getId() + "\"}", false, category, analyticsCategories);
        }
    }

    /**
     * The share dialog can hand back a changed category and count map; onShare forwards them to
     * pingMerchant along with the merchant captured here.
     */
    private void showPingDialog(Activity activity, ModelMerchant merchant, String category, HashMap<Long, Integer> shareCountMap) {
        new ShareOffersDialog(activity, merchant, category, shareCountMap, new ShareOffersDialog.ShareListener() {
            @Override
            public void onShare(String category, HashMap<Long, Integer> shareCountMap) {
                pingMerchant(category, shareCountMap, merchant);
            }
        }).show();
    }

    /**
     * Created once by startPhoneListener and reused, so stopPhoneListener unregisters the same
     * instance that was registered.
     */
    private CallStateListener phoneStateListener;
    /**
     * Latest parsed price, kept after it is handed to the fragment.
     */
    private CareemPriceResponse priceResponse;
    /**
     * A successful time fetch sets this and clears errorResponse, but a failed fetch does not
     * clear it; both can therefore be set, and openCareemRide checks errorResponse first.
     */
    private CareemTimeResponse timeResponse;
    private CareemErrorResponse errorResponse;
    /**
     * Replaced on each showCallDialog call; the dialog's click handlers read this field, not a
     * local copy.
     */
    private Dialog callDialog;

    /**
     * With no product id given, the first stored time entry supplies one, turned into a String by
     * concatenation. That entry is the fastest only if sortTimes has already run on the stored
     * list. With no times loaded, null is passed on. A response that is not a CareemPriceResponse
     * makes the cast throw, and the fragment gets null, just as on a network error.
     */
    public void fetchCareemPrice(final Double lat, final Double lon, String productID) {
        if (productID == null && timeResponse != null && timeResponse.getTimes().size() > 0) {
            productID = timeResponse.getTimes().get(0).getProduct_id() + "";
        }
        ApiRequests.loadCareemPrice(lat, lon, productID, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    // Assigned before logging, so a bad cast leaves the previous price in place.
                    priceResponse = (CareemPriceResponse) response;
                    Logger.logNotice("Careem Price : " + priceResponse.toString());
                    if (listener != null)
                        listener.onCareemPrice(priceResponse);
                } catch (Exception e) {
                    if (listener != null)
                        listener.onCareemPrice(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null)
                    listener.onCareemPrice(null);
            }
        });
    }

    /**
     * On success it stores the times and clears any stored error. A failed cast throws before the
     * assignment, leaving the earlier state untouched, and reports null. On a network error, a
     * body parsed as CareemErrorResponse is stored and passed to the same onCareemTime callback;
     * otherwise null is reported and nothing is stored.
     */
    public void fetchCareemTime() {
        ApiRequests.loadCareemTime(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                try {
                    timeResponse = (CareemTimeResponse) response;
                    errorResponse = null;
                    Logger.logNotice("Careem Time : " + timeResponse.toString());
                    if (listener != null)
                        listener.onCareemTime(timeResponse);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onCareemTime(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Object object = ApiClient.parseErrorBody(error, CareemErrorResponse.class);
                if (object != null && object instanceof CareemErrorResponse) {
                    Logger.logNotice("Careem Time Error : " + object.toString());
                    errorResponse = (CareemErrorResponse) object;
                    if (listener != null)
                        listener.onCareemTime(errorResponse);
                } else {
                    if (listener != null)
                        listener.onCareemTime(null);
                }
            }
        });
    }

    /**
     * The header is set only for a non-empty merchant name; the URL goes to the popup as it is.
     */
    public void openMerchantLink(ModelMerchant merchant) {
        WebPopupDialog popupDialog = new WebPopupDialog(activity);
        if (!TextUtils.isEmpty(merchant.getName())) {
            popupDialog.setHeaderText(merchant.getName());
        }
        popupDialog.loadPage(merchant.getShowAndGoUrl());
        popupDialog.show();
    }

    /**
     * Sorts the given list in place, shortest eta first; for example etas 7, 3, 5 become 3, 5, 7.
     * Entries with equal etas keep their order, since Collections.sort is stable.
     */
    public void sortTimes(CareemTimeResponse timeResponse) {
        Collections.sort(timeResponse.getTimes(), new Comparator<CareemTimeResponse.CareemTime>() {
            @Override
            public int compare(CareemTimeResponse.CareemTime lhs, CareemTimeResponse.CareemTime rhs) {
                if (lhs.getEta() > rhs.getEta()) {
                    return 1;
                } else if (lhs.getEta() < rhs.getEta()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Call-state changes go to the shared CallStateListener. Exceptions from getting the service
     * or registering are printed and swallowed, so a failure leaves no listener active and gives
     * no signal.
     */
    public void startPhoneListener() {
        try {
            if (phoneStateListener == null) {
                phoneStateListener = new CallStateListener();
            }
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remaining count is max minus used shares; for example max 5 and used 2 put "3" into the
     * zero-selection string with an empty first argument. Replacing the double space removes the
     * gap left by that empty argument. Any exception, such as a null customer, switches to the
     * plain share_offers text.
     */
    public void setPingLabel(TextView textView, ModelMerchant merchant) {
        if (merchant != null && textView != null) {
            try {
                int customer_shares = merchant.getCustomer().getTotal_shares();
                int max_shares = merchant.getCustomer().getMax_number_allowed_shares();

                String label = String.format(activity.getResources().getString(R.string.left_to_ping_zero), "", "" + (max_shares - customer_shares));
                label = label.replace("  ", " ");

                textView.setText(label);
            } catch (Exception e) {
                String str_default = String.format(activity.getResources().getString(R.string.share_offers), "");
                str_default = str_default.replace("  ", " ");
                textView.setText(str_default);
            }
        }
    }

    /**
     * Hides the ping button if there is one, then clears every selection flag in the list.
     */
    public void hideButtonAndUncheck(Button buttonPing, List<ModelSectionedOfferItem> offerItems) {
        if (buttonPing != null) {
            buttonPing.setVisibility(View.GONE);
        }
        uncheckOffers(offerItems);
    }

    /**
     * Clears the flag on each element of the list in place; a null list is ignored and null
     * elements fail the instanceof check and are skipped.
     */
    public void uncheckOffers(List<ModelSectionedOfferItem> offerItems) {
        if (offerItems != null) {
            for (int i = 0; i < offerItems.size(); i++) {
                if (offerItems.get(i) instanceof ModelSectionedOfferItem) {
                    offerItems.get(i).setIsShareChecked(0);
                }
            }
        }
    }

    /**
     * Remaining is max minus used minus selected; for example max 5, used 1, selected 2 leaves 2
     * and picks the multi string. With one selected and 1 or fewer remaining, the "remaing"
     * variant is used. No selection with 1 or fewer remaining matches no branch and falls to the
     * single string in the final else. Negative counts take the zero branch when more than one
     * remains.
     */
    public void setPingButtonText(Button buttonPing, ModelMerchant merchant, int selectedCount) {
        if (merchant != null) {
            String label = "";
            try {
                int customer_shares = merchant.getCustomer().getTotal_shares();
                int max_shares = merchant.getCustomer().getMax_number_allowed_shares();

                int left_to_share = max_shares - customer_shares - selectedCount;

                if (selectedCount == 1 && left_to_share > 1) {
                    label = String.format(activity.getResources().getString(R.string.left_to_ping_single), "" + selectedCount, "" + left_to_share);
                } else if (selectedCount == 1 && left_to_share <= 1) {
                    label = String.format(activity.getResources().getString(R.string.left_to_ping_single_remaing), "" + selectedCount, "" + left_to_share);
                } else if (selectedCount <= 0 && left_to_share > 1) {
                    label = String.format(activity.getResources().getString(R.string.left_to_ping_zero), "" + selectedCount, "" + left_to_share);
                } else if (selectedCount > 1 && left_to_share > 1) {
                    label = String.format(activity.getResources().getString(R.string.left_to_ping_multi), "" + selectedCount, "" + left_to_share);
                } else if (selectedCount > 1 && left_to_share <= 1) {
                    label = String.format(activity.getResources().getString(R.string.left_to_ping_multi_remaing), "" + selectedCount, "" + left_to_share);
                } else {
                    label = String.format(activity.getResources().getString(R.string.left_to_ping_single), "" + selectedCount, "" + left_to_share);
                }
                // A null button throws here and goes to the catch, which checks for null before
                // setting the fallback text.
                buttonPing.setText(label);
            } catch (Exception e) {
                if (buttonPing != null) {
                    String str_default = String.format(activity.getResources().getString(R.string.share_offers), "");
                    str_default = str_default.replace("  ", " ");
                    buttonPing.setText(str_default);
                }
            }
        } else {
            // Without a merchant the count is unknown, so the plain share_offers text is shown
            // with its double space collapsed.
            String str_default = String.format(activity.getResources().getString(R.string.share_offers), "");
            str_default = str_default.replace("  ", " ");
            buttonPing.setText(str_default);
        }
    }

    /**
     * Builds a titleless call prompt showing the number. Cancel only dismisses. Call dismisses,
     * then starts an ACTION_VIEW intent on a tel: URI, and shows a short toast when no activity
     * can handle it.
     */
    public void showCallDialog(final String phone_number) {
        callDialog = new Dialog(activity, R.style.dialog_style_simple);
        callDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        callDialog.setContentView(R.layout.layout_call_dialog);

        TextView textView_phone = (TextView) callDialog.findViewById(R.id.textview_call_no);
        textView_phone.setText(phone_number);

        callDialog.findViewById(R.id.textview_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
            }
        });

        TextView textView_call = (TextView) callDialog.findViewById(R.id.textview_call);
        textView_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callDialog != null && callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                try {
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse("tel:" + phone_number));
                    activity.startActivity(callIntent);
                    callDialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "Call not supported", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        callDialog.show();
    }

    /**
     * Outlet URLs are keyed by the outlet id as a String, so outlet 42 looks up "42". The popup
     * opens only for an existing, non-empty entry; any other case does nothing.
     */
    public void openOutletMerlinLink(ModelSectionedOfferItem offerItem, ModelOutletItem outlet) {
        if (offerItem != null && outlet != null) {
            if (offerItem.getOutletMerlinUrls() != null && offerItem.getOutletMerlinUrls().containsKey("" + outlet.getId()) && !TextUtils.isEmpty(offerItem.getOutletMerlinUrls().get("" + outlet.getId()))) {
                WebPopupDialog popupDialog = new WebPopupDialog(activity);
                if (!TextUtils.isEmpty(offerItem.getMerlinTitle())) {
                    popupDialog.setHeaderText(offerItem.getMerlinTitle());
                }
                popupDialog.loadPage(offerItem.getOutletMerlinUrls().get("" + outlet.getId()));
                popupDialog.show();
            }
        }
    }

    /**
     * LISTEN_NONE stops call-state updates for the stored listener; the field is kept, so a later
     * start reuses the same instance.
     */
    public void stopPhoneListener() {
        try {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A visible button is hidden, the icon deselected and every selection flag cleared; any other
     * state shows the button with the no-selection label and selects the icon. Exceptions are
     * printed, and the same list object is returned either way.
     */
    public List<ModelSectionedOfferItem> toggleOffers(Button buttonPing, View toggleIcon, List<ModelSectionedOfferItem> offerItems, ModelMerchant merchat) {
        try {
            if (buttonPing != null && buttonPing.getVisibility() == View.VISIBLE) {
                buttonPing.setVisibility(View.GONE);
                if (toggleIcon != null) {
                    toggleIcon.setSelected(false);
                }
                for (int i = 0; i < offerItems.size(); i++) {
                    if (offerItems.get(i) instanceof ModelSectionedOfferItem) {
                        offerItems.get(i).setIsShareChecked(0);
                    }

                }
            } else {
                buttonPing.setVisibility(View.VISIBLE);
                // Button extends TextView, so the remaining-count label can be written straight
                // onto it.
                setPingLabel(buttonPing, merchat);
                if (toggleIcon != null) {
                    toggleIcon.setSelected(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return offerItems;
    }

    /**
     * A total of zero shows a message instead of the dialog. Otherwise only the first
     * comma-separated category goes to the share dialog, so "Food,Cafe" gives "Food". A null
     * merchant or category throws, is printed, and no dialog opens. All three analytics events are
     * logged in every case.
     */
    public void logShareClick(Activity activity, ModelMerchant merchant, HashMap<Long, Integer> shareCountMap, long merchant_id, long outlet_id) {

        if (sumSelectedCounts(shareCountMap) == 0) {
            new MessageDialog(activity, activity.getResources().getString(R.string.please_select_atleast)).show();
        } else {
            try {
                String[] categories = merchant.getCategory().split(",");
                String cat = categories.length > 0 ? categories[0] : "";
                showPingDialog(activity, merchant, cat, shareCountMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The local category exists only in this block; the events below read the field, which
        // keeps the previous merchant's value when this merchant's category is null.
        if (merchant != null) {
            String category = merchant.getCategory();
            analyticsCategories = merchant.getCategoriesAnalytics();
            if (category != null) {
                this.category = category;
            }
        }
        AnalyticsEventJsonHandler.logEvent(activity, "Merchant Detail", "share_click", "{\"merchant_id\":\"" + merchant_id + "\"}", false, category, analyticsCategories);
        AnalyticsEventJsonHandler.logEvent(activity, "Pinged", "click_open", "{\"merchant_id\":\"" + merchant_id + "\"}", true, category, analyticsCategories);
        AnalyticsEventJsonHandler.logEvent(activity, "Pinged", "Outlet_selected", "{\"outlet_id\":\"" + outlet_id + "\",\"merchant_id\":\"" + merchant_id + "\"}", false, category, analyticsCategories);
    }

    /**
     * A non-null merchant always wins: if its cuisine is null the result is null, and the outlet's
     * merchant is never consulted. The outlet is used only when no merchant is passed.
     */
    public String getCuisine2(ModelOutletItem outlet, ModelMerchant merchant) {
        if (merchant != null) {
            if (merchant.getCuisine() != null) {
                return merchant.getCuisine();
            }
        } else if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getCuisine() != null) {
            return outlet.getMerchant().getCuisine();
        }
        return null;
    }

    /**
     * Same precedence as getCuisine2; a digital section counts only when the category is non-null
     * and the section is neither null nor empty.
     */
    public String getDigitalSection(ModelOutletItem outlet, ModelMerchant merchant) {
        if (merchant != null) {
            if (merchant.getCategory() != null && merchant.getDigital_section() != null && !merchant.getDigital_section().equals("")) {
                return merchant.getDigital_section();
            }
        } else if (outlet != null && outlet.getMerchant() != null && outlet.getMerchant().getCategory() != null && outlet.getMerchant().getDigital_section() != null && !outlet.getMerchant().getDigital_section().equals("")) {
            return outlet.getMerchant().getDigital_section();
        }
        return null;
    }

    /**
     * Zero gives an empty string. Values up to 1000 are shown in metres, so 1000 gives "1000" plus
     * the metre suffix. Larger values are cut down by integer division, so 1999 gives "1" plus the
     * km suffix. Negative values take the metre branch, and any exception yields "".
     */
    public String formatDistance(long distance) {
        if (distance == 0)
            return "";
        try {
            if (distance <= 1000) {
                return String.format("%s%s", distance, activity.getResources().getString(R.string.m));
            } else {
                return String.format("%s%s", (distance / 1000), activity.getResources().getString(R.string.km));
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Adds up the selected count of every entry; for example {1→2, 7→1} gives 3. A null map counts
     * as zero.
     */
    public int sumSelectedCounts(HashMap<Long, Integer> shareCountMap) {
        int sum = 0;
        if (shareCountMap == null) {
            return 0;
        }
        for (Long key : shareCountMap.keySet()) {
            sum = sum + shareCountMap.get(key);
        }
        return sum;
    }

    /**
     * Closing does nothing; a redeemed offer goes on to showOfferBuyback with the offer and
     * merchant the dialog returns.
     */
    public void showShareOfferDialog(ModelSectionedOfferItem offerItem, ModelMerchant merchant) {
        new BuyBackOfferDialog(activity, offerItem, merchant, new BuyBackOfferDialog.BuyBackListener() {
            @Override
            public void onCloseClicked() {

            }

            @Override
            public void onOfferRedeemed(ModelSectionedOfferItem offer, ModelMerchant merchant) {
                showOfferBuyback(offer, merchant);
            }
        }).show();
    }

    /**
     * Shown for information only; its close callback does nothing.
     */
    public void showOfferInfoDialog(ModelSectionedOfferItem offerItem, ModelMerchant merchant) {
        new NoBalanceDialog(activity, offerItem, merchant, new NoBalanceDialog.NoBalanceListener() {
            @Override
            public void onClose() {
            }
        }).show();
    }

    /**
     * Checks run in a fixed order: nothing loaded gives a wait message, a stored error or an empty
     * list gives the cars-full message, one entry opens the ride app directly, and several open a
     * picker. Dialogs use the passed activity, while strings come from the field's activity.
     */
    public void openCareemRide(Double lat_dropoff, Double lng_dropoff, String careemNickName, Activity activity) {
        if (timeResponse == null && errorResponse == null) {
            new ConfirmationDialog(activity, this.activity.getResources().getString(R.string.wait_for_loading)).show();
        } else if (errorResponse != null) {
            new ConfirmationDialog(activity, this.activity.getResources().getString(R.string.all_cars_are_full)).show();
        } else if (timeResponse != null && timeResponse.getTimes().size() == 0) {
            new ConfirmationDialog(activity, this.activity.getResources().getString(R.string.all_cars_are_full)).show();
        } else if (timeResponse != null && timeResponse.getTimes().size() == 1) {
            openCareemApp(timeResponse.getTimes().get(0), lat_dropoff, lng_dropoff, careemNickName);
        } else if (timeResponse != null && timeResponse.getTimes().size() > 1) {
            // The picker returns the chosen time along with the drop-off values, which go
            // unchanged to openCareemApp.
            new CareemTimePickerDialog(activity, timeResponse, lat_dropoff, lng_dropoff, careemNickName, new CareemTimePickerDialog.TimeSelectListener() {
                @Override
                public void onTimeSelected(CareemTimeResponse.CareemTime carTime, Double lat_dropoff, Double lng_dropoff, String careemNickName) {
                    openCareemApp(carTime, lat_dropoff, lng_dropoff, careemNickName);
                }
            }).show();
        }
    }

    /**
     * Either the GPS or the network provider being on is enough to return true. With both off, a
     * message is shown and false is returned. Any exception, such as a missing service, also gives
     * false, but without a message.
     */
    public boolean isLocationEnabled() {

        try {
            LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean gps_enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network_enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gps_enabled && !network_enabled) {
                String string = activity.getResources().getString(R.string.location_is_of_for_uber);
                new MessageDialog(activity, string).show();
                return false;
            }
            return true;

        } catch (Exception e) {

        }
        return false;
    }
}
