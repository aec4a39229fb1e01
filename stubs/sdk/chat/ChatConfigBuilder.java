/*
 * Stand-in for the live-chat SDK's launcher, which no served package holds: launch opens the chat
 * page at the configured base URL (a setting that points at the backend stand-in) with the
 * parameters given, in the browser.
 */
package chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatConfigBuilder {
    private String baseUrl, apiKey, userId, closeText, toolbarColor, titleColor;
    private boolean closeEnabled;
    private int logo;
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    public void setCloseText(String closeText) {
        this.closeText = closeText;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public void setToolbarColor(String toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void launch(Context context, ChatConfigBuilder config) {
        Uri.Builder uri = Uri.parse(config.baseUrl).buildUpon()
                .appendQueryParameter("api_key", config.apiKey)
                .appendQueryParameter("user_id", config.userId);
        for (Map.Entry<String, String> param : config.params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri.build()));
    }
}
