/*
 * Shows a success dialog after an offer is redeemed. Once built, it fills in an estimated-savings
 * line, logs an open event and broadcasts smile and saving updates. The constructor takes merchant
 * id, name and category from the merchant, or else from the outlet's merchant, and every later
 * analytics payload uses them. The close button prompts, cancels, logs and records the redemption.
 * The share button is hidden at construction; when clicked it records the redemption, builds a
 * share message and URL, and opens a SharePopup whose network callbacks log and broadcast a
 * merchant update. Activity results reach that popup only through forwardActivityResult.
 */
package app.merchant.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.redemption.CustomerInfo;

import app.data.lookup.ActionCallback;
import app.data.lookup.ApiUrls;
import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import app.dialog.SharePopup;

import tracking.AnalyticsTracker;

import app.events.RedemptionTracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class RedemptionSuccessDialog extends Dialog implements View.OnClickListener {

    /**
     * Built with English symbols, so grouping separators are commas on any device locale, and no
     * fraction digits are kept: 1234567 becomes "1,234,567" and 2500.5 becomes "2,500" under the
     * default half-even rounding.
     */
    private DecimalFormat decimalFormat;
    /**
     * Stays null until the share button is clicked, so forwardActivityResult drops any results
     * that arrive before then.
     */
    private SharePopup sharePopup;
    private ModelMerchant merchant;
    private String merchantId;
    private String merchantCategory;
    private String merchantName;
    /**
     * Set only on the merchant path of the constructor, so when the merchant comes from the
     * outlet, every analytics call gets "" as its category even though merchantCategory is filled.
     */
    private String categoryName = "";
    private ModelSectionedOfferItem offerItem;
    private Activity activity;
    /**
     * Read only by the share callbacks, which put it in their "reference_code" payloads.
     */
    private final String referenceCode;
    /**
     * Stays false unless a merchant is passed; when true, the close and share buttons skip
     * redemption tracking.
     */
    private boolean isTutorial;
    private long offerId;
    private CustomerInfo trackingSource;
    private ModelOutletItem outletItem;
    /**
     * Stays 0 when no outlet is given, and that 0 is what goes into the payloads, trackers and
     * share URL.
     */
    private long outletId;
    private Fragment fragment;

    RedemptionSuccessDialog(Activity activity,Fragment fragment, ModelOutletItem outletItem, ModelSectionedOfferItem offerItem, ModelMerchant merchant, CustomerInfo trackingSource, String refCode, String offerSource) {
        super(activity, R.style.dialog_style_animation);
        // The content view must be set before setupViews and the visibility change below, because
        // both look up views in it.
        setContentView(R.layout.sharing_activity);
        // The back key and outside touches cannot dismiss the dialog; only the button handlers
        // call cancel().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.ENGLISH);
        decimalFormat = new DecimalFormat("###,###,###,###", dfs);
        /* initiate stuff*/
        this.activity = activity;
        this.fragment= fragment;
        referenceCode = refCode;
        this.offerItem = offerItem;
        this.merchant = merchant;
        this.outletItem = outletItem;
        // A passed merchant wins over the outlet's merchant; if neither exists, merchantId and
        // merchantName stay null and show up as "null" in the JSON payloads.
        if (merchant != null) {
            merchantName = merchant.getName();
            merchantId = "" + merchant.getId();
            merchantCategory = merchant.getCategory();
            if(merchantCategory != null){
                categoryName =merchantCategory ;
            }
        } else {
            if (outletItem != null && outletItem.getMerchant() != null) {
                merchantId = "" + outletItem.getMerchant().getId();
                merchantName = outletItem.getMerchant().getName();
                merchantCategory = outletItem.getMerchant().getCategory();
            }
        }
        // offerItem must not be null: it is dereferenced here with no check, so a null would throw
        // from the constructor.
        offerId = offerItem.getOffer_id();
        this.trackingSource = trackingSource;
        if (outletItem != null)
            outletId = outletItem.getId();
        if (merchant != null) {
            this.isTutorial = merchant.is_tutorial() ;
        }
        // Views are filled before the open event is logged, and the broadcasts go out on every
        // construction, even if the dialog is never shown.
        setupViews();
        logOpenEvent();
        /* broadcast events */
        AppHelper.broadcastSmilesUpdate(getContext());
        AppHelper.broadcastSavingUpdate(getContext());
        /* social share is hidden on the success screen */
        findViewById(R.id.btn_share_success_screen).setVisibility(View.GONE);
    }


    private void hideProgress() {
        // Its only work is to ask AppUtils to prompt the user for a rating from the host activity.
        AppUtils.promptForRating(activity);
    }

    private void logOpenEvent() {
        // The JSON is built by plain concatenation with no escaping: merchantId "42" and offerId 7
        // give {"merchant_id":"42","offerID":"7"}.
        String params = "{\"merchant_id\":\"" + merchantId + "\",\"offerID\":\"" + offerId + "\"}";
        AnalyticsEventJsonHandler.logEvent(activity, "Redemption Success Card", "Open", params, true, categoryName, null);
    }

    private void sendMerchantUpdateBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        Intent updateIntent = new Intent("com.zalmefen.hcvmentertainer.merchent.update");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(updateIntent);
    }

    /**
     * Set up views and listeners.
     */
    private void setupViews() {
        // add listeners
        findViewById(R.id.btn_share_success_screen).setOnClickListener(this);
        findViewById(R.id.iv_close_red_success).setOnClickListener(this);
        TextView tvEstSavings = (TextView) findViewById(R.id.tvEstimatedSavingText);
        TextView tvRedemtionPriceValue = (TextView) findViewById(R.id.tvRedemtionPriceValue);
        TextView tvEarnedSmiles = (TextView) findViewById(R.id.tv_earned_smile_success);
        TextView tv= (TextView) findViewById(R.id.tv_and_earned_title);
        // The earned-smiles value and its title are always hidden; only the savings line gets
        // text.
        tvEarnedSmiles.setVisibility(View.GONE);
        tv.setVisibility(View.GONE);

        double smiles = 0;
        try {
            // Double.valueOf throws on a null or non-numeric estimate; the catch below then leaves
            // the savings view with its layout text.
            smiles = Double.valueOf(offerItem.getSavings_estimate());
            String smileC = "";
            // Savings strictly between 0 and 1 show as "1", so a small saving never reads "0": 0.4
            // gives "1", 0 gives "0", and 2500.5 gives "2,500".
            if (smiles < 1d && smiles > 0d) {
                smileC = "1";
            } else {
                smileC = decimalFormat.format(smiles);
            }
            // The first line holds the prefix string, the currency name, the amount and "with
            // your"; the app name and the "app" string follow after the line break.
            tvEstSavings.setText(String.format(Locale.getDefault(), "%s %s %s %s\n%s %s ",
                    activity.getResources().getString(R.string.your_have_just_sav), SessionPrefs.getUserCurrencyName(activity),smileC,
                    activity.getResources().getString(R.string.with_your), activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.app)));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * The owning activity or fragment must call this from its own result handler so the share
     * popup can finish network flows.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        if (sharePopup != null) {
            sharePopup.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onClick(View view) {
        String message = "";
        if (view.getId() == R.id.iv_close_red_success) {
            try {
                // The "post_redemption" prompt is shown with empty callbacks, so whatever the user
                // picks has no effect here.
                AppUtils.showPromptDialog(getContext(), "post_redemption", new ActionCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onClose() {

                    }
                });
                hideProgress();
                // Cancelling first does not stop the logging below; the fields stay readable after
                // the dialog closes.
                cancel();

                // Unlike the open event, this payload also carries outlet_id.
                String params = "{\"merchant_id\":\"" + merchantId + "\",\"offerID\":\"" + offerId + "\",\"outlet_id\":\"" + outletId + "\"}";
                AnalyticsEventJsonHandler.logEvent(activity, "Redemption Success Card", "click_close", params, true, categoryName, null);
                AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext())+" - success", "success_redemption_share");
                // This path tracks the plain savings estimate, while the share path passes
                // getSavings_estimate_aed.
                if(!isTutorial) {
                    RedemptionTracker.getInstance().trackRedemption("redeem_offer",activity, offerId + "", outletId + "", merchantId, offerItem.getSavings_estimate(), trackingSource);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.btn_share_success_screen) {
            AnalyticsEventJsonHandler.logEvent(activity, "Redemption Success Card", "click_next",
                    "{\"merchant_id\":\"" + merchantId + "\",\"offerID\":\"" + offerId + "\"}", false, categoryName ,null);
            AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) +" - success", "success_redemption_share");
            // Cancelling before the popup opens means the popup appears over the activity and not
            // over this dialog.
            cancel();

            if (!isTutorial) {
                if (offerItem != null)
                    RedemptionTracker.getInstance().trackRedemption("redeem_offer",activity, offerId + "", outletId + "", merchantId, offerItem.getSavings_estimate_aed(), trackingSource);
            }

            // Stays null if offerItem is null or the estimate fails to parse; the share URL then
            // ends in "<currency>_null".
            String smiles = null;
            if (offerItem != null) {
                try {
                    // Uses the same below-one rounding rule as setupViews, so the shared amount
                    // matches the amount on screen.
                    double smilesD = Double.valueOf(offerItem.getSavings_estimate());
                    if (smilesD < 1d && smilesD > 0d) {
                        smiles = "1";
                    } else {
                        smiles = decimalFormat.format(smilesD);
                    }
                    String outletName = "";
                    if (outletItem != null)
                        outletName = outletItem.getName();

                    // The same resource string gets its arguments in a different order: merchant,
                    // outlet, currency, amount when the language is "cn", and currency, amount,
                    // merchant, outlet otherwise.
                    if(AppPrefs.getSystemLanguage(activity) != null && AppPrefs.getSystemLanguage(activity).equals("cn"))
                         message = String.format(getContext().getResources().getString(R.string.sharePostRedemtionText),merchantName,
                                outletName,SessionPrefs.getUserCurrencyName(getContext()),smiles );
                    else
                        message = String.format(getContext().getResources().getString(R.string.sharePostRedemtionText),SessionPrefs.getUserCurrencyName(getContext()),smiles,merchantName,
                                outletName );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The URL format must take three arguments in order: merchant id, outlet id and
            // currency joined to the amount, for example "<currency>_1,250".
            String shareUrl = String.format(ApiUrls.getOutletSavingsUrlFormat(), merchantId,outletId, SessionPrefs.getUserCurrencyName(getContext()) + "_" + smiles);

            // The share is tracked as soon as the popup is about to open, before the user picks
            // any network.
            RedemptionTracker.getInstance().trackShare(activity,"social_share");


                String logoUrl = null;
                if (merchant != null)
                    logoUrl = merchant.getLogo_url();
            sharePopup = new SharePopup(activity,fragment,message, "-1", logoUrl, shareUrl, 4);
            sharePopup.setListener(new SharePopup.ShareListener() {
                @Override
                public void onFacebook() {
                    try {
                        AnalyticsEventJsonHandler.logEvent(activity, "Savings Breakdown", "share_redemption", "{\"reference_code\":\"" + referenceCode + "\",\"network_type\":\"Facebook\"}", false, categoryName, null);
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext())+" - success", "facebook_redemption_share");
                        // Unlike the other two callbacks, this one does not record a "share"
                        // redemption; it only logs and broadcasts.
                        sendMerchantUpdateBroadcast();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTwitter() {
                    try {
                        if (offerItem != null)
                            RedemptionTracker.getInstance().trackRedemption("share", activity, offerId + "", outletId + "", merchantId, offerItem.getSavings_estimate_aed(), trackingSource);
                        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - success", "twitter_redemption_share");

                        AnalyticsEventJsonHandler.logEvent(activity, "Savings Breakdown", "share_redemption", "{\"reference_code\":\"" + referenceCode + "\",\"network_type\":\"Twitter\"}", false, categoryName, null);
                    // Each network callback ends with the merchant-update broadcast, so listeners
                    // refresh after any share.
                    sendMerchantUpdateBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWhatsApp() {
                try {
                    if (offerItem != null)
                        RedemptionTracker.getInstance().trackRedemption("share", activity, offerId + "", outletId + "", merchantId, offerItem.getSavings_estimate_aed(), trackingSource);
                    AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - success", "whatsapp_redemption_share");

                    AnalyticsEventJsonHandler.logEvent(activity, "Savings Breakdown", "share_redemption", "{\"reference_code\":\"" + referenceCode + "\",\"network_type\":\"WhatsApp\"}", false, categoryName, null);

                    sendMerchantUpdateBroadcast();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


            sharePopup.show();
        }

    }

}
