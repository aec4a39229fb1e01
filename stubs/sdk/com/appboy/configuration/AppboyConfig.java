/*
 * Stand-in for the Braze (Appboy) SDK's configuration (see com/appboy/Appboy.java): the builder
 * setters the app calls, kept as given.
 */
package com.appboy.configuration;

import java.util.HashMap;
import java.util.Map;

public class AppboyConfig {

    /**
     * The stub only holds the values and has no getter, so nothing the app sets here changes
     * behaviour, unlike Braze's SDK, which applies them once it is configured.
     */
    private final Map<String, Object> values;

    private AppboyConfig(Map<String, Object> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setApiKey(String apiKey) {
            return put("api_key", apiKey);
        }

        public Builder setPushHtmlRenderingEnabled(boolean enabled) {
            return put("push_html_rendering", enabled);
        }

        public Builder setPushDeepLinkBackStackActivityEnabled(boolean enabled) {
            return put("push_back_stack", enabled);
        }

        public Builder setInAppMessageTestPushEagerDisplayEnabled(boolean enabled) {
            return put("iam_test_push_eager_display", enabled);
        }

        public Builder setNewsfeedVisualIndicatorOn(boolean on) {
            return put("newsfeed_indicator", on);
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean handle) {
            return put("handle_push_deep_links", handle);
        }

        public Builder setPushDeepLinkBackStackActivityClass(Class<?> activityClass) {
            return put("push_back_stack_class", activityClass);
        }

        public Builder setSmallNotificationIcon(String iconName) {
            return put("small_icon", iconName);
        }

        public Builder setLargeNotificationIcon(String iconName) {
            return put("large_icon", iconName);
        }

        public Builder setDefaultNotificationChannelName(String name) {
            return put("channel_name", name);
        }

        public Builder setDefaultNotificationChannelDescription(String description) {
            return put("channel_description", description);
        }

        public AppboyConfig build() {
            return new AppboyConfig(new HashMap<>(values));
        }
    }
}
