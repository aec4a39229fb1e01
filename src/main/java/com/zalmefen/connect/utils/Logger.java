/*
 * Static logging entry points grouped by kind. Each calls isLoggingEnabled, which returns the
 * DefaultFlags.ENABLE_LOGGING switch and can also be called on its own.
 */
package com.zalmefen.connect.utils;

import app.data.lookup.DefaultFlags;

public class Logger {

    public static void logVerbose(String log) {
        isLoggingEnabled();
    }

    public static void logDebug(String tag, String log) {
        isLoggingEnabled();
    }

    public static void logWarning(String tag) {
        isLoggingEnabled();
    }

    public static void logInfo(String tag, String log) {
        isLoggingEnabled();
    }

    public static void logError(String tag, String message, Throwable throwable) {
        isLoggingEnabled();
    }

    public static void logNotice(String message) {
        isLoggingEnabled();
    }

    public static void logMessage(String tag, String log) {
        isLoggingEnabled();
    }

    public static void logEvent(String tag,String key) {
        isLoggingEnabled();
    }

    /**
     * The result depends only on that flag, with no Context or stored state involved.
     */
    public static boolean isLoggingEnabled(){
        return DefaultFlags.ENABLE_LOGGING;
    }
}
