/*
 * Drives the offers screen from end to end under Robolectric. Each test signs a member in, opens
 * the home screen through the launcher, taps the Food & Drink tile, and then reads the tabbed
 * outlet lists and the requests the app sent to the test backend server. The server is started
 * once for the whole class, while each test starts the app afresh, so request checks read the
 * server's log only from an index the test takes first. OffersScreens does the tapping, waiting
 * and text reading, and last picks the newest outlet request for one tab by its tid parameter.
 */
package app.merchant.offers;

import static app.merchant.offers.OffersScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelCheersRule;
import com.zalmefen.connect.models.ModelMerchant;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import app.data.lookup.SessionPrefs;
import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * A category's offers and a tap on a row, from the home screen against
 * the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class OffersTabFragmentTest {

    /**
     * Application context returned by AppHost.start for the current test; signIn and the
     * preference writes go through it.
     */
    private Context app;

    /**
     * Runs once before all tests, so every test talks to the same server and the same request log.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppHost.stopServer();
    }

    /**
     * Each test starts the app again through AppHost before it signs anyone in.
     */
    @Before
    public void setUp() {
        app = AppHost.start();
    }

    /** Food & Drink at Dubai, opened from the home screen, its first tab's first page shown. */
    private Fragment openFoodAndDrink(HomeFragmentActivity home) {
        tapCategory(home, "Food & Drink");
        Fragment offers = top(home);
        // Checks that the tile tap put an OffersTabFragment on top of the home container, because
        // the view lookups that follow expect that screen's layout.
        assertEquals(OffersTabFragment.class, offers.getClass());
        // waitForTabs also waits for the filter options and for requests to go quiet, so the first
        // outlet page the tests read is the one reloaded with the member's stored choices.
        waitForTabs(offers.getView());
        return offers;
    }

    /**
     * Keeps overwriting found and so returns the last matching request, or null if none matches.
     * requestsSince keeps server order, so this is the newest load of that tab: after the scroll
     * to page two it is the offset 20 request, not the offset 0 one.
     */
    private static BackendServer.Recorded last(List<BackendServer.Recorded> requests, String tid) {
        BackendServer.Recorded found = null;
        for (BackendServer.Recorded r : requests) {
            if (tid.equals(r.params().get("tid"))) {
                found = r;
            }
        }
        return found;
    }

    /** "12 km" or "850 m" in metres. */
    private static long metres(String distance) {
        // Splits on one space and scales by the second token: "12 km" gives 12 * 1000 = 12000, and
        // "850 m" gives 850. Any unit other than "km" counts as metres, and text without a space
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = distance.trim().split(" ");
        return Long.parseLong(parts[0]) * (parts[1].equals("km") ? 1000 : 1);
    }

    @Test
    public void aCategoryOpensItsTabsAndOutletsPagedByTwentyNearestFirst() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        // the device's position, as the home screen stores it
        AppPrefs.putString2(app, "latitude", "25.08");
        AppPrefs.putString2(app, "longitude", "55.14");
        HomeFragmentActivity home = openHome();
        // Taken after the home screen has loaded, so requests made while the home sections loaded
        // are left out of every requestsSince below.
        int earlier = AppHost.server().requests().size();
        Fragment offers = openFoodAndDrink(home);

        // Opening the category hides the home fragment instead of removing it, and Back at the end
        // shows it again.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentActivity.HOME_TAG).isHidden());
        List<String> title = texts(offers.getView().findViewById(R.id.toolbar_offers_tabs));
        assertTrue(title.containsAll(List.of("Food & Drink", "in Dubai", "Map")));
        ViewPager pager = offers.getView().findViewById(R.id.pager_offers_tabs);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(List.of("All offers", "Monthly", "New", "Cheers", "Delivery", "Buy more"), tabs);
        // The first tabs request after the mark carries the category name "Restaurants and Bars",
        // not the tile label.
        assertEquals("Restaurants and Bars", requestsSince(earlier, "/app/tabs").get(0).params().get("category"));

        // the featured merchant heads the first page of 20 outlets, the nearest first
        RecyclerView list = currentList(offers);
        // 21 rows means the featured merchant row plus 20 outlets; rows already leaves out the
        // loading footer.
        waitForRows(list, 21);
        BackendServer.Recorded page = last(requestsSince(earlier, "/outlets"), "all");
        assertEquals("20", page.params().get("limit"));
        assertEquals("0", page.params().get("offset"));
        assertEquals("default", page.params().get("sort"));
        assertEquals("25.08", page.params().get("lat"));
        assertEquals(List.of("Echo Cafe", "Italian, Cafe", "3 outlets"), rowTexts(list, 0));
        long previous = 0;
        // i is 1 and then 20 (1 + 19), and 39 ends the loop. So only the first and last outlets of
        // the page are compared, and the merchant row at 0 is skipped.
        for (int i = 1; i <= 20; i += 19) {
            List<String> row = rowTexts(list, i);
            long distance = metres(row.get(row.size() - 1));
            assertTrue(distance >= previous);
            previous = distance;
        }

        // scrolled to the end: the next page, short, ends the list
        list.scrollBy(0, 100000);
        waitForRows(list, 24);
        page = last(requestsSince(earlier, "/outlets"), "all");
        assertEquals("20", page.params().get("offset"));
        // A second scroll to the end must send no new outlet request, because the short page
        // marked the list as complete.
        int asked = requestsSince(earlier, "/outlets").size();
        list.scrollBy(0, 100000);
        settle(500);
        assertEquals(asked, requestsSince(earlier, "/outlets").size());

        // pulled down: the list starts again from the first page
        currentPage(offers).onRefresh();
        waitForRows(list, 21);
        assertEquals("0", last(requestsSince(earlier, "/outlets"), "all").params().get("offset"));

        // Back: the home screen again
        offers.getView().findViewById(R.id.iv_back).performClick();
        settle(300);
        assertFalse(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentActivity.HOME_TAG).isHidden());
    }

    @Test
    public void theTabsShowTheirEmptyStatesAndTheCheersOptInFillsItsTab() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = openHome();
        // Cheers rules reach the local database after the home screen opens, and the cheers tab
        // reads them. The test polls until the table is not empty, calling init before each read.
        AppHost.waitFor("the cheers rules", () -> {
            EntertainerDatabaseHandler.init(app);
            return EntertainerDatabaseHandler.getAll(ModelCheersRule.class).size() > 0;
        });
        int earlier = AppHost.server().requests().size();
        Fragment offers = openFoodAndDrink(home);
        ViewPager pager = offers.getView().findViewById(R.id.pager_offers_tabs);

        // drinks offers: the member has not opted in
        pager.setCurrentItem(3);
        settle(300);
        View tab = currentPage(offers).getView();
        AppHost.waitFor("the cheers panel", () -> tab.findViewById(R.id.includer_cheers_outlets).getVisibility() == View.VISIBLE);
        assertTrue(texts(tab).containsAll(List.of("Drinks offers at restaurants and bars.",
                "Are you of legal drinking age?", "Not interested in drinks offers")));
        // A tap with no option chosen only shows the prompt. After enableCheer is picked, the same
        // button stores "1" as member 1001's answer and reloads the tab with
        // user_include_cheers=1.
        tab.findViewById(R.id.tv_cheers_views).performClick();
        assertTrue(texts(tab).contains("Please choose an option."));
        tab.findViewById(R.id.enableCheer).performClick();
        tab.findViewById(R.id.tv_cheers_views).performClick();
        assertEquals("1", SessionPrefs.getCheerAccepted("1001"));
        RecyclerView cheers = tab.findViewById(R.id.recycler_outlets);
        waitForRows(cheers, 2);
        assertEquals("1", last(requestsSince(earlier, "/outlets"), "cheers").params().get("user_include_cheers"));
        assertEquals("Harbour Lounge", rowTexts(cheers, 0).get(0));
        assertEquals(View.GONE, tab.findViewById(R.id.includer_cheers_outlets).getVisibility());

        // delivery: none here; the panel offers the delivery product
        pager.setCurrentItem(4);
        settle(300);
        // (the opt-in reloaded every tab)
        View delivery = currentPage(offers).getView();
        AppHost.waitFor("the delivery panel", () -> delivery.findViewById(R.id.includer_delivery_outlets).getVisibility() == View.VISIBLE);
        assertTrue(texts(delivery).containsAll(List.of("Delivery offers", "Buy one, get one free when you order in.", "Delivery pack")));
        delivery.findViewById(R.id.tv_delivery_views).performClick();
        // The delivery panel's button starts an activity with a product-detail deep link and does
        // not open a screen inside the container.
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals("hcvm://productdetail?product_id=301", product.getDataString());

        // buy more: the member holds every offer here
        pager.setCurrentItem(5);
        settle(300);
        View locked = currentPage(offers).getView();
        AppHost.waitFor("the locked panel", () -> locked.findViewById(R.id.includer_no_locked_offers).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aMemberWithoutTheLocationsProductIsOfferedItAndJumpsToTheLockedOffers() {
        // Member 1002 at location 2 (Abu Dhabi); unlike member 1001 at the same location in the
        // last test, this member gets the buy-product panel.
        signIn(app, "1002", "2", "Abu Dhabi", 24.4539, 54.3773);
        HomeFragmentActivity home = openHome();
        Fragment offers = openFoodAndDrink(home);
        ViewPager pager = offers.getView().findViewById(R.id.pager_offers_tabs);

        // Index 2 is "New"; here it shows the products panel instead of an outlet list.
        pager.setCurrentItem(2);
        settle(300);
        View tab = currentPage(offers).getView();
        AppHost.waitFor("the products panel", () -> tab.findViewById(R.id.includer_buy_product_no_outlet).getVisibility() == View.VISIBLE);
        assertTrue(texts(tab).contains("Get Entertainer Abu Dhabi to unlock offers here."));
        // The jump link switches the pager to index 5, "Buy more", whose list then shows two rows,
        // the first being Corniche Kitchen.
        tab.findViewById(R.id.tv_jump_to_products_no_outlets).performClick();
        settle(300);

        assertEquals(5, pager.getCurrentItem());
        RecyclerView locked = currentList(offers);
        waitForRows(locked, 2);
        assertEquals("Corniche Kitchen", rowTexts(locked, 0).get(0));
    }

    @Test
    public void aTapOnAnOutletOrAMerchantOpensTheMerchantScreenWithIt() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = openHome();
        Fragment offers = openFoodAndDrink(home);
        RecyclerView list = currentList(offers);
        waitForRows(list, 21);
        // Row 1 is the first outlet; its name is read before the tap so it can be matched against
        // the merchant inside the outlet passed on.
        String name = rowTexts(list, 1).get(0);

        // tapRow sends down and up touch events, so the tap goes through the list's own touch
        // handling rather than performClick.
        tapRow(list, 1);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMerchentDetailContainer.class.getName(), detail.getComponent().getClassName());
        // The extras are JSON strings, and Gson decodes them back into the models to compare
        // fields.
        ModelOutletItem outlet = new Gson().fromJson(detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_OUTLET), ModelOutletItem.class);
        assertEquals(name, outlet.getMerchant().getName());
        assertTrue(outlet.getId() > 0);
        assertEquals("Restaurants and Bars", detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_CATEGORY));
        ModelOffersTab tab = new Gson().fromJson(detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_OFFERS_TAB), ModelOffersTab.class);
        assertEquals("All offers", tab.getName());

        // Row 0 is the featured merchant; its tap passes the merchant extra and no outlet extra.
        tapRow(list, 0);
        detail = shadowOf(home).getNextStartedActivity();
        ModelMerchant merchant = new Gson().fromJson(detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_MERCHANT), ModelMerchant.class);
        assertEquals("Echo Cafe", merchant.getName());
        assertNull(detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_OUTLET));
    }

    // ---- rules the lists rest on -------------------------------------------------------------

    @Test
    public void aHolderWithNothingNewInTheTabSeesNoMoreOffers() {
        // Member 1001 at location 2: the same tab that offered member 1002 the product shows the
        // no-more-offers panel, with the products panel gone and zero rows.
        signIn(app, "1001", "2", "Abu Dhabi", 24.4539, 54.3773);
        HomeFragmentActivity home = openHome();
        Fragment offers = openFoodAndDrink(home);
        ViewPager pager = offers.getView().findViewById(R.id.pager_offers_tabs);
        pager.setCurrentItem(2);
        settle(300);
        View tab = currentPage(offers).getView();
        AppHost.waitFor("no more offers", () -> tab.findViewById(R.id.includer_no_more_offers).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.includer_buy_product_no_outlet).getVisibility());
        assertEquals(0, rows(tab.findViewById(R.id.recycler_outlets)));
    }
}
