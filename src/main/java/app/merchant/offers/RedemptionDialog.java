/*
 * Shows one merchant offer in a dialog, picks what its main button does, and runs a four-digit
 * merchant PIN redemption. populate binds the merchant, outlet and offer, fills the validity text
 * and chooses a button state; that state is stored as a string tag on the button and later steers
 * onClick and onBackPressed. Keypad digits build up in pinInput until four are entered, then
 * verifyPin picks a local hash check, a server call through submitRedemption, or an error. Either
 * kind of success ends in showSuccess, which swaps the layout to a reference-code view and sets
 * the tag to "1", so closing the dialog reports the redemption to the listener. Delivery offers
 * can also complete without the server, and then the redemption record is stored in the local
 * database.
 */
package app.merchant.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.analyticshandlers.AppFlyerAnalyticHandler;
import com.zalmefen.connect.analyticshandlers.FirebaseAnalyticsEventHandler;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.KeyboardView;
import com.zalmefen.connect.customlibs.com.github.orangegangsters.lollipin.lib.views.PinCodeRoundView;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOfferVoucherDetailItem;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.models.ModelRedeemptionResponce;
import com.zalmefen.connect.models.ModelRedeemptionValues;
import com.zalmefen.connect.models.ModelSectionedOfferItem;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.BarcodeGenerator;
import com.zalmefen.connect.utils.LocationStatus;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.adapters.OfferDetailAdapter;

import analytics.ApiCallback;
import analytics.ApiRequests;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import app.data.lookup.ApiUrls;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;
import androidx.core.content.ContextCompat;
import app.redemption.CustomerInfo;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.dialog.WebPopupDialog;
import keypad.KeyboardListener;
import app.listeners.OfferActionListener;
import tracking.AnalyticsTracker;

/**
 * Dialog for a single offer card. The button tag values are "1" after a redemption, "2" for
 * purchase, "3" for book now and "5" for redeem-by-link; onClick treats any tag other than "1",
 * "3" and "5" as purchase.
 */
class RedemptionDialog extends Dialog implements View.OnClickListener, KeyboardListener {
    private Activity activity;

    /**
     * Position passed back unchanged through listener.onOfferRedeemed when a redemption completes
     * locally.
     */
    private int index;

    private TextView pinMessageView;
    private TextView customerNameView;
    private TextView rulesLinkView;
    private TextView dcpInfoView;

    private ImageView closeButton;

    private Button redeemButton;

    private LinearLayout referenceContainer;

    private NestedScrollView scrollView;

    private TextView referenceCodeView;

    private View separatorView;
    /**
     * Set only from a successful server response and handed to onRedemptionConfirmed;
     * completeRedemption does not set it, and the same holds for redemptionCode.
     */
    private String redemptionId;

    private ImageView barcodeImageView;

    private LinearLayout barcodeContainer;

    private View savingTitleView;

    private TextView savingView;

    private TextView rulesValuesView;

    private TextView validityView;

    /**
     * Bound in populate rather than in bindViews, so populate must run before showSuccess, which
     * changes this view's layout params.
     */
    private ImageView merchantIconView;

    private String offerNameText = "",redemptionCode;

    private String merchantName = "";

    private String category;

    private ModelSectionedOfferItem offerItem;

    private ModelRedeemptionValues redemptionValues;

    private ModelMerchant merchant;

    private ModelOutletItem outlet;

    private OfferActionListener listener;

    /**
     * Null until createTransactionId runs. It stays set after a failed or interrupted request, so
     * the next attempt sends it again as a reattempt, and it is cleared after every success.
     */
    private String transactionId;

    private TextView offerNameView;

    private CustomerInfo customerInfo;

    private TextView offerDetailView;

    /**
     * Created lazily on the first request start and reused for later requests.
     */
    private LoadingDialog progressDialog;

    private KeyboardView keyboardView;

    private PinCodeRoundView pinView;
    private RecyclerView offerTypeList;

    /**
     * pinInput holds the digits typed so far, from zero to four characters; productSku stays empty
     * unless the offer's section detail supplies one.
     */
    private String productSku = "", pinInput = "";

    /**
     * Set to 1 by showHotelRules for Travel merchants; it then selects the hotel customer line and
     * the hotel rules page in the rules popup.
     */
    private int offerKindValue = 0;

    private long merchantId, outletId, offerId;

    /**
     * The layout must be set before bindViews, because findViewById only finds views once content
     * exists; outside taps do not cancel the dialog, so a PIN entry in progress is not lost.
     */
    RedemptionDialog(Activity activity) {
        super(activity, R.style.dialog_style_simple);
        setContentView(R.layout.dialog_offer_detail);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        bindViews();
    }

    /**
     * Shakes the PIN circles and vibrates for 500 ms. When the shake ends, the keypad is
     * re-enabled, the PIN is cleared and messageTitle is shown, if non-null. If loading or
     * starting the animation throws, the fallback clears the PIN at once and shows message
     * instead. Every caller in this class passes the same text for both arguments.
     */
    private void showShakeError(final String messageTitle, final String message) {
        try {
            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.shake);
            pinView.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The keypad stays disabled while the circles shake, so no digits can be typed
                    // into a PIN that is about to be cleared.
                    keyboardView.setEnabled(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    keyboardView.setEnabled(true);
                    clearPinInput();
                    if (messageTitle != null) {
                        new MessageDialog(getContext(), messageTitle).show();
                    }
                }
            });
            // A missing vibrator service is skipped quietly; the shake and the message still
            // happen.
            Object systemService = activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (systemService != null) {
                ((Vibrator) systemService).vibrate(500);
            }
        } catch (Exception e2) {
            clearPinInput();
            new MessageDialog(getContext(), message).show();
        }
    }

    /**
     * Reports true while a call is off-hook or ringing. A missing telephony service, or any of the
     * caught exceptions such as a denied permission, yields false, so the network check alone then
     * decides the delivery path in submitRedemption.
     */
    private boolean isPhoneBusy() {
        try {
            TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telMgr != null)
                return telMgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || telMgr.getCallState() == TelephonyManager.CALL_STATE_RINGING;
        } catch (SecurityException | NullPointerException | IllegalStateException |
                 ClassCastException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The code text is shown right away, but the image arrives later through the generator
     * callback; a null bitmap hides the whole barcode area instead of leaving an empty frame.
     */
    private void showBarcode(String code) {
        ((TextView) findViewById(R.id.tv_barcode_text)).setText(code);
        new BarcodeGenerator(code, new BarcodeGenerator.BarcodeListener() {
            @Override
            public void onBarcodeGenerated(Bitmap generatedBarcode) {
                if (generatedBarcode != null) {
                    barcodeImageView.setImageBitmap(generatedBarcode);
                    barcodeContainer.setVisibility(View.VISIBLE);
                } else {
                    barcodeContainer.setVisibility(View.GONE);
                }
            }
        }).generate();
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as lowercase hex, two characters per byte, or null
     * if hashing throws.
     */
    private String md5Hex(String str) {
        StringBuilder hexString = null;
        try {
            byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            hexString = new StringBuilder(b.length * 2);
            for (byte b2 : b) {
                // Masking with 255 turns the signed byte into 0..255, so byte -1 becomes 255 and
                // prints as "ff" rather than a negative value.
                int v = b2 & 255;
                // Values below 16 need a leading zero to keep two characters per byte: 10 becomes
                // "0" + "a" = "0a".
                if (v < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(v));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hexString != null) {
            return hexString.toString();
        }
        return null;
    }

    /**
     * Builds a local reference from the current epoch milliseconds. For a millisecond string such
     * as "1234567890123", which has 13 characters, it takes the first five, "12345", and the six
     * digits before the last (indices 6 to 11), "789012", giving "DLO-12345-789012"; the final
     * digit is dropped.
     */
    private String generateReference() {
        String currentTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
        int timelength = currentTime.length();
        if (timelength > 6) {
            return String.format(Locale.ENGLISH, "DLO-%s-%s", currentTime.substring(0, 5), currentTime.substring(timelength - 7, timelength - 1));
        }
        // This branch is reached only for strings of six or fewer digits; it appends a random
        // number from 1000 to 10998, because nextInt(9999) yields 0..9998.
        return String.format(Locale.ENGLISH, "DLO-%s-%s", currentTime, 1000 + new Random().nextInt(9999));
    }

    /**
     * The numeric fields are Calendar.YEAR (1), MONTH (2) and DAY_OF_MONTH (5). MONTH is
     * zero-based, so it indexes months_name_array directly and needs that array to hold twelve
     * entries. The "cn" language gets year, month, day with localized suffixes; every other
     * language gets label, day, month name, year.
     */
    private String formatValidityDate(Calendar calendar, String label) {
        String[] months = activity.getResources().getStringArray(R.array.months_name_array);
        if(AppPrefs.getSystemLanguage(activity)!=null &&AppPrefs.getSystemLanguage(activity).equals("cn"))
        return String.format(Locale.getDefault(), "%s %s%s %s %s%s", label, calendar.get(1), activity.getResources().getString(R.string.year_cn_title), months[calendar.get(2)], calendar.get(5), activity.getResources().getString(R.string.day_cn_title));
        else
        return String.format(Locale.getDefault(), "%s %s %s %s", label, calendar.get(5), months[calendar.get(2)], calendar.get(1));

    }

    /**
     * Produces the validity line. An offer with redeemability 2 whose outlet list lacks this
     * outlet id gets the not-valid-here text. A label without the APP_DATE placeholder is returned
     * as-is. Otherwise the placeholder is removed and the parsed validity date is appended in
     * formatValidityDate's layout. A null label or an unparsable date returns an empty string.
     */
    private String getValidityText(ModelSectionedOfferItem item) {
        if (item != null) {
            // Reads outletId, so bindOffer must have run first; populate calls this only after
            // bindOffer.
            if (item.getRedeemability() == 2 && item.getOutlet_ids() != null && !item.getOutlet_ids().contains("" + outletId)) {
                return activity.getResources().getString(R.string.no_valid_at_this_location);
            }
            String string = item.getSub_detail_label();
            if (string != null) {
                if (!string.contains("APP_DATE")) {
                    return string;
                }
                try {
                    // The trailing z pattern expects a time-zone designator right after the
                    // seconds; any other shape raises ParseException and falls through to the
                    // empty result.
                    Date voucherDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH).parse(item.getValidity_date());
                    Calendar instance = Calendar.getInstance(Locale.ENGLISH);
                    instance.setTime(voucherDate);
                    // For a label "Valid until APP_DATE", the placeholder is removed and the
                    // string trimmed to "Valid until", which formatValidityDate puts before the
                    // date parts.
                    return formatValidityDate(instance, string.replace("APP_DATE", "").trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private String getTransactionId() {
        return transactionId;
    }

    /**
     * Local success path used for delivery offers. It shows a generated reference, clears the
     * transaction id, tells the listener the offer at index was redeemed, and then stores the
     * request record with that reference. Each caller reaches this only after submitRedemption has
     * built redemptionValues, which saveRedemption writes.
     */
    private void completeRedemption() {
        String ref = generateReference();
        showSuccess(ref);
        clearTransactionId();
        if (listener != null) {
            listener.onOfferRedeemed(index, offerItem);
        }
        saveRedemption(ref);
    }

    /**
     * Hiding the keypad and deselecting the circles switches the border back to the gray
     * unselected state set up in applyBorderColor.
     */
    private void resetPinPad() {
        keyboardView.setVisibility(View.GONE);
        clearPinInput();
        pinView.setSelected(false);
    }

    // The merchant pin is checked locally against the hash delivered by the server.
    private boolean isPinValid(String pin) {
        try {
            String hashfeomServer = merchant.getMerchant_pin();
            String md5 = md5Hex(pin);
            // Passes only when the digest is non-empty and occurs anywhere inside the trimmed
            // server value, not only when the two are equal; a null merchant or null server value
            // throws, is swallowed and gives false.
            if (!(md5 == null || md5.trim().equals("") || !hashfeomServer.trim().contains(md5))) {
                return true;
            }
        } catch (Exception e2) {
        }
        return false;
    }

    /**
     * Builds the request map and, in parallel, a redemptionValues record with the same fields for
     * local storage. Delivery offers finish locally when a call is active or the network is down;
     * all other cases post to the server and react in the callbacks. Any exception while building
     * the request only clears the PIN.
     */
    private void submitRedemption(final String pin) {
        try {
            final Map<String, String> map = new HashMap<>();
            redemptionValues = new ModelRedeemptionValues();
            ApiRequests.addLanguageParams(activity, map);
            map.put("offer_id", offerId + "");
            redemptionValues.setOffer_id(offerId + "");
            map.put("quantity", "1");
            redemptionValues.setQuantity("1");
            map.put("user_id", SessionPrefs.getUserId(activity));
            redemptionValues.setUser_id(SessionPrefs.getUserId(activity));
            map.put("outlet_id", outletId + "");
            redemptionValues.setOutlet_id(outletId + "");
            redemptionValues.setMerchant_id(merchantId + "");
            // A fresh attempt creates and stores a new transaction id with is_reattempt "0". If an
            // earlier attempt left its id set, the same id goes out again with "1", so a retry
            // after a dropped request carries the original id.
            if (getTransactionId() == null) {
                map.put("is_reattempt", "0");
                map.put("transaction_id", createTransactionId());
            } else {
                map.put("is_reattempt", "1");
                map.put("transaction_id", getTransactionId());
            }
            redemptionValues.setIs_reattempt(map.get("is_reattempt"));
            redemptionValues.setTransaction_id(map.get("transaction_id"));
            // isshared is "1" only for a pinged section, otherwise "0", including when there is no
            // section detail.
            if (offerItem.getSectionDetail() != null && offerItem.getSectionDetail().is_pinged_section()) {
                map.put("isshared", "1");
            } else {
                map.put("isshared", "0");
            }
            redemptionValues.setIsshared(map.get("isshared"));
            map.put("merchant_pin", pin);
            redemptionValues.setMerchant_pin(pin);
            // The barcode flag is sent only when enabled; there is no explicit "0" for the other
            // case.
            if (offerItem != null && offerItem.isBarcodeEnabled()) {
                map.put("is_barcode_enabled", "1");
            }
            map.put("currency", SessionPrefs.getUserCurrency(activity));
            redemptionValues.setCurrency(SessionPrefs.getUserCurrency(activity));
            // Coordinates go into both the request and the record only when location is enabled;
            // otherwise neither carries lat or lng.
            if (LocationStatus.isLocationEnabled(activity)) {
                map.put("lat", AppPrefs.getLatitude(activity));
                map.put("lng", AppPrefs.getLongitude(activity));
                redemptionValues.setLat(AppPrefs.getLatitude(activity));
                redemptionValues.setLng(AppPrefs.getLongitude(activity));
            }
            redemptionValues.setLanguage(AppPrefs.getSystemLanguage(activity));
            // product_id is sent only when it is positive, while the stored record always gets a
            // value and falls back to "0".
            if (offerItem != null && offerItem.getSectionDetail() != null && offerItem.getSectionDetail().getProduct_id() > 0) {
                map.put("product_id", offerItem.getSectionDetail().getProduct_id() + "");
                redemptionValues.setProduct_id(offerItem.getSectionDetail().getProduct_id() + "");
            }else{
                redemptionValues.setProduct_id("0");
            }
            // The stored record starts with a sync flag of 0 and the device time zone id, plus a
            // redemption time stamped with that zone.
            redemptionValues.setIsSync(0);
            redemptionValues.setTime_zone(Calendar.getInstance().getTimeZone().getID());
            redemptionValues.setRedemption_time(DateFormat.format("yyyy-MM-dd HH:mm:ss z", new Date()).toString());
            boolean isOnCall = false;
            final boolean isDeliveryOffer;
            // Only delivery offers consult the call state; for every other offer isOnCall stays
            // false and the server is always called.
            if (offerItem != null && offerItem.getSectionDetail() != null && offerItem.getSectionDetail().is_delivery_section()) {
                isDeliveryOffer = true;
                isOnCall = isPhoneBusy();
            } else {
                isDeliveryOffer = false;
            }
            // Delivery offers are redeemed locally while a call is active or without network.
            if (isDeliveryOffer && isOnCall || isDeliveryOffer && !NetworkUtils.isNetworkAvailable(activity)) {
                completeRedemption();
                // Network availability here means this branch was taken because of an active call,
                // and only in that case is the listener told about the offline completion.
                if (listener != null && NetworkUtils.isNetworkAvailable(activity)) {
                    listener.onOfflineRedemptionCompleted();
                }
                resetPinPad();
            } else {
                // isDeliveryOffer is passed along with the map, so the request layer can handle
                // delivery redemptions separately.
                ApiRequests.postRedemption(map, isDeliveryOffer, new ApiCallback() {

                    @Override
                    public void requestStarted() {
                        // Every callback first checks that the activity is still alive, so no
                        // dialog is shown or view changed after the activity has started
                        // finishing.
                        if (activity != null && !activity.isFinishing()) {
                            if (progressDialog == null) {
                                progressDialog = new LoadingDialog(activity);
                            }
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void requestCompleted(Object result) {
                        if (activity != null && !activity.isFinishing()) {
                            // The PIN is cleared and the keypad hidden before the result is
                            // examined, so each branch below starts from an empty pad.
                            clearPinInput();
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            resetPinPad();
                            try {
                                // A result of another type, or a response with missing data,
                                // throws here and lands in the catch below, which reopens the
                                // keypad.
                                ModelRedeemptionResponce responce = (ModelRedeemptionResponce) result;
                                // Any success value other than "true" is treated as a rejected
                                // PIN: the server message is shown and an incorrect-pin event is
                                // logged.
                                if (!responce.getSuccess().equals("true")) {
                                    new MessageDialog(activity, responce.getMessage()).show();
                                    AnalyticsEventJsonHandler.logEvent(
                                            activity,
                                            "Redemption Card",
                                            "error_incorrect_pin",
                                            "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\"}",
                                            false,
                                            category);
                                } else if (responce.getSuccess().equals("true")) {
                                    // On server success the listener refreshes, and the server's
                                    // code and id are kept for onRedemptionConfirmed. The
                                    // transaction id is cleared so the next redemption starts
                                    // fresh. Nothing is written to the local database on this
                                    // path.
                                    if (listener != null) {
                                        listener.onRefreshRequired();
                                    }
                                    redemptionCode = responce.getData().getReferenceNo().getRedemption_code();
                                    redemptionId = responce.getData().getReferenceNo().getRedemption_id();
                                    showSuccess(redemptionCode);
                                    clearTransactionId();
                                    if (merchant != null) {
                                        trackRedemptionSuccess(merchant.getCategory(), responce);
                                    }
                                } else {
                                    showPinPad();
                                    new MessageDialog(activity, activity.getResources().getString(R.string.opps_wrong)).show();
                                }
                            } catch (Exception e) {
                                showPinPad();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.cancel();
                                }
                            }
                        }

                    }

                    @Override
                    public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
                        if (activity != null && !activity.isFinishing()) {
                            if (errorResponce == null && isShowing()) {
                                if (offerItem.getSectionDetail() == null || !offerItem.getSectionDetail().is_delivery_section()) {
                                    showPinPad();
                                    new MessageDialog(getContext(), getContext().getResources().getString(R.string.opps_wrong)).display();
                                } else {
                                    completeRedemption();
                                    if (listener != null && NetworkUtils.isNetworkAvailable(activity)) {
                                        listener.onOfflineRedemptionCompleted();
                                    }
                                    resetPinPad();
                                }
                            } else if (errorResponce != null && !errorResponce.getSuccess() && isShowing()) {
                                if (errorResponce.getMessage() != null) {
                                    showShakeError(errorResponce.getMessage(), errorResponce.getMessage());
                                } else {
                                    showShakeError(getContext().getResources().getString(R.string.invalid_merchent_pin), getContext().getResources().getString(R.string.invalid_merchent_pin));
                                }
                                showPinPad();
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }
                            clearPinInput();
                            AnalyticsEventJsonHandler.logEvent(
                                    activity,
                                    "Redemption Card",
                                    "redeemption_failed_card",
                                    "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\"" + productSku + "\"}",
                                    false,
                                    category);
                        }
                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        if (activity != null && !activity.isFinishing()) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.cancel();
                            }


                            showPinPad();
                        }
                    }
                });
            }
        } catch (Exception e) {
            clearPinInput();
            e.printStackTrace();
        }
    }

    /**
     * Runs after every four-digit entry, whatever verifyPin decided: it logs two PIN events and a
     * merchant-pin screen named after the stored location.
     */
    private void logPinScreenEvent() {
        AnalyticsEventJsonHandler.logEvent(
                activity,
                "Redemption Card",
                "type_merchant_pin",
                "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\"}",
                false,
                category);
        AnalyticsEventJsonHandler.logEvent(
                activity,
                "Redemption Card",
                "merchant_pin",
                "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\"}",
                false,
                category);
        AnalyticsTracker.trackScreen(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - merchant pin", "merchant_pin");
    }

    /**
     * Triggered when the fourth digit arrives. Online, delivery offers must first pass the local
     * hash check, while other offers go straight to the server, which checks the PIN. Offline,
     * non-delivery offers get a connection message, and delivery offers that pass the hash check
     * go to submitRedemption, which then completes them locally because there is no network.
     * Without a listener the PIN is only cleared.
     */
    private void verifyPin() {
        if (listener != null) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                if (offerItem.getSectionDetail() != null && offerItem.getSectionDetail().is_delivery_section()) {
                    if (isPinValid(pinInput)) {
                        submitRedemption(pinInput);
                    } else {
                        showShakeError(getContext().getResources().getString(R.string.invalid_merchent_pin), getContext().getResources().getString(R.string.invalid_merchent_pin));
                    }
                } else {
                    submitRedemption(pinInput);
                }
            } else if (offerItem.getSectionDetail() == null || !offerItem.getSectionDetail().is_delivery_section()) {
                clearPinInput();
                new MessageDialog(getContext(), getContext().getString(R.string.internet_connection_issue)).show();
            } else if (isPinValid(pinInput)) {
                submitRedemption(pinInput);
            } else {
                showShakeError(getContext().getResources().getString(R.string.invalid_merchent_pin), getContext().getResources().getString(R.string.invalid_merchent_pin));
            }
        } else {
            clearPinInput();
        }
        logPinScreenEvent();
    }

    /**
     * pinInput is emptied at once, but the circles are redrawn 300 ms later, so the entered digits
     * stay visible briefly. The refresh reads pinInput when it runs, not when it was posted.
     */
    private void clearPinInput() {
        pinInput = "";
        try {
            // new Handler() needs a Looper on the current thread and throws otherwise; the catch
            // then redraws immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinView.refresh(pinInput.length());
                }
            }, 300);
        } catch (Exception e) {
            pinView.refresh(pinInput.length());
        }
    }

    /**
     * Attaches the reference to the record built in submitRedemption and inserts it. Any failure,
     * including a null record, is only printed, and the on-screen success stays as it is.
     */
    private void saveRedemption(String refNo) {
        try {
            redemptionValues.setRedeemption_ref_no(refNo);
            EntertainerDatabaseHandler.init(AppClass.getAppContext());
            EntertainerDatabaseHandler.insert(ModelRedeemptionValues.class, redemptionValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the ids and models into fields that later methods read: getValidityText needs
     * outletId, and the state setters and showAskMerchant need offerItem, merchant and
     * merchantName. The category comes from the offer, falling back to the merchant's.
     */
    private void bindOffer(ModelMerchant merchant, ModelOutletItem outlet, ModelSectionedOfferItem offer) {
        this.outlet = outlet;
        this.merchantId = merchant.getId();
        this.outletId = outlet.getId();
        this.offerId = offer.getOffer_id();
        this.offerItem = offer;
        this.merchant = merchant;
        this.category = offer.getCategory();
        if (this.category == null)
            this.category = merchant.getCategory();
        if(offerItem!=null && offerItem.getSectionDetail()!=null && offerItem.getSectionDetail().getProduct_sku()!=null)
            productSku = offerItem.getSectionDetail().getProduct_sku();
        // A parsed color equal to Color.TRANSPARENT leaves every themed view in its layout
        // default; any other color tints the button, name, savings, separator and PIN border.
        int color = AppUtils.parseHexColor(offer.getCategoryColor());
        if (color != Color.TRANSPARENT) {
            this.redeemButton.setBackgroundColor(color);
            this.offerNameView.setTextColor(color);
            this.savingView.setTextColor(color);
            this.separatorView.setBackgroundColor(color);
            this.applyBorderColor(color);
        }

        // If any setter below throws, the remaining ones are skipped, but the open-card event
        // after this block is still logged.
        try {
            if ("Travel".equals(merchant.getCategory())) {
                this.showHotelRules();
            }

            if (offer.getName() != null) {
                this.setOfferName(offer.getName());
            }

            if (offer.getOfferDetail() != null) {
                this.setOfferDetail(offer.getOfferDetail());
            }

            if (offer.getSavings_estimate() != null) {
                this.setSavings(offer.getSavings_estimate());
            }

            // Both setters ignore null lists, so offers without rules or vouchers keep the
            // layout's defaults.
            this.setRulesOfUse(offer.getVoucherRulesOfUse());
            this.setVoucherDetails(offer.getVoucherDetails());

            if (merchant.getName() != null) {
                this.setMerchantName(merchant.getName());
            }

            // The licence line stays hidden unless the offer carries a non-empty licence value.
            if (offerItem.getDcp_license() != null && !offerItem.getDcp_license().equals("")) {
                showDcpLicense();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsEventJsonHandler.logEvent(
                activity,
                "Redemption Card",
                "click_open_card",
                "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\"}",
                true,
                category);
    }

    /**
     * Writes "customer" plus the stored first and last names through the customer_en format;
     * setHotelCustomerName below produces the same text.
     */
    private void setDefaultCustomerName() {
        customerNameView.setText(String.format(getContext().getResources().getString(R.string.customer_en), SessionPrefs.getFirstName(getContext()) + " " + SessionPrefs.getLastName(getContext())));
    }

    private void setHotelCustomerName() {
        customerNameView.setText(String.format(getContext().getResources().getString(R.string.customer_en), SessionPrefs.getFirstName(getContext()) + " " + SessionPrefs.getLastName(getContext())));
    }

    private void showDcpLicense() {
        dcpInfoView.setVisibility(View.VISIBLE);
        // The licence number is inserted into the licence_no_value format using the default
        // locale.
        dcpInfoView.setText(String.format(Locale.getDefault(), getContext().getResources().getString(R.string.licence_no_value), offerItem.getDcp_license()));
    }

    /**
     * Book-now state for merlin offers: tag "3" makes onClick open the outlet link; savings and
     * the PIN prompt are hidden, and the rules link and values are shown.
     */
    private void setMerlinButtons() {
        redeemButton.setVisibility(View.VISIBLE);
        redeemButton.setTag("3");
        redeemButton.setText(getContext().getResources().getString(R.string.book_now));
        pinMessageView.setVisibility(View.GONE);
        savingView.setVisibility(View.INVISIBLE);
        savingTitleView.setVisibility(View.GONE);
        rulesValuesView.setVisibility(View.VISIBLE);
        rulesLinkView.setVisibility(View.VISIBLE);
    }

    /**
     * Same tag "3" as setMerlinButtons, used from the purchase-button route; it also hides the
     * validity line.
     */
    private void setBookNowState() {
        redeemButton.setTag("3");
        redeemButton.setVisibility(View.VISIBLE);
        redeemButton.setText(getContext().getResources().getString(R.string.book_now));
        validityView.setVisibility(View.GONE);
        rulesValuesView.setVisibility(View.VISIBLE);
        savingView.setVisibility(View.INVISIBLE);
        savingTitleView.setVisibility(View.GONE);
        rulesLinkView.setVisibility(View.VISIBLE);
    }

    /**
     * Tag "2" falls into onClick's purchase branch; the buy note under the button is shown here
     * only.
     */
    private void setPurchaseState() {
        redeemButton.setTag("2");
        redeemButton.setVisibility(View.VISIBLE);
        redeemButton.setText(getContext().getResources().getString(R.string.purchase));
        validityView.setVisibility(View.GONE);
        findViewById(R.id.tv_voucher_buy_note).setVisibility(View.VISIBLE);
    }

    /**
     * The merlin flag counts when it equals "1" or "true" in any case; null or any other value
     * leads to the purchase state.
     */
    private void setOfferButtonState(ModelSectionedOfferItem sectionedOfferItem) {
        if (sectionedOfferItem.getIsMerlinOffer() != null && (sectionedOfferItem.getIsMerlinOffer().equalsIgnoreCase("1") || sectionedOfferItem.getIsMerlinOffer().equalsIgnoreCase("true"))) {
            setBookNowState();
        } else {
            setPurchaseState();
        }
    }

    /**
     * PIN entry state: the button disappears and showAskMerchant shows the PIN circles and the
     * prompt.
     */
    private void setNoPurchaseState() {
        redeemButton.setVisibility(View.GONE);
        pinMessageView.setVisibility(View.VISIBLE);
        showAskMerchant();
    }

    private void setValidityOnlyState() {
        redeemButton.setVisibility(View.GONE);
        validityView.setVisibility(View.VISIBLE);
    }

    /**
     * Tag "5" makes onClick open the merchant link; a show-and-go offer whose merchant has an
     * empty or null link hides the button, since there is nothing to open.
     */
    private void setRedeemState() {
        redeemButton.setTag("5");
        if (offerItem.isShowAndGo() && (merchant.getShowAndGoUrlWithoutPostFix() == null || TextUtils.isEmpty(merchant.getShowAndGoUrlWithoutPostFix()))) {
            redeemButton.setVisibility(View.GONE);
        } else {
            redeemButton.setVisibility(View.VISIBLE);
        }
        redeemButton.setText(getContext().getResources().getString(R.string.redeem));
        validityView.setVisibility(View.VISIBLE);
        savingView.setVisibility(View.INVISIBLE);
        savingTitleView.setVisibility(View.GONE);
        rulesLinkView.setVisibility(View.VISIBLE);
        rulesValuesView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the offer as a hotel offer for showAskMerchant and the rules popup, and renders the
     * link text from HTML in the string resource.
     */
    private void showHotelRules() {
        offerKindValue = 1;
        rulesLinkView.setText(Html.fromHtml(getContext().getResources().getString(R.string.see_hotal_rules_of_use)));
    }

    private void showAskMerchant() {
        pinView.setVisibility(View.VISIBLE);
        redeemButton.setVisibility(View.GONE);
        pinMessageView.setVisibility(View.VISIBLE);
        String spanText = "";
        // merchantName starts as "" and setMerchantName is only called with non-null values, so
        // the prompt normally uses this first branch.
        if(merchantName !=null)
            spanText = String.format(getContext().getString(R.string.please_ask_merchent), merchantName);
        else if(merchant!=null && merchant.getName()!=null)
            spanText = String.format(getContext().getString(R.string.please_ask_merchent), merchant.getName());
        pinMessageView.setText(spanText);
        setOfferName(offerNameText);
        // This line is replaced at once by one of the two setters below, which use the customer_en
        // format.
        customerNameView.setText(String.format(getContext().getResources().getString(R.string.customer), SessionPrefs.getFirstName(getContext()) + " " + SessionPrefs.getLastName(getContext())));
        if (offerKindValue == 1) {
            setHotelCustomerName();
        } else {
            setDefaultCustomerName();
        }
    }

    private void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    private void setOfferDetail(String offerDetail) {
        offerDetailView.setText(offerDetail);
    }

    private void setOfferName(String offerName) {
        offerNameView.setText(offerName);
        this.offerNameText = offerName;
    }

    private void setValidity(String validity) {
        validityView.setText(validity);
    }

    /**
     * Builds "and-" + millis + user id + merchant id + outlet id, separated by dashes. For millis
     * 1234567890123, user "42", merchant 7 and outlet 9 this gives "and-1234567890123-42-7-9", and
     * the result is stored for reattempts. The fallback returns plain millis without storing it.
     */
    private String createTransactionId() {
        try {
            transactionId = "and-" + new Date().getTime() + "-" + SessionPrefs.getUserId(getContext()) + "-" + merchantId + "-" + outletId;
            return transactionId;
        } catch (Exception e) {
            return "" + new Date().getTime();
        }
    }

    /**
     * The drawable is mutated on each of the two copies so that changing their strokes does not
     * alter other users of the same resource. The selected state gets a 1-dimen stroke in the
     * category color, and the unselected state gets gray 0xFF777777. The selected entry is added
     * first because a StateListDrawable uses the first state that matches.
     */
    private void applyBorderColor(int color) {
        try {
            StateListDrawable states = new StateListDrawable();
            Drawable selectedDrawable = ContextCompat.getDrawable(activity, R.drawable.shape_border_gray_no_corner);
            GradientDrawable selectedGradient = (GradientDrawable) selectedDrawable.mutate();
            selectedGradient.setStroke(activity.getResources().getDimensionPixelOffset(R.dimen.d_1), color);
            states.addState(new int[]{android.R.attr.state_selected}, selectedGradient);

            Drawable defeaultDrawable = ContextCompat.getDrawable(activity, R.drawable.shape_border_gray_no_corner);
            GradientDrawable defaultGradient = (GradientDrawable) defeaultDrawable.mutate();
            defaultGradient.setStroke(activity.getResources().getDimensionPixelOffset(R.dimen.d_1), 0xFF777777);
            states.addState(new int[]{-android.R.attr.state_selected}, defaultGradient);
            pinView.setBackgroundDrawable(states);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every change redraws the circle count. Reaching four digits, or more, starts verifyPin,
     * which makes this the only route from typing to redemption.
     */
    private void setPinInput(String numString) {
        pinInput = numString;
        pinView.refresh(pinInput.length());
        if (pinInput.length() >= 4) {
            verifyPin();
        }
    }

    private void setRulesOfUse(List<String> useList) {
        if (useList != null) {
            // Rules are joined with two spaces into one text, for example ["A", "B"] becomes "A
            // B".
            rulesValuesView.setText(TextUtils.join("  ", useList));
            rulesValuesView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the estimate as a float and formats it with comma grouping and no decimals. "12345.6"
     * becomes 12345.599609375 as a float, rounds to "12,346" and is shown as "<currency name>
     * 12,346". A value that does not parse is shown raw after the currency name.
     */
    private void setSavings(String s) {
        try {
            DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(Locale.ENGLISH);
            DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###", decimalFormatSymbol);
            s = decimalFormat.format(Float.valueOf(s));
            savingView.setText(String.format(Locale.ENGLISH, "%s %s", SessionPrefs.getUserCurrencyName(getContext()), s));
        } catch (Exception e) {
            savingView.setText(String.format(Locale.ENGLISH, "%s %s", SessionPrefs.getUserCurrencyName(getContext()), s));
        }
    }

    /**
     * Binds the views and click targets once, from the constructor. The PIN length of 4 matches
     * the four-digit checks in setPinInput and onKeyboardClick.
     */
    private void bindViews() {
        (this.closeButton = this.findViewById(R.id.iv_close)).setOnClickListener(this);
        (redeemButton = findViewById(R.id.btn_redeem)).setOnClickListener(this);
        pinMessageView = findViewById(R.id.tv_enter_pin_message);
        customerNameView = findViewById(R.id.tv_customer_name);
        rulesLinkView = findViewById(R.id.tv_offer_rules);
        rulesLinkView.setOnClickListener(this);
        dcpInfoView = findViewById(R.id.tv_offer_dcp_info);
        offerTypeList = (RecyclerView) findViewById(R.id.rv_offer_type);
        referenceContainer = findViewById(R.id.ll_redeem_ref_container);
        referenceCodeView = findViewById(R.id.tv_refernce_code);
        savingView = findViewById(R.id.tv_offer_saving);
        (pinView = findViewById(R.id.pin_code_round_view)).setPinLength(4);
        pinView.setOnClickListener(this);
        (keyboardView = findViewById(R.id.pin_code_keyboard_view)).setKeyboardButtonClickedListener(this);
        offerNameView = findViewById(R.id.tv_offer_name);
        validityView = findViewById(R.id.tv_offer_validity);
        savingTitleView = findViewById(R.id.tv_offer_saving_title);
        separatorView = findViewById(R.id.view_sperator);
        offerDetailView = findViewById(R.id.tv_offer_detail);
        rulesValuesView = findViewById(R.id.tv_rules_values);
        scrollView = findViewById(R.id.nested_scroll_offer_detail);
        barcodeImageView = findViewById(R.id.iv_barcode);
        barcodeContainer = findViewById(R.id.container_bar_code);
    }

    /**
     * Switches the card to its redeemed layout: tag "1" makes both the button and the close paths
     * call onRedemptionConfirmed, the reference is shown, and most offer detail views are hidden.
     * The margins are then reset for the compact view. When barcodes are enabled, the barcode is
     * rebuilt from the reference, replacing the item-code barcode that populate drew.
     */
    private void showSuccess(String refNo) {
        referenceCodeView.setText(refNo);
        redeemButton.setTag("1");
        redeemButton.setText(getContext().getResources().getString(R.string.done));
        referenceCodeView.setVisibility(View.VISIBLE);
        referenceContainer.setVisibility(View.VISIBLE);
        redeemButton.setVisibility(View.VISIBLE);
        savingTitleView.setVisibility(View.GONE);
        savingView.setVisibility(View.GONE);
        offerTypeList.setVisibility(View.GONE);
        pinView.setVisibility(View.GONE);
        rulesLinkView.setVisibility(View.GONE);
        customerNameView.setVisibility(View.GONE);
        validityView.setVisibility(View.GONE);
        validityView.setVisibility(View.GONE);
        pinMessageView.setVisibility(View.GONE);
        separatorView.setVisibility(View.GONE);
        offerDetailView.setVisibility(View.GONE);
        rulesValuesView.setVisibility(View.GONE);
        int offset = activity.getResources().getDimensionPixelOffset(R.dimen.d_30);


        // Each cast assumes the view sits in a LinearLayout. merchantIconView is null unless
        // populate has run, which would throw here.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) merchantIconView.getLayoutParams();
        layoutParam.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.d_50);
        layoutParam = (LinearLayout.LayoutParams) referenceContainer.getLayoutParams();
        layoutParam.topMargin = offset;
        layoutParam = (LinearLayout.LayoutParams) dcpInfoView.getLayoutParams();
        layoutParam.topMargin = offset;
        layoutParam = (LinearLayout.LayoutParams) offerNameView.getLayoutParams();
        layoutParam.topMargin = activity.getResources().getDimensionPixelOffset(R.dimen.d_10);
        if (offerItem != null && offerItem.isBarcodeEnabled()) {
            showBarcode(refNo);
        }
        AnalyticsEventJsonHandler.logEvent(
                activity,
                "Redemption Card",
                "redeemption_success_card",
                "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"merchant_ref\":\"" + refNo + "\",\"Product_sku\":\""+ productSku+"\"}",
                false,
                category);
    }

    /**
     * Called after each success, so the next redemption in this dialog sends a new id with
     * is_reattempt "0".
     */
    private void clearTransactionId() {
        transactionId = null;
    }

    /**
     * Shows the vouchers in a horizontal list with a new adapter on each call; a null list leaves
     * the list view as it is.
     */
    private void setVoucherDetails(List<ModelOfferVoucherDetailItem> vouchers) {
        if (vouchers != null) {
            offerTypeList.setNestedScrollingEnabled(true);
            LinearLayoutManager llm = new LinearLayoutManager(activity);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            offerTypeList.setLayoutManager(llm);
            OfferDetailAdapter adapter = new OfferDetailAdapter(activity);
            offerTypeList.setAdapter(adapter);
            adapter.addItems(vouchers);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the keypad on an empty PIN and selects the circles, which switches the border to the
     * category color. The scroll is posted so that it runs after the keypad has been laid out.
     */
    private void showPinPad() {
        keyboardView.setVisibility(View.VISIBLE);
        clearPinInput();
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, activity.getResources().getDimensionPixelSize(R.dimen.d_25));
            }
        });
        pinView.setSelected(true);
    }

    /**
     * Entry point to call before the dialog is shown. bindOffer must come first because the
     * validity text and state setters read its fields. A purchase button is used for redeemability
     * 0 with a purchase-enabled section. Redeemability 0 or 1 otherwise shows validity only.
     * Redeemability 2 at an outlet not in the offer's list hides both the button and the PIN.
     * Every other case shows book now for merlin offers, a redeem link for show-and-go offers, or
     * PIN entry.
     */
    void populate(ModelMerchant merchant, ModelOutletItem outlet, ModelSectionedOfferItem offer) {
        // Customer details are optional; without them customerInfo stays null in every
        // onRedemptionConfirmed call.
        if(merchant.getCustomer()!= null) {
            customerInfo = new CustomerInfo();
            customerInfo.setMemberType(merchant.getCustomer().getMember_type());
            customerInfo.setOnboardingRedemptionsCount(merchant.getCustomer().getNoboarding_redemptions_count());
        }
        bindOffer(merchant, outlet, offer);
        setValidity(getValidityText(offer));
        if (offer != null && offer.getRedeemability() == 0 && offer.getSectionDetail() != null && offer.getSectionDetail().is_show_purchase_button()) {
            setOfferButtonState(offer);
        } else if (offer != null && (offer.getRedeemability() == 1 || offer.getRedeemability() == 0)) {
            setValidityOnlyState();
        } else if (offer == null || offer.getRedeemability() != 2 || offer.getOutlet_ids() == null || offer.getOutlet_ids().contains("" + outletId)) {
            if (offer.getIsMerlinOffer() == null || (!offer.getIsMerlinOffer().equalsIgnoreCase("1") && !offer.getIsMerlinOffer().equalsIgnoreCase("true"))) {
                if (offer.isShowAndGo()) {
                    setRedeemState();
                } else {
                    setNoPurchaseState();
                    // Only screens denser than 480 dpi, that is above the xxhdpi bucket, open the
                    // keypad straight away; smaller ones wait for a tap on the PIN circles.
                    if (getContext().getResources().getDisplayMetrics().densityDpi > 480) {
                        showPinPad();
                    }
                }
            } else {
                setMerlinButtons();
            }
        } else {
            redeemButton.setVisibility(View.GONE);
            pinView.setVisibility(View.GONE);
        }

        // The icon is looked up here rather than in bindViews, and showSuccess depends on this
        // lookup having happened.
        merchantIconView = findViewById(R.id.iv_merchant_icon);
        if (merchantIconView != null && merchant.getLogo_small_url() != null && !merchant.getLogo_small_url().equalsIgnoreCase("")) {
            AppUtils.loadRgbImage(merchantIconView, merchant.getLogo_small_url());
        }
        // The first barcode shows the offer's item code; a successful redemption replaces it with
        // the reference.
        if (offer != null && offer.isBarcodeEnabled()) {
            showBarcode(offerItem.getItemCode());
        }
    }

    /**
     * Stored only to be passed back through onOfferRedeemed.
     */
    void setIndex(int index) {
        this.index = index;
    }

    void setListener(OfferActionListener listener) {
        this.listener = listener;
    }

    /**
     * While digits are present, back acts as a backspace: "12" becomes "1" and the keypad stays,
     * while "1" becomes "" and the keypad closes. With no digits, a redeemed card reports to the
     * listener and then closes, an open keypad is only hidden, and otherwise the dialog closes.
     */
    @Override
    public void onBackPressed() {
        if (pinInput.length() > 0) {
            if (!pinInput.isEmpty()) {
                setPinInput(pinInput.substring(0, pinInput.length() - 1));
            } else {
                setPinInput("");
            }
            if (pinInput.length() == 0) {
                resetPinPad();
            }
        } else {
            if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("1")) {
                if (listener != null) {
                    listener.onRedemptionConfirmed(offerItem, offerId, customerInfo, redemptionCode, redemptionId);
                }
                super.onBackPressed();
            } else if (keyboardView.getVisibility() == View.VISIBLE) {
                resetPinPad();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Each branch matches the clicked view by identity with the views bound in bindViews. Closing
     * also reports a finished redemption (tag "1") before the dialog is cancelled.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            resetPinPad();
            if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("1")) {
                if (listener != null) {
                    listener.onRedemptionConfirmed(offerItem, offerId, customerInfo, redemptionCode, redemptionId);
                }
            }
            cancel();
            AnalyticsEventJsonHandler.logEvent(
                    getContext(),
                    "Redemption Card",
                    "click_close",
                    "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\"}",
                    false,
                    category);
        } else if (v == redeemButton) {
            // Tag "1" confirms the redemption, "3" opens the outlet booking link and "5" opens the
            // merchant link; any other tag, including purchase's "2", goes to onPurchaseClicked.
            // Every path then cancels the dialog at the end of this branch.
            if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("1")) {
                if (listener != null) {
                    listener.onRedemptionConfirmed(offerItem, offerId, customerInfo, redemptionCode, redemptionId);
                }
            } else if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("3")) {
                if (listener != null) {
                    listener.onOutletLinkClicked(offerItem);
                }
                AnalyticsEventJsonHandler.logEvent(
                        getContext(),
                        "Redemption Card",
                        "click_book_now",
                        "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\""+ productSku+"\"}",
                        false,
                        category);
            } else {
                if (redeemButton.getTag() != null && redeemButton.getTag().toString().equals("5")) {
                    if (listener != null) {
                        listener.onMerchantLinkClicked(offerItem);
                    }
                    AnalyticsEventJsonHandler.logEvent(
                            getContext(),
                            "Redemption Card",
                            "click_redeem",
                            "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\""+ productSku+"\"}",
                            false,
                            category);
                    cancel();
                } else {
                    if (listener != null) {
                        listener.onPurchaseClicked(offerItem);
                    }
                    AnalyticsEventJsonHandler.logEvent(
                            getContext(),
                            "Redemption Card",
                            "click_purchase",
                            "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\""+ productSku+"\"}",
                            true,
                            category);
                }
            }
            cancel();
        } else if (v == rulesLinkView) {
            // The popup loads the hotel rules page when offerKindValue is 1 and the general rules
            // page otherwise, and each logs its own click event.
            WebPopupDialog popUp = new WebPopupDialog(getContext());
            popUp.setCanceledOnTouchOutside(true);
            if (offerKindValue == 1) {
                popUp.setHeaderText(getContext().getResources().getString(R.string.hotal_rules_of_use));
                popUp.loadPage(ApiUrls.getHotelRulesUrl());
                AnalyticsEventJsonHandler.logEvent(
                        getContext(),
                        "Redemption Card",
                        "click_hotel_rule_of_use",
                        "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\""+ productSku+"\"}",
                        false,
                        category);
            } else {
                popUp.setHeaderText(getContext().getResources().getString(R.string.rules_of_use));
                popUp.loadPage(ApiUrls.getRulesOfUseUrl());
                AnalyticsEventJsonHandler.logEvent(
                        getContext(),
                        "Redemption Card",
                        "click_rule_of_use",
                        "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\""+ productSku+"\"}",
                        false,
                        category);
            }
            popUp.show();
            // The screen name joins location, merchant category, merchant name and outlet name; it
            // reads merchant and outlet, so populate must have run.
            AnalyticsTracker.trackScreen(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - " + merchant.getCategory() + " - " + merchantName + " - " + outlet.getName() + " - voucher", "rou");
        } else if (v == pinView) {
            // Tapping the circles is how the keypad opens on screens where populate did not open
            // it.
            showPinPad();
            AnalyticsEventJsonHandler.logEvent(
                    getContext(),
                    "Redemption Card",
                    "click_redeem",
                    "{\"merchant_id\":\"" + merchantId + "\",\"outlet_id\":\"" + outletId + "\",\"offer_id\":\"" + offerId + "\",\"Product_sku\":\""+ productSku+"\"}",
                    false,
                    category);
        }
    }

    @Override
    public void onKeyboardClick(KeyboardButtonEnum kbe) {
        if (this.pinInput.length() < 4) {
            int keyVal = kbe.getButtonValue();

            if (keyVal == KeyboardButtonEnum.BUTTON_CLEAR.getButtonValue()) {
                if (!this.pinInput.isEmpty()) {
                    setPinInput(this.pinInput.substring(0, pinInput.length() - 1));
                } else {
                    setPinInput("");
                }
            } else {
                setPinInput(this.pinInput + keyVal);
            }
        } else {
            setPinInput("");
        }
    }

    @Override
    public void onKeyboardHidden() {

    }

    /**
     * Called only after a server success with a non-null merchant. The event's parameter names and
     * values are matched by array index, so both arrays must keep the same order. The
     * user-and-outlet event is sent only when a user id is stored. The final screen track runs
     * even if the events throw.
     */
    private void trackRedemptionSuccess(String cat, ModelRedeemptionResponce responce) {
        try {
            AppFlyerAnalyticHandler.trackEvent(
                    activity,
                    "redeemption_success",
                    new String[]{"merchant_id", "offer_id", "outlet_id", "merchant_ref", "product_sku","category"},
                    new String[]{merchantId + "", offerId + "", outletId + "", responce.getData().getReferenceNo().getRedemption_code(), productSku,cat});
            if (SessionPrefs.getUserId(activity) != null) {
                Bundle bundle = new Bundle();
                bundle.putString("user_ID", SessionPrefs.getUserId(activity));
                bundle.putString("outlet_ID", outletId + "");
                FirebaseAnalyticsEventHandler.logEvent(activity, "redemption_success", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsTracker.trackScreen(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - redemption code", "redemption_code");
    }
}
