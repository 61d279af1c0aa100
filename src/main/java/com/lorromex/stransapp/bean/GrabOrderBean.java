/*
 * Order records parsed from a JSON array by getBean, with upper-case fields that Gson fills from
 * keys of identical spelling. Keys that are absent leave ints at 0 and strings null. The other
 * methods are accessors with no logic or checks.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GrabOrderBean {
    private String SRCNAME;
    private String DESTNAME;
    private int WID;
    private int ID;
    private double WLATITUDE;
    private double WLONGITUDE;
    private String STATUS;
    private int WELE_FANCE;
    private int QUANTITY;
    private String TYPE;

    /**
     * Gson reads TASKCODE the same way as the fields above, so a JSON key spelt differently, for
     * example in lower case, leaves it null.
     */
    private String TASKCODE;

    public String getSRCNAME() {
        return SRCNAME;
    }

    public void setSRCNAME(String SRCNAME) {
        this.SRCNAME = SRCNAME;
    }

    public String getDESTNAME() {
        return DESTNAME;
    }

    public void setDESTNAME(String DESTNAME) {
        this.DESTNAME = DESTNAME;
    }

    public int getWID() {
        return WID;
    }

    public void setWID(int WID) {
        this.WID = WID;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public double getWLATITUDE() {
        return WLATITUDE;
    }

    public void setWLATITUDE(double WLATITUDE) {
        this.WLATITUDE = WLATITUDE;
    }

    public double getWLONGITUDE() {
        return WLONGITUDE;
    }

    public void setWLONGITUDE(double WLONGITUDE) {
        this.WLONGITUDE = WLONGITUDE;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public int getWELE_FANCE() {
        return WELE_FANCE;
    }

    public void setWELE_FANCE(int WELE_FANCE) {
        this.WELE_FANCE = WELE_FANCE;
    }

    public int getQUANTITY() {
        return QUANTITY;
    }

    public void setQUANTITY(int QUANTITY) {
        this.QUANTITY = QUANTITY;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getTASKCODE() {
        return TASKCODE;
    }

    public void setTASKCODE(String TASKCODE) {
        this.TASKCODE = TASKCODE;
    }

    /**
     * Builds a default Gson and captures List<GrabOrderBean> through an anonymous TypeToken, so
     * elements become GrabOrderBean rather than generic maps, then parses result. Null or empty
     * input gives null, and malformed JSON or a single object instead of an array throws.
     */
    public static List<GrabOrderBean > getBean(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();

        //知道反回的类型或者自定义类型
        Type type = new TypeToken<List<GrabOrderBean >>() {
        }.getType();
        List<GrabOrderBean >data = so.fromJson(result,type);
        return data;
    }
}
