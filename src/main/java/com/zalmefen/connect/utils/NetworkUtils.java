/*
 * Reports being online only when the active NetworkInfo exists and is both available and
 * connected. Any exception, such as a null ConnectivityManager, returns true, so callers treat the
 * device as online.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);

            return cm.getActiveNetworkInfo()
                    != null && cm.getActiveNetworkInfo().isAvailable() &&
                    cm.getActiveNetworkInfo().isConnected();
        } catch (Exception ex)
        {
            return true;
        }
    }
}
