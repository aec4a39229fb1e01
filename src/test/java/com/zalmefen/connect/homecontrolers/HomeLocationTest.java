/*
 * Checks how the home screen takes a device position through the Android LocationManager under
 * Robolectric, where the only fix that arrives is one simulated on the network provider. The setup
 * signs member 1001 in; each test then sets the permission and the provider state before opening
 * the home, because the home reads both when it starts. With permission, one update is asked for:
 * the first fix is stored as text in AppPrefs and triggers one outlets broadcast. A fix after the
 * screen closes removes the listener without storing anything. A refused permission leads to a
 * message, and with the provider off no update is asked for.
 */
package com.zalmefen.connect.homecontrolers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.zalmefen.connect.utils.AppPrefs;
import com.zalmefen.hcvmentertainer.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.LocationPermissionDialog;
import app.dialog.MessageDialog;
import testhost.AppHost;
import testhost.AppTestRunner;

/**
 * The device location on the home screen. Robolectric has no Play services, so the
 * fused provider never answers; the network provider's fix is the one that arrives.
 */
@RunWith(AppTestRunner.class)
public class HomeLocationTest {

    /**
     * Application context from AppHost.start; it is cast to Application for shadowOf, which reads
     * granted permissions and sent broadcasts.
     */
    private Context app;
    /**
     * The system LocationManager, whose shadow delivers fixes and lists the registered listeners.
     */
    private LocationManager locations;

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
        locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every test starts signed in as member 1001, before any home screen is opened.
        HomeActions.signIn(app, "1001");
    }

    private void fix(double lat, double lng) {
        // The network provider is used because it is the one the shadow delivers to here.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix carries the current time, so it reads as a fresh fix.
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to every listener registered on the shadow at this moment; if none is
        // registered, nothing receives it.
        shadowOf(locations).simulateLocation(fix);
        // Lets work posted by the listener run before the test reads the stored values.
        HomeActions.settle(100);
    }

    /**
     * Counts all broadcasts with the outlets action that the shadow application has recorded, not
     * only those sent since the last fix.
     */
    private long outletBroadcasts() {
        return shadowOf((Application) app).getBroadcastIntents().stream()
                .filter(i -> "com.zalmefen.hcvmentertainer.outlets".equals(i.getAction())).count();
    }

    @Test
    public void withPermissionTheNetworkFixIsStoredAndTheOutletsReloadOnce() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A null intent opens the home with no extras.
        HomeActions.open(null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LocationPermissionDialog);

        fix(25.2048, 55.2708);
        assertEquals("25.2048", AppPrefs.getLatitude(app));
        assertEquals("55.2708", AppPrefs.getLongitude(app));
        // The first fix sends exactly one outlets reload.
        assertEquals(1, outletBroadcasts());
        // one fix is asked for: the listener is gone after it
        fix(24.45, 54.37);
        assertEquals("25.2048", AppPrefs.getLatitude(app));

        // the next start stores the new fix, and the outlets don't reload for it
        HomeActions.open(null);
        fix(24.45, 54.37);
        assertEquals("24.45", AppPrefs.getLatitude(app));
        // The new fix is stored but sends no new outlets broadcast; the count stays at 1.
        assertEquals(1, outletBroadcasts());
    }

    @Test
    public void aFixArrivingAfterTheHomeScreenClosedEndsTheRequestAndIsNotStored() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The home is finished straight after opening, while its request is still registered.
        HomeActions.open(null).finish();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        fix(25.2048, 55.2708);
        // The late fix removes the listener and is not stored; "0" is the latitude read when no
        // fix has been saved.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertEquals("0", AppPrefs.getLatitude(app));
    }

    @Test
    public void withoutPermissionTheExplainerAsksAndARefusalTellsHowToAllowIt() {
        shadowOf((Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        HomeFragmentActivity home = HomeActions.open(null);
        Dialog explainer = ShadowDialog.getLatestDialog();
        assertTrue(explainer instanceof LocationPermissionDialog);

        explainer.findViewById(R.id.tv_yes_please).performClick();
        // The explainer's yes button requests the permission with request code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric does not answer the permission request itself, so the test delivers the
        // result directly.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal instanceof MessageDialog);
        assertTrue(HomeActions.text(refusal, R.id.tv_message).startsWith("Location access is off for this app."));
        // The refusal message cannot be dismissed by cancelling.
        assertFalse(shadowOf(refusal).isCancelable());
        assertEquals("0", AppPrefs.getLatitude(app));

        // allowed after all: the fix is taken
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A granted result for the same request starts the update, so the next fix is stored.
        home.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(25.2048, 55.2708);
        assertEquals("25.2048", AppPrefs.getLatitude(app));
    }

    @Test
    public void withLocationOffNoFixIsAskedOfTheNetwork() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Permission is granted but the network provider is off: no listener, no stored fix, no
        // broadcast and no dialog at all.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActions.open(null);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertEquals("0", AppPrefs.getLatitude(app));
        assertEquals(0, outletBroadcasts());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
