package com.baidu.mobads.remote;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.mobads.remote.util.Logger;

/**
 * The last known position for ad pages; both values are -1 until there is a fix.
 */
class LocationHelper implements LocationListener {
    /**
     * A real fix at exactly -1, -1 would read as no fix.
     */
    static double longitude = -1;
    static double latitude = -1;

    /**
     * Takes the last network fix and listens for new ones; without location permission the values
     * stay as they are.
     */
    static void start(Context context) {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (last != null) {
                longitude = last.getLongitude();
                latitude = last.getLatitude();
            }
            // At most one update a minute, with no minimum distance, delivered on the main thread.
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 0F, new LocationHelper(),
                    Looper.getMainLooper());
        } catch (Exception e) {
            Logger.log("LocationHelper.start", e);
        }
    }

    public void onLocationChanged(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
