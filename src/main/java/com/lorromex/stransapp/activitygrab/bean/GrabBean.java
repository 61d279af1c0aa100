/*
 * Turns a JSON array into a list of entries, one per element, each carrying route names, times, a
 * vehicle count, a numeric price and status text, through the static getData. Gson fills fields by
 * exact key match, so SubSerialNumber needs an upper-case key here, and Price must read as a
 * number. Next to the parsed fields, a checked flag holds selection state that callers change with
 * setChecked. It starts false for each parsed item unless the JSON carries a checked key. Getters
 * and setters pass values straight through.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class GrabBean {

    private int SubSerialId;
    private String SubSerialNumber;
    private String SrcCityName;
    private String SrcProvName;
    private String DestCityName;
    private String DestProvName;
    private String SubOrderStatus;
    /**
     * An int here, so a fractional or non-numeric VehNum in any element makes the whole getData
     * call throw rather than skip that entry.
     */
    private int VehNum;
    private String EstimateArriveTime;
    private String EstimateLeaveTime;
    /**
     * Read as a double: a JSON value of 1999.5 arrives as 1999.5, and Gson's number reading also
     * accepts a quoted number such as "1999.5".
     */
    private double Price;
    private String QuotedPriceType;
    private String QuotationStatus;
    private String IsExsSrc;
    private String IsExsDest;
    /**
     * Defaults to false, and getData sets it only if the JSON has a checked key, so toggling it
     * changes just this in-memory item.
     */
    private boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns null for a null or empty string, an empty list for [], and throws
     * JsonSyntaxException when the text is not a JSON array of objects with compatible value
     * types.
     */
    public static List<GrabBean> getData(String result) {

        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // The anonymous TypeToken subclass keeps the element type past erasure, so Gson builds
        // GrabBean objects rather than generic maps.
        Type type = new TypeToken<List<GrabBean>>() {
        }.getType();
        List<GrabBean> list = so.fromJson(result, type);
        return list;
    }

    public String getEstimateLeaveTime() {
        return EstimateLeaveTime;
    }

    public void setEstimateLeaveTime(String estimateLeaveTime) {
        EstimateLeaveTime = estimateLeaveTime;
    }

    public String getQuotationStatus() {
        return QuotationStatus;
    }

    public void setQuotationStatus(String quotationStatus) {
        QuotationStatus = quotationStatus;
    }

    public String getEstimateArriveTime() {
        return EstimateArriveTime;
    }

    public void setEstimateArriveTime(String estimateArriveTime) {
        EstimateArriveTime = estimateArriveTime;
    }

    public String getDestProvName() {
        return DestProvName;
    }

    public void setDestProvName(String destProvName) {
        DestProvName = destProvName;
    }

    public String getIsExsDest() {
        return IsExsDest;
    }

    public void setIsExsDest(String isExsDest) {
        IsExsDest = isExsDest;
    }

    public int getVehNum() {
        return VehNum;
    }

    public void setVehNum(int vehNum) {
        VehNum = vehNum;
    }

    public String getSubSerialNumber() {
        return SubSerialNumber;
    }

    public void setSubSerialNumber(String subSerialNumber) {
        SubSerialNumber = subSerialNumber;
    }

    public int getSubSerialId() {
        return SubSerialId;
    }

    public void setSubSerialId(int subSerialId) {
        SubSerialId = subSerialId;
    }

    public String getSrcCityName() {
        return SrcCityName;
    }

    public void setSrcCityName(String srcCityName) {
        SrcCityName = srcCityName;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public String getQuotedPriceType() {
        return QuotedPriceType;
    }

    public void setQuotedPriceType(String quotedPriceType) {
        QuotedPriceType = quotedPriceType;
    }

    public String getSrcProvName() {
        return SrcProvName;
    }

    public void setSrcProvName(String srcProvName) {
        SrcProvName = srcProvName;
    }

    public String getSubOrderStatus() {
        return SubOrderStatus;
    }

    public void setSubOrderStatus(String subOrderStatus) {
        SubOrderStatus = subOrderStatus;
    }

    public String getDestCityName() {
        return DestCityName;
    }

    public void setDestCityName(String destCityName) {
        DestCityName = destCityName;
    }

    public String getIsExsSrc() {
        return IsExsSrc;
    }

    public void setIsExsSrc(String isExsSrc) {
        IsExsSrc = isExsSrc;
    }
}
