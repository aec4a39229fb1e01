package engagement;

import callbacks.EngagementCallback;

/**
 * Registers this device's push token with the messaging server.
 */
public class ServerTokenRegistrar {

    public static void registerToken(String token, EngagementCallback callback) {
        if (EngagementSdk.getInstance() != null) {
            EngagementSdk.getInstance().registerToken(token, callback);
        }
    }
}
