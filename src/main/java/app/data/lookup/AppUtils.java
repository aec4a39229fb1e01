/*
 * Gathers static helpers that the app's screens call for prompts and dialogs, color parsing, image
 * loading, opening the help-desk chat or store page, and broadcasts. Several helpers use the
 * activity held by EngagementSdk and return silently when it is missing or finishing, so they can
 * be called from network callbacks that have no screen reference. Stored state is read from keyed
 * strings in SessionPrefs and AppPrefs. The two image option sets are built once and shared across
 * calls. Dialog helpers catch window token errors, so a call made while an activity is closing
 * does not crash.
 */
package app.data.lookup;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.CLibController;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import java.util.Calendar;
import java.util.List;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ConfirmationDialog;
import app.dialog.DemographicsDialog;
import app.dialog.MessageDialog;
import app.dialog.RateEntertainerDialog;
import analytics.AesCrypto;
import analytics.ApiClient;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import chat.ChatConfigBuilder;
import engagement.EngagementSdk;

public class AppUtils {

    /**
     * Built on the first loadArgbImage call and reused by every later one.
     */
    private static DisplayImageOptions optionsArgb;
    /**
     * Built on the first loadRgbImage call and reused by every later one.
     */
    private static DisplayImageOptions optionsRgb;

    /**
     * Shows the rating dialog only when all of these hold: neither preference store says the user
     * has rated, no rating dialog is already showing, and at least two whole days have passed
     * since the stored timestamp. With no timestamp stored, it records the current time and shows
     * nothing.
     */
    public static void promptForRating(Activity activity) {
        try {
            if(activity != null && !activity.isFinishing()) {
                // Boolean.valueOf returns false for null or for any text other than "true", so a
                // missing key counts as not rated.
                Boolean isUserRated = Boolean.valueOf(SessionPrefs.getStoredString(activity, "is_user_rated"));

                // The session store is checked first, and the app-wide store only when the session
                // one says not rated.
                if(!isUserRated) {
                    isUserRated = Boolean.valueOf(AppPrefs.getString(activity, "is_user_rated"));
                }

                if (!RateEntertainerDialog.isNotShowing()) {
                    return;
                }

                if (!isUserRated) {

                    String lastDate = AppPrefs.getString(activity, "last_date_time");

                    // A stored value that is not a number throws NumberFormatException here, and
                    // the outer catch swallows it.
                    if (lastDate != null && Long.valueOf(AppPrefs.getString(activity, "last_date_time")) != 0) {

                        long date = Long.valueOf(AppPrefs.getString(activity, "last_date_time"));
                        long todayInMillis = Calendar.getInstance().getTimeInMillis();
                        // Integer division counts whole days. A gap of 3 days gives 259200000 /
                        // 86400000 = 3 and shows the dialog, while 47 hours gives 1 and does not.
                        long daysBetween = (todayInMillis - date) / 86400000L;

                        if (daysBetween >= 2) {
                            RateEntertainerDialog.showDialog(activity);
                        }

                    } else {
                        // Starts the two-day clock on the first call, so the dialog can only
                        // appear on a later call.
                        AppPrefs.putString2(activity, "last_date_time", "" + Calendar.getInstance().getTimeInMillis());
                    }
                }

            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for null input; otherwise it returns whatever CategoryCache maps the value to.
     */
    public static String decodeValue(String value) {

        if(value == null) {
            return null;
        }

        return CategoryCache.getAnalyticsCategory(value);
    }

    /**
     * Asks the package manager for every MAIN/LAUNCHER activity on the device and returns the
     * first one whose package matches this app. Returns null when none matches or when the query
     * throws.
     */
    private static String getLauncherActivityName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
            for(ResolveInfo resolveInfo : resolveInfoList) {
                if(resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName()))
                    return resolveInfo.activityInfo.name;
            }
        } catch (RuntimeException re) {
            //Catch any exceptions like Security Exception or Runtime exception and return null
        }
        return null;
    }

    /**
     * Accepts a color with or without the leading hash, so "ff0000" becomes "#ff0000" and parses
     * to opaque red. Null or unparsable text returns 0, which is fully transparent.
     */
    public static int parseHexColor(String color) {
        int colorValue = 0;

        if (color != null) {

            try {

                // Only a string with no hash at all gets the prefix; a hash elsewhere leaves the
                // string unchanged and makes parseColor throw.
                if(!color.contains("#")) {
                    color = "#" + color;
                }

                colorValue = Color.parseColor(color);

            } catch (Exception ex) {

                ex.printStackTrace();

            }
        }

        return colorValue;
    }

    /**
     * Parses the same way as parseHexColor, but null or unparsable input yields defaultColorValue
     * instead of 0.
     */
    public static int parseHexColorOrDefault(String color, int defaultColorValue) {
        int colorValue = defaultColorValue;

        if (color != null) {

            try {

                if(!color.contains("#")) {
                    color = "#" + color;
                }

                colorValue = Color.parseColor(color);

            } catch (Exception ex) {

                ex.printStackTrace();

            }
        }

        return colorValue;
    }

    /**
     * Shows a non-cancelable message only for SSL failures of requests to the app's own API base
     * URL, on the activity held by EngagementSdk. The dialog's finish action sends the user to the
     * store page.
     */
    public static void showSslErrorDialog(VolleyError error, String url) {

        // Empty URLs and requests to other hosts return here, so SSL errors from third-party hosts
        // never show the dialog.
        if(url == null || url.equalsIgnoreCase("") || !url.startsWith(ApiUrls.getBaseUrl())) {
            return;
        }

        // Only a direct SSLException cause counts; other Volley errors, including those without a
        // cause, are ignored.
        if(error == null || error.getCause() == null
                || !(error.getCause() instanceof SSLException)) {
            return;
        }

        // The dialog needs a live activity window, so nothing is shown when there is no held
        // activity or it is finishing.
        if(EngagementSdk.getInstance()==null || EngagementSdk.getInstance().getActivityRef() == null
                    || EngagementSdk.getInstance().getActivity().isFinishing()) {
            return;
        }

        MessageDialog dialog = new MessageDialog(EngagementSdk.getInstance().getActivity(),
                AppClass.getInstance().getResources().getString(R.string.msg_ssl_exception),
                AppClass.getInstance().getResources().getDrawable(R.drawable.shape_red_rounded),
                new MessageDialog.FinishListener() {
                    @Override
                    public void onFinish() {
                        AppUtils.openPlayStore();
                    }
                });


        // Both flags block dismissal by back or outside taps, so the only way out runs the finish
        // listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.display();

    }

    /**
     * Returns true when it shows the demographics dialog, so the caller can skip its own flow.
     * That happens only if the feature is active, the stored updated flag is exactly "0", and the
     * given type is a configured demographics location.
     */
    public static boolean showPromptDialog(Context ctx, String type, ActionCallback callback) {

        if(AppHelper.isDemographicsActive() && SessionPrefs.getDemographicsUpdated(AppClass.getInstance()).equals("0") && AppHelper.isDemographicsLocation(type)) {
            final Dialog dialog = new DemographicsDialog(ctx, callback);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return true;
        }

        return false;
    }

    public static boolean isHttpUrl(String url) {
        url = url.toLowerCase();
        return url.startsWith("http");
    }

    /**
     * If no location id is stored for the current user, opens the location picker and returns
     * false so the caller can stop.
     */
    public static boolean checkLocationSelected(Activity context) {
        String locationId = SessionPrefs.getStoredString(context, "location_" + SessionPrefs.getUserId(context));
        if(locationId == null) {
            AppHelper.openLocationSelection(context);
            return false;
        }
        return true;
    }

    /**
     * Loads the image through a circle displayer with full 32-bit ARGB pixels, keeping
     * transparency. A null uri or view is ignored.
     */
    public static void loadArgbImage(final ImageView niv, String uri) {

        if(uri == null || niv == null) {
            return;
        }

        // Because creation is lazy, the options are fixed by whichever call comes first.
        if(optionsArgb == null) {
            optionsArgb = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer(500))
                    .build();
        }

        ImageLoader.getInstance().displayImage(uri, niv,optionsArgb);
    }

    /**
     * Works like loadArgbImage but decodes to RGB_565, which uses two bytes per pixel and drops
     * the alpha channel.
     */
    public static void loadRgbImage(final ImageView niv, String uri) {

        if(uri == null || niv == null) {
            return;
        }

        if(optionsRgb == null) {
            optionsRgb = new DisplayImageOptions.Builder()
                    .delayBeforeLoading(0)
                    .cacheOnDisk(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new CircleBitmapDisplayer(500))
                    .build();
        }

        ImageLoader.getInstance().displayImage(uri, niv,optionsRgb);
    }

    /**
     * Configures and launches the help-desk chat with production endpoints, the current user id,
     * and the session token encrypted and made URL-safe under "__t". Every query parameter of data
     * is then copied into the chat params after "__t", so data must not be null.
     */
    public static void openHelpDesk(Activity context, Uri data) {
        ChatConfigBuilder config = new ChatConfigBuilder();
        config.setBaseUrl(CLibController.getInstance().getBaseUrlCuckoo("production"));
        config.setApiKey(CLibController.getInstance().getCuckooApiKey("production"));
        config.setUserId(SessionPrefs.getUserId(AppClass.getInstance()));
        config.addParam("__t", ApiClient.toUrlSafe(AesCrypto.getInstance().encrypt(SessionPrefs.getSessionToken(context))));
        config.setCloseEnabled(true);
        config.setCloseText(context.getString(R.string.close));
        // The loop copies nothing when the URI has no query, so this guard only skips an empty or
        // absent set of names.
        if (data.getQueryParameterNames() != null && !data.getQueryParameterNames().isEmpty()) {
            for (String key : data.getQueryParameterNames()) {
                config.addParam(key, data.getQueryParameter(key));
            }
        }
        config.setLogo(R.drawable.mob_entertainer_horizontal_logo);
        config.setToolbarColor("#000000");
        config.setTitleColor("#ffffff");
        config.launch(context, config);
    }

    /**
     * Shows the demographics prompt for the fixed type "getaways" with callbacks that do nothing,
     * and discards whether it was shown.
     */
    public static void showGetawaysDialog(final Activity activity, final String type) {
        showPromptDialog(activity, "getaways", new ActionCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Opens the app's store listing through the activity held by EngagementSdk, and does nothing
     * when that activity is missing or finishing.
     */
    public static void openPlayStore(){

        if(EngagementSdk.getInstance() ==null || EngagementSdk.getInstance().getActivityRef() == null
                || EngagementSdk.getInstance().getActivity().isFinishing()) {
            return;
        }

        final String appPackageName =  AppClass.getInstance().getPackageName();
        try {
            // Tries the market scheme first, which an installed store app handles.
            EngagementSdk.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // If no app handles the market scheme, the same listing opens as a web URL instead.
            EngagementSdk.getInstance().getActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process for
     * "hcvm_refresh_home" receive it.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent refreashIntent = new Intent("hcvm_refresh_home");
        LocalBroadcastManager.getInstance(context).sendBroadcast(refreashIntent);
    }

    /**
     * Sends the badge count as a system-wide broadcast naming this package and its launcher
     * activity. Nothing is sent if no launcher activity can be resolved.
     */
    public static void updateBadgeCount(Context context, int count){
        String launcherClassName = getLauncherActivityName(context);
        if(launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /**
     * Shows a confirmation dialog built from the "title" and "message" extras. The title defaults
     * to an empty string, and without a message no dialog appears.
     */
    public static void showMessageFromIntent(Activity activity, Intent intent) {

        if(activity == null || activity.isFinishing()) {
            return;
        }

        if(intent == null || intent.getExtras() == null) {
            return;
        }

        String title = "";
        String message = null;

        if(intent.getExtras().containsKey("title")) {
            title = intent.getExtras().getString("title");
        }

        if(intent.getExtras().containsKey("message")) {
            message = intent.getExtras().getString("message");
        }

        if(message != null) {
            // A BadTokenException from a window that has already gone away is caught here so the
            // caller does not crash.
            try {
                Dialog dialog = new ConfirmationDialog(activity, message, title);
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * mutate gives this drawable its own state, so tinting it does not change other drawables
     * loaded from the same resource. SRC_ATOP paints the color only where the drawable is opaque.
     */
    public static void tintDrawable(Drawable drawable, int color) {

        if(drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

    }

    /**
     * Waits 8000 ms on a Handler bound to the calling thread's looper, so it must be called from a
     * thread that has one, such as the main thread. It then sends the company properties, plus the
     * location id and name when a location is stored, to AppHelper.
     */
    public static void sendLocationInfo(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    String locationId = SessionPrefs.getStoredString(AppClass.getInstance(), "location_" + SessionPrefs.getUserId(AppClass.getInstance()));
                    JSONObject properties = new JSONObject();
                    // The id is read once to decide whether to add both location fields; each
                    // value is then re-read with "" as the default.
                    if(locationId!=null)
                    properties.put("selected_location_id",SessionPrefs.getStoredStringOrDefault(AppClass.getInstance(),"location_"+SessionPrefs.getUserId(AppClass.getInstance()),""));
                    properties.put("wlcompany", "hcvm");
                    properties.put("company_name", "hcvm");
                    if(locationId!=null)
                        properties.put("selected_location_name",SessionPrefs.getStoredStringOrDefault(AppClass.getInstance(),"loc_name_"+SessionPrefs.getUserId(AppClass.getInstance()),""));
                    AppHelper.updateHermesUser(properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 8000);

    }
}
