/*
 * Liveness detection (the vendor's face SDK following the driver's blinks and head turns in the
 * camera preview) is a device/vendor feature that can't run here. This screen takes the face
 * picture plainly through the system camera instead; whether the face is live is judged by the
 * face service from the picture (APIService, faceliveness).
 */
package com.lorromex.stransapp.face;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.lorromex.stransapp.face.utils.ImageSaveUtil;

import java.io.File;

/**
 * Takes the driver's face picture and saves it as head_tmp.jpg (ImageSaveUtil), then answers the
 * caller: extra "type" "login" answers 11, "reg" answers 12; a cancelled or failed capture answers
 * RESULT_CANCELED.
 */
public class FaceLivenessExpActivity extends Activity {
    public static final int RESULT_LOGIN = 11;
    public static final int RESULT_REG = 12;
    public static final String FACE_FILE = "head_tmp.jpg";
    private static final int TAKE = 1;
    private File capture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is set before the saved-state check so that a recreated activity still knows
        // where the camera writes.
        capture = new File(getFilesDir(), "head_capture.jpg");
        if (savedInstanceState != null) {
            return; // recreated while the camera is open
        }
        // An older capture is cleared so that the length check in save sees only this one.
        capture.delete();
        Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        take.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lorromex.stransapp.fileprovider", capture));
        take.putExtra("android.intent.extras.CAMERA_FACING", 1); // the front camera, where supported
        take.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(take, TAKE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes leave the activity open with no result set.
        if (requestCode != TAKE) {
            return;
        }
        if (resultCode == RESULT_OK && save(data)) {
            // Any type other than "reg", including none, answers RESULT_LOGIN.
            setResult("reg".equals(getIntent().getStringExtra("type")) ? RESULT_REG : RESULT_LOGIN);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Keeps the picture as head_tmp.jpg; a camera that kept the photo to itself gives its preview. */
    private boolean save(Intent data) {
        // A non-empty file means the camera wrote the full picture to our URI; it is moved, not
        // copied, to head_tmp.jpg.
        if (capture.length() > 0) {
            return ImageSaveUtil.saveCameraFile(this, capture, FACE_FILE);
        }
        // Otherwise fall back to the small preview bitmap that some cameras return in the "data"
        // extra.
        Object preview = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        return preview instanceof Bitmap && ImageSaveUtil.saveCameraBitmap(this, (Bitmap) preview, FACE_FILE);
    }
}
