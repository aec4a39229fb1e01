/*
 * Receives push messages and token updates for the app. An incoming message is first offered to
 * the Appboy handler; if that does not claim it, any notification part is copied into a JSON
 * object of engagement_push_ fields and passed with the raw data to EngagementSdk.handlePush,
 * along with callbacks. The open callbacks and the action handler start a VIEW intent for a link,
 * while the receive callbacks send the message data to handleDataMessage. That method either
 * broadcasts the payload to the running UI or, in the background, posts a system notification
 * through showNotification on default_channel_id. New tokens go to both the Appboy helper and the
 * server registrar.
 */
package com.zalmefen.hcvmentertainer;

import callbacks.ActionHandler;
import callbacks.EngagementCallback;
import callbacks.NotificationCallback;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import appboy.AppboyHelper;

import com.appboy.AppboyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;

import engagement.ServerTokenRegistrar;

import engagement.EngagementSdk;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Expects the payload to hold a notification object. If the app is in the foreground, the data is
     * broadcast to the running UI; otherwise a system notification is shown. Any error is logged
     * and the message is dropped.
     */
    private void handleDataMessage(Context context, String payload) {
        try {
            // getJSONObject throws when the key is missing or not an object; the catch below then
            // drops the message.
            JSONObject notification = new JSONObject(payload).getJSONObject("notification");
            // The importance of this app's own process tells whether its UI is in the foreground.
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            // App in foreground: broadcast the payload instead of showing a notification
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                // The payload goes out twice: in process through LocalBroadcastManager, and as a system
                // broadcast limited to this package. A receiver on both paths gets it twice.
                LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
                // The action string is the package name; receivers read the JSON string under
                // push_notification_data_hcvm.
                Intent intent = new Intent("com.zalmefen.hcvmentertainer");
                intent.putExtra("push_notification_data_hcvm", JSONObjectInstrumentation.toString(notification));
                instance.sendBroadcast(intent);
                Intent intent2 = new Intent("com.zalmefen.hcvmentertainer");
                intent2.setPackage(context.getPackageName());
                intent2.putExtra("push_notification_data_hcvm", JSONObjectInstrumentation.toString(notification));
                context.sendBroadcast(intent2);
                // Returning here means a foreground message never also produces a system
                // notification.
                return;
            }
            showNotification(context, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification: title from app_name, text from the msg field, default
     * sound, launcher icon, and a tap that opens HomeFragmentActivity with the notification JSON.
     * A missing msg field throws inside the try, so nothing is shown.
     */
    private void showNotification(Context context, JSONObject notification) {
        NotificationCompat.Builder builder;
        try {
            // If the channel-aware constructor is missing at run time, the builder is made without
            // a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // The channel id here must match the channel created further down, or on
                    // Android O and later the notification has no channel to post to.
                    builder = new NotificationCompat.Builder(context, "default_channel_id").setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(context.getResources().getString(R.string.app_name));
                } catch (NoSuchMethodError unused) {
                    builder = new NotificationCompat.Builder(context).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(context.getResources().getString(R.string.app_name));
                }
            } else {
                builder = new NotificationCompat.Builder(context).setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).setContentTitle(context.getResources().getString(R.string.app_name));
            }
            builder.setContentText(notification.getString("msg"));
            // The same default sound URI goes to the builder and to the channel; on Android O and
            // later the channel's sound is the one played.
            Uri defaultUri = RingtoneManager.getDefaultUri(2);
            builder.setSound(defaultUri);
            // Both branches set the same icon; only Lollipop and later also get the accent color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setColor(context.getResources().getColor(R.color.color_primary));
            } else {
                builder.setSmallIcon(R.drawable.ic_launcher);
            }
            Bundle bundle = new Bundle();
            // Same JSON string and extra key as the foreground broadcasts, so HomeFragmentActivity
            // reads it the same way.
            bundle.putString("push_notification_data_hcvm", JSONObjectInstrumentation.toString(notification));
            Intent intent = new Intent(context, HomeFragmentActivity.class);
            intent.addFlags(805339136);
            intent.putExtras(bundle);
            // A random request code from 0 to 899999 keeps PendingIntents for different
            // notifications apart; with a fixed code they would match and the first one's extras
            // would be reused.
            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt(900000), intent, 0));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            // The channel is created only when missing; once it exists, Android keeps its
            // settings, so changes to the values below reach only fresh installs or a deleted
            // channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel("default_channel_id") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("default_channel_id", "Default Channel", 4);
                notificationChannel.enableVibration(true);
                notificationChannel.setSound(defaultUri, new AudioAttributes.Builder().setContentType(4).setUsage(6).build());
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // Tag plus a new random id: a notification replaces an earlier one only if the same id
            // is drawn again.
            notificationManager.notify("default_channel_id", new Random().nextInt(900000), builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onMessageReceived(final RemoteMessage remoteMessage) {
        // The Appboy handler returns true when it has handled the message; only messages it
        // leaves, with a data map, reach the engagement path.
        if (!AppboyFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage) && remoteMessage != null && remoteMessage.getData() != null) {
            // Stays null when the message has no notification part, and handlePush then receives
            // null.
            JSONObject pushFields = null;
            if (remoteMessage.getNotification() != null) {
                pushFields = new JSONObject();
                // Each field has its own try, so a failure on one key still lets the others be
                // added; absent fields are left out rather than stored as null.
                if (remoteMessage.getNotification().getBody() != null) {
                    try {
                        pushFields.put("engagement_push_body", remoteMessage.getNotification().getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (remoteMessage.getNotification().getTitle() != null) {
                    try {
                        pushFields.put("engagement_push_title", remoteMessage.getNotification().getTitle());
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                if (remoteMessage.getNotification().getIcon() != null) {
                    try {
                        pushFields.put("engagement_push_icon", remoteMessage.getNotification().getIcon());
                    } catch (JSONException e3) {
                        e3.printStackTrace();
                    }
                }
                if (remoteMessage.getNotification().getLink() != null) {
                    try {
                        pushFields.put("engagement_push_link", remoteMessage.getNotification().getLink());
                    } catch (JSONException e4) {
                        e4.printStackTrace();
                    }
                }
                if (remoteMessage.getNotification().getColor() != null) {
                    try {
                        pushFields.put("engagement_push_background_color", remoteMessage.getNotification().getColor());
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                }
            }
            // Data, the copied fields, HomeFragmentActivity as the target and the launcher icon go
            // to the SDK; which callback it calls, and when, is decided inside handlePush.
            EngagementSdk.handlePush(getApplicationContext(), remoteMessage.getData(), pushFields, HomeFragmentActivity.class, R.drawable.ic_launcher, new NotificationCallback() {
                public void onNotificationOpened(Bundle bundle) {
                    // Both open overloads ignore their argument and open the link from the
                    // original message, and only when it has one.
                    if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getLink() != null && remoteMessage.getNotification().getLink().toString() != null) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(remoteMessage.getNotification().getLink().toString()));
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                            // application context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppClass.getAppContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void onNotificationOpened(Map<String, String> map) {
                    if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getLink() != null && remoteMessage.getNotification().getLink().toString() != null) {
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(remoteMessage.getNotification().getLink().toString()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppClass.getAppContext().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                public void onNotificationReceived(Bundle bundle) {
                    // Both receive overloads ignore their argument and pass the string form of the
                    // message's data map, skipping an empty map.
                    if (remoteMessage.getData() != null && remoteMessage.getData().keySet().size() > 0) {
                        FirebaseMessagingService.this.handleDataMessage(FirebaseMessagingService.this.getApplicationContext(), remoteMessage.getData().toString());
                    }
                }

                public void onNotificationReceived(Map<String, String> map) {
                    if (remoteMessage.getData() != null && remoteMessage.getData().keySet().size() > 0) {
                        FirebaseMessagingService.this.handleDataMessage(FirebaseMessagingService.this.getApplicationContext(), remoteMessage.getData().toString());
                    }
                }
            }, new ActionHandler() {
                // Opens whatever link the SDK passes; if no app can handle it, the thrown
                // exception is printed and nothing opens.
                public void handleAction(String link) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(link));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppClass.getAppContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void onNewToken(String token) {
        // Same registration as the instance-ID service: Appboy gets the token and the server
        // registrar's outcome is ignored.
        super.onNewToken(token);
        AppboyHelper.registerPushMessages(token);
        ServerTokenRegistrar.registerToken(token, new EngagementCallback() {
            public void onSuccess(JSONObject response) {
            }

            public void onError(String message) {
            }

            public void onComplete() {
            }
        });
    }
}
