package callbacks;

import android.os.Bundle;

import java.util.Map;

/**
 * What the engagement SDK hands back to the app about a push it does not show itself (this one
 * type also stands for the name callback.NotificationCallback): a push that arrived (its data map),
 * or the extras of a notification the member opened the app from.
 */
public interface NotificationCallback {

    void onNotificationReceived(Map<String, String> data);

    void onNotificationReceived(Bundle extras);

    void onNotificationOpened(Map<String, String> data);

    void onNotificationOpened(Bundle extras);
}
