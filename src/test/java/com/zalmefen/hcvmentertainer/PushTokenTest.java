package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.appboy.Appboy;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Data;
import testhost.AppHost;
import testhost.PushHost;

/** A new push token goes to Appboy and to the engagement server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private Context app;

    @BeforeClass
    public static void host() {
        AppHost.server();
    }

    @Before
    public void setUp() {
        app = AppHost.start();
    }

    private JsonObject registered(String token) {
        AppHost.waitFor("the token " + token, () -> Data.find(AppHost.server().store(), "engagement_tokens", "token", token) != null);
        return Data.find(AppHost.server().store(), "engagement_tokens", "token", token);
    }

    @Test
    public void newTokenIsRegisteredForTheMember() {
        PushHost.signInAndRegister(app);
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onNewToken("fcm-token-new");

        assertEquals("fcm-token-new", Appboy.getInstance(app).getAppboyPushMessageRegistrationId());
        JsonObject record = registered("fcm-token-new");
        assertEquals("1001", Data.str(record, "user_id"));
        assertEquals("android", Data.str(record, "platform"));
        assertTrue(Data.flag(record, "enabled"));
    }

    @Test
    public void legacyTokenRefreshRegistersTheStoredToken() {
        // firebase-iid keeps the token it got from Google Play services
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|000000000000|*", "{\"token\":\"fcm-token-refreshed\",\"appVersion\":\"1\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        assertEquals("fcm-token-refreshed", Appboy.getInstance(app).getAppboyPushMessageRegistrationId());
        registered("fcm-token-refreshed");
    }
}
