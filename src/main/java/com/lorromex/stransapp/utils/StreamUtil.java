package com.lorromex.stransapp.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

    /** Reads the stream to its end as UTF-8 text and closes it. */
    public static String inputStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Collecting all bytes before decoding keeps multibyte UTF-8 characters whole across
            // buffer edges.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here even when reading fails, so callers must not reuse it.
            in.close();
        }
    }
}
