package events;

import com.newrelic.agent.android.NewRelic;

import java.util.Map;

/**
 * New Relic custom events (this one class also stands for the names analytics, app.analytics and
 * tracking EventLogger). The agent drops them while it is not started.
 */
public class EventLogger {

    public static void logEvent(String eventType, String eventName, Map<String, Object> attributes) {
        NewRelic.recordCustomEvent(eventType, eventName, attributes);
    }

    public static void logScreen(String screenName, String eventName, Map<String, Object> attributes) {
        NewRelic.recordCustomEvent(screenName, eventName, attributes);
    }
}
