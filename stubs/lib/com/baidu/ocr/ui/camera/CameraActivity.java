/*
 * Stand-in for Baidu OCR's CameraActivity (com.baidu.ocr.ui, not served on Maven Central): takes
 * one photo through the system camera (MediaStore.ACTION_IMAGE_CAPTURE) into the file named by
 * the outputFilePath extra, then finishes with RESULT_OK and the caller's extras (contentType,
 * outputFilePath), or RESULT_CANCELED. The file is handed to the camera through the app's
 * FileProvider (authority <package>.fileprovider); without one, the camera's small preview bitmap
 * is written to the file instead. No card frame or on-device quality check. Own code.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";
    public static final String CONTENT_TYPE_ID_CARD_FRONT = "IDCardFront";
    public static final String CONTENT_TYPE_ID_CARD_BACK = "IDCardBack";
    public static final String CONTENT_TYPE_BANK_CARD = "bankCard";

    private static final int REQUEST_CAPTURE = 1;

    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        output = path == null ? null : new File(path);
        if (savedInstanceState != null) return; // recreated while the camera is open
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = outputUri();
        if (uri != null) {
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) { // no camera app
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private Uri outputUri() {
        if (output == null) return null;
        try {
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", output);
        } catch (RuntimeException e) { // no such provider, or it does not cover the path
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Object preview = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (output != null && preview instanceof Bitmap) { // the camera kept the photo to itself
            try (OutputStream out = new FileOutputStream(output)) {
                ((Bitmap) preview).compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
