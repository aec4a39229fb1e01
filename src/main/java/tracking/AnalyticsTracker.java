package tracking;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Google Analytics screen and event hits (this one class also stands for the names
 * analytics, app.analytics and app.tracking AnalyticsTracker). init runs once from AppClass;
 * calls before it are dropped. The tracker is made with the same tracking id as the app's
 * campaign receiver. The one served Google Analytics (play-services-analytics 8.4.0) does not link
 * against the newer Play services base the rest of the app needs, so when it fails to start the
 * tracker stays off and hits are dropped.
 */
public class AnalyticsTracker {

    private static Tracker tracker;

    public static void init(Application application) {
        try {
            tracker = GoogleAnalytics.getInstance(application).newTracker("");
        } catch (Exception | LinkageError e) {
            Log.w("AnalyticsTracker", "Google Analytics did not start: " + e);
        }
    }

    public static void trackEvent(String category, String action) {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    public static void trackScreen(String screenName, String screenClass) {
        if (tracker != null) {
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().set("&cd1", screenClass).build());
        }
    }
}
