/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService, which every served firebase-iid lacks (it
 * was removed from the library): the legacy token-refresh service. Like the library's, it is
 * started with the action com.google.firebase.INSTANCE_ID_EVENT (declared in the app's manifest)
 * and then calls onTokenRefresh; nothing in the served firebase-iid sends that action any more, so
 * only a test playing the host starts it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
