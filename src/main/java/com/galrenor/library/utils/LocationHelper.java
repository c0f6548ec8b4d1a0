package com.galrenor.library.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationHelper {

    /**
     * The device's location service is missing or switched off.
     */
    public static boolean isPlayServicesUnavailable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager == null || !locationManager.isLocationEnabled();
    }
}
