/*
 * Sends the same form-encoded request as ObjectRequest, with the same basic-auth header, but hands
 * the decoded body on unparsed as a String. It reuses ObjectRequest's header and body helpers, so
 * both request kinds authenticate and decode alike.
 */
package analytics;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Same contract as ObjectRequest, but the reply is handed on as the raw text.
 */
public class StringRequest extends Request<String> {
    private final Map<String, String> params;
    private final ApiCallback callback;
    private final BaseResponseListener<String> listener;
    private final ErrorCallback errorCallback;

    public StringRequest(int method, String url, Map<String, String> params, ApiCallback callback,
                         BaseResponseListener<String> listener, ErrorCallback errorCallback) {
        super(method, url, errorCallback);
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
        return ObjectRequest.authHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // There is no parse step here, so a body that is not JSON still arrives as a success.
        return Response.success(ObjectRequest.readBody(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Any non-null tag picks the extras path, so a text caller can get its tag back together
        // with the body.
        if (getTag() != null) {
            listener.handleResponseExtras(response, callback, getTag());
        } else {
            listener.handleResponse(response, callback);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // String.class goes where ObjectRequest passes its response class.
        errorCallback.handleError(error, getMethod(), getTag(), getUrl(), String.class, params, listener, callback, errorCallback);
    }
}
