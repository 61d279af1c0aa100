/*
 * Carries one vehicle's position relative to a task's destination fence. All ten values are
 * gathered in a single constructor call, then read or changed through plain accessors. No method
 * computes anything; the class only holds the values.
 */
package com.lorromex.stransapp.bean;

/**
 * All fields are package-private, so classes in this package can bypass the getters and setters.
 */
public class LocBeanFence {

    //task主键
    int taskid;
    //	位置的VIN码
    String vin;
    //目的地纬度信息
    double desLat;
    //目的地经度信息
    double destLon;
    //目的地距离信息，返回米数
    double desDis;
    //0:出 ，1入 ，10在
    String status;
    //出发: 入发:
    int dt;
    //任务编码

    String taskcode;
    //电子围栏
    String fence;
    /**
     * 车的retailerid
     */
    String retailerid;

    public String getRetailerid() {
        return retailerid;
    }

    public void setRetailerid(String retailerid) {
        this.retailerid = retailerid;
    }

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        this.taskid = taskid;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public double getDesLat() {
        return desLat;
    }

    public void setDesLat(double desLat) {
        this.desLat = desLat;
    }

    public double getDestLon() {
        return destLon;
    }

    public void setDestLon(double destLon) {
        this.destLon = destLon;
    }

    public double getDesDis() {
        return desDis;
    }

    public void setDesDis(double desDis) {
        this.desDis = desDis;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDt() {
        return dt;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }

    public String getTaskcode() {
        return taskcode;
    }

    public void setTaskcode(String taskcode) {
        this.taskcode = taskcode;
    }

    public String getFence() {
        return fence;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    /**
     * Arguments follow the field order. desLat, destLon and desDis are three adjacent doubles, so
     * a swap among them compiles without warning.
     */
    public LocBeanFence(int taskid, String vin, double desLat, double destLon, double desDis, String status, int dt, String taskcode, String fence, String retailerid) {
        this.taskid = taskid;
        this.vin = vin;
        this.desLat = desLat;
        this.destLon = destLon;
        this.desDis = desDis;
        this.status = status;
        this.dt = dt;
        this.taskcode = taskcode;
        this.fence = fence;
        this.retailerid = retailerid;
    }
}
