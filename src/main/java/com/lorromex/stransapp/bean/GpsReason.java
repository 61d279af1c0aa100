package com.lorromex.stransapp.bean;

/**
 * Why no point could be recorded for a task at a time (table noPointReson).
 */
public class GpsReason {
    /**
     * Immutable. dt is kept as the text it was given, in whatever format the caller wrote.
     */
    private int taskid;
    private String remark;
    private String dt;

    public GpsReason(int taskid, String remark, String dt) {
        this.taskid = taskid;
        this.remark = remark;
        this.dt = dt;
    }

    public int getTaskid() {
        return taskid;
    }

    public String getRemark() {
        return remark;
    }

    public String getDt() {
        return dt;
    }
}
