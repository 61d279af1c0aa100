package com.lorromex.stransapp.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.enums.TaskNodeType;
import com.lorromex.stransapp.utils.MyJsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Helpers shared by the screens: the saved sign-in and the encodings the server expects.
 */
public class BaseTools {
    private static final String USER_INFO = "userInfo";

    /** The credential form the server's getData takes: Base64 of the UTF-8 text. */
    public static String ToBaseString(String s) {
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
        return name.length() > 0 ? name : type;
    }
}
