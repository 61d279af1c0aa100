package com.lorromex.stransapp.activitygrab;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads business licences, driving licences and vehicle licences from their photos through the
 * vendor's OCR cloud service and answers its JSON ("words_result" on success). That service can't
 * be reached here, so every answer is its error JSON (error_code, error_msg), and the screens take
 * their own path for an unreadable card: the driver fills the fields in by hand.
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recBusinessLicense(Context context, String filePath, ServiceListener listener) {
        recognize(filePath, listener);
    }

    public static void recDrivingLicense(Context context, String filePath, ServiceListener listener) {
        recognize(filePath, listener);
    }

    public static void recVehicleLicense(Context context, String filePath, ServiceListener listener) {
        recognize(filePath, listener);
    }

    /**
     * Each call gets its own thread. The answer is posted to the main thread, so the listener may
     * touch views.
     */
    private static void recognize(final String filePath, final ServiceListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final JSONObject error = new JSONObject();
                try {
                    // A missing or empty file has length 0 and gets the second code and message.
                    boolean readable = new File(filePath).length() > 0;
                    error.put("error_code", readable ? 282000 : 216201);
                    error.put("error_msg", readable ? "识别服务不可用" : "image format error");
                } catch (JSONException e) {
                    // These keys and values can't make put fail.
                    throw new IllegalStateException(e);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is called exactly once per call.
                        listener.onResult(error.toString());
                    }
                });
            }
        }.start();
    }
}
