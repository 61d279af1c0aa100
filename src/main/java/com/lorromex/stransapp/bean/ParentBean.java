/*
 * Holds one parent row of a two-level list. It stores the fourteen values passed to its only
 * constructor, including a list of ChildBean entries, in private fields exposed through plain
 * getters and setters. There is no no-argument constructor, so every instance is built with all
 * fields supplied at once; setters can change any of them later. No method checks its input, so
 * null strings and a null child list are stored as given.
 */
package com.lorromex.stransapp.bean;

import java.util.List;

public class ParentBean {
    private long arrivetime;
    private String name;
    /**
     * The list reference is stored as passed, by the constructor and by setListItems alike, so the
     * caller and this bean share one list and changes made through either are seen by both.
     */
    private List<ChildBean> ListItems;
    private String wcode;
    private int taskId;
    private String types;//用于区别车辆状况相查看详情的标记
    private double distance;
    private double latitude;
    private double longitude;
    private int  whid;
    private int owid;
    private int legacy;
    private String islast;

    private String tslIsCheck;//判断车辆是否可选中标志

    public String getTslIsCheck() {
        return tslIsCheck;
    }

    public void setTslIsCheck(String tslIsCheck) {
        this.tslIsCheck = tslIsCheck;
    }

    public int getWhid() {
        return whid;
    }

    public void setWhid(int whid) {
        this.whid = whid;
    }

    public String getIslast() {
        return islast;
    }

    public void setIslast(String islast) {
        this.islast = islast;
    }

    public String getTypes() {
        return types;
    }

    public void setTypes(String types) {
        this.types = types;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getWcode() {
        return wcode;
    }

    public void setWcode(String wcode) {
        this.wcode = wcode;
    }

    public long getArrivetime() {
        return arrivetime;
    }

    public void setArrivetime(long arrivetime) {
        this.arrivetime = arrivetime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChildBean> getListItems() {
        return ListItems;
    }

    public void setListItems(List<ChildBean> listItems) {
        ListItems = listItems;
    }

    public int getOwid() {
        return owid;
    }

    public void setOwid(int owid) {
        this.owid = owid;
    }

    public int getLegacy() {
        return legacy;
    }

    public void setLegacy(int legacy) {
        this.legacy = legacy;
    }

    /**
     * Arguments are positional, and several share a type: three doubles for distance, latitude and
     * longitude, and three ints for whid, owid and legacy. Swapping two of them at a call site
     * compiles but stores the wrong values.
     */
    public ParentBean(long arrivetime, String name, List<ChildBean> listItems, String wcode, int taskId, String types, double distance, double latitude, double longitude,int whid,int owid,int legacy,String islast,String tslIsCheck) {
        this.arrivetime = arrivetime;
        this.name = name;
        ListItems = listItems;
        this.wcode = wcode;
        this.taskId = taskId;
        this.types = types;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
        this.whid = whid;
        this.owid = owid;
        this.legacy = legacy;
        this.islast = islast;
        this.tslIsCheck = tslIsCheck;
    }

    @Override
    public String toString() {
        // Prints ten fields: arrivetime, name, ListItems, wcode, taskId, whid, types, distance,
        // latitude and longitude. It leaves out owid, legacy, islast and tslIsCheck, so two beans
        // that differ only in those print the same. The child list is printed through the list's
        // own toString, which calls toString on each ChildBean.
        return "ParentBean [arrivetime=" + arrivetime + ", name=" + name + ", ListItems=" + ListItems + ", wcode=" + wcode + ", taskId=" + taskId + ", whid=" + whid + ", types=" + types + ", distance=" + distance + ", latitude=" + latitude + ", longitude=" + longitude + "]";
    }

}
