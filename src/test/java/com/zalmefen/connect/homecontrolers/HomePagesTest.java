/*
 * Checks the pages that the home's menu and actions open, most of them dialogs read back through
 * ShadowDialog.getLatestDialog. It also covers the title and message a start intent carries, the
 * tutorial activity and the push-token registration sent when the home starts. The web views fetch
 * nothing here, so each test compares the address a web view was asked to load, built from the
 * app's language and the member. setUp takes the request count before signing in, so
 * requestsTo(earlier, path) sees the sign-in and everything after it.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.tutorials.ActivityTutorial;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.accountinfo.InfoDialog;
import app.dialog.ConfirmDialog;
import app.dialog.ConfirmationDialog;
import app.dialog.KaligoAdvertDialog;
import app.dialog.KaligoWebDialog;
import app.dialog.RateEntertainerDialog;
import app.dialog.WebPopupDialog;
import app.dialog.WebViewDialog;
import backend.BackendServer;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The member's pages that the home actions open, the message a start
 * intent carries, and the push token sent at the home screen's start. The web views
 * fetch nothing under Robolectric: the tests read the address each was asked to load.
 */
@RunWith(AppTestRunner.class)
public class HomePagesTest {

    private Context app;
    /**
     * Request count taken in setUp before the sign-in; it is the starting point for requestsTo.
     */
    private int earlier;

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
        // The count is read before the sign-in, so requests made by the sign-in fall inside this
        // test's range.
        earlier = HomeActions.requestCount();
        HomeActions.signIn(app, "1001");
    }

    /**
     * Returns the latest dialog only if it has the given type and is showing; otherwise the
     * failure message names what was found.
     */
    private static Dialog page(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(type.getSimpleName() + " expected, was " + dialog, type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static String header(Dialog dialog) {
        return HomeActions.text(dialog, R.id.textview_header_title);
    }

    /**
     * Waits only until the sections adapter exists, not for a particular number of sections.
     */
    private HomeFragmentActivity openHomeWithSections() {
        HomeFragmentActivity home = HomeActions.open(null);
        AppHost.waitFor("the home sections", () -> sections(home).getAdapter() != null);
        HomeActions.settle(500);
        return home;
    }

    private static RecyclerView sections(HomeFragmentActivity home) {
        return ((PullZoomRecyclerView) home.findViewById(R.id.recycler_home_sections)).getRecyclerView();
    }

    @Test
    public void theLegalPagesWalletAndInformationOpenInTheWebPage() {
        HomeActions.startApp(app);
        // The language suffix shared by the help, rules, licence and privacy pages, each of which
        // also adds "&no_chat=true".
        String lang = "?language=" + AppPrefs.getSystemLanguage(app);
        HomeFragmentActivity home = HomeActions.open(null);
        HomeActions.tapMenu(home, R.id.menu_help);
        Dialog faq = page(WebPopupDialog.class);
        assertEquals("Help", header(faq));
        assertEquals("https://www.vendor.example/hcvm-FAQs" + lang + "&no_chat=true", HomeActions.loadedUrl(faq, R.id.webview_fragmnet));

        HomeActions.tapMenu(home, R.id.menu_rules);
        assertEquals("Rules of use", header(page(WebPopupDialog.class)));
        assertEquals("https://www.vendor.example/hcvm-rules-of-use" + lang + "&no_chat=true",
                HomeActions.loadedUrl(page(WebPopupDialog.class), R.id.webview_fragmnet));
        HomeActions.tapMenu(home, R.id.menu_eula);
        assertEquals("End User Licence Agreement", header(page(WebPopupDialog.class)));
        assertEquals("https://www.vendor.example/hcvm-End-User-License-Agreement" + lang + "&no_chat=true",
                HomeActions.loadedUrl(page(WebPopupDialog.class), R.id.webview_fragmnet));
        HomeActions.tapMenu(home, R.id.menu_wallet);
        assertEquals("Wallet", header(page(WebPopupDialog.class)));
        // The wallet address differs: it carries the member id as cid and platform parameters
        // instead of no_chat.
        assertEquals("https://www.vendor.example/user-wallet?cid=1001&language=" + AppPrefs.getSystemLanguage(app)
                + "&platform=android&__platform=android", HomeActions.loadedUrl(page(WebPopupDialog.class), R.id.webview_fragmnet));
        HomeActions.tapMenu(home, R.id.menu_info);
        Dialog info = page(InfoDialog.class);
        assertEquals("Privacy policy", header(info));
        assertEquals("https://www.vendor.example/hcvm-Privacy-Policy" + lang + "&no_chat=true",
                HomeActions.loadedUrl(info, R.id.webview_fragmnet));
        // The info dialog closes through its own close icon.
        info.findViewById(R.id.iv_close).performClick();
        assertFalse(info.isShowing());
    }

    @Test
    public void theRatePromptAndAStartMessageShow() {
        Intent start = new Intent(app, HomeFragmentActivity.class);
        // The title and message extras are shown in a confirmation dialog as soon as the home
        // opens.
        start.putExtra("title", "Welcome back");
        start.putExtra("message", "Your offers are ready.");
        HomeFragmentActivity home = HomeActions.open(start);
        Dialog message = page(ConfirmationDialog.class);
        assertEquals(List.of("Welcome back", "Your offers are ready."),
                List.of(HomeActions.text(message, R.id.tv_title), HomeActions.text(message, R.id.tv_message)));

        HomeActions.tapMenu(home, R.id.menu_rate);
        // Declining in the rate dialog opened from the menu records the member as rated, the same
        // as the prompt does.
        page(RateEntertainerDialog.class).findViewById(R.id.textview_no_thnaks).performClick();
        assertEquals("true", AppPrefs.getString(app, "is_user_rated"));
    }

    @Test
    public void accessTravelSignsInWithWhatHomeGave() {
        // The flag is changed in the server's shared store; the finally block sets it back to "0"
        // so later tests get the default reply.
        JsonObject settings = AppHost.server().store().getAsJsonObject("home_settings");
        settings.addProperty("access_travel_enabled", "1");
        try {
            HomeActions.tapMenu(openHomeWithSections(), R.id.menu_access_travel);
            Dialog access = page(WebViewDialog.class);
            String token = Data.str(Data.find(AppHost.server().store(), "sessions", "member_id", "1001"), "access_token");
            String url = HomeActions.loadedUrl(access, R.id.webview_kaligo);
            // Only the start and end of the address are checked, because the token between them
            // comes from the member's session.
            assertTrue(url, url.startsWith(AppHost.server().baseUrl() + "/access/sign-in?access_token="));
            assertTrue(url, url.endsWith("&member_key=M1001"));
        } finally {
            settings.addProperty("access_travel_enabled", "0");
        }
    }

    @Test
    public void theGetawaysSignInOpensTheBookingSiteAndAsksBeforeClosing() {
        HomeFragmentActivity home = openHomeWithSections();
        // access travel is off in this home reply: the menu doesn't offer it
        assertFalse(HomeActions.openMenu(home).getMenu().findItem(R.id.menu_access_travel).isVisible());
        View travel = HomeActions.texts(sections(home)).contains("Travel") ? find(sections(home), "Travel") : null;
        ((View) travel.getParent()).findViewById(R.id.iv_home_category).performClick();
        HomeActions.settle(300);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((View) find(popup.getWindow().getDecorView(), "Start booking").getParent()).performClick();
        HomeActions.settle(300);
        page(KaligoAdvertDialog.class).findViewById(R.id.btn_start_booking).performClick();

        Dialog booking = page(KaligoWebDialog.class);
        // The member parameter is compared as a fixed encoded string.
        assertEquals(AppHost.server().baseUrl() + "/getaways/sign-in?__dummy=__dummy&member=bWVtYmVyOjEwMDE",
                HomeActions.loadedUrl(booking, R.id.webview_kaligo));
        // Closing asks for confirmation first; the booking page stays open until OK is tapped.
        booking.findViewById(R.id.tv_close).performClick();
        Dialog ask = page(ConfirmDialog.class);
        assertTrue(booking.isShowing());
        ask.findViewById(R.id.btn_ok).performClick();
        assertFalse(booking.isShowing());
    }

    /**
     * Depth-first search in child order, returning the first TextView whose whole text equals the
     * given text, or null if none matches.
     */
    private static View find(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTutorialShowsTheServersPagesInOrder() {
        HomeFragmentActivity home = HomeActions.open(null);
        HomeActions.tapMenu(home, R.id.menu_tutorial);
        // The tutorial is started as an activity; the test builds it from that same intent.
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityTutorial.class.getName(), open.getComponent().getClassName());
        ActivityTutorial tutorial = Robolectric.buildActivity(ActivityTutorial.class, open).setup().get();
        // The pages have arrived once the progress indicator is gone.
        AppHost.waitFor("the pages", () -> tutorial.findViewById(R.id.progress_tutorial).getVisibility() == View.GONE);
        HomeActions.settle(300);

        String[] titles = {"Find offers near you", "Show the merchant your offer", "Watch your savings grow"};
        for (int i = 0; i < titles.length; i++) {
            List<String> shown = HomeActions.texts(tutorial.findViewById(R.id.pager_tutorial));
            assertTrue(shown.toString(), shown.contains(titles[i]));
            // The button reads "Next" on the first two pages and "Done" on the third; the tap
            // after "Done" finishes the activity.
            assertEquals(i < 2 ? "Next" : "Done", ((android.widget.TextView) tutorial.findViewById(R.id.tv_tutorial_next)).getText().toString());
            tutorial.findViewById(R.id.tv_tutorial_next).performClick();
            HomeActions.settle(500);
        }
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void theTutorialIsInTheAppsLanguageOrElseInEnglish() {
        // With the language set to Arabic, the pages shown are the Arabic ones.
        AppPrefs.setSystemLanguage(app, "ar");
        ActivityTutorial arabic = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        AppHost.waitFor("the pages", () -> arabic.findViewById(R.id.progress_tutorial).getVisibility() == View.GONE);
        HomeActions.settle(300);
        assertTrue(HomeActions.texts(arabic.findViewById(R.id.pager_tutorial)).contains("اعثر على العروض القريبة منك"));
        // The button already reads "Done" on the first page shown.
        assertEquals("Done", ((android.widget.TextView) arabic.findViewById(R.id.tv_tutorial_next)).getText().toString());

        // French is expected to fall back to the English pages.
        AppPrefs.setSystemLanguage(app, "fr");
        ActivityTutorial other = Robolectric.buildActivity(ActivityTutorial.class).setup().get();
        AppHost.waitFor("the pages", () -> other.findViewById(R.id.progress_tutorial).getVisibility() == View.GONE);
        HomeActions.settle(300);
        assertTrue(HomeActions.texts(other.findViewById(R.id.pager_tutorial)).contains("Find offers near you"));
    }

    @Test
    public void thePushTokenIsSentToTheMessagingServer() throws Exception {
        HomeActions.open(null);
        // Waits for the registration request, which is sent some time after the home opens.
        AppHost.waitFor("the token", () -> !HomeActions.requestsTo(earlier, "/messaging/initialize/platform").isEmpty());
        BackendServer.Recorded sent = HomeActions.requestsTo(earlier, "/messaging/initialize/platform").get(0);
        JsonObject body = JsonParser.parseString(sent.body()).getAsJsonObject();
        // Firebase gives no token here (no Google project): the registration carries what it handed on
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token == null ? "" : token, body.get("token").getAsString());
        assertEquals("android", body.get("platform").getAsString());
        // The registration is sent for the android platform with messaging enabled.
        assertTrue(body.get("enabled").getAsBoolean());
    }
}
