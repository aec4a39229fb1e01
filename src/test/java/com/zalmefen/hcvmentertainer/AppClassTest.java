/*
 * Checks how the app's start maps the device locale to a stored system language and flags a
 * change. setUp waits for the language check the start runs, so later checks don't overlap it.
 * languageFor sets the default locale, stores a placeholder, runs the check again and waits until
 * the placeholder is replaced. The device's locale is kept when the test instance is made and
 * restored after each test.
 */
package com.zalmefen.hcvmentertainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalmefen.connect.utils.AppPrefs;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Locale;

import testhost.AppHost;
import testhost.AppTestRunner;

/** The start maps the device language to the app's four languages and notes a change. */
@RunWith(AppTestRunner.class)
public class AppClassTest {
    /**
     * Read when the test instance is created, before any test changes the default.
     */
    private final Locale deviceLocale = Locale.getDefault();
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
        assertTrue(app instanceof AppClass);
        AppHost.waitFor("the start's language check", () -> AppPrefs.getString(app, "sys_language") != null);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(deviceLocale);
    }

    private String languageFor(Locale locale) {
        Locale.setDefault(locale);
        // A value no mapping produces, so its replacement shows the check has run.
        AppPrefs.setSystemLanguage(app, "none");
        AppClass.updateLanguageAndFlagAsync();
        AppHost.waitFor("the language of " + locale, () -> !"none".equals(AppPrefs.getSystemLanguage(app)));
        return AppPrefs.getSystemLanguage(app);
    }

    @Test
    public void deviceLanguageIsMappedToElArCnOrEn() {
        assertEquals("el", languageFor(new Locale("el", "GR")));
        assertEquals("ar", languageFor(new Locale("ar", "AE")));
        // Simplified Chinese maps to cn, while French falls back to en as US English does.
        assertEquals("cn", languageFor(Locale.SIMPLIFIED_CHINESE));
        assertEquals("en", languageFor(Locale.FRANCE));
        assertEquals("en", languageFor(Locale.US));
    }

    @Test
    public void languageChangeIsNotedOnlyWhenTheLanguageDiffers() {
        Locale.setDefault(new Locale("ar"));
        // The stored language differs from the locale and the flag starts cleared, so the check
        // must set it.
        AppPrefs.setSystemLanguage(app, "en");
        AppPrefs.setLanguageChanged(app, false);
        AppClass.updateLanguageAndFlagAsync();
        AppHost.waitFor("the change to ar", () -> AppPrefs.getSystemLanguage(app).equals("ar"));
        assertTrue(AppPrefs.isLanguageChanged(app));

        // A second run with the same locale finds the stored language equal and clears the flag
        // again.
        AppClass.updateLanguageAndFlagAsync();
        AppHost.waitFor("the unchanged flag", () -> !AppPrefs.isLanguageChanged(app));
        assertFalse(AppPrefs.isLanguageChanged(app));
    }
}
