/*
 * Covers the app's start: the landing screen with its name and splash image, the config sync that
 * runs when a signed-in member's session starts on the home screen, and the landing's
 * no-connection message. The config test waits until the synced profile name reaches SessionPrefs,
 * reads the values the sync stored in AppPrefs and ConfigPrefs, then waits separately for the
 * shared offers dialog over the home screen.
 */
package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.zalmefen.connect.homecontrolers.HomeFragmentActivity;
import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.connect.utils.ConfigPrefs;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.data.lookup.SessionPrefs;
import app.dialog.MessageDialog;
import app.dialog.SharedOffersDialog;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The app starts on the landing screen, and each session starts with the config sync. */
@RunWith(AppTestRunner.class)
public class ActivityLandingTest {
    private Context app;

    @BeforeClass
    public static void startBackend() {
        AppHost.startServer();
    }

    @AfterClass
    public static void stopBackend() {
        AppHost.stopServer();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    @Test
    public void theAppStartsOnTheLandingScreen() {
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();

        // The test runner installs the app's own Application class.
        assertTrue(app instanceof AppClass);
        TextView name = landing.findViewById(R.id.tv_app_name);
        assertEquals("Entertainer", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.iv_splash).getVisibility());
    }

    @Test
    public void theConfigSyncStoresTheServersConfigAndShowsPendingSharedOffers() {
        // The member is signed in before the home screen is built, so its session start runs the
        // config sync.
        AppHost.signIn(app, "1002", "3", "sess-1002-live");
        // the member comes back to the app on the home screen: the session starts there, and the
        // offers show over it (a sync answered while a finishing screen is current drops them)
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();

        // The synced first name shows the sync has answered, so the config values are read only
        // after it.
        AppHost.waitFor("the config", () -> "Omar".equals(SessionPrefs.getFirstName(app)));
        assertEquals("AE,SA,BH", AppPrefs.getString(app, "otp_enabled_country_codes"));
        assertEquals(AppHost.server().baseUrl() + "/cart", AppPrefs.getString(app, "key_cart_link"));
        assertEquals("false", AppPrefs.getString(app, "is_live_chat_enabled"));
        assertEquals("vip_key,getaways", AppPrefs.getString(app, "demographics_screen_locations"));
        // every config value is kept, not only the first one present
        assertEquals("true", ConfigPrefs.getAnalyticsOff(app));
        assertEquals("1", ConfigPrefs.getConfigValue(app, "config_countries_v"));
        assertEquals("en_1", ConfigPrefs.getConfigValue(app, "config_locations_v"));
        assertEquals("1", ConfigPrefs.getConfigValue(app, "config_filters_v"));

        // The shared offers dialog can appear after the config values are stored, so it has its
        // own wait.
        AppHost.waitFor("the shared offers", () -> ShadowDialog.getLatestDialog() instanceof SharedOffersDialog);
        Dialog offers = ShadowDialog.getLatestDialog();
        assertTrue(offers.isShowing());
        assertEquals("Lina Haddad has sent you an offer",
                ((TextView) offers.findViewById(R.id.tv_offers_sel_desc)).getText().toString());
    }

    @Test
    public void withoutAConnectionTheLandingSaysSoAndClosesOnOk() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the landing shows its connection message during setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityLanding landing = Robolectric.buildActivity(ActivityLanding.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MessageDialog);
        assertEquals(app.getString(R.string.internet_connection_issue),
                ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // OK on that message finishes the landing screen.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(landing.isFinishing());
    }
}
