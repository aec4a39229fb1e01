package analytics;

import com.android.volley.VolleyError;
import com.zalmefen.connect.models.ModelErrorResponce;

/**
 * What a caller of ApiClient hears about one request. Every method is an empty default, so a
 * caller overrides only the events it needs.
 */
public class ApiCallback {

    public void requestStarted() {
    }

    public void requestCompleted(Object response) {
    }

    public void requestCompleted(String response) {
    }

    /**
     * A tagged object request (ApiClient.postJsonWithTag) delivers its tag here, next to the
     * response; unless a caller takes the tag, the response goes on as a plain completion.
     */
    public void requestCompleted(Object response, Object extras) {
        requestCompleted(response);
    }

    /**
     * A tagged text request delivers its tag here, next to the body.
     */
    public void requestCompleted(String response, Object tag) {
    }

    public void requestEndedWithError(VolleyError error) {
    }

    public void requestEndedWithErrorResponce(ModelErrorResponce errorResponce) {
    }
}
