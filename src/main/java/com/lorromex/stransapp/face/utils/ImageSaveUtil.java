package com.lorromex.stransapp.face.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The face pictures the face screen saves and the screens then read, kept in the app's files dir. */
public class ImageSaveUtil {

    /** The path of the saved picture called name (it need not exist yet). */
    public static String loadCameraBitmapPath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /** The picture at path, or null when there is none or it can't be decoded. */
    public static Bitmap loadBitmapFromPath(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        // decodeFile gives null for a file it cannot decode.
        return BitmapFactory.decodeFile(path);
    }

    /** Saves a picture as JPEG under name; true when it was written. */
    public static boolean saveCameraBitmap(Context context, Bitmap bitmap, String name) {
        try (OutputStream out = new FileOutputStream(loadCameraBitmapPath(context, name))) {
            // JPEG at quality 90; when encoding fails, compress's own false is returned.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** Saves a picture file as it is under name (replacing an older one); true when it was moved. */
    public static boolean saveCameraFile(Context context, File picture, String name) {
        File target = new File(loadCameraBitmapPath(context, name));
        // The old picture is deleted first; if that fails it stays, nothing is moved and false is
        // returned.
        if (target.exists() && !target.delete()) {
            return false;
        }
        // renameTo moves only within one file system; the face screen's capture and the target are
        // both in the files dir.
        return picture.renameTo(target);
    }
}
