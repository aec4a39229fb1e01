package com.zalmefen.connect.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalmefen.hcvmentertainer.AppClass;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored location and language that requests and screens read back. */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    @Test
    public void storesLocationAndLanguageAndKeysWrittenByName() {
        Context context = RuntimeEnvironment.getApplication();
        // the start maps the device language on a thread of its own, and so may an earlier test's
        // screens (AppPrefs keeps its prefs across tests): let every such thread finish first
        testhost.AppHost.waitFor("the language checks", () -> AppPrefs.getString(context, "sys_language") != null
                && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                        .noneMatch(frame -> frame.getClassName().startsWith(AppClass.class.getName() + "$")));
        AppPrefs.setLatitude(context, "25.2");
        AppPrefs.setSystemLanguage(context, "ar");
        AppPrefs.putString2(context, "key_cart_link", "http://cart");
        assertEquals("25.2", AppPrefs.getLatitude(context));
        assertEquals("ar", AppPrefs.getSystemLanguage(context));
        assertEquals("http://cart", AppPrefs.getString(context, "key_cart_link"));
        assertNull(AppPrefs.getString(context, "never_saved"));
    }
}
