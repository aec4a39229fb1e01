/*
 * Checks how analytics events are sent, reading the test backend's store, where the app's JSON
 * events land in the analytics_events list. Tests launch ActivityLanding through an
 * ActivityController, count the stored events before and after, and use leaveAndReturn to start a
 * second session on the same activity. The config's logAnalytics value in the store turns event
 * sending on and off. The AppsFlyer and Firebase check reads the SDKs' own state and Robolectric's
 * captured log lines instead of the backend.
 */
package com.zalmefen.connect.analyticshandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalmefen.connect.utils.ConfigPrefs;
import com.zalmefen.hcvmentertainer.ActivityLanding;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.data.lookup.SessionPrefs;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's JSON events reach the analytics URL with their sequence numbers while the config has
 * analytics on, and none while it is off; AppsFlyer and Firebase events go to their SDKs.
 */
@RunWith(AppTestRunner.class)
public class AnalyticsEventsTest {
    private Context app;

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
    }

    /**
     * Reads the live store on every call, so the size checks inside waitFor see events as they
     * arrive.
     */
    private static JsonArray events() {
        return Data.list(AppHost.server().store(), "analytics_events");
    }

    /**
     * The index is into the whole stored list, so callers add their own starting count to skip
     * events from earlier tests.
     */
    private static long screenSequence(int index) {
        return events().get(index).getAsJsonObject().get("screen_sequence_number").getAsLong();
    }

    /** The member leaves the app and comes back to it: a new session. */
    private static void leaveAndReturn(ActivityController<ActivityLanding> landing) {
        // Pausing and stopping, then restarting and resuming, gives the second session; idling the
        // main looper runs work posted by those callbacks before the caller waits.
        landing.pause().stop();
        landing.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachSessionSendsItsLaunchEventWithTheNextScreenNumber() {
        // Events from earlier tests stay in the list, so every count and index below is relative
        // to before.
        int before = events().size();
        ActivityController<ActivityLanding> landing = Robolectric.buildActivity(ActivityLanding.class).setup();
        AppHost.waitFor("the launch event", () -> events().size() == before + 1);
        JsonObject launch = events().get(before).getAsJsonObject();
        assertEquals("AppLaunch", Data.str(launch, "current_screen"));
        assertEquals("Open", Data.str(launch, "action"));
        assertTrue(launch.has("sequence_no"));

        leaveAndReturn(landing);
        AppHost.waitFor("the second launch event", () -> events().size() == before + 2);
        // Each session's launch event must carry a screen_sequence_number one higher than the
        // last, for example 7 and then 8.
        assertEquals(screenSequence(before) + 1, screenSequence(before + 1));
    }

    @Test
    public void noEventIsSentOnceTheConfigTurnsAnalyticsOff() {
        JsonObject config = AppHost.server().store().getAsJsonObject("config");
        // The config is shared by every test in the class, so the finally block turns logging back
        // on even if an assertion fails.
        config.addProperty("logAnalytics", "false");
        try {
            int before = events().size();
            // Config requests so far; each session start is expected to add one, so two sessions
            // bring the count to syncs + 2.
            long syncs = configSyncs();
            ActivityController<ActivityLanding> landing = Robolectric.buildActivity(ActivityLanding.class).setup();
            // the launch event goes out while the stored setting is still the default (on); the
            // session's config sync then stores the server's setting
            AppHost.waitFor("the launch event", () -> events().size() == before + 1);
            // Waits until the app has stored the server's setting, so events sent after this point
            // see logging as off.
            AppHost.waitFor("the config sync", () -> "false".equals(ConfigPrefs.getAnalyticsOff(app)));

            leaveAndReturn(landing);
            // An explicit home screen event sent during the second session; neither it nor the
            // second launch event may reach the store.
            AnalyticsEventJsonHandler.logEvent(app, AnalyticsEventJsonHandler.SCREEN_NAME_HOME,
                    AnalyticsEventJsonHandler.EVENT_NAME_OPEN, true);
            // Waiting for the second sync gives any stray event time to arrive, so the count check
            // that follows means something: only the first launch event is there.
            AppHost.waitFor("the second session's config sync", () -> configSyncs() == syncs + 2);
            assertEquals(before + 1, events().size());
        } finally {
            config.addProperty("logAnalytics", "true");
        }
    }

    @Test
    public void appsFlyerAndFirebaseEventsGoToTheirSdks() {
        // The stored user id is read by setCustomerId; the assertion below expects it to reach
        // AppsFlyer as AppUserId.
        SessionPrefs.putStoredString(app, "user_id", "1001");
        // Debug logging lets AppsFlyer's messages reach ShadowLog, where logged() searches them.
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppFlyerAnalyticHandler.setCustomerId(app);
        AppFlyerAnalyticHandler.trackEvent(app, AppFlyerAnalyticHandler.EVENT_LOGIN_SUCCESS);
        Bundle params = new Bundle();
        params.putString("offer_id", "9001");
        FirebaseAnalyticsEventHandler.logEvent(app, FirebaseAnalyticsEventHandler.EVENT_REDEMPTION_SUCCESS, params);
        // Either Firebase logs that measurement is disabled or AppHost reports that it started;
        // both show its setup ran before the checks.
        AppHost.waitFor("Firebase Analytics to start", () -> logged("FA", "App measurement disabled") || AppHost.firebaseAnalyticsStarted());

        assertEquals("1001", AppsFlyerProperties.getInstance().getString("AppUserId"));
        // nothing starts AppsFlyer tracking, so it has no dev key and sends no event
        assertTrue(logged("AppsFlyer", "cannot send any event without providing DevKey"));
    }

    private static long configSyncs() {
        // Counts recorded requests whose path ends in /configs across the whole class run, so
        // callers compare the result with a snapshot.
        return AppHost.server().requests().stream().filter(r -> r.path().endsWith("/configs")).count();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag is matched by prefix and the message by substring; entries below INFO, such
            // as debug and verbose, are ignored.
            if (item.tag.startsWith(tag) && item.msg.contains(text) && item.type >= Log.INFO) {
                return true;
            }
        }
        return false;
    }
}
