/*
 * Carries one report's parking point, its coordinates and planned loading times for today,
 * tomorrow and the day after. All values are strings with plain getters and setters and no checks.
 */
package com.lorromex.stransapp.activitygrab.bean;

public class ReportingBean {
    String parkingPoint;
    /**
     * Coordinates are kept as text, so no numeric range or format is enforced here. Callers that
     * need numbers must parse them and handle null or malformed values.
     */
    String longitude;          //经度
    String latitude;          //纬度
    /**
     * Each planned time is stored as given, and nothing here compares the three days.
     */
    String todayPlanLoadingTime;       //今日计划装车时间
    String tomPlanLoadingTime;//明天计划装车时间
    String aftertomPlanLoadingTime;         //后天计划装车时间

    public String getParkingPoint() {
        return parkingPoint;
    }

    public void setParkingPoint(String parkingPoint) {
        this.parkingPoint = parkingPoint;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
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
}
