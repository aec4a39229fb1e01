/*
 * Checks that a push token from firebase-iid reaches both the Appboy SDK and the engagement
 * server's token list, either through the app's FirebaseMessagingService.onNewToken or through the
 * FirebaseInstanceIDService refresh event. firebaseHasToken puts the token into firebase-iid's own
 * store first, and registered waits until the server has recorded it.
 */
package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.appboy.Appboy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import backend.Data;
import testhost.AppHost;
import testhost.AppTestRunner;
import testhost.PushHost;

/** A new push token goes to Appboy and to the engagement server. */
@RunWith(AppTestRunner.class)
public class PushTokenTest {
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

    private JsonObject registered(String token) {
        // Registration runs off the test thread, so the wait polls the server's store until a
        // record with this token exists, then looks it up again to return it.
        AppHost.waitFor("the token " + token, () -> Data.find(AppHost.server().store(), "engagement_tokens", "token", token) != null);
        return Data.find(AppHost.server().store(), "engagement_tokens", "token", token);
    }

    /**
     * firebase-iid keeps the token it got from Google Play services (what FirebaseInstanceId.getToken
     * returns) in its store, whose preferences belong to the context it first started with.
     */
    private static void firebaseHasToken(String token) throws Exception {
        // getInstance comes first so the static store read below exists.
        FirebaseInstanceId.getInstance();
        Field store = FirebaseInstanceId.class.getDeclaredField("zzb");
        store.setAccessible(true);
        // zzb is a static field, hence get(null); its value holds the SharedPreferences in its
        // field zza, where a JSON record with the token, an appVersion and the current time is
        // written with commit so it is on disk before any service reads it.
        Object zzaz = store.get(null);
        Field prefs = zzaz.getClass().getDeclaredField("zza");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(zzaz)).edit().putString("|T|000000000000|*", "{\"token\":\"" + token
                + "\",\"appVersion\":\"1\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();
    }

    @Test
    public void newTokenIsRegisteredForTheMember() throws Exception {
        firebaseHasToken("fcm-token-new");
        PushHost.signInAndRegister(app);
        // The token is passed to onNewToken directly; the member is signed in first, so the record
        // carries user_id 1001.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("fcm-token-new");

        JsonObject record = registered("fcm-token-new");
        assertEquals("fcm-token-new", Appboy.getInstance(app).getAppboyPushMessageRegistrationId());
        assertEquals("1001", Data.str(record, "user_id"));
        assertEquals("android", Data.str(record, "platform"));
        assertTrue(Data.flag(record, "enabled"));
    }

    @Test
    public void legacyTokenRefreshRegistersTheStoredToken() throws Exception {
        // No token is passed here: create and startCommand deliver the refresh event to
        // FirebaseInstanceIDService, so the token registered is the one placed in the store.
        firebaseHasToken("fcm-token-refreshed");
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        registered("fcm-token-refreshed");
        assertEquals("fcm-token-refreshed", Appboy.getInstance(app).getAppboyPushMessageRegistrationId());
    }
}
