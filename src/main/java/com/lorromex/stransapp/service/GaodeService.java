package com.lorromex.stransapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.gps.GPSBean;
import com.lorromex.stransapp.gps.GpsLocation;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.sqlite.OperateSQLite;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The location service: while tasks under way are stored (table locBean), it takes a fix every
 * minute and hands it to each task's TrackInfoBean, which records the track points (table
 * gpsTask) at the task's pace and checks its geofences. When there is no fix, the problem (GPS
 * off "G", weak signal "L") is recorded instead. UpdateService uploads the points.
 */
public class GaodeService extends Service {
    private static final String TAG = "GaodeService";
    /** How often a fix is taken; TrackInfoBean decides which fixes become points. */
    private static final long INTERVAL = 60 * 1000;
    /** How long getLocationOnceSync waits for AMap's fix. */
    private static final long ONCE_TIMEOUT_SECONDS = 30;
    /** fragment1's receiver: the tasks that have just got a new point. */
    private static final String ACTION_CHANGE_LOGO = "com.lorromex.stransapp.fragment.changeLogoReceiver";

    /**
     * Ticks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared in onDestroy, so a fix arriving afterwards neither records nor schedules another
     * tick.
     */
    private boolean running;
    /**
     * True between a request and its fix, so a repeated start asks for no second fix; the pending
     * one schedules the next tick.
     */
    private boolean locating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            locate();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY restarts come with a null intent.
        Log.i(TAG, "start: " + (intent == null ? "" : intent.getStringExtra("tag")));
        running = true;
        if (!locating) {
            // Drops a waiting tick, so only one cycle runs and a restart begins it at once.
            handler.removeCallbacks(tick);
            locate();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    /** Takes one fix for the stored tasks; stops the service when no task is left to track. */
    private void locate() {
        // Checked on every tick, so the service stops itself once the last task is gone.
        if (new OperateSQLite(this).selectTrackInfoBean().isEmpty()) {
            stopSelf();
            return;
        }
        // The next tick is scheduled only from this callback, so each cycle needs one report from
        // LocationUtil.
        locating = true;
        new LocationUtil(this, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                locating = false;
                if (!running) {
                    return;
                }
                record(location);
                // Counted from the fix, not at a fixed rate: each cycle is the time to fix plus 60
                // s.
                handler.postDelayed(tick, INTERVAL);
            }
        });
    }

    /** Gives the fix to every stored task, or records why there is none. */
    private void record(AMapLocation location) {
        // Read again, since tasks may have been added or finished while the fix was awaited.
        List<TrackInfoBean> tracks = new OperateSQLite(this).selectTrackInfoBean();
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            ArrayList<GPSBean> recorded = new ArrayList<>();
            for (TrackInfoBean track : tracks) {
                if (track.tryRecordGps(this, location) && track.needToChangeLogo() != null) {
                    recorded.add(track.needToChangeLogo());
                }
            }
            if (!recorded.isEmpty()) {
                Intent changed = new Intent(ACTION_CHANGE_LOGO);
                // Sent as a Serializable list, so GPSBean has to be serializable for the receiver
                // to read it.
                changed.putExtra("list", recorded);
                sendBroadcast(changed);
            }
        } else {
            Log.i(TAG, "no fix: " + (location == null ? "" : location.getErrorInfo()));
            // GPS on but no fix counts as weak signal "L"; GPS off is "G".
            String type = isGpsOn(this) ? "L" : "G";
            for (TrackInfoBean track : tracks) {
                track.tryRecordGpsFail(this, type, "");
            }
        }
    }

    private static boolean isGpsOn(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location manager counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * One fix, waiting for it: AMap's, else the device's own last fix; null when there is none.
     * Call it off the main thread.
     */
    public static AMapLocation getLocationOnceSync(Context context) {
        // Blocks up to 30 s for AMap, plus the time GpsLocation takes.
        AMapLocation fix = amapOnce(context);
        if (fix != null && fix.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            return fix;
        }
        Location own = GpsLocation.getLocation(context);
        if (own == null) {
            return null;
        }
        AMapLocation device = new AMapLocation(own);
        // Marked as a success, so callers check only the error code whichever source gave the fix.
        device.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        return device;
    }

    /** AMap's single fix, reported on a thread of its own; null when the client gives none in time. */
    private static AMapLocation amapOnce(Context context) {
        // Written on the client's thread. countDown before await returns makes it visible here.
        final AMapLocation[] result = new AMapLocation[1];
        final CountDownLatch done = new CountDownLatch(1);
        // A looper of its own lets the callback arrive while the caller is blocked in await. On
        // the caller's looper it could only come after the timeout.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        AMapLocationClient client = null;
        try {
            client = new AMapLocationClient(thread.getLooper(), context.getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    result[0] = location;
                    done.countDown();
                }
            });
            client.startLocation();
            // Returns false on timeout, and result[0] is then still null.
            done.await(ONCE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.i(TAG, "AMap location: " + e.getMessage());
        } finally {
            // Runs on every path, timeout and exception included, so no client keeps locating and
            // the thread ends.
            if (client != null) {
                client.stopLocation();
                client.onDestroy();
            }
            thread.quit();
        }
        return result[0];
    }
}
