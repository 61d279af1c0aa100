package com.lorromex.stransapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started by the task list with the driver's id (String extra "idcard") each time the tasks load.
 * The code names no command that takes this id, so the service only takes it and stops.
 */
public class UpDataIdCardService extends Service {
    private static final String TAG = "UpDataIdCardService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is only logged; a null intent logs null.
        String idCard = intent == null ? null : intent.getStringExtra("idcard");
        Log.i(TAG, "idcard: " + idCard);
        // Stops only if no later start has arrived since this one.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
