/*
 * Reads string, double and int values from an org.json JSONObject. A missing key or a JSON null is
 * replaced by a default ("" or 0) instead of causing an exception. The public two-argument methods
 * delegate to three-argument versions that carry the default.
 */
package com.lorromex.stransapp.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonUtil {

    public static String getJSONStringSafe(JSONObject json, String key, String defaultvalue) throws JSONException {
        String value = defaultvalue;
        // isNull is true both for an absent key and for an explicit JSON null, and either case
        // returns defaultvalue.
        if (json.isNull(key) == false)
            value = json.getString(key);
        return value;
    }

    /**
     * @return "" if json doesn't have key or its value is null.
     */
    public static String getJSONStringSafe(JSONObject json, String key) throws JSONException {
        String result = "";
        // Together with the "" default, both a missing key and a null value end up as "".
        if(json.has(key)){
            result = getJSONStringSafe(json, key, "");
        }

        return result;
    }

    private static double getJSONDoubleSafe(JSONObject json, String key, double defaultvalue)
            throws JSONException {
        double value = defaultvalue;
        if (json.isNull(key) == false)
            value = json.getDouble(key);
        return value;
    }

    public static double getJSONDoubleSafe(JSONObject json, String key) throws JSONException {

        // Missing or null values read as 0.0, so a real zero cannot be told apart from an absent
        // field.
        return getJSONDoubleSafe(json, key, 0);
    }

    private static int getJSONIntegerSafe(JSONObject json, String key, int defaultvalue)
            throws JSONException {
        int value = defaultvalue;
        // getInt throws JSONException for values that cannot be read as a number. Missing or null
        // values give the default, 0 when called from the public overload.
        if (json.isNull(key) == false)
            value = json.getInt(key);
        return value;
    }

    public static int getJSONIntegerSafe(JSONObject json, String key) throws JSONException {
        return getJSONIntegerSafe(json, key, 0);
    }
}
