package com.lorromex.stransapp.utils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

public class JsonUtil {

    /** The beans as a JSON array of objects keyed by their field names. */
    public static JSONArray listToJson(List<?> list) throws JSONException {
        // Gson writes fields by reflection and leaves out null fields. A null list becomes "null",
        // which JSONArray rejects with JSONException.
        return new JSONArray(new Gson().toJson(list));
    }
}
