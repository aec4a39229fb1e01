/*
 * Reads and writes the private SharedPreferences file "settings_preferences", always opened from
 * AppClass.getAppContext(), so callers pass no Context. Booleans default to false and ints to a
 * default the caller supplies. putInt3 writes an int the same way setInt does. A string flag under
 * "dont_show_gps_setting" defaults to "0". Writes use apply().
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmefen.hcvmentertainer.AppClass;

public class SettingsPrefs {
    private static SharedPreferences prefs;

    private static void initPrefs() {
        // AppClass.getAppContext() must already return a Context when the first call arrives. The
        // file is opened once and kept in the static field.
        prefs = AppClass.getAppContext().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        return;
    }

    public static synchronized void setBoolean(String key, Boolean value) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putBoolean(key, value).apply();
    }

    public static Boolean getBoolean(String key) {
        if (prefs == null) {
            initPrefs();
        }
        return  prefs.getBoolean(key, false);
    }

    public static synchronized void setInt(String key, int value) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int ifnotfound) {
        if (prefs == null) {
            initPrefs();
        }
        return  prefs.getInt(key, ifnotfound);
    }

    public static synchronized void putInt3(String key, int value) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putInt(key, value).apply();
    }

    public static synchronized void setGpsSettingFlag(String doNotShow) {
        if (prefs == null) {
            initPrefs();
        }
        prefs.edit().putString("dont_show_gps_setting", doNotShow).apply();
    }
    public static String getGpsSettingFlag() {
        if (prefs == null) {
            initPrefs();
        }
        return prefs.getString("dont_show_gps_setting", "0");
    }
}
