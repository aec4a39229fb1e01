/*
 * Builds JSON analytics events for screen views and actions and hands each one to
 * AnalyticsEventHandler.logEvent for delivery. The short overloads pass null category fields to a
 * fuller overload. The full ones start from an empty object, a parsed string or the caller's
 * JSONObject. They then add the shared counters from EventSequanceInfoModel, usually the current
 * screen and action, optional category fields and the session location id. Nothing is built or
 * sent unless ConfigPrefs.getAnalyticsOff returns "true". When asked, the screen sequence number
 * is bumped after the event is handed off, so the next event carries the next number.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalmefen.connect.models.EventSequanceInfoModel;
import com.zalmefen.connect.utils.ConfigPrefs;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.AppClass;

import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;

import org.json.JSONObject;

@Instrumented
public class AnalyticsEventJsonHandler {

    /**
     * String constants for callers. Their values go verbatim into the action or current_screen
     * fields, so changing one changes the name the analytics backend receives.
     */
    public static final String EVENT_NAME_OPEN = "Open";
    public static final String EVENT_NAME_CLOSE = "Close";
    public static final String SCREEN_RATE_APP = "Rate Card";


    public static final String ScreenHotelRulesOfUse = "HotelRulesOfUse";
    public static final String ScreenEndUserLicenseAgreement = "EndUserLicenseAgreement";
    public static final String ScreenRulesOfUse = "RulesOfUse";
    public static final String ScreenAppLaunch = "AppLaunch";
    public static final String ScreenBookingForm = "BookingForm";
    public static final String ScreenPurchaseHistory = "PurchaseHistory";
    public static final String ScreenRedemptionHistoryDetail = "RedemptionHistoryItem";
    public static final String ScreenPingReceived = "PingReceived";
    public static final String ScreenPingSentHistory = "SentHistory";
    public static final String SCREEN_NAME_HOME = "Home";
    public static final String SCREEN_NAME_PIN_RESET = "PIN Reset";
    public static final String SCREEN_NAME_FAVOURITES = "Favourites";
    public static final String SCREEN_NAME_QUICK_SEARCH = "Quick Search";
    public static final String SCREEN_NAME_ADVANCE_SEARCH = "Advance Search";
    public static final String SCREEN_NAME_CONNECT_TO_FRIENDS = "Connect to friends";
    public static final String SCREEN_NAME_MY_PROFILE = "My Profile";
    public static final String SCREEN_NAME_MY_INFORMATION = "My Information";
    public static final String SCREEN_NAME_NOTIFICATIONS = "Notifications";
    public static final String SCREEN_NAME_DEMOGRAPHICS = "Demographics";
    public static final String SCREEN_NAME_VIP_KEY = "VIPKey";
    public static final String SCREEN_NAME_REFER_A_FRIEND = "Refer a friend";
    public static final String SCREEN_NAME_REDEMPTION_CARD = "Redemption Card";
    public static final String SCREEN_NAME_PING_CARD = "Ping Card";
    public static final String SCREEN_NAME_OFFERS = "Offers";
    public static final String SCREEN_NAME_OFFERS_LIST = "Offers List";
    public static final String SCREEN_NAME_OFFERS_MAP = "Offers Map";
    public static final String SCREEN_NAME_OFFER_PING_HISTORY = "Offer Ping History";
    public static final String SCREEN_NAME_REDEMPTION_HISTORY = "Redemption History";
    public static final String SCREEN_NAME_REGISTER = "Register";
    public static final String SCREEN_NAME_LOGIN = "Login";
    public static final String SCREEN_NAME_SAVINGS_BREAKDOWN = "Savings Breakdown";
    public static final String SCREEN_NAME_REDEMPTION_SUCCESS_CARD = "Redemption Success Card";
    public static final String SCREEN_NAME_FACEBOOK_REGISTER = "Facebook Registration";
    public static final String SCREEN_NAME_PINGED = "Pinged";
    public static final String SCREEN_NAME_PING_ACCEPT_CARD = "Ping Accept Card";
    public static final String SCREEN_NAME_PRODUCT_DETAIL = "Product Detail";
    public static final String SCREEN_NAME_MERCHANT_DETAIL = "Merchant Detail";
    public static final String SCREEN_NAME_FILTERS = "Filters";
    public static final String SCREEN_NAME_TRAVEL = "Travel";
    public static final String SCREEN_NAME_PRODUCT = "Product";
    public static final String SCREEN_NAME_GETAWAYS = "getaways";
    public static final String SCREEN_NAME_PREFERENCES = "Preferences";
    public static final String SCREEN_NAME_CATEGORY = "category";

    public static final String ScreenAccountInformation = "AccountInformation";
    public static final String ScreenHelp = "Help";



    /**
     * Shortest form with no category id and no categories. The event carries only the sequence
     * numbers, screen, action and, if one is stored, the location id.
     */
    public static void logEvent(Context context, String screenName, String eventAction, boolean isIncrementSequence) {
        logEvent(context, screenName, eventAction, isIncrementSequence, null, null);
    }

    /**
     * Adds a category id. The full overload maps it through AppHelper.getAnalyticsCategoryName
     * before storing it as category_id.
     */
    public static void logEvent(Context context, String screenName, String eventAction, boolean isIncrementSequence, String categoryId) {
        logEvent(context, screenName, eventAction, isIncrementSequence, categoryId, null);
    }

    /**
     * Takes a complete event as a JSON string and adds only the two sequence numbers and the
     * location id. current_screen and action are not set here, so the string must already hold
     * every field the event needs.
     */
    public static void logEvent(Context context, String jsonObjectString, boolean isIncrementSequence) {

        if (ConfigPrefs.getAnalyticsOff(context).equals("true")) {
            try {

                // Every single quote is removed before parsing, including quotes inside values, so
                // {"name":"O'Brien"} becomes {"name":"OBrien"}. If parsing fails, the catch below
                // drops the event.
                JSONObject eventJsonObject = new JSONObject(jsonObjectString.replace("'", ""));
                // Both counters are read from EventSequanceInfoModel at build time, and these puts
                // overwrite any keys of the same name from the string.
                eventJsonObject.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventJsonObject.put("screen_sequence_number", EventSequanceInfoModel.getScreen_sequence_number());

                // The location id is read from the application context, not the passed one. The
                // key is left out entirely when no location is stored.
                if (SessionPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventJsonObject.put("location_id", SessionPrefs.getLocationId(AppClass.getAppContext()));
                }

                // The event is handed off before the counter is bumped, so it carries the old
                // number.
                AnalyticsEventHandler.logEvent(context, eventJsonObject);

                if (isIncrementSequence) {
                    // For example, if screen_sequence_number is 4, the event is sent with 4 and
                    // then 5 is stored. The value is narrowed to int before the increment.
                    int sequenceNumber = (int) EventSequanceInfoModel.getScreen_sequence_number();
                    sequenceNumber++;
                    EventSequanceInfoModel.setScreen_sequence_number(sequenceNumber);
                }

            } catch (Exception e) {
                // A failure in parsing, in the puts or in the handler is only printed. In that
                // case the sequence number is not bumped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Like the first overload, but actionDetail is a JSON object string that becomes the base of
     * the event.
     */
    public static void logEvent(Context context, String screenName, String eventAction, String actionDetail, boolean isIncrementSequence) {
        logEvent(context, screenName, eventAction, actionDetail, isIncrementSequence, null, null);
    }

    public static void logEvent(Context context, String screenName, String eventAction, String actionDetail, boolean isIncrementSequence, String categoryId) {
        logEvent(context, screenName, eventAction, actionDetail, isIncrementSequence, categoryId, null);
    }

    /**
     * Builds the event from an empty object, so every field comes from the arguments and from
     * shared state.
     */
    public static void logEvent(Context context, String screenName, String eventAction, boolean isIncrementSequence, String categoryId, String categories) {
        if (ConfigPrefs.getAnalyticsOff(context).equals("true")) {
            // The debug line is written before any JSON work, so it appears even when building
            // fails.
            Logger.logEvent("Mongo", (screenName + " : " + eventAction));
            JSONObject eventJsonObject = new JSONObject();
            try {

                eventJsonObject.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventJsonObject.put("current_screen", screenName);
                eventJsonObject.put("screen_sequence_number", EventSequanceInfoModel.getScreen_sequence_number());
                eventJsonObject.put("action", eventAction);
                if (categoryId != null) {
                    // The stored value is the name returned by AppHelper.getAnalyticsCategoryName,
                    // not the raw id.
                    eventJsonObject.put("category_id", AppHelper.getAnalyticsCategoryName(categoryId));
                }


                // The same categories string is written under two keys.
                if (categories != null) {
                    eventJsonObject.put("categories", categories);
                    eventJsonObject.put("categories_analytics", categories);
                }
                if (SessionPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventJsonObject.put("location_id", SessionPrefs.getLocationId(AppClass.getAppContext()));
                }

                AnalyticsEventHandler.logEvent(context, eventJsonObject);

                if (isIncrementSequence) {
                    int sequenceNumber = (int) EventSequanceInfoModel.getScreen_sequence_number();
                    sequenceNumber++;
                    EventSequanceInfoModel.setScreen_sequence_number(sequenceNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fields in actionDetail form the base of the event, and the standard fields are put on
     * top of them. A key such as action inside actionDetail is therefore replaced by eventAction.
     */
    public static void logEvent(Context context, String
            screenName, String
                                eventAction, String
                                actionDetail, boolean
                                isIncrementSequence, String
                                categoryId, String
                                categories) {
        if (ConfigPrefs.getAnalyticsOff(context).equals("true")) {
            Logger.logEvent("Mongo", (screenName + " : " + eventAction + " : " + actionDetail));
            try {
                // Unlike the string overload, single quotes are not stripped here. Malformed JSON
                // throws at this point, and the event is dropped without bumping the sequence.
                JSONObject eventJsonObject = new JSONObject(actionDetail);

                eventJsonObject.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventJsonObject.put("current_screen", screenName);
                eventJsonObject.put("screen_sequence_number", EventSequanceInfoModel.getScreen_sequence_number());
                eventJsonObject.put("action", eventAction);

                if (categories != null) {
                    eventJsonObject.put("categories", categories);
                    eventJsonObject.put("categories_analytics", categories);
                }
                if (categoryId != null) {
                    eventJsonObject.put("category_id", AppHelper.getAnalyticsCategoryName(categoryId));
                }

                if (SessionPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventJsonObject.put("location_id", SessionPrefs.getLocationId(AppClass.getAppContext()));
                }

                AnalyticsEventHandler.logEvent(context, eventJsonObject);

                if (isIncrementSequence) {
                    int sequenceNumber = (int) EventSequanceInfoModel.getScreen_sequence_number();
                    sequenceNumber++;
                    EventSequanceInfoModel.setScreen_sequence_number(sequenceNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delegates with no category fields. The passed object is filled in place.
     */
    public static void logEvent(Context context, String
            screenName, String
                                eventAction, JSONObject
                                eventJsonObject, boolean
                                isIncrementSequence) {
        logEvent(context, screenName, eventAction, eventJsonObject, isIncrementSequence, null, null);
    }

    /**
     * Adds the standard fields directly to eventJsonObject. After the call, the caller's own
     * object holds sequence_no, current_screen and the other fields.
     */
    public static void logEvent(Context context, String
            screenName, String
                                eventAction, JSONObject
                                eventJsonObject, boolean
                                isIncrementSequence, String
                                categoryId, String
                                categories) {
        if (ConfigPrefs.getAnalyticsOff(context).equals("true")) {
            try {

                // The debug line is written only for an object the caller supplied. A null one is
                // replaced with an empty object and is not logged.
                if (eventJsonObject != null) {
                    Logger.logEvent("Mongo", (screenName + " : " + eventAction
                            + " : " + JSONObjectInstrumentation.toString(eventJsonObject)));
                } else {
                    eventJsonObject = new JSONObject();
                }

                eventJsonObject.put("sequence_no", EventSequanceInfoModel.getSequence_no());
                eventJsonObject.put("current_screen", screenName);
                eventJsonObject.put("screen_sequence_number", EventSequanceInfoModel.getScreen_sequence_number());
                eventJsonObject.put("action", eventAction);

                if (categoryId != null) {
                    eventJsonObject.put("category_id", AppHelper.getAnalyticsCategoryName(categoryId));
                }

                if (categories != null) {
                    eventJsonObject.put("categories", categories);
                    eventJsonObject.put("categories_analytics", categories);
                }
                if (SessionPrefs.getLocationId(AppClass.getAppContext()) != null) {
                    eventJsonObject.put("location_id", SessionPrefs.getLocationId(AppClass.getAppContext()));
                }

                AnalyticsEventHandler.logEvent(context, eventJsonObject);

                if (isIncrementSequence) {
                    int sequenceNumber = (int) EventSequanceInfoModel.getScreen_sequence_number();
                    sequenceNumber++;
                    EventSequanceInfoModel.setScreen_sequence_number(sequenceNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
