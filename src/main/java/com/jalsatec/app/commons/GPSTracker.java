/*
 * Reads a position once, in the constructor: it asks LocationManager for the last known GPS
 * location and falls back to the network provider's, with no live updates requested. The getters
 * then report that stored fix, or 0 when none was found.
 */
package com.jalsatec.app.commons;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's position from the LocationManager: the last known GPS fix, else the network's.
 * Both coordinates are 0 when there is none.
 */
public class GPSTracker {

    private Location mLocation = null;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null service or a missing location permission (the SecurityException) leaves mLocation
        // null, so both getters return 0.
        if (locationManager != null) {
            try {
                mLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (mLocation == null) {
                    mLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public double getLatitude() {
        return (mLocation != null) ? mLocation.getLatitude() : 0;
    }

    public double getLongitude() {
        return (mLocation != null) ? mLocation.getLongitude() : 0;
    }
}
