package callbacks;

import org.json.JSONObject;

/**
 * What the engagement SDK reports about one call (this one type also stands for the names
 * callback, app.callbacks and app.action EngagementCallback): onStart before the request, then
 * onSuccess with the server's JSON or onError with a message, then onComplete.
 */
public interface EngagementCallback {

    default void onStart() {
    }

    void onSuccess(JSONObject response);

    void onError(String message);

    default void onComplete() {
    }
}
