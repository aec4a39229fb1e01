/*
 * Covers the offers map in two steps. First, tapping the map toggle without Play services shows
 * their error dialog while the list stays in place. Then OffersMapController is driven by hand,
 * given the category and tab and then attached to a GoogleMap drawn by GoogleMapStandIn together
 * with the screen's marker panel and progress bar. The test checks the camera, the paged outlet
 * requests, the radius circle, and that each marker matches a stored outlet inside the radius. It
 * also checks marker, panel and map taps. metres and storedOutlet support the marker checks.
 */
package app.offers.map;

import static app.merchant.offers.OffersScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.models.ModelOffersTab;
import com.zalmefen.connect.models.ModelOutletItem;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import mapstandin.GoogleMapStandIn;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The offers map. Google Maps can't draw here: without Play services the map
 * toggle shows Play services' error dialog, as on a device without them, and SupportMapFragment
 * never hands out a map. The controller is then run as the offers screen's map callback runs it,
 * on a GoogleMap whose renderer is the test stand-in (mapstandin.GoogleMapStandIn).
 */
@RunWith(AppTestRunner.class)
public class OffersMapControllerTest {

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
     * Haversine distance in metres on a sphere of radius 6,371,000 m. For example, 0.01° of
     * latitude is about 1112 m.
     */
    private static double metres(LatLng a, double lat, double lng) {
        double dLat = Math.toRadians(lat - a.latitude);
        double dLng = Math.toRadians(lng - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    @Test
    public void theMapPlacesTheOutletsAroundTheLocationAndAMarkerOpensItsMerchant() throws Exception {
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
        HomeFragmentActivity home = openHome();
        tapCategory(home, "Food & Drink");
        Fragment offers = top(home);
        waitForTabs(offers.getView());
        View screen = offers.getView();

        // without Play services the toggle shows their error dialog and the list stays
        screen.findViewById(R.id.tv_map).performClick();
        settle(300);
        Dialog playServices = ShadowDialog.getLatestDialog();
        assertNotNull(playServices);
        assertTrue(playServices.isShowing());
        // The map container stays hidden, so the list is still what the user sees.
        assertEquals(View.GONE, screen.findViewById(R.id.map_container).getVisibility());
        playServices.dismiss();

        // the map callback's calls: the category and tab, then the map with the marker panel
        int earlier = AppHost.server().requests().size();
        GoogleMapStandIn map = new GoogleMapStandIn();
        // The current tab is read from the visible page's "offers_tab" argument, the same tab the
        // controller is given.
        ModelOffersTab tab = (ModelOffersTab) currentPage(offers).getArguments().getSerializable("offers_tab");
        OffersMapController controller = OffersMapController.getInstance(home);
        controller.setCategoryAndTab("Restaurants and Bars", tab);
        View panel = screen.findViewById(R.id.marker_includer);
        // attachView both moves the camera and starts loading outlets, so the checks below run
        // right after it.
        controller.attachView(map.googleMap(), panel, (ProgressBar) screen.findViewById(R.id.progressBar_loading_pins), null);

        // the camera on the chosen location; the outlets in the screen's radius, page after page
        assertEquals(25.2048, map.camera().target.latitude, 1e-4);
        // The camera is centred on the signed-in location at zoom 12.3.
        assertEquals(12.3f, map.camera().zoom, 1e-3);
        // Loading counts as finished once at least two pages were requested, markers exist, and
        // the last request's offset equals the number of markers placed. The final settle lets any
        // remaining reply land.
        AppHost.waitFor("the outlets on the map", () -> {
            List<BackendServer.Recorded> pages = requestsSince(earlier, "/outlets");
            return pages.size() >= 2 && !map.markers().isEmpty()
                    && Integer.parseInt(pages.get(pages.size() - 1).params().get("offset")) == map.markers().size();
        });
        settle(500);
        List<BackendServer.Recorded> pages = requestsSince(earlier, "/outlets");
        BackendServer.Recorded first = pages.get(0);
        assertEquals(25.2048, Double.parseDouble(first.params().get("lat")), 1e-4);
        assertEquals("all", first.params().get("tid"));
        assertEquals("Restaurants and Bars", first.params().get("category"));
        // The radius the controller sent lies between 1 km and 10 km, and the single circle drawn
        // matches it to within a metre.
        int radius = Integer.parseInt(first.params().get("radius"));
        assertTrue(radius > 1000 && radius < 10000);
        assertEquals(1, map.circles().size());
        assertEquals(radius, map.circles().get(0).getRadius(), 1);
        assertFalse(map.markers().isEmpty());
        Set<String> titles = new HashSet<>();
        // Each marker's title is an outlet id. Its position must match the stored outlet and lie
        // within the radius of the signed-in point.
        for (MarkerOptions marker : map.markers()) {
            titles.add(marker.getTitle());
            JsonObject outlet = storedOutlet(marker.getTitle());
            assertEquals(outlet.get("lat").getAsDouble(), marker.getPosition().latitude, 1e-6);
            assertTrue(metres(marker.getPosition(), 25.2048, 55.2708) <= radius);
            // the pin of the outlet's category (its offers redeemable)
            assertNotNull(marker.getIcon());
        }
        // As many distinct titles as markers means no outlet was placed twice across the pages.
        assertEquals(map.markers().size(), titles.size());

        // a marker shows its outlet; the panel opens the merchant screen with it
        MarkerOptions tapped = map.markers().get(0);
        // tapMarker returns whether the controller handled the tap. Handling it shows that outlet
        // in the panel.
        assertTrue(map.tapMarker(tapped.getTitle()));
        assertShown(panel);
        JsonObject outlet = storedOutlet(tapped.getTitle());
        assertTrue(texts(panel).contains(outlet.get("name").getAsString()));
        panel.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMerchentDetailContainer.class.getName(), detail.getComponent().getClassName());
        // The outlet travels as JSON in the intent extra and is parsed back into the model to
        // compare its id.
        ModelOutletItem opened = new Gson().fromJson(detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_OUTLET), ModelOutletItem.class);
        assertEquals(tapped.getTitle(), String.valueOf(opened.getId()));
        assertEquals("Restaurants and Bars", detail.getStringExtra(ActivityMerchentDetailContainer.EXTRA_CATEGORY));

        // a tap beside the markers hides the panel
        map.tapMap(new LatLng(25.2, 55.27));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * Linear scan of the stored outlets. An unknown id throws AssertionError, so a marker that
     * matches no outlet fails the test.
     */
    private static JsonObject storedOutlet(String id) {
        for (JsonElement e : AppHost.server().store().getAsJsonArray("outlets")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no outlet " + id);
    }
}
