/*
 * Parses a JSON array of records into PaidanBean objects through getData. Each record has long
 * timestamps, an id, code and number strings, a status string and a nested list of detail rows.
 * Gson maps every JSON key onto the field of exactly the same name, including cteateTime, so
 * renaming a field changes which key is read. Detail rows become TaskOrderDetailsBean instances in
 * taskOrderDetails, which callers reach through the outer getter. A showing flag sits beside the
 * parsed data as in-memory state for callers to toggle; it is false after parsing unless the JSON
 * has a showing key.
 */
package com.lorromex.stransapp.activitygrab.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PaidanBean {

    /**
     * Filled only from the key cteateTime, spelled exactly so, and stays 0 when that key is
     * absent. As a long it holds values above 2147483647.
     */
    private long cteateTime;
    private int id;
    private long lastModiTime;
    /**
     * latestTime and lastModiTime are also longs that default to 0, so a stored 0 cannot be told
     * apart from a missing key.
     */
    private long latestTime;
    private String loadType;
    /**
     * One String, not a collection: a JSON string is stored as is, while a JSON array under this
     * key makes parsing throw.
     */
    private String meansCodeList;
    private String planNo;
    private String serialNumber;
    private String status;
    /**
     * Text, unlike the long time fields, so it cannot be compared with them without parsing first.
     */
    private String transportTime;
    /**
     * Null if the key is missing; each JSON object in the array becomes one TaskOrderDetailsBean.
     */
    private List<TaskOrderDetailsBean> taskOrderDetails;
    /**
     * Not derived from any other field, and false for every parsed record whose JSON lacks a
     * showing key.
     */
    private boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Returns null for null or empty input and an empty list for []. It throws JsonSyntaxException
     * for malformed text or a value of the wrong JSON type, such as text in id or quantity.
     * Unknown keys are ignored.
     */
    public static List<PaidanBean> getData(String result) {

        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        // Captures List<PaidanBean> as a runtime Type. The nested detail rows are typed through
        // the taskOrderDetails field declaration, so they also become real objects rather than
        // maps.
        Type type = new TypeToken<List<PaidanBean>>() {
        }.getType();
        List<PaidanBean> list = so.fromJson(result, type);
        return list;
    }

    public long getCteateTime() {
        return cteateTime;
    }

    public void setCteateTime(long cteateTime) {
        this.cteateTime = cteateTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getLastModiTime() {
        return lastModiTime;
    }

    public void setLastModiTime(long lastModiTime) {
        this.lastModiTime = lastModiTime;
    }

    public long getLatestTime() {
        return latestTime;
    }

    public void setLatestTime(long latestTime) {
        this.latestTime = latestTime;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getMeansCodeList() {
        return meansCodeList;
    }

    public void setMeansCodeList(String meansCodeList) {
        this.meansCodeList = meansCodeList;
    }

    public String getPlanNo() {
        return planNo;
    }

    public void setPlanNo(String planNo) {
        this.planNo = planNo;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTransportTime() {
        return transportTime;
    }

    public void setTransportTime(String transportTime) {
        this.transportTime = transportTime;
    }

    /**
     * Returns the stored list itself, so adding or removing rows through it changes this record.
     */
    public List<TaskOrderDetailsBean> getTaskOrderDetails() {
        return taskOrderDetails;
    }

    public void setTaskOrderDetails(List<TaskOrderDetailsBean> taskOrderDetails) {
        this.taskOrderDetails = taskOrderDetails;
    }

    /**
     * Static nested, so Gson can create rows without an outer instance. Each row carries source
     * and destination codes and names, counts, category data, an address and a shipment number.
     */
    public static class TaskOrderDetailsBean {

        private int id;
        private String srcWhCode;
        private String srcWhName;
        private String srcSubWhCode;
        private String srcSubWhName;
        private String destWhCode;
        private String destWhName;
        private String destSubWhCode;
        private String destSubWhName;
        private String vehicleCate;
        /**
         * countVehicle is a String while quantity is an int: a numeric JSON value fits either, but
         * only quantity rejects non-numeric text.
         */
        private String countVehicle;
        private String destLevel;
        private String orderAddress;
        private String shipmentNumber;
        private int quantity;
        private String vehicleCateCode;
        /**
         * Read from its own key and 0 when absent; nothing here checks it against the outer
         * record's id.
         */
        private int taskOrderId;
        /**
         * vehicleCate, vehicleCateCode and vehicleCateName are three independent keys, so any of
         * them may be null while the others are filled.
         */
        private String vehicleCateName;

        public String getVehicleCate() {
            return vehicleCate;
        }

        public void setVehicleCate(String vehicleCate) {
            this.vehicleCate = vehicleCate;
        }

        public String getCountVehicle() {
            return countVehicle;
        }

        public void setCountVehicle(String countVehicle) {
            this.countVehicle = countVehicle;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getSrcSubWhName() {
            return srcSubWhName;
        }

        public void setSrcSubWhName(String srcSubWhName) {
            this.srcSubWhName = srcSubWhName;
        }

        public String getDestSubWhName() {
            return destSubWhName;
        }

        public void setDestSubWhName(String destSubWhName) {
            this.destSubWhName = destSubWhName;
        }

        public String getVehicleCateName() {
            return vehicleCateName;
        }

        public void setVehicleCateName(String vehicleCateName) {
            this.vehicleCateName = vehicleCateName;
        }

        public String getOrderAddress() {
            return orderAddress;
        }

        public void setOrderAddress(String orderAddress) {
            this.orderAddress = orderAddress;
        }

        public String getDestLevel() {
            return destLevel;
        }

        public void setDestLevel(String destLevel) {
            this.destLevel = destLevel;
        }

        public String getDestSubWhCode() {
            return destSubWhCode;
        }

        public void setDestSubWhCode(String destSubWhCode) {
            this.destSubWhCode = destSubWhCode;
        }

        public String getDestWhCode() {
            return destWhCode;
        }

        public void setDestWhCode(String destWhCode) {
            this.destWhCode = destWhCode;
        }

        public String getDestWhName() {
            return destWhName;
        }

        public void setDestWhName(String destWhName) {
            this.destWhName = destWhName;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getShipmentNumber() {
            return shipmentNumber;
        }

        public void setShipmentNumber(String shipmentNumber) {
            this.shipmentNumber = shipmentNumber;
        }

        public String getSrcSubWhCode() {
            return srcSubWhCode;
        }

        public void setSrcSubWhCode(String srcSubWhCode) {
            this.srcSubWhCode = srcSubWhCode;
        }

        public String getSrcWhCode() {
            return srcWhCode;
        }

        public void setSrcWhCode(String srcWhCode) {
            this.srcWhCode = srcWhCode;
        }

        public String getSrcWhName() {
            return srcWhName;
        }

        public void setSrcWhName(String srcWhName) {
            this.srcWhName = srcWhName;
        }

        public int getTaskOrderId() {
            return taskOrderId;
        }

        public void setTaskOrderId(int taskOrderId) {
            this.taskOrderId = taskOrderId;
        }

        public String getVehicleCateCode() {
            return vehicleCateCode;
        }

        public void setVehicleCateCode(String vehicleCateCode) {
            this.vehicleCateCode = vehicleCateCode;
        }
    }
}
