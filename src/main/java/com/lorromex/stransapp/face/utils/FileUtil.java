package com.lorromex.stransapp.face.utils;

import android.content.Context;

import java.io.File;

/** Where the OCR camera writes the picture it takes. */
public class FileUtil {
    public static File getSaveFile(Context context) {
        // The name is fixed, so each picture replaces the previous one.
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
