/*
 * A Volley request that decodes the response body into responseClass with Gson and hands the
 * result to one Response.Listener. The same params map serves as the form body through getParams()
 * and, when non-null, as the request headers. Errors go first to AppUtils.showSslErrorDialog with
 * the request URL, then to the error listener.
 */
package analytics;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.data.lookup.AppUtils;

import java.util.Map;

@Instrumented
public class GsonRequest<T> extends Request<T> {
    /**
     * One Gson instance per request, used only by parseNetworkResponse.
     */
    private Gson gson = new Gson();
    private Class<T> responseClass;
    private Map<String, String> params;
    private Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> responseClass,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.responseClass = responseClass;
        this.params = params;
        this.listener = listener;
    }

    /**
     * Calls super, so the errorListener given to the constructor is also notified from here.
     */
    @Override
    public void deliverError(VolleyError error) {
        AppUtils.showSslErrorDialog(error, getUrl());
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this with the object parseNetworkResponse produced; listener is not
        // null-checked.
        listener.onResponse(response);
    }

    /**
     * Volley form-encodes getParams() into the body, so the body is labelled as a form.
     */
    @Override
    public String getBodyContentType() {
        return super.getBodyContentType();
    }

    @Override
    public Map<String,String> getHeaders() throws AuthFailureError {
        // With no params the headers come from super. Otherwise params itself is returned, so each
        // entry goes out both as a header and as a form field.
        if(params == null) {
            return super.getHeaders();
        }
        return params;

    }

    @Override
    protected Map<String,String> getParams() {
        return params;
    }

    /**
     * If the charset decode fails, the body is decoded with the platform default charset; if that
     * also fails, the result is a ParseError.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        String jsonText = null;
        try {
            // parseCharset takes the charset from the Content-Type header of the response.
            jsonText = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (Exception e) {
            try {
                jsonText = new String(response.data);
            } catch (Exception ex) {
                return Response.error(new ParseError(ex));
            }
        }

        try {
            // parseCacheHeaders builds Volley's cache entry from the response headers.
            return Response.success((T)GsonInstrumentation.fromJson(gson, jsonText, responseClass),
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            // A body Gson cannot map to responseClass becomes a ParseError, which Volley then
            // routes to deliverError.
            return Response.error(new ParseError(e));
        }
    }
}
