package engagement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.endpoints.ApiUrls;
import app.endpoints.EngagementRequest;
import callbacks.ActionHandler;
import callbacks.EngagementCallback;
import callbacks.NotificationCallback;
import chat.ChatUserConfig;
import util.SharedPrefs;

/**
 * The app's engagement (messaging) SDK (this one class also stands for the names sdk, app.sdk and
 * app.hermes EngagementSdk, and for engagement.HermesClient). initialize points app.endpoints.ApiUrls
 * at the messaging server and starts following the resumed Activity, over which the SDK and the
 * app show their messages. User and push-token calls post JSON to that server; a reply whose
 * meta.code is "200" is a success.
 */
public class EngagementSdk {

    private static EngagementSdk instance;

    private final Application application;
    private RequestQueue requestQueue;
    private WeakReference<Activity> activityRef;
    private ChatUserConfig userConfig;

    private EngagementSdk(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                activityRef = new WeakReference<>(activity);
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                if (activityRef != null && activityRef.get() == activity) {
                    activityRef = null;
                }
            }
        });
    }

    public static void initialize(Application application, String baseUrl) {
        ApiUrls.setBaseUrl(baseUrl);
        instance = new EngagementSdk(application);
    }

    /**
     * Null until initialize has run.
     */
    public static EngagementSdk getInstance() {
        return instance;
    }

    /**
     * Hands a received push to the SDK: a campaign of the signed-in member is shown over the app in
     * front or as a notification that opens targetClass; any other push goes back to the app
     * through callback.
     */
    public static void handlePush(Context context, Map<String, String> data, JSONObject notification, Class<?> targetClass,
                                  int iconResId, NotificationCallback callback, ActionHandler actionHandler) {
        PushNotificationHandler.getInstance().handlePushData(context, data, notification, targetClass, iconResId, callback, actionHandler);
    }

    public Context getContext() {
        return application;
    }

    /**
     * Null while no Activity of the app is alive.
     */
    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public Activity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application);
        }
        return requestQueue;
    }

    public ChatUserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * Registers the signed-in member with the messaging server: userData plus the member's id.
     */
    public void registerUser(ChatUserConfig config, JSONObject userData, EngagementCallback callback) {
        this.userConfig = config;
        // The member whose campaign pushes this device shows (PushNotificationHandler).
        SharedPrefs.putValue("user_id", config.getUserId());
        JSONObject body = userData != null ? userData : new JSONObject();
        try {
            body.put("user_id", config.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        post(ApiUrls.getInitializeAppUrl(), body, callback);
    }

    /**
     * Sends changed member details (the user_data JSON that SessionPrefs.buildUserJson builds).
     */
    public void updateUser(JSONObject userJson, EngagementCallback callback) {
        post(ApiUrls.getInitializeAppUrl(), userJson, callback);
    }

    public void registerToken(String token, EngagementCallback callback) {
        post(ApiUrls.getInitializePlatformUrl(), tokenBody(token, true), callback);
    }

    /**
     * Tells the messaging server to stop pushing to this device, as the member signs out.
     */
    public void unregisterToken(String token, EngagementCallback callback) {
        post(ApiUrls.getInitializePlatformUrl(), tokenBody(token, false), callback);
    }

    private JSONObject tokenBody(String token, boolean enabled) {
        JSONObject body = new JSONObject();
        try {
            body.put("platform", "android");
            body.put("token", token != null ? token : "");
            body.put("enabled", enabled);
            if (userConfig != null) {
                body.put("user_id", userConfig.getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Posts body to url on the SDK's queue (also for EventTracker and CampaignFetcher).
     */
    void post(String url, JSONObject body, final EngagementCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        EngagementRequest request = new EngagementRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (callback == null) {
                            return;
                        }
                        JSONObject meta = response.optJSONObject("meta");
                        if (meta != null && "200".equals(meta.optString("code"))) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response.optString("message"));
                        }
                        callback.onComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError(String.valueOf(error));
                            callback.onComplete();
                        }
                    }
                });
        getRequestQueue().add(request);
    }
}
