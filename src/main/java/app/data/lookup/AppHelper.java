/*
 * Gathers the static helpers the screens call. Feature switches are read from stored settings with
 * built-in fallbacks, and category lookups are handed to CategoryCache. It also loads images
 * through a lazily built shared option set, hides the keyboard, sends local broadcasts, and runs
 * the logout and engagement-user flows. Every switch follows one rule: a stored string decides the
 * flag only when it reads as a clear yes or no. Logout clears stored data first, then unregisters
 * the push token, and opens the landing screen only after a 2 second delay on the calling thread's
 * Handler.
 */
package app.data.lookup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebStorage;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.connect.utils.TokenRegistrar;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import tracking.AnalyticsTracker;
import callbacks.EngagementCallback;
import config.AppFlags;
import engagement.EngagementSdk;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import appboy.AppboyHelper;

import org.json.JSONObject;

public class AppHelper {
    public static boolean enabledFlag;

    /**
     * Built on first use by displayImage or loadBitmap and then reused by both, so every image
     * shares the same caching and decoding settings; the shown code only assigns it while it is
     * null, so it is never rebuilt.
     */
    private static DisplayImageOptions imageOptions;
    public static final CharSequence supportPhone = "+1 555 0100";

    /**
     * Sends an in-process broadcast with action hcvm_update_smiles_intent and no extras; only
     * receivers registered with LocalBroadcastManager for that action get it, not system-wide
     * receivers.
     */
    public static void broadcastSmilesUpdate(Context context) {
        Intent intent = new Intent("hcvm_update_smiles_intent");
        LocalBroadcastManager base = LocalBroadcastManager.getInstance(context);
        base.sendBroadcast(intent);
    }

    /**
     * Location selection is part of the home screen.
     */
    public static void openLocationSelection(Activity activity) {
        activity.startActivity(new Intent(activity, HomeFragmentActivity.class));
    }

    /**
     * setFlags replaces any flags the intent already had with the no-animation one, so the landing
     * screen appears without a transition; both logout paths pass an Activity here.
     */
    public static void openLanding(Context ctx) {
        Intent landingPageIntent = new Intent(ctx, ActivityLanding.class);
        landingPageIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ctx.startActivity(landingPageIntent);
    }

    public static void updateHermesUser(final JSONObject data) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread; the update then runs on that thread after 7
        // seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user JSON is built when the delayed task runs, not when this method is
                    // called; any exception while building or sending it is printed and swallowed.
                    EngagementSdk.getInstance().updateUser(SessionPrefs
                                    .buildUserJson(AppClass.getAppContext(), data),
                            new EngagementCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    Logger.logVerbose("updateHermesUser : onCompleted : " + JSONObjectInstrumentation.toString(jsonObject));
                                }

                                @Override
                                public void onError(String s) {
                                    Logger.logVerbose("updateHermesUser : onError : " + s);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs right after updateUser returns, outside both the try and the callback, so
                // it happens whether the engagement update succeeds, fails or throws.
                AppboyHelper.updateCurrentUser(true);
            }
        }, 7000L);
    }

    /**
     * When live chat is on this adds nothing; otherwise it returns "&no_chat=true", because the
     * negation is only reached when isLiveChatEnabled() is false. The leading separator makes the
     * result fit after query parameters that are already in a URL.
     */
    public static String getChatParams() {
        return isLiveChatEnabled() ? "" : getQuerySeparator() + "no_chat=" + !isLiveChatEnabled();
    }

    /**
     * Fixed separator; getChatParams uses it as the prefix of its parameter.
     */
    public static String getQuerySeparator() {
        return "&";
    }

    /**
     * Falls back to the given name itself when no cached category has that api name.
     */
    public static String getAnalyticsCategoryName(String catName) {
        return CategoryCache.getAnalyticsCategory(catName);
    }

    /**
     * CategoryCache.getApiName2 does not load stored categories itself, so this returns the input
     * unchanged until the cache has been filled by another lookup or by setCategories.
     */
    public static String getCategoryApiName(String categoryName) {
        return CategoryCache.getApiName2(categoryName);
    }


    /**
     * Returns the color stored for the category, parsed by Color.parseColor; a null name, a
     * missing color and a value parseColor rejects all end in the fixed default returned below.
     */
    public static int parseCategoryColor(String categoryName) {
        if (categoryName != null) {
            try {
                String color = CategoryCache.getCategoryColor(categoryName);
                if (color != null) {
                    return Color.parseColor(color);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0xff4d97d0;
    }

    /**
     * Compares the input case-insensitively against six localized deeplink strings in a fixed
     * order and returns the internal category name of the first match; input that matches none is
     * returned as given.
     */
    public static String mapDeeplinkCategory(Activity act, String deeplinkCategory) {

        if (deeplinkCategory.equalsIgnoreCase(act.getResources().getString(R.string.beauty_cat_deeplink))) {
            return "Body";
        }

        if (deeplinkCategory.equalsIgnoreCase(act.getResources().getString(R.string.food_cat_deeplink))) {
            return "Restaurants and Bars";
        }

        if (deeplinkCategory.equalsIgnoreCase(act.getResources().getString(R.string.leisure_cat_deeplink))) {
            return "Leisure";
        }

        if (deeplinkCategory.equalsIgnoreCase(act.getResources().getString(R.string.service_cat_deeplink))) {
            return "Services";
        }

        if (deeplinkCategory.equalsIgnoreCase(act.getResources().getString(R.string.retail_cat_deeplink))) {
            return "Retail";
        }

        if (deeplinkCategory.equalsIgnoreCase(act.getResources().getString(R.string.hotal_cat_deeplink))) {
            return "Travel";
        }

        return deeplinkCategory;
    }

    /**
     * Reads the display name from CategoryCache, which gives an empty string rather than null when
     * the name is unknown.
     */
    public static String getCategoryDisplayName(Activity act, String categoryName) {
        String displayName = CategoryCache.getDisplayName(categoryName);
        return displayName;
    }

    /**
     * The stored setting is one string tested with contains, so any substring match counts: for a
     * stored "CityA,CityB" the name "CityB" matches. A missing or empty setting gives false.
     */
    public static boolean isDemographicsLocation(String locationName) {
        String locations = AppPrefs.getString(AppClass.getAppContext(), "demographics_screen_locations");
        if (!TextUtils.isEmpty(locations)) {
            return locations.contains(locationName);
        }
        return false;
    }

    /**
     * Follows the same live-chat switch as getChatParams, so the label and the chat parameter
     * always agree.
     */
    public static String getHelpLabel() {
        return isLiveChatEnabled() ?
                AppClass.getAppContext().getResources().getString(R.string.help_live_chat) :
                AppClass.getAppContext().getResources().getString(R.string.help);
    }

    /**
     * Only a focused view supplies a window token to hide from; with no focus nothing is done.
     * HIDE_NOT_ALWAYS leaves alone a keyboard that was explicitly forced open.
     */
    public static void hideKeyboard(Activity act) {
        try {
            View v = act.getCurrentFocus();
            if (v != null) {
                ((InputMethodManager) act
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as hideKeyboard, but the context is cast to Activity inside the try, so a non-Activity
     * context raises ClassCastException, which is printed and leaves the keyboard as it was.
     */
    public static void hideKeyboardFromContext(Context ctx) {
        try {
            Activity act = (Activity) ctx;
            View v = act.getCurrentFocus();
            if (v != null) {
                ((InputMethodManager) act
                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Remote setting wins when it is "1"/"true" or "0"/"false"; otherwise the built-in default applies.
    public static boolean isCaptchaVerificationEnabled() {
        boolean result = false;
        String captchaVerificationEnable = AppPrefs.getString(AppClass.getAppContext(), "is_captcha_verification_enable");
        // Both tests ignore case: a stored "TRUE" gives true and "False" gives false, while "yes"
        // or a missing key falls through to the build default.
        if (captchaVerificationEnable != null && (captchaVerificationEnable.equalsIgnoreCase("1") || captchaVerificationEnable.equalsIgnoreCase("true"))) {
            result = true;
        } else if (captchaVerificationEnable != null && (captchaVerificationEnable.equalsIgnoreCase("0") || captchaVerificationEnable.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.captchaVerificationEnabled;
        }
        return result;
    }


    /**
     * Same tri-state rule as isCaptchaVerificationEnabled, keyed on is_cuckoo_enable with
     * AppFlags.cuckooEnabled as the fallback.
     */
    public static boolean isCuckooEnabled() {
        boolean result = false;
        String cuckooEnable = AppPrefs.getString(AppClass.getAppContext(), "is_cuckoo_enable");
        if (cuckooEnable != null && (cuckooEnable.equalsIgnoreCase("1") || cuckooEnable.equalsIgnoreCase("true"))) {
            result = true;
        } else if (cuckooEnable != null && (cuckooEnable.equalsIgnoreCase("0") || cuckooEnable.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.cuckooEnabled;
        }
        return result;
    }

    /**
     * Same tri-state rule, keyed on demographics_form_cancelable with
     * AppFlags.demographicsFormCancelable as the fallback.
     */
    public static boolean isDemographicsCancelable() {
        boolean result = false;
        String demogCancel = AppPrefs.getString(AppClass.getAppContext(), "demographics_form_cancelable");
        if (demogCancel != null && (demogCancel.equalsIgnoreCase("1") || demogCancel.equalsIgnoreCase("true"))) {
            result = true;
        } else if (demogCancel != null && (demogCancel.equalsIgnoreCase("0") || demogCancel.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.demographicsFormCancelable;
        }
        return result;
    }

    /**
     * Same tri-state rule, keyed on demographics_is_active with AppFlags.demographicsActive as the
     * fallback.
     */
    public static boolean isDemographicsActive() {
        boolean result = false;
        String demogActive = AppPrefs.getString(AppClass.getAppContext(), "demographics_is_active");
        if (demogActive != null && (demogActive.equalsIgnoreCase("1") || demogActive.equalsIgnoreCase("true"))) {
            result = true;
        } else if (demogActive != null && (demogActive.equalsIgnoreCase("0") || demogActive.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.demographicsActive;
        }
        return result;
    }

    /**
     * Same tri-state rule, keyed on is_getaways_enable with AppFlags.getawaysEnabled as the
     * fallback.
     */
    public static boolean isGetawaysEnabled() {
        boolean result = false;
        String getawaysEnbl = AppPrefs.getString(AppClass.getAppContext(), "is_getaways_enable");
        if (getawaysEnbl != null && (getawaysEnbl.equalsIgnoreCase("1") || getawaysEnbl.equalsIgnoreCase("true"))) {
            result = true;
        } else if (getawaysEnbl != null && (getawaysEnbl.equalsIgnoreCase("0") || getawaysEnbl.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.getawaysEnabled;
        }
        return result;
    }

    /**
     * Same tri-state rule, keyed on is_live_chat_enabled. getChatParams and getHelpLabel both
     * depend on it, and every call reads the preference again, so a changed setting takes effect
     * on the next call.
     */
    public static boolean isLiveChatEnabled() {
        boolean result = false;
        String liveChatEnbl = AppPrefs.getString(AppClass.getAppContext(), "is_live_chat_enabled");
        if (liveChatEnbl != null && (liveChatEnbl.equalsIgnoreCase("1") || liveChatEnbl.equalsIgnoreCase("true"))) {
            result = true;
        } else if (liveChatEnbl != null && (liveChatEnbl.equalsIgnoreCase("0") || liveChatEnbl.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.liveChatEnabled;
        }
        return result;
    }

    /**
     * Same tri-state rule, keyed on is_ssl_pining_enable with AppFlags.sslPinningEnabled as the
     * fallback.
     */
    public static boolean isSslPinningEnabled() {
        boolean result = false;
        String sslPinningEnbl = AppPrefs.getString(AppClass.getAppContext(), "is_ssl_pining_enable");
        if (sslPinningEnbl != null && (sslPinningEnbl.equalsIgnoreCase("1") || sslPinningEnbl.equalsIgnoreCase("true"))) {
            result = true;
        } else if (sslPinningEnbl != null && (sslPinningEnbl.equalsIgnoreCase("0") || sslPinningEnbl.equalsIgnoreCase("false"))) {
            result = false;
        } else {
            result = AppFlags.sslPinningEnabled;
        }
        return result;
    }

    /**
     * Does nothing when either the URL or the view is null. The shared ImageLoader must already be
     * initialized before this call; it loads asynchronously and draws the result with the circle
     * displayer.
     */
    public static void displayImage(ImageView imageView, String imageUrl) {
        if (imageUrl != null && imageView != null) {

            if (imageOptions == null) {

                // Caches on disk and in memory, keeps the image at its decoded size, decodes to
                // RGB_565 (two bytes per pixel instead of four for ARGB_8888) and honours EXIF
                // orientation.
                imageOptions = new DisplayImageOptions.Builder()
                        .delayBeforeLoading(0)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .displayer(new CircleBitmapDisplayer(500)).build();

            }
            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);
        }
    }

    /**
     * loadImageSync blocks until the image is loaded, so this belongs off the main thread; a null
     * URL returns null without loading anything.
     */
    public static Bitmap loadBitmap(String imageUrl) {
        if (imageUrl != null) {
            // Builds the shared options here too, so whichever of this method and displayImage
            // runs first creates them.
            if (imageOptions == null) {

                imageOptions = new DisplayImageOptions.Builder()
                        .delayBeforeLoading(0)
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .considerExifParams(true)
                        .displayer(new CircleBitmapDisplayer(500)).build();

            }
            // A bitmap loaded for itself has no view to show it in, which the circle displayer
            // refuses: it is left out here.
            return ImageLoader.getInstance().loadImageSync(imageUrl, new DisplayImageOptions.Builder()
                    .cloneFrom(imageOptions).displayer(new SimpleBitmapDisplayer()).build());
        }
        return null;
    }

    /**
     * The logout event is tracked with the location name read before clearLoginData runs, and all
     * stored state is wiped before the delayed return to the landing screen.
     */
    public static void logout(final Activity activity) {

        AnalyticsEventJsonHandler.logEvent(activity, "Preferences", "logout_click", false, null);
        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - logout", "App Logout");

        // Local data is cleared in this order: branch info, the database (started on a TaskThread
        // that this method does not wait for), login data, then WebView storage.
        AppPrefs.putString2(activity, "branch_info_json", null);
        clearLocalDatabase();
        SessionPrefs.clearLoginData(AppClass.getAppContext());
        clearWebStorage();

        // The push token is fetched and sent to be unregistered; any exception and every callback
        // result are ignored, so logout continues even if unregistering fails.
        final String token = FirebaseInstanceId.getInstance().getToken();
        try {
            EngagementSdk.getInstance().unregisterToken(token,
                    new EngagementCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onError(String s) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
        }

        SettingsPrefs.setBoolean("show_purchase_history", false);
        SettingsPrefs.setBoolean("show_cart_button", false);

        // After 2 seconds on the calling thread's Looper, and only if the activity is still there
        // and not finishing, it reports RESULT_OK to its caller, opens the landing screen and
        // finishes itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    activity.setResult(Activity.RESULT_OK);
                    openLanding(activity);
                    activity.finish();
                }
            }
        }, 2000L);
    }

    /**
     * Same sequence as logout for callers that hold only a Context. Data is cleared regardless of
     * the context type, but the landing screen opens only when the context is an Activity that is
     * not finishing.
     */
    public static void logoutFromContext(final Context ctx) {

        AnalyticsEventJsonHandler.logEvent(ctx, "Preferences", "logout_click", false, null);
        AnalyticsTracker.trackEvent(SessionPrefs.getLocationName(AppClass.getAppContext()) + " - logout", "App Logout");

        AppPrefs.putString2(ctx, "branch_info_json", null);
        clearLocalDatabase();
        SessionPrefs.clearLoginData(AppClass.getAppContext());
        clearWebStorage();

        final String gcmToken = FirebaseInstanceId.getInstance().getToken();
        try {
            EngagementSdk.getInstance().unregisterToken(gcmToken,
                    new EngagementCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {

                        }

                        @Override
                        public void onError(String s) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {

        }

        SettingsPrefs.setBoolean("show_purchase_history", false);
        SettingsPrefs.setBoolean("show_cart_button", false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ctx != null &&
                        (ctx instanceof Activity) &&
                        !((Activity) ctx).isFinishing()) {
                    ((Activity) ctx).setResult(Activity.RESULT_OK);
                    openLanding(ctx);
                    ((Activity) ctx).finish();
                }
            }
        }, 2000L);
    }

    /**
     * Deletes all Web Storage data held for WebViews in this app; failures are printed and ignored
     * so that logout can go on.
     */
    public static void clearWebStorage() {
        try {
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Waits 2 seconds on the calling thread's Handler, then registers the user with the engagement
     * SDK and updates the AppboyHelper user.
     */
    public static void registerHermesUser() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The username is the first and last name joined with no space, then a hyphen
                    // and the user id, with any missing value read as empty: "Ann", "Lee" and "42"
                    // give "AnnLee-42", and with no last name the result is "Ann-42".
                    EngagementSdk
                            .getInstance()
                            .registerUser(SessionPrefs.buildChatUserConfig(AppClass.getAppContext()),
                                    new JSONObject()
                                            .put("user_data",
                                                    new JSONObject().put("username", SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_first_name", "") +
                                                            SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_last_name", "")
                                                            + "-" +
                                                            SessionPrefs.getStoredStringOrDefault(AppClass.getAppContext(), "user_id", ""))),
                                    new EngagementCallback() {
                                        @Override
                                        public void onSuccess(JSONObject jsonObject) {
                                            Logger.logVerbose("registerHermesUser : onCompleted : " + JSONObjectInstrumentation.toString(jsonObject));
                                            // The push token is registered only after the user
                                            // registration succeeds; an error is only logged.
                                            new TokenRegistrar(AppClass.getAppContext()).start();
                                        }

                                        @Override
                                        public void onError(String s) {
                                            Logger.logVerbose("registerHermesUser : onError : " + s);
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // As in updateHermesUser, this runs once the register call returns, whatever its
                // outcome.
                AppboyHelper.updateCurrentUser(false);
            }
        }, 2000L);
    }

    /**
     * The clearing runs in the TaskThread's onPrepare: it wipes the database, then the
     * ModelFilterSelectionItem table, before calling the base onPrepare. No task data is needed,
     * so null is passed.
     */
    private static void clearLocalDatabase() {

        TaskThread clearTask = new TaskThread(AppClass.getAppContext(), null, new TaskCallbacks() {

            @Override
            public void onPrepare(Context mContext, Object data) {
                EntertainerDatabaseHandler.clearDatabase(mContext);
                EntertainerDatabaseHandler.clearTable(ModelFilterSelectionItem.class);
                super.onPrepare(mContext, data);
            }

            @Override
            public void onDone(Context mContext) {
                super.onDone(mContext);
            }
        });
        clearTask.start();
    }

    /**
     * Same pattern as broadcastSmilesUpdate, with action hcvm_update_saving_intent.
     */
    public static void broadcastSavingUpdate(Context context) {
        Intent intent = new Intent("hcvm_update_saving_intent");
        LocalBroadcastManager base = LocalBroadcastManager.getInstance(context);
        base.sendBroadcast(intent);
    }

}
