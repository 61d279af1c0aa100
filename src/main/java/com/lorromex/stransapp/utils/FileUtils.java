/*
 * Gives a file in a TSL folder at the root of external storage, creating the folder and the file
 * when they are absent; a file that already exists is returned as found.
 */
package com.lorromex.stransapp.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** Creates (or empties) &lt;external storage&gt;/TSL/fileName, making the folder if needed. */
    public File createFile(String fileName) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "TSL");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create " + file);
        }
        return file;
    }
}
