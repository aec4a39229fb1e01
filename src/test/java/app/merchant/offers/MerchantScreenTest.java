package app.merchant.offers;

import static app.merchant.offers.MerchantScreens.open;
import static app.merchant.offers.MerchantScreens.position;
import static app.merchant.offers.MerchantScreens.row;
import static app.merchant.offers.MerchantScreens.rows;
import static app.merchant.offers.MerchantScreens.shown;
import static app.merchant.offers.MerchantScreens.tapIn;
import static app.merchant.offers.OffersScreens.find;
import static app.merchant.offers.OffersScreens.settle;
import static app.merchant.offers.OffersScreens.signIn;
import static app.merchant.offers.OffersScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalmefen.connect.gamification.activity.RecentReviewsActivity;
import com.zalmefen.connect.maps.ActivityOutletMap;
import com.zalmefen.connect.offerstabs.ActivityMerchentDetailContainer;
import com.zalmefen.connect.offerstabs.HeroImagesFragmentActivity;
import com.zalmefen.connect.utils.Activity360ImageDisplay;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import app.data.lookup.SessionPrefs;
import app.dialog.WebPopupDialog;
import mapstandin.GoogleMapStandIn;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The merchant screen, opened from an outlet of the offers list against the
 * backend stand-in: header, outlet details, offer sections, attributes, other outlets, the
 * dine-in/delivery switch, the contact links, the map, reviews and pictures.
 */
@RunWith(AppTestRunner.class)
public class MerchantScreenTest {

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
        signIn(app, "1001", "1", "Dubai", 25.2048, 55.2708);
    }

    @Test
    public void theMerchantShowsItsOutletSectionsAndAttributes() {
        ActivityMerchentDetailContainer screen = open("2001", "Restaurants and Bars", 1);
        RecyclerView rows = rows(screen);
        View header = row(rows, 0);
        assertEquals("Dubai Marina", ((TextView) header.findViewById(R.id.tv_outlet_name)).getText().toString());
        assertTrue(header.findViewById(R.id.tv_outlet_name).isEnabled());
        assertEquals(View.GONE, header.findViewById(R.id.tv_delivery_offers).getVisibility());
        int detail = position(rows, "Marina Walk");
        List<String> details = texts(row(rows, detail));
        assertTrue(details.toString(), details.containsAll(List.of("Dubai Marina", "Lebanese", "Al Bahar Grill offers.")));

        // the section of the member's product, expanded; collapsing hides its offer
        int section = position(rows, "Entertainer Dubai");
        assertEquals(section + 1, position(rows, "Buy one main course, get one free"));
        int before = rows.getAdapter().getItemCount();
        tapIn(rows, section, R.id.cb_expend_offers);
        assertEquals(before - 1, rows.getAdapter().getItemCount());
        assertNull(find(rows, "Buy one main course, get one free"));
        tapIn(rows, section, R.id.cb_expend_offers);
        assertEquals(section + 1, position(rows, "Buy one main course, get one free"));

        // two attribute sections: the first shown, "view more" shows the cuisines and the contacts
        assertTrue(position(rows, "Wifi") > position(rows, "Amenities"));
        tapIn(rows, position(rows, "View more"), R.id.iv_view_more);
        int cuisine = position(rows, "Cuisine");
        assertTrue(texts(row(rows, cuisine + 1)).contains("Lebanese"));
        assertTrue(position(rows, "hello@m101.example.com") > 0);

        // the other outlets: one picked shows in the header
        tapIn(rows, 0, R.id.tv_outlet_name);
        Dialog picker = shown(OtherLocationsDialog.class);
        assertEquals("3 outlets", ((TextView) picker.findViewById(R.id.tv_count_location)).getText().toString());
        ListView outlets = picker.findViewById(R.id.listview_other_locations);
        shadowOf(outlets).performItemClick(1);
        settle(300);
        assertEquals("Downtown", ((TextView) row(rows, 0).findViewById(R.id.tv_outlet_name)).getText().toString());
    }

    @Test
    public void theDeliveryOffersAndMenusSwitchWithTheDineInOnes() {
        ActivityMerchentDetailContainer screen = open("2028", "Restaurants and Bars", 1);
        RecyclerView rows = rows(screen);
        tapIn(rows, 0, R.id.tv_delivery_offers);
        assertTrue(position(rows, "Free delivery meal") > position(rows, "Entertainer Abu Dhabi - Delivery"));
        assertTrue(position(rows, "Grilled hammour") > position(rows, "Mains"));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.iv_call_merchant_delivery).getVisibility());

        tapIn(rows, 0, R.id.tv_dine_in_offers);
        assertTrue(position(rows, "Buy one main course, get one free") > 0);
        assertNull(find(rows, "Mains"));
    }

    @Test
    public void aSignedOutMemberTappingAnOfferIsSentToTheLandingScreenOnce() {
        ActivityMerchentDetailContainer screen = open("2001", "Restaurants and Bars", 1);
        RecyclerView rows = rows(screen);
        SessionPrefs.putStoredString(app, "user_id", null);
        OffersScreens.tapRow(rows, position(rows, "Buy one main course, get one free"));
        settle(300);
        int landings = 0;
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            landings += ActivityLanding.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, landings);
    }

    @Test
    public void callEmailWebsiteAndMenuOpenWhatTheMerchantGives() {
        ActivityMerchentDetailContainer screen = open("2001", "Restaurants and Bars", 1);
        RecyclerView rows = rows(screen);

        tapIn(rows, 0, R.id.iv_call_merchant);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("+97140002001", ((TextView) call.findViewById(R.id.textview_call_no)).getText().toString());
        call.findViewById(R.id.textview_call).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals("tel:+97140002001", dial.getDataString());

        tapIn(rows, 0, R.id.iv_email_merchant);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("outlet2001@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        tapIn(rows, position(rows, "View more"), R.id.iv_view_more);
        tapIn(rows, position(rows, "hello@m101.example.com"), R.id.tv_website);
        assertEquals(AppHost.server().baseUrl() + "/pages/m101", loadedPage(shown(WebPopupDialog.class)));
        ShadowDialog.getLatestDialog().dismiss();
        tapIn(rows, position(rows, "hello@m101.example.com"), R.id.tv_menu);
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + AppHost.server().baseUrl() + "/pages/m101_menu.pdf",
                loadedPage(shown(WebPopupDialog.class)));
    }

    @Test
    public void theMapReviewsAndPicturesOpenTheirScreens() throws Exception {
        ActivityMerchentDetailContainer screen = open("2001", "Restaurants and Bars", 1);
        RecyclerView rows = rows(screen);

        tapIn(rows, 0, R.id.iv_map);
        Intent mapIntent = shadowOf(screen).getNextStartedActivity();
        ActivityOutletMap map = Robolectric.buildActivity(ActivityOutletMap.class, mapIntent).setup().get();
        GoogleMapStandIn renderer = new GoogleMapStandIn();
        map.onMapReady(renderer.googleMap());
        assertEquals(List.of("Dubai Marina", "Downtown", "Jumeirah"),
                renderer.markers().stream().map(MarkerOptions::getTitle).collect(Collectors.toList()));
        assertEquals(25.23925, renderer.camera().target.latitude, 1e-6);

        // the outlet's review summary shows its count; a tap opens the reviews
        View details = row(rows, position(rows, "Marina Walk"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_container_trip_adv).getVisibility());
        assertEquals("(12)", ((TextView) details.findViewById(R.id.tv_trip_ad_rating_counts)).getText().toString());
        tapIn(rows, position(rows, "Marina Walk"), R.id.rl_container_trip_adv);
        Intent reviewsIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals("d2001", reviewsIntent.getStringExtra("id"));
        RecentReviewsActivity reviews = Robolectric.buildActivity(RecentReviewsActivity.class, reviewsIntent).setup().get();
        Request<?> asked = AppHost.outsideRequests().stream().filter(r -> r.getUrl().contains("/location/d2001/reviews/")).findFirst().get();
        AppHost.answer(asked, "{\"data\":[{\"title\":\"Great grill\",\"text\":\"Fresh fish.\"}]}");
        settle(100);
        assertEquals("Great grill\nFresh fish.", ((ListView) reviews.findViewById(R.id.listview_reviews)).getAdapter().getItem(0));

        // pictures: the first opens the gallery, the last (a 360 one) the 360 view; a header row
        // made after the merchant came shows its photo before the two hero pictures
        ViewPager heroes = row(rows, 0).findViewById(R.id.pager_hero_images_merchant);
        int last = heroes.getAdapter().getCount() - 1;
        assertTrue(last == 1 || last == 2);
        heroes.getChildAt(0).findViewById(R.id.imageView_slide).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(HeroImagesFragmentActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Al Bahar Grill", gallery.getStringExtra(HeroImagesFragmentActivity.EXTRA_TITLE));
        heroes.setCurrentItem(last);
        settle(300);
        pageShowing(heroes, last).findViewById(R.id.imageView_slide).performClick();
        Intent panorama = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppHost.server().baseUrl() + "/images/restaurants_m101_360.svg", panorama.getStringExtra("url"));
        Activity360ImageDisplay display = Robolectric.buildActivity(Activity360ImageDisplay.class, panorama).setup().get();
        display.findViewById(R.id.iv_close).performClick();
        assertTrue(display.isFinishing());
    }

    private static View pageShowing(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ((int) page.findViewById(R.id.imageView_slide).getTag() == position) {
                return page;
            }
        }
        throw new AssertionError("page " + position + " is not shown");
    }

    private static String loadedPage(Dialog dialog) {
        WebView web = findWebView(dialog.getWindow().getDecorView());
        assertNotNull(web);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
