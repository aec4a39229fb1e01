package tracking;

/**
 * A screen view by its name alone: the Google Analytics screen hit of AnalyticsTracker, with the
 * name as its screen class too.
 */
public class ScreenTracker {

    public static void trackScreen(String screenName) {
        AnalyticsTracker.trackScreen(screenName, screenName);
    }
}
