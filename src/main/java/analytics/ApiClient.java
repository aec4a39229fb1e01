/*
 * Sends the app's HTTP calls through two Volley queues and turns their outcomes into ApiCallback
 * notifications. Most send methods can fold the URL's query and the caller's params into one
 * encrypted, URL-safe payload through encodeParams. Most also use the Volley queue when
 * AppHelper.isSslPinningEnabled() is true and the plain queue otherwise. On failure, the send
 * methods ask shouldRetry whether to fail over; failing over rewrites the prefixed base URL to the
 * offline bundle URL and re-issues the call with the caller's unencoded params. The static
 * AppHelper.enabledFlag, set by startBackoff and read by shouldRetry, is shared across all
 * requests. Errors that are not re-issued end in handleError, which either logs out and exits on
 * auth statuses or decodes the error body for the callback.
 */
package analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.zalmefen.connect.models.ModelErrorResponce;
import com.zalmefen.connect.utils.NetworkUtils;
import com.zalmefen.hcvmentertainer.ActivityLanding;
import com.zalmefen.hcvmentertainer.AppClass;

import app.data.lookup.AppHelper;
import app.data.lookup.ApiUrls;
import config.AppFlags;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

@Instrumented
public class ApiClient {

    /**
     * HTTP statuses that make shouldRetry start a backoff and fail over while enabledFlag is still
     * false. Any other status falls through to the network-error test.
     */
    private static List<Integer> retryStatusCodes = new ArrayList<Integer>(Arrays.asList(
            500, 502, 503, 504
    ));

    public static void cancelAllRequests(String requestTag) {
        // Cancel all requests in queue. Tags are compared by value (Volley's cancelAll(tag) compares
        // the object): the callers build them anew, e.g. "" + a tab's section type.
        AppClass.getVolleyQueue().cancelAll(request -> requestTag.equals(request.getTag()));
        // Both queues are searched because the send methods add to either one, depending on
        // isSslPinningEnabled() or, for some methods, always the plain queue.
        AppClass.getPlainQueue().cancelAll(request -> requestTag.equals(request.getTag()));
    }

    /**
     * True only when the URL contains the offline base URL. The failover branches call it on
     * swapBaseUrl's result to choose between re-issuing the request and finishing with
     * handleError.
     */
    private static boolean isApiUrl(String url) {
        if(url.contains(ApiUrls.getOfflineBaseUrl())) {
            return true;
        }
        return false;
    }

    /** The caller's params as given, kept for a re-issue: encodeParams replaces them in place. */
    private static Map<String, String> plainCopy(Map<String, String> params) {
        // A null map stays null. Otherwise a new HashMap holds the same entries, so encodeParams'
        // clear and put on the caller's map leave this copy as it was.
        return params == null ? null : new HashMap<>(params);
    }

    /**
     * Runs encodeParams with no starting JSON, so the payload holds only the URL's query
     * parameters and the caller's params.
     */
    private static String prepareUrl(String url, Map<String, String> params, boolean encodeRequest) {
        return encodeParams(url, params, encodeRequest, null);
    }

    /**
     * With encodeRequest true, the URL's query parameters go into preProcessed (or a new
     * JSONObject), then every entry of params goes in, so a params key overrides a query key of
     * the same name. Example: url ".../items?page=2" with params {q=x} gives JSON
     * {"page":"2","q":"x"}, returns ".../items", and leaves params holding only the two fields put
     * below. With encodeRequest false, url and params come back unchanged.
     */
    private static String encodeParams(String url, Map<String, String> params, boolean encodeRequest, JSONObject preProcessed) {
        if (encodeRequest) {
            if(preProcessed == null) {
                preProcessed = new JSONObject();
            }

            // Parsed before the query string is cut off. getQueryParameter keeps only the first
            // value of a name that repeats in the query.
            Uri uri = Uri.parse(url);
            try {

                if (url.contains("?")) {
                    Set<String> queryParams = uri.getQueryParameterNames();
                    for (String item : queryParams) {
                        preProcessed.put(item, uri.getQueryParameter(item));
                    }
                    // Let's remove previous query string
                    url = url.substring(0, url.indexOf("?"));
                }

                for(String key: params.keySet()) {
                    preProcessed.put(key, params.get(key));
                }

                // The request later sends this same map, so clearing it here is what keeps the
                // plain entries out of the request.
                params.clear();

                //Encrypt data and send
                params.put("params", toUrlSafe(AesCrypto.getInstance().encrypt(preProcessed.toString())));
                params.put("__company", "examplecorp");
            } catch (Exception e) {

            }
        }
        // With encodeRequest false, this is the url exactly as passed in.
        return url;
    }

    /**
     * Returns false whenever AppFlags.failoverEnabled is off. While enabledFlag is false, only a
     * listed 5xx status or a network failure returns true, and only after startBackoff has set the
     * flag. Once the flag is true, this method never starts another backoff; it allows a re-issue
     * for any error.
     */
    private static boolean shouldRetry(VolleyError error, String requestUrl) {

        if(!AppFlags.failoverEnabled) {
            return false;
        }

        if(AppHelper.enabledFlag == false && error != null) {
            // networkResponse is null when no HTTP response arrived, so the status list is checked
            // only when a response exists.
            if(error.networkResponse != null && retryStatusCodes.contains(error.networkResponse.statusCode)) {

                // Example: a 503 with enabledFlag false starts the backoff and returns true, and
                // the caller then swaps to the offline URL.
                return startBackoff(error, requestUrl);
            } else if(NetworkUtils.isNetworkAvailable(AppClass.getAppContext()) && ((error.getCause() != null && (error.getCause().toString().contains("SocketException") || error.getCause().toString().contains("ConnectException"))) || error instanceof TimeoutError)) {

                // The cause is matched by its toString text, so any cause whose text names
                // SocketException or ConnectException counts. This test applies only while
                // NetworkUtils reports the network as available.
                return startBackoff(error, requestUrl);
            }
        } else if(AppHelper.enabledFlag == true && !requestUrl.contains(ApiUrls.getOfflineBaseUrl())) {
            // Once enabledFlag is set, any error allows a re-issue unless the URL already uses the
            // offline base. This check is what stops a swapped URL from being swapped again.
            return true;
        }

        // Reached when the flag is off and neither test matched, including a null error, or when
        // the flag is on and the URL already uses the offline base.
        return false;
    }

    private static String swapBaseUrl(String currentUrl) {
        String newUrl = currentUrl;
        // Replaces every occurrence. A URL without the prefixed base comes back unchanged, and
        // isApiUrl then judges it as it is.
        newUrl = newUrl.replace(ApiUrls.getPrefixedBaseUrl(), ApiUrls.getOfflineBundleUrl());
        return newUrl;
    }

    /**
     * Decodes a failed response's body into responseClass without notifying anyone. It first reads
     * the body as gzip, line by line, joining lines with no separator; if that throws, it decodes
     * the raw bytes in the charset from the response headers. Returns null when Gson throws on the
     * resulting text.
     */
    public static Object parseErrorBody(VolleyError error, Class responseClass) {

        StringBuilder output = new StringBuilder();
        try {
            GZIPInputStream gStream;
            InputStreamReader reader;
            BufferedReader in;
            // Throws for a body that is not gzip, such as plain JSON, which moves control to the
            // charset fallback. It also throws when networkResponse is null; in that case the
            // fallback throws too and output stays empty.
            gStream = new GZIPInputStream(new ByteArrayInputStream(error.networkResponse.data));
            reader = new InputStreamReader(gStream);
            in = new BufferedReader(reader);
            String read;

            while ((read = in.readLine()) != null) {
                output.append(read);
            }

            reader.close();
            in.close();
            gStream.close();
        } catch (Exception ex) {
            try{
                String errorBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                // Replaces output rather than appending to it, dropping any partial gzip text read
                // before the failure.
                output = new StringBuilder(errorBody);
            } catch (Exception ex1)
            {
                ex1.printStackTrace();
            }
            ex.printStackTrace();
        }

        try {
            Gson gson = new Gson();
            return GsonInstrumentation.fromJson(gson, output.toString(), responseClass);

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Notifies the callback twice, in a fixed order: first requestEndedWithError, then
     * requestEndedWithErrorResponce. The second carries the body, decoded the same way as in
     * parseErrorBody and parsed as ModelErrorResponce, or null when that parse throws.
     */
    private static void deliverErrorBody(VolleyError error, ApiCallback callback) {

        callback.requestEndedWithError(error);

        String output = "";
        try {
            GZIPInputStream gStream;
            InputStreamReader reader;
            BufferedReader in;
            gStream = new GZIPInputStream(new ByteArrayInputStream(error.networkResponse.data));
            reader = new InputStreamReader(gStream);
            in = new BufferedReader(reader);
            String read;

            while ((read = in.readLine()) != null) {
                output = output + read;
            }

            reader.close();
            in.close();
            gStream.close();
        } catch (Exception ex) {
            try{
                // With a null body, output stays the empty string that Gson is then given.
                if(error.networkResponse.data != null) {
                    output = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                }
            } catch (Exception ex1)
            {
                ex1.printStackTrace();
            }
            ex.printStackTrace();
        }

        try {
            Gson gson = new Gson();
            callback.requestEndedWithErrorResponce(GsonInstrumentation.fromJson(gson, output.toString(), ModelErrorResponce.class));

        } catch (Exception ex) {
            callback.requestEndedWithErrorResponce(null);
        }
    }

    /**
     * Maps +, / and = to -, _ and , respectively; for example "a+b/c==" becomes "a-b_c,,". Null
     * input gives null.
     */
    public static String toUrlSafe(String input){
        if(input != null)
            return input.replace("+", "-").replace("/", "_")
                    .replace("=", ",");
        return null;
    }

    /**
     * Ends a request that is not re-issued. A 401, 403 or 801 status on a URL that contains the
     * prefixed base and does not end with "/analytics" logs the user out, schedules a restart and
     * reports only requestEndedWithError. Every other error goes to deliverErrorBody, including
     * one with no networkResponse.
     */
    private static void handleError(VolleyError error, String requestUrl, ApiCallback callback) {
        //Handle specific error codes
        if(error != null && error.networkResponse != null) {
            // Example: a 401 from a URL ending in "/analytics" skips the logout, and its body is
            // delivered to the callback instead.
            if((error.networkResponse.statusCode == 403 || error.networkResponse.statusCode == 801 || error.networkResponse.statusCode == 401) && !requestUrl.endsWith("/analytics") && requestUrl.contains(ApiUrls.getPrefixedBaseUrl())) {
                try {
                    // The logout runs at once; the landing screen and process exit follow 1500 ms
                    // later.
                    AppHelper.logoutFromContext(AppClass.getAppContext());

                    // new Handler() binds to the calling thread's Looper, so the delayed task runs
                    // on that thread. If that thread has no Looper, the constructor throws and the
                    // catch below skips the restart.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Context context = AppClass.getAppContext().getApplicationContext();
                                Intent i = new Intent(context, ActivityLanding.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Sent as an immutable PendingIntent. The process then exits
                                // whether or not sending throws.
                                PendingIntent mPendingIntent = PendingIntent.getActivity(context, 223, i, PendingIntent.FLAG_IMMUTABLE);
                                mPendingIntent.send();
                                System.runFinalization();
                                System.exit(0);
                            } catch (Exception ex) {
                                System.exit(0);
                            }
                        }
                    }, 1500);

                } catch (Exception ex) {

                }
                // deliverErrorBody calls it on the other paths.
                callback.requestEndedWithError(error);

            } else {
                // An auth status on an excluded or non-prefixed URL, or any other status, is
                // delivered with its body.
                deliverErrorBody(error, callback);
            }
        } else {
            deliverErrorBody(error, callback);
        }
    }

    private static void noteFailure(VolleyError error, String requestUrl) {
    }

    /**
     * Setting the shared AppHelper.enabledFlag makes later failures take shouldRetry's second
     * branch. A new BackoffTimer is built with 45000 and 45000 and started. Always returns true,
     * which shouldRetry passes on.
     */
    private static boolean startBackoff(VolleyError error, String requestUrl) {

        noteFailure(error, requestUrl);

        AppHelper.enabledFlag = true;
        BackoffTimer timer = new BackoffTimer(45000, 45000);
        timer.start();

        return true;
    }

    /**
     * Sends a GET through GsonRequest on the plain queue whatever the SSL-pinning setting. Success
     * and failure go straight to the given Volley listeners, with no ApiCallback, encoding or
     * failover.
     */
    public static void enqueueJsonGet(Context context, Class responseClass, String url, Map<String, String> params, Response.Listener<Object> success, Response.ErrorListener failure) {

        GsonRequest gsonRequest =  new GsonRequest(Request.Method.GET, url, responseClass, params, success, failure);
        // The initial timeout is 60000 ms with Volley's default retry count and a multiplier of
        // 1.0. On each retry Volley adds the current timeout times the multiplier, so the retry
        // waits 120000 ms.
        gsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        AppClass.getPlainQueue().add(gsonRequest);
    }

    /**
     * Calls requestStarted first, then the parsed object reaches requestCompleted or the error
     * path runs. A failover calls this method again with the swapped URL and the same callback, so
     * requestStarted fires once per attempt.
     */
    public static void getJsonWithCallback(Context context, Class responseClass, String url, ApiCallback callback) {

        callback.requestStarted();

        // Null params, so no encoding takes place and the URL is sent as given.
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.GET, url, responseClass, null, callback, new BaseResponseListener<Object>() {
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        }, new ErrorCallback() {

            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {

                // Inside this handler, requestUrl and callback are the handler's own parameters
                // and shadow the method's variables of the same names.
                if(shouldRetry(error, requestUrl)) {
                    String offlineUrl = swapBaseUrl(requestUrl);

                    // A re-issue happens only when the swapped URL contains the offline base.
                    // Otherwise the error is finished against the swapped URL.
                    if(isApiUrl(offlineUrl)) {
                        // trigger GET again
                        getJsonWithCallback(AppClass.getAppContext(), responseClass, offlineUrl, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        // The re-issued GET repeats this queue choice, so it follows the pinning setting in force
        // at that moment.
        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(objectRequest);
        } else {
            AppClass.getPlainQueue().add(objectRequest);
        }
    }

    /**
     * POSTs params as a form, first folding them into the encrypted payload when encodeRequest is
     * true. plainCopy has to run before prepareUrl, because prepareUrl empties params when it
     * encodes.
     */
    public static void postForm(Context context, Class responseClass, String url, Map<String, String> params, final boolean encodeRequest, ApiCallback callback) {

        final Map<String, String> plainParams = plainCopy(params);
        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();
        // params may now hold only the encrypted fields, and that is what the request sends.
        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, requestUrl, responseClass, params, callback, new BaseResponseListener<Object>() {
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        }, new ErrorCallback() {

            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {

                if(shouldRetry(error, requestUrl)) {
                    // offlineUrl comes from the sent URL and is used only for the isApiUrl test
                    // and for handleError. The re-issue swaps url instead, which still has the
                    // query string that encoding removed from requestUrl.
                    String offlineUrl = swapBaseUrl(requestUrl);

                    // The re-issue sends the URL and params as the caller gave them, before encoding.
                    if(isApiUrl(offlineUrl)) {
                        // trigger POST Again
                        postForm(AppClass.getAppContext(), responseClass, swapBaseUrl(url), plainParams, encodeRequest, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(objectRequest);
        } else {
            AppClass.getPlainQueue().add(objectRequest);
        }
    }

    /**
     * Works like postForm but takes a caller-chosen initial timeout and has no failover. Every
     * error goes straight to handleError, so no plain copy of params is kept.
     */
    public static void postFormWithRetry(Context context, int retryTimeout, Class responseClass, String url, Map<String, String> params, final boolean encodeRequest, ApiCallback callback) {

        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();

        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, requestUrl, responseClass, params, callback, new BaseResponseListener<Object>() {
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }
        }, new ErrorCallback() {

            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {
                ApiClient.handleError(error, requestUrl, callback);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // retryTimeout is the initial timeout in milliseconds; for example, 30000 gives 30000 ms
        // and then 60000 ms on Volley's retry.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(retryTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(objectRequest);
        } else {
            AppClass.getPlainQueue().add(objectRequest);
        }
    }

    // With retry
    public static void postFormRetrying(Context context, Class responseClass, String url, Map<String, String> params, final boolean encodeRequest, final ApiCallback callback) {

        // Works like postForm, but the request always uses the plain queue and its onErrorResponse
        // also reports to the callback. The plain copy again has to be taken before prepareUrl.
        final Map<String, String> plainParams = plainCopy(params);
        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();

        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, requestUrl, responseClass, params, callback, new BaseResponseListener<Object>() {
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                callback.requestCompleted(response);
            }

            @Override
            public void onResponse(Object response) {
            }

        }, new ErrorCallback() {
            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {
                if(shouldRetry(error, requestUrl)) {
                    String offlineUrl = swapBaseUrl(requestUrl);

                    if(isApiUrl(offlineUrl)) {
                        // trigger POST again
                        postFormRetrying(AppClass.getAppContext(), responseClass, swapBaseUrl(url), plainParams, encodeRequest, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the only send method whose onErrorResponse forwards to
                // callback.requestEndedWithError.
                callback.requestEndedWithError(error);
            }
        });

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        // The request is sent only when the plain queue exists, even with SSL pinning on.
        if(AppClass.getPlainQueue() != null) {
            AppClass.getPlainQueue().add(objectRequest);
        }
    }

    /**
     * POST whose encrypted payload starts from postObject, then adds the URL's query and params;
     * with encodeRequest false, postObject is never read. The request carries requestTag for
     * cancelAllRequests, and its success listener also passes extras on.
     */
    public static void postJsonWithTag(Context context, String requestTag, Class responseClass, String url, Map<String, String> params, final boolean encodeRequest, JSONObject postObject, ApiCallback callback) {

        final Map<String, String> plainParams = plainCopy(params);
        // encodeParams writes into postObject itself, so after this call postObject also holds the
        // query and params entries, and a re-issue starts from that merged object.
        final String requestUrl = encodeParams(url, params, encodeRequest, postObject);

        callback.requestStarted();

        ObjectRequest objectRequest = new ObjectRequest(Request.Method.POST, requestUrl, responseClass, params, callback, new BaseResponseListener<Object>() {
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                callback.requestCompleted(response);
            }

            @Override
            public void handleResponseExtras(Object response, ApiCallback callback, Object extras) {
                callback.requestCompleted(response, extras);
            }

            @Override
            public void onResponse(Object response) {
            }
        }, new ErrorCallback() {
            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {

                if(shouldRetry(error, requestUrl)) {
                    String offlineUrl = swapBaseUrl(requestUrl);

                    // The re-issue turns the error's tag back into a String with "" + tag, which
                    // matches cancelAllRequests comparing tags by String equality.
                    if(isApiUrl(offlineUrl)) {
                        // trigger POST again
                        postJsonWithTag(AppClass.getAppContext(), "" + tag, responseClass, swapBaseUrl(url), plainParams, encodeRequest, postObject, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        //Setting TAG to cancel request
        if(requestTag != null) {
            objectRequest.setTag(requestTag);
        }

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(objectRequest);
        } else {
            AppClass.getPlainQueue().add(objectRequest);
        }
    }

    /**
     * Sends params with the HTTP method in requestMode, a Request.Method value, and delivers the
     * body as a String. A null body produces no requestCompleted call. A failover re-issues
     * through postText with the caller's url and the plain copy of params.
     */
    public static void postText(Context context, int requestMode, String url, Map<String, String> params, final boolean encodeRequest, ApiCallback callback) {

        final Map<String, String> plainParams = plainCopy(params);
        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();

        StringRequest stringRequest = new StringRequest(requestMode, requestUrl, params, callback, new BaseResponseListener<String>(){
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                if(response != null) {
                    callback.requestCompleted(response.toString());
                }
            }
            @Override
            public void onResponse(String response) {
            }
        }, new ErrorCallback() {
            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {

                if(shouldRetry(error, requestUrl)) {
                    String offlineUrl = swapBaseUrl(requestUrl);

                    if(isApiUrl(offlineUrl)) {
                        // trigger request again
                        postText(AppClass.getAppContext(), errorCode, swapBaseUrl(url), plainParams, encodeRequest, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(stringRequest);
        } else {
            AppClass.getPlainQueue().add(stringRequest);
        }
    }

    /**
     * postText without failover: errors go directly to handleError, so no plain copy of params is
     * needed.
     */
    public static void postTextNoRetry(Context context, int requestMode, String url, Map<String, String> params, final boolean encodeRequest, ApiCallback callback) {

        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();

        StringRequest stringRequest = new StringRequest(requestMode, requestUrl, params, callback, new BaseResponseListener<String>(){
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                if(response != null) {
                    callback.requestCompleted(response.toString());
                }
            }
            @Override
            public void onResponse(String response) {
            }
        }, new ErrorCallback() {
            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {
                ApiClient.handleError(error, requestUrl, callback);
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(stringRequest);
        } else {
            AppClass.getPlainQueue().add(stringRequest);
        }
    }

    // No SSL
    public static void postTextQueued(Context context, int requestMode, String url, Map<String, String> params, final boolean encodeRequest, ApiCallback callback) {

        // Works like postText, but the request always uses the plain queue. Its re-issue also goes
        // through postTextQueued, so it stays on that queue.
        final Map<String, String> plainParams = plainCopy(params);
        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();

        StringRequest stringRequest = new StringRequest(requestMode, requestUrl, params, callback, new BaseResponseListener<String>(){
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                if(response != null) {
                    callback.requestCompleted(response.toString());
                }
            }
            @Override
            public void onResponse(String response) {
            }
        }, new ErrorCallback() {
            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {

                if(shouldRetry(error, requestUrl)) {
                    String offlineUrl = swapBaseUrl(requestUrl);

                    if(isApiUrl(offlineUrl)) {
                        // trigger request again
                        postTextQueued(AppClass.getAppContext(), errorCode, swapBaseUrl(url), plainParams, encodeRequest, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        AppClass.getPlainQueue().add(stringRequest);
    }

    /**
     * Works like postText, but adds a cancellation tag and support for extras. Unlike postText,
     * its handleResponse also forwards a null response.
     */
    public static void postTextTagged(Context context, Object requestTag, int requestMode, String url, Map<String, String> params, final boolean encodeRequest, ApiCallback callback) {
        final Map<String, String> plainParams = plainCopy(params);
        final String requestUrl = prepareUrl(url, params, encodeRequest);

        callback.requestStarted();

        StringRequest stringRequest = new StringRequest(requestMode, requestUrl, params, callback, new BaseResponseListener<String>(){
            @Override
            public void handleResponse(Object response, ApiCallback callback) {
                callback.requestCompleted(response);
            }
            @Override
            public void handleResponseExtras(Object response, ApiCallback callback, Object extras) {
                // Extras are passed on only with a non-null response, and a null response with
                // extras delivers nothing.
                if(response != null && extras != null) {
                    callback.requestCompleted(response.toString(), extras);
                } else if(response != null) {
                    callback.requestCompleted(response.toString());
                }
            }
            @Override
            public void onResponse(String response) {
            }
        }, new ErrorCallback() {
            @Override
            public void handleError(VolleyError error, int errorCode, Object tag, String requestUrl, Class responseClass, Map postParams, BaseResponseListener success, ApiCallback callback, ErrorCallback errorCallback) {

                if(shouldRetry(error, requestUrl)) {
                    String offlineUrl = swapBaseUrl(requestUrl);

                    // The re-issue goes through postText, which sets no tag, so cancelAllRequests
                    // with this tag no longer reaches the new request.
                    if(isApiUrl(offlineUrl)) {
                        // trigger request again
                        postText(AppClass.getAppContext(), errorCode, swapBaseUrl(url), plainParams, encodeRequest, callback);
                    } else {
                        ApiClient.handleError(error, offlineUrl, callback);
                    }
                } else {
                    ApiClient.handleError(error, requestUrl, callback);
                }
            }
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        //Setting TAG to cancel request
        if(requestTag != null) {
            stringRequest.setTag(requestTag);
        }

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        if(AppHelper.isSslPinningEnabled()) {
            AppClass.getVolleyQueue().add(stringRequest);
        } else {
            AppClass.getPlainQueue().add(stringRequest);
        }
    }
}
