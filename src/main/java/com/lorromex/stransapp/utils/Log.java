/*
 * Forwards error messages to the Android log unchanged, tag included.
 */
package com.lorromex.stransapp.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
