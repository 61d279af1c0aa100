/*
 * Gets a code from the driver either from a photo or by typing, and hands it back to the caller.
 * take() has the camera app write into a new file under the app's external pictures directory,
 * shared through a FileProvider. onActivityResult passes that file to decode(), deletes it, and
 * either calls answer() or shows a tip to retry or type. The file's path is saved with the
 * instance state so a recreated activity can still read what the camera wrote.
 */
package com.lorromex.stransapp.barcode.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.lorromex.stransapp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The scanner: takes a picture of the barcode (or QR code) through the device's camera app and
 * reads it; when the picture holds no readable code the driver types it. Answers RESULT_OK with
 * the code as "result". Its callers pass "index" and "flag", which it does not need.
 */
public class BarcodeActivity extends BaseActivty {
    /**
     * Request code of the camera call; onActivityResult treats a result for any other request like
     * a cancelled shot.
     */
    private static final int TAKE = 1;
    /** Longest side a picture is decoded at; larger camera pictures are scaled down. */
    private static final int MAX_SIDE = 1600;
    /**
     * Set by take() or restored from saved state, and stays null until then; onActivityResult
     * requires it non-null.
     */
    private File picture;
    private EditText input;
    private TextView tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_activity);
        input = (EditText) findViewById(R.id.barcode_input);
        tip = (TextView) findViewById(R.id.barcode_tip);
        findViewById(R.id.barcode_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take();
            }
        });
        findViewById(R.id.barcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed codes are trimmed and upper-cased with Locale.ROOT, so " ab12 " becomes
                // "AB12" on any device language; decoded codes are only trimmed.
                String code = input.getText().toString().trim().toUpperCase(Locale.ROOT);
                // A blank entry keeps the screen open with a toast instead of answering an empty
                // code.
                if (code.length() == 0) {
                    Toast.makeText(BarcodeActivity.this, "请输入条码", Toast.LENGTH_SHORT).show();
                    return;
                }
                answer(code);
            }
        });
        findViewById(R.id.barcode_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only a fresh start opens the camera; on recreation the saved path is restored so the
        // coming result is read from the same file.
        if (savedInstanceState == null) {
            take();
        } else if (savedInstanceState.getString("picture") != null) {
            picture = new File(savedInstanceState.getString("picture"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (picture != null) {
            outState.putString("picture", picture.getPath());
        }
    }

    /** Asks the camera app for a picture of the code. */
    private void take() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each shot its own file name.
        picture = new File(dir, "SCAN_" + System.currentTimeMillis() + ".jpg");
        Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app gets a content URI from this FileProvider authority, and the
        // write-permission flag lets it write the picture there.
        take.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lorromex.stransapp.fileprovider", picture));
        take.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(take, TAKE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing file also has length 0, so a cancelled shot and an unwritten file both end
        // here with the retry tip.
        if (requestCode != TAKE || resultCode != RESULT_OK || picture == null || picture.length() == 0) {
            tip.setText("未拍照，可重新拍照或手动输入条码");
            return;
        }
        String code = decode(picture);
        // The picture is deleted once decoded, whether or not a code was found.
        picture.delete();
        if (code == null) {
            tip.setText("未识别到条码，请重新拍照或手动输入");
            return;
        }
        answer(code);
    }

    private void answer(String code) {
        Intent result = new Intent();
        result.putExtra("result", code);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The text of the barcode or QR code in the picture, or null when none can be read. */
    static String decode(File file) {
        byte[] data;
        // The whole file is read into memory because its bytes are decoded twice: once for the
        // size, once for the pixels.
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are allocated.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles until the longest side fits: a 4000x3000 shot gives 4000 and
        // 2000, both over 1600, then 1000, so inSampleSize is 4 and the bitmap is about 1000x750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Bytes that are not a decodable image give null here, which counts as no code.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The ARGB pixels are copied out so the bitmap can be recycled at once; only the array is
        // used after this.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search longer, and CHARACTER_SET sets how byte content is
        // turned into text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        MultiFormatReader reader = new MultiFormatReader();
        try {
            // HybridBinarizer is tried first; only on NotFoundException is the same source tried
            // again with GlobalHistogramBinarizer, and a second miss gives null.
            return text(reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints));
        } catch (NotFoundException e) {
            try {
                return text(reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints));
            } catch (NotFoundException again) {
                return null;
            }
        }
    }

    private static String text(Result result) {
        // Null or blank decoded text counts as no code, so the caller shows the not-recognised
        // tip.
        String text = result.getText() == null ? "" : result.getText().trim();
        return text.length() == 0 ? null : text;
    }
}
