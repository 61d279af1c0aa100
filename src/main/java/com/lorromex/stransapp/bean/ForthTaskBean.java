/*
 * Maps task JSON into plain records whose upper-case field names must match the JSON keys exactly,
 * since Gson binds by field name by default. getBean parses a JSON array into a list and getOBean
 * parses a single object. Neither keeps any state between calls, and the remaining methods only
 * read and write fields.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ForthTaskBean {
    private String DESTNAME;
    private int ELEFANCE;
    private double LATITUDE;
    private double LONGITUDE;
    private String SRCNAME;
    private int TASKID;
    private String TASKNO;
    private String TRANSCORPNAME;
    private String VIN;

    /**
     * Lower-case type is not one of the upper-case keys. Gson still fills it if the JSON carries a
     * "type" key; otherwise it stays 0 until setType is called.
     */
    private int type;

    public static List<ForthTaskBean> getBean(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        //知道反回的类型或者自定义类型
        Type type = new TypeToken<List<ForthTaskBean>>() {
        }.getType();

        // The anonymous TypeToken subclass above keeps the element type List<ForthTaskBean> at
        // runtime. A raw List would give generic map elements instead of ForthTaskBean. Null or
        // empty input returns null, and malformed JSON throws.
        List<ForthTaskBean> data = so.fromJson(result, type);
        return data;
    }

    public static ForthTaskBean getOBean(String result) {
        Gson gson = new Gson();
        // Unlike getBean, this expects a single JSON object, and Gson throws if given an array
        // here.
        ForthTaskBean user = gson.fromJson(result, ForthTaskBean.class);
        return user;
    }
    public String getDESTNAME() {
        return DESTNAME;
    }

    public void setDESTNAME(String DESTNAME) {
        this.DESTNAME = DESTNAME;
    }

    public int getELEFANCE() {
        return ELEFANCE;
    }

    public void setELEFANCE(int ELEFANCE) {
        this.ELEFANCE = ELEFANCE;
    }

    public double getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(double LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public double getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(double LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getSRCNAME() {
        return SRCNAME;
    }

    public void setSRCNAME(String SRCNAME) {
        this.SRCNAME = SRCNAME;
    }

    public int getTASKID() {
        return TASKID;
    }

    public void setTASKID(int TASKID) {
        this.TASKID = TASKID;
    }

    public String getTASKNO() {
        return TASKNO;
    }

    public void setTASKNO(String TASKNO) {
        this.TASKNO = TASKNO;
    }

    public String getTRANSCORPNAME() {
        return TRANSCORPNAME;
    }

    public void setTRANSCORPNAME(String TRANSCORPNAME) {
        this.TRANSCORPNAME = TRANSCORPNAME;
    }

    public String getVIN() {
        return VIN;
    }

    public void setVIN(String VIN) {
        this.VIN = VIN;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
