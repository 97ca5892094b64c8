package com.elvano.yad.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Position from the location service. A refused permission or a missing provider gives no
 * location and no updates, never a throw.
 */
public class LocationUtils {

    /**
     * The newest last-known location of the enabled providers, the one matching criteria first
     * (any provider when criteria is null); null when there is none.
     */
    public static Location getBestLocation(Context context, Criteria criteria) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        try {
            String provider = lm.getBestProvider(criteria == null ? new Criteria() : criteria, true);
            Location best = provider == null ? null : lm.getLastKnownLocation(provider);
            if (best == null) {
                for (String name : lm.getProviders(true)) {
                    Location location = lm.getLastKnownLocation(name);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            }
            return best;
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Updates are delivered on the main thread, whatever thread asks for them.
     */
    public static void addLocationListener(Context context, String provider, long minTime, float minDistance,
                                           LocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        try {
            lm.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // No location permission: no updates.
        } catch (IllegalArgumentException e) {
            // The device has no such provider.
        }
    }
}
