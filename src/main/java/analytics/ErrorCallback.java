/*
 * A Volley error listener that adds handleError, which takes the error together with the request
 * id, payload objects, result class, string map, and the listener and callbacks in use.
 */
package analytics;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public interface ErrorCallback<T> extends Response.ErrorListener
{
    void handleError(VolleyError error, int apiId, Object object, String str, Class<T> clazz, Map<String, String> map, BaseResponseListener responselistener, ApiCallback apicallback, ErrorCallback errorcallback);
}
