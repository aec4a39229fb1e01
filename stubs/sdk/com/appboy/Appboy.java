/*
 * Stand-in for the Braze (Appboy) Android SDK, which no served package holds: only the members the
 * app calls. Plain stand-in: it keeps what it is given in memory and talks to no server.
 */
package com.appboy;

import android.content.Context;

import com.appboy.configuration.AppboyConfig;

import java.util.ArrayList;
import java.util.List;

public class Appboy {

    private static AppboyConfig config;
    private static Appboy instance;

    private final AppboyUser currentUser = new AppboyUser();
    private final List<String> customEvents = new ArrayList<>();
    private IAppboyImageLoader imageLoader;
    private String pushToken;

    public static boolean configure(Context context, AppboyConfig appboyConfig) {
        config = appboyConfig;
        return true;
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    public void setAppboyImageLoader(IAppboyImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void registerAppboyPushMessages(String registrationId) {
        this.pushToken = registrationId;
    }

    public String getAppboyPushMessageRegistrationId() {
        return pushToken;
    }

    public void changeUser(String userId) {
        currentUser.setUserId(userId);
    }

    public AppboyUser getCurrentUser() {
        return currentUser;
    }

    public void logCustomEvent(String eventName) {
        customEvents.add(eventName);
    }
}
