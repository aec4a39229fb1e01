/*
 * Keeps app settings in the private SharedPreferences file "entertainer_app_preferences", held in
 * one static field that a method opens on first use from the Context it is given. Latitude and
 * longitude are stored as strings that default to "0". The system language defaults to "en" and
 * the language-changed flag to false. putInt2, putString2 and getString reach any key in the same
 * file. Writes use apply(), so a later read in the process sees the new value at once while the
 * disk write finishes in the background.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Null until the first call. After that every method shares this instance, and the Context
     * passed to later calls is not used.
     */
    private static SharedPreferences prefs;

    private static void initPrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("entertainer_app_preferences", Context.MODE_PRIVATE);
        return;
    }

    public synchronized static void setLatitude(Context ctx, String latitude) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        // The coordinate is kept as text exactly as given, so a reader has to parse it; nothing
        // here checks the format.
        prefs.edit().putString("latitude", latitude).apply();
    }

    public synchronized static String getLatitude(Context ctx) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        return prefs.getString("latitude", "0");
    }

    public synchronized static void setLongitude(Context ctx, String longitude) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        prefs.edit().putString("longitude", longitude).apply();
    }

    public synchronized static String getLongitude(Context ctx) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        return prefs.getString("longitude", "0");
    }

    public synchronized static void setSystemLanguage(Context ctx,String language) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        prefs.edit().putString("sys_language", language).apply();
    }

    public synchronized static void setLanguageChanged(Context ctx,Boolean langchange) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        prefs.edit().putBoolean("is_language_change", langchange).apply();
    }
    public static String getSystemLanguage(Context ctx) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        return prefs.getString("sys_language", "en");
    }

    public static Boolean isLanguageChanged(Context ctx) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        return prefs.getBoolean("is_language_change", false);
    }

    public static synchronized void putInt2(Context context, String key, int value) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putInt(key, value).apply();
    }

    public static synchronized void putString2(Context context, String key, String value) {
        if (prefs == null) {
            initPrefs(context);
        }
        prefs.edit().putString(key, value).apply();
    }

    public static String getString(Context ctx, String key) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        // Returns null for a key that was never written. CountryCodeLoader handles that case
        // through its own catch block.
        return prefs.getString(key, null);
    }
}
