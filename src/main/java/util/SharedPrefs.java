package util;

import android.content.Context;
import android.content.SharedPreferences;

import engagement.EngagementSdk;

/**
 * The engagement SDK's own preferences: the member it was registered for ("user_id") and what the
 * last campaign push left (its "track_key", "campaign_receive_date"). Without a Context the SDK's
 * application is used; before the SDK is initialized nothing is stored and the default is read.
 */
public class SharedPrefs {

    private static final String FILE = "engagement_sdk_preferences";

    private static SharedPreferences prefs(Context context) {
        if (context == null && EngagementSdk.getInstance() != null) {
            context = EngagementSdk.getInstance().getContext();
        }
        return context != null ? context.getSharedPreferences(FILE, Context.MODE_PRIVATE) : null;
    }

    public static String getValue(String key, String defaultValue) {
        return getValueFromContext(key, defaultValue, null);
    }

    public static String getValueFromContext(String key, String defaultValue, Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs != null ? prefs.getString(key, defaultValue) : defaultValue;
    }

    public static void putValue(String key, String value) {
        SharedPreferences prefs = prefs(null);
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
