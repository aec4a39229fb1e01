/*
 * Keeps one shared receiver for connectivity changes and passes each broadcast on to a static list
 * of listeners. addListener creates the receiver and registers it with the application context the
 * first time. removeListener unregisters it once the list becomes empty, and the registered flag
 * lets a later addListener register it again.
 */
package com.zalmefen.connect.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.zalmefen.hcvmentertainer.AppClass;

import java.util.ArrayList;

/**
 * Listen to connectivity changes
 */

public class ConnectivityMonitor  {

    private static ArrayList<ConnectivityListener> listeners;
    private static BroadcastReceiver receiver;
    private static boolean registered;

    public static void addListener(final ConnectivityListener listener) {

        if (listeners==null) listeners = new ArrayList<>();
        // Duplicates are not checked, so a listener added twice is called twice per broadcast and
        // needs two removals.
        listeners.add(listener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (listeners!=null){
                        for (ConnectivityListener connectivityListener : listeners) {
                            connectivityListener.onConnectivityChanged();
                        }
                    }
                }
            };
        }


        if (!registered) {
            AppClass.getAppContext().registerReceiver(receiver, intentFilter);
            registered = true;
        }
    }

    public static void removeListener(final ConnectivityListener listener) {
        if (listeners != null && listeners.contains(listener))
            listeners.remove(listener);
        if (listeners != null && listeners.size() == 0) {
            // When the last listener goes, the receiver is unregistered but kept, so the same
            // object is registered again by the next addListener.
            unregisterReceiver2();
        }
    }

    public static void unregisterReceiver2() {
        // Unregistering a receiver that is not registered throws; that is caught here so the flag
        // is still reset.
        try {
            AppClass.getAppContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        registered = false;
    }


    public static interface ConnectivityListener {
        void onConnectivityChanged();
    }

}
