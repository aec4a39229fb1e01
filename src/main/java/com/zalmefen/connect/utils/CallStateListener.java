/*
 * When the phone call state changes to idle, waits 3000 ms and then starts a RedemptionSyncThread
 * with the application Context and a null second argument; other states are ignored.
 */
package com.zalmefen.connect.utils;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zalmefen.hcvmentertainer.AppClass;

public class CallStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // new Handler() binds to the current thread's Looper, so this callback must arrive on
            // a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new RedemptionSyncThread(AppClass.getAppContext(), null).start();
                }
            }, 3000);

        }
    }

}
