/*
 * Tracks one transport task's position against its source and destination warehouse radii,
 * deciding from each location fix whether to store a GPS point and which task status it reports.
 * tryRecordGps is the main entry: it updates the last position, asks shallRecordGps whether the
 * pace interval has passed, builds a GPSBean through getTaskNode, and then either saves it at once
 * or waits for the asynchronous drive-route callback to add a planned arrival time. outFence then
 * compares the fix with per-vehicle or task-level fences and speaks a reminder when a fenced area
 * is left. State lives in the instance fields and in SQLite through OperateSQLite, so save or
 * updateTrackInfoBean must follow a change for restore to see it.
 */
package com.lorromex.stransapp.bean;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.lorromex.stransapp.baiduvoice.MySyntherizer;
import com.lorromex.stransapp.enums.TaskInfo;
import com.lorromex.stransapp.gps.GPSBean;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackInfoBean extends TaskInfo implements RouteSearch.OnRouteSearchListener{
    /**
     * Point built by the latest tryRecordGps call that passed the pace check; it is reset to null
     * at the start of each call, so needToChangeLogo reports only the current call's result.
     */
    private GPSBean mGPSBean;
    /**
     * Reference to the point handed to the drive-route search; onDriveRouteSearched reads this
     * field, so the point survives the next call clearing mGPSBean until another search replaces
     * it.
     */
    private GPSBean mRouteGPSBean;
    private Location mLocation;
    /**
     * Set by tryRecordGps; outFence and onDriveRouteSearched open their SQLite helper with it, so
     * they rely on tryRecordGps having run first.
     */
    private Context mContext;
    private int id;
    private double srcLatitude;
    private double srcLongitude;
    private double srcDistance;
    private double destLatitude;
    private double destLongitude;
    private double destDistance;
    private int srcWarehouseId;
    private int destWarehouseId;
    /**
     * Time in ms of the last stored point; every pace check measures from it, and it moves forward
     * only when a point or a failure record is written.
     */
    private long lastLocationTime;
    /**
     * Start of the task in ms; once more than four hours have passed since it, the source-side
     * pace switches from short to long.
     */
    private long acceptTime;
    private String taskCode;
    private long destarrivetime;
    /**
     * Lower bound on the device clock checked by tryRecordGpsFail; calls made with an earlier
     * clock write nothing.
     */
    private long initialTime=1552446613000L;
    Intent intent = new Intent("com.lorromex.stransapp.service.SpeakReceiver");

    public String getUpload() {
        return upload;
    }

    public void setUpload(String upload) {
        this.upload = upload;
    }

    private String upload;

    public String getFence() {
        return fence;
    }

    public void setFence(String fence) {
        this.fence = fence;
    }

    private String fence;

    public long getDestarrivetime() {
        return destarrivetime;
    }

    public void setDestarrivetime(long destarrivetime) {
        this.destarrivetime = destarrivetime;
    }

    public String getTaskCode() {
        return taskCode;
    }
    public void setTaskCode(String taskCode) {
        this.taskCode = taskCode;
    }
    /**
     * NaN marks that no position is known yet; the restoring constructor turns a stored 0 into NaN
     * for the same reason.
     */
    private double lastLatitude = Double.NaN;
    private double lastLongitude = Double.NaN;
    /**
     * These flags are only carried here: the restoring constructor sets them and the getters above
     * expose them for saving.
     */
    private boolean hasLeaveSourceLogged = false;
    private boolean hasLeaveDestLogged = false;
    /**
     * The paces are static, so the setters below change them for every TrackInfoBean at once. With
     * the default short pace of 300000 ms, a source-side point is recorded once more than 295000
     * ms have passed.
     */
    private static int destOnWayPace = 1800000;// 30min in ms
    private static int srcOnWayPaceShort = 300000;// 5min in ms
    private static int srcOnWayPaceLong = 1800000;// 30min in ms

    public boolean hasLeaveSourceLogged() {
        return hasLeaveSourceLogged;
    }
    public boolean hasLeaveDestLogged() {
        return hasLeaveDestLogged;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public double getSrcLatitude() {
        return srcLatitude;
    }
    public void setSrcLatitude(double srcLatitude) {
        this.srcLatitude = srcLatitude;
    }
    public double getSrcLongitude() {
        return srcLongitude;
    }
    public void setSrcLongitude(double srcLongitude) {
        this.srcLongitude = srcLongitude;
    }
    public double getSrcDistance() {
        return srcDistance;
    }
    public void setSrcDistance(double srcDistance) {
        this.srcDistance = srcDistance;
    }
    public double getDestLatitude() {
        return destLatitude;
    }
    public void setDestLatitude(double destLatitude) {
        this.destLatitude = destLatitude;
    }
    public double getDestLongitude() {
        return destLongitude;
    }
    public void setDestLongitude(double destLongitude) {
        this.destLongitude = destLongitude;
    }
    public double getDestDistance() {
        return destDistance;
    }
    public void setDestDistance(double destDistance) {
        this.destDistance = destDistance;
    }
    public int getSrcWarehouseId() {
        return srcWarehouseId;
    }
    public void setSrcWarehouseId(int srcWarehouseId) {
        this.srcWarehouseId = srcWarehouseId;
    }
    public int getDestWarehouseId() {
        return destWarehouseId;
    }
    public void setDestWarehouseId(int destWarehouseId) {
        this.destWarehouseId = destWarehouseId;
    }
    public long getLastLocationTime() {
        return lastLocationTime;
    }
    public void setLastLocationTime(long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }
    public long getAcceptTime() {
        return acceptTime;
    }
    public void setAcceptTime(long acceptTime) {
        this.acceptTime = acceptTime;
    }
    public static void setDestOnWayPace(int destOnWayPace) {
        TrackInfoBean.destOnWayPace = destOnWayPace;
    }
    public static void setSrcOnWayPaceShort(int srcOnWayPaceShort) {
        TrackInfoBean.srcOnWayPaceShort = srcOnWayPaceShort;
    }
    public static void setSrcOnWayPaceLong(int srcOnWayPaceLong) {
        TrackInfoBean.srcOnWayPaceLong = srcOnWayPaceLong;
    }
    public double getLastLatitude() {
        return lastLatitude;
    }
    public double getLastLongitude() {
        return lastLongitude;
    }
    private String isstart;
    public String getIsstart() {
        return isstart;
    }
    public void setIsstart(String isstart) {
        this.isstart = isstart;
    }

    /**
     * Builds a task from its stored columns; stat goes to TaskInfo as the starting status, and the
     * last position stays NaN.
     */
    public TrackInfoBean(int id, double srcLatitude, double srcLongitude, double srcDistance, double destLatitude,
                         double destLongitude, double destDistance, String stat,
                         int srcWarehouseId, int destWarehouseId, long lastLocationTime, long acceptTime,String taskcode,long destarrivetime,String isstart,String fence,String upload) {
        super(stat);
        this.id = id;
        this.srcLatitude = srcLatitude;
        this.srcLongitude = srcLongitude;
        this.srcDistance = srcDistance;
        this.destLatitude = destLatitude;
        this.destLongitude = destLongitude;
        this.destDistance = destDistance;
        this.srcWarehouseId = srcWarehouseId;
        this.destWarehouseId = destWarehouseId;
        this.lastLocationTime = lastLocationTime;
        this.acceptTime = acceptTime;
        this.taskCode=taskcode;
        this.destarrivetime=destarrivetime;
        this.isstart = isstart;
        this.fence = fence;
        this.upload = upload;
    }

    /**
     * Restore form that also carries the last position and the leave flags. A stored 0 becomes
     * NaN, so lastLatitude 0.0 reads back as no position rather than a point on the equator.
     */
    public TrackInfoBean(int id, double srcLatitude, double srcLongitude, double srcDistance, double destLatitude,
                         double destLongitude, double destDistance, String stat,
                         int srcWarehouseId, int destWarehouseId, long lastLocationTime, long acceptTime,
                         double lastLatitude, double lastLongitude, boolean hasLeaveSourceLogged, boolean hasLeaveDestLogged,String taskcode,long destarrivetime,String isstart,String fence,String upload) {
        this(id, srcLatitude, srcLongitude, srcDistance, destLatitude, destLongitude, destDistance, stat,
                srcWarehouseId, destWarehouseId, lastLocationTime, acceptTime,taskcode,destarrivetime,isstart,fence,upload);
        this.lastLatitude =  lastLatitude == 0 ? Double.NaN : lastLatitude;
        this.lastLongitude = lastLongitude == 0 ? Double.NaN : lastLongitude;
        this.hasLeaveSourceLogged = hasLeaveSourceLogged;
        this.hasLeaveDestLogged = hasLeaveDestLogged;
    }
    /**
     * Reads the row that matches all three keys through OperateSQLite; what comes back when no row
     * matches is decided by selectTrackInfoBean.
     */
    public static TrackInfoBean restore(Context context, int id, int srcWarehouseId, int destWarehouseId) {
        OperateSQLite sql = new OperateSQLite(context);
        TrackInfoBean TrackInfoBean = sql.selectTrackInfoBean(id, srcWarehouseId, destWarehouseId);
        return TrackInfoBean;
    }

    /**
     * Writes the whole task through saveTrackInfoBean; tryRecordGps calls it at the end of every
     * call that does not throw.
     */
    public void save(Context context) {
        OperateSQLite sql = new OperateSQLite(context);
        sql.saveTrackInfoBean(this);
    }
    /**
     * 判断是否在始发网点范围内
     */
    private boolean isInSrc(double latitude, double longitude) {
        // The radius is scaled by 1000, so srcDistance 0.5 gives a threshold of 500; a point
        // exactly on the boundary counts as outside.
        return Utils.getDistance(latitude, longitude, srcLatitude, srcLongitude) < srcDistance * 1000;
    }

    /**
     * 判断是否在目的网点范围内
     */
    private boolean isInDest(double latitude, double longitude) {
        return Utils.getDistance(latitude, longitude, destLatitude, destLongitude) < destDistance * 1000;
    }

    /**
     * 根据地理位置修改任务状态
     */
    private void setTaskStatusByLocation(Location loc) {
        // A fix that reports no accuracy is still used; only a reported accuracy of 100 m or more
        // is skipped.
        if (loc.hasAccuracy() && loc.getAccuracy() >= 100) {
            // 精度太低的数据不做修改状态的处理
            return;
        }
        // Within each pair the status is recomputed from this fix alone, so it can switch back,
        // for example L returns to SA if the vehicle re-enters the source radius.
        switch (this.mTaskStatus) {
            case "SA":
            case "L":
                this.mTaskStatus = isInSrc(loc.getLatitude(), loc.getLongitude()) ? "SA" : "L";
                break;
            case "SD":
            case "I":
                this.mTaskStatus = isInDest(loc.getLatitude(), loc.getLongitude()) ? "SD" : "I";
                break;
            default:// do nothing
                break;
        }
    }

    /**
     * 根据指定的时间和地点构造一个的GPSBean。
     *
     * @return GPSBean
     */
    private GPSBean getTaskNode(Location loc) {
        String taskNodeType;
        try {
            // The status is updated before the node type is read, so the point carries the type
            // that matches the status after this fix.
            setTaskStatusByLocation(loc);
            taskNodeType = getTaskNodeTypeByTaskStatus();
            // The stored point is converted from GCJ-02, the coordinate system AMap locations use,
            // to WGS-84; the route search and fence checks keep the unconverted values.
            HashMap<String, Double> wgs84 = GPSTransform.GCJ02ToWGS84(loc.getLatitude(), loc.getLongitude());
            // The warehouse id follows the side of the task: the destination id once
            // typeIsDestination is true, the source id otherwise; the open-type argument is left
            // empty for a real fix.
            GPSBean bean = new GPSBean(id,wgs84.get("lat"), wgs84.get("lon"), Utils.getFormatDate(loc.getTime()),
                    taskNodeType, typeIsDestination() ? destWarehouseId : srcWarehouseId,"","");
            return bean;
        } catch (IllegalArgumentException e) {
        }
        return null;
    }

    /**
     * 构造一个不带坐标的GPSBean，并记录打开类型
     *
     * @return GPSBean
     */
    private GPSBean getTaskNode(String openType, long time) {
        try {
            String taskNodeType = getTaskNodeTypeByTaskStatus();
            // Latitude and longitude are 0 because there is no fix; openType carries the failure
            // type passed to tryRecordGpsFail.
            GPSBean bean = new GPSBean(id, 0, 0,Utils.getFormatDate(time), taskNodeType,
                    typeIsDestination() ? destWarehouseId : srcWarehouseId,openType,"");
            return bean;
        } catch (IllegalArgumentException e) {
        }
        return null;
    }

    /**
     * 判断现在是否需要记录该部分的gps GPS只在指定的在途节点记录
     * 比真正上传频率低5秒
     *
     * @return true则表示应该上传
     */
    private boolean shallRecordGps(long currentTime) {
        try {

            // Called here for its exception: if the lookup throws IllegalArgumentException, the
            // catch below makes the method return false.
            getTaskNodeTypeByTaskStatus();
            // The 5000 ms slack lets a slightly early fix count, e.g. with the 1800000 ms
            // destination pace a fix 1796000 ms after the last point is recorded.
            if (typeIsDestination()) {
                //目的地记录在途的gps
                return currentTime - lastLocationTime > destOnWayPace - 5000;
            }else {
                // This compares currentTime minus acceptTime, the same as shallRecordFail, so the
                // two methods pick the same pace for the same task and time.
                if (currentTime - acceptTime > 4 * 60 * 60 * 1000) {//超过四小时
                    // Four hours is 14400000 ms after acceptTime; past it the long source pace
                    // applies, so points need more than 1795000 ms between them by default.
                    return currentTime - lastLocationTime > srcOnWayPaceLong - 5000;
                }else {
                    return currentTime - lastLocationTime > srcOnWayPaceShort - 5000;
                }
            }
        } catch (IllegalArgumentException e) {
            //表明此任务已经被回传或其他原因而被鉴定为无效任务
        }
        return false;
    }
    /**
     * 判断在途上传间隔是否已超过规定频率再加5分钟
     *
     * @return true则表示已超时
     */
    private boolean shallRecordFail(long currentTime) {
        // Same branches as shallRecordGps, but five minutes are added instead of 5 s being
        // subtracted, so the short source pace gives 300000 + 300000 = 600000 ms before a gap
        // counts as overdue.
        try {
            getTaskNodeTypeByTaskStatus();
            if (typeIsDestination()) {
                return currentTime - lastLocationTime > destOnWayPace + 5 * 60 * 1000;
            }else {
                if (currentTime - acceptTime > 4 * 60 * 60 * 1000) {//超过四小时
                    return currentTime - lastLocationTime > srcOnWayPaceLong + 5 * 60 * 1000;
                }else{
                    return currentTime - lastLocationTime > srcOnWayPaceShort + 5 * 60 * 1000;
                }
            }
        } catch (IllegalArgumentException e) {
            //表明此任务已经被回传或其他原因而被鉴定为无效任务
        }
        return false;
    }
    /**
     * 返回最近一次记录的GPSBean，未记录时为null
     */
    public GPSBean needToChangeLogo() {
        return mGPSBean;
    }
    /**
     * Returns false only when the node type lookup throws; otherwise the task row is saved even
     * when no point was recorded, because the last position changes on every call.
     */
    public boolean tryRecordGps(Context context, Location loc) {
        this.mGPSBean = null;
        this.mContext = context;
        this.mLocation = loc;


            try {
                // The type is read before getTaskNode updates the status, so the route-search
                // choice below uses the status from before this fix.
                String taskNodeType = getTaskNodeTypeByTaskStatus();
                OperateSQLite sql = new OperateSQLite(context);
                // The last position is updated on every fix, including fixes too early to be
                // recorded as a point.
                this.lastLatitude = loc.getLatitude();
                this.lastLongitude = loc.getLongitude();
                if (shallRecordGps(loc.getTime())) {
                    this.mGPSBean=getTaskNode(loc);
                    this.lastLocationTime = loc.getTime();
                    // For node types D, ZI and DD the point is written in onDriveRouteSearched
                    // once the planned driving time is known, so nothing is saved here for them;
                    // other types are saved at once together with the task row.
                    if (taskNodeType.equals("D") || taskNodeType.equals("ZI") || taskNodeType.equals("DD")) {
                        // 先计算驾车到目的地的预计时间，结果在onDriveRouteSearched中保存
                        RouteSearch routeSearch = new RouteSearch(context);
                        routeSearch.setRouteSearchListener(this);
                        LatLonPoint mStartPoint=new LatLonPoint(loc.getLatitude(), loc.getLongitude());
                        LatLonPoint mEndPoint=new LatLonPoint(destLatitude, destLongitude);
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
                        // Drive route query with strategy 0 and no waypoints, avoided areas or
                        // avoided road, from the raw fix to the destination warehouse.
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,null, "");
                        // Both fields hold the same object here, so the callback can save it after
                        // the next tryRecordGps clears mGPSBean.
                        this.mRouteGPSBean = mGPSBean;
                        routeSearch.calculateDriveRouteAsyn(query);
                    }else {
                        sql.saveGps(mGPSBean);
                        sql.updateTrackInfoBean(this);
                    }
                    // Fence checks run only on fixes that pass the pace check, so reminders follow
                    // the recording interval.
                    outFence(loc);
                }
                save(context);
                return true;
            } catch (IllegalArgumentException e) {
                return false;
            }
    }

    public void outFence(Location location){
        // Fence checks run only while the task's upload value is "0"; any other value skips them.
        if(!getUpload().equals("0")){
            return;
        }
        OperateSQLite sqLite=new OperateSQLite(mContext);
        String id = "";
        id = id + getId();
        // Per-vehicle fence rows for this task id; when there are none, the task's own destination
        // radius is used in the else branch.
        List<LocBeanFence> list=sqLite.selectlocBeanFence(id);
        if(list!=null && list.size()>0){
            for(LocBeanFence locBeanFence:list){
               double distens=getDistence(locBeanFence.getDesLat(),locBeanFence.getDestLon(),location);
                if(TextUtils.isEmpty(distens+"")){
                    return;
                }
                // Each fence radius is in km and the distance in metres, so getDesDis 1.5 means
                // inside below 1500 m; being inside marks the row "1" unless this task's fence
                // value is already "1".
                if (distens < locBeanFence.getDesDis() * 1000) {
                    if(!getFence().equals("1")){
                        sqLite.updateLocbeanFence("1",locBeanFence.getTaskid(),locBeanFence.getVin());
                    }
                } else {
                    String id2="";
                    id2=id2+locBeanFence.getTaskid();
                    // The row is read again by task id and vehicle so the stored state decides; a
                    // missing row ends the whole check, leaving later rows unchecked on this fix.
                    LocBeanFence locBeanFence1=sqLite.selectlocBeanFence(id2,locBeanFence.getVin());
                    if(locBeanFence1==null){
                        return;
                    }
                    // Only a row marked "1" triggers the spoken reminder, and it is then set to
                    // "2", so leaving gives one reminder per vehicle instead of one per fix.
                    if(locBeanFence1.getFence().equals("1")){
                        MySyntherizer synthesizer = AppContext.getMySynthesizer();
                        if (synthesizer != null) {
                            synthesizer.speak("您还有未交车的商品车，请尽快点击交车！");
                        }
                        sqLite.updateLocbeanFence("2",locBeanFence.getTaskid(),locBeanFence.getVin());

                    }else if(locBeanFence.getFence().equals("0")){

                    }else if(locBeanFence.getFence().equals("2")){

                    }
                }
            }
        }else{
            // Task-level fallback: the destination point and destDistance form the fence, and the
            // state is kept in the task row through updateTrackInfoBeanFence.
            double distens=getDistence(getDestLatitude(),getDestLongitude(),location);
            if(TextUtils.isEmpty(distens+"")){
                return;
            }
            if (distens < getDestDistance() * 1000) {
                if(!getFence().equals("1")){
                    sqLite.updateTrackInfoBeanFence("1",getId());
                }
            } else {
                // Looked up by task code, so the stored fence value rather than this instance's
                // copy decides whether to remind.
                TrackInfoBean trackInfoBean=sqLite.selectTrackInfoBean(getTaskCode());
                if(trackInfoBean.getFence().equals("1")){
                    MySyntherizer synthesizer = AppContext.getMySynthesizer();
                    if (synthesizer != null) {
                        synthesizer.speak("您还有未交车的商品车，请尽快点击交车！");
                    }
                    // Moving the task to "2" after the reminder stops it from repeating on later
                    // fixes outside the radius.
                    sqLite.updateTrackInfoBeanFence("2",getId());
                }else if(trackInfoBean.getFence().equals("0")){

                }else if(trackInfoBean.getFence().equals("2")){

                }
            }
        }

    }
    /**
     * Straight-line distance in metres between the given point and the fix, from
     * AMapUtils.calculateLineDistance; a result of exactly 0.0 is returned as 0.
     */
    private double getDistence(double lat,double lon,Location location){
        LatLng loc=new LatLng(lat,lon);
        LatLng now=new LatLng(location.getLatitude(),location.getLongitude());
        double distens= AMapUtils.calculateLineDistance(loc,now);
        if(TextUtils.isEmpty(distens+"")){
            return 0;
        }
        if("0.0".equals(distens+"")){
            return 0;
        }
        return distens;
    }
    /**
     * 定位失败时记录一条不带坐标的gps及失败原因
     */
    public void tryRecordGpsFail(Context context, String type, String msg) {
        // There is no fix, so the device clock supplies the time used for the pace check and the
        // stored record.
        long time=System.currentTimeMillis();
        OperateSQLite sql = new OperateSQLite(context);
        if(time < initialTime){
            return;
        }
        // Same pace rule as real fixes, and both move lastLocationTime, so a failure and a fix are
        // not both recorded within one interval.
        if (shallRecordGps(time)) {
            sql.saveGps(getTaskNode(type, time));
            // The reason text is type followed directly by msg, e.g. type "A" and msg "timeout"
            // are stored as "Atimeout".
            sql.saveReason(new GpsReason(getId(),type+msg,Utils.getFormatDate(time)));
            // Advancing lastLocationTime makes the next fix wait a full pace after this failure
            // record.
            this.lastLocationTime = time;
            sql.updateTrackInfoBean(this);
        }
    }


    @Override
    public String toString() {
        // The latitude, longitude and distance shown are the source warehouse values.
        return "TrackInfoBean [id=" + id + ", latitude=" + srcLatitude + ", longitude=" + srcLongitude
                + ", stat=" + mTaskStatus + ", distance=" + srcDistance + ", src warehouse id ="
                + srcWarehouseId + ", lastLocationTime=" + lastLocationTime + ", acceptTime=" + acceptTime
                + ", taskcode=" + taskCode + "]";
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // time stays empty when the search returns no result or no paths; the point is still
        // saved, only without a planned arrival time.
        String time="";
        if (result != null) {
            if (result.getPaths().size() > 0) {
                // Only the first returned path's duration is used, stored as a string on the
                // point.
                time= String.valueOf(result.getPaths().get(0).getDuration());
            }
        }
        OperateSQLite operateSQLite=new OperateSQLite(mContext);
        // This uses the point kept in mRouteGPSBean when the route search was requested, so a
        // later fix clearing mGPSBean does not affect it.
        GPSBean routeBean = mRouteGPSBean;
        if (routeBean != null) {
            routeBean.setPlan_arrive_time(time);
            operateSQLite.saveGps(routeBean);
        }
        // For the deferred node types this is where the task row is written, matching the saveGps
        // and updateTrackInfoBean pair of the immediate branch.
        operateSQLite.updateTrackInfoBean(this);
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {

    }

    String msg;
    /**
     * Posts an ARRIVALWARNING command with the task number and receipt times through
     * HttpDatas.post, using UserProfile credentials encoded by BaseTools.ToBaseString. Local state
     * changes only when the response contains "dataType" and its status is "Y": the stored start
     * flag for this task code then flips, "2" to "1" and "1" to "2", and any other isstart value
     * leaves it as it is.
     */
    private void uploadInStore(String receiptType, String definedCompletionTime,String receiptTime,String receiptEndTime,String isstart) {
        try {
            String CMD = "ARRIVALWARNING";
            JSONObject obj = new JSONObject();
            obj.put("taskno",getTaskCode());
            obj.put("receiptType",receiptType);
            obj.put("DefinedCompletionTime",definedCompletionTime);
            obj.put("receiptTime",receiptTime);
            obj.put("receiptEndTime",receiptEndTime);
            String data = obj.toString();
            String id = BaseTools.ToBaseString(UserProfile.did);
            String pw = BaseTools.ToBaseString(UserProfile.dpw);

            String response = HttpDatas.post(id, pw, CMD, data,mContext);
            if (response != null){
                if(response.contains("dataType")){
                    JSONObject reobj=new JSONObject(response);
                    String status=reobj.getString("status");
                    if(status.equals("Y")){
                        OperateSQLite operateSQLite=new OperateSQLite(mContext);
                        if(isstart.equals("2")){
                            operateSQLite.updateStart("1",getTaskCode());
                        }else if(isstart.equals("1")){
                            operateSQLite.updateStart("2",getTaskCode());
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // JSON errors are printed and dropped, so the start flag keeps its old value.
            e.printStackTrace();
        }
    }
}
