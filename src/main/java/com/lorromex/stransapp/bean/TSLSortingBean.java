package com.lorromex.stransapp.bean;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One check item of a Tesla staged inspection (FINDTSLCHECKITEM), with the driver's answer
 * ("Y" passed, "N" failed, "" not yet) and the photo taken for it. Field names are the JSON keys.
 */
public class TSLSortingBean {
    private int id;
    private String itemName;
    /**
     * Gson runs this initializer through the default constructor. A missing key leaves "", but an
     * explicit JSON null sets null.
     */
    private String checkStatus = "";
    /**
     * Transient, so Gson never reads or writes the photo.
     */
    private transient Bitmap bitmap;

    public static List<TSLSortingBean> getData(String result) {
        return new Gson().fromJson(result, new TypeToken<List<TSLSortingBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
