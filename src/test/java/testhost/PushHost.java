package testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.zalmefen.hcvmentertainer.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.data.lookup.AppHelper;
import app.data.lookup.SessionPrefs;
import backend.BackendServer;
import backend.Data;
import backend.EngagementEndpoints;
import util.SharedPrefs;

/**
 * The host's part around pushes: member 1001 signed in (as PasswordFragment leaves it) and
 * registered with the engagement SDK the way the app does it at start, Android's report of the
 * task in front, and Google Play services delivering an FCM message to the app's service.
 */
public final class PushHost {

    private PushHost() {
    }

    public static void signInAndRegister(Context app) {
        AppHost.signIn(app, "1001", "1", "sess-1001-live");
        SessionPrefs.putStoredString(app, "user_first_name", "Lina");
        SessionPrefs.putStoredString(app, "user_last_name", "Haddad");
        AppHelper.registerHermesUser();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitFor("the engagement registration", () -> "1001".equals(SharedPrefs.getValue("user_id", null))
                && Data.find(AppHost.server().store(), "engagement_users", "user_id", "1001") != null);
    }

    /** ActivityManager.getMyMemoryState: the app's process in the foreground, or cached behind another app. */
    public static void appInFront(Context app, boolean inFront) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = android.os.Process.myPid();
        process.importance = inFront ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** An FCM message: its data and, when title is given, a notification part with a link. */
    public static RemoteMessage message(Map<String, String> data, String title, String body, String link) {
        Bundle bundle = new Bundle();
        data.forEach(bundle::putString);
        if (title != null) {
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", title);
            bundle.putString("gcm.n.body", body);
            bundle.putString("gcm.n.link", link);
        }
        return new RemoteMessage(bundle);
    }

    /** Delivers the message to the app's messaging service, as Google Play services does. */
    public static void deliver(RemoteMessage message) {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data of the push the engagement server sends for one of its campaigns to member 1001. */
    public static Map<String, String> campaignPush(String campaignId) {
        BackendServer server = AppHost.server();
        JsonObject campaign = Data.byId(server.store(), "engagement_campaigns", campaignId);
        Map<String, String> data = new HashMap<>();
        data.put("alert", EngagementEndpoints.alertOf(campaign, "1001", server.baseUrl()).toString());
        return data;
    }

    public static JsonObject campaign(String campaignId) {
        return Data.byId(AppHost.server().store(), "engagement_campaigns", campaignId);
    }

    /** The last dialog of that type that was shown and is still showing, or null. */
    public static <T extends Dialog> T showing(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /** A campaign's link as the member sees it: the stand-in's address in place of "{base}". */
    public static String linkOf(String campaignId) {
        return Data.str(campaign(campaignId), "link").replace("{base}", AppHost.server().baseUrl());
    }
}
