/*
 * Area entries, each an id and a name, read by Gson from a JSON array.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A logistics area a team captain registers under.
 */
public class AreaBean {
    private int id;
    private String name;

    /**
     * Expects an array of objects with "id" and "name"; Gson fills the private fields by
     * reflection, so no setters are needed.
     */
    public static List<AreaBean> getData(String result) {
        return new Gson().fromJson(result, new TypeToken<List<AreaBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
