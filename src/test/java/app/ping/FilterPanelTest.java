package app.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelFilterSelectionItem;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.SubFilterDialog;
import app.merchant.offers.OffersScreens;
import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The filters of the offers screen, from the home screen against the backend
 * stand-in: chosen, applied, shown as chips, removed, cleared, and kept for the next visit.
 */
@RunWith(AppTestRunner.class)
public class FilterPanelTest {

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

    /** The offers of Food & Drink at Dubai, the first tab's list loaded with rows rows. */
    private Fragment openFoodAndDrink(HomeFragmentActivity home, int rows) {
        OffersScreens.tapCategory(home, "Food & Drink");
        Fragment offers = OffersScreens.top(home);
        OffersScreens.waitForTabs(offers.getView());
        OffersScreens.waitForRows(OffersScreens.currentList(offers), rows);
        return offers;
    }

    /** The filter panel's rows once loaded: their texts, one list per row. */
    private static List<List<String>> filterRows(View screen) {
        RecyclerView filters = screen.findViewById(R.id.recycler_filters);
        AppHost.waitFor("the filter options", () -> filters.getAdapter().getItemCount() > 0 && filters.getChildCount() > 0);
        OffersScreens.settle(200);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < filters.getChildCount(); i++) {
            rows.add(OffersScreens.texts(filters.getChildAt(i)));
        }
        return rows;
    }

    /** The row of the filter panel whose first text is name, scrolled into sight. */
    private static View filterRow(View screen, String name) {
        RecyclerView filters = screen.findViewById(R.id.recycler_filters);
        for (int i = 0; i < filters.getAdapter().getItemCount(); i++) {
            filters.scrollToPosition(i);
            OffersScreens.settle(50);
            View row = filters.getLayoutManager().findViewByPosition(i);
            List<String> texts = row == null ? List.of() : OffersScreens.texts(row);
            if (!texts.isEmpty() && texts.get(0).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no filter row " + name);
    }

    /** The member's stored choices: the options with yes, no or chosen set. */
    private int storedChoices() {
        EntertainerDatabaseHandler.init(app);
        int chosen = 0;
        for (ModelFilterSelectionItem item : EntertainerDatabaseHandler.getAll(ModelFilterSelectionItem.class)) {
            if (item.isYesSelected() || item.isNoSelected() || item.isOptionSelected()) {
                chosen++;
            }
        }
        return chosen;
    }

    /** A tap on Done (or Clear): the choices are stored, then the panel slides down. */
    private void close(View screen, int button, int choices) {
        screen.findViewById(button).performClick();
        AppHost.waitFor(choices + " stored choices", () -> storedChoices() == choices);
        OffersScreens.settle(400);
    }

    private static List<String> chips(View screen) {
        RecyclerView chips = screen.findViewById(R.id.recycler_filters_selected);
        List<String> names = new ArrayList<>();
        if (chips.getVisibility() != View.VISIBLE) {
            return names;
        }
        AppHost.waitFor("the chips", () -> chips.getChildCount() == chips.getAdapter().getItemCount());
        for (int i = 0; i < chips.getChildCount(); i++) {
            names.add(((TextView) chips.getChildAt(i).findViewById(R.id.tv_filter_selected)).getText().toString());
        }
        return names;
    }

    private static BackendServer.Recorded lastAllOffersPage(int earlier) {
        List<BackendServer.Recorded> pages = OffersScreens.requestsSince(earlier, "/outlets");
        BackendServer.Recorded found = null;
        for (BackendServer.Recorded r : pages) {
            if ("all".equals(r.params().get("tid"))) {
                found = r;
            }
        }
        return found;
    }

    @Test
    public void filtersAreChosenAppliedShownRemovedKeptAndCleared() {
        OffersScreens.signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = OffersScreens.openHome();
        Fragment offers = openFoodAndDrink(home, 21);
        View screen = offers.getView();

        // the filter button opens the panel with the options of the category (the bundled file)
        screen.findViewById(R.id.iv_filter_alloffers).performClick();
        OffersScreens.assertShown(screen.findViewById(R.id.rl_filter_container));
        List<List<String>> rows = filterRows(screen);
        assertEquals(List.of("Amenities"), rows.get(0));
        assertEquals(List.of("Wi-Fi", "Yes", "No"), rows.get(1));
        assertTrue(rows.contains(List.of("Choose Cuisine", "All")));

        // yes to Wi-Fi, no to Parking, and two cuisines in the "more" dialog
        filterRow(screen, "Wi-Fi").findViewById(R.id.cb_filter_yes).performClick();
        filterRow(screen, "Parking").findViewById(R.id.cb_filter_no).performClick();
        filterRow(screen, "Choose Cuisine").performClick();
        Dialog cuisines = ShadowDialog.getLatestDialog();
        assertTrue(cuisines instanceof SubFilterDialog);
        ListView options = cuisines.findViewById(R.id.lv_cuisine);
        OffersScreens.settle(200);
        for (int i = 0; i < options.getChildCount(); i++) {
            String name = ((TextView) options.getChildAt(i).findViewById(R.id.tv_filter_name)).getText().toString();
            if (name.equals("Italian") || name.equals("Japanese")) {
                options.getChildAt(i).findViewById(R.id.cb_filter_selector).performClick();
            }
        }
        cuisines.findViewById(R.id.tv_done_subfilter).performClick();
        OffersScreens.settle(200);
        assertEquals(List.of("Choose Cuisine", "Italian,Japanese"), OffersScreens.texts(filterRow(screen, "Choose Cuisine")));

        // Done: the panel closes, the chips show, the tabs reload with the filter JSON
        int earlier = AppHost.server().requests().size();
        close(screen, R.id.btn_done_filter, 4);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_filter_container).getVisibility());
        assertEquals(List.of("Wi-Fi", "Parking", "Italian", "Japanese"), chips(screen));
        assertEquals("4", ((TextView) screen.findViewById(R.id.tv_filter_counts)).getText().toString());
        RecyclerView list = OffersScreens.currentList(offers);
        OffersScreens.waitForRows(list, 6);
        BackendServer.Recorded page = lastAllOffersPage(earlier);
        assertEquals("[\"wifi\"]", page.params().get("filters_selected_for_yes"));
        assertEquals("[\"parking\"]", page.params().get("filters_selected_for_no"));
        assertEquals("[\"italian\",\"japanese\"]", page.params().get("cuisine_filter"));

        // removing the Parking chip widens the list
        RecyclerView chipList = screen.findViewById(R.id.recycler_filters_selected);
        chipList.getChildAt(1).findViewById(R.id.tv_filter_remove).performClick();
        OffersScreens.settle(300);
        assertEquals(List.of("Wi-Fi", "Italian", "Japanese"), chips(screen));
        assertEquals("3", ((TextView) screen.findViewById(R.id.tv_filter_counts)).getText().toString());
        OffersScreens.waitForRows(list, 12);

        // the choices stay: the offers screen opened again starts with them
        screen.findViewById(R.id.iv_back).performClick();
        OffersScreens.settle(300);
        earlier = AppHost.server().requests().size();
        offers = openFoodAndDrink(home, 12);
        screen = offers.getView();
        assertEquals(List.of("Wi-Fi", "Italian", "Japanese"), chips(screen));
        assertEquals(null, lastAllOffersPage(earlier).params().get("filters_selected_for_no"));

        // Clear undoes them all
        screen.findViewById(R.id.iv_filter_alloffers).performClick();
        filterRows(screen);
        close(screen, R.id.btn_clear_filter, 0);
        assertTrue(chips(screen).isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_filter_counts).getVisibility());
        OffersScreens.waitForRows(OffersScreens.currentList(offers), 21);
    }

    @Test
    public void aSingleChoiceNarrowsToItsTypeAndFiltersMatchingNothingLeaveNoMoreOffers() {
        OffersScreens.signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = OffersScreens.openHome();
        Fragment offers = openFoodAndDrink(home, 21);
        View screen = offers.getView();
        screen.findViewById(R.id.iv_filter_alloffers).performClick();
        filterRows(screen);

        // Type is one choice: a tap picks it and closes the dialog
        filterRow(screen, "Choose Type").performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView options = types.findViewById(R.id.lv_cuisine);
        OffersScreens.settle(200);
        assertEquals(View.GONE, types.findViewById(R.id.tv_done_subfilter).getVisibility());
        options.getChildAt(1).findViewById(R.id.cb_filter_selector).performClick();
        OffersScreens.settle(200);
        assertTrue(!types.isShowing());
        assertEquals(List.of("Choose Type", "Cafes"), OffersScreens.texts(filterRow(screen, "Choose Type")));
        int earlier = AppHost.server().requests().size();
        close(screen, R.id.btn_done_filter, 1);
        RecyclerView list = OffersScreens.currentList(offers);
        // the cafes: Bella Pasta and Gulf Bites, three outlets each, and the featured Echo Cafe
        OffersScreens.waitForRows(list, 10);
        assertEquals("cafe", lastAllOffersPage(earlier).params().get("sub_category_filter"));

        // with a yes to outdoor seating and no to Wi-Fi among the cafes only Gulf Bites is left;
        // no to outdoor seating too leaves nothing, and the list says so
        screen.findViewById(R.id.iv_filter_alloffers).performClick();
        filterRows(screen);
        filterRow(screen, "Wi-Fi").findViewById(R.id.cb_filter_no).performClick();
        filterRow(screen, "Outdoor seating").findViewById(R.id.cb_filter_yes).performClick();
        close(screen, R.id.btn_done_filter, 3);
        OffersScreens.waitForRows(list, 3);
        screen.findViewById(R.id.iv_filter_alloffers).performClick();
        filterRows(screen);
        filterRow(screen, "Outdoor seating").findViewById(R.id.cb_filter_no).performClick();
        close(screen, R.id.btn_done_filter, 3);
        OffersScreens.waitForRows(list, 0);
        View tab = OffersScreens.currentPage(offers).getView();
        AppHost.waitFor("no more offers", () -> tab.findViewById(R.id.includer_no_more_offers).getVisibility() == View.VISIBLE);
    }
}
