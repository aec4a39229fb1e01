/*
 * Base for Volley response listeners; subclasses supply onResponse and handleResponse and may
 * override the no-op handleResponseExtras.
 */
package analytics;

import com.android.volley.Response;

public abstract class BaseResponseListener<T> implements Response.Listener<T>
{


    abstract void handleResponse(Object response, ApiCallback apiCallback);

    void handleResponseExtras(Object response, ApiCallback apiCallback, Object object)
    {
    }

}
