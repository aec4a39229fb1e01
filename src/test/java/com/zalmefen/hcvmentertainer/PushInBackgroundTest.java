/*
 * Drives the app's push handling with the app marked as not in front, and checks what reaches the
 * member through the notification tray and the home screen. Each test starts the app through
 * AppHost against a local BackendServer shared by the class, then delivers a push with PushHost.
 * onlyNotification reads the one posted notification, tap sends its content intent and reads the
 * Activity it started, and open builds that Activity so messageShown can check its dialogs. Other
 * cases start the landing Activity with an Intent, as for a push opened while the app was not
 * running, or check that a push with the "_ab" key goes to the Appboy service alone.
 */
package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.appboy.AppboyFirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.MessageDialog;
import app.dialog2.TimedMessageDialog;
import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;
import testhost.PushHost;

/** A push while the app is in the background: a notification that opens the home screen with it. */
@RunWith(AppTestRunner.class)
public class PushInBackgroundTest {
    /**
     * The app context from AppHost.start, replaced before each test.
     */
    private Context app;

    /**
     * One server serves every test of the class; it is started before the first test and stopped
     * after the last.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
        // Marks the app as not in front, the case every test of this class covers.
        PushHost.appInFront(app, false);
    }

    /**
     * Fails the test unless exactly one notification was posted, on the default_channel_id
     * channel, and returns it; a second notification from the same delivery fails here.
     */
    private Notification onlyNotification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("default_channel_id", all.get(0).getChannelId());
        return all.get(0);
    }

    /** The member taps the notification: the Activity it starts. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Sending the PendingIntent only queues the start on the main looper; idling it lets the
        // start be recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records Activities started from the application context; this takes the
        // oldest one not yet read.
        Intent opened = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    /** The home screen opened by the tap. */
    private static HomeFragmentActivity open(Intent opened) {
        // setup takes the Activity through create, start and resume with the tapped Intent, and
        // the idle then runs work it posted, such as showing the message dialog.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * True only for a MessageDialog still showing whose tv_message text equals the given text
     * exactly; dialogs of other classes, dismissed ones and partial matches are skipped.
     */
    private static boolean messageShown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MessageDialog && dialog.isShowing()
                    && text.equals(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void appPushIsANotificationThatOpensTheHomeScreenWithItsPayload() throws Exception {
        PushHost.signInAndRegister(app);
        // The app push is a data map with one "notification" entry holding JSON text; the three
        // nulls leave out the title, body and link that the campaign test passes.
        PushHost.deliver(PushHost.message(Collections.singletonMap("notification",
                "{\"msg\":\"Lina shared an offer with you\",\"type\":\"share\"}"), null, null, null));

        Notification notification = onlyNotification();
        assertEquals("Lina shared an offer with you", shadowOf(notification).getContentText());
        Intent opened = tap(notification);
        // The tapped Intent carries the push's JSON under push_notification_data_hcvm, so the home
        // screen gets its type as well as its text.
        assertEquals("share", new JSONObject(opened.getStringExtra("push_notification_data_hcvm")).getString("type"));
        open(opened);
        assertTrue(messageShown("Lina shared an offer with you"));
    }

    @Test
    public void campaignPushIsANotificationThatOpensTheHomeScreenWithTheCampaign() throws Exception {
        PushHost.signInAndRegister(app);
        // A campaign push with a title, body and link: the body becomes the notification text, and
        // the track key and title travel in two separate extras.
        PushHost.deliver(PushHost.message(PushHost.campaignPush("cmp-timed"), "Your savings",
                "You saved AED 240 this month.", PushHost.linkOf("cmp-timed")));

        Notification notification = onlyNotification();
        assertEquals("You saved AED 240 this month.", shadowOf(notification).getContentText());
        Intent opened = tap(notification);
        assertEquals("trk-timed", new JSONObject(opened.getStringExtra("engagement_push_notification_data_payload"))
                .getString("track_key"));
        assertEquals("Your savings", new JSONObject(opened.getStringExtra("engagement_notification_payload"))
                .getString("engagement_push_title"));
        // the home screen shows the campaign over itself
        open(opened);
        TimedMessageDialog campaign = PushHost.showing(TimedMessageDialog.class);
        assertEquals("Your savings", ((TextView) campaign.findViewById(R.id.cardTitle)).getText().toString());
    }

    /** The launcher, started by the system for a push opened from the tray: the home screen it opens. */
    private HomeFragmentActivity launchFromTray(Intent start) {
        // Clears earlier recorded starts, so the next read gets the Activity that ActivityLanding
        // starts and not one left from an earlier launch in the same test.
        shadowOf((Application) app).clearNextStartedActivities();
        Robolectric.buildActivity(ActivityLanding.class, start).setup();
        Intent home = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        return open(home);
    }

    @Test
    public void aPushOpenedWhileTheAppWasNotRunningReachesTheHomeScreen() {
        PushHost.signInAndRegister(app);
        Intent plain = new Intent(app, ActivityLanding.class);
        // Both extras are plain strings holding JSON text, the form in which the launcher gets the
        // push's data here.
        plain.putExtra("alert", "{\"type\":\"share\"}");
        plain.putExtra("notification", "{\"msg\":\"Omar accepted your offer\",\"type\":\"share\"}");
        launchFromTray(plain);
        assertTrue(messageShown("Omar accepted your offer"));

        // a campaign of the member: the engagement server is asked for its campaigns, with its link
        String trigger = "/messaging/create/campaign/action/trigger";
        // Counted first, so a trigger request sent before this launch cannot end the wait below.
        int before = AppHost.requestsTo(trigger).size();
        Intent campaign = new Intent(app, ActivityLanding.class).setData(Uri.parse(PushHost.linkOf("cmp-timed")));
        // Each entry of the campaign's push data becomes a string extra, and the campaign link is
        // the Intent's data.
        PushHost.campaignPush("cmp-timed").forEach(campaign::putExtra);
        launchFromTray(campaign);
        AppHost.waitFor("the campaigns", () -> AppHost.requestsTo(trigger).size() > before);
        List<BackendServer.Recorded> asked = AppHost.requestsTo(trigger);
        // Only the latest request is parsed, the one this launch caused; its body must carry the
        // campaign's track key and the link as uri.
        JsonObject body = JsonParser.parseString(asked.get(asked.size() - 1).body()).getAsJsonObject();
        assertEquals("trk-timed", body.get("track_key").getAsString());
        assertEquals(PushHost.linkOf("cmp-timed"), body.get("uri").getAsString());
    }

    @Test
    public void appboyPushGoesToAppboyAlone() {
        // The "_ab" key marks this push for Appboy; it has no "notification" entry and the member
        // is not signed in.
        Map<String, String> data = new HashMap<>();
        data.put("_ab", "true");
        data.put("a", "New offers this week");
        PushHost.deliver(PushHost.message(data, null, null, null));

        List<Map<String, String>> handled = AppboyFirebaseMessagingService.handledMessages();
        // Only the last handled message is checked, so messages the service handled before this
        // delivery do not matter.
        assertEquals("New offers this week", handled.get(handled.size() - 1).get("a"));
        // The app itself posts no notification for it.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
