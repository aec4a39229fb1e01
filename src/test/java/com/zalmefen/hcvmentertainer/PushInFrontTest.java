/*
 * Checks what the app shows when a push arrives while its home screen is resumed and the app is
 * marked as in front. An engagement campaign push makes the home screen inflate a WebView per
 * message; Home records these, and loadPage fetches each page over HTTP from the local
 * BackendServer and reports it finished. The tests then check which dialog class shows, what its
 * links do and what gets tracked, with tracked counting tracking records in the server's store so
 * that clicks can be awaited. Further cases cover a screen closing before pages load, a redirect
 * and close before load, the timed message, another member's campaign and a plain app push.
 */
package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog.MessageDialog;
import app.dialog2.CardIntentWebDialog;
import app.dialog2.CardWebDialog;
import app.dialog2.FullscreenWebDialog;
import app.dialog2.FullscreenWebDialogAlt;
import app.dialog2.TimedMessageDialog;
import app.dialog2.TopMessageView;
import backend.BackendServer;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;
import testhost.PushHost;

/**
 * A push while the app is in front: an engagement campaign shows over the home screen by its
 * position, its link runs and is tracked, and it closes where the campaign says so.
 */
@RunWith(AppTestRunner.class)
public class PushInFrontTest {

    /**
     * The home screen, with the WebView engine's handle on the web views its in-app messages
     * inflate (the engine loads their pages; Robolectric's WebView loads nothing).
     */
    public static class Home extends HomeFragmentActivity {
        /**
         * Grows by one for each WebView inflated in this Activity, in inflation order, and is
         * never cleared, so tests find a message's view by the count taken before delivering it.
         */
        final List<WebView> webViews = new ArrayList<>();

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            // Only the bare tag name matches; a layout that names the class in full takes the
            // default path and is not recorded.
            if ("WebView".equals(name)) {
                WebView webView = new WebView(context, attrs);
                webViews.add(webView);
                return webView;
            }
            // Every other tag takes the Activity's default inflation.
            return super.onCreateView(parent, name, context, attrs);
        }
    }

    private Application app;
    private Home home;
    private BackendServer server;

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
        app = (Application) AppHost.start();
        server = AppHost.server();
        PushHost.signInAndRegister(app);
        // Home is built only after sign-in and registration, and set up to resumed, so pushes find
        // a running home screen.
        home = Robolectric.buildActivity(Home.class).setup().get();
        // Set after the screen is resumed, so the tests below run the in-front path.
        PushHost.appInFront(app, true);
        // Clears Robolectric's list of shown dialogs, so dialogs from sign-in or the home screen's
        // start are not counted.
        ShadowDialog.reset();
    }

    /** The WebView engine: loads the message's page from the stand-in and reports it loaded. */
    private String loadPage(WebView webView) throws Exception {
        // The URL the app asked this WebView to load; it must be one java.net.URL can open, here a
        // page of the local server.
        String url = shadowOf(webView).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Robolectric's WebView never finishes a load by itself, so onPageFinished is called on
        // the app's client by hand, and the idle runs what the client posted, such as showing the
        // message.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return html;
    }

    private static String href(String html, String id) {
        // The id attribute must come right before href, with one space between them: id="action"
        // href="X" gives X, while the two attributes in the other order do not match and fail the
        // test.
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(m.find());
        return m.group(1);
    }

    private long tracked(String trackKey) {
        long count = 0;
        // the stand-in changes its data under this lock while it answers
        synchronized (server.store()) {
            for (com.google.gson.JsonElement e : Data.list(server.store(), "engagement_tracking")) {
                // Each record whose track_key equals the key adds one to the count.
                count += trackKey.equals(Data.str(e.getAsJsonObject(), "track_key")) ? 1 : 0;
            }
        }
        return count;
    }

    private void showsByPosition(String campaignId, Class<? extends Dialog> expected) throws Exception {
        // The next inflated WebView lands at this index, since the list keeps those of earlier
        // messages.
        int before = home.webViews.size();
        PushHost.deliver(PushHost.message(PushHost.campaignPush(campaignId), null, null, null));
        // Exactly one WebView per delivered campaign, and its page path ends with the campaign id.
        assertEquals(before + 1, home.webViews.size());
        WebView webView = home.webViews.get(before);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/messaging/inapp/" + campaignId));

        String html = loadPage(webView);
        Dialog shown = PushHost.showing(expected);
        assertNotNull(shown);
        // The page must hold the campaign's title as stored on the server, which ties the loaded
        // page to this campaign.
        assertTrue(html.contains(Data.str(PushHost.campaign(campaignId), "title")));

        // the member taps the message's link: it opens outside the app and is tracked
        String link = href(html, "action");
        // Passing the link to shouldOverrideUrlLoading is what the WebView does when the member
        // taps it; the app then opens it as an ACTION_VIEW Intent with the campaign's link.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(PushHost.linkOf(campaignId), opened.getDataString());
        String trackKey = Data.str(PushHost.campaign(campaignId), "track_key");
        // Waits for exactly one tracking record; a click tracked twice pushes the count past one
        // and the wait does not end.
        AppHost.waitFor("the click on " + campaignId, () -> tracked(trackKey) == 1);
        // The message closes on its own after the click only when the campaign's auto_close flag
        // is set; either way the close link below must close it.
        assertEquals(Data.flag(PushHost.campaign(campaignId), "auto_close"), !shown.isShowing());

        // the close link closes it
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, href(html, "close"));
        assertFalse(shown.isShowing());
    }

    @Test
    public void campaignShowsByPositionAndItsLinkRuns() throws Exception {
        // The five positions run one after another on the same home screen, each finding its own
        // WebView by the count taken before its delivery.
        showsByPosition("cmp-top", TopMessageView.class);
        showsByPosition("cmp-middle", CardIntentWebDialog.class);
        showsByPosition("cmp-bottom", CardWebDialog.class);
        showsByPosition("cmp-full", FullscreenWebDialogAlt.class);
        showsByPosition("cmp-banner", FullscreenWebDialog.class);
    }

    /** The campaigns of each position: top, middle, bottom, full and banner. */
    private static final String[] POSITIONS = {"cmp-top", "cmp-middle", "cmp-bottom", "cmp-full", "cmp-banner"};

    @Test
    public void aMessageWhosePageLoadsOnceTheScreenIsClosingIsNotShown() throws Exception {
        for (String campaignId : POSITIONS) {
            PushHost.deliver(PushHost.message(PushHost.campaignPush(campaignId), null, null, null));
        }
        // All five WebViews exist before any page finishes, so every message is still waiting for
        // its page when the screen closes.
        assertEquals(POSITIONS.length, home.webViews.size());
        // finish comes before the loads: the pages finish only once the Activity is finishing, and
        // none of the five may show.
        home.finish();
        for (WebView webView : home.webViews) {
            loadPage(webView);
        }
        assertNull(PushHost.showing(Dialog.class));
    }

    @Test
    public void beforeItsPageShowsAMessageFollowsARedirectAndStaysClosedWhenThePageClosesIt() throws Exception {
        for (String campaignId : POSITIONS) {
            int before = home.webViews.size();
            PushHost.deliver(PushHost.message(PushHost.campaignPush(campaignId), null, null, null));
            WebView webView = home.webViews.get(before);
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // the click URL answers with a redirect: it loads here, and nothing opens outside
            assertFalse(client.shouldOverrideUrlLoading(webView, shadowOf(webView).getLastLoadedUrl() + "?redirected=1"));
            assertNull(shadowOf(app).getNextStartedActivity());
            // the page closes the message while it loads
            client.shouldOverrideUrlLoading(webView, "http://close.sdk.example/");
            loadPage(webView);
            // The campaign id is the assertion message, so a failure names the position that
            // showed.
            assertNull(campaignId, PushHost.showing(Dialog.class));
        }
    }

    @Test
    public void timedMessageShowsThePushAndItsTapOpensTheLink() {
        String link = PushHost.linkOf("cmp-timed");
        // The push's title and body are the texts the TimedMessageDialog must show, and the link
        // is what its tap must open.
        PushHost.deliver(PushHost.message(PushHost.campaignPush("cmp-timed"), "Your savings",
                "You saved AED 240 this month.", link));

        TimedMessageDialog dialog = PushHost.showing(TimedMessageDialog.class);
        assertNotNull(dialog);
        assertEquals("Your savings", ((TextView) dialog.findViewById(R.id.cardTitle)).getText().toString());
        TextView message = dialog.findViewById(R.id.cardMessage);
        assertEquals("You saved AED 240 this month.", message.getText().toString());
        // the SDK asks which campaigns the push triggers
        AppHost.waitFor("the campaign fetch", () -> server.requests().stream()
                .anyMatch(r -> r.path().endsWith("/create/campaign/action/trigger") && r.body().contains("trk-timed")));

        // Tapping the message text opens the link as an Activity and dismisses the dialog; the tap
        // is then tracked once under trk-timed.
        message.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(link, opened.getDataString());
        assertFalse(dialog.isShowing());
        AppHost.waitFor("the tracked tap", () -> tracked("trk-timed") == 1);
    }

    @Test
    public void campaignOfAnotherMemberIsNotShown() {
        java.util.Map<String, String> push = PushHost.campaignPush("cmp-bottom");
        // Rewrites the member id inside the alert JSON from 1001, the signed-in member, to 1002;
        // replace changes nothing unless the alert holds exactly that pair.
        push.put("alert", push.get("alert").replace("\"user_id\":\"1001\"", "\"user_id\":\"1002\""));
        PushHost.deliver(PushHost.message(push, null, null, null));

        // Nothing of it appears: no WebView, no timed dialog and no notification.
        assertTrue(home.webViews.isEmpty());
        assertNull(PushHost.showing(TimedMessageDialog.class));
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void appPushReachesTheHomeScreen() {
        // A plain app push in front: the message shows at once in a MessageDialog over the home
        // screen, and no notification is posted.
        PushHost.deliver(PushHost.message(java.util.Collections.singletonMap("notification",
                "{\"msg\":\"Omar accepted the offer you shared\"}"), null, null, null));

        MessageDialog dialog = PushHost.showing(MessageDialog.class);
        assertNotNull(dialog);
        assertEquals("Omar accepted the offer you shared",
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertTrue(shadowOf(app.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
