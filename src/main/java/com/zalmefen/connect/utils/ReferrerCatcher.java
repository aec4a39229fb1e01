/*
 * Broadcast receiver that keeps the "referrer" extra of the last received intent in a static
 * field. The field is reset to an empty string first, so an intent without extras leaves it empty.
 */
package com.zalmefen.connect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReferrerCatcher extends BroadcastReceiver {
    private static String referrer = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = "";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            referrer = extras.getString("referrer");
        }
        new StringBuilder().append("Referer is: ").append(referrer);
    }
}
