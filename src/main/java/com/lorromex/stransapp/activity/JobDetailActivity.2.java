package com.lorromex.stransapp.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.Parent2Adapter;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.LocBeanFence;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 任务详情
 *
 */
public class JobDetailActivity extends BaseActivityManager implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * 任务流水号
     */
    private int mId;
    private TextView mTaskNo;// 任务单号
    private ImageView mIsMergency;
    private Button mStatButton, mGetJob, mCancelJob;
    private TextView mAccount, mBeginLoc, mEndLoc, tvRemark;// 车辆数量(台)，起始地点 ，目的地
    private TextView mWarningType, mIvGrab, tvDestWhStart, tvDestWhEnd;//提醒类型，是否抢单
    private TextView tvIsHighAway;
    private ListView mListView;
    private Parent2Adapter mParent2Adapter;
    ActionBarView mActionBarView;
    Button moveButton;

    boolean isSetOut = true;
    LinearLayout mRelativeLayout;

    private boolean isToRefresh = false;//是否刷新我的任务列表

    /**
     * 任务所有数据
     **/
    final TaskDetails mTaskInfo = new TaskDetails();

    int childBeanPosition = 0;
    private int screenWidth;
    private int screenHeight;
    private boolean clickormove = true;
    private boolean isGrabOrder;//true 是抢单，false不是抢单
    private String mBaseCity = "";
    private String mCity = "";
    String setCarMessge = "";
    private OperateSQLite db;
    public boolean isCurrentLocation;
    GeocodeSearch mGeocodeSearch;
    RegeocodeQuery query;
    AMapLocation mAMapLocation;

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // 1000 表示查询成功
        if (geocodeResult != null && rCode == 1000) {
            List<GeocodeAddress> geocodeAddressLists = geocodeResult.getGeocodeAddressList();
            if (geocodeAddressLists != null && geocodeAddressLists.size() > 0) {
                LatLonPoint latLonPoint = geocodeAddressLists.get(0).getLatLonPoint();
                //添加围栏信息
                ChildBean c = mTaskInfo.parentList.get(0).getListItems().get(childBeanPosition);
                // The fence record carries the geocoded point of the first address found, and it
                // is bound to the vehicle at childBeanPosition in the first parent group only;
                // that index must be set before the forward geocode is issued.
                LocBeanFence locBeanFence = new LocBeanFence(mTaskInfo.taskId, c.getVin(), latLonPoint.getLatitude(), latLonPoint.getLongitude(),
                        c.getAwelfance(), mTaskInfo.mStatus, (int) System.currentTimeMillis(), mTaskInfo.mTaskCode, "0", c.getRetailid());
                db.updateLocbeanFence(locBeanFence);
            }
        }
    }

    private boolean needLSP = false;

    /**
     * Called once it is known whether the device is inside the target city. With isSetOut the
     * position is sent as a departure; otherwise an in-city position is reported as a store
     * arrival and an out-of-city one opens the manual arrival screen.
     */
    public void whetherInCity(boolean isin, AMapLocation aMapLocation) {
        if (isSetOut) {
            SetOutCar(0, String.valueOf(aMapLocation.getLatitude()), String.valueOf(aMapLocation.getLongitude()), isin, setCarMessge);
        } else {
            if (isin) {
                double distance = Utils.getDistance(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                        mTaskInfo.mLatitude, mTaskInfo.mLongitude);
                // Distance to the task's destination coordinates is formatted to three decimals,
                // e.g. 1.23456 becomes "1.235". The mock-provider flag is passed on so the arrival
                // can be marked as coming from a simulated location.
                StoreArrive(0, false, String.format(Locale.getDefault(), "%.3f", distance), aMapLocation.getLatitude(),
                        aMapLocation.getLongitude(), "0", aMapLocation.isFromMockProvider());
            } else {
                // The progress dialog opened before locating is closed here because the flow
                // leaves for another screen instead of finishing a submission.
                dismissDialog();
                JobArriveActivity.onShowArrive("2", this, mTaskInfo.mTaskCode, mTaskInfo.mStatus,
                        "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId,
                        String.format(Locale.getDefault(), "%f", aMapLocation.getLatitude()),
                        String.format(Locale.getDefault(), "%f", aMapLocation.getLongitude()), mBaseCity, mCity);
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseTools.getUserInfo(mContext);
        db = new OperateSQLite(getApplicationContext());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initView();
        initAccessToken();
        // The task id and related data come from the launching intent, so the geocoder and the
        // detail query below depend on initView having run first.
        getIntentdata();
        getResources();
        mGeocodeSearch = new GeocodeSearch(mContext);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        // The progress dialog stays open until the detail query finishes; findFinishwhtiList is
        // expected to dismiss it.
        disPlayProgress("请稍后...");
        findFinishwhtiList();
        // The receiver listens on this activity's own action name; any sender using that action
        // closes this screen with result code 101.
        reflashBoadcastRecever = new reflashBoadcastRecever();
        IntentFilter filter = new IntentFilter("com.lorromex.stransapp.activity.JobDetailActivity");
        registerReceiver(reflashBoadcastRecever, filter);
    }

    private class reflashBoadcastRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.lorromex.stransapp.activity.JobDetailActivity")) {
                // Result code 101 tells the caller the task changed elsewhere, unlike 100, which
                // the back button returns together with the refresh flag.
                setResult(101, new Intent(JobDetailActivity.this, fragment1.class));
                finish();
            }
        }
    }

    private reflashBoadcastRecever reflashBoadcastRecever;

    @Override
    protected int getLayoutId() {
        return R.layout.job_detail;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        initActionBarView("任务详情");
        mActionBarView = findViewById(R.id.title);
        mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {

            @Override
            public void onClick(View button) {
                // The isresh extra lets the task list decide whether to reload, based on whether
                // anything was changed on this screen.
                Intent data = new Intent(mContext, fragment1.class);
                data.putExtra("isresh", isToRefresh);
                setResult(100, data);
                finish();
            }
        });
        mRelativeLayout = findViewById(R.id.theAllLinea);
        mRelativeLayout.setVisibility(View.GONE);
        View layoutHeader = findViewById(R.id.public_heand);
        tvDestWhStart = (TextView) layoutHeader.findViewById(R.id.dest_wh_dbeginloc);
        tvDestWhEnd = (TextView) layoutHeader.findViewById(R.id.dest_wh_dendloc);
        mTaskNo = (TextView) layoutHeader.findViewById(R.id.dtaskcode);
        mAccount = (TextView) layoutHeader.findViewById(R.id.dcaracount);
        mBeginLoc = (TextView) layoutHeader.findViewById(R.id.dbeginloc);
        mEndLoc = (TextView) layoutHeader.findViewById(R.id.dendloc);
        mStatButton = (Button) layoutHeader.findViewById(R.id.dtypebtns);
        mIsMergency = (ImageView) layoutHeader.findViewById(R.id.ismergnecy);
        mIvGrab = (TextView) layoutHeader.findViewById(R.id.public_heand_isgrap);
        mWarningType = (TextView) findViewById(R.id.detail_warning_type);
        tvIsHighAway = (TextView) findViewById(R.id.public_heand_ishigh_away);
        mListView = (ListView) findViewById(R.id.listview);
        mGetJob = (Button) findViewById(R.id.dgetjob);
        mGetJob.setOnClickListener(this);
        mCancelJob = (Button) findViewById(R.id.dcanceljob);
        mCancelJob.setOnClickListener(this);
        moveButton = findViewById(R.id.movebutton);
        moveButton.setOnTouchListener(touchListener);
        moveButton.setOnClickListener(this);
        tvRemark = (TextView) findViewById(R.id.detaild_remark);
    }

    @Override
    public void onClick(View v) {
        // Taps that arrive too quickly after the previous one are dropped so that a submission
        // cannot be started twice.
        if (Utils.isFastDoubleClick()) {

            return;
        }

        switch (v.getId()) {
            case R.id.dcanceljob:
                if (mTaskInfo.mStatus.equals("W")) {
                    JobDetailRefuseActivity.onShow(this, mTaskInfo.mTaskCode, mStatButton.getText().toString(),
                            "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId,
                            mTaskInfo.mType, mTaskInfo.mTaskCode, false);
                } else if (mTaskInfo.mStatus.equals("I") || mTaskInfo.mStatus.equals("SD")) {
                    List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();
                    for (ChildBean cb : listItems) {
                        // Only vehicles in state S are checked. Which arrival field counts depends
                        // on mDestLagecy: 0 uses the real arrival time and 1 uses the
                        // in-destination time. A vehicle with no outbound quantity blocks the
                        // transfer only when mSubLagesy is nonzero.
                        if (cb.getCarstate().equals("S")) {
                            if (cb.getRealarrivetime().length() > 0 && mTaskInfo.mDestLagecy == 0) {
                                Utils.Toast(mContext, "该调度任务中已有车辆由管理人员在后台系统上传了到达时间或者已在WMS扫描入库，不能申请转运");
                                return;
                            } else if (cb.getVehicleindesttime().length() > 0 && mTaskInfo.mDestLagecy == 1) {
                                Utils.Toast(mContext, "该调度任务中已有车辆由管理人员在后台系统上传了到达时间或者已在WMS扫描入库，不能申请转运");
                                return;
                            } else if (cb.getOutamount() == 0 && mTaskInfo.mSubLagesy != 0) {
                                Utils.Toast(mContext, "该调度任务中还有车辆未出库，不能申请转运");
                                return;
                            }
                        }
                    }
                    List<ChildBean> data = new ArrayList<>();

                    for (int i = 0; i < mTaskInfo.parentList.size(); i++) {
                        for (ChildBean db : mTaskInfo.parentList.get(i).getListItems()) {
                            // The child lists are cleared on the shared beans themselves before
                            // they are handed to the transfer screen, so this screen's adapter
                            // data loses them as well.
                            db.setSonlist(null);
                            data.add(db);
                        }
                    }
                    JobTransFerActivity.onShow(this, data, "" + mId, 10, mTaskInfo.mTaskCode);
                } else {
                    // In other states this button only leaves edit mode; it has no effect when
                    // edit mode is already off.
                    if (BaseTools.editMode) {
                        BaseTools.editMode = false;
                        mCancelJob.setVisibility(View.GONE);
                        mGetJob.setVisibility(View.GONE);
                        mParent2Adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.dgetjob:
                // WD together with a grab order shows the grab popup. ACCEPTLIST or
                // waiting-dispatch with load status FT opens the refuse screen in its accept mode,
                // where the last argument is true.
                if (mTaskInfo.mStatus.equals("WD") && isGrabOrder) {
                    showDetailPop();
                } else if ((mTaskInfo.mStatus.equals(TaskStatus.ACCEPTLIST.getValue()) || mTaskInfo.mStatus.equals(TaskStatus.WETINGDISPAtCH.getValue())) && mTaskInfo.mLoadStatus.equals("FT")) {
                    JobDetailRefuseActivity.onShow(this, mTaskInfo.mTaskCode, mStatButton.getText().toString(),
                            "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId,
                            mTaskInfo.mType, mTaskInfo.mTaskCode, true);
                } else if (mTaskInfo.mStatus.equals("W")) {
                    if (gpsIsOpen()) {
                        // Customers 1526 and 1650 go through their own sorting screens before
                        // acceptance and skip the location-based accept entirely.
                        if (mTaskInfo.mCustomerId == 1526) {
                            toGetTSLSortingData();
                            return;
                        } else if (mTaskInfo.mCustomerId == 1650) {
                            toGetRAUTOSortingData();
                            return;
                        }
                        disPlayProgress("正在提交...");
                        new LocationUtil(mContext, new AMapLocationListener() {

                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {

                                // A fix counts as valid only with error code 0 and nonzero
                                // latitude and longitude. Otherwise the error is shown, but the
                                // job is still accepted with empty coordinates.
                                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0)) {
                                    // The AMap fix is in GCJ-02 and is converted to WGS-84 before
                                    // being sent. The keys "lon" and "lat" come from GPSTransform.
                                    HashMap<String, Double> msg = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                    // Operator precedence makes each test `value + ("".length() >
                                    // 2)`, i.e. string concatenation, so the condition never
                                    // checks the coordinate length; as written this branch always
                                    // receives the converted coordinates.
                                    if (msg.get("lon") + "".length() > 2 && msg.get("lat") + "".length() > 2)
                                        AcceptJob(msg.get("lon") + "", msg.get("lat") + "");
                                    else {
                                        AcceptJob("", "");
                                    }
                                } else {
                                    dismissDialog();
                                    toToastMapErrorcode(mContext, aMapLocation);
                                    AcceptJob("", "");
                                }

                            }
                        });
                        // Returning here skips enableGps; location and acceptance then continue
                        // asynchronously.
                        return;
                    } else
                        enableGps();

                } else if (mTaskInfo.mStatus.equals("F")) {
                    JobArriveActivity.onShow("3", this, mTaskInfo.mTaskCode, mTaskInfo.mStatus,
                            "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId, null, null);
                } else if (BaseTools.editMode && mTaskInfo.mStatus.equals("SF")) {
                    checkUpperLimit();
                } else if (mTaskInfo.mStatus.equals("I") || mTaskInfo.mStatus.equals("SD") || mTaskInfo.mStatus.equals("T")) {
                    if (gpsIsOpen()) {
                        if (mTaskInfo.mCustomerId == 1526) {
                            TSLSortingActivity.onShow(this, "D", mTaskInfo.taskId, null);
                            return;
                        }
                        disPlayProgress("正在提交...");

                        new LocationUtil(mContext, new AMapLocationListener() {

                            @Override
                            public void onLocationChanged(final AMapLocation aMapLocation) {

                                if (aMapLocation != null && aMapLocation.getErrorCode() == 0
                                        && (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0)) {
                                    mAMapLocation = aMapLocation;
                                    isSetOut = false;
                                    isCurrentLocation = true;
                                    LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                    query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                                    mGeocodeSearch.getFromLocationAsyn(query);
                                } else {
                                    // 定位失败时重新定位一次
                                    new LocationUtil(mContext, new AMapLocationListener() {
                                        @Override
                                        public void onLocationChanged(final AMapLocation aMapLocation) {
                                            mAMapLocation= aMapLocation;
                                            isSetOut = false;
                                            isCurrentLocation = true;
                                            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                            query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                                            mGeocodeSearch.getFromLocationAsyn(query);

                                        }
                                    });
                                }

                            }
                        });
                    } else {
                        enableGps();
                    }
                } else if (mTaskInfo.mStatus.equals("AF")) {
                    if (BaseTools.editMode) {
                        // With needLSP, only unchecked vehicles that are not in a terminal or
                        // transfer state and are not yet unloaded are collected as a
                        // comma-separated list of VINs. Without it, the whole task is delivered.
                        if (needLSP) {
                            StringBuffer INFO = new StringBuffer();
                            List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();
                            for (ChildBean cb : listItems) {
                                if (!cb.isIscheck()) {
                                    switch (cb.getCarstate()) {
                                        case "Z":
                                        case "C":
                                        case "CT":
                                        case "T":
                                        case "L":
                                            break;
                                        default:
                                            if (cb.getUnload() == 0) {
                                                INFO.append(cb.getVin());
                                                INFO.append(",");
                                            }
                                    }
                                }
                            }
                            // More than six characters is taken to mean at least one VIN plus its
                            // trailing comma. The last comma is then cut off.
                            if (INFO.length() > 6) {
                                String vins = INFO.substring(0, INFO.length() - 1);
                                ajustSubMitcar(vins);
                            } else {
                                Toast.makeText(mContext, "请勾选要交的车", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            disPlayProgress("交车中...");
                            commitCar(mTaskInfo.taskId);
                        }

                    } else {
                        // The first press outside edit mode only rebuilds the list in selectable
                        // mode. The actual submission happens on a later press, once edit mode is
                        // on.
                        mGetJob.setText("确认交车");
                        mParent2Adapter = new Parent2Adapter(mTaskInfo.mStatus, mContext,
                                mTaskInfo.parentList, onClickListener, onArriveClickListener, onCollectionCarListener, onSetOutListener,
                                mTaskInfo.mType, "1", mTaskInfo.mTaskCode, mTaskInfo.mDestSubName, mTaskInfo.mCustomerId, mTaskInfo.mDestWhName, mTaskInfo.mOrderProvince);
                        mListView.setAdapter(mParent2Adapter);
                        mParent2Adapter.setNendLSP(needLSP);
                    }
                } else if (mTaskInfo.mStatus.equals("VE")) {
                    List<ChildBean> list = mTaskInfo.parentList.get(0).getListItems();
                    StringBuilder shiptaskid = new StringBuilder();
                    for (ChildBean cb : list) {
                        // Only unchecked vehicles in state VE are collected. Their shiptask ids
                        // are joined with commas and the trailing comma is removed, e.g. "12,15,"
                        // becomes "12,15".
                        if (!cb.isIscheck()) {
                            if (cb.getCarstate().equals("VE")) {
                                shiptaskid.append(cb.getShiptaskid());
                                shiptaskid.append(",");
                            }
                        }
                    }
                    if (shiptaskid.length() == 0) {
                        Toast.makeText(mContext, "至少勾选一辆车才能评价", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    StringBuilder shiptaskid1 = new StringBuilder();
                    shiptaskid1.append(shiptaskid.substring(0, shiptaskid.length() - 1));
                    EvaluationActivity.onShow(this, String.valueOf(mTaskInfo.taskId), shiptaskid1.toString() , mTaskInfo.mDestName);
                }
                break;
            case R.id.movebutton:
                // clickormove is false after a drag, so moving the floating button does not also
                // open the map.
                if (clickormove) {
                    OnWayMapActivity.onShow(mContext, String.valueOf(mId));
                }
                break;
        }
    }

    /**
     * Only the GPS provider is checked; network location alone counts as off.
     */
    public boolean gpsIsOpen() {
        mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mgr != null) {
            return mgr
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return false;
        }
    }

    private LocationManager mgr;

    public void enableGps() {
        mgr = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr != null) {
            if (!mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Opens the system location settings only when GPS is off; the result for request
                // code 0 is not otherwise marked here.
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0);
            }
        }

    }

}
