/*
 * Picks, among the enabled location providers, the last known fix with the smallest accuracy
 * radius, or null when no provider has one.
 */
package com.jalrovio.drikastrolib.util.location;

import android.location.Location;
import android.location.LocationManager;

/**
 * Utility for location awareness.
 */

public final class LocationUtil {
    /**
     * Get most accurate location possible.
     *
     * @param locationManager
     * @return Last known location, or null
     */
    public static Location getBestLastKnownLocation(final LocationManager locationManager) {
        Location bestLocation = null;

        for (String provider : locationManager.getProviders(true)) {
            Location location;
            // A provider that throws a SecurityException counts as having no fix, so the search
            // goes on with the others.
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException ex) {
                location = null;
            }

            if (location != null) {
                // A lower getAccuracy value is a tighter radius in meters; on a tie the fix found
                // first is kept.
                if (bestLocation == null
                    || location.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = location;
                }
            }
        }

        return bestLocation;
    }
}
