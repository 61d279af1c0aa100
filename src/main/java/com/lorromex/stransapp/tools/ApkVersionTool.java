/*
 * Reads this app's PackageInfo on each call and returns its version code, as a number or as text,
 * or its version name. When the package cannot be found, the code is -1 (text "-1") and the name
 * is "".
 */
package com.lorromex.stransapp.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The installed app's version code and name.
 */
public class ApkVersionTool {

    public static int getVerCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    public static String getVerCodes(Context context) {
        return String.valueOf(getVerCode(context));
    }

    public static String getVerName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
