/*
 * Turns photos into smaller bitmaps or request strings, and draws decorations on them. Shrinking
 * first fits the photo within 480x800, by scaling a bitmap or by sampling while decoding a file.
 * Then jpeg lowers the JPEG quality until the bytes fit a size, and compress decodes them back so
 * callers still get a Bitmap. The drawing methods paint onto a new ARGB bitmap and leave the
 * source as it was.
 */
package com.lorromex.stransapp.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Photos: shrinking them for upload, the encodings the server takes, and the watermark and round
 * corners the screens show.
 */
public class PhotoTools {
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /** Scaled to fit 480x800, then JPEG-compressed to about sizeKb kilobytes. */
    public static Bitmap comp(Bitmap image, int sizeKb) {
        if (image == null) {
            return null;
        }
        // The fit factor is capped at 1, so small photos are never enlarged; e.g. 960x1600 gives
        // min(0.5, 0.5) = 0.5, which is 480x800.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / image.getWidth(), (float) MAX_HEIGHT / image.getHeight()));
        Bitmap scaled = scale >= 1f ? image : Bitmap.createScaledBitmap(image,
                Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)), true);
        return compress(scaled, sizeKb);
    }

    /** The picture at path, sampled down to fit 480x800 and compressed to about sizeKb; null if unreadable. */
    public static Bitmap ImageCompressL(String path, int sizeKb) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Doubles the sample while half the size would still reach a limit; e.g. 2000x3000 goes 1
        // → 2 (1000 ≥ 480) → 4 (500 ≥ 480) and stops at 250 and 375, so it decodes at 500x750.
        while (bounds.outWidth / (sample * 2) >= MAX_WIDTH || bounds.outHeight / (sample * 2) >= MAX_HEIGHT) {
            sample *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, getBitmapOption(sample));
        return bitmap == null ? null : compress(bitmap, sizeKb);
    }

    /** JPEG-compressed to about 100 kilobytes. */
    public static Bitmap compressImage(Bitmap image) {
        return compress(image, 100);
    }

    private static Bitmap compress(Bitmap image, int sizeKb) {
        byte[] jpeg = jpeg(image, sizeKb);
        // The decoded bitmap keeps its size; only the JPEG loss carries over.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** JPEG bytes, the quality lowered step by step until they fit sizeKb (or quality 10). */
    private static byte[] jpeg(Bitmap image, int sizeKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Size is counted in whole kilobytes, so 100.9 KB passes a limit of 100; quality falls
        // 100, 90, … and stops at 10 even if the bytes are still too large.
        while (out.size() / 1024 > sizeKb && quality > 10) {
            // Reset so each try is measured on its own bytes, not appended to the last one.
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    public static BitmapFactory.Options getBitmapOption(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return options;
    }

    /** The photo as the server takes it in a request: JPEG, Base64, URL-encoded. */
    public static String bitmapToURLEncoder(Bitmap bitmap) {
        try {
            return URLEncoder.encode(bitmapToBase64s(bitmap), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JPEG, Base64 without line breaks. */
    public static String bitmapToBase64s(Bitmap bitmap) {
        // Goes through jpeg with a 100 KB limit, so large photos lose quality here too.
        return Base64.encodeToString(jpeg(bitmap, 100), Base64.NO_WRAP);
    }

    public static Bitmap base64Tobitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public String urlDeEnString(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] BaseDecode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }

    public Bitmap Bytes2Bimap(byte[] b) {
        return b == null || b.length == 0 ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static Bitmap makeRoundCorner(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The anti-aliased rounded rectangle marks which pixels stay; SRC_IN then keeps the photo
        // only where it was drawn, leaving the corners transparent.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    /** The photo with the mark (if any) in its top left corner and the text, line by line, at its foot. */
    public static Bitmap watermarkBitmap(Bitmap src, Bitmap mark, String text) {
        if (src == null) {
            return null;
        }
        // A mutable copy, since a Canvas needs one, and the caller's bitmap stays unchanged.
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        if (mark != null) {
            canvas.drawBitmap(mark, 5, 5, null);
        }
        if (text != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            // Text height is a 24th of the width, at least 12 px: a photo 480 wide gives 20.
            paint.setTextSize(Math.max(12, out.getWidth() / 24f));
            String[] lines = text.split("\n");
            // Starts high enough that the last line's baseline lands 10 px above the bottom:
            // height 800, size 20 and three lines give 750, then 770 and 790.
            float y = out.getHeight() - paint.getTextSize() * (lines.length - 1) - 10;
            for (String line : lines) {
                canvas.drawText(line, 10, y, paint);
                y += paint.getTextSize();
            }
        }
        return out;
    }
}
