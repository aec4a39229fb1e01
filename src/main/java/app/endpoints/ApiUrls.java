/*
 * Builds endpoint URLs by appending fixed paths to one static base URL set through setBaseUrl.
 * Each getter reads the base at call time, so a change affects only later calls, and before any
 * set the result begins with "null".
 */
package app.endpoints;

/**
 * API endpoint URLs built from a configurable base URL.
 */
public class ApiUrls {
    public static String getTriggerActionUrl() {
        return getBaseUrl() + "/create/campaign/action/trigger";
    }

    public static String getConversionUrl() {
        return getBaseUrl() + "/create/campaign/conversion";
    }

    public static String getNewsfeedUrl() {
        return getBaseUrl() + "/newsfeed/get_news";
    }

    public static String getPushTrackingUrl() {
        return getBaseUrl() + "/push/tracking/service";
    }

    public static String getInitializeAppUrl() {
        return getBaseUrl() + "/initialize/app";
    }

    public static String getInitializePlatformUrl() {
        return getBaseUrl() + "/initialize/platform";
    }

    /**
     * Shared by every URL getter and null until setBaseUrl is called.
     */
    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        ApiUrls.baseUrl = baseUrl;
    }
}
