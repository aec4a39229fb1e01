/*
 * Drives the outlet keyword search in Robolectric against the test backend, which AppHost starts
 * once per class and which records every request. Each test signs in and reaches
 * ActivityOutletsSearch, either from the offers tab's search field or directly with an intent
 * extra. It then waits for result rows and checks both what the screen shows and the query
 * parameters the backend recorded. Request checks start from a count taken first, so requests from
 * earlier steps are not counted.
 */
package app.search;

import static app.merchant.offers.OffersScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.searchs.ActivityOutletsSearch;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import backend.BackendServer;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * Keyword search from the offers screen's search field, against the backend
 * stand-in: results paged, no match, a tap on a result.
 */
@RunWith(AppTestRunner.class)
public class SearchKeywordFragmentTest {

    /**
     * The application context that AppHost.start returns before each test, passed to signIn and
     * used to build intents.
     */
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

    /** Types the words into the search screen's field and taps Search. */
    private static void search(ActivityOutletsSearch screen, String words) {
        ((EditText) screen.findViewById(R.id.et_search_keyword)).setText(words);
        // The click on the Search label is what starts the request; setting the text alone is not
        // expected to search.
        screen.findViewById(R.id.tv_search_keyword).performClick();
        settle(100);
    }

    /** The last keyword search the stand-in received (the offers tabs ask for outlets too). */
    private static BackendServer.Recorded lastSearch(int earlier) {
        // Stays null if no request with a query parameter came in after index earlier, so a
        // caller's params() call would then throw.
        BackendServer.Recorded last = null;
        for (BackendServer.Recorded r : requestsSince(earlier, "/outlets")) {
            // Plain outlet listings share the /outlets path, so only requests carrying a query
            // parameter count as keyword searches; the loop keeps the latest one.
            if (r.params().get("query") != null) {
                last = r;
            }
        }
        return last;
    }

    @Test
    public void aKeywordListsTheMatchingMerchantsPagedAndNoMatchSaysSo() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = openHome();
        tapCategory(home, "Food & Drink");
        Fragment offers = top(home);
        waitForTabs(offers.getView());
        // Number of requests recorded so far; lastSearch looks only past this index, so the offers
        // tab's own loads are left out.
        int earlier = AppHost.server().requests().size();

        // the offers screen's field: the search screen opens with the words
        EditText field = offers.getView().findViewById(R.id.et_alloffers_search);
        // The spaces around the word let the check on the query below show that '  sushi ' reaches
        // the backend as 'sushi'.
        field.setText("  sushi ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityOutletsSearch.class.getName(), opened.getComponent().getClassName());
        // Launching the search screen is expected to clear the offers field.
        assertEquals("", field.getText().toString());
        ActivityOutletsSearch screen = Robolectric.buildActivity(ActivityOutletsSearch.class, opened).setup().get();
        RecyclerView results = screen.findViewById(R.id.recycler_outlets);
        waitForRows(results, 3);
        BackendServer.Recorded asked = lastSearch(earlier);
        assertEquals("sushi", asked.params().get("query"));
        assertEquals("name", asked.params().get("query_type"));
        // The first text of row 0 is expected to be the best match's merchant name.
        assertEquals("Dune Sushi", rowTexts(results, 0).get(0));

        // a wider keyword: the featured merchant and the first 20 outlets, then the rest
        search(screen, "a");
        // With 'a' the first page shows 21 rows: one featured merchant plus 20 outlets, requested
        // at offset 0.
        waitForRows(results, 21);
        assertEquals("0", lastSearch(earlier).params().get("offset"));
        // Scrolling far past the end of the list loads the next page at offset 20, which brings
        // the list to 31 rows.
        results.scrollBy(0, 100000);
        waitForRows(results, 31);
        assertEquals("20", lastSearch(earlier).params().get("offset"));

        // nothing matches
        search(screen, "pizza");
        waitForRows(results, 0);
        // Zero rows alone does not prove the empty state, so the test also waits for the
        // no-results include to become visible and then checks its message.
        AppHost.waitFor("the empty state", () -> screen.findViewById(R.id.includer_no_oultets_searched).getVisibility() == View.VISIBLE);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("No merchant matches your search."));

        // the back button closes the search
        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTapOnAResultOpensTheMerchantScreenWithTheOutlet() {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        // Starts the search screen directly with the keyword in EXTRA_QUERY, so the screen must
        // start the search from the extra by itself.
        Intent intent = new Intent(app, ActivityOutletsSearch.class).putExtra(ActivityOutletsSearch.EXTRA_QUERY, "lotus");
        ActivityOutletsSearch screen = Robolectric.buildActivity(ActivityOutletsSearch.class, intent).setup().get();
        RecyclerView results = screen.findViewById(R.id.recycler_outlets);
        waitForRows(results, 2);

        tapRow(results, 1);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityMerchentDetailContainer.class.getName(), detail.getComponent().getClassName());
        // The outlet is passed to the merchant screen as JSON; it must carry the merchant's name
        // and the same outlet name that row 1 shows as its second text.
        ModelOutletItem outlet = new Gson().fromJson(detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_OUTLET), ModelOutletItem.class);
        assertEquals("Lotus Spa", outlet.getMerchant().getName());
        assertEquals(rowTexts(results, 1).get(1), outlet.getName());
    }
}
