package app.endpoints;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A request of the engagement SDK: a JSON body to one of the ApiUrls endpoints, a JSON reply.
 */
public class EngagementRequest extends JsonObjectRequest {

    public EngagementRequest(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }
}
