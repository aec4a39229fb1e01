/*
 * Runs the two background sync threads against the class-wide test backend and checks what they
 * leave behind. The profile fetch is started with a callback whose onDone sets a flag the test
 * waits on; the session fields it stored are then compared with the member's profile. The
 * redemption sync is given two redemptions saved in the local database. The test waits for the
 * local broadcast that follows the sync, then checks that the local table is empty and that the
 * backend holds both records for the signed-in member.
 */
package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmefen.connect.dbhandlers.EntertainerDatabaseHandler;
import com.zalmefen.connect.models.ModelRedeemptionValues;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicBoolean;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import app.data.lookup.SessionPrefs;
import testhost.AppHost;
import testhost.AppTestRunner;

/** The background syncs: the member's profile, and the redemptions made offline. */
@RunWith(AppTestRunner.class)
public class SyncThreadsTest {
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
    public void theProfileFetchStoresTheProfile() {
        // Signs member 1003 in with a session id of its own, and the fetch stores that member's
        // profile.
        AppHost.signIn(app, "1003", "4", "sess-1003-other-device");
        AtomicBoolean done = new AtomicBoolean();
        new ProfileFetchThread(app, new TaskCallbacks() {
            @Override
            public void onDone(Context context) {
                done.set(true);
            }
        }).start();
        // The thread runs apart from the test, so the flag set in onDone is awaited before prefs
        // are read.
        AppHost.waitFor("the profile", done::get);

        assertEquals("Sara", SessionPrefs.getFirstName(app));
        assertEquals("Nasser", SessionPrefs.getLastName(app));
        assertEquals("BH", SessionPrefs.getNationality(app));
        assertEquals("02/11/1985", SessionPrefs.getDateOfBirth(app));
        assertEquals("sara.nasser@example.com", SessionPrefs.getEmail(app));
    }

    /**
     * Builds a redemption with fixed outlet, merchant, quantity and shared values; only the offer
     * id and the code differ, and the code also forms the transaction id.
     */
    private static ModelRedeemptionValues redemption(String offerId, String code) {
        ModelRedeemptionValues value = new ModelRedeemptionValues();
        value.setOffer_id(offerId);
        value.setOutlet_id("77");
        value.setMerchant_id("55");
        value.setQuantity("1");
        value.setIsshared("0");
        value.setTransaction_id("t-" + code);
        value.setRedeemption_ref_no(code);
        return value;
    }

    @Test
    public void offlineRedemptionsAreSyncedAndRemoved() {
        AppHost.signIn(app, "1001", "1", "sess-1001-live");
        EntertainerDatabaseHandler.init(app);
        EntertainerDatabaseHandler.insert(ModelRedeemptionValues.class, redemption("9001", "OFF-1"));
        EntertainerDatabaseHandler.insert(ModelRedeemptionValues.class, redemption("9002", "OFF-2"));
        AtomicBoolean updated = new AtomicBoolean();
        // Registered before the thread starts so the update broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.set(true);
            }
        }, new IntentFilter("com.zalmefen.hcvmentertainer.merchent.update"));

        // No callback is passed, so the local broadcast is the only sign that the sync has
        // finished.
        new RedemptionSyncThread(app, null).start();
        AppHost.waitFor("the synced redemptions", updated::get);

        assertTrue(EntertainerDatabaseHandler.getAll(ModelRedeemptionValues.class).isEmpty());
        int stored = 0;
        // Only backend redemptions whose code starts with OFF- are counted, so any others in the
        // store are ignored, and each counted one must belong to member 1001.
        for (JsonElement e : AppHost.server().store().getAsJsonArray("redemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("redemption_code").getAsString().startsWith("OFF-")) {
                assertEquals("1001", r.get("member_id").getAsString());
                stored++;
            }
        }
        assertEquals(2, stored);
    }
}
