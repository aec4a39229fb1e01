package engagement;

import org.json.JSONObject;

import app.endpoints.ApiUrls;
import callbacks.EngagementCallback;
import util.SharedPrefs;

/**
 * Asks the messaging server which campaigns an action triggers for the member: fetch for the
 * campaign push just received (its track key), fetchFromUri for the deep link the app was opened
 * with; mode says which campaigns ("inapp", "push" or "both"). The reply's "data.campaigns" goes
 * to the callback.
 */
public class CampaignFetcher {

    private static CampaignFetcher instance;

    public static CampaignFetcher getInstance() {
        if (instance == null) {
            instance = new CampaignFetcher();
        }
        return instance;
    }

    public void fetch(EngagementCallback callback) {
        trigger(null, null, callback);
    }

    public void fetchFromUri(String mode, String uri, EngagementCallback callback) {
        trigger(mode, uri, callback);
    }

    private void trigger(String mode, String uri, EngagementCallback callback) {
        if (EngagementSdk.getInstance() == null) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", SharedPrefs.getValue("user_id", ""));
            body.put("track_key", SharedPrefs.getValue("track_key", ""));
            if (mode != null) {
                body.put("mode", mode);
            }
            if (uri != null) {
                body.put("uri", uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EngagementSdk.getInstance().post(ApiUrls.getTriggerActionUrl(), body, callback);
    }
}
