/*
 * Holds one sub-location of a job: its coordinates, its fence radius in distance, identifiers and
 * timestamps. JobBean keeps a list of these as subWares, and its isInSubWarehouseFance methods
 * read latitude, longitude and distance from them, scaling distance by 1000 to get the radius.
 * Instances can only be built through the ten-argument constructor, because no no-argument
 * constructor exists.
 */
package com.lorromex.stransapp.bean;

public class FragmentBean{
    private String name;
    private long arriveTime;
    private String states;
    private double longitude;
    private double latitude;
    private double distance;
    private int whid;
    /**
     * taskcode has no access modifier, so other classes in this package can read and write it
     * directly, not only through the getter and setter.
     */
    String taskcode;
    private long acceptertime;
    private long destarrivetime;

    public long getAcceptertime() {
        return acceptertime;
    }

    public void setAcceptertime(long acceptertime) {
        this.acceptertime = acceptertime;
    }

    public long getDestarrivetime() {
        return destarrivetime;
    }

    public void setDestarrivetime(long destarrivetime) {
        this.destarrivetime = destarrivetime;
    }

    public String getTaskcode() {
        return taskcode;
    }

    public void setTaskcode(String taskcode) {
        this.taskcode = taskcode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getWhid() {
        return whid;
    }

    public void setWhid(int whid) {
        this.whid = whid;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(long arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getStates() {
        return states;
    }

    public void setStates(String states) {
        this.states = states;
    }

    /**
     * Arguments go in the order name, arriveTime, states, longitude, latitude, distance, whid,
     * taskcode, acceptertime, destarrivetime. Longitude comes before latitude here (JobBean's
     * constructor takes them the other way round), so swapping two of the doubles still compiles.
     */
    public FragmentBean(String name,long arriveTime, String states, double longitude, double latitude, double distance, int whid,String taskcode,long acceptertime,long destarrivetime) {
        this.name = name;
        this.arriveTime = arriveTime;
        this.states = states;
        this.longitude = longitude;
        this.latitude = latitude;
        this.distance = distance;
        this.whid = whid;
        this.taskcode=taskcode;
        this.acceptertime=acceptertime;
        this.destarrivetime=destarrivetime;

    }

    @Override
    public String toString() {
        // The text leaves out acceptertime and destarrivetime, so two beans that differ only in
        // those print the same.
        return "FragmentBean{" +
                "name='" + name + '\'' +
                ", arriveTime=" + arriveTime +
                ", states='" + states + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", distance=" + distance +
                ", whid=" + whid +
                ", taskcode='" + taskcode + '\'' +
                '}';
    }
}
