/*
 * Maps one capacity entry (route city codes, price, driver, validity window and an empty count)
 * and turns a JSON array into a list of them through Gson. Instances are Serializable, so they can
 * be written with Java serialization.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ReportingCapacityBean implements Serializable{
    private int id;
    private int price;
    private String srcCityCode;            //起始城市编码
    private String destCityCode;          //目的城市编码
    private int driverId;          //司机id
    /**
     * Typed as Object, so Gson fills it with whatever the JSON holds: a number becomes a Double,
     * text a String, and an object a map.
     */
    private Object operationType;           //数据操作类型
    private String validStartTime;     //有效开始时间
    private String validEndTime;          //有效结束时间
    private int emptyNum;


    /**
     * Builds a default Gson and reads the whole string as a JSON array, matching keys to field
     * names. Missing keys leave 0 or null, a null or empty string yields null, and malformed JSON
     * throws.
     */
    public static List<ReportingCapacityBean> getData(String result) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // The anonymous TypeToken subclass keeps the element type that a plain List class literal
        // would lose.
        Type type = new TypeToken<List<ReportingCapacityBean>>() {
        }.getType();
        List<ReportingCapacityBean> list = so.fromJson(result, type);

        return list;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getSrcCityCode() {
        return srcCityCode;
    }

    public void setSrcCityCode(String srcCityCode) {
        this.srcCityCode = srcCityCode;
    }

    public String getDestCityCode() {
        return destCityCode;
    }

    public void setDestCityCode(String destCityCode) {
        this.destCityCode = destCityCode;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public Object getOperationType() {
        return operationType;
    }

    public void setOperationType(Object operationType) {
        this.operationType = operationType;
    }

    public String getValidStartTime() {
        return validStartTime;
    }

    public void setValidStartTime(String validStartTime) {
        this.validStartTime = validStartTime;
    }

    public String getValidEndTime() {
        return validEndTime;
    }

    public void setValidEndTime(String validEndTime) {
        this.validEndTime = validEndTime;
    }

    public int getEmptyNum() {
        return emptyNum;
    }

    public void setEmptyNum(int emptyNum) {
        this.emptyNum = emptyNum;
    }
}
