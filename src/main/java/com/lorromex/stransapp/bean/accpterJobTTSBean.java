/*
 * Carries a taskcode, an id and an acceptertime together as one value object.
 */
package com.lorromex.stransapp.bean;

public class accpterJobTTSBean {

    private String taskcode;
    private int id;
    private long acceptertime;

    public String getTaskcode() {
        return taskcode;
    }

    public void setTaskcode(String taskcode) {
        this.taskcode = taskcode;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAcceptertime() {
        return acceptertime;
    }

    public void setAcceptertime(long acceptertime) {
        this.acceptertime = acceptertime;
    }

    /**
     * The only constructor. It needs all three values, so no empty instance can be created.
     */
    public accpterJobTTSBean(String taskcode, int id, long acceptertime) {
        this.taskcode = taskcode;
        this.id = id;
        this.acceptertime = acceptertime;
    }

    @Override
    public String toString() {
        // Renders all three fields and quotes only taskcode.
        return "accpterJobTTSBean{" +
                "taskcode='" + taskcode + '\'' +
                ", id=" + id +
                ", acceptertime=" + acceptertime +
                '}';
    }
}
