package util;

import android.util.Log;

/**
 * The engagement SDK's log: one line per message under the given tag.
 */
public class EngagementLogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
