package com.lorromex.stransapp.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens.
 */
public class Utils {
    /**
     * Shared by every caller, so a tap on one button and then on another within a second counts as
     * a double tap.
     */
    private static long lastClick;

    public static void Toast(Context context, String msg) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_SHORT).show();
    }

    /** A short vibration, to draw the driver's eye to a warning. */
    public static void Shake(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 500 ms. This needs the VIBRATE permission.
            vibrator.vibrate(500);
        }
    }

    /** Whether the camera may be used; if not, asks for it with requestCode and answers false. */
    public static boolean checkCameraPermission(Activity activity, int requestCode) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The answer arrives later in onRequestPermissionsResult with this requestCode, so false
        // also means "asked, pending".
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        return false;
    }

    /** Great-circle distance in metres between two points given in degrees. */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula with a mean Earth radius of 6371000 m. One degree of latitude comes to
        // about 111195 m.
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String format(String pattern, Date date) {
        // A new formatter on each call because SimpleDateFormat is not thread-safe. The time zone
        // is the device's.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss", which sorts in time order. */
    public static String getFormatDate(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    public static String getFormatDate(long millis) {
        return getFormatDate(new Date(millis));
    }

    /** "yyyy-MM-dd". */
    public static String formatDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /** A time in milliseconds as "MM月dd日HH:mm", for speaking. */
    public static String ConvertString(long millis) {
        return format("MM月dd日HH:mm", new Date(millis));
    }

    /** A span of seconds in words: "2小时5分钟", "5分钟", "30秒". */
    public static String getFriendlyTime(int seconds) {
        // 7500 s gives "2小时5分钟" and 3600 gives "1小时0分钟". 90 s gives "1分钟", dropping the 30
        // seconds. Only values under 60 show seconds.
        int hours = seconds / 3600, minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return hours + "小时" + minutes + "分钟";
        }
        return minutes > 0 ? minutes + "分钟" : seconds + "秒";
    }

    /** A number with three decimals. */
    public static String getDecimal3(String number) {
        // A null or non-numeric string throws. "2" gives "2.000".
        return new DecimalFormat("0.000").format(Double.parseDouble(number));
    }

    /** "yyyy-MM-dd" to milliseconds; 0 for an empty or unreadable date. */
    public static long date2TimeStamp(String date) {
        try {
            // Trailing text such as a time is ignored, so the result is midnight of that day. Null
            // and unreadable text both give 0.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    private static Date parseDigits(String digits) throws ParseException {
        // The pattern is cut to the input's length, at most 14. Eight digits use "yyyyMMdd", and
        // digits beyond 14 are ignored. A null input throws NullPointerException, which the
        // callers catch.
        String pattern = "yyyyMMddHHmmss".substring(0, Math.min(14, digits.length()));
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(digits.substring(0, pattern.length()));
    }

    /** A time written as digits, "yyyyMMddHHmmss" or its leading part, in milliseconds; 0 if unreadable. */
    public static long strToLong(String digits) {
        try {
            return parseDigits(digits).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** "yyyyMMdd" as "yyyy-MM-dd". */
    public static String strToString(String digits) {
        try {
            return formatDate(parseDigits(digits));
        } catch (ParseException | RuntimeException e) {
            // Unreadable input is returned unchanged, so the screen still shows something.
            return digits;
        }
    }

    /** "yyyyMMddHHmmss" as "yyyy-MM-dd HH:mm". */
    public static String strToDateLong(String digits) {
        try {
            return formatDateTime(parseDigits(digits));
        } catch (ParseException | RuntimeException e) {
            return digits;
        }
    }

    /** A price in yuan with two decimals. */
    public static String killling(double price) {
        // "3" is shown as "3.00元".
        return new DecimalFormat("0.00").format(price) + "元";
    }

    /** The name of a reimbursement proof's status code. */
    public static String statuName(String status) {
        if ("0".equals(status)) {
            return "待上传";
        } else if ("1".equals(status)) {
            return "已上传";
        } else if ("2".equals(status)) {
            return "已驳回";
        } else if ("3".equals(status)) {
            return "已确认";
        }
        // Unknown codes and null are returned as they are.
        return status;
    }

    /** A VIN: 17 letters and digits, without I, O and Q. */
    public static boolean is17VIN(String vin) {
        // Upper case only, so a VIN typed in lower case fails.
        return vin != null && vin.matches("[A-HJ-NPR-Z0-9]{17}");
    }

    /** True when called again within a second, so that a double tap acts once. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        // uptimeMillis does not jump when the wall clock is changed.
        boolean fast = now - lastClick < 1000;
        lastClick = now;
        return fast;
    }

    /** A resident ID number: 18 characters (the last a digit or X) or the old 15 digits. */
    public static boolean isIDNO(String id) {
        // Checks only the shape; the birth date and check digit are not verified.
        return id != null && id.matches("\\d{17}[\\dXx]|\\d{15}");
    }

    /** Digits, upper- and lower-case letters, 6 to 18 characters. */
    public static boolean isPasswordRuler1(String pwd) {
        // The lookaheads require at least one digit, one lower-case and one upper-case letter. Any
        // other character fails.
        return pwd != null && pwd.matches("(?=.*\\d)(?=.*[a-z])(?=.*[A-Z])[0-9a-zA-Z]{6,18}");
    }

    /** A mainland mobile number. */
    public static boolean isTelPhoneNO(String phone) {
        // Eleven digits: 1, then 3 to 9, then nine more.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** Turns an expand arrow down (open) or back up. */
    public static void rotateArrow(ImageView arrow, boolean open) {
        // Opening turns 0 to 180 and closing 180 to 360, which looks the same as 0. This keeps
        // both turns in one direction.
        RotateAnimation rotate = new RotateAnimation(open ? 0 : 180, open ? 180 : 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(200);
        // Without fillAfter, the arrow would jump back to its drawable's angle when the animation
        // ends.
        rotate.setFillAfter(true);
        arrow.startAnimation(rotate);
    }

    /** A PNG as Base64 without line breaks. */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap stringtoBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
