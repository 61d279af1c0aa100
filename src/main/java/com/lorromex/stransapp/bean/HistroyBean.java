package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A past task of the history list (NEWHISTORYTASK), parsed with Gson: the keys are the field
 * names.
 */
public class HistroyBean {
    private int id;
    private String type;
    private String taskNo;
    private String srcWhName;
    private String destWhName;
    /**
     * A missing quantity reads as 0, not as unknown.
     */
    private int quantity;
    /**
     * Status codes are kept as strings, as sent.
     */
    private String status;
    private String subWhStatus;
    /** Planned arrival at the origin, in milliseconds. */
    private long arriveTime;

    /**
     * The result must be a JSON array. A key missing from an item leaves 0, null or false.
     */
    public static List<HistroyBean> getData(String result) {
        return new Gson().fromJson(result, new TypeToken<List<HistroyBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTaskNo() {
        return taskNo;
    }

    public String getSrcWhName() {
        return srcWhName;
    }

    public String getDestWhName() {
        return destWhName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getStatus() {
        return status;
    }

    public String getSubWhStatus() {
        return subWhStatus;
    }

    public long getArriveTime() {
        return arriveTime;
    }
}
