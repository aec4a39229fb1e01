package engagement;

import org.json.JSONObject;

import app.endpoints.ApiUrls;
import callbacks.EngagementCallback;
import util.SharedPrefs;

/**
 * Reports what the member did with an engagement message (e.g. "clicked" with the link) to the
 * messaging server's push tracking service, under the track key of the campaign last received.
 */
public class EventTracker {

    private static EventTracker instance;

    public static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(String event, String url, EngagementCallback callback) {
        if (EngagementSdk.getInstance() == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("url", url);
            body.put("track_key", SharedPrefs.getValue("track_key", ""));
            body.put("user_id", SharedPrefs.getValue("user_id", ""));
            body.put("campaign_receive_date", SharedPrefs.getValue("campaign_receive_date", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        EngagementSdk.getInstance().post(ApiUrls.getPushTrackingUrl(), body, callback);
    }
}
