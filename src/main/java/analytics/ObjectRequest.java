/*
 * Sends one form-encoded request through Volley and turns the reply into an object of the caller's
 * class. Volley calls getParams and getHeaders while sending and parseNetworkResponse off the main
 * thread. It then calls deliverResponse or deliverError on the main thread, and the request's tag
 * decides which listener method gets the object. authHeaders and readBody are also used by
 * StringRequest, so both kinds of request authenticate and decode bodies the same way.
 */
package analytics;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Volley request that sends params as a form body with basic auth, and parses the reply with Gson
 * into responseClass. A reply goes to the BaseResponseListener (with the tag, when the request has
 * one), an error to the ErrorCallback with everything needed to send the request again.
 */
public class ObjectRequest extends Request<Object> {
    /**
     * Gson builds the reply into this class. The same class is passed on with any error.
     */
    private final Class responseClass;
    private final Map<String, String> params;
    private final ApiCallback callback;
    private final BaseResponseListener listener;
    private final ErrorCallback errorCallback;

    public ObjectRequest(int method, String url, Class responseClass, Map<String, String> params, ApiCallback callback,
                         BaseResponseListener listener, ErrorCallback errorCallback) {
        // ErrorCallback also serves as Volley's error listener. deliverError is overridden below,
        // so errors reach it through handleError.
        super(method, url, errorCallback);
        this.responseClass = responseClass;
        this.params = params;
        this.callback = callback;
        this.listener = listener;
        this.errorCallback = errorCallback;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return authHeaders();
    }

    static Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        // NO_WRAP keeps line breaks out of the Base64 value, because a newline inside a header
        // value would break the header.
        headers.put("Authorization", "Basic " + Base64.encodeToString(ApiRequests.buildBasicAuth().getBytes(), Base64.NO_WRAP));
        return headers;
    }

    /**
     * The body is read as gzip first, and as text in the charset of the headers when it is not.
     */
    static String readBody(NetworkResponse response) {
        try {
            StringBuilder output = new StringBuilder();
            // GZIPInputStream reads the gzip header as soon as it is built and throws if the bytes
            // are not gzip, which sends a plain body to the fallback below.
            BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(response.data)), "UTF-8"));
            String read;
            while ((read = in.readLine()) != null) {
                output.append(read);
            }
            in.close();
            return output.toString();
        } catch (Exception notGzip) {
            try {
                // The charset comes from Content-Type, or UTF-8 when the header names none. A
                // charset name the platform does not know falls through to the platform default.
                return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (Exception e) {
                return new String(response.data);
            }
        }
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            // An empty body makes Gson return null, which is delivered as a success with a null
            // object. Malformed JSON, or JSON that does not match the class, throws and becomes a
            // ParseError.
            Object parsed = new Gson().fromJson(readBody(response), responseClass);
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        // Any non-null tag, of any type, picks the extras path.
        if (getTag() != null) {
            listener.handleResponseExtras(response, callback, getTag());
        } else {
            listener.handleResponse(response, callback);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Everything that built this request goes along with the error, including this error
        // callback itself.
        errorCallback.handleError(error, getMethod(), getTag(), getUrl(), responseClass, params, listener, callback, errorCallback);
    }
}
