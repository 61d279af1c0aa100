/*
 * Launches the device camera app once, telling it to write into a new JPEG in the app's external
 * pictures folder. On return it answers 101 with the file's path only when the camera reports
 * success and the file is not empty. In every other case it finishes without setting a result, so
 * the caller sees RESULT_CANCELED. The field photo links onCreate, onSaveInstanceState and
 * onActivityResult, and its saved path lets a recreated activity check the same file.
 */
package com.lorromex.stransapp.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Takes one photo through the device's camera app and answers result 101 with the picture's
 * "path"; an optional "warrning" tells the driver what to photograph.
 */
public class CameraActivity extends Activity {
    public static final int RESULT_PHOTO = 101;
    private static final int TAKE = 1;
    /**
     * Target file of the capture; rebuilt from saved state so a result delivered after recreation
     * checks the file the camera wrote.
     */
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the camera is already open, so returning here avoids launching a second
        // capture; the pending result still arrives in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
            photo = new File(savedInstanceState.getString("photo"));
            return;
        }
        String warning = getIntent().getStringExtra("warrning");
        if (warning != null) {
            Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The current time in milliseconds in the name gives each capture its own file.
        photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        take.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.lorromex.stransapp.fileprovider", photo));
        // The camera app writes through the content URI rather than the file path, and this flag
        // grants it write access to that URI.
        take.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(take, TAKE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) {
            outState.putString("photo", photo.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A success code alone is not trusted: the file must also have bytes.
        if (requestCode == TAKE && resultCode == RESULT_OK && photo.length() > 0) {
            setResult(RESULT_PHOTO, new Intent().putExtra("path", photo.getAbsolutePath()));
        }
        finish();
    }
}
