/*
 * Lazily creates one shared instance. Each tracking method fills a Bundle with string parameters
 * and passes it to FirebaseAnalyticsEventHandler.logEvent, together with an event name. For
 * redemptions, the caller's action string becomes that event name.
 */
package app.events;

import android.app.Activity;
import android.os.Bundle;

import com.zalmefen.connect.analyticshandlers.FirebaseAnalyticsEventHandler;

import app.redemption.CustomerInfo;

/**
 * Records redemptions, shares and the merchant screen's actions (a ride, ...) as Firebase
 * Analytics events with the offer, outlet, merchant, savings and the member's standing. Also
 * imported as redemption.RedemptionTracker.
 */
public class RedemptionTracker {

    private static RedemptionTracker instance;

    /**
     * Synchronized so that two threads making the first call together still create only one
     * instance.
     */
    public static synchronized RedemptionTracker getInstance() {
        if (instance == null) {
            instance = new RedemptionTracker();
        }
        return instance;
    }

    public void trackRedemption(String action, Activity activity, String offerId, String outletId, String merchantId,
                                String savings, CustomerInfo customerInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("offer_id", offerId);
        bundle.putString("outlet_id", outletId);
        bundle.putString("merchant_id", merchantId);
        bundle.putString("savings", savings);
        // Without customer info, the two standing keys are left out of the event rather than sent
        // empty.
        if (customerInfo != null) {
            bundle.putString("member_type", customerInfo.getMemberType());
            bundle.putString("onboarding_redemptions_count", customerInfo.getOnboardingRedemptionsCount());
        }
        FirebaseAnalyticsEventHandler.logEvent(activity, action, bundle);
    }

    /**
     * Same event as trackRedemption; this method only forwards its arguments unchanged.
     */
    public void logAction(String action, Activity activity, String offerId, String outletId, String merchantId,
                          String savings, CustomerInfo customerInfo) {
        trackRedemption(action, activity, offerId, outletId, merchantId, savings, customerInfo);
    }

    public void trackShare(Activity activity, String network) {
        Bundle bundle = new Bundle();
        // Whatever network string the caller gives goes under "method" in a fixed "share" event.
        bundle.putString("method", network);
        FirebaseAnalyticsEventHandler.logEvent(activity, "share", bundle);
    }
}
