package com.lorromex.stransapp.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorromex.stransapp.bean.SecondParentBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.enums.SubWareStatus;
import com.lorromex.stransapp.enums.TaskNodeType;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.utils.MyJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: the saved sign-in and the encodings the server expects.
 */
public class BaseTools {
    /**
     * One preferences file holds the sign-in, privacy version, password rules and unread count.
     */
    private static final String USER_INFO = "userInfo";
    /** Whether the task detail's vehicle list is in its multi-select (edit) mode. */
    public static boolean editMode;

    /** The credential form the server's getData takes: Base64 of the UTF-8 text. */
    public static String ToBaseString(String s) {
        // NO_WRAP keeps long values on one line. Null becomes the text "null" first. E.g. "ab"
        // gives "YWI=".
        return Base64.encodeToString(String.valueOf(s).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Loads the saved sign-in into UserProfile. */
    public static void getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        UserProfile.did = sp.getString("name", "");
        UserProfile.dpw = sp.getString("pwd", "");
        UserProfile.check = sp.getInt("check", 0);
        UserProfile.codeLogin = sp.getString("codeLogin", "");
        UserProfile.opType = sp.getString("opType", "");
    }

    /** Saves the sign-in (check 1 keeps it for the next start) and loads it into UserProfile. */
    public static void setUserInfo(String name, String pwd, int check, String codeLogin, Context context) {
        setUserInfo(name, pwd, check, codeLogin, context, null);
    }

    /** As above, with how the driver signed in (opType); null keeps the saved one. */
    public static void setUserInfo(String name, String pwd, int check, String codeLogin, Context context, String opType) {
        // apply writes in the background, but the in-memory values change at once, so getUserInfo
        // below already reads them.
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit()
                .putString("name", name).putString("pwd", pwd).putInt("check", check).putString("codeLogin", codeLogin);
        if (opType != null) {
            editor.putString("opType", opType);
        }
        editor.apply();
        getUserInfo(context);
    }

    public static String getJSONStringSafe(JSONObject json, String key) throws JSONException {
        return MyJsonUtil.getJSONStringSafe(json, key);
    }

    /** The name of the task node a points entry was given for; the code itself when unknown. */
    public static String IntType(String type) {
        String name = TaskNodeType.getDisplay(type);
        // An unknown node code is shown as the code itself.
        return name.length() > 0 ? name : type;
    }

    /** The privacy agreement version the driver accepted ("" for none) into UserProfile.isSecret. */
    public static void getPriryVersion(Context context) {
        UserProfile.isSecret = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString("privacyVersion", "");
    }

    public static void setPriryVersion(Context context, String version) {
        context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit().putString("privacyVersion", version).apply();
        UserProfile.isSecret = version;
    }

    /** Keeps the server's password rules for changing the password later. */
    public static void setRuleInfo(List<WordPlan> rules, Context context) {
        context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit().putString("rules", new Gson().toJson(rules)).apply();
    }

    public static List<WordPlan> getRuleInfo(Context context) {
        // "[]" when nothing is saved, so callers get an empty list.
        String rules = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getString("rules", "[]");
        return new Gson().fromJson(rules, new TypeToken<List<WordPlan>>() {
        }.getType());
    }

    public static int getUnreadMas(Context context) {
        return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getInt("unread", 0);
    }

    public static void setUnreadMsg(Context context, int count) {
        context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit().putInt("unread", count).apply();
    }

    /** Whether no screen of the app is in the foreground. */
    public static boolean isApplicationBroughtToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // No activity manager or no process list counts as background.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only the app's own process is judged; if it is not listed, the app is
                    // treated as in the background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm"; "" for no time (0). */
    public static String getDateFromSeconds(long millis) {
        // A new format per call, since SimpleDateFormat is not thread-safe. Locale.CHINA fixes the
        // digits; the time zone is the device's.
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /** As above for a time given as text; "" when it is empty or not a number. */
    public static String getDateFromSeconds(String millis) {
        try {
            // Null, "" or a decimal such as "1.5" fail to parse and give "".
            return getDateFromSeconds(Long.parseLong(millis));
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
    }

    /**
     * The display name of a task status (enums.TaskStatus), also shown on the status button;
     * the code itself when it is unknown, "" for none.
     */
    public static String CarType(String status, Button button) {
        String name = TaskStatus.getDisplay(status);
        if (name.length() == 0 && status != null) {
            name = status;
        }
        if (button != null) {
            button.setText(name);
        }
        return name;
    }

    /** A square black-on-white QR code of the text, width pixels wide. */
    public static Bitmap encodeToQRWidth(String text, int width) throws WriterException {
        EnumMap<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module, narrower than ZXing's default, leaves more of the width to
        // the code.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width, hints);
        // the matrix is larger than asked for only when the code cannot fit in that width
        int size = matrix.getWidth();
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // get takes column then row; pixels are filled row by row.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    /** The display name of a task status (enums.TaskStatus); the code itself when unknown, "" for none. */
    public static String CarTypeAndButton(String status) {
        String name = TaskStatus.getDisplay(status);
        return name.length() == 0 && status != null ? status : name;
    }

    /**
     * The task detail's status name, shown on the status button, with the two action buttons
     * the status offers: accept and refuse a waiting task, grab an order open to grab (or
     * confirm a grabbed one), arrive and transfer on the way to the destination, hand over,
     * hand in the receipt, evaluate. Other statuses act from the rows of the stops.
     */
    public static String CarTypeAndButton(String status, Button getJob, Button cancelJob, Button statusButton,
                                          int customerId, boolean isGrab, String loadStatus) {
        String name = CarTypeAndButton(status);
        statusButton.setText(name);
        // Both action buttons are hidden first, so a status with no action shows none and no
        // earlier text stays visible.
        getJob.setVisibility(View.GONE);
        cancelJob.setVisibility(View.GONE);
        if (status == null) {
            return name;
        }
        // Grab is tested before "FT", so a grabbable order waiting for dispatch shows grab even
        // when its load status is "FT".
        if (isGrab && TaskStatus.WETINGDISPAtCH.getValue().equals(status)) {
            showButton(getJob, "抢单");
        } else if ("FT".equals(loadStatus) && (TaskStatus.ACCEPTLIST.getValue().equals(status)
                || TaskStatus.WETINGDISPAtCH.getValue().equals(status))) {
            showButton(getJob, "确认接单");
        } else if (TaskStatus.WAITINGTAKE.getValue().equals(status)) {
            showButton(getJob, "接受任务");
            showButton(cancelJob, "拒绝任务");
        } else if (TaskStatus.INTRANSIT.getValue().equals(status) || TaskStatus.ISINDESTARRIVE.getValue().equals(status)) {
            showButton(getJob, "到达");
            showButton(cancelJob, "转运");
        } else if (TaskStatus.COMPLETEDTRANS.getValue().equals(status)) {
            showButton(getJob, "到达");
        } else if (TaskStatus.ARRIVE.getValue().equals(status)) {
            showButton(getJob, "交车");
        } else if (TaskStatus.FINISH.getValue().equals(status)) {
            showButton(getJob, "交单");
        } else if (TaskStatus.WETINGEVALUATION.getValue().equals(status)) {
            showButton(getJob, "评价");
        }
        return name;
    }

    private static void showButton(Button button, String text) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * The buttons at the foot of a trunk-line task for its status (given by name, as
     * CarTypeAndButton(String) gives it): accept, arrive at the origin, send the scanned
     * vehicles or set out with part of them, set out, arrive, hand over (at a task delivering
     * to several stores each store has its own buttons), hand in the receipt.
     */
    public static void ShowButtonByType(Button longButton, Button accepter, Button refuse, String taskType,
                                        List<SecondParentBean> stores) {
        longButton.setVisibility(View.GONE);
        accepter.setVisibility(View.GONE);
        refuse.setVisibility(View.GONE);
        if (taskType == null) {
            return;
        }
        // Compared with display names, not codes; an unknown code passed through as itself matches
        // no branch.
        if (taskType.equals(TaskStatus.WAITINGTAKE.getDisplay())) {
            showButton(longButton, "接受任务");
        } else if (taskType.equals(TaskStatus.ACCEPTLIST.getDisplay()) || taskType.equals(TaskStatus.ISINSHIPARRIVE.getDisplay())) {
            showButton(longButton, "起运地到达");
        } else if (taskType.equals(TaskStatus.SHIPARRIVE.getDisplay())) {
            showButton(accepter, "收车");
            showButton(refuse, "部分出发");
        } else if (taskType.equals(TaskStatus.TRUCKLOADING.getDisplay())) {
            showButton(longButton, "出发");
        } else if (taskType.equals(TaskStatus.INTRANSIT.getDisplay()) || taskType.equals(TaskStatus.ISINDESTARRIVE.getDisplay())) {
            showButton(longButton, "到达");
        } else if (taskType.equals(TaskStatus.ARRIVE.getDisplay())) {
            // With stores, the foot shows no button; HotelEntityAdapter gives each store its own.
            if (stores == null || stores.isEmpty()) {
                showButton(longButton, "交车");
            }
        } else if (taskType.equals(TaskStatus.FINISH.getDisplay())) {
            showButton(longButton, "交单");
        }
    }

    /** The display name of the state of a task's stop (enums.SubWareStatus); the code itself when unknown. */
    public static String getCarType(String status) {
        String name = SubWareStatus.getDisplay(status);
        return name.length() == 0 && status != null ? status : name;
    }

    /** As getCarType: the state of a task's stop, as the task lists show it. */
    public static String getSubStatu(String status) {
        return getCarType(status);
    }

    /** The display name of a past task's status (enums.TaskStatus); the code itself when unknown. */
    public static CharSequence loadType(String status) {
        return CarTypeAndButton(status);
    }

    /**
     * Scrambles text for a QR code that only the company's readers decode: every character moved
     * by key code points, followed by the key digit (1-9).
     */
    public static String encodes(String text, int key) {
        // E.g. "AB" with key 3 gives "DE3". The key is appended in decimal, so it is one character
        // only for 1-9, and a shift past 0xFFFF wraps through the char cast.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            out.append((char) (text.charAt(i) + key));
        }
        return out.append(key).toString();
    }
}
