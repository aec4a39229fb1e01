/*
 * Stand-in for the Braze (Appboy) SDK's AppboyFirebaseMessagingService, which no served package
 * holds: only handleBrazeRemoteMessage, which the app calls first with every message. As in the
 * SDK, a message is Braze's when its data carries "_ab" = "true"; the stand-in keeps such
 * messages' data in memory (handledMessages, read by the tests) instead of showing a Braze
 * notification, and answers false for every other message so that the app handles it.
 */
package com.appboy;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppboyFirebaseMessagingService {

    private static final List<Map<String, String>> handled = new ArrayList<>();

    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage remoteMessage) {
        if (remoteMessage == null || !"true".equals(remoteMessage.getData().get("_ab"))) {
            return false;
        }
        synchronized (handled) {
            handled.add(remoteMessage.getData());
        }
        return true;
    }

    /** The Braze messages handed to the stand-in, oldest first. */
    public static List<Map<String, String>> handledMessages() {
        synchronized (handled) {
            return new ArrayList<>(handled);
        }
    }
}
