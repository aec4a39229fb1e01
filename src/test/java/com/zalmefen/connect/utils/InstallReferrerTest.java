package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import testhost.AppHost;
import testhost.AppTestRunner;

/** The Play Store's install referrer reaches both of the app's referrer receivers. */
@RunWith(AppTestRunner.class)
public class InstallReferrerTest {
    private Application app;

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
        app = (Application) AppHost.start();
    }

    @Test
    public void bothReceiversTakeTheReferrer() throws Exception {
        String campaign = "utm_source=partner&utm_medium=banner&utm_campaign=summer";
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        install.putExtra("referrer", campaign);
        app.sendBroadcast(install);
        shadowOf(Looper.getMainLooper()).idle();

        // ReferrerCatcher keeps it (in a field that nothing reads)
        Field kept = ReferrerCatcher.class.getDeclaredField("referrer");
        kept.setAccessible(true);
        assertEquals(campaign, kept.get(null));
        // CustomGoogleCampaignReceiver hands it to Google Analytics' campaign receiver, which can't
        // start beside the Play services the app is built with (README): the campaign goes no further
        assertEquals(2, app.getPackageManager().queryBroadcastReceivers(install, 0).size());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
