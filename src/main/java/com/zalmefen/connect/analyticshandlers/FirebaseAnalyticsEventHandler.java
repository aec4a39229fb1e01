/*
 * Sends events to Firebase Analytics through one FirebaseAnalytics instance held in a static
 * field. The instance is created from the application context on the first logEvent call. When
 * AppFlags.firebaseEnabled is false, nothing is created or sent.
 */
package com.zalmefen.connect.analyticshandlers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmefen.connect.utils.Logger;
import com.zalmefen.hcvmentertainer.AppClass;

import config.AppFlags;

public class FirebaseAnalyticsEventHandler {

    public static final String EVENT_REDEMPTION_SUCCESS = "redemption_success";
    public static final String EVENT_REGISTRATION_SUCCESS = "registration_success";

    private static FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Returns nothing. It fills mFirebaseAnalytics, and only when Firebase is enabled.
     */
    private static void getInstance() {
        if (AppFlags.firebaseEnabled) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppClass.getAppContext());
        }
    }

    public static void logEvent(Context mContext, String event, Bundle bundle) {

        if (AppFlags.firebaseEnabled) {

            // The first call creates the instance from the application context; the passed context
            // is not used for it.
            if (mFirebaseAnalytics == null) getInstance();

            if (mFirebaseAnalytics != null) {

                mFirebaseAnalytics.logEvent(event, bundle);

                Logger.logVerbose("Firebase : " + event + " Param : " + bundle.toString());
            }

        }

    }

}
