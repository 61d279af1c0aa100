package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.lorromex.stransapp.bean.CarPlanRecode;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.LocBeanFence;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.bean.SonBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JobDetailActivity extends BaseActivityManager implements GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private long mDestArriveTime;   //预计到达时间
    private boolean isGrabOrder;
    private long mAccepterTime;
    private int mId;    //任务ID
    private OperateSQLite db;
    /**
     * This is static, so it is shared by every instance. It is reset to "" in onDestroy.
     */
    public static String wmsInstore = "";//wms仓库是否入库（W开头是入库成功）

    /**
     * A single instance per activity, reused across parses. Its parentList is cleared, not
     * replaced.
     */
    final TaskDetails mTaskInfo = new TaskDetails();

    private reflashBoadcastRecever reflashBoadcastRecever;
    private String tempertatrure;
    private String weather;
    private String isAnxious = "";

    GeocodeSearch mGeocodeSearch;
    RegeocodeQuery query;
    int childBeanPosition = 0;
    int thePosition = 0;

    private class reflashBoadcastRecever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only this exact action finishes the screen. It hands result code 101 back to the
            // caller that started it with startActivityForResult.
            if (action != null && action.equals("com.lorromex.stransapp.activity.JobDetailActivity")) {
                setResult(101, new Intent(JobDetailActivity.this, fragment1.class));
                finish();
            }
        }
    }

    private class TaskDetails {
        int Wid;
        String idCard;
        boolean isPreFag;
        int mBefore_Id;
        int mDestLagecy;
        String mDestName;
        String mDestSubName;
        String mDestWhName;
        double mDistance;
        int mIsmergency;
        double mLatitude;
        String mLoadStatus;
        double mLongitude;
        String mOrderProvince;
        int mQuantity;
        String mSrcCode;
        String mSrcName;
        String mStatus;
        int mSubLagesy;
        String mTaskCode;
        String mTransportation;
        String mType;
        String mWarningStatus;
        int mWid;
        String nameDesc;
        String sRemark;
        int taskId;
        int mCustomerId = 0;
        List<ParentBean> parentList = new ArrayList<>();

        TaskDetails() {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static wmsInstore and BaseTools.editMode are reset here, because static fields
        // outlive this screen and would leak into the next opened task.
        CameraNativeHelper.release();
        wmsInstore = "";
        BaseTools.editMode = false;
        unregisterReceiver(reflashBoadcastRecever);
    }


    /**
     * These extra keys must match those read in getIntentdata. "tempertatrue" is spelled the same
     * in both places.
     */
    public static void onShow(Activity con, int id, int requestCode, long destarrivetime, long accepterTime, boolean isGrabOrder, String tempertatrue, String weather, String isanxious) {
        Intent intent = new Intent(con, JobDetailActivity.class);
        intent.putExtra("ID", id);
        intent.putExtra("destarrivetime", destarrivetime);
        intent.putExtra("acceptertime", accepterTime);
        intent.putExtra("isGrabOrder", isGrabOrder);
        intent.putExtra("tempertatrue", tempertatrue);
        intent.putExtra("weather", weather);
        intent.putExtra("isanxious", isanxious);
        con.startActivityForResult(intent, requestCode);
    }

    /**
     * Missing extras fall back to 0 or false for the numbers and flags. The string extras become
     * null, which also overwrites the "" default of isAnxious.
     */
    public void getIntentdata() {
        this.mId = getIntent().getIntExtra("ID", 0);
        this.mDestArriveTime = getIntent().getLongExtra("destarrivetime", 0);
        this.mAccepterTime = getIntent().getLongExtra("acceptertime", 0);
        this.isGrabOrder = getIntent().getBooleanExtra("isGrabOrder", false);
        this.tempertatrure = getIntent().getStringExtra("tempertatrue");
        this.weather = getIntent().getStringExtra("weather");
        this.isAnxious = getIntent().getStringExtra("isanxious");
    }


    /**
     * Builds one ChildBean per vehicle in the "vins" array, in array order. Each starts with an
     * empty SonBean list, which requestVehicleQuality may fill in later.
     */
    private List<ChildBean> processVehicleList(JSONArray jsonArray, int customerid_function) throws JSONException {
        List<ChildBean> result = new ArrayList<>();
        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
            JSONObject jbs2 = jsonArray.getJSONObject(i1);
            String vmname = getJSONStringSafe(jbs2, "VMNAME");
            String purchaseraddress = getJSONStringSafe(jbs2, "PURCHASER_ADDRESS");
            String vcname = getJSONStringSafe(jbs2, "VCNAME");
            String phone = getJSONStringSafe(jbs2, "PURCHASER_PHONE");   //客户电话
            String customername = getJSONStringSafe(jbs2, "CUSTOMER_NAME"); //客户姓名
            String lsp_sign = getJSONStringSafe(jbs2, "LSP_SIGN");   //司机签名
            String vin = getJSONStringSafe(jbs2, "VIN");
            int unload = getJSONIntegerSafe(jbs2, "UNLOAD");
            String carstates = getJSONStringSafe(jbs2, "SHISTATUS");
            String ccode = getJSONStringSafe(jbs2, "CCODE");
            String arrtime = getJSONStringSafe(jbs2, "DESTARRIVETIME"); //预计到达时间
            String llefan = getJSONStringSafe(jbs2, "AWELEFANCE");   //经销商区域设置

            // AWELEFANCE arrives as a string and is parsed directly. An empty or non-numeric value
            // throws NumberFormatException, which passes through the JSONException clause and ends
            // the whole parse.
            double awelefance = Double.parseDouble(llefan);

            String awname = getJSONStringSafe(jbs2, "AWNAME");   //经销商
            double awlongitude = getJSONDoubleSafe(jbs2, "AWLONGITUDE");
            double awlatitude = getJSONDoubleSafe(jbs2, "AWLATITUDE");
            String isAnxious = getJSONStringSafe(jbs2, "isAnxious");
            String realarrivetime = getJSONStringSafe(jbs2, "REALARRIVEDTIME"); //实际到达时间
            String vehicleindestime = getJSONStringSafe(jbs2, "VEHICLEINDESTTIME");
            int outamount = getJSONIntegerSafe(jbs2, "OUTAMOUNT");
            String retailerid = getJSONStringSafe(jbs2, "RETAILERID"); //经销商编码
            int shiptaskid = getJSONIntegerSafe(jbs2, "SHIPTASKID");
            String delaystatus = getJSONStringSafe(jbs2, "DELAYSTATUS");
            final String carislast = getJSONStringSafe(jbs2, "ISLAST");
            int is_import = getJSONIntegerSafe(jbs2, "IS_IMPORT"); //运单标识 1代表进口车  空或0代表不是进口车
            String senderPhone = getJSONStringSafe(jbs2, "SENDER_PHONE");
            String senderAddres = getJSONStringSafe(jbs2, "SENDER_ADDRESS");
            String purchasername = getJSONStringSafe(jbs2, "PURCHASERNAME");  //订货单元名称
            String senderName = getJSONStringSafe(jbs2, "SENDERNAME");  //主机厂
            String EXTEACT_STATUS = getJSONStringSafe(jbs2, "EXTEACT_STATUS");//是否拔钥匙 1拔了 0未拔
            String vehiceleArea = getJSONStringSafe(jbs2, "VEHICLEAREA");  //区域名称
            String signstate = getJSONStringSafe(jbs2, "SIGN_STATE");//是否为异地运单 Y是异地
            String electronicHandover = getJSONStringSafe(jbs2, "ELECTRONIC_HANDOVER");

            ChildBean childBean;
            // Customers 1001 and 1285 use the constructor that takes the receiver latitude and
            // longitude from TLATITUDE/TLONGITUDE. Those doubles are turned into strings, so a
            // missing value still gives a non-empty string. Every other customer uses the
            // SIGN_STATE constructor, which takes no receiver coordinates.
            switch (customerid_function) {
                case 1001:
                case 1285:
                    // 这两个客户的收货经纬度随车辆数据下发
                    double customerLatitude1 = getJSONDoubleSafe(jbs2, "TLATITUDE");
                    double customerLongitude1 = getJSONDoubleSafe(jbs2, "TLONGITUDE");
                    childBean = new ChildBean(vehiceleArea, EXTEACT_STATUS, purchasername, senderName, lsp_sign, senderPhone, senderAddres,
                            customername, purchaseraddress, phone, unload, vcname, vmname, vin, false,
                            carstates, ccode, new ArrayList<SonBean>(), String.valueOf(customerLatitude1), String.valueOf(customerLongitude1)
                            , arrtime, awlongitude, awlatitude, awelefance, awname, realarrivetime, vehicleindestime, outamount, retailerid, delaystatus, shiptaskid
                            , carislast, isAnxious, is_import, electronicHandover);
                    break;
                default:
                    childBean = new ChildBean(signstate, vehiceleArea, EXTEACT_STATUS, purchasername, senderName, lsp_sign, senderPhone, senderAddres,
                            customername, purchaseraddress, phone, unload, vcname, vmname, vin, false,
                            carstates, ccode, new ArrayList<SonBean>(), arrtime, awlongitude, awlatitude, awelefance, awname, realarrivetime
                            , vehicleindestime, outamount, retailerid, shiptaskid, carislast, isAnxious, is_import, electronicHandover);
                    break;
            }

            result.add(childBean);
        }

        return result;
    }


    /**
     * Parses the task JSON held as a string under "resData" into the shared mTaskInfo and returns
     * that same instance. It also updates the local track status and the per-vehicle fence rows as
     * side effects. This must run after db and mGeocodeSearch are set, because both are used here.
     */
    private TaskDetails processJobDetails(JSONObject results) throws JSONException {
        String resData = results.getString("resData");
        JSONObject son = new JSONObject(resData);
        mTaskInfo.Wid = getJSONIntegerSafe(son, "WID");
        mTaskInfo.mBefore_Id = getJSONIntegerSafe(son, "BEFORE_ID");
        mTaskInfo.mLatitude = getJSONDoubleSafe(son, "WLATITUDE");
        mTaskInfo.mLongitude = getJSONDoubleSafe(son, "WLONGITUDE");
        mTaskInfo.mDistance = getJSONDoubleSafe(son, "WELE_FANCE");
        mTaskInfo.taskId = getJSONIntegerSafe(son, "ID");

        mTaskInfo.mTaskCode = getJSONStringSafe(son, "TASKCODE");
        mTaskInfo.idCard = getJSONStringSafe(son, "IDCARD");
        mTaskInfo.nameDesc = getJSONStringSafe(son, "NAMEDESC");
        mTaskInfo.mQuantity = getJSONIntegerSafe(son, "QUANTITY");
        mTaskInfo.mStatus = getJSONStringSafe(son, "STATUS");
        mTaskInfo.mSrcName = getJSONStringSafe(son, "SRCNAME");
        mTaskInfo.mSrcCode = getJSONStringSafe(son, "SRCCODE");
        mTaskInfo.mDestName = getJSONStringSafe(son, "DESTNAME");
        mTaskInfo.mWid = getJSONIntegerSafe(son, "WID");
        mTaskInfo.mType = getJSONStringSafe(son, "TYPE");

        mTaskInfo.mDestLagecy = getJSONIntegerSafe(son, "DESTLEGACY");
        mTaskInfo.mSubLagesy = getJSONIntegerSafe(son, "SUBLEGACY");
        mTaskInfo.mDestSubName = getJSONStringSafe(son, "destSubName");
        mTaskInfo.mIsmergency = getJSONIntegerSafe(son, "IS_EMERGENCY");


        mTaskInfo.mTransportation = getJSONStringSafe(son, "TRANSPORTATION");
        mTaskInfo.sRemark = getJSONStringSafe(son, "REMARK");
        mTaskInfo.mWarningStatus = getJSONStringSafe(son, "DELAYSTATUS");
        mTaskInfo.mDestWhName = getJSONStringSafe(son, "DESTWHNAME");
        mTaskInfo.mOrderProvince = getJSONStringSafe(son, "orderProvince");
        mTaskInfo.isPreFag = getJSONBooleanSafe(son, "isPreFag");
        mTaskInfo.mLoadStatus = getJSONStringSafe(son, "LOADSTATUS");//装车状态


        String subwares = getJSONStringSafe(son, "subs");

        JSONArray array = new JSONArray(subwares);
        //解析与之对应的运单
        mTaskInfo.parentList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jbs = array.getJSONObject(i);

            //客户ID
            mTaskInfo.mCustomerId = getJSONIntegerSafe(jbs, "CUSTOMERID");
            long arriveTime = getJSONLongSafe(jbs, "ARRIVE_TIME");//任务开始时间
            String name = getJSONStringSafe(jbs, "NAME");//任务的名字（几件）
            int subwhid = getJSONIntegerSafe(jbs, "SUBWHID");//任务开始点id
            String isLast = getJSONStringSafe(jbs, "ISLAST");//任务结束点标识
            double latitude = getJSONDoubleSafe(jbs, "LATITUDE");//任务的开始点纬度
            double longitude = getJSONDoubleSafe(jbs, "LONGITUDE");//任务的开始点经度
            double distance = getJSONDoubleSafe(jbs, "ELE_FANCE");//电子围栏
            String status = getJSONStringSafe(jbs, "STATUS");
            String wcode = getJSONStringSafe(jbs, "WCODE");
            int owid = getJSONIntegerSafe(jbs, "OWID");
            int legacy = getJSONIntegerSafe(jbs, "LEGACY");
            String tslIsCheck = getJSONStringSafe(jbs, "tslIsCheck");
            JSONArray jsonArray = new JSONArray(getJSONStringSafe(jbs, "vins"));


            List<ChildBean> listItems = processVehicleList(jsonArray, mTaskInfo.mCustomerId);

            ParentBean pb = new ParentBean(arriveTime, name, listItems, wcode, mTaskInfo.taskId, status,
                    distance, latitude, longitude, subwhid, owid, legacy, isLast, tslIsCheck);
            mTaskInfo.parentList.add(pb);
        }

        //更新任务状态和具体的经纬度信息
        db.updateTrackInfoStatus(mTaskInfo.taskId, mTaskInfo.mStatus, mTaskInfo.parentList.get(0).getLatitude(), mTaskInfo.parentList.get(0).getLongitude(), mTaskInfo.parentList.get(0).getDistance(),
                mTaskInfo.mLatitude, mTaskInfo.mLongitude, mTaskInfo.mDistance);


        // Fences are handled only for the vehicles of the first sub-warehouse. Vehicles under
        // later entries of parentList are not touched here.
        List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();

        if (listItems == null || listItems.size() <= 0) {
            return mTaskInfo;
        }


        for (int i = 0; i < listItems.size(); i++) {
            ChildBean c = listItems.get(i);

            // Vehicles without a retailer code are skipped, so no fence is written or deleted for
            // them.
            if (c.getRetailid() == null || TextUtils.isEmpty(c.getRetailid())) {
                continue;
            }

            //在途中没有地址的时候避免抛出异常的处理，查询到地址即可
            if (c.getCarstate() != null && !c.getCarstate().equals("Z")
                    && (c.getCustemeridlac() == null || c.getCustemeridlon() == null || TextUtils.isEmpty(c.getCustemeridlac()) || TextUtils.isEmpty(c.getCustemeridlon()))) {
                childBeanPosition = i;
                GeocodeQuery query = new GeocodeQuery(c.getPurchaseraddress(), "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
                mGeocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
                break;
            }
            if (c.getCarstate() != null && c.getCarstate().equals("Z")) {//当车进行签收后，删除掉该车的电子围栏信息
                // A child whose state is "Z" has its fence row deleted. Every other child reaching
                // this point has non-empty coordinates, because the check above breaks out first.
                // The coordinates still go through Double.parseDouble, so non-numeric text throws
                // NumberFormatException.
                db.deleteLocBeanFen(mTaskInfo.taskId, c.getVin());
            } else {
                LocBeanFence locBeanFence = new LocBeanFence(mTaskInfo.taskId, c.getVin()
                        , Double.parseDouble(c.getCustemeridlac()), Double.parseDouble(c.getCustemeridlon())
                        , c.getAwelfance(), mTaskInfo.mStatus, (int) System.currentTimeMillis(), mTaskInfo.mTaskCode,
                        "0", c.getRetailid());
                db.updateLocbeanFence(locBeanFence);
            }
        }
        return mTaskInfo;
    }

    //检查上限是否可以进行接单
    private void checkUpperLimit() {
        // The request runs on the IO scheduler, and the result is handled on the main thread,
        // because the handler speaks and shows a dialog.
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "CHECKUPPERLIMIT";
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, JobDetailActivity.this.mContext);
                    JSONObject results = new JSONObject(strings);
                    // Only a "Y" status emits a value. A JSONException is printed and the
                    // subscriber gets neither onNext nor onError, so nothing is shown to the user.
                    if (results.getString("status").equals("Y")) {
                        subscriber.onNext(results);
                    } else {
                        subscriber.onError(new Exception(results.getString("msg")));

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }).subscribeOn(Schedulers.io())// 指定 subscribe() 发生在 IO 线程
                .observeOn(AndroidSchedulers.mainThread())// 指定 Subscriber 的回调发生在主线程
                .subscribe(new Action1<Object>() {

                    @Override
                    public void call(Object o) {
                        JSONObject results;
                        try {
                            results = new JSONObject(o.toString());
                            results.getString("status");
                            String msg = results.getString("resData");

                            // A resData of "0" shows and speaks the fixed confirmation text. Any
                            // other value is treated as the message to show and speak. Both
                            // branches use thePosition and the current parentList.
                            if ("0".equals(msg)) {
                                AppContext.getMySynthesizer().speak("确认收车");
                                Utils.Shake(JobDetailActivity.this.mContext);
                                String TigMsg = "确认收车";
                                showtig(TigMsg, "2", thePosition, mTaskInfo.parentList);

                            } else {
                                AppContext.getMySynthesizer().speak(msg);
                                Utils.Shake(JobDetailActivity.this.mContext);
                                showtig(msg, "2", thePosition, mTaskInfo.parentList);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Runs the HTTP call on the calling thread. It fills each vehicle's SonBean list in place and
     * returns the same object it was given. A status other than "Y" or a JSON error leaves the
     * vehicles unchanged.
     */
    private TaskDetails requestVehicleQuality(TaskDetails taskDetails) {
        String Cmd = "getqualitynew";
        JSONObject pare = new JSONObject();
        try {
            pare.put("taskId", mId + "");
            String params = pare.toString();
            String names = BaseTools.ToBaseString(UserProfile.did);
            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
            String strings = HttpDatas.post(names, pwds, Cmd, params, JobDetailActivity.this.mContext);
            JSONObject results = new JSONObject(strings);
            if (results.getString("status").equals("Y")) {

                String msg = results.getString("resData");
                JSONArray array = new JSONArray(msg);

                HashMap<String, CarPlanRecode> plan = new HashMap<>();

                for (int i = 0; i < array.length(); i++) {

                    JSONObject jbs = array.getJSONObject(i);
                    String vin = jbs.getString("VIN");
                    String wcode = jbs.getString("WCODE");
                    String subwares = jbs.getString("subWares");


                    List<SonBean> mListSoList = new ArrayList<>();

                    // Only strings longer than "[]" are parsed, so an empty array leaves the
                    // vehicle with an empty SonBean list.
                    if (subwares.length() > 2) {
                        JSONArray array1 = new JSONArray(subwares);
                        for (int i1 = 0; i1 < array1.length(); i1++) {
                            JSONObject jbs2 = array1.getJSONObject(i1);
                            String type = jbs2.getString("TYPE");
                            String relTime = jbs2.getString("REL_TIME");
                            SonBean sonBean = new SonBean(type, relTime);
                            mListSoList.add(sonBean);
                        }
                    }
                    CarPlanRecode recode = new CarPlanRecode(vin, wcode, mListSoList);

                    // Records are keyed by VIN, so a VIN that appears twice keeps only the later
                    // record.
                    plan.put(vin, recode);
                }

                //按车架号匹配，开始遍历添加进去
                for (ParentBean pb : taskDetails.parentList) {
                    List<ChildBean> temps = pb.getListItems();
                    for (ChildBean cb : temps) {
                        CarPlanRecode pl = plan.get(cb.getVin());
                        if (pl != null) {
                            cb.setSonlist(pl.getmListSoList());
                        }
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return taskDetails;
    }


}
