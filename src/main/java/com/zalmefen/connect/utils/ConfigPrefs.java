/*
 * Stores server configuration in the private SharedPreferences file
 * "entertainer_config_preferences", opened into a static field on first use. saveConfig copies the
 * text fields of one config item into fixed keys in a single edit. getConfigValue reads any key
 * with a null default. getAnalyticsOff returns "true" until a saved config has set it.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalmefen.connect.models.ModelConfigApiResult;
import com.zalmefen.hcvmentertainer.AppClass;

public class ConfigPrefs {

    private static SharedPreferences prefs;

    private static void initPrefs(Context ctx) {
        prefs = ctx.getSharedPreferences("entertainer_config_preferences", Context.MODE_PRIVATE);
        return;
    }

    public static String getConfigValue(Context ctx, String key) {
        if (prefs == null) {
            initPrefs(ctx);
        }
        return prefs.getString(key, null);
    }

    public static String getAnalyticsOff(Context ctx)
    {
        if(prefs == null)
            initPrefs(ctx);
        return prefs.getString("is_anaylictis_off", "true");
    }

    /**
     * Each non-empty field is written; an empty one keeps the value stored before.
     */
    public static synchronized void saveConfig(Context ctx, ModelConfigApiResult.ModelConfigItem data)
    {
        SharedPreferences.Editor editor = null;
        try {
            if(prefs == null)
                initPrefs(ctx);

            editor = prefs.edit();

            if(!TextUtils.isEmpty(data.getLogAnalytics()))
                editor.putString("is_anaylictis_off", data.getLogAnalytics());
            if(!TextUtils.isEmpty(data.getCountries()))
                editor.putString("config_countries_v", data.getCountries());
            if(!TextUtils.isEmpty(data.getCurrencies()))
                editor.putString("confiq_currencies_v", data.getCurrencies());
            if(!TextUtils.isEmpty(data.getLocations()))
                editor.putString("config_locations_v", AppPrefs.getSystemLanguage(AppClass.getAppContext())+"_"+data.getLocations());
            if(!TextUtils.isEmpty(data.getFilters()))
                editor.putString("config_filters_v", data.getFilters());

            editor.apply();
        }catch (Exception e)
        {
            // Any puts made before the exception are still applied. For example, a null data
            // object fails on its first getter and applies an empty edit.
            if(editor != null)
                editor.apply();
            e.printStackTrace();
        }
    }

}
