/*
 * Sends a POST request to the newsfeed endpoint through the SDK's shared request queue and reports
 * the outcome to an EngagementCallback. A caller goes through send, which passes straight to
 * sendRequest. sendRequest stores the callback in a field and then creates the Volley listeners.
 * Each listener copies that field when it is created, so it reports to the callback of the request
 * it was built for. The success listener treats a reply as successful only when meta.code is
 * "200"; any other reply, parse failure or network error is passed to onError as text.
 */
package engagement;

import androidx.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import callbacks.EngagementCallback;
import app.endpoints.ApiUrls;
import app.endpoints.EngagementRequest;
import engagement.EngagementSdk;
import util.EngagementLogger;
import util.SharedPrefs;

public class EngagementApiClient {

	// Engagement SDK callback interface
	private EngagementCallback callback;

	// Volley callbacks
	private Response.ErrorListener createErrorListener() {
		// The callback is captured now, so a later send that overwrites the field does not
		// redirect this request's error report.
		final EngagementCallback callback = this.callback;
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				try {
					// A null error reaches no callback and nothing is logged; otherwise the error
					// is logged and its text becomes the onError message.
					if (error != null && error.toString() != null) {
						EngagementLogger.log("EngagementSdk VolleyError", error.toString());
						if (callback != null) {
							callback.onError(error.toString());
						}
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		};
	}

	// Single instance
	private static EngagementApiClient instance;

	/**
	 * Returns the single instance of this class
	 */
	public static EngagementApiClient getInstance() {
		if (instance == null) {
			instance = new EngagementApiClient();
		}
		return instance;
	}

	/**
	 * Posts the template, the stored user id and the location to the newsfeed endpoint
	 */
	private void sendRequest(@NonNull String type, @NonNull String latitude, @NonNull String longitude, @NonNull EngagementCallback callback) {
		try {
			// This must run before the listeners are created below, because they read the field at
			// creation time.
			this.callback = callback;
			JSONObject jsonObjectBody = new JSONObject();
			// Each body field is added only when it is non-empty. For example, type "feed" with
			// empty latitude and longitude gives a body holding only "template" and, if one is
			// stored, "user_id".
			if (type != null && !type.equalsIgnoreCase("")) {
				jsonObjectBody.put("template", type);
			}
			// user_id is added only if the SDK instance and its context exist and a value is
			// stored under "user_id".
			if (EngagementSdk.getInstance() != null && EngagementSdk.getInstance().getContext() != null && SharedPrefs.getValue("user_id", null) != null) {
				jsonObjectBody.put("user_id", SharedPrefs.getValue("user_id", null));
			}
			if (latitude != null && !latitude.equalsIgnoreCase("")) {
				jsonObjectBody.put("latitude", latitude);
			}
			if ((longitude != null && !longitude.equalsIgnoreCase(""))) {
				jsonObjectBody.put("longitude", longitude);
			}
			EngagementRequest newsfeedRequest = new EngagementRequest(Request.Method.POST, ApiUrls.getNewsfeedUrl(), jsonObjectBody,
					createSuccessListener(), createErrorListener());
			// onStart fires before the request is queued, so it arrives before any onSuccess or
			// onError for this request.
			if (callback != null) {
				callback.onStart();
			}
			EngagementSdk.getInstance().getRequestQueue().add(newsfeedRequest);
		} catch (Exception e) {
			// Any failure while building or queueing the request is reported through onError with
			// the exception text. Such a failure includes a missing SDK instance when the queue is
			// fetched.
			try {
				if (e.toString() != null && callback != null)
					callback.onError(e.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}


	private Response.Listener<JSONObject> createSuccessListener() {
		final EngagementCallback callback = this.callback;
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// The code is compared as a string, ignoring case. A reply without "meta" or
					// "code" throws, and the catch below reports that as an error.
					if (jsonObject.getJSONObject("meta").getString("code").toString().equalsIgnoreCase("200")) {
						if (callback != null) {
							callback.onSuccess(jsonObject);
						}
					} else {
						// If "message" is missing, getString throws before the errors array is
						// logged, and the catch reports the exception text instead.
						if (callback != null && jsonObject.getString("message") != null) {
							callback.onError(jsonObject.getString("message"));
						}
						// Only the first element of "errors" is logged.
						if (jsonObject.optJSONArray("errors") != null && jsonObject.getJSONArray("errors").get(0) != null && jsonObject.getJSONArray("errors").get(0).toString() != null) {
							EngagementLogger.log("EngagementSdk VolleyError", jsonObject.getJSONArray("errors").get(0).toString());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(e.toString());
					}
					e.printStackTrace();
				}
			}
		};
	}

	public void send(@NonNull String type, @NonNull String latitude, @NonNull String longitude, @NonNull EngagementCallback callback) {
		sendRequest(type, latitude, longitude, callback);
	}
}
