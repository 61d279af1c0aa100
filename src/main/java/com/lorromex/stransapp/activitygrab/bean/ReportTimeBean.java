/*
 * Holds start and end times for today, tomorrow and the day after as plain strings, plus a rest
 * flag. Callers fill it through the setters and read it back through the getters. Nothing parses
 * or validates the times, or checks that a start comes before its end.
 */
package com.lorromex.stransapp.activitygrab.bean;

public class ReportTimeBean {
    String todayStartTime;
    String todayEndTime;
    String tomorrowStartTime;
    /**
     * Tomorrow's end time is stored in tomorrowEndTine and reached only through getTomorrowEndTine
     * and setTomorrowEndTine, so any code keyed on that name must keep it.
     */
    String tomorrowEndTine;
    String thedayaftertomorrowStartTime;
    String thedayaftertomorrowEndTime;
    public String getTodayStartTime() {
        return todayStartTime;
    }

    public void setTodayStartTime(String todayStartTime) {
        this.todayStartTime = todayStartTime;
    }

    public String getTodayEndTime() {
        return todayEndTime;
    }

    public void setTodayEndTime(String todayEndTime) {
        this.todayEndTime = todayEndTime;
    }

    public String getTomorrowStartTime() {
        return tomorrowStartTime;
    }

    public void setTomorrowStartTime(String tomorrowStartTime) {
        this.tomorrowStartTime = tomorrowStartTime;
    }

    public String getTomorrowEndTine() {
        return tomorrowEndTine;
    }

    public void setTomorrowEndTine(String tomorrowEndTine) {
        this.tomorrowEndTine = tomorrowEndTine;
    }

    public String getThedayaftertomorrowStartTime() {
        return thedayaftertomorrowStartTime;
    }

    public void setThedayaftertomorrowStartTime(String thedayaftertomorrowStartTime) {
        this.thedayaftertomorrowStartTime = thedayaftertomorrowStartTime;
    }

    public String getThedayaftertomorrowEndTime() {
        return thedayaftertomorrowEndTime;
    }

    public void setThedayaftertomorrowEndTime(String thedayaftertomorrowEndTime) {
        this.thedayaftertomorrowEndTime = thedayaftertomorrowEndTime;
    }
    /**
     * Stays false until setRest is called.
     */
    boolean rest;

    public boolean isRest() {
        return rest;
    }

    public void setRest(boolean rest) {
        this.rest = rest;
    }
}
