package com.lorromex.stransapp.gps;

import android.content.Context;
import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Asks for one position fix as soon as it is made and hands it to the listener. The fix comes
 * from the AMap location client; when that gives none, from the device's own last fix
 * (GpsLocation), and only when neither has one does the listener get AMap's error.
 */
public class LocationUtil {
    private AMapLocationClient client;

    public LocationUtil(final Context context, final AMapLocationListener listener) {
        AMapLocationListener once = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // The client answers only once: it is stopped and destroyed on its first answer,
                // success or not. It is null when construction failed.
                if (client != null) {
                    client.stopLocation();
                    client.onDestroy();
                }
                // The device's own fix is looked up only when AMap gave no location or a non-zero
                // error code.
                Location own = location != null && location.getErrorCode() == 0 ? null : GpsLocation.getLocation(context);
                // When the device has no fix either, the listener gets AMap's own answer, which
                // may be null.
                listener.onLocationChanged(own == null ? location : fromDevice(own));
            }
        };
        try {
            client = new AMapLocationClient(context.getApplicationContext());
        } catch (Exception e) {
            // A construction failure is passed through the same listener, so the device's last fix
            // can still answer.
            AMapLocation error = new AMapLocation("");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_INIT);
            error.setErrorInfo(String.valueOf(e.getMessage()));
            once.onLocationChanged(error);
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Once mode makes the client deliver a single fix and then stop.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(once);
        client.startLocation();
    }

    private static AMapLocation fromDevice(Location own) {
        AMapLocation fix = new AMapLocation(own);
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        return fix;
    }
}
