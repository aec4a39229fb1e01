package com.zalmefen.connect.analyticshandlers;

import android.content.Context;

import com.android.volley.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import analytics.ApiCallback;
import analytics.ApiClient;
import analytics.ApiRequests;
import app.data.lookup.ApiUrls;

/**
 * Sends the app's own analytics events (the JSON that AnalyticsEventJsonHandler builds) to the
 * analytics URL, with the common request fields. A session opens with an app-launch event.
 */
public class AnalyticsEventHandler {

    public static void logEvent(Context context, JSONObject event) {
        Map<String, String> params = new HashMap<>();
        ApiRequests.addLanguageParams(context, params);
        params.put("events", new JSONArray().put(event).toString());
        ApiClient.postText(context, Request.Method.POST, ApiUrls.getAnalyticsUrl2(), params, true, new ApiCallback());
    }

    public static void onStartSession(Context context) {
        AnalyticsEventJsonHandler.logEvent(context, AnalyticsEventJsonHandler.ScreenAppLaunch, AnalyticsEventJsonHandler.EVENT_NAME_OPEN, true);
    }

    public static void onUpdateSession(Context context) {
        AnalyticsEventJsonHandler.logEvent(context, AnalyticsEventJsonHandler.ScreenAppLaunch, AnalyticsEventJsonHandler.EVENT_NAME_OPEN, false);
    }
}
