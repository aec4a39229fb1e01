/*
 * Wraps the AppsFlyer SDK. It starts tracking with a resolved developer key, sets the SDK's
 * customer id from the session, and sends named events that carry the user's id and email from
 * SessionPrefs. Each method does nothing unless AppFlags.appsFlyerEnabled is set. The constants
 * are event names and value keys for callers.
 */
package com.zalmefen.connect.analyticshandlers;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.AppsFlyerKeyResolver;
import com.zalmefen.connect.utils.Logger;

import app.data.lookup.SessionPrefs;

import java.util.HashMap;
import java.util.Map;

import config.AppFlags;

public class AppFlyerAnalyticHandler {

    public static final String EVENT_ONBOARDING_STARTED = "onboarding started";
    public static final String TAG = "AppsFlyer_";
    public static final String userId = "userId";
    public static final String userEmail = "userEmail";
    public static final String EVENT_SIGN_UP_SUCCESS = "signup_success";
    public static final String EVENT_FACEBOOK_SIGN_UP_SUCCESS = "facebook_signup_success";
    public static final String EVENT_VIP_KEY_SUCCESS = "vipKey_success";
    public static final String EVENT_VIP_SIGN_UP_SUCCESS = "vip_signup_success";
    public static final String EVENT_FACEBOOK_VIP_KEY_SIGN_UP_SUCCESS = "facebook_vip_signup_success";
    public static final String EVENT_LOGIN_SUCCESS = "login_success";
    public static final String EVENT_FACEBOOK_LOGIN_SUCCESS = "facebook_login_success";
    public static final String EVENT_REDEMPTION_SUCCESS = "redeemption_success";
    public static final String EVENT_CLICK_GIFT = "click_gift";
    public static final String EVENT_CLICK_BUY = "click_buy";
    public static final String EVENT_BOOKING_FORM_SUBMIT = "booking_form_submit";





    /**
     * Reads the developer key from CLibController, passes it through AppsFlyerKeyResolver and
     * starts tracking on the application object. Any exception is printed and swallowed, so a
     * failure leaves tracking off without stopping the caller.
     */
    public static void initializeAppsFlyerSdk(Activity activity) {

        if (AppFlags.appsFlyerEnabled) {

            try {

                String devKey = CLibController.getInstance().getAF("");

                AppsFlyerLib.getInstance().startTracking(activity.getApplication(), AppsFlyerKeyResolver.resolveKey(devKey));

                Logger.logEvent(TAG, "initializeAppsFlyerSdk");


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sets the AppsFlyer customer user id from the stored session user id. With a null context or
     * no stored id, the SDK is left unchanged.
     */
    public static void setCustomerId(Context context) {

        if (AppFlags.appsFlyerEnabled) {

            if (context != null) {

                if (SessionPrefs.getUserId(context) != null) {
                    AppsFlyerLib.getInstance().setCustomerUserId(SessionPrefs.getUserId(context));
                }

            }

        }

    }

    public static void setUserEmail(Context context) {

        if (AppFlags.appsFlyerEnabled) {

            if (context != null) {

                if (SessionPrefs.getEmail(context) != null) {
                    if (!SessionPrefs.getEmail(context).equals("")) {
                    }
                }

            }

        }

    }

    /**
     * Sends an event whose values hold the session user id and email under the keys userId and
     * userEmail. A missing or empty email is left out. Unlike setCustomerId, this method does not
     * null-check context.
     */
    public static void trackEvent(Context context, String event) {

        if (AppFlags.appsFlyerEnabled) {

            Map<String, Object> eventValue = new HashMap<String, Object>();

            if (SessionPrefs.getUserId(context) != null) {
                eventValue.put(userId, SessionPrefs.getUserId(context));
            }

            if (SessionPrefs.getEmail(context) != null) {
                if (!SessionPrefs.getEmail(context).equals("")) {
                    eventValue.put(userEmail, SessionPrefs.getEmail(context));
                }
            }

            AppsFlyerLib.getInstance().trackEvent(context, event, eventValue);

            Logger.logEvent(TAG, "Logging Event : " + event + " with params : " + eventValue.toString());

        }


    }

    public static void setUserEmail(Context context, String userEmail) {

        if (AppFlags.appsFlyerEnabled) {

            if (context != null) {

                if (userEmail != null) {
                    if (!userEmail.equals("")) {

                    }
                }

            }

        }

    }

    /**
     * Works like the trackEvent above, plus caller pairs matched by index, so params[i] maps to
     * paramValue[i]. params must be non-null, and paramValue must be at least as long. For
     * example, params {"item"} with paramValue {"42"} adds item=42.
     */
    public static void trackEvent(Context context, String event, String[] params, String[] paramValue) {

        if (AppFlags.appsFlyerEnabled) {

            Map<String, Object> eventValue = new HashMap<String, Object>();

            if (SessionPrefs.getUserId(context) != null) {
                eventValue.put(userId, SessionPrefs.getUserId(context));
            }

            if (SessionPrefs.getEmail(context) != null) {
                if (!SessionPrefs.getEmail(context).equals("")) {
                    eventValue.put(userEmail, SessionPrefs.getEmail(context));
                }
            }

            // Caller pairs are put after the session fields, so a param named userId or userEmail
            // overrides the stored value.
            for (int i = 0; i < params.length; i++) {
                eventValue.put(params[i], paramValue[i]);
            }

            AppsFlyerLib.getInstance().trackEvent(context, event, eventValue);
            Logger.logEvent(TAG, "Logging Event : " + event + " with params : " + eventValue.toString());

        }


    }


}
