/*
 * Runs the member pages end to end against the embedded backend server, which `AppHost` starts
 * once per class and which every test reuses. Each test signs a member in through `openHome`,
 * drives the screens by tapping views, and waits on polled conditions, because the data loads
 * asynchronously. Expected values come from two places: literals from the seed data, and sums that
 * `redemptions` and `savingsThisYear` compute from the server's JSON store. Those sums keep the
 * assertions in step with the seed. Checks cover the texts shown, the requests the server recorded
 * (`AppHost.requestsTo`) and the changes the app's calls make to the store.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static app.merchant.offers.OffersScreens.settle;
import static app.merchant.offers.OffersScreens.texts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.connect.gamification.activity.FragmentActivityBadges;
import com.zalmefen.connect.gamification.activity.FragmentActivityLevel;
import com.zalmefen.connect.gamification.utils.CircleProgressBar;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.userprofile.ActivityBreakDownContainer;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import app.data.lookup.SessionPrefs;
import app.dialog.MessageDialog;
import app.dialog.SharedOffersDialog;
import backend.BackendServer;
import backend.Data;
import fragments.MyProductsFragment;
import fragments.ProductFragment;
import fragments.ProductInfoFragment;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The member's pages, each job run from the home screen's pages bar against the backend
 * stand-in: the profile with its breakdown, levels and badges, the products, the smiles, the
 * friends ranking, and the shared offers received.
 */
@RunWith(AppTestRunner.class)
public class MemberPagesTest {

    /**
     * The context from `AppHost.start`, fresh for each test; sign-in and `SessionPrefs` writes go
     * through it.
     */
    private Context app;
    /**
     * Taken in `setUp` after the server has started; its `store()` is the JSON the tests read for
     * expected values and check for the app's writes.
     */
    private BackendServer server;

    /**
     * Runs once before every test in the class, so the server is already up when `setUp` starts
     * the app.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    /**
     * Runs once after the last test and shuts the server down; per-test state is not cleared here.
     */
    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        // Each test starts the app again, so a session or dialog left by an earlier test does not
        // carry over.
        app = AppHost.start();
        server = AppHost.server();
    }

    /** The member signed in on a session of its own, in Dubai, on the home screen. */
    private HomeFragmentActivity openHome(String memberId) {
        // The location id and name are stored under keys suffixed with the member id, and this
        // happens before the activity is built so that the home screen finds them when it sets up.
        AppHost.signInOnOwnSession(app, memberId);
        SessionPrefs.putStoredString(app, "location_" + memberId, "1");
        SessionPrefs.putStoredString(app, "loc_name_" + memberId, "Dubai");
        // `setup()` runs the activity through create, start and resume, which lets the home screen
        // begin its profile request.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // A first name in the session is taken as the sign that the profile response has arrived;
        // callers rely on this before tapping the pages bar.
        AppHost.waitFor("the member's profile", () -> SessionPrefs.getFirstName(app) != null);
        return home;
    }

    /**
     * Depth-first, in child order, returning the first visible `TextView` whose text equals `text`
     * exactly (case matters). A subtree under a group that is invisible or gone is never entered.
     * Returns `null` when nothing matches, so callers that chain `.getParent()` fail with a
     * `NullPointerException` instead of an assertion.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The decor view is the window's root, so a search from it covers everything the activity
     * shows, not just one fragment.
     */
    private static View screen(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * `containsAll` ignores order and repeats, so each wanted text only has to appear once. On
     * timeout the error is rethrown with every text on screen appended, which shows what was there
     * in place of the wanted texts. The list returned is read after the wait, so tests can compare
     * positions in it.
     */
    private static List<String> waitForTexts(android.app.Activity activity, String... wanted) {
        try {
            AppHost.waitFor(String.join(", ", wanted), () -> texts(screen(activity)).containsAll(List.of(wanted)));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + texts(screen(activity)));
        }
        return texts(screen(activity));
    }

    /** The member's redemptions in the stand-in. */
    private List<JsonObject> redemptions(String memberId) {
        // Selects this member's redemptions from the store's `redemptions` array by comparing
        // `member_id` as a string. Returns an empty list when the member has none.
        List<JsonObject> own = new ArrayList<>();
        for (JsonElement e : server.store().getAsJsonArray("redemptions")) {
            if (memberId.equals(Data.str(e.getAsJsonObject(), "member_id"))) {
                own.add(e.getAsJsonObject());
            }
        }
        return own;
    }

    /**
     * A redemption counts when its `redemption_time` string begins with the current year's digits,
     * so the time must be stored year-first. Its `savings` are summed as ints, and the total is 0
     * for a member with none this year.
     */
    private int savingsThisYear(String memberId) {
        String year = String.valueOf(LocalDate.now().getYear());
        return redemptions(memberId).stream().filter(r -> Data.str(r, "redemption_time").startsWith(year))
                .mapToInt(r -> r.get("savings").getAsInt()).sum();
    }

    // ---- the profile ------------------------------------------------------------------

    @Test
    public void theProfileShowsTheYearsSavingsLevelAndBadgeAndViewAllOpensLevelsAndBadges() {
        HomeFragmentActivity home = openHome("1001");
        home.findViewById(R.id.tv_page_profile).performClick();
        // Computed from the store, not hard-coded, so the assertion holds for whatever the seed
        // holds this year.
        int saved = savingsThisYear("1001");
        List<String> shown = waitForTexts(home, "Breakdown", "Current level", "Latest badge");
        // The total is formatted with English grouping commas, for example 12345 becomes "12,345",
        // to match how the screen shows it.
        assertTrue(shown.containsAll(List.of("AED", String.format(Locale.ENGLISH, "%,d", saved), "Savings", "Smiles", "Card")));
        // the seed's savings reach the first level; five redemptions earn the second badge
        assertTrue(shown.containsAll(List.of("Explorer", "Regular")));
        // The profile request carries the signed-in member's id in `__i`; index 0 is the first
        // such request recorded.
        assertEquals("1001", AppHost.requestsTo("/get_user/profile").get(0).params().get("__i"));

        // The first "View all" in tree order is the one that opens the levels, because the badge
        // link is found later by searching only inside the latest-badge block.
        find(screen(home), "View all").performClick();
        // Under Robolectric `startActivity` only records the intent. `getNextStartedActivity`
        // takes that intent off the queue, and the test builds the level screen from it by hand.
        Intent levels = shadowOf(home).getNextStartedActivity();
        assertEquals(FragmentActivityLevel.class.getName(), levels.getComponent().getClassName());
        FragmentActivityLevel levelScreen = Robolectric.buildActivity(FragmentActivityLevel.class, levels).setup().get();
        shown = waitForTexts(levelScreen, "Levels", "Explorer", "Saver", "Champion");
        assertTrue(shown.contains("Your current level"));
        // Here the amount is written without grouping commas, unlike the profile total.
        assertTrue(shown.contains(saved + " of 1500 saved"));
        // each level's ring fills as far as the member is, in the layout's colour
        settle(1600);
        // Two `getParent` hops lead from the level's name label to its row, which holds the ring.
        CircleProgressBar ring = ((View) find(screen(levelScreen), "Saver").getParent().getParent()).findViewById(R.id.cpb_level_progress);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(1500, ring.getMax());
        // `getProgress` is a float here, so the comparison uses a delta of zero: the ring must sit
        // exactly at the member's savings.
        assertEquals(saved, ring.getProgress(), 0f);
        // The colour is compared as a packed ARGB int.
        assertEquals(0xFF2E7D32, ring.getColor());

        // Searching only from the parent of "Latest badge" skips the levels link that `find` would
        // return first from the root.
        View badgesLink = find(((ViewGroup) find(screen(home), "Latest badge").getParent()), "View all");
        badgesLink.performClick();
        // The levels intent was already taken off the queue, so the next one is the badges
        // screen's.
        Intent badges = shadowOf(home).getNextStartedActivity();
        assertEquals(FragmentActivityBadges.class.getName(), badges.getComponent().getClassName());
        FragmentActivityBadges badgeScreen = Robolectric.buildActivity(FragmentActivityBadges.class, badges).setup().get();
        waitForTexts(badgeScreen, "Badges", "First step", "Regular", "Devotee", "Not earned yet");
        // a badge not earned is grey
        View devotee = (View) find(screen(badgeScreen), "Devotee").getParent().getParent();
        // A non-null colour filter on the badge image is how an unearned badge is drawn grey.
        assertNotNull(((ImageView) devotee.findViewById(R.id.iv_item_image)).getColorFilter());
    }

    @Test
    public void theBreakdownShowsSavingsByCategoryRedemptionsByMonthPurchasesAndSharedOffers() {
        HomeFragmentActivity home = openHome("1001");
        home.findViewById(R.id.tv_page_profile).performClick();
        waitForTexts(home, "Breakdown");
        find(screen(home), "Breakdown").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityBreakDownContainer.class.getName(), next.getComponent().getClassName());
        // Both extras must be present and true; either one missing falls back to `false` and fails
        // the check.
        assertTrue(next.getBooleanExtra("showSaving", false) && next.getBooleanExtra("showRedemption", false));

        ActivityBreakDownContainer breakdown = Robolectric.buildActivity(ActivityBreakDownContainer.class, next).setup().get();
        // this year's savings per category: Food & Drink holds the seed's restaurant redemptions
        int food = redemptions("1001").stream().filter(r -> "Restaurants and Bars".equals(Data.str(r, "category"))
                && Data.str(r, "redemption_time").startsWith(String.valueOf(LocalDate.now().getYear())))
                .mapToInt(r -> r.get("savings").getAsInt()).sum();
        List<String> shown = waitForTexts(breakdown, "Savings", "Redemption", "Food & Drink", "Beauty & Fitness");
        assertTrue(shown.contains("AED " + food));
        settle(600);
        ProgressBar bar = ((View) find(screen(breakdown), "Food & Drink").getParent().getParent())
                .findViewById(R.id.pb_breakdown_value);
        // Integer division truncates: 300 out of a 900 total gives 300 * 100 / 900 = 33.
        assertEquals(food * 100 / savingsThisYear("1001"), bar.getProgress());
        assertEquals("by_year", AppHost.requestsTo("/user/redemption/summary").get(0).params().get("summary_type"));

        ((ViewPager) breakdown.findViewById(R.id.pager_breakdown)).setCurrentItem(1);
        // These lists belong to the second pager page; they are looked up after the switch, and
        // they load asynchronously.
        ExpandableListView history = breakdown.findViewById(R.id.list_redemption_history);
        ListView purchases = breakdown.findViewById(R.id.list_purchases);
        ListView shared = breakdown.findViewById(R.id.list_shared_history);
        // The redemption tab is ready when the history adapter is set and the seed's two purchases
        // and one shared offer are counted.
        AppHost.waitFor("the redemption tab", () -> history.getExpandableListAdapter() != null
                && purchases.getAdapter().getCount() == 2 && shared.getAdapter().getCount() == 1);
        settle(300);
        // Each redemption's "yyyy-MM" prefix goes into a sorted set, so its size is the number of
        // distinct months and `last()` is the newest month.
        TreeSet<String> months = new TreeSet<>();
        redemptions("1001").forEach(r -> months.add(Data.str(r, "redemption_time").substring(0, 7)));
        assertEquals(months.size(), history.getExpandableListAdapter().getGroupCount());
        // Appending "-01" makes the month parseable as a date, which is then printed as the full
        // month name and year the header uses.
        String newest = LocalDate.parse(months.last() + "-01").format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
        shown = texts(screen(breakdown));
        assertTrue(shown.contains(newest));
        // the newest month holds the newest redemption
        history.expandGroup(0);
        // Group 0 is the newest month, because the headers run newest first; expanding it lays out
        // its child rows.
        settle(300);
        assertTrue(texts(history).containsAll(List.of("Pizza Palazzo", "JBR Walk", "Savings AED 120")));
        // purchases newest first; the offers shared with the member, by whom
        shown = texts(screen(breakdown));
        // The shown texts are the failure message, so a miss prints what was actually on screen.
        assertTrue(shown.toString(), shown.containsAll(List.of("Entertainer Abu Dhabi", "20/2/2026", "AED", "395")));
        assertTrue(shown.containsAll(List.of("Two cinema tickets for the price of one", "Star Cinemas", "Shared by Sara Nasser")));
    }

    @Test
    public void aPurchaseAtMiddayShowsItsOwnDate() {
        // The default zone is swapped to UTC only for this test; `finally` restores it even when
        // an assertion fails, so later tests see the usual zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            HomeFragmentActivity home = openHome("1002");
            home.findViewById(R.id.tv_page_profile).performClick();
            waitForTexts(home, "Breakdown");
            find(screen(home), "Breakdown").performClick();
            ActivityBreakDownContainer breakdown = Robolectric.buildActivity(ActivityBreakDownContainer.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            ((ViewPager) breakdown.findViewById(R.id.pager_breakdown)).setCurrentItem(1);
            ListView purchases = breakdown.findViewById(R.id.list_purchases);
            AppHost.waitFor("the purchase", () -> purchases.getAdapter() != null && purchases.getAdapter().getCount() == 1);
            settle(300);
            // Member 1002's single purchase must show under its own calendar date in UTC.
            assertTrue(texts(purchases).containsAll(List.of("Entertainer Dubai", "1/3/2026")));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aMemberWithoutRedemptionsHasNothingSavedAndTheFirstLevelStillToReach() {
        // Member 1004 has no redemptions, so savings show "0". The level and badge images carry
        // colour filters, the grey look of something not yet reached.
        HomeFragmentActivity home = openHome("1004");
        home.findViewById(R.id.tv_page_profile).performClick();
        waitForTexts(home, "Breakdown", "Explorer", "First step");
        assertEquals("0", ((TextView) home.findViewById(R.id.textview_total_saving_profile_value)).getText().toString());
        assertNotNull(((ImageView) home.findViewById(R.id.iv_level)).getColorFilter());
        assertNotNull(((ImageView) home.findViewById(R.id.iv_badge)).getColorFilter());
    }

    @Test
    public void aProfileThatFailsToLoadSaysWhy() {
        HomeFragmentActivity home = openHome("1001");
        // The failure is armed before the tap, so the profile request the tap triggers receives
        // the 422 and the dialog shows the server's failure text.
        server.failNext("/get_user/profile", 422);
        home.findViewById(R.id.tv_page_profile).performClick();
        AppHost.waitFor("the message", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Simulated failure 422",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
    }

    // ---- the products -----------------------------------------------------------------

    @Test
    public void myProductsWithTheirValidityOpenADetailWithTopMerchantsSupplementsAndTheMerchantsList() {
        HomeFragmentActivity home = openHome("1001");
        home.findViewById(R.id.tv_page_products).performClick();
        List<String> shown = waitForTexts(home, "Dubai", "Entertainer Dubai", "Valid until 31 Mar 2099",
                "Abu Dhabi", "Entertainer Abu Dhabi", "Valid until 30 Jun 2099");
        // the expired product is left out; the member's own location is the selected section
        assertFalse(shown.contains("Entertainer Bahrain"));
        // The section header's parent carries the selected state; only the member's own location
        // is selected.
        assertTrue(((View) find(screen(home), "Dubai").getParent()).isSelected());
        assertFalse(((View) find(screen(home), "Abu Dhabi").getParent()).isSelected());

        View product = find(screen(home), "Entertainer Dubai");
        ExpandableListView list = home.findViewById(R.id.list_my_products);
        // `getPositionForView` gives a flat list position, while `getChildAt` counts only visible
        // children. Subtracting the first visible position converts one into the other.
        int position = list.getPositionForView(product);
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        settle(300);
        // The product screen takes over `home_container`, but the products list is only hidden, so
        // it is still found by its class-name tag.
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertTrue(top instanceof ProductFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(MyProductsFragment.class.getName()).isHidden());
        waitForTexts(home, "Overview", "Merchants", "AED 495", "Over 1,000 offers", "Save up to AED 150,000");
        // further down: the top merchants, most savings first, three at most; then the supplements
        RecyclerView overview = top.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProductInfoFragment).findFirst().get().requireView().findViewById(R.id.recycler_list);
        // A `RecyclerView` lays out only rows near the screen, so scrolling is needed before the
        // top-merchants section's texts can be read.
        overview.scrollToPosition(1);
        settle(300);
        shown = texts(overview);
        assertTrue(shown.toString(), shown.containsAll(List.of("Top merchants", "Serenity Spa", "Save up to AED 2,400",
                "Pizza Palazzo")));
        assertTrue(shown.indexOf("Serenity Spa") < shown.indexOf("Pizza Palazzo"));
        // The top-merchants list is capped at three even when the product has more merchants.
        assertEquals(3, ((RecyclerView) overview.findViewById(R.id.recycler_products_merchants)).getAdapter().getItemCount());
        overview.scrollToPosition(2);
        settle(300);
        assertTrue(texts(overview).containsAll(List.of("Also in your product", "Delivery", "Cheers")));
        // The product detail request is for product 201, the same id the merchants request below
        // uses.
        assertEquals("201", AppHost.requestsTo("/product/details").get(0).params().get("product_id"));

        // the merchants tab: the product's merchants A to Z, with their badges
        ((ViewPager) home.findViewById(R.id.pager_product)).setCurrentItem(1);
        RecyclerView all = home.findViewById(R.id.recycler_product_merchants);
        // Waits for the merchants tab's own list to hold the product's four merchants.
        AppHost.waitFor("the product's merchants", () -> all.getAdapter().getItemCount() == 4);
        settle(500);
        assertEquals(List.of("Aqua World", "Water park"), texts(all.getChildAt(0)));
        ((LinearLayoutManager) all.getLayoutManager()).scrollToPositionWithOffset(1, 0);
        // With an offset of 0 the row at position 1 sits at the top, so `getChildAt(0)` returns
        // it.
        settle(300);
        View burger = all.getChildAt(0);
        assertEquals(List.of("Burger Barn", "American"), texts(burger));
        // its category, cheers and delivery
        assertEquals(3, ((ViewGroup) burger.findViewById(R.id.layout_container_types)).getChildCount());
        // one page per category, the first that of the first merchant A to Z
        View page = home.findViewById(R.id.pager_merchant_categories);
        assertTrue(texts(page).containsAll(List.of("Leisure", "Aqua World")));
        BackendServer.Recorded merchants = AppHost.requestsTo("/merchants").get(0);
        assertEquals("201", merchants.params().get("product_id"));
        // `sort=alpha` is the request that puts the merchants in A-to-Z order.
        assertEquals("alpha", merchants.params().get("sort"));
    }

    // ---- the smiles -------------------------------------------------------------------

    @Test
    public void theSmilesShowBalanceExpiredAndRewardsAndBuyNowSpendsThem() {
        HomeFragmentActivity home = openHome("1001");
        home.findViewById(R.id.tv_page_smiles).performClick();
        // The balance of 340 and the expired 60 are read from the member's smiles account; 120,
        // 300 and 900 are the three rewards' prices.
        List<String> shown = waitForTexts(home, "340", "60", "Buy with smiles", "Free coffee", "Cinema ticket", "Spa day");
        assertTrue(shown.containsAll(List.of("120", "300", "900")));
        assertEquals(View.VISIBLE, buyNow(home, "Free coffee").getVisibility());
        assertEquals(View.VISIBLE, buyNow(home, "Cinema ticket").getVisibility());
        // `INVISIBLE`, not `GONE`, keeps the row's layout when the balance is too small.
        assertEquals(View.INVISIBLE, buyNow(home, "Spa day").getVisibility());

        buyNow(home, "Free coffee").performClick();
        AppHost.waitFor("the purchase", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("You bought Free coffee for 120 smiles.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        assertEquals("SMILE-COFFEE", AppHost.requestsTo("/smiles/purchase").get(0).params().get("smile_product_code"));
        // The store itself is charged: 340 - 120 = 220, which the later check shows no longer
        // covers the cinema ticket.
        assertEquals(220, Data.find(server.store(), "smiles_accounts", "member_id", "1001").get("balance").getAsInt());
        // the smiles are loaded again: the balance no longer covers the cinema ticket
        waitForTexts(home, "220");
        assertEquals(View.INVISIBLE, buyNow(home, "Cinema ticket").getVisibility());

        // a member who is not a smiles member is pointed at the products
        find(screen(home), "View products").performClick();
        settle(300);
        // "View products" replaces the smiles page with the products list in `home_container`.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof MyProductsFragment);
    }

    private static View buyNow(HomeFragmentActivity home, String reward) {
        // The buy button sits in the same row as the reward's name label.
        return ((View) find(screen(home), reward).getParent()).findViewById(R.id.tv_buy_now_smiles_1);
    }

    // ---- the friends ------------------------------------------------------------------

    @Test
    public void theFriendsRankingListsTheMemberAmongFriendsAndAFriendCanBeRemoved() {
        HomeFragmentActivity home = openHome("1001");
        home.findViewById(R.id.tv_page_friends).performClick();
        // The ranking heading names the current year, which ties it to the same year filter
        // `savingsThisYear` applies.
        List<String> shown = waitForTexts(home, "Friends ranking", "Savings this year, " + LocalDate.now().getYear(),
                "Sara Nasser", "Lina Haddad", "Omar Saleh");
        // Rank order is checked by position in the texts the wait returned.
        assertTrue(shown.indexOf("Sara Nasser") < shown.indexOf("Lina Haddad"));
        assertTrue(shown.indexOf("Lina Haddad") < shown.indexOf("Omar Saleh"));
        // The amount shown for member 1003 is that member's savings this year, with English
        // grouping.
        assertTrue(shown.contains("AED " + String.format(Locale.ENGLISH, "%,d", savingsThisYear("1003"))));

        View omar = (View) find(screen(home), "Omar Saleh").getParent();
        // Tapping the row reveals its remove button, which is checked as visible before it is
        // tapped.
        omar.performClick();
        View remove = omar.findViewById(R.id.deleteTv);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        AppHost.waitFor("the unfriend", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Omar Saleh is no longer your friend.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // The removed friend's member id goes in `friend_id`.
        assertEquals("1002", AppHost.requestsTo("/user/unfriend").get(0).params().get("friend_id"));
        // Waits until the reloaded ranking has dropped the removed friend while still listing the
        // others.
        AppHost.waitFor("the ranking without Omar", () -> !texts(screen(home)).contains("Omar Saleh")
                && texts(screen(home)).contains("Sara Nasser"));
        // Each friendship entry is checked as serialized JSON, so the id must appear in no field
        // of any remaining entry.
        for (JsonElement e : server.store().getAsJsonArray("friendships")) {
            assertFalse(e.toString().contains("1002"));
        }
    }

    // ---- the shared offers received ---------------------------------------------------

    @Test
    public void sharedOffersAreAcceptedOrDeclinedOneByOneAndTheStandInKeepsTheAnswers() {
        // Member 1002 has pending shares, and the home screen opens the shared-offers dialog on
        // its own after sign-in.
        openHome("1002");
        AppHost.waitFor("the shared offers", () -> ShadowDialog.getLatestDialog() instanceof SharedOffersDialog);
        Dialog offers = ShadowDialog.getLatestDialog();
        assertEquals("Lina Haddad has sent you an offer", text(offers, R.id.tv_offers_sel_desc));
        assertTrue(texts(offers.getWindow().getDecorView()).contains("Buy one main course, get one free"));

        offers.findViewById(R.id.btn_yes).performClick();
        // Accepting moves the same dialog on to the next pending share; it stays open.
        AppHost.waitFor("the next offer", () -> "Sara Nasser has sent you an offer".equals(text(offers, R.id.tv_offers_sel_desc)));
        assertEquals("accepted", Data.str(Data.byId(server.store(), "shares", "501"), "status"));
        // Accept and decline both go to `/sharing/accept`; the status sent is "1" to accept and
        // "2" to decline.
        assertEquals("1", answer("501").params().get("status"));

        offers.findViewById(R.id.btn_no).performClick();
        // Declining the last pending share closes the dialog.
        AppHost.waitFor("the decline", () -> !offers.isShowing());
        assertEquals("declined", Data.str(Data.byId(server.store(), "shares", "503"), "status"));
        assertEquals("2", answer("503").params().get("status"));
    }

    @Test
    public void anOfferAnsweredElsewhereIsRefusedWithTheServersMessage() {
        synchronized (server.store()) {
            // `deepCopy` leaves share 501 untouched; the copy gets a new id, member 1003 as
            // recipient and a pending status. The copy is added while the test holds the store's
            // lock.
            JsonObject share = Data.byId(server.store(), "shares", "501").deepCopy();
            share.addProperty("id", 601);
            share.addProperty("to_member_id", 1003);
            share.addProperty("status", "pending");
            Data.list(server.store(), "shares").add(share);
        }
        openHome("1003");
        AppHost.waitFor("the shared offers", () -> ShadowDialog.getLatestDialog() instanceof SharedOffersDialog);
        Dialog offers = ShadowDialog.getLatestDialog();
        // The share is marked accepted after the dialog is up, so the app answers a share that is
        // no longer pending.
        Data.byId(server.store(), "shares", "601").addProperty("status", "accepted");
        offers.findViewById(R.id.btn_yes).performClick();
        AppHost.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("This offer is no longer waiting for your answer.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // After the refusal the shared-offers dialog stays open under the message.
        assertTrue(offers.isShowing());
    }

    private static BackendServer.Recorded answer(String entryId) {
        // Returns the first answer recorded for that entry; `get()` throws
        // `NoSuchElementException` if the app never sent one.
        return AppHost.requestsTo("/sharing/accept").stream().filter(r -> entryId.equals(r.params().get("entry_id")))
                .findFirst().get();
    }

    private static String text(Dialog dialog, int id) {
        // Casts to `TextView`, so the id must name a text view inside the dialog's layout.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
