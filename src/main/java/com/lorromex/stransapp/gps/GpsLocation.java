package com.lorromex.stransapp.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's own last position fix (satellite first, then network); null when it has none or
 * may not be asked.
 */
public class GpsLocation {

    public static Location getLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // A satellite fix is preferred; the network fix is used only when the GPS provider has
            // none.
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
