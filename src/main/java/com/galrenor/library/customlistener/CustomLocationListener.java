package com.galrenor.library.customlistener;

import android.location.Location;

/**
 * Hears the location fixes a screen asked for.
 */
public interface CustomLocationListener {

    void onLocationUpdate(Location location);
}
