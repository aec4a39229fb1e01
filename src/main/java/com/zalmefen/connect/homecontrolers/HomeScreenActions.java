/*
 * Carries out actions for a home screen activity: getting and storing a location fix, asking for
 * location permission, turning deeplinks into cart links or into social, getaway and VIP key
 * flows, registering the push token, and opening web and info dialogs. The location flow runs
 * requestLocationPermission, then onPermissionResult with request code 1, then
 * requestLocationIfGranted, requestLocation and handleLocation. Each requestLocation call can
 * reach handleLocation up to three times: from the last known fix, from one fused update and from
 * one network-provider update. The dialog, location manager and fused client fields carry state
 * between these calls. The network listener and the VIP key callbacks check isFinishing before
 * touching the activity.
 */
package com.zalmefen.connect.homecontrolers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmefen.connect.analyticshandlers.AnalyticsEventJsonHandler;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.models.ModelGetAwayDeeplinkInfo;
import com.zalmefen.connect.tutorials.ActivityTutorial;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.SettingsPrefs;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.connect.utils.TaskCallbacks;
import com.zalmefen.connect.utils.TaskThread;
import com.zalmefen.connect.utils.ProfileFetchThread;
import com.zalmefen.hcvmentertainer.AppClass;
import com.zalmefen.hcvmentertainer.R;

import app.data.lookup.ActionCallback;
import app.data.lookup.ApiUrls;
import app.data.lookup.AppHelper;
import app.data.lookup.AppUtils;
import app.data.lookup.SessionPrefs;

import analytics.ApiCallback;
import analytics.ApiRequests;
import com.zalmefen.connect.utils.NetworkUtils;

import app.dialog.ConfirmationDialog;
import app.dialog.GpsSettingsDialog;
import app.dialog.LocationPermissionDialog;
import app.dialog.MessageDialog;
import app.dialog.RateEntertainerDialog;
import app.dialog.WebPopupDialog;

import app.accountinfo.AccountInformationDialog;
import app.accountinfo.VipKeyDialog;
import app.accountinfo.InfoDialog;

import appboy.AppboyHelper;
import engagement.ServerTokenRegistrar;
import callbacks.EngagementCallback;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class HomeScreenActions {

    /**
     * A single GPS settings dialog, created on the first prompt and dismissed by handleLocation
     * once a fix arrives.
     */
    private GpsSettingsDialog locationDialog;
    /**
     * Created lazily in requestLocation. showLocationPrompt does nothing while it is null, so the
     * prompt cannot appear before requestLocation has run.
     */
    private LocationManager locationManager;
    /**
     * Replaced on every requestLocation call. The fused callback reads this field, not a captured
     * copy, when it unregisters itself.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * The last VIP key dialog opened by showPromptDialog, kept so that a showing one can be
     * dismissed before it is replaced.
     */
    private VipKeyDialog promptDialog;

    private Activity activity;

    HomeScreenActions(Activity activity) {
        this.activity = activity;
    }

    public void onScreenShown() {

    }

    void onScreenHidden() {

    }

    /**
     * Its only caller, requestLocationIfGranted, checks ACCESS_FINE_LOCATION first, which is why
     * the MissingPermission lint check is suppressed here.
     */
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        if (fusedLocationClient != null) {
            // A listener bound to the activity is dropped when the activity stops. A null last
            // location still reaches handleLocation, which then takes the GPS prompt path.
            fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    handleLocation(location);
                }
            });

            LocationRequest locationRequest = LocationRequest.create();
            // An interval of 0 asks for a fix as soon as possible. The callback removes itself
            // after its first result, so this acts as a single update.
            locationRequest.setInterval(0);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

            // Results are delivered on the calling thread's Looper, so this must run on a thread
            // that has one, such as the main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (fusedLocationClient != null) {
                        fusedLocationClient.removeLocationUpdates(this);
                    }

                    // A result without a last location stores nothing and shows no prompt.
                    if(null != locationResult && null != locationResult.getLastLocation()) {
                        Location location = locationResult.getLastLocation();
                        handleLocation(location);
                    }

                }
            }, Looper.myLooper());
        }

        if (locationManager == null) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        }

        // The network provider is a second, independent one-shot source and is registered only
        // when enabled; 0, 0 sets no minimum time or distance between updates.
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, createNetworkListener());
        }
    }

    private void handleLocation(Location location) {
        if (null != location) {
            // Any exception from storing or broadcasting is swallowed here.
            try {
                Logger.logDebug("Location","Entertainer GPS");
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // The previous latitude is read before it is overwritten. If none was stored, or
                // it was "0", this is the first fix and the outlets broadcast fires. Example: with
                // "0" stored, a fix at 25.2 stores "25.2" and broadcasts; the next fix finds
                // "25.2" and does not broadcast.
                String latitudeString = AppPrefs.getLatitude(AppClass.getAppContext());
                AppPrefs.setLatitude(AppClass.getAppContext(), "" + latitude);
                AppPrefs.setLongitude(AppClass.getAppContext(), "" + longitude);
                AppboyHelper.updateLocation();
                if (null == latitudeString || latitudeString.equals("0")) {
                    Intent outletIntent = new Intent("com.zalmefen.hcvmentertainer.outlets");
                    activity.sendBroadcast(outletIntent);
                }
                // A fix has arrived, so any open GPS settings prompt is closed.
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }
            } catch (Exception e) {
            }
        } else {
            // A null location, for example from getLastLocation with no cached fix, leads to the
            // GPS settings prompt.
            showLocationPrompt();
        }
    }

    private void showLocationPrompt() {
        try {
            // The prompt appears only when the GPS setting flag is "0" and the network provider is
            // off.
            if (SettingsPrefs.getGpsSettingFlag().equals("0")) {
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // One dialog instance is reused: later calls cancel it and show it again
                    // instead of stacking new dialogs.
                    if (locationDialog == null) {
                        locationDialog = new GpsSettingsDialog(activity);
                        locationDialog.show();
                    } else {
                        locationDialog.cancel();
                        locationDialog.show();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private LocationListener createNetworkListener() {
        return new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            // The listener unregisters itself on the first fix. It skips handling once the
            // activity is finishing, so no dialog work targets a closing window.
            @Override
            public void onLocationChanged(Location location) {
                if (locationManager != null) {
                    locationManager.removeUpdates(this);
                }
                if (activity != null && !activity.isFinishing()) {
                    handleLocation(location);
                }

            }
        };
    }

    /**
     * If the app is not installed, getPackageInfo throws NameNotFoundException; if nothing handles
     * the fb page URI, startActivity throws ActivityNotFoundException. Both cases land in the
     * catch, which opens the same page id in an in-app web dialog.
     */
    private void openFacebook(String title, String id) {
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    String.format(Locale.ENGLISH, "fb://page/%s", id))));
        } catch (Exception e) {
            WebPopupDialog webPopupDialog = new WebPopupDialog(activity);
            webPopupDialog.setHeaderText(activity.getResources().getString(R.string.app_name));
            webPopupDialog.loadPage(
                    Uri.parse(String.format(Locale.ENGLISH,
                            "https://www.facebook.com/%s", id)).toString());
            webPopupDialog.show();
        }
    }

    private void openInstagram(String id) {
        try {
            // getLaunchIntentForPackage returns null when the app is absent. The next line then
            // throws NullPointerException, and the catch opens the web profile instead.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            intent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
            intent.setData(Uri.parse(String.format(Locale.ENGLISH, "http://instagram.com/_u/%s", id)));
            activity.startActivity(intent);

        } catch (Exception e) {
            WebPopupDialog webPopupDialog = new WebPopupDialog(activity);
            webPopupDialog.setHeaderText(activity.getResources().getString(R.string.app_name));
            webPopupDialog.loadPage(Uri.parse(String.format(Locale.ENGLISH, "https://instagram.com/%s", id)).toString());
            webPopupDialog.show();
        }
    }

    private void openTwitter(String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(Locale.ENGLISH,
                            "twitter://user?screen_name=%s", id)));
            // Naming an explicit activity makes startActivity throw ActivityNotFoundException when
            // the app is missing, which leads to the web fallback.
            intent.setClassName("com.twitter.android", "com.twitter.android.ProfileActivity");
            activity.startActivity(intent);

        } catch (Exception e) {
            WebPopupDialog webPopupDialog = new WebPopupDialog(activity);
            webPopupDialog.setHeaderText(activity.getResources().getString(R.string.app_name));
            webPopupDialog.loadPage(Uri.parse(String.format(Locale.ENGLISH,
                    "https://twitter.com/%s", id)).toString());
            webPopupDialog.show();
        }
    }

    private void requestLocationPermission() {
        // Request code 1 must match the check in onPermissionResult; otherwise the result is
        // ignored.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    private void showPromptDialog(String deeplink) {
        // Both branches build a fresh dialog, and the first also dismisses the showing one so that
        // two never stack.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog = new VipKeyDialog(activity, deeplink);
            promptDialog.show();
        } else {
            promptDialog = new VipKeyDialog(activity, deeplink);
            promptDialog.show();
        }
    }

    void showHelp() {
        try {
            WebPopupDialog webViewDialog = new WebPopupDialog(activity);
            webViewDialog.setHeaderText(AppHelper.getHelpLabel());
            webViewDialog.loadPage(ApiUrls.getFaqsUrl());
            webViewDialog.show();

            // showRulesOfUse and showEndUserLicence log this same "Help"/"Open" event.
            AnalyticsEventJsonHandler.logEvent(activity, "Help", "Open", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showAboutDialog() {
        try {
            AccountInformationDialog dialog = new AccountInformationDialog(activity);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dispatchIntent(Intent intent) {
        AppUtils.showMessageFromIntent(activity, intent);
    }

    void showInfoDialog() {
        InfoDialog dialog = new InfoDialog(activity);
        dialog.show();
    }

    void showRulesOfUse() {
        try {
            WebPopupDialog webViewDialog = new WebPopupDialog(activity);
            webViewDialog.setHeaderText(activity.getResources().getString(R.string.rules_of_use));
            webViewDialog.loadPage(ApiUrls.getRulesOfUseUrl());
            webViewDialog.show();

            AnalyticsEventJsonHandler.logEvent(activity, "Help", "Open", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void checkVipAndShow(final String deeplink) {
        if (deeplink != null) {
            // A null deeplink does nothing. When this call returns true, the VIP key dialog is
            // left to its onSuccess or onClose callback, both of which open it; when it returns
            // false, the dialog opens at once.
            boolean isShowVipKeyPrompt = AppUtils.showPromptDialog(activity, "vip_key", new ActionCallback() {
                @Override
                public void onSuccess() {
                    showPromptDialog(deeplink);
                }

                @Override
                public void onClose() {
                    showPromptDialog(deeplink);
                }
            });

            if (!isShowVipKeyPrompt) {
                showPromptDialog(deeplink);
            }
        }
    }

    void requestLocationIfGranted() {
        // Guards requestLocation, which assumes the permission is already held.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    protected void validateVipKey(String deeplink) {
        // Posts the stored email together with the deeplink; every callback that acts first checks
        // that the activity is still alive.
        final String email = SessionPrefs.getEmail(activity);
        ApiRequests.postEmailActivation(activity, email, deeplink, true, new ApiCallback() {
            @Override
            public void requestStarted() {

            }

            @Override
            public void requestCompleted(String response) {
                if (activity != null && !activity.isFinishing()) {
                    if (response != null) {
                        Logger.logEvent("API_RESPONSE", "API_RESPONSE : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The success path needs success set to true, a data object and a
                            // validation_status string. "true" refreshes the profile, broadcasts
                            // an outlets reload and shows the server message, whose confirm button
                            // opens the all-offers deeplink; "false" shows the message alone. A
                            // missing key throws JSONException, which is printed and skipped.
                            if (jsonObject.getBoolean("success")) {
                                if (jsonObject.has("data")) {
                                    JSONObject jsonData = jsonObject.getJSONObject("data");
                                    String validationStatus = jsonData.getString("validation_status");
                                    if (validationStatus != null && validationStatus.equals("true")) {
                                        // The profile fetch gets the application context, not the
                                        // activity.
                                        new ProfileFetchThread(AppClass.getAppContext(),null).start();
                                        Intent outletIntent = new Intent("com.zalmefen.hcvmentertainer.outlets");
                                        activity.sendBroadcast(outletIntent);
                                        if (jsonObject.getString("message") != null) {
                                            new ConfirmationDialog(activity, jsonObject.getString("message"), "", new ConfirmationDialog.OnConfirmListener() {
                                                @Override
                                                public void onConfirm() {
                                                    try {
                                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "%s://%s",
                                                                activity.getResources().getString(R.string.app_scheme),
                                                                activity.getResources().getString(R.string.alloffers_deeplink)))));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }).show();
                                        }
                                    } else if (validationStatus != null && validationStatus.equals("false")) {
                                        new MessageDialog(activity, jsonObject.getString("message")).show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // After any completed response, null included, the pending VIP key is cleared,
                    // but only when the network reports available; otherwise it stays stored.
                    if(NetworkUtils.isNetworkAvailable(activity)) {
                        SessionPrefs.putStoredString(AppClass.getAppContext(), "DEEPLINK_VIP_KEY", null);
                    }
                }

            }

            @Override
            public void requestEndedWithErrorResponce(ModelErrorResponce responce) {
                if (activity != null && !activity.isFinishing()) {
                    if (responce != null) {
                        // Error responses show the server message and clear the stored key under
                        // the same network condition.
                        new MessageDialog(activity, responce.getMessage()).show();
                    }
                    if(NetworkUtils.isNetworkAvailable(activity)) {
                        SessionPrefs.putStoredString(AppClass.getAppContext(), "DEEPLINK_VIP_KEY", null);
                    }
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {

            }
        });
    }

    void registerPushToken() {
        // The token fetch and registration run in the TaskThread's onPrepare callback. A failure
        // is printed and super.onPrepare still runs.
        TaskThread thread = new TaskThread(activity, new TaskCallbacks() {
            @Override
            public void onPrepare(Context context, Object data) {
                try {
                    // FirebaseInstanceId.getToken returns null until a token exists, and that null
                    // is passed to registerToken unchanged.
                    String token = FirebaseInstanceId.getInstance().getToken();
                    Logger.logVerbose("Token:" + token);
                    ServerTokenRegistrar.registerToken(token, new EngagementCallback() {
                        @Override
                        public void onSuccess(JSONObject responseObject) {
                        }

                        @Override
                        public void onError(String errorMessage) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPrepare(context, data);
            }

            @Override
            public void onDoneWithResult(Context context, Object data) {
                super.onDoneWithResult(context, data);
            }

            @Override
            public void onStarted(Context context) {
                super.onStarted(context);
            }
        });
        thread.start();
    }

    void maybeRequestLocationPermission() {
        /* If Android version is marshmallow or above, Check if user has granted location permissions */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int hasGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

            if (hasGranted == PackageManager.PERMISSION_DENIED) {
                // The explanation dialog appears only while the stored location_permission_dlg
                // value is 0. The system request follows only after the user taps allow in it.
                int displayed = SettingsPrefs.getInt("location_permission_dlg", 0);
                if (displayed == 0) {
                    LocationPermissionDialog dialog = new LocationPermissionDialog(activity, new LocationPermissionDialog.OnPermissionAllowedListener() {
                        @Override
                        public void onAllowed() {
                            requestLocationPermission();
                        }
                    });
                    dialog.show();
                }

            }
        }
    }

    String extractDeeplinkId(Uri data) {
        String param;
        if (data != null) {
            try {
                // Ids are looked up in priority order: the product_id, g_id and m_id query
                // parameters, then the path.
                String id = data.getQueryParameter("product_id");
                param = null;
                if (id == null) {
                    id = data.getQueryParameter("g_id");
                }
                if (id == null) {
                    id = data.getQueryParameter("m_id");
                }
                String couponCode = data.getQueryParameter("coupon_code");
                // getHost is null for a URI without an authority; the resulting
                // NullPointerException is caught and the method returns null.
                boolean isCheckout = data.getHost().equalsIgnoreCase(activity.getResources().getString(R.string.checkout_deeplink));

                // Path fallback: the id defaults to the last segment. With one segment, that
                // segment is the id. With two, the first is the id and the second the coupon code.
                if (id == null) {
                    // Example: path /ABC/SAVE10 with no id parameter gives id ABC and coupon
                    // SAVE10, replacing any coupon_code parameter. /A/B/C gives id C and keeps
                    // coupon_code. No path segments leave id null, so the method returns null.
                    id = data.getLastPathSegment();
                    List<String> paths = data.getPathSegments();
                    if (paths != null) {
                        if (paths.size() == 1) {
                            id = paths.get(0);
                        }
                        if (paths.size() == 2) {
                            id = paths.get(0);
                            couponCode = paths.get(1);
                        }
                    }
                }
                // A checkout host builds a coupon cart link, where couponCode may be null; any
                // other host builds a product cart link from the id alone.
                if (isCheckout && id != null) {
                    param = ApiRequests.buildCouponCartLink(id, couponCode);
                } else if (id != null) {
                    param = ApiRequests.buildProductCartLink(id);
                }
                return param;
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    void handleSocialDeeplink(Uri data) {
        // data must be non-null. Platform fb uses fbid, falling back to the screen parameter as
        // the page id; tw and inst use screen as the handle; any other or missing platform does
        // nothing.
        String platform = data.getQueryParameter("platform");
        String screen = data.getQueryParameter("screen");
        if (platform != null && platform.equals("fb")) {
            String fbId = data.getQueryParameter("fbid");
            if (fbId != null) {
                openFacebook(screen, fbId);
            } else {
                openFacebook(screen, data.getQueryParameter("screen"));
            }
        } else if (platform != null && platform.equals("tw")) {
            openTwitter(screen);
        } else if (platform != null && platform.equals("inst")) {
            openInstagram(screen);
        }
    }

    void handleGetawayDeeplink(final String deeplink) {
        // A travelsdk: deeplink opens the getaways dialog directly; anything else, null included,
        // is resolved through the server first.
        if (null != deeplink && deeplink.startsWith("travelsdk:")) {
            AppUtils.showGetawaysDialog(activity, deeplink);

        } else {
            ApiRequests.loadGetawayDeeplink(deeplink, new ApiCallback() {
                @Override
                public void requestCompleted(Object response) {
                    try {
                        // A response of another type fails the cast and is dropped silently, and a
                        // null at any level of the model stops without action.
                        ModelGetAwayDeeplinkInfo getAwayDeeplinkInfo = (ModelGetAwayDeeplinkInfo) response;
                        if (null != getAwayDeeplinkInfo && null != getAwayDeeplinkInfo.getModelGetAwayInfoData()) {
                            if (null != getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel()) {

                                // The server reply prefers getAwaySdkDeepLink. Only when that is
                                // empty is deepLink used: it goes to the getaways dialog if it
                                // starts with travelsdk:, and to a web popup otherwise.
                                if (TextUtils.isEmpty(getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getGetAwaySdkDeepLink())) {
                                    if (!TextUtils.isEmpty(getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getDeepLink())) {
                                        if (getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getDeepLink().startsWith("travelsdk:")) {
                                            AppUtils.showGetawaysDialog(activity, getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getDeepLink());

                                        } else {
                                            WebPopupDialog webPageDialog = new WebPopupDialog(activity);
                                            if (!TextUtils.isEmpty(getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getDeepLink())) {
                                                webPageDialog.loadPage(getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getDeepLink());
                                                webPageDialog.show();
                                            }
                                        }

                                    }
                                } else {
                                    AppUtils.showGetawaysDialog(activity, getAwayDeeplinkInfo.getModelGetAwayInfoData().getGetawayInfoModel().getGetAwaySdkDeepLink());

                                }
                            }
                        }

                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationIfGranted();
            } else {
                boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION);

                // After a denial, a false rationale flag means the system will no longer show the
                // request, so a message is shown that cannot be cancelled or dismissed by tapping
                // outside.
                if (!shouldShowRequestPermissionRationale) {
                    Spanned messageText;
                    // The flags overload of Html.fromHtml exists from API 24; older versions use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messageText = Html.fromHtml(activity.getResources().getString(R.string.locations_message_rejection), Html.FROM_HTML_MODE_LEGACY);
                    } else {
                        messageText = Html.fromHtml(activity.getResources().getString(R.string.locations_message_rejection));
                    }

                    MessageDialog messageDialog = new MessageDialog(activity, messageText);
                    messageDialog.setCancelable(false);
                    messageDialog.setCanceledOnTouchOutside(false);
                    messageDialog.show();
                }
            }
        }
    }

    void openTutorial() {
        Intent startTutorial = new Intent(activity, ActivityTutorial.class);
        // setFlags replaces any existing flags, and FLAG_ACTIVITY_NO_ANIMATION skips the
        // transition.
        startTutorial.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(startTutorial);
    }

    void showWallet() {
        WebPopupDialog webPageDialog = new WebPopupDialog(activity);
        webPageDialog.setHeaderText(activity.getResources().getString(R.string.wallet));
        // The wallet URL is built from the stored user id and the system language.
        webPageDialog.loadPage(ApiUrls.getWalletUrl(SessionPrefs.getUserId(activity),
                AppPrefs.getSystemLanguage(activity)));
        webPageDialog.show();
    }

    void showSupportDialog() {
        RateEntertainerDialog rateEntertainerDialog = new RateEntertainerDialog(activity);
        rateEntertainerDialog.show();
    }

    void showEndUserLicence() {
        try {
            WebPopupDialog webViewDialog = new WebPopupDialog(activity);
            webViewDialog.setHeaderText(activity.getResources().getString(R.string.end_user_licence));
            webViewDialog.loadPage(ApiUrls.getEulaUrl());
            webViewDialog.show();

            AnalyticsEventJsonHandler.logEvent(activity, "Help", "Open", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
