/*
 * Holds one track point exactly as its constructor receives it. Every field is read-only except
 * plan_arrive_time, which can be replaced after the point is built. Serializable lets the point go
 * through Java object serialization.
 */
package com.lorromex.stransapp.gps;

import java.io.Serializable;

/**
 * One recorded point of a task's track (a row of table gpsTask, columns in this order).
 */
public class GPSBean implements Serializable {
    private int taskid;
    private double latitude;
    private double longitude;
    private String dt;
    private String type;
    private int whid;
    private String remark;
    private String plan_arrive_time;

    /**
     * Arguments are taken in the same order as the table's columns, and dt, type and remark are
     * stored as given without checks.
     */
    public GPSBean(int taskid, double latitude, double longitude, String dt, String type, int whid,
                   String remark, String plan_arrive_time) {
        this.taskid = taskid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dt = dt;
        this.type = type;
        this.whid = whid;
        this.remark = remark;
        this.plan_arrive_time = plan_arrive_time;
    }

    public int getTaskid() {
        return taskid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDt() {
        return dt;
    }

    public String getType() {
        return type;
    }

    public int getWhid() {
        return whid;
    }

    public String getRemark() {
        return remark;
    }

    public String getPlan_arrive_time() {
        return plan_arrive_time;
    }

    /**
     * The only field that can change after construction.
     */
    public void setPlan_arrive_time(String plan_arrive_time) {
        this.plan_arrive_time = plan_arrive_time;
    }
}
