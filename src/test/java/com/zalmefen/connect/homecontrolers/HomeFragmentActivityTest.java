/*
 * Runs the home screen end to end under Robolectric. Each test signs a member in, opens the
 * launcher so that it forwards to the home activity, and waits for the home sections to load from
 * the recording backend. It then checks what the screen shows, what was stored locally and which
 * requests reached the server. Requests are scoped to one test: setUp remembers how many the
 * class-wide server had already recorded, and requests() slices off everything after that. Many
 * tests wait with settle(2100) so that steps the home runs about two seconds after its start have
 * happened before the checks.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.merchant.offers.OffersScreens.find;
import static app.merchant.offers.OffersScreens.settle;
import static app.merchant.offers.OffersScreens.texts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalmefen.connect.customlibs.recyclerviewpager.PullZoomRecyclerView;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelDeliveryRule;
import com.zalmefen.connect.models.ModelLocationItem;
import com.zalmefen.connect.wlutils.LogoImageView;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import android.provider.Settings;

import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.SettingsPrefs;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import app.data.lookup.AppUtils;
import app.data.lookup.CategoryCache;
import app.data.lookup.SessionPrefs;
import app.merchant.offers.OffersTabFragment;
import app.dialog.GetawaysPrePopupDialog;
import app.dialog.GpsSettingsDialog;
import app.dialog.KaligoAdvertDialog;
import app.dialog.LocationPermissionDialog;
import app.dialog.RateEntertainerDialog;
import backend.BackendServer;
import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The home screen, each job run from the launcher against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class HomeFragmentActivityTest {

    /**
     * Context handed back by AppHost.start for the current test, used for the preference and
     * session helpers.
     */
    private Context app;
    /**
     * Started once for the whole class, so its recorded requests and store carry over from one
     * test to the next.
     */
    private BackendServer server;
    /**
     * Size of the server's request list when this test began; requests() starts its slice here.
     */
    private int earlierRequests;

    /**
     * Starts the server once, before any setUp asks it for its request list.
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
        // The app is started before the request count is read, so any request made while it starts
        // counts as earlier and is excluded.
        app = AppHost.start();
        server = AppHost.server();
        // Must be taken before the test triggers any call; otherwise its own requests would fall
        // outside requests().
        earlierRequests = server.requests().size();
    }

    /** The requests of this test. */
    private List<BackendServer.Recorded> requests() {
        // Relies on the recorded list only growing, so the index taken in setUp still marks where
        // this test's requests begin.
        List<BackendServer.Recorded> all = server.requests();
        // With 12 requests recorded before the test and 15 now, this returns the last 3.
        return all.subList(earlierRequests, all.size());
    }

    /** Member 1001 signed in on a session of its own (so that ending it touches no other test). */
    private String signIn(String memberId, String locationId, String locationName) {
        // The returned token is the session token; the logout test matches it against the logout
        // call's session_token parameter.
        String token = AppHost.signInOnOwnSession(app, memberId);
        // A null location stores nothing, so the home opens with the location selector shown.
        if (locationId != null) {
            // The keys carry the member id, for example "location_1001" and "loc_name_1001".
            SessionPrefs.putStoredString(app, "location_" + memberId, locationId);
            SessionPrefs.putStoredString(app, "loc_name_" + memberId, locationName);
        }
        return token;
    }

    /** The launcher, which sends a signed-in member on to the home screen. */
    private HomeFragmentActivity openFromLauncher() {
        // setup() takes the launcher through create, start and resume, which is where it decides
        // to forward a signed-in member.
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // Robolectric records started activities instead of launching them, so the intent is read
        // back here and built by hand below.
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertNotNull("the launcher opened nothing", next);
        assertEquals(HomeFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(landing.isFinishing());
        // The home is built from the launcher's own intent, so any extras the launcher put on it
        // reach the home.
        return Robolectric.buildActivity(HomeFragmentActivity.class, next).setup().get();
    }

    private int homeLoads() {
        // Counts every request of this test whose path ends in "/home", so a reload after the
        // location settles counts as a second load.
        return (int) requests().stream().filter(r -> r.path().endsWith("/home")).count();
    }

    /**
     * The sections once the home rests: the location selector reloads its list 2 s after the start
     * and the home then loads again for the location it settles on, replacing the sections.
     */
    private void waitForSections(HomeFragmentActivity home, int loads) {
        // Waits until at least the given number of home loads has happened and the sections
        // adapter holds exactly three sections.
        AppHost.waitFor("the home sections", () -> homeLoads() >= loads && sections(home).getAdapter() != null
                && sections(home).getAdapter().getItemCount() == 3);
        // Sleeps past the 2 s location reload, then waits for the network to go quiet so the
        // second home load has replaced the sections, then lets layout finish.
        settle(2100);
        AppHost.waitForQuiet();
        settle(500);
    }

    private static RecyclerView sections(HomeFragmentActivity home) {
        // The sections sit inside a pull-zoom wrapper; the checks need the inner RecyclerView,
        // whose adapter and children hold the sections.
        return ((PullZoomRecyclerView) home.findViewById(R.id.recycler_home_sections)).getRecyclerView();
    }

    /** The next arrow of the first cover tile moves the cover on; the texts then on screen. */
    private static List<String> nextCoverTile(HomeFragmentActivity home) {
        RecyclerView cover = home.findViewById(R.id.recycler_home_cover);
        // Child 0 is the first laid-out cover tile; the 1500 ms settle lets the cover scroll to
        // the next tile before its texts are read.
        cover.getChildAt(0).findViewById(R.id.iv_next_arrow_header_home).performClick();
        settle(1500);
        return texts(cover);
    }

    /** The tile of a category: its picture, which takes the tap. */
    private static View categoryTile(HomeFragmentActivity home, String name) {
        // find returns the label TextView; the tap target is its sibling picture, reached through
        // the label's parent.
        View label = find(sections(home), name);
        assertNotNull("no tile " + name, label);
        return ((View) label.getParent()).findViewById(R.id.iv_home_category);
    }

    // ---- a signed-in member opens the app ---------------------------------------------

    @Test
    public void signedInMemberLandsOnHomeWithTheSectionsOfTheirLocation() {
        // Member 1001 with stored location 1, so the first home load must ask for location_id 1.
        signIn("1001", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();
        waitForSections(home, 1);

        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.contains("Dubai"));
        assertTrue(shown.contains("Save more this weekend.") || shown.contains("Hello again! New offers are waiting."));
        assertTrue(shown.containsAll(List.of("Food & Drink", "Beauty & Fitness", "Attractions & Leisure", "Travel")));
        // the cover's first tile shows the logo
        View logo = ((RecyclerView) home.findViewById(R.id.recycler_home_cover)).getChildAt(0).findViewById(R.id.iv_wl_logo);
        assertTrue(logo instanceof LogoImageView);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The logo bitmap is expected to be 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) ((LogoImageView) logo).getDrawable()).getBitmap().getWidth());
        assertTrue(nextCoverTile(home).contains("You saved (AED) this year"));
        // the featured section, below them (the host's pages bar takes the bottom of the screen)
        sections(home).scrollToPosition(2);
        settle(300);
        shown = texts(sections(home));
        assertTrue(shown.contains("Featured this week"));
        assertTrue(shown.contains("Friday brunch for two at half price"));
        // The first home request of this test, which should carry the stored location id rather
        // than one chosen later.
        BackendServer.Recorded load = requests().stream().filter(r -> r.path().endsWith("/home")).findFirst().get();
        assertEquals("1", load.params().get("location_id"));

        // the categories are cached, the cheers and delivery rules of the active locations stored
        assertEquals("#8E24AA", CategoryCache.getCategoryColor("Body"));
        // The rules are written asynchronously, so the test waits for the delivery rule before
        // reading the cheers rule.
        AppHost.waitFor("the rules", () -> EntertainerDatabaseHandler.getAll(ModelDeliveryRule.class).size() == 1);
        List<ModelCheersRule> cheers = EntertainerDatabaseHandler.getAll(ModelCheersRule.class);
        assertEquals(1, cheers.size());
        assertEquals(21, cheers.get(0).getAge_limit());
    }

    @Test
    public void aTrialMemberIsWelcomedAndOfferedTheUpgrade() {
        // Member 1002 with stored location 2; the sections are expected to differ from those for
        // member 1001.
        signIn("1002", "2", "Abu Dhabi");
        HomeFragmentActivity home = openFromLauncher();
        waitForSections(home, 1);

        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.contains("Become a member"));
        assertFalse(shown.contains("Attractions & Leisure"));
        assertTrue(nextCoverTile(home).contains("Welcome, Omar"));
    }

    // ---- a category tile opens its offers through the host ----------------------------

    @Test
    public void aCategoryTileOpensThatCategorysOffersOverTheHome() {
        signIn("1001", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();
        waitForSections(home, 1);

        // The picture, not the label, takes the tap.
        categoryTile(home, "Food & Drink").performClick();
        settle(500);

        // The offers fragment now occupies the home container.
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertEquals(OffersTabFragment.class, top.getClass());
        // The home fragment is hidden, not removed, so going back can show it again in the same
        // state.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentActivity.HOME_TAG).isHidden());
        home.navigateBack();
        settle(500);
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentActivity.HOME_TAG).isHidden());
    }

    // ---- the location selector --------------------------------------------------------

    @Test
    public void theLocationSelectorListsGroupsAndSavingALocationReloadsHome() {
        // No stored location, so the selector panel must already be visible before the sections
        // load.
        signIn("1001", null, null);
        HomeFragmentActivity home = openFromLauncher();
        View panel = home.findViewById(R.id.ll_location_selector);
        assertEquals(View.VISIBLE, panel.getVisibility());
        waitForSections(home, 1);

        // Waits past the 2 s point at which the selector reloads its list.
        settle(2100);
        ExpandableListView list = home.findViewById(R.id.list_locations);
        // the bundled list and the server's (both of version 1): whichever arrives last is shown
        AppHost.waitFor("the locations", () -> requests().stream().anyMatch(r -> r.path().endsWith("/locations"))
                && list.getExpandableListAdapter().getGroupCount() == 2
                && list.getExpandableListAdapter().getChildrenCount(0) == 4);
        settle(300);
        ExpandableListAdapter locations = list.getExpandableListAdapter();
        assertEquals(List.of("Abu Dhabi", "Bahrain", "Dubai", "Muscat"), names(locations, 0));
        assertEquals(List.of("Cairo", "London"), names(locations, 1));

        // Bahrain: group 0's header is at 0, its children follow
        list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 0);
        // Saving hides the panel, stores location id "3" and updates the location label at once,
        // before any reload.
        home.findViewById(R.id.btn_save_location).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals("3", SessionPrefs.getLocationId(app));
        assertEquals("Bahrain", ((TextView) home.findViewById(R.id.tv_home_location)).getText().toString());

        // The save must lead to a home load for location 3.
        AppHost.waitFor("home for Bahrain", () -> requests().stream()
                .anyMatch(r -> r.path().endsWith("/home") && "3".equals(r.params().get("location_id"))));
        // Polls the sections, settling 100 ms per try, until the location 3 set replaces the
        // location 1 set.
        AppHost.waitFor("Bahrain's sections", () -> {
            settle(100);
            List<String> shown = texts(sections(home));
            return shown.contains("Attractions & Leisure") && !shown.contains("Beauty & Fitness");
        });
    }

    /**
     * Casts each child of the group to ModelLocationItem and collects the names in adapter order.
     */
    private static List<String> names(ExpandableListAdapter adapter, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            names.add(((ModelLocationItem) adapter.getChild(group, i)).getName());
        }
        return names;
    }

    // ---- logout -----------------------------------------------------------------------

    @Test
    public void signingOutEndsTheSessionClearsTheMemberAndReturnsToTheLauncher() {
        // The session token is kept so that the logout request can be matched to this session.
        String token = signIn("1001", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();
        waitForSections(home, 1);
        // Waits until the profile has filled in the email, so the empty email checked later proves
        // the logout cleared it.
        AppHost.waitFor("the member's profile", () -> !SessionPrefs.getEmail(app).isEmpty());

        home.findViewById(R.id.tv_home_logout).performClick();
        AppHost.waitFor("the logout call", () -> requests().stream()
                .anyMatch(r -> r.path().endsWith("/session/logout") && token.equals(r.params().get("session_token"))));
        // Gives the step that returns to the launcher after a delay time to run.
        settle(2100);

        // The server side is checked as well: the session record with this token must be flagged
        // as ended.
        assertTrue(Data.flag(Data.find(server.store(), "sessions", "token", token), "ended"));
        assertNull(SessionPrefs.getUserId(app));
        assertEquals("", SessionPrefs.getEmail(app));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLanding.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSuspendedMembershipIsSignedOutWhenHomeLoads() {
        // Adds a suspended member 1901 to the server's store before signing in.
        JsonObject store = server.store();
        // Locks the store object while the member list changes, so other code synchronizing on the
        // same store waits until the member is complete.
        synchronized (store) {
            // A deep copy, so changing the new member leaves member 1001 untouched.
            JsonObject member = Data.byId(store, "members", "1001").deepCopy();
            member.addProperty("id", 1901);
            member.addProperty("mobile_phone", "+971500001901");
            member.addProperty("email", "suspended.member@example.com");
            member.addProperty("status", "suspended");
            Data.list(store, "members").add(member);
        }
        signIn("1901", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();
        // The single home load is refused and the app clears the user id without a second attempt.
        AppHost.waitFor("the refused home", () -> homeLoads() == 1 && SessionPrefs.getUserId(app) == null);
        settle(2100);

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityLanding.class.getName(), next.getComponent().getClassName());
    }

    // ---- the getaways pre-popup -------------------------------------------------------

    @Test
    public void theTravelTileAsksFirstExploreOrStartBooking() {
        signIn("1001", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();
        waitForSections(home, 1);

        // The Travel tile opens a choice dialog instead of the offers.
        categoryTile(home, "Travel").performClick();
        settle(500);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof GetawaysPrePopupDialog);
        View content = popup.getWindow().getDecorView();
        assertTrue(texts(content).containsAll(List.of("Getaways", "Travel offers", "Hotel getaways", "Start booking")));

        // start booking: the getaways sign-in (the home reply enables it)
        ((View) find(content, "Start booking").getParent()).performClick();
        settle(300);
        assertFalse(popup.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof KaligoAdvertDialog);
    }

    // ---- the rate prompt, after its trigger (a redemption's success) ------------------

    @Test
    public void theRatePromptShowsTwoDaysAfterTheFirstTriggerUntilAnswered() {
        signIn("1001", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();

        // The first trigger only stores its time in "last_date_time" and shows no prompt.
        AppUtils.promptForRating(home);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateEntertainerDialog);
        long first = Long.parseLong(AppPrefs.getString(home, "last_date_time"));
        // Moves the stored time back 47 hours, just short of two days, so the prompt still stays
        // away.
        AppPrefs.putString2(home, "last_date_time", "" + (first - 47 * 3600 * 1000L));
        AppUtils.promptForRating(home);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateEntertainerDialog);

        // Stored time set to now minus exactly 48 hours, which is enough for the prompt to show.
        AppPrefs.putString2(home, "last_date_time", "" + (Calendar.getInstance().getTimeInMillis() - 48 * 3600 * 1000L));
        AppUtils.promptForRating(home);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof RateEntertainerDialog && prompt.isShowing());
        // Declining marks the member as rated, so later triggers show nothing new.
        prompt.findViewById(R.id.textview_no_thnaks).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("true", AppPrefs.getString(home, "is_user_rated"));
        AppUtils.promptForRating(home);
        // No new dialog has appeared; the latest is still the declined one.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    // ---- the location prompts that the home actions open -------------------------------------

    @Test
    public void theLocationPromptsAskOrStopAsking() {
        signIn("1001", "1", "Dubai");
        HomeFragmentActivity home = openFromLauncher();
        // Counts how often the explainer reports that the member agreed.
        AtomicInteger allowed = new AtomicInteger();

        LocationPermissionDialog explainer = new LocationPermissionDialog(home, allowed::incrementAndGet);
        explainer.show();
        explainer.findViewById(R.id.tv_yes_please).performClick();
        assertEquals(1, allowed.get());
        assertFalse(explainer.isShowing());
        explainer = new LocationPermissionDialog(home, allowed::incrementAndGet);
        explainer.show();
        // "Don't show" closes without calling back and records the choice as 1 under
        // "location_permission_dlg".
        explainer.findViewById(R.id.tv_popup_not_show).performClick();
        assertEquals(1, allowed.get());
        assertEquals(1, SettingsPrefs.getInt("location_permission_dlg", 0));

        GpsSettingsDialog gps = new GpsSettingsDialog(home);
        gps.show();
        // The settings button opens the system location settings but leaves the GPS flag at "0".
        gps.findViewById(R.id.textview_popup_setting).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertEquals("0", SettingsPrefs.getGpsSettingFlag());
        gps.show();
        // Only "don't show" sets the GPS flag to "1".
        gps.findViewById(R.id.tv_popup_not_show).performClick();
        assertFalse(gps.isShowing());
        assertEquals("1", SettingsPrefs.getGpsSettingFlag());
    }

    // ---- the locations' version --------------------------------------------------------------

    @Test
    public void aStoredListOfTheAnnouncedVersionIsNotFetchedAgain() {
        signIn("1001", "1", "Dubai");
        // The version is the app language plus "_1". It is stored both as the local version and as
        // the announced config version; the two match, so no fetch is needed.
        String version = AppPrefs.getSystemLanguage(app) + "_1";
        AppPrefs.putString2(app, "local_locations_v", version);
        app.getSharedPreferences("entertainer_config_preferences", Context.MODE_PRIVATE).edit().putString("config_locations_v", version).commit();
        // The database is initialised before the list is cleared and filled.
        EntertainerDatabaseHandler.init(app);
        EntertainerDatabaseHandler.deleteAll(ModelLocationItem.class);
        List<ModelLocationItem> stored = new ArrayList<>();
        // The two locations are inserted as Dubai then Doha.
        for (String json : new String[]{"{\"id\":\"1\",\"name\":\"Dubai\",\"language\":\"en\",\"active\":true}",
                "{\"id\":\"9\",\"name\":\"Doha\",\"language\":\"en\",\"active\":true}"}) {
            stored.add(new com.google.gson.Gson().fromJson(json, ModelLocationItem.class));
        }
        EntertainerDatabaseHandler.saveAll(stored, ModelLocationItem.class);

        HomeFragmentActivity home = openFromLauncher();
        waitForSections(home, 1);
        settle(2100);
        ExpandableListView list = home.findViewById(R.id.list_locations);
        AppHost.waitFor("the stored locations", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The list shows the stored names in name order, not insertion order.
        assertEquals(List.of("Doha", "Dubai"), names(list.getExpandableListAdapter(), 0));
        // Because the versions matched, the whole test made no /locations request.
        assertFalse(requests().stream().anyMatch(r -> r.path().endsWith("/locations")));
    }
}
