package com.lorromex.stransapp.utils;

import android.graphics.Bitmap;

public class ImageCompressUtil {

    /** The bitmap scaled down, keeping its shape, to fit within maxWidth x maxHeight. */
    public static Bitmap zipPic(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The bitmap must not be null. It is never enlarged. Rounding with at least 1 px gives,
        // for 1000x500 into 480x800, 480x240.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
