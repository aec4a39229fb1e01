/*
 * Checks how HomeFragmentActivity handles links on the hcvm scheme, with member 1001 signed in
 * before each test against a backend server that runs for the whole class. A test opens home with
 * a link intent through HomeActions.open, passes further links to that same activity with follow,
 * and then reads the outcome. That outcome is the URL the latest web page dialog loaded, the
 * activity home started next, the offers fragment placed over home, or the requests recorded since
 * earlier. Query parameters are compared by name after parsing, so their order in a URL does not
 * matter.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dialog.WebPopupDialog;
import backend.BackendServer;
import app.merchant.offers.OffersScreens;
import app.merchant.offers.OffersTabFragment;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The links on the app's scheme that the home screen takes. */
@RunWith(AppTestRunner.class)
public class HomeDeeplinksTest {

    private Context app;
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
        // earlier is taken before sign-in, so requestsTo(earlier, ...) also includes the requests
        // that signIn makes.
        earlier = HomeActions.requestCount();
        HomeActions.signIn(app, "1001");
    }

    /** The page that the last web page dialog was asked to load. */
    private static String webPage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is a WebPopupDialog that is showing; the result is the
        // last URL its web view was asked to load.
        assertTrue("a web page expected, was " + dialog, dialog instanceof WebPopupDialog && dialog.isShowing());
        return HomeActions.loadedUrl(dialog, R.id.webview_fragmnet);
    }

    @Test
    public void theAppsLinksAreTheHomeScreens() {
        Intent link = HomeActions.link("hcvm://alloffers");
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest's filter: a browsable hcvm
        // link must resolve to the home activity.
        assertEquals(HomeFragmentActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
    }

    @Test
    public void socialLinksOpenTheAppOrElseItsWebPage() {
        // With the platform's app not installed, the link falls back to a web page built from fbid
        // for one platform and from screen for the other.
        HomeFragmentActivity home = HomeActions.open(HomeActions.link("hcvm://social?platform=fb&screen=hcvmapp&fbid=1234567"));
        assertEquals("https://www.facebook.com/1234567", webPage());
        HomeActions.follow("hcvm://social?platform=inst&screen=hcvmapp");
        assertEquals("https://instagram.com/hcvmapp", webPage());
        // Clearing the dialogs lets the last check show that the app links below open none.
        ShadowDialog.reset();

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        HomeActions.follow("hcvm://social?platform=fb&screen=hcvmapp&fbid=1234567");
        assertEquals("fb://page/1234567", shadowOf(home).getNextStartedActivity().getDataString());
        HomeActions.follow("hcvm://social?platform=tw&screen=hcvmapp");
        // This link goes to a set package even though no package for it was installed here.
        Intent twitter = shadowOf(home).getNextStartedActivity();
        assertEquals("twitter://user?screen_name=hcvmapp", twitter.getDataString());
        assertEquals("com.twitter.android", twitter.getComponent().getPackageName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void cartAndProductLinksOpenTheCartPage() {
        // the cart's address comes with the config that the app syncs at start
        HomeActions.startApp(app);
        // The cart page is the synced config's address under the server's base URL; its query adds
        // the link's product and coupon, the member id as cid and the app version.
        String cart = AppHost.server().baseUrl() + "/cart";

        HomeActions.open(HomeActions.link("hcvm://checkout?product_id=12&coupon_code=SAVE10"));
        Uri page = Uri.parse(webPage());
        assertTrue(page.toString().startsWith(cart + "?"));
        assertEquals("12", page.getQueryParameter("product_id"));
        assertEquals("SAVE10", page.getQueryParameter("coupon_code"));
        assertEquals("1001", page.getQueryParameter("cid"));
        assertEquals("1.0", page.getQueryParameter("app_version"));

        // The path forms checkout/15 and checkout/44/SPRING give the product and coupon by
        // position; a missing coupon leaves the parameter out rather than sending it empty.
        HomeActions.follow("hcvm://checkout/15");
        page = Uri.parse(webPage());
        assertEquals("15", page.getQueryParameter("product_id"));
        assertFalse(page.getQueryParameterNames().contains("coupon_code"));

        HomeActions.follow("hcvm://checkout/44/SPRING");
        page = Uri.parse(webPage());
        assertEquals("44", page.getQueryParameter("product_id"));
        assertEquals("SPRING", page.getQueryParameter("coupon_code"));

        HomeActions.follow("hcvm://productdetail?product_id=7");
        page = Uri.parse(webPage());
        assertEquals("7", page.getQueryParameter("product_id"));
        // Product detail pages also carry location_id, which is the 1 that signIn stored as the
        // member's location.
        assertEquals("1", page.getQueryParameter("location_id"));

        // productslist opens the bare cart address, with no product_id.
        HomeActions.follow("hcvm://productslist");
        page = Uri.parse(webPage());
        assertTrue(page.toString().startsWith(cart + "?"));
        assertFalse(page.getQueryParameterNames().contains("product_id"));
    }

    /** The offers screen that the link opened over the home screen, once its first tab lists its outlets. */
    private static List<String> offersListed(String link, String category) {
        HomeFragmentActivity home = HomeActions.open(HomeActions.link(link));
        // The link must place an OffersTabFragment in home_container and hide the home fragment
        // beneath it rather than remove it.
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        assertEquals(OffersTabFragment.class, top.getClass());
        // The argument holds the app's own category name, so a link's beauty arrives as Body.
        assertEquals(category, top.getArguments().getString("category"));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragmentActivity.HOME_TAG).isHidden());
        OffersScreens.waitForTabs(top.getView());
        RecyclerView list = OffersScreens.currentList(top);
        // Waits until the current tab's list has rows, then returns every text in it.
        AppHost.waitFor("the outlets", () -> OffersScreens.rows(list) > 0);
        return HomeActions.texts(list);
    }

    @Test
    public void theAllOffersLinkOpensTheOffersOfItsCategory() {
        // The beauty category maps to Body, and the list must include an outlet of that category.
        assertTrue(offersListed("hcvm://alloffers?category=beauty", "Body").contains("Lotus Spa"));
    }

    @Test
    public void theAllOffersLinkBeforeHomeHasLoadedListsEveryCategory() {
        assertTrue(offersListed("hcvm://alloffers", "All").contains("Al Bahar Grill"));
        // With no category in the link, the outlets request also asks for All.
        BackendServer.Recorded outlets = HomeActions.requestsTo(earlier, "/outlets").get(0);
        assertEquals("All", outlets.params().get("category"));
    }

    @Test
    public void aGetawaysLinkIsResolvedByTheServer() {
        HomeActions.open(HomeActions.link("hcvm://getaways?id=dubai-hotels"));
        AppHost.waitFor("the getaway", () -> ShadowDialog.getLatestDialog() instanceof WebPopupDialog);
        // The id from the link goes to the server, which answers with the page to open; the web
        // dialog appears only after that answer.
        assertEquals("dubai-hotels", HomeActions.requestsTo(earlier, "/kaligo/deeplink").get(0).params().get("kaligo_location_identifier"));
        assertEquals(AppHost.server().baseUrl() + "/getaways/dubai-hotels", webPage());

        // a getaways SDK link, or an unknown place, opens no page
        ShadowDialog.reset();
        HomeActions.follow("hcvm://getaways?id=maldives-resorts");
        HomeActions.follow("hcvm://getaways?id=atlantis");
        // Three requests in all, the first link's and these two, show that both answers have
        // arrived before the check.
        AppHost.waitFor("both answers", () -> HomeActions.requestsTo(earlier, "/kaligo/deeplink").size() == 3);
        HomeActions.settle(300);
        // ShadowDialog.reset cleared the first page's dialog, so any dialog here would have come
        // from these two links.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
