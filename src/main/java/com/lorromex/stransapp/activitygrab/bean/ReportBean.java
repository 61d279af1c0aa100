/*
 * Holds a parking point, three planned loading times as text and a last-modified number, with
 * plain getters and setters and no parsing or checks.
 */
package com.lorromex.stransapp.activitygrab.bean;

public class ReportBean {

    private String parkingPoint; //停车点
    private String todayPlanLoadingTime;  //当日计划装车时间
    private String tomPlanLoadingTime;   //次日
    private String aftertomPlanLoadingTime;//第三天
    /**
     * A long that defaults to 0. Only setLastModified changes it, and nothing here updates it when
     * the other fields are set.
     */
    private long lastModified;

    public String getParkingPoint() {
        return parkingPoint;
    }

    public void setParkingPoint(String parkingPoint) {
        this.parkingPoint = parkingPoint;
    }

    public String getTodayPlanLoadingTime() {
        return todayPlanLoadingTime;
    }

    public void setTodayPlanLoadingTime(String todayPlanLoadingTime) {
        this.todayPlanLoadingTime = todayPlanLoadingTime;
    }

    public String getTomPlanLoadingTime() {
        return tomPlanLoadingTime;
    }

    public void setTomPlanLoadingTime(String tomPlanLoadingTime) {
        this.tomPlanLoadingTime = tomPlanLoadingTime;
    }

    public String getAftertomPlanLoadingTime() {
        return aftertomPlanLoadingTime;
    }

    public void setAftertomPlanLoadingTime(String aftertomPlanLoadingTime) {
        this.aftertomPlanLoadingTime = aftertomPlanLoadingTime;
    }


    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
