/*
 * Opens the travel section from the home screen through the travel tile's popup and checks the
 * expandable list of countries. The first test checks the list's groups, its children, the request
 * flags, the country's offers tabs and the way back. The second checks what each advert opens. The
 * children helper reads group rows as advert ids or country names, and tapChild clicks a child row
 * by its flat list position. The server runs once per class while the app is started fresh for
 * each test.
 */
package app.merchant.offers;

import static app.merchant.offers.OffersScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelGlobalTravelAds;
import com.zalmefen.connect.models.ModelTravelCountry;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.KaligoWebDialog;
import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * Travel: the countries by region with the adverts, a country's offers by
 * billing country, an advert's page; from the home screen against the backend stand-in.
 */
@RunWith(AppTestRunner.class)
public class TravelCountriesFragmentTest {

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
     * Group 0 holds adverts, listed by id. The other groups hold countries, listed by name. Any
     * other child type would fail the cast.
     */
    private static List<String> children(ExpandableListAdapter adapter, int group) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            Object child = adapter.getChild(group, i);
            names.add(child instanceof ModelTravelCountry ? ((ModelTravelCountry) child).getName()
                    : ((ModelGlobalTravelAds) child).getId());
        }
        return names;
    }

    /** A tap on a child row of the list, scrolled into sight. */
    private static void tapChild(ExpandableListView list, int group, int child) {
        // Converts a group and child pair into a position in the flattened list, where every group
        // header takes one position. For example, with two adverts under group 0, child (1, 1)
        // sits at 0 header, 1 and 2 adverts, 3 the Europe header, 4 France, 5 United Kingdom.
        // setSelection scrolls that row into view so getChildAt, which is relative to the first
        // visible row, finds it.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.setSelection(flat);
        settle(200);
        View row = list.getChildAt(flat - list.getFirstVisiblePosition());
        list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
        settle(300);
    }

    @Test
    public void travelListsCountriesByRegionAndACountryOpensItsOffersByBillingCountry() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = openHome();
        // Requests made before this point are skipped by requestsSince.
        int earlier = AppHost.server().requests().size();

        // the travel tile asks first; exploring the offers opens the countries
        tapCategory(home, "Travel");
        // The travel tile shows a popup first. The clickable element is the parent of the "Explore
        // offers" text.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((View) find(popup.getWindow().getDecorView(), "Explore offers").getParent()).performClick();
        settle(300);
        Fragment countries = top(home);
        assertEquals(TravelCountriesFragment.class, countries.getClass());
        ExpandableListView list = countries.getView().findViewById(R.id.listview_outlets_countries);
        // More than one group means regions have arrived beyond the adverts group.
        AppHost.waitFor("the countries", () -> list.getExpandableListAdapter().getGroupCount() > 1);
        settle(300);
        assertEquals("true", requestsSince(earlier, "/country").get(0).params().get("istravel"));

        // the adverts first (no header), then the regions as they come, each sorted by name
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add((String) adapter.getGroup(i));
            assertTrue(list.isGroupExpanded(i));
        }
        // The adverts group comes first, keyed "add_tag". The regions follow in the server's
        // order, and each region's countries are sorted by name.
        assertEquals(List.of("add_tag", "Europe", "Asia", "Middle East"), groups);
        assertEquals(List.of("ad-1", "ad-2"), children(adapter, 0));
        assertEquals(List.of("France", "United Kingdom"), children(adapter, 1));
        assertEquals(List.of("Maldives", "Thailand"), children(adapter, 2));
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(List.of("Europe", "France", "United Kingdom")));
        // The adverts group's key is never drawn as text.
        assertFalse(shown.contains("add_tag"));

        // a country: the offers tabs of its hotels (billing country), no map
        tapChild(list, 1, 1);
        // Child (1, 1) is United Kingdom, so the offers tabs open for that country, tagged with
        // the TravelCountriesScreen class name.
        Fragment offers = top(home);
        assertEquals(OffersTabFragment.class, offers.getClass());
        assertEquals(TravelCountriesScreen.class.getName(), offers.getTag());
        ViewPager pager = waitForTabs(offers.getView());
        assertEquals("Hotels", pager.getAdapter().getPageTitle(1));
        assertTrue(texts(offers.getView().findViewById(R.id.toolbar_offers_tabs)).containsAll(List.of("Travel", "in United Kingdom")));
        assertEquals(View.GONE, offers.getView().findViewById(R.id.tv_map).getVisibility());
        RecyclerView hotels = currentList(offers);
        waitForRows(hotels, 1);
        assertEquals("Thames Hotel", rowTexts(hotels, 0).get(0));
        List<BackendServer.Recorded> pages = requestsSince(earlier, "/outlets");
        // The latest outlets request filters by the billing country "GB" rather than by location.
        assertEquals("GB", pages.get(pages.size() - 1).params().get("billing_country"));

        // back to the countries
        offers.getView().findViewById(R.id.iv_back).performClick();
        settle(300);
        assertEquals(TravelCountriesFragment.class, top(home).getClass());
        // Back brings the countries list to the top again and leaves it visible.
        assertFalse(top(home).isHidden());
    }

    @Test
    public void anAdvertOpensItsPageOrTheGetawaysSite() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = openHome();
        tapCategory(home, "Travel");
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Explore offers").getParent()).performClick();
        settle(300);
        ExpandableListView list = top(home).getView().findViewById(R.id.listview_outlets_countries);
        AppHost.waitFor("the countries", () -> list.getExpandableListAdapter().getGroupCount() > 1);
        settle(300);

        // The first advert opens a view intent on the backend's page. The second is the getaways
        // advert, which opens the in-app web dialog instead.
        tapChild(list, 0, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(AppHost.server().baseUrl() + "/pages/summer-getaways", page.getDataString());

        // the getaways advert opens the getaways site (the home reply's sign-in address)
        tapChild(list, 0, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof KaligoWebDialog);
    }
}
