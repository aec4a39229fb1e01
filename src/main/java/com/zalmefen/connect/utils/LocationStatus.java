/*
 * Reports whether location is available from the network or the GPS provider, returning true if at
 * least one is enabled and false when both are off or the lookup throws, for example when no
 * location service is returned.
 */
package com.zalmefen.connect.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Utility to check whether location providers are enabled
 */
public class LocationStatus {

    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = null;
        boolean gps_enabled = false, network_enabled = false;
        try {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if(network_enabled==true){
               return true;
            }else if(gps_enabled==true){
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
