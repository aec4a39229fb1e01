/*
 * Handles incoming push payloads and taps on the notifications built from them. The payload is
 * either shown as an in-app dialog or posted as a system notification. handlePushData finds the
 * JSON text in the message data and gives it to handleNotificationPayload. That method checks the
 * "is_hero_platform" and "is_silent" flags and matches the payload's user_id against the one
 * stored in SharedPrefs. It then calls displayCampaign when the app is in the foreground and
 * showNotification otherwise. showNotification puts the payloads into the tap intent under two
 * keys. handleIntent reads those keys back and calls displayCampaign, and it also handles a nested
 * "kill state" bundle by fetching campaigns. Silent and non-engagement pushes go to the
 * NotificationCallback.
 */
package engagement;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.ActionHandler;
import callbacks.EngagementCallback;
import callbacks.NotificationCallback;
import app.dialog2.CardIntentWebDialog;
import app.dialog2.CardWebDialog;
import app.dialog2.FullscreenWebDialog;
import app.dialog2.FullscreenWebDialogAlt;
import app.dialog2.TimedMessageDialog;
import app.dialog2.TopMessageView;
import sdk.EngagementColors;
import engagement.EngagementSdk;
import sdk.EngagementStrings;
import util.SharedPrefs;

/**
 * The annotation and JSONObjectInstrumentation come from the New Relic agent library.
 */
@Instrumented
public class PushNotificationHandler {

    // Single instance
    private static PushNotificationHandler instance;

    /**
     * Returns the single instance of the PushNotificationHandler
     */
    public static PushNotificationHandler getInstance() {
        if (instance == null) {
            instance = new PushNotificationHandler();
        }
        return instance;
    }

    /**
     * Only a payload with "is_hero_platform" true and "is_silent" false is shown. When the user_id
     * in the payload matches the stored one, ignoring case, it is shown as a dialog or as a
     * notification. A payload with "is_silent" true, or with "is_hero_platform" missing or false,
     * is passed to callback.onNotificationReceived with the raw data map. A flagged payload with
     * no "is_silent" key does nothing. Any parse or type error is caught and only printed.
     */
    private void handleNotificationPayload(@NonNull Context context, @NonNull Map<String, String> data, @Nullable JSONObject hero_push_notification, @NonNull String jsonString,
                                           @NonNull Class<?> targetClass, @DrawableRes int iconResId, @Nullable NotificationCallback callback, @Nullable ActionHandler actionHandler) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("is_hero_platform") && jsonObject.get("is_hero_platform") != null && jsonObject.getBoolean("is_hero_platform")) {
                if (jsonObject.has("is_silent") && jsonObject.get("is_silent") != null && !jsonObject.getBoolean("is_silent")) {
                    // A payload whose user_id differs from the stored one, or received while no
                    // user_id is stored, is dropped without any callback.
                    if (jsonObject.has("user_id") && jsonObject.get("user_id") != null && jsonObject.getString("user_id") != null && SharedPrefs.getValueFromContext("user_id", null, context) != null && jsonObject.getString("user_id").equalsIgnoreCase(SharedPrefs.getValueFromContext("user_id", null, context))) {
                        try {
                            if (jsonObject.has("track_key") && jsonObject.get("track_key") != null && jsonObject.getString("track_key") != null) {
                                SharedPrefs.putValue("track_key", jsonObject.getString("track_key"));
                            }
                            // "track_key" and the receive time are stored before display, and a
                            // failure here does not stop the display below. The time uses the
                            // pattern yyyy-MM-dd HH:mm:ss with the English locale.
                            SharedPrefs.putValue("campaign_receive_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        // getMyMemoryState fills processInfo for this app's own process, so the
                        // importance check below tells whether the app is currently in the
                        // foreground.
                        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
                        ActivityManager.getMyMemoryState(processInfo);
                        // In the foreground the campaign is shown at once inside the current
                        // activity; otherwise a system notification carries the payload until it
                        // is tapped.
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            displayCampaign(jsonString, hero_push_notification, actionHandler);
                        } else {
                            showNotification(context, jsonString, targetClass, iconResId, hero_push_notification);
                        }
                    }
                } else if (jsonObject.has("is_silent") && jsonObject.get("is_silent") != null && jsonObject.getBoolean("is_silent")) {  // silent push
                    if (callback != null) {
                        callback.onNotificationReceived(data);
                    }
                }
            } else if (callback != null) {   // Non-engagement push
                callback.onNotificationReceived(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds and posts a high-priority, auto-cancelling notification on "default_channel_id" that
     * opens targetClass. All failures are caught and printed, so nothing is posted if any step
     * throws.
     */
    private void showNotification(Context context, String jsonString, Class<?> targetClass, @DrawableRes int iconResId, JSONObject hero_push_notification) {
        try {
            NotificationCompat.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel-aware Builder constructor may be missing from an older support
                // library at runtime; NoSuchMethodError then falls back to the constructor without
                // a channel.
                try {
                    builder = new NotificationCompat.Builder(context, "default_channel_id")
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(context.getResources().getString(EngagementStrings.DEFAULT_TITLE));
                } catch (NoSuchMethodError noSuchMethodError) {
                    builder = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(context.getResources().getString(EngagementStrings.DEFAULT_TITLE));
                }
            } else {
                builder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(context.getResources().getString(EngagementStrings.DEFAULT_TITLE));
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // Only "push" campaigns use their "data" text as the body. A missing
                // "campaign_type" or "data" key makes getString throw, and the catch below falls
                // back to the default text.
                if (jsonObject.getString("campaign_type") != null && jsonObject.getString("campaign_type").equals("push")) {
                    if (jsonObject.getString("data") != null) {
                        builder.setContentText(jsonObject.getString("data"));
                    } else {
                        builder.setContentText(context.getResources().getString(EngagementStrings.DEFAULT_TEXT));
                    }
                } else {
                    builder.setContentText(context.getResources().getString(EngagementStrings.DEFAULT_TEXT));
                }
            } catch (Exception e) {
                builder.setContentText(context.getResources().getString(EngagementStrings.DEFAULT_TEXT));
            }
            // The small icon is set on every API level; the accent color is applied only from
            // Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(iconResId);
                builder.setColor(context.getResources().getColor(EngagementColors.PUSH_COLOR));
            } else {
                builder.setSmallIcon(iconResId);
            }
            Bundle bundle = new Bundle();
            // These two keys are exactly the ones handleIntent reads when the notification is
            // tapped, so both places must change together. The second key is written only when the
            // extra payload exists.
            bundle.putString("engagement_push_notification_data_payload", jsonString);
            if (hero_push_notification != null) {
                bundle.putString("engagement_notification_payload", JSONObjectInstrumentation.toString(hero_push_notification));
            }
            Intent notificationIntent = new Intent(context, targetClass);
            // With CLEAR_TASK and NEW_TASK, the tap starts targetClass in a fresh task and clears
            // any activities already in it.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            notificationIntent.putExtras(bundle);
            // The random request code, from 0 to 899999, gives each notification its own
            // PendingIntent. A shared code would let a later notification reuse an earlier
            // PendingIntent and its extras.
            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(900000), notificationIntent, 0));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O on, the channel is created on first use with high importance and
            // vibration. Later calls find it and leave its settings as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel("default_channel_id");
                if (notificationChannel == null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                    notificationChannel = new NotificationChannel("default_channel_id", "Default Channel", importance);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }

            // The random ID keeps notifications from replacing each other. Two equal draws from 0
            // to 899999 would replace the earlier one.
            notificationManager.notify(new Random().nextInt(900000) /* ID of notification */, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a campaign inside the current SDK activity. The payload's user_id must match the
     * stored one, ignoring case, and the activity must not be finishing. A missing "campaign_type"
     * throws and is caught, so nothing is shown.
     */
    private void displayCampaign(String jsonString, JSONObject hero_push_notification, ActionHandler actionHandler) {
        try {
            JSONObject object = new JSONObject(jsonString);
            if (object.has("user_id") && object.get("user_id") != null && object.getString("user_id") != null && EngagementSdk.getInstance() != null && !EngagementSdk.getInstance().getActivity().isFinishing() && object.getString("user_id").equalsIgnoreCase(SharedPrefs.getValue("user_id", null)) && object.getString("campaign_type") != null) {
                // "push" campaigns become a TimedMessageDialog. Other types need "message_type"
                // and "inapp_view_link" and are routed to a web dialog chosen by message_type and
                // position.
                if (object.getString("campaign_type").equals("push")) {
                    if (hero_push_notification != null) {
                        final JSONObject json = hero_push_notification;
                        // Icon, background color and link default to empty strings when their keys
                        // are absent.
                        String iconUrl = "", cardColor = "";
                        String linkUrl = "";
                        if (hero_push_notification.has("engagement_push_icon") && hero_push_notification.getString("engagement_push_icon") != null) {
                            iconUrl = hero_push_notification.getString("engagement_push_icon");
                        }
                        if (hero_push_notification.has("engagement_push_background_color") && hero_push_notification.getString("engagement_push_background_color") != null) {
                            cardColor = hero_push_notification.getString("engagement_push_background_color");
                        }
                        if (hero_push_notification.has("engagement_push_link") && hero_push_notification.getString("engagement_push_link") != null) {
                            linkUrl = hero_push_notification.getString("engagement_push_link");
                        }
                        // When both title and body are present, both are shown. The two branches
                        // below show only the body or only the title when the other is missing or
                        // JSON null. If both are missing, no dialog is shown.
                        if (hero_push_notification.has("engagement_push_title") && hero_push_notification.getString("engagement_push_title") != null && hero_push_notification.has("engagement_push_body") && hero_push_notification.getString("engagement_push_body") != null) {
                            final String icon = iconUrl;
                            final String color = cardColor;
                            final String link = linkUrl;
                            EngagementSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TimedMessageDialog myDialog = new TimedMessageDialog(EngagementSdk.getInstance().getActivity(), json.getString("engagement_push_title"), json.getString("engagement_push_body"), icon, color, link, actionHandler);
                                        myDialog.showWithTimeout();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (hero_push_notification.isNull("engagement_push_title") && !hero_push_notification.isNull("engagement_push_body")) {
                            final String icon = iconUrl;
                            final String color = cardColor;
                            final String link = linkUrl;
                            EngagementSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TimedMessageDialog myDialog = new TimedMessageDialog(EngagementSdk.getInstance().getActivity(), "", json.getString("engagement_push_body"), icon, color, link, actionHandler);
                                        myDialog.showWithTimeout();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (!hero_push_notification.isNull("engagement_push_title") && hero_push_notification.isNull("engagement_push_body")) {
                            final String icon = iconUrl;
                            final String color = cardColor;
                            final String link = linkUrl;
                            EngagementSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        TimedMessageDialog myDialog = new TimedMessageDialog(EngagementSdk.getInstance().getActivity(), json.getString("engagement_push_title"), "", icon, color, link, actionHandler);
                                        myDialog.showWithTimeout();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                        // This fetch runs whenever the extra payload was given, whichever dialog
                        // branch ran or none at all. Its callback ignores every result.
                        CampaignFetcher.getInstance().fetch(new EngagementCallback() {
                            @Override
                            public void onError(String errorMsg) {
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                            }
                        });
                    } else if (object.getString("data") != null) {
                        // Without the extra payload, the plain "data" text is shown as the body
                        // with no title, icon, color, link or action handler. A missing "data" key
                        // throws and is caught, so nothing is shown.
                        final JSONObject json = object;
                        EngagementSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TimedMessageDialog myDialog = new TimedMessageDialog(EngagementSdk.getInstance().getActivity(), "", json.getString("data"), null, null, null, null);
                                    myDialog.showWithTimeout();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } else if (object.getString("message_type") != null && object.getString("message_type").equals("dialogue") && object.getString("inapp_view_link") != null) {
                    // "auto_close" defaults to true when absent. A position other than top, bottom
                    // or middle shows nothing, and a missing "position" throws and is caught.
                    if (object.getString("position") != null && object.getString("position").equals("top")) {
                        showTopMessage(EngagementSdk.getInstance().getActivity(), object.getString("inapp_view_link"), object.optBoolean("auto_close", true));
                    } else if (object.getString("position") != null && object.getString("position").equals("bottom")) {
                        showBottomMessage(EngagementSdk.getInstance().getActivity(), object.getString("inapp_view_link"), object.optBoolean("auto_close", true));
                    } else if (object.getString("position") != null && object.getString("position").equals("middle")) {
                        showMiddleMessage(EngagementSdk.getInstance().getActivity(), object.getString("inapp_view_link"), object.optBoolean("auto_close", true));
                    }
                } else if (object.getString("message_type") != null && object.getString("message_type").equals("full screen") && object.getString("inapp_view_link") != null) {
                    // "full screen" uses FullscreenWebDialogAlt.
                    showFullScreenMessage(EngagementSdk.getInstance().getActivity(), object.getString("inapp_view_link"), object.optBoolean("auto_close", true));
                } else if (object.getString("message_type") != null && object.getString("message_type").equals("banner") && object.getString("inapp_view_link") != null) {
                    // "banner" uses FullscreenWebDialog with the "full" layout string, while "full
                    // screen" uses the Alt class.
                    showBannerMessage(EngagementSdk.getInstance().getActivity(), object.getString("inapp_view_link"), object.optBoolean("auto_close", true));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each show method builds its dialog on the UI thread through runOnUiThread. Only the
     * constructor is called here and the instance is not kept.
     */
    private void showMiddleMessage(final Activity activity, final String link, final boolean isAutoClose) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CardIntentWebDialog myDialog = new CardIntentWebDialog(activity,
                        link, "middle", isAutoClose);
            }
        });
    }

    /**
     * Creates a FullscreenWebDialog with the "full" layout string for banner campaigns.
     */
    private void showBannerMessage(final Activity activity, final String link, final boolean isAutoClose) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullscreenWebDialog myDialog = new FullscreenWebDialog(activity,
                        link, "full", isAutoClose);
            }
        });
    }

    /**
     * Creates a FullscreenWebDialogAlt with the "full" layout string for full-screen campaigns.
     */
    private void showFullScreenMessage(final Activity activity, final String link, final boolean isAutoClose) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FullscreenWebDialogAlt myDialog = new FullscreenWebDialogAlt(activity,
                        link, "full", isAutoClose);
            }
        });

    }

    /**
     * Creates a CardWebDialog anchored with the "bottom" layout string.
     */
    private void showBottomMessage(final Activity activity, final String link, final boolean isAutoClose) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CardWebDialog myDialog = new CardWebDialog(activity,
                        link, "bottom", isAutoClose);
            }
        });
    }

    /**
     * Creates a TopMessageView with the "top" layout string.
     */
    private void showTopMessage(final Activity activity, final String link, final boolean isAutoClose) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TopMessageView myDialog = new TopMessageView(activity,
                        link, "top", isAutoClose);
            }
        });

    }

    /**
     * Checks if an intent was generated by clicking on an Engagement push
     * and passes the data inside the intent on for showing the engagement push campaign
     */
    public void handleIntent(Intent intent, ActionHandler actionHandler, @Nullable NotificationCallback callback) {
        // Nothing is done unless the SDK has a context and its activity is not finishing.
        if (EngagementSdk.getInstance() != null && EngagementSdk.getInstance().getContext() != null && !EngagementSdk.getInstance().getActivity().isFinishing()) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // This key comes from showNotification, so this branch handles a tap on a
                // notification that this class posted.
                if (bundle.containsKey("engagement_push_notification_data_payload")) {
                    // When the extra payload is present but is not valid JSON, payloadObject stays
                    // null and nothing is shown.
                    if (intent.getExtras().getString("engagement_push_notification_data_payload") != null && intent.getExtras().getString("engagement_notification_payload") != null) {
                        JSONObject payloadObject = null;
                        try {
                            payloadObject = new JSONObject(intent.getExtras().getString("engagement_notification_payload"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (payloadObject != null) {
                            displayCampaign(intent.getExtras().getString("engagement_push_notification_data_payload"), payloadObject, actionHandler);
                        }
                    } else if (intent.getExtras().getString("engagement_push_notification_data_payload") != null) {
                        // Without the extra payload, displayCampaign shows the plain "data" text
                        // or a web dialog.
                        displayCampaign(intent.getExtras().getString("engagement_push_notification_data_payload"), null, actionHandler);
                    }

                    // The keys are removed from the intent so that handling the same intent again
                    // does not show the campaign a second time.
                    bundle.remove("engagement_push_notification_data_payload");
                    intent.removeExtra("engagement_push_notification_data_payload");

                    bundle.remove("engagement_notification_payload");
                    intent.removeExtra("engagement_notification_payload");

                } else if (bundle.containsKey("engagement_push_notification_data_payload_in_kill_state")) {
                    // The nested bundle's "alert" string must hold the JSON payload. The same flag
                    // and user_id checks as handleNotificationPayload decide what happens.
                    if (bundle.getBundle("engagement_push_notification_data_payload_in_kill_state") != null) {
                        try {
                            Bundle kill_state_bundle = bundle.getBundle("engagement_push_notification_data_payload_in_kill_state");
                            if (kill_state_bundle.containsKey("alert") && kill_state_bundle.get("alert") != null && kill_state_bundle.getString("alert") != null) {
                                JSONObject jsonObject = new JSONObject(kill_state_bundle.getString("alert"));
                                if (jsonObject.has("is_hero_platform") && jsonObject.get("is_hero_platform") != null && jsonObject.getBoolean("is_hero_platform")) {
                                    if (jsonObject.has("is_silent") && jsonObject.get("is_silent") != null && !jsonObject.getBoolean("is_silent")) {
                                        // Matching payloads store track_key and the receive time,
                                        // then fetch campaigns instead of showing this payload
                                        // directly.
                                        if (jsonObject.has("user_id") && jsonObject.get("user_id") != null && jsonObject.getString("user_id") != null && SharedPrefs.getValueFromContext("user_id", null, EngagementSdk.getInstance().getContext()) != null && jsonObject.getString("user_id").equalsIgnoreCase(SharedPrefs.getValueFromContext("user_id", null, EngagementSdk.getInstance().getContext()))) {
                                            try {
                                                if (jsonObject.has("track_key") && jsonObject.get("track_key") != null && jsonObject.getString("track_key") != null) {
                                                    SharedPrefs.putValue("track_key", jsonObject.getString("track_key"));
                                                }
                                                SharedPrefs.putValue("campaign_receive_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                            // If the intent has a data URI with a host, campaigns
                                            // are fetched from that URI with the "both" argument.
                                            // The callbacks ignore every result.
                                            if (intent.getData() != null && intent.getData().getHost() != null && intent.getData().toString() != null) {
                                                CampaignFetcher.getInstance().fetchFromUri("both", intent.getData().toString(), new EngagementCallback() {
                                                    @Override
                                                    public void onError(String errorMsg) {

                                                    }

                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onSuccess(JSONObject jsonObject) {
                                                    }
                                                });
                                            } else {
                                                // With no usable data URI, the plain fetch is used.
                                                CampaignFetcher.getInstance().fetch(new EngagementCallback() {
                                                    @Override
                                                    public void onError(String errorMsg) {

                                                    }

                                                    @Override
                                                    public void onStart() {

                                                    }

                                                    @Override
                                                    public void onSuccess(JSONObject jsonObject) {
                                                    }
                                                });
                                            }
                                        }
                                    } else if (jsonObject.has("is_silent") && jsonObject.get("is_silent") != null && jsonObject.getBoolean("is_silent")) {   // silent push
                                        // Silent pushes get the nested bundle through
                                        // onNotificationOpened.
                                        if (callback != null) {
                                            callback.onNotificationOpened(kill_state_bundle);
                                        }
                                    }
                                } else {  // Non-engagement push
                                    // Pushes without "is_hero_platform" true get the nested bundle
                                    // through onNotificationOpened.
                                    if (callback != null) {
                                        callback.onNotificationOpened(kill_state_bundle);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses payload and generates push notification
     */
    public void handlePushData(@NonNull Context context, @NonNull Map<String, String> data, @Nullable JSONObject hero_push_notification,
                               @NonNull Class<?> targetClass, @DrawableRes int iconResId, @Nullable NotificationCallback callback, @Nullable ActionHandler actionHandler) {
        // A null map is ignored.
        if (data != null) {
            try {
                // The "alert" entry is preferred. Otherwise the first value that looks like a JSON
                // object is used. If neither exists, no callback is made, even for a
                // non-engagement push.
                if (data.containsKey("alert") && data.get("alert") != null) {
                    handleNotificationPayload(context, data, hero_push_notification, data.get("alert"), targetClass, iconResId, callback, actionHandler);
                } else if (findJsonValue(data) != null) {
                    // findJsonValue is called twice, once to test and once to pass the value, and
                    // scans the map each time.
                    handleNotificationPayload(context, data, hero_push_notification, findJsonValue(data), targetClass, iconResId, callback, actionHandler);
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first value, in the map's iteration order, whose trimmed text starts with "{".
     * For example, with values "hello" and " {\"a\":1}", the second is returned untrimmed. It
     * returns null if no value matches.
     */
    private static String findJsonValue(Map<String, String> data) {
        for (String value : data.values()) {
            if (value != null && value.trim().startsWith("{")) {
                return value;
            }
        }
        return null;
    }
}
