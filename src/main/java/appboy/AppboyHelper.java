/*
 * Wraps the Braze (Appboy) SDK so that every call first checks AppFlags.appboyEnabled and does
 * nothing when it is off. initialize configures the SDK with its API key, notification settings
 * and deep-link back stack, and registers activity lifecycle callbacks and an image loader. The
 * other methods use Appboy.getInstance, which relies on that configuration. updateCurrentUser
 * copies profile fields stored in SessionPrefs onto the Braze user, then refreshes location and
 * the Firebase push token. fetchAppboyData, updateCurrentUser and logEvent act only when a
 * "user_id" is stored.
 */
package appboy;

import android.app.Application;

import com.android.volley.VolleyError;
import com.appboy.Appboy;
import com.appboy.AppboyLifecycleCallbackListener;
import com.appboy.AppboyUser;
import com.appboy.configuration.AppboyConfig;
import com.appboy.enums.Month;
import com.appboy.enums.NotificationSubscriptionType;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import analytics.ApiCallback;
import analytics.ApiRequests;

import app.data.lookup.SessionPrefs;

import config.AppFlags;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppboyHelper {


    /**
     * Runs only when Braze is enabled and a user id is stored. It calls ApiRequests.loadCart and
     * only logs the result or error; nothing is kept.
     */
    public static void fetchAppboyData() {
        if (AppFlags.appboyEnabled && (SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_id", null)) != null) {
            ApiRequests.loadCart(new ApiCallback() {

                @Override
                public void requestCompleted(String requestResult) {
                    super.requestCompleted(requestResult);
                    Logger.logDebug("AppBOY", requestResult);
                }

                @Override
                public void requestEndedWithError(VolleyError error) {
                    super.requestEndedWithError(error);
                    Logger.logDebug("AppBOY", error + "");
                }

                @Override
                public void requestStarted() {
                    super.requestStarted();
                }
            });
        }
    }

    public static void initialize(Application application) {
        if (AppFlags.appboyEnabled) {

            // The API key is fetched from CLibController for the "production" key set.
            AppboyConfig appboyConfig = new AppboyConfig.Builder()
                    .setApiKey(CLibController.getInstance().getBrazeKey("production"))

                    .setPushHtmlRenderingEnabled(true)
                    .setPushDeepLinkBackStackActivityEnabled(true)
                    .setInAppMessageTestPushEagerDisplayEnabled(true)
                    .setNewsfeedVisualIndicatorOn(true)
                    .setHandlePushDeepLinksAutomatically(true)
                    .setPushDeepLinkBackStackActivityClass(HomeFragmentActivity.class)
                    .setHandlePushDeepLinksAutomatically(true)
                    .setSmallNotificationIcon(application.getResources().getResourceEntryName(R.drawable.ic_launcher))
                    .setLargeNotificationIcon(application.getResources().getResourceEntryName(R.drawable.ic_launcher))
                    .setDefaultNotificationChannelName(application.getString(R.string.appboy_channel_name))
                    .setDefaultNotificationChannelDescription(application.getString(R.string.appboy_channel_description))
                    .build();

            // Must come before Appboy.getInstance below, so the instance is built with this
            // configuration.
            Appboy.configure(application, appboyConfig);

            // The SDK's lifecycle listener follows each activity so Braze can open and close
            // sessions and show in-app messages.
            application.registerActivityLifecycleCallbacks(new AppboyLifecycleCallbackListener());
            Appboy.getInstance(application).setAppboyImageLoader(new AppboyImageLoader());
        }
    }

    /*
    * Registers the given push token with Braze.
    * */
    public static void registerPushMessages(final String newRefreshedToken) {
        if (AppFlags.appboyEnabled) {
            // The given token is passed straight to Braze with no null check.
            Appboy.getInstance(AppClass.getAppContext()).registerAppboyPushMessages(newRefreshedToken);
        }
    }


    public static void updateCurrentUser(boolean isReferralAdded) {
        if (AppFlags.appboyEnabled && (SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_id", null)) != null) {

            Appboy appboy = Appboy.getInstance(AppClass.getAppContext());

            // When a referral was just added, changeUser is skipped, so the attributes below go to
            // whichever user Braze currently holds.
            if (!isReferralAdded) {
                // The Braze user is identified by the stored "user_id".
                appboy.changeUser(SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_id", ""));
            }

            AppboyUser user = appboy.getCurrentUser();


            // Missing name and email values are written as empty strings.
            user.setFirstName(SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_first_name", ""));
            user.setLastName(SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_last_name", ""));
            user.setEmail(SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_email_key", ""));

            // Taken from getUserId rather than the "user_id" key checked above, and used to build
            // per-user keys: user id 42 reads "location_42" and "loc_name_42".
            String userId = SessionPrefs.getUserId(AppClass.getAppContext());

            if (userId != null)
                user.setCustomUserAttribute("selected_location_id", SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "location_" + userId, ""));

            // Both attributes are fixed values, not read from preferences.
            user.setCustomUserAttribute("wlcompany", "hcvm");
            user.setCustomUserAttribute("company_name", "hcvm");

            if (userId != null)
                user.setCustomUserAttribute("selected_location_name", SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "loc_name_" + userId, ""));

            user.setCountry(SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "country_of_resident_name", ""));

            user.setAvatarImageUrl(SessionPrefs.getProfileImage(AppClass.getAppContext()));

            user.setPhoneNumber(SessionPrefs.getStoredString(AppClass.getAppContext(), "user_mobile_no"));

            // Subscribed only when the stored setting equals "1"; null or any other value means
            // unsubscribed.
            if (SessionPrefs.getPushNotifications(AppClass.getAppContext())!=null && SessionPrefs.getPushNotifications(AppClass.getAppContext()).equals("1"))
                user.setPushNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);
            else
                user.setPushNotificationSubscriptionType(NotificationSubscriptionType.UNSUBSCRIBED);

            // Email subscription is set to subscribed regardless of any stored setting.
            user.setEmailNotificationSubscriptionType(NotificationSubscriptionType.SUBSCRIBED);

            applyDateOfBirth(user);

            // Location and push token are refreshed after the profile fields are set.
            updateLocation();
            registerFirebaseToken();
        }
    }

    public static void logEvent(String eventName) {
        // Events are dropped when Braze is off or no user id is stored.
        if (AppFlags.appboyEnabled && SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_id", null) != null) {
            Appboy.getInstance(AppClass.getAppContext()).logCustomEvent(eventName);
        }
    }


    /**
     * Reads the stored birth date as dd/MM/yyyy with English locale rules. A null or empty value
     * skips the update, and a value that does not parse is ignored without changing the user.
     */
    private static void applyDateOfBirth(AppboyUser currentUser) {
        if (AppFlags.appboyEnabled) {
            String dob = SessionPrefs.getDateOfBirth(AppClass.getAppContext());
            if (dob == null || dob.equalsIgnoreCase("")) {
                return;
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);


            try {
                Date date = simpleDateFormat.parse(dob);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based and is passed as-is to Month.getMonth; "05/03/1990"
                // gives year 1990, month index 2 and day 5.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);

                currentUser.setDateOfBirth(year, Month.getMonth(month), day);
            } catch (ParseException e) {
            }
        }
    }

    private static void registerFirebaseToken() {
        if (AppFlags.appboyEnabled) {
            // The current Firebase token is registered with Braze each time the user is updated.
            String token = FirebaseInstanceId.getInstance().getToken();

            Appboy.getInstance(AppClass.getAppContext()).registerAppboyPushMessages(token);
        }
    }

    /**
     * Sets the custom location attribute "Location" on the current Braze user. The stored latitude
     * and longitude must be numeric strings, because Double.parseDouble throws on null or
     * non-numeric input.
     */
    public static void updateLocation() {
        if (AppFlags.appboyEnabled) {
            Appboy.getInstance(AppClass.getAppContext()).getCurrentUser().setLocationCustomAttribute("Location", Double.parseDouble(AppPrefs.getLatitude(AppClass.getAppContext())),
                    Double.parseDouble(AppPrefs.getLongitude(AppClass.getAppContext())));
        }
    }

}
