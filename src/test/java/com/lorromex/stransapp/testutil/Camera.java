package com.lorromex.stransapp.testutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorromex.stransapp.camera.CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The driver taking a photo through the app's camera screen, which the screen under test opened. */
public final class Camera {
    private Camera() {
    }

    /** Takes a small JPEG with the device's camera app and hands the camera screen's result back. */
    public static void takePhoto(Activity screen) throws Exception {
        shareStorage(screen);
        ShadowActivity.IntentForResult open = shadowOf(screen).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open.intent).setup().get();
        ShadowActivity.IntentForResult take = shadowOf(camera).getNextStartedActivityForResult();
        Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(90, 120, 160));
        // the file behind the provider's uri, where the camera app writes the picture
        File file = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        forgetProviderRoots();
        shadowOf(camera).receiveResult(take.intent, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(open.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    /**
     * On a device the app's external files lie under the external storage, which the FileProvider
     * shares; Robolectric keeps them apart, in a new folder for every test. So the storage is set
     * to the one holding the files, and the provider's roots, which it keeps once worked out (for
     * an earlier test's folders), are dropped to be worked out anew. Call before a screen hands a
     * file to a camera app through the provider.
     */
    public static void shareStorage(Context screen) throws Exception {
        File pictures = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // <storage>/Android/data/<package>/Pictures
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().getParentFile().getParentFile().getParentFile().toPath());
        forgetProviderRoots();
    }

    /** Drops the roots the FileProvider worked out for this test's folders, so no later test gets them. */
    public static void forgetProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
