/*
 * Turns a JSON array of map points into a list through getData. Gson fills each upper-case field
 * from the key of identical spelling, and the accessors only read and write the results. The
 * sample in the class comment shows one element; LOCATIONINFO and REMARK are also accepted, though
 * the sample lacks them.
 */
package com.lorromex.stransapp.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MapPointBean {

    /**
     * CITY : 广州市
     * CREATETIME : 2017/9/21 0021 16:34:19
     * DISTRICT : 天河区1
     * ISIN : 1
     * LATITUDE : 23.11233000
     * LONGITUDE : 113.31337000
     * NODETYPE : 1
     * PROVINCE : 广东省
     */

    private String CITY;
    /**
     * Kept as the raw text of the JSON value; nothing here parses it into a date.
     */
    private String CREATETIME;
    private String DISTRICT;
    private int ISIN;
    private double LATITUDE;
    private String LOCATIONINFO;
    private double LONGITUDE;
    /**
     * Declared as String, so Gson stores a numeric value such as the 1 in the sample as its text
     * "1".
     */
    private String NODETYPE;
    private String PROVINCE;
    private String REMARK;

    public static List<MapPointBean> getData(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        //知道反回的类型或者自定义类型
        Type type = new TypeToken<List<MapPointBean>>() {
        }.getType();

        // The TypeToken keeps List<MapPointBean> at runtime so the elements are typed. Null or
        // empty input returns null, and malformed JSON throws JsonSyntaxException.
        List<MapPointBean> data = so.fromJson(result,type);
        return data;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public String getCREATETIME() {
        return CREATETIME;
    }

    public void setCREATETIME(String CREATETIME) {
        this.CREATETIME = CREATETIME;
    }

    public String getDISTRICT() {
        return DISTRICT;
    }

    public void setDISTRICT(String DISTRICT) {
        this.DISTRICT = DISTRICT;
    }

    public int getISIN() {
        return ISIN;
    }

    public void setISIN(int ISIN) {
        this.ISIN = ISIN;
    }

    public double getLATITUDE() {
        return LATITUDE;
    }

    public void setLATITUDE(double LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public String getLOCATIONINFO() {
        return LOCATIONINFO;
    }

    public void setLOCATIONINFO(String LOCATIONINFO) {
        this.LOCATIONINFO = LOCATIONINFO;
    }

    public double getLONGITUDE() {
        return LONGITUDE;
    }

    public void setLONGITUDE(double LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getNODETYPE() {
        return NODETYPE;
    }

    public void setNODETYPE(String NODETYPE) {
        this.NODETYPE = NODETYPE;
    }

    public String getPROVINCE() {
        return PROVINCE;
    }

    public void setPROVINCE(String PROVINCE) {
        this.PROVINCE = PROVINCE;
    }

    public String getREMARK() {
        return REMARK;
    }

    public void setREMARK(String REMARK) {
        this.REMARK = REMARK;
    }
}
