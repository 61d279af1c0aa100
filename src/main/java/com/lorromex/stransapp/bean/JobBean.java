/*
 * Describes a transport job and decides whether a device Location lies inside its destination
 * fence or inside one of its sub-location fences. The job status is handed to the TaskInfo
 * superclass and read back through the inherited mTaskStatus. Every other value lives in fields
 * set by the twenty-argument constructor or by the setters. The fence checks combine latitude,
 * longitude and distance (from the job or from a FragmentBean) with Utils.getDistance and the
 * Location's accuracy.
 */
package com.lorromex.stransapp.bean;

import android.location.Location;

import com.lorromex.stransapp.enums.TaskInfo;
import com.lorromex.stransapp.utils.Utils;

import java.util.List;

public class JobBean extends TaskInfo {
    private int id;
    private String taskcode;
    private String srcname, destname;
    private int count;
    private int wid;
    private double latitude, longitude, distance;
    private String type;
    /**
     * The list is stored as passed in, not copied, so later changes by the caller show through
     * here. The fence methods do not walk it; callers pass each FragmentBean in.
     */
    private List<FragmentBean> subWares;
    private long acceptertime;
    private long destarrivetime;
    /**
     * Only stored here: the fence methods below compute their answer fresh and never read or
     * update it.
     */
    private boolean isInfence;
    private String warningtype;
    private int ismergency;
    //装卸货类型
    private String loadstatus;
    /*
             * 运输方式
             */
    private String transportation;
    private String isAnxious;

    public String getIsAnxious() {
        return isAnxious;
    }

    public void setIsAnxious(String isAnxious) {
        this.isAnxious = isAnxious;
    }

    private int custmerid;


    public int getCustmerid() {
        return custmerid;
    }

    public void setCustmerid(int custmerid) {
        this.custmerid = custmerid;
    }

    public String getTransportation() {
        return transportation;
    }

    public void setTransportation(String transportation) {
        this.transportation = transportation;
    }

    public int getIsmergency() {
        return ismergency;
    }

    public String getLoadstatus() {

        return loadstatus;
    }

    public void setLoadstatus(String loadstatus) {
        this.loadstatus = loadstatus;
    }

    public void setIsmergency(int ismergency) {
        this.ismergency = ismergency;
    }

    public String getWarningtype() {
        return warningtype;
    }

    public void setWarningtype(String warningtype) {
        this.warningtype = warningtype;
    }

    public boolean isInfence() {
        return isInfence;
    }

    public void setInfence(boolean infence) {
        isInfence = infence;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getWid() {
        return wid;
    }

    public void setWid(int wid) {
        this.wid = wid;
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

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public List<FragmentBean> getSubWares() {
        return subWares;
    }

    public void setSubWares(List<FragmentBean> subWares) {
        this.subWares = subWares;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaskcode() {
        return taskcode;
    }

    public void setTaskcode(String taskcode) {
        this.taskcode = taskcode;
    }

    /**
     * Status lives in the inherited mTaskStatus, not in a field of this class, so getStates and
     * setStates share it with TaskInfo code.
     */
    public String getStates() {
        return mTaskStatus;
    }

    public void setStates(String states) {
        this.mTaskStatus = states;
    }

    public String getSrcname() {
        return srcname;
    }

    public void setSrcname(String srcname) {
        this.srcname = srcname;
    }

    public String getDestname() {
        return destname;
    }

    public void setDestname(String destname) {
        this.destname = destname;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public JobBean(int id, String taskcode, String states, String srcname, String destname, int count, int wid,
                   double latitude, double longitude, double distance, List<FragmentBean> subWares
            , String type, long acceptertime, long destarrivetime, boolean isInfence, String warningtype
            , int ismergency, String loadstatus, String transportation, String isAnxious) {
        // The status goes to the TaskInfo constructor; the remaining nineteen arguments are copied
        // into fields one by one, with latitude before longitude.
        super(states);
        this.id = id;
        this.taskcode = taskcode;
        this.srcname = srcname;
        this.destname = destname;
        this.count = count;
        this.wid = wid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
        this.subWares = subWares;
        this.type = type;
        this.acceptertime = acceptertime;
        this.destarrivetime = destarrivetime;
        this.isInfence = isInfence;
        this.ismergency = ismergency;
        this.warningtype = warningtype;
        this.loadstatus = loadstatus;
        this.transportation = transportation;
        this.isAnxious = isAnxious;
    }

    @Override
    public String toString() {
        // Prints only the identity, route, count, fence and subWares values. Timestamps and the
        // warning, emergency, load and transport fields are left out.
        return "JobBean [id=" + id + ", taskcode=" + taskcode + ", states=" + mTaskStatus
                + ", srcname=" + srcname + ", destname=" + destname + ", count=" + count + ", wid=" + wid
                + ", latitude=" + latitude + ", longitude=" + longitude + ", distance=" + distance + ", type=" + type + ", subWares="
                + subWares + "]";
    }

    /**
     * 判断是否在围栏范围内
     */
    private boolean isInDestFance(double curLatitude, double curLongitude) {
        // The fence radius is distance*1000, so a distance of 0.5 gives 500. The point is inside
        // only when Utils.getDistance returns less than 500, and a point exactly on the radius
        // counts as outside.
        return Utils.getDistance(curLatitude,
                curLongitude, latitude, longitude) < distance * 1000;
    }

    /**
     * 判断是否在围栏范围内
     */
    public boolean isInDestFance(Location location) {

        // && binds tighter than ||, so this reads: inside the fence, and either no accuracy is
        // reported or the accuracy is below the radius. With distance 0.5 (radius 500) and a fix
        // 420 from the destination: accuracy 30 gives true, accuracy 600 gives false, and no
        // accuracy at all gives true.
        return location.hasAccuracy() && location.getAccuracy() < distance * 1000 && isInDestFance(location.getLatitude(), location.getLongitude())
                || !location.hasAccuracy() && isInDestFance(location.getLatitude(), location.getLongitude());
    }

    /**
     * 判断是否在围栏范围内
     */
    private boolean isInSubWarehouseFance(double curLatitude, double curLongitude, FragmentBean sub) {
        // The same test as the destination fence, but the centre and radius come from the given
        // FragmentBean, so each sub-location can have its own radius.
        return Utils.getDistance(curLatitude, curLongitude, sub.getLatitude(),
                sub.getLongitude()) < sub.getDistance() * 1000;
    }

    /**
     * 判断是否在围栏范围内
     */
    public boolean isInSubWarehouseFance(Location loc, FragmentBean sub) {
        // Mirrors isInDestFance(Location): a reported accuracy must be below
        // sub.getDistance()*1000 and the point must be inside; without accuracy, only the position
        // counts. A null loc or sub throws NullPointerException.
        return loc.hasAccuracy() && loc.getAccuracy() < sub.getDistance() * 1000 && isInSubWarehouseFance(loc.getLatitude(), loc.getLongitude(), sub)
                || !loc.hasAccuracy() && isInSubWarehouseFance(loc.getLatitude(), loc.getLongitude(), sub);
    }


}
