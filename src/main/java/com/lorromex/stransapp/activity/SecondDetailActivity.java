/*
 * Shows one transport task and moves it through its statuses. Each button press sends one command
 * to the server and then reloads the task. GetJobDetail fetches the task on an IO thread and
 * processJobDetails fills the single shared mTaskInfo; the main thread then binds the views and
 * picks either a plain VIN list or a per-store RecyclerView. Departure and arrival take a location
 * fix, then reverse-geocode the target point; that callback compares city codes and, guided by
 * isSetOut, calls SetOutCar or StoreArrive or opens JobArriveActivity. Delivery runs getStore,
 * then subCar's fence check, then SubmitCar, while scanned VINs return through onActivityResult.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.ScanAdapter;
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.bean.ScanVinBean;
import com.lorromex.stransapp.bean.SecondParentBean;
import com.lorromex.stransapp.bean.SubmitStoreBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.VinRuleBean;
import com.lorromex.stransapp.bean.VinsBean;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.recyclerview.HotelEntityAdapter;
import com.lorromex.stransapp.service.GaodeService;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.InputPopupwindow;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 干线业务详情
 */
public class SecondDetailActivity extends BaseActivityManager
        implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Task id read from the launching intent by getIntentdata; it is sent as "taskId" by every
     * command except getStore and toAdd, which take the id as a parameter. It stays 0 when the
     * extra is missing.
     */
    private int mId;
    /**
     * 是否刷新列表
     */
    private boolean isToRefresh = false;
    /**
     * Title bar whose right button is reset on every reload and only gets the scan action while
     * the task shows "验车中".
     */
    ActionBarView mActionBarView;
    private TextView mTaskCode;
    private TextView mCarAcount;
    private TextView mStarLoc;
    private TextView mEndLoc;
    private TextView mSecondState;//干线车辆规格
    private TextView mSecondStart;//收车仓库名
    private TextView mCustemer;
    private TextView tv_RoadNumber;//运行点
    private TextView mPlanTime;
    private Button mTaskState;
    private ListView mListView;
    private RecyclerView mRecycleview;
    private ScanAdapter mScanAdapter;
    private Button mAccepterButton;
    private Button mRefuseButton;
    private Button mSecondLongButton;
    private HotelEntityAdapter recyvlerViewAdapter;
    private List<SubmitStoreBean> submitStoreBeanList;//用于提交多个位置信息判断
    /**
     * The one TaskDetails instance shared by every method: processJobDetails overwrites its fields
     * and lists in place on each reload, so any view or adapter holding its lists sees the new
     * data only after being rebound in GetJobDetail.
     */
    final TaskDetails mTaskInfo = new TaskDetails();
    /**
     * Created in onCreate with this activity as listener, so each getFromLocationAsyn call ends in
     * onRegeocodeSearched.
     */
    GeocodeSearch mGeocodeSearch;
    RegeocodeQuery query;
    /**
     * Last good location fix, stored by sendCarNow, arrive and subCar just before the
     * reverse-geocode so onRegeocodeSearched can compare it with the geocoded target.
     */
    AMapLocation mAMapLocation;
    /**
     * Tells onRegeocodeSearched which flow started the geocode: true sends departure through
     * SetOutCar, false handles arrival at the destination. sendCarNow and the departure buttons
     * set it true; the in-transit button and arrive set it false.
     */
    boolean isSetOut = true;//判断是否是发车状况还是到达子站
    /**
     * City name of the geocoded target point, copied from every geocode result that has an
     * address, whatever its result code; sent as "baseCity" on destination arrival.
     */
    private String mBaseCity = "";
    /**
     * City of the current fix, set only in the arrival branch of onRegeocodeSearched and sent as
     * "city" by StoreArrive.
     */
    private String mCity = "";
    /**
     * Departure remark typed in the popup from showPopEdit; it stays empty until one is entered,
     * and the geocode path of sendCarNow always reads this field rather than its own parameter.
     */
    private String setCarMessge = "";
    /**
     * Filled by getVinRule; only the first entry's rule list is used to check the first three
     * characters of a scanned VIN, and an empty list lets every 17-character VIN through.
     */
    private List<VinRuleBean> mVinRuleList = new ArrayList<>();//请求vin规则获取的数据
    /**
     * Stays true until getVinRule succeeds, so the rules are requested after the first successful
     * load and again after later loads while the rule request keeps failing.
     */
    private boolean isFirstComin = true;//用于判断是否是首次加载

    @Override
    protected int getLayoutId() {
        return R.layout.second_detail;
    }

    /**
     * 逆向地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
            // mBaseCity is taken from any result with an address, before the result code is
            // checked, so a non-1000 result can still supply the base city.
            mBaseCity = regeocodeResult.getRegeocodeAddress().getCity();
        }
        if (i == 1000 && regeocodeResult != null && mAMapLocation != null) {
            // Being "inside" means the current fix and the geocoded target share a city code; for
            // departure the target is the first pickup point, for arrival it is the task
            // destination.
            boolean isin = mAMapLocation.getCityCode().equals(regeocodeResult.getRegeocodeAddress().getCityCode());
            // The converted position comes back as a map with "lat" and "lon" keys; those values
            // are what the server receives, while the raw fix is still used below.
            HashMap<String, Double> delta = GPSTransform.GCJ02ToWGS84(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
            if (isSetOut) {
                // Departure always reports stop index 0, so the warehouse id of the first parent
                // entry goes out, and the remark is the field setCarMessge.
                SetOutCar(0, String.valueOf(delta.get("lat")), String.valueOf(delta.get("lon")), isin, setCarMessge);
            } else {
                mCity = mAMapLocation.getCity();
                if (isin) {//判断是否在电子围栏内
                    // Distance from the converted position to the task's destination coordinates,
                    // formatted to three decimals and sent as the remark of a non-source arrival;
                    // the raw fix coordinates go with it.
                    double distance = Utils.getDistance(delta.get("lat"), delta.get("lon"), mTaskInfo.mLatitude, mTaskInfo.mLongitude);
                    StoreArrive(0, false, String.format(Locale.getDefault(), "%.3f", distance), mAMapLocation.getLatitude(), mAMapLocation.getLongitude(), "0");
                } else {
                    // Outside the city the arrival is left to JobArriveActivity with the converted
                    // coordinates and both city names, so the progress dialog is closed first.
                    dismissDialog();
                    JobArriveActivity.onShowArrive("2", SecondDetailActivity.this,
                            mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName,
                            mTaskInfo.mDestName, "" + mId
                            , String.format(Locale.getDefault(), "%f", delta.get("lat")),
                            String.format(Locale.getDefault(), "%f", delta.get("lon")),
                            mBaseCity, mCity, true);
                }
            }

        } else {
            if (isSetOut) {
                // Without a usable geocode result, departure is still sent, with empty coordinates
                // and isIn "1".
                SetOutCar(0, "", "", false, setCarMessge);
            } else {
                dismissDialog();
                // Without a usable geocode result, arrival uses the raw fix coordinates formatted
                // with "%f", so it needs mAMapLocation set by arrive before the search started.
                JobArriveActivity.onShowArrive("2", SecondDetailActivity.this,
                        mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity,
                        mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId,
                        String.format(Locale.getDefault(), "%f", mAMapLocation.getLatitude()),
                        String.format(Locale.getDefault(), "%f", mAMapLocation.getLongitude()),
                        mBaseCity,
                        mCity, true);
            }
        }
    }

    /**
     * 地理编码
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before the first reload, since GetJobDetail binds into them.
        initView();
        // mId must be read before GetJobDetail, which sends it as "taskId".
        getIntentdata();
        mGeocodeSearch = new GeocodeSearch(mContext);
        // The listener is set before any flow can start a reverse-geocode, since all results
        // arrive only through this callback.
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        disPlayProgress("请稍后...");
        GetJobDetail();
    }

    @Override
    public void initView() {
        initActionBarView("任务详情");

        mActionBarView = (ActionBarView) findViewById(R.id.title);
        // Back from the title bar returns result code 100 with "isresh" set to isToRefresh so the
        // caller knows whether to reload; the intent only carries that extra back and is not
        // started.
        mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                Intent intent = new Intent(mContext, fragment1.class);
                intent.putExtra("isresh", isToRefresh);
                setResult(100, intent);
                finish();
            }
        });
        mTaskCode = (TextView) findViewById(R.id.second_taskcode);
        mTaskState = (Button) findViewById(R.id.second_type);
        mCarAcount = (TextView) findViewById(R.id.second_acount_car);
        mStarLoc = (TextView) findViewById(R.id.second_start);
        mEndLoc = (TextView) findViewById(R.id.second_end);
        mSecondStart = (TextView) findViewById(R.id.second_it_loc);
        mSecondState = (TextView) findViewById(R.id.second_it_type);

        mCustemer = (TextView) findViewById(R.id.second_custemer);
        mPlanTime = (TextView) findViewById(R.id.second_time);
        mListView = (ListView) findViewById(R.id.second_list);
        mAccepterButton = (Button) findViewById(R.id.second_accepter);
        // One listener, onClick, serves all three bottom buttons and switches on the view id.
        mAccepterButton.setOnClickListener(this);
        mRefuseButton = (Button) findViewById(R.id.second_refuse);
        mRefuseButton.setOnClickListener(this);
        mSecondLongButton = (Button) findViewById(R.id.second_long_button);//底部确认按钮
        mSecondLongButton.setOnClickListener(this);

        mRecycleview = (RecyclerView) findViewById(R.id.recyclerview);

        tv_RoadNumber = (TextView) findViewById(R.id.second_roadnumber);
    }

    //监听实现接口
    @Override
    public void onClick(View v) {
        // Taps that Utils.isFastDoubleClick rejects are dropped, which keeps one command from
        // being sent twice by a double tap.
        if (Utils.isFastDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            //接车
            case R.id.second_accepter:
                // The accept button only acts while the task status equals SHIPARRIVE; in other
                // statuses it does nothing here.
                if (mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())) {//注意：如果是已装卸状态,现在是验车中
                    StringBuilder vinInfo = new StringBuilder();
                    //先过滤掉已经中提交过的车（状态为已处理的车不处理）重要
                    if (mTaskInfo.mVinList.size() == 0) {
                        Toast.makeText(mContext, "请先点击右上角扫码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // VINs in state "CL" are skipped; the others are joined with commas, for
                    // example A, B(CL), C gives "A,C," before the trailing comma is removed.
                    for (ScanVinBean s : mTaskInfo.mVinList) {
                        if (!s.getState().equals("CL")) {
                            vinInfo.append(s.getVin()).append(",");
                        }
                    }

                    disPlayProgress("请稍后...");
                    if (vinInfo.length() > 0) {
                        // Drops the trailing comma so toScan receives "A,C" rather than "A,C,".
                        vinInfo = new StringBuilder(vinInfo.substring(0, vinInfo.length() - 1));
                        toScan(vinInfo.toString());
                    } else {
                        dismissDialog();
                        Toast.makeText(mContext, "无商品车可收", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.second_long_button:
                // The long bottom button takes its action from the current status string, in
                // order: accept, arrive at source, scan check, depart, arrive at destination,
                // deliver, or show the finished view.
                if (mTaskInfo.mStatus.equals(TaskStatus.WAITINGTAKE.getValue())) {//接收任务
                    AcceptJob();
                } else if (mTaskInfo.mStatus.equals(TaskStatus.ACCEPTLIST.getValue())) {//到达起点
                    srcArrive();
                } else if (mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())) {//验车==扫描vin车辆 状态变为  已处理

                    if (mTaskInfo.mVinList.size() == 0) {
                        Toast.makeText(mContext, "请先点击右上角扫码", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //去重操作
                    List<String> list = new ArrayList<>();
                    for (ScanVinBean s : mTaskInfo.mVinList) {
                        if (!s.getState().equals("CL")) {
                            list.add(s.getVin());
                        }
                    }
                    String checkVin = getCheckRepeatVin(list);
                    disPlayProgress("请稍后...");
                    if (checkVin.length() > 0) {
                        toScan(checkVin);
                    } else {
                        dismissDialog();
                        Toast.makeText(mContext, "请先点击右上角按钮去扫码!", Toast.LENGTH_SHORT).show();
                    }
                } else if (mTaskInfo.mStatus.equals(TaskStatus.TRUCKLOADING.getValue())) {//车辆已装卸，发车的状态
                    isSetOut = true;
                    // Received cars are counted as scanned VINs plus store entries. With a plan of
                    // 5, 3 VINs and 2 stores give 5 and departure starts at once; a count of 0 is
                    // refused; anything else asks for confirmation and a remark first.
                    if (mTaskInfo.mVinList.size() + mTaskInfo.mTaskMapOlList.size() == mTaskInfo.mQuantity) {//如果实收车=计划车  就直接传 行车备注单号
                        sendCarNow(setCarMessge);
                    } else {
                        if (mTaskInfo.mVinList.size() + mTaskInfo.mTaskMapOlList.size() == 0) {
                            Toast.makeText(mContext, "至少收一辆车才能出发", Toast.LENGTH_SHORT).show();
                        } else {
                            //弹窗提示
                            showPopText("当前任务有商品车未收车,是否出发");
                        }
                    }

                } else if (mTaskInfo.mStatus.equals(TaskStatus.INTRANSIT.getValue())) {//在途====>到达
                    disPlayProgress("正在提交...");
                    // isSetOut is cleared before arrive so the geocode callback takes the arrival
                    // branch.
                    isSetOut = false;
                    arrive();
                } else if (mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue())) {//到达==》完成
                    // Delivery needs at least one VIN in the list; an empty list returns without
                    // showing anything.
                    if (mTaskInfo.mVinList.size() == 0) {
                        return;
                    }
                    disPlayProgress("请稍后...");
                    StringBuilder scanvin = new StringBuilder();
                    for (int o = 0; o < mTaskInfo.mVinList.size(); o++) {
                        // VINs in state "Z" are left out and the rest are joined with a trailing
                        // comma, then getStore runs as single-store delivery (isSdSub false, pos
                        // 0).
                        if (!mTaskInfo.mVinList.get(o).getState().equals("Z")) {
                            scanvin.append(mTaskInfo.mVinList.get(o).getVin()).append(",");
                        }
                    }
                    getStore(mTaskInfo.taskId, false, 0, scanvin.toString());

                } else if (mTaskInfo.mStatus.equals(TaskStatus.FINISH.getValue())) {//已完成
                    JobArriveActivity.onShow("3", SecondDetailActivity.this,
                            mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity
                            , mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId, null, null);
                }
                break;
            case R.id.second_notscan_button: {
                if (mTaskInfo.mVinList.size() == 0) {
                    return;
                }
                disPlayProgress("请稍后...");
                StringBuilder scanvin = new StringBuilder();
                for (int o = 0; o < mTaskInfo.mVinList.size(); o++) {
                    if (!mTaskInfo.mVinList.get(o).getState().equals("Z")) {
                        scanvin.append(mTaskInfo.mVinList.get(o).getVin()).append(",");
                    }
                }
                // Same VIN string as the delivery branch above, but getStore runs with isSdSub
                // true at store 0, which subCar honours only when the warehouse list comes back
                // empty.
                getStore(mTaskInfo.taskId, true, 0, scanvin.toString());
                break;
            }
            case R.id.second_refuse://部分出发待
                // Same departure check as the long button's loading branch, reachable from the
                // second bottom button.
                isSetOut = true;
                if (mTaskInfo.mVinList.size() + mTaskInfo.mTaskMapOlList.size() == mTaskInfo.mQuantity) {//如果实收车=计划车  就直接传 行车备注单号
                    sendCarNow(setCarMessge);
                } else {
                    if (mTaskInfo.mVinList.size() + mTaskInfo.mTaskMapOlList.size() == 0) {
                        Toast.makeText(mContext, "至少收一辆车才能出发", Toast.LENGTH_SHORT).show();
                    } else {
                        //弹窗提示
                        showPopText("当前任务有商品车未收车,是否出发");
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 去重操作
     *
     * @param list vin列表
     * @return 以逗号拼接的vin
     */
    public String getCheckRepeatVin(List<String> list) {
        // Works on the given list in place: it is cleared and refilled from a HashSet, so
        // ["A","B","A"] becomes two entries and the result is "A,B," in set order with a trailing
        // comma. A null list or an empty list gives "".
        StringBuilder vin = new StringBuilder();
        if (list == null) {
            return "";
        }
        HashSet<String> set = new HashSet<>(list);
        //去掉重复的vin
        list.clear();
        list.addAll(set);

        for (String s : list) {
            vin.append(s).append(",");
        }
        return vin.toString();
    }

    /**
     * 显示popup编辑
     */
    public void showPopEdit() {
        // The popup is anchored to the second_edit_detail view; an empty message is ignored, any
        // other is kept in setCarMessge and departure is sent with it.
        PopupwindowHelper.getPopupwindowHelper(mContext).imputCarnumber(mContext,
                findViewById(R.id.second_edit_detail), new InputPopupwindow.onMsgButtonClickListener() {
                    @Override
                    public void onClick(View button, String message) {
                        if (message.length() > 0) {
                            setCarMessge = message;
                            sendCarNow(setCarMessge);
                        }
                    }
                });
    }

    public void showPopText(final String msg) {
        // Confirming the prompt moves on to the remark popup; the other button does nothing, so
        // departure is cancelled.
        PopupwindowHelper.getPopupwindowHelper(mContext).showti(mContext,
                findViewById(R.id.second_edit_detail), new PromptPopupwindow.ButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        showPopEdit();
                    }
                }, new PromptPopupwindow.LeftButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                    }
                }, msg);
    }

    @Override
    protected void onResume() {
        // A reload happens only after a command set isToRefresh; the scan button clears it before
        // opening the scanner, so coming back from scanning does not reload and replace the
        // locally scanned VIN list. isToRefresh is not cleared here, so later resumes reload
        // again.
        if (isToRefresh) {
            ActiviisRuning = true;
            disPlayProgress("请稍后...");
            GetJobDetail();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取任务详情数据
     */
    public void GetJobDetail() {
        // The request runs on an IO thread and builds mTaskInfo there; the map step then binds
        // views on the main thread, and onNext may chain getVinRule.
        Observable.create(new Observable.OnSubscribe<TaskDetails>() {
            @Override
            public void call(Subscriber<? super TaskDetails> subscriber) {
                String command = "taskdetailbydestwh";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", Integer.toString(mId));
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String password = BaseTools.ToBaseString(UserProfile.dpw);
                    // The account id and password from UserProfile are encoded by
                    // BaseTools.ToBaseString and posted with the command name and JSON parameters.
                    String strings = HttpDatas.post(names, password, command, params, mContext);
                    JSONObject results = new JSONObject(strings);
                    if (results.getString("status").equals("Y")) {
                        // Only status "Y" reaches processJobDetails; any other status becomes an
                        // error carrying the server's "msg", and any exception is reported as
                        // "程序异常".
                        subscriber.onNext(processJobDetails(results));
                    } else {
                        subscriber.onError(new Exception(results.getString("msg")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    subscriber.onError(new Exception("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<TaskDetails, TaskDetails>() {
                    @Override
                    public TaskDetails call(TaskDetails taskDetails) {
                        //加入RecyclerView显示方式
                        if (mTaskInfo.mTaskMapOlList == null ||
                                "".equals(mTaskInfo.mTaskMapOlList.toString()) ||
                                mTaskInfo.mTaskMapOlList.size() <= 0) {
                            mRecycleview.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            // A new ScanAdapter is made on every reload because processJobDetails
                            // replaces mVinList with a new list, and an old adapter would keep
                            // showing the previous one.
                            mScanAdapter = new ScanAdapter(mTaskInfo.mVinList, mContext, ondeleteListenr);
                            mListView.setAdapter(mScanAdapter);
                        } else {
                            mRecycleview.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                            recyvlerViewAdapter = new HotelEntityAdapter(mContext);
                            mRecycleview.setAdapter(recyvlerViewAdapter);
                            recyvlerViewAdapter.setData(mTaskInfo.mTaskMapOlList, mTaskInfo.mVinList, mTaskInfo.mStatus, onSubmitCarListener);
                            mRecycleview.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }

                        mTaskCode.setText(mTaskInfo.mTaskCode);
                        // The status string is turned into a display label that picks the visible
                        // bottom buttons and the title text, and that gates the scan button.
                        final String tasktype = BaseTools.CarTypeAndButton(taskDetails.mStatus);
                        //获取底部按钮
                        BaseTools.ShowButtonByType(mSecondLongButton, mAccepterButton, mRefuseButton, tasktype, mTaskInfo.mTaskMapOlList);
                        //初始化右上角按钮
                        mActionBarView.setRightButton("", R.color.phase_actionbar, null);
                        if (tasktype.equals("验车中")) {
                            mActionBarView.setRightButton("扫码", R.color.phase_actionbar, new ActionBarView.OnRightButtonClickListener() {
                                @Override
                                public void onClick(View button) {
                                    isToRefresh = false;
                                    Intent intent2 = new Intent(mContext, BarcodeActivity.class);
                                    intent2.putExtra("index", 0);
                                    intent2.putExtra("flag", "2");
                                    // Request code 2 brings the scanned text back to
                                    // onActivityResult, which checks and adds it to mVinList.
                                    startActivityForResult(intent2, 2);
                                }
                            });
                        }
                        mCarAcount.setText(String.valueOf(mTaskInfo.mQuantity));
                        tv_RoadNumber.setText(mTaskInfo.mDriveWay);
                        mTaskState.setText(tasktype);
                        mStarLoc.setText(mTaskInfo.mSrcName);
                        mEndLoc.setText(mTaskInfo.mDestName);

                        // The car type, warehouse name and planned time all come from the first
                        // parent entry, so the response must hold at least one entry in "subs".
                        String carType = BaseTools.getCarType(mTaskInfo.parentList.get(0).getTypes());
                        mSecondState.setText(carType);

                        mSecondStart.setText(mTaskInfo.parentList.get(0).getName());
                        mCustemer.setText(mTaskInfo.mCustomerName);
                        // ARRIVE_TIME is passed to BaseTools.getDateFromSeconds after going
                        // through a string and back to Long.
                        String dateFromSeconds = BaseTools.getDateFromSeconds(Long.valueOf(mTaskInfo.parentList.get(0).getArrivetime()));
                        mPlanTime.setText(dateFromSeconds);
                        dismissDialog();
                        return taskDetails;
                    }
                })
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskDetails>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        onPostResultError(e);
                    }

                    @Override
                    public void onNext(TaskDetails taskDetails) {
                        dismissDialog();
                        // The VIN rules depend on the customer id, which only exists after the
                        // first successful load.
                        if (isFirstComin) {
                            getVinRule(String.valueOf(mTaskInfo.mCustomerId));
                        }
                    }
                });
    }

    private TaskDetails processJobDetails(JSONObject results) throws JSONException {

        // resData arrives as a JSON string inside the response and is parsed again as an object.
        String resData = results.getString("resData");
        JSONObject son = new JSONObject(resData);
        mTaskInfo.taskId = getJSONIntegerSafe(son, "ID");
        mTaskInfo.mTaskCode = getJSONStringSafe(son, "TASKCODE");
        mTaskInfo.mBefore_Id = getJSONIntegerSafe(son, "BEFORE_ID");
        mTaskInfo.mDriveWay = getJSONStringSafe(son, "DRIVEWAY");
        mTaskInfo.mType = getJSONStringSafe(son, "TYPE");
        mTaskInfo.mStatus = getJSONStringSafe(son, "STATUS");
        mTaskInfo.mSrcName = getJSONStringSafe(son, "SRCNAME");
        mTaskInfo.mDestName = getJSONStringSafe(son, "DESTNAME");
        mTaskInfo.mCustomerName = getJSONStringSafe(son, "CUSTOMERNAME");
        mTaskInfo.mCustomerId = getJSONIntegerSafe(son, "CUSTOMERID");
        mTaskInfo.mLatitude = getJSONDoubleSafe(son, "WLATITUDE");
        mTaskInfo.mLongitude = getJSONDoubleSafe(son, "WLONGITUDE");
        mTaskInfo.mDistance = getJSONDoubleSafe(son, "WELE_FANCE");
        // WID is read twice: here with getInt, which throws JSONException when the key is missing,
        // and below into mWid with the tolerant helper.
        mTaskInfo.Wid = son.getInt("WID");
        mTaskInfo.mSubLagesy = getJSONIntegerSafe(son, "SUBLEGACY");

        mTaskInfo.mDestLagecy = getJSONIntegerSafe(son, "DESTLEGACY");
        mTaskInfo.mQuantity = getJSONIntegerSafe(son, "QUANTITY");
        mTaskInfo.mWid = getJSONIntegerSafe(son, "WID");

        String notVINS = getJSONStringSafe(son, "notVINS");
        // The VIN list is rebuilt on every load, so VINs scanned locally and not yet submitted are
        // lost when the details reload. It is built apart and then put in place, so the list the
        // shown adapter reads never changes on this thread.
        List<ScanVinBean> vinList = new ArrayList<>();
        // A length of at most 2 (for example "[]" or an empty string) means no VINs, so the array
        // is not parsed and the list stays empty.
        if (notVINS.length() > 2) {
            JSONArray jsonArray = new JSONArray(notVINS);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonOb = jsonArray.getJSONObject(i);
                String state = getJSONStringSafe(jsonOb, "SCANSTATUS");
                String vin = getJSONStringSafe(jsonOb, "VIN");
                ScanVinBean scanVinBean = new ScanVinBean(vin, state);
                vinList.add(scanVinBean);
            }
        }
        mTaskInfo.mVinList = vinList;
        String taskMapOlList = getJSONStringSafe(son, "taskMapOlList");//多店
        // The store list is only replaced when the response has a non-empty "taskMapOlList"
        // string; otherwise the list from the previous load is kept.
        if (taskMapOlList.length() > 0) {
            mTaskInfo.mTaskMapOlList = getTaskMapOlList(taskMapOlList);//重新赋值加载数据
        }
        //===获取卸车点和目的地信息
        String subwares = son.getString("subs");
        JSONArray array = new JSONArray(subwares);
        // The parent entries are cleared and rebuilt in response order; the other methods read
        // index 0 as the pickup point.
        mTaskInfo.parentList.clear();
        for (int index = 0; index < array.length(); index++) {
            JSONObject parentObject = array.getJSONObject(index);
            long arriveTime = parentObject.getLong("ARRIVE_TIME");
            String name = getJSONStringSafe(parentObject, "NAME");
            int subWarehouseId = getJSONIntegerSafe(parentObject, "SUBWHID");
            String isLast = getJSONStringSafe(parentObject, "ISLAST");
            double latitude = getJSONDoubleSafe(parentObject, "LATITUDE");
            double longitude = getJSONDoubleSafe(parentObject, "LONGITUDE");
            double distance = getJSONDoubleSafe(parentObject, "ELE_FANCE");
            String types = getJSONStringSafe(parentObject, "STATUS");
            String wcode = getJSONStringSafe(parentObject, "WCODE");

            int owid = getJSONIntegerSafe(parentObject, "OWID");
            int legacy = getJSONIntegerSafe(parentObject, "LEGACY");

            ParentBean pb = new ParentBean(arriveTime, name, null, wcode, mTaskInfo.taskId, types, distance, latitude, longitude,
                    subWarehouseId, owid, legacy, isLast, "");
            mTaskInfo.parentList.add(pb);
        }

        /*同步车辆信息表*/
        OperateSQLite op = new OperateSQLite(getApplicationContext());
        // The local record for the task is updated with the new status, the first parent's
        // coordinates and fence, and the task's destination coordinates and fence.
        op.updateTrackInfoStatus(mTaskInfo.taskId, mTaskInfo.mStatus,
                mTaskInfo.parentList.get(0).getLatitude(), mTaskInfo.parentList.get(0).getLongitude(),
                mTaskInfo.parentList.get(0).getDistance(), mTaskInfo.mLatitude, mTaskInfo.mLongitude,
                mTaskInfo.mDistance);
        return mTaskInfo;
    }


    /**
     * 接单操作
     */
    public void AcceptJob() {
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String msg = "";
                //开启gps定位获取经纬度
                AMapLocation aMapLocation = GaodeService.getLocationOnceSync(mContext);
                HashMap<String, Double> delta = null;
                if (aMapLocation != null) {
                    delta = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                }
                String command = "accepttaskbyinfo2";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("type", mTaskInfo.mType);
                    if (delta != null) {//要给后台传真实位置
                        pare.put("lontude", String.valueOf(delta.get("lon")));
                    }
                    if (delta != null) {
                        pare.put("lattude", String.valueOf(delta.get("lat")));
                    }
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {

                        String resData = getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        String nullTime = jsonObject.getString("nullTime");
                        // When resData's "nullTime" is "N", the server message is spoken together
                        // with a warning built from the first parent's arrival time and the source
                        // name, and the phone vibrates.
                        if (nullTime.equals("N")) {
                            msg = jsonObject.getString("Msg");
                            String time = Utils.ConvertString(mTaskInfo.parentList.get(0).getArrivetime());
                            AppContext.getMySynthesizer().speak(msg + "，" + ChString.ScrollingView_StartedArriveWarning(time, mTaskInfo.mSrcName));
                            Utils.Shake(mContext);//震动一下手机
                        }
                        isToRefresh = true;
                        // The task reload is started from inside this worker before the message is
                        // emitted; the progress dialog is closed by the reload.
                        GetJobDetail();
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {//处理正常结果
                        // An empty message means nothing to announce, so no toast is shown.
                        if (o.toString().length() > 0) {
                            Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 到达装货地点
     */
    public void srcArrive() {
        disPlayProgress("请稍后...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                dismissDialog();
                // Only a fix with error code 0 is measured against the pickup fence; any other fix
                // falls through to manual confirmation.
                if (amapLocation != null && amapLocation.getErrorCode() == 0) {

                    HashMap<String, Double> delta = GPSTransform.GCJ02ToWGS84(amapLocation.getLatitude(), amapLocation.getLongitude());

                    double distance = Utils.getDistance(delta.get("lat"), delta.get("lon"),
                            mTaskInfo.parentList.get(0).getLatitude(), mTaskInfo.parentList.get(0).getLongitude());
                    // The first parent's fence value is scaled by 1000 before the comparison; with
                    // a fence of 0.5 and a distance of 320 the check 500 >= 320 passes, and
                    // "0.320" is sent.
                    if (mTaskInfo.parentList.get(0).getDistance() * 1000 >= distance) {
                        //在取车点电子围栏内，正常到达
                        String distanceString = String.format(Locale.getDefault(), "%.3f", distance / 1000);
                        StoreArrive(mTaskInfo.parentList.get(0).getWhid(), true, distanceString,
                                delta.get("lat"), delta.get("lon"), "0");
                    } else {
                        //取车点电子围栏外，提交原因，‘到达确认’弹窗
                        dismissDialog();
                        // Outside the fence the arrival is handed to JobArriveActivity with the
                        // measured distance and the pickup point's coordinates and fence, so the
                        // reason can be entered there.
                        JobArriveActivity.onShow("1", SecondDetailActivity.this, mTaskInfo.mTaskCode
                                , mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName
                                , "" + mId, "" + mTaskInfo.parentList.get(0).getWhid(),
                                delta.get("lat") == null ? "" : Double.toString(delta.get("lat")),
                                delta.get("lon") == null ? "" : Double.toString(delta.get("lon")), mTaskInfo.mType,
                                String.valueOf(distance), "" + mTaskInfo.parentList.get(0).getLongitude(),
                                "" + mTaskInfo.parentList.get(0).getLatitude(), "" + mTaskInfo.parentList.get(0).getDistance());
                    }
                } else {
                    //未拿到经纬度坐标，弹出‘到达’确认弹窗，由用户决定电子围栏内/外， 任务到达
                    dismissDialog();
                    if (amapLocation == null) {
                        throw new AssertionError();
                    }
                    Toast.makeText(mContext, "未拿到经纬度信息 错误代码" + amapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
                    // With no usable fix, JobArriveActivity gets empty coordinates and distance
                    // "0", so the user decides whether the arrival was inside the fence.
                    JobArriveActivity.onShow("1", SecondDetailActivity.this, mTaskInfo.mTaskCode
                            , mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName
                            , "" + mId, "" + mTaskInfo.parentList.get(0).getWhid(), "", "", mTaskInfo.mType,
                            String.valueOf(0), "" + mTaskInfo.parentList.get(0).getLongitude(),
                            "" + mTaskInfo.parentList.get(0).getLatitude(), "" + mTaskInfo.parentList.get(0).getDistance());
                }
            }
        });

    }

    /**
     * isSrc TRUE为起点到达，false为中点到达
     */
    public void StoreArrive(final int whid, final boolean isSrc, final String distance,
                            final double latitude, final double longitude, final String isin) {
        // Callers show the progress dialog before this runs; it is closed by the reload that
        // follows success or by onPostResultError on failure.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String msg = "";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", isin);
                    pare.put("lontude", String.valueOf(longitude));
                    pare.put("lattude", String.valueOf(latitude));
                    String Cmd;
                    // Source arrival sends the warehouse id, the trimmed distance and the pickup
                    // point's coordinates and fence; destination arrival sends the distance string
                    // as remark plus both city names.
                    if (isSrc) {//起点到达    TRUE为起点到达，false为中点到达
                        Cmd = "arrivebaseinfo2";
                        pare.put("whId", String.valueOf(whid));
                        pare.put("remark", "");
                        String mdis;
                        if (distance != null) {
                            // Keeps two digits after the point without rounding: "0.320" has its
                            // point at index 1, so substring(0, 4) gives "0.32".
                            mdis = distance.substring(0, distance.indexOf(".") + 3);
                        } else {
                            mdis = "";
                        }
                        pare.put("distance", mdis);
                        pare.put("basisLongitude", String.valueOf(mTaskInfo.parentList.get(0).getLongitude()));
                        pare.put("basisLatitude", String.valueOf(mTaskInfo.parentList.get(0).getLatitude()));
                        pare.put("eleFance", String.valueOf(mTaskInfo.parentList.get(0).getDistance()));
                    } else {
                        Cmd = "destwharrivebycityinfobyol";
                        pare.put("remark", distance);
                        pare.put("baseCity", mBaseCity);
                        pare.put("city", mCity);
                    }
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject results = new JSONObject(strings);
                    if (getJSONStringSafe(results, "status").equals("Y")) {
                        if (isSrc) {
                            String resData = getJSONStringSafe(results, "resData");
                            JSONObject jsonObject = new JSONObject(resData);
                            String nullTime = getJSONStringSafe(jsonObject, "nullTime");
                            if (nullTime.equals("N")) {
                                msg = jsonObject.getString("Msg");
                            }
                        } else {

                            // A destination arrival is only sent from the in-city branch, so
                            // success always reports the inside-fence message.
                            msg = "已到达，电子围栏内";

                        }
                        // Any successful arrival marks the caller for a refresh and reloads the
                        // task, so the status and buttons move on.
                        isToRefresh = true;
                        GetJobDetail();
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(results.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {//处理正常结果
                        if (o.toString().length() > 0) {
                            Utils.Toast(mContext, o.toString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    /***
     * 发车
     */
    public void sendCarNow(final String remark) {
        disPlayProgress("正在提交...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                // 获取定位结果
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 &&
                        aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                    mAMapLocation = aMapLocation;
                    isSetOut = true;
                    // The reverse-geocode target is the first parent point, so "inside" in the
                    // callback means the driver is in the pickup city.
                    LatLonPoint latLonPoint = new LatLonPoint(mTaskInfo.parentList.get(0).getLatitude(),
                            mTaskInfo.parentList.get(0).getLongitude());
                    query = new RegeocodeQuery(latLonPoint, 2000, GeocodeSearch.AMAP);
                    mGeocodeSearch.getFromLocationAsyn(query);//进行逆地理编码获取获取发车的城市
                } else {
                    dismissDialog();
                    if (aMapLocation == null) {
                        throw new AssertionError();
                    }
                    Toast.makeText(mContext, "未拿到经纬度信息 错误代码" + aMapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
                    // Without a fix, departure is still sent at once with empty coordinates,
                    // outside the fence, and with this method's remark argument.
                    SetOutCar(0, "", "", false, remark);
                }
            }
        });
    }

    /**
     * @param pos 父条数
     */
    public void SetOutCar(final int pos, final String latdegr, final String lontude, final boolean isSameCity, final String remark) {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String command = "portiondepartbyol";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    // isIn is "0" when the cities match and "1" otherwise, the opposite of the
                    // boolean's true/false order.
                    pare.put("isIn", isSameCity ? "0" : "1");
                    pare.put("lontude", lontude);
                    pare.put("lattude", latdegr);
                    // pos picks the parent entry whose warehouse id goes out; every caller in this
                    // class passes 0.
                    pare.put("whId", String.valueOf(mTaskInfo.parentList.get(pos).getWhid()));
                    pare.put("remarkDeparture", remark);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        // Success sets the refresh flag and reloads; the boolean passed on only
                        // chooses which fence toast follows "出发成功".
                        isToRefresh = true;
                        GetJobDetail();
                        subscriber.onNext(isSameCity);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {//处理正常结果
                        Toast.makeText(mContext, "出发成功", Toast.LENGTH_SHORT).show();
                        if (isSameCity) {
                            Utils.Toast(mContext, "电子围栏内");
                        } else {
                            Utils.Toast(mContext, "电子围栏外");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 回调 扫码
     *
     * @param vins 以逗号拼接的vin
     */
    public void toScan(final String vins) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                //开启gps定位获取经纬度
                AMapLocation aMapLocation = GaodeService.getLocationOnceSync(mContext);
                String command = "SCANNING";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("isIn", "0");

                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {//要给后台传真实位置
                        HashMap<String, Double> delta = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(),
                                aMapLocation.getLongitude());
                        pare.put("lontude", String.valueOf(delta.get("lon")));
                        pare.put("lattude", String.valueOf(delta.get("lat")));
                    } else {
                        pare.put("lontude", "");
                        pare.put("lattude", "");

                    }

                    pare.put("type", mTaskInfo.mType);
                    // The scan is recorded against the first parent's warehouse, with isIn always
                    // "0".
                    pare.put("whId", "" + mTaskInfo.parentList.get(0).getWhid());
                    pare.put("vins", vins);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resdata = getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject1 = new JSONObject(resdata);
                        String msg = getJSONStringSafe(jsonObject1, "Msg");
                        // The reload replaces mVinList with the server's list, so the submitted
                        // VINs show their new states.
                        GetJobDetail();
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {//处理正常结果
                        // The toast shows resData's "Msg", and the dialog opened by onClick is
                        // closed here or in the error handler.
                        Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 到达目标地
     */
    public void arrive() {
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                // 获取定位结果
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 &&
                        aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                    mAMapLocation = aMapLocation;
                    isSetOut = false;
                    // The destination coordinates of the task are geocoded so the callback can
                    // compare their city with the current fix.
                    LatLonPoint latLonPoint = new LatLonPoint(mTaskInfo.mLatitude,
                            mTaskInfo.mLongitude);
                    query = new RegeocodeQuery(latLonPoint, 2000, GeocodeSearch.AMAP);
                    mGeocodeSearch.getFromLocationAsyn(query);//进行逆地理编码获取目的地的城市
                } else {
                    dismissDialog();
                    if (aMapLocation == null) {
                        throw new AssertionError();
                    }
                    Toast.makeText(mContext, "未拿到经纬度信息 错误代码" + aMapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
                    // Without a fix, arrival goes straight to JobArriveActivity with empty
                    // coordinates and an empty current city; mBaseCity holds whatever an earlier
                    // geocode left in it.
                    JobArriveActivity.onShowArrive("2", SecondDetailActivity.this, mTaskInfo.mTaskCode,
                            mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName
                            , "" + mId
                            , "", "", mBaseCity, "", true);
                }
            }
        });
    }

    /**
     * 提交已收车的函数
     *
     * @param json    仓库位置数据
     * @param isSdSub 是否是多点
     * @param pos     多点的几点
     */
    public void subCar(final String json, final boolean isSdSub, final int pos, final String notscanvin, final int taskid) {
        disPlayProgress("请稍后...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                //获取定位结果
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 &&
                        aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {

                    mAMapLocation = aMapLocation;
                    HashMap<String, Double> delta = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(),
                            aMapLocation.getLongitude());
                    // A non-empty warehouse list from getStore takes priority: the nearest
                    // warehouse decides the fence check and isSdSub and pos are not used.
                    if (json != null && json.length() > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray(json);
                            submitStoreBeanList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String code = jsonObject.getString("code");
                                double latitude = getJSONDoubleSafe(jsonObject, "latitude");
                                double longitude = getJSONDoubleSafe(jsonObject, "longitude");
                                int id = getJSONIntegerSafe(jsonObject, "id");

                                // Warehouses whose latitude or longitude is 0 are dropped before
                                // the nearest-point search.
                                if (0 != latitude && 0 != longitude) {
                                    SubmitStoreBean submitStoreBean = new SubmitStoreBean(code, latitude, longitude, id);
                                    submitStoreBeanList.add(submitStoreBean);
                                }

                            }
                            //判断到达目标地址的位置 并求出当前位置到达目标产品的最近位置
                            double distance = Double.MAX_VALUE;//距离

                            LatLng latLng1 = new LatLng(delta.get("lat"), delta.get("lon"));//我的位置
                            SubmitStoreBean submitStoreBeanNear = null;
                            for (int b = 0; b < submitStoreBeanList.size(); b++) {
                                LatLng latLng2 = new LatLng(submitStoreBeanList.get(b).getLatitude(),
                                        submitStoreBeanList.get(b).getLongitude());
                                // Straight-line distance in metres between the converted fix and
                                // each warehouse; for warehouses at 800 and 300 metres the second
                                // is kept.
                                double distensNear = AMapUtils.calculateLineDistance(latLng1, latLng2);
                                if (distance > distensNear) {
                                    distance = distensNear;
                                    submitStoreBeanNear = new SubmitStoreBean(submitStoreBeanList.get(b).getCode(),
                                            submitStoreBeanList.get(b).getLatitude(),
                                            submitStoreBeanList.get(b).getLongitude(),
                                            submitStoreBeanList.get(b).getId());
                                }
                            }

                            double nearLat = 0;
                            double nearLon = 0;
                            int id = 0;
                            String code = "";
                            if (submitStoreBeanNear != null) {
                                nearLat = submitStoreBeanNear.getLatitude();
                                nearLon = submitStoreBeanNear.getLongitude();
                                id = submitStoreBeanNear.getId();
                                code = submitStoreBeanNear.getCode();
                            }
                            // The task fence is scaled by 1000 to compare with metres: a fence of
                            // 1.0 and 300 metres passes, and the warehouse code goes to SubmitCar
                            // so toAdd records it after delivery.
                            if (distance < mTaskInfo.mDistance * 1000) {
                                SubmitCar(mId, String.valueOf(delta.get("lat")),
                                        String.valueOf(delta.get("lon")), notscanvin, distance, nearLat, nearLon, "W", "" + id, code);

                            } else {
                                // Outside the fence the delivery goes to JobArriveActivity with
                                // the measured distance and the nearest warehouse's position,
                                // leaving the decision to the user there.
                                JobArriveActivity.onShowSubmit("4", SecondDetailActivity.this, mTaskInfo.mTaskCode,
                                        mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName
                                        , "" + mId
                                        , Double.toString(delta.get("lat")), Double.toString(delta.get("lon")), notscanvin,
                                        "" + distance, "" + nearLat, "" + nearLon,
                                        "" + mTaskInfo.mDistance, "W", "" + id, true, false, "1");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (isSdSub) {//多店
                            // In multi-store mode the target is the store at pos in
                            // mTaskMapOlList, with that store's own fence and WID.
                            LatLng latLng = new LatLng(delta.get("lat"), delta.get("lon"));//我的位置
                            LatLng latLng1 = new LatLng(mTaskInfo.mTaskMapOlList.get(pos).getWLATITUDE(),
                                    mTaskInfo.mTaskMapOlList.get(pos).getWLONGITUDE());//终点地点位置
                            double distance = AMapUtils.calculateLineDistance(latLng, latLng1);
                            if ((mTaskInfo.mTaskMapOlList.get(pos).getWELE_FANCE() * 1000) > distance) {
                                SubmitCar(mId, String.valueOf(delta.get("lat")), String.valueOf(delta.get("lon")),
                                        notscanvin, distance, mTaskInfo.mTaskMapOlList.get(pos).getWLATITUDE(),
                                        mTaskInfo.mTaskMapOlList.get(pos).getWLONGITUDE(), "W",
                                        "" + mTaskInfo.mTaskMapOlList.get(pos).getWID(), "");
                            } else {
                                dismissDialog();
                                JobArriveActivity.onShowSubmit("4", SecondDetailActivity.this, mTaskInfo.mTaskCode,
                                        mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName
                                        , "" + mId
                                        , Double.toString(delta.get("lat")), Double.toString(delta.get("lon")), notscanvin,
                                        "" + distance, "" + mTaskInfo.mTaskMapOlList.get(pos).getWLATITUDE(),
                                        "" + mTaskInfo.mTaskMapOlList.get(pos).getWLONGITUDE(),
                                        "" + mTaskInfo.mTaskMapOlList.get(pos).getWELE_FANCE(), "W",
                                        "" + mTaskInfo.mTaskMapOlList.get(pos).getWID(), true, false, "1");
                            }
                        } else {//单点
                            // Single-store delivery needs a VIN string; an empty one ends with a
                            // toast and no request.
                            if (notscanvin.length() > 0) {
                                LatLng latLng = new LatLng(delta.get("lat"), delta.get("lon"));//我的位置
                                LatLng latLng1 = new LatLng(mTaskInfo.mLatitude, mTaskInfo.mLongitude);
                                double distance = AMapUtils.calculateLineDistance(latLng, latLng1);
                                if ((mTaskInfo.mDistance * 1000) > distance) {
                                    SubmitCar(mId, String.valueOf(delta.get("lat")), String.valueOf(delta.get("lon")),
                                            notscanvin, distance, mTaskInfo.mLatitude, mTaskInfo.mLongitude,
                                            "W", "" + mTaskInfo.mWid, "");
                                } else {
                                    dismissDialog();
                                    JobArriveActivity.onShowSubmit("4", SecondDetailActivity.this, mTaskInfo.mTaskCode,
                                            mTaskInfo.mStatus, "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName
                                            , "" + mId
                                            , Double.toString(delta.get("lat")), Double.toString(delta.get("lon")), notscanvin,
                                            "" + distance, "" + mTaskInfo.mLatitude, "" + mTaskInfo.mLongitude,
                                            "" + mTaskInfo.mDistance, "W", "" + mTaskInfo.mWid, true,
                                            false, "1");
                                }
                            } else {
                                dismissDialog();
                                Toast.makeText(mContext, "无商品车可交", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    dismissDialog();
                    // Without a usable fix no delivery is attempted; only the toast is shown.
                    Toast.makeText(mContext, "未拿到经纬度信息", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void getStore(final int taskid, final boolean isSdSub, final int pos, final String notscanvin) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String resData = "";
                // Fetches the task's warehouse positions; on success resData, possibly empty, is
                // handed to subCar along with the other arguments.
                String Cmd = "getwarehouselatitude";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + taskid);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        resData = obj.getString("resData");
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                    subscriber.onNext(resData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {//处理正常结果
                        // The result's string form is used as JSON, so an empty resData makes
                        // subCar fall back to the store or task destination.
                        subCar(o.toString(), isSdSub, pos, notscanvin, taskid);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 强制商品车交车 完成任务
     *
     * @param id       任务id
     * @param newlat   当前定位的纬度
     * @param newlon   当前定位的经度
     * @param info     交车数据
     * @param distance 距离
     * @param lat      任务交车的位置
     * @param lon      任务交车的位置
     * @param vtype    交车位置类型
     * @param vtypeid  交车位置id
     * @param wcode    仓库编码，不为空时提交目的仓库编码
     */
    public void SubmitCar(final int id, final String newlat, final String newlon, final String info, final double distance,
                          final double lat, final double lon, final String vtype, final String vtypeid, final String wcode) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {

                String command = "finishtaskdestpartbyol";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(id));
                    pare.put("photos", "");
                    // Delivery always goes out as isIn "0" with an empty remark; the actual and
                    // target coordinates, the distance and the fence go along with it.
                    pare.put("isIn", "0");
                    pare.put("remark", "");
                    //此处提交的经纬度要以实际定位位置提交后台查询数据库
                    pare.put("lontude", newlon);
                    pare.put("lattude", newlat);
                    pare.put("vins", info);
                    // Metres become three-decimal units: 320 metres gives "0.320" (with the
                    // default locale's decimal mark).
                    String mdis = String.format(Locale.getDefault(), "%.3f", distance / 1000);
                    pare.put("distance", mdis);
                    //提交任务交车的位置
                    pare.put("basisLatitude", String.valueOf(lat));
                    pare.put("basisLongitude", String.valueOf(lon));
                    pare.put("eleFance", String.valueOf(mTaskInfo.mDistance));
                    pare.put("vType", vtype);
                    pare.put("vTypeid", vtypeid);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        String msg = getJSONStringSafe(jsonObject, "Msg");
                        // The server's message is spoken as well as shown; success also sets
                        // isToRefresh and clears BaseTools.editMode.
                        AppContext.getMySynthesizer().speak(msg);
                        isToRefresh = true;
                        BaseTools.editMode = false;
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        //处理正常结果
                        Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
                        // With no warehouse code the task is reloaded; with one, the code is saved
                        // by toAdd, which only closes the dialog and does not reload.
                        if ("".equals(wcode)) {
                            GetJobDetail();//刷新数据
                        } else {
                            toAdd(id, wcode);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    public void toAdd(final int taskid, final String whcode) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // Saves the warehouse code chosen by subCar's nearest-warehouse search against the
                // task.
                String Cmd = "SAVEDESTBRANCHWHCODE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + taskid);
                    pare.put("destWHCode", whcode);

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {//处理正常结果
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 with result 100 brings back a serialized list of VinsBean and whether a reload
        // is needed.
        if (requestCode == 1 && resultCode == 100) {
            if (data == null) {
                return;
            }
            isToRefresh = data.getBooleanExtra("needtoresume", false);
            Serializable list = data.getSerializableExtra("list");
            List<VinsBean> vinsBeans = (List<VinsBean>) list;
            if (mTaskInfo.mTaskMapOlList.size() > 0) {
                StringBuilder vin = new StringBuilder();
                for (int i = 0; i < vinsBeans.size(); i++) {
                    // A VIN is only added when its text does not appear anywhere in the current
                    // list's string form; new entries get state "BA" and the visible adapter is
                    // refreshed.
                    if (!mTaskInfo.mVinList.toString().contains(vinsBeans.get(i).getVin())) {
                        vin.append(vinsBeans.get(i).getVin()).append("\n");
                        ScanVinBean scanVinBean = new ScanVinBean(vinsBeans.get(i).getVin(), "BA");
                        mTaskInfo.mVinList.add(scanVinBean);
                    }
                }
                recyvlerViewAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < vinsBeans.size(); i++) {
                    if (!mTaskInfo.mVinList.toString().contains(vinsBeans.get(i).getVin())) {
                        ScanVinBean scanVinBean = new ScanVinBean(vinsBeans.get(i).getVin(), "BA");
                        mTaskInfo.mVinList.add(scanVinBean);
                    }
                }
                mScanAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == 10 && resultCode == 100) {
            // Result of a child started with request code 10; only its refresh flag is kept, and
            // onResume then decides whether to reload.
            isToRefresh = data.getBooleanExtra("isresh", false);

        } else if (requestCode == 2 && data != null) {
            String vin = data.getStringExtra("result");
            // Anything Utils.is17VIN rejects is dropped with a toast before the rule check.
            if (!Utils.is17VIN(vin)) {
                Toast.makeText(mContext, "请扫描正确的17位VIN码", Toast.LENGTH_SHORT).show();
                return;
            }

            //判断前三位是不是 跟后台获取的三位数是否匹配
            String threesecond = vin.substring(0, 3);
            boolean iscan = false;
            if (mVinRuleList.size() > 0) {
                StringBuilder rule = new StringBuilder();
                List<String> vinRule = mVinRuleList.get(0).getVinRule();
                for (String str : vinRule) {
                    if (str.equals(threesecond)) {
                        iscan = true;
                        break;
                    } else {
                        // Rules passed over before a match are collected too, but the message is
                        // only shown when none matched, so it then lists every rule.
                        rule.append(str).append(" ");
                    }
                }
                if (!iscan) {
                    Toast.makeText(mContext, "请扫描" + rule + "开头的条码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (mTaskInfo.mVinList.size() == 0) {
                ScanVinBean vinsBean = new ScanVinBean(vin, "BA");
                mTaskInfo.mVinList.add(vinsBean);

                // Scan results update the list that shows them: the stores' list in multi-store
                // mode, else mScanAdapter.
                if (mTaskInfo.mTaskMapOlList.size() > 0) {
                    recyvlerViewAdapter.notifyDataSetChanged();
                } else {
                    mScanAdapter.notifyDataSetChanged();
                }
                return;
            } else {
                // An exact VIN match is refused, so each VIN appears at most once in the scanned
                // list.
                for (ScanVinBean vins : mTaskInfo.mVinList) {
                    if (vins.getVin().equals(vin)) {
                        Toast.makeText(mContext, "该VIN已存在", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                ScanVinBean vinsBean = new ScanVinBean(vin, "BA");
                mTaskInfo.mVinList.add(vinsBean);
                if (mTaskInfo.mTaskMapOlList.size() > 0) {
                    recyvlerViewAdapter.notifyDataSetChanged();
                } else {
                    mScanAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static List<ScanVinBean> deWeighting(List<ScanVinBean> list1, List<ScanVinBean> list2) {
        // Returns a new list with list1's order, minus every element that list2 contains by equals
        // and hashCode; neither input is changed.
        LinkedList<ScanVinBean> result = new LinkedList<>(list1);
        HashSet<ScanVinBean> set = new HashSet<>(list2);
        Iterator<ScanVinBean> itor = result.iterator();
        while (itor.hasNext()) {
            if (set.contains(itor.next())) {
                itor.remove();
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key press, not only Back, and sets result 100 with "isresh" before the
        // default handling, which finishes the activity on Back.
        Intent intent = new Intent(mContext, fragment1.class);
        intent.putExtra("isresh", isToRefresh);
        setResult(100, intent);
        return super.onKeyDown(keyCode, event);
    }

    public void getVinRule(final String custmerid) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "VINRULE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("customerId", custmerid);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        //解析list
                        mVinRuleList = VinRuleBean.getData(resData);

                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {//处理正常结果
                        // Only success stops later reloads from asking for the rules again.
                        isFirstComin = false;//重置状态
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {//处理错误
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Passed into each new ScanAdapter; removing a row drops it from mVinList and refreshes
     * mScanAdapter, so it belongs to the flat list mode.
     */
    public OnDeleteListenr ondeleteListenr = new OnDeleteListenr() {
        @Override
        public void onDelete(int position) {
            mTaskInfo.mVinList.remove(position);
            mScanAdapter.notifyDataSetChanged();
        }
    };

    public interface OnDeleteListenr {
        /**
         * @param position 删除的位置
         */
        void onDelete(int position);
    }

    /**
     * Holds one parsed task response; the only instance is mTaskInfo, refilled in place by
     * processJobDetails.
     */
    private class TaskDetails {
        int taskId;
        String mTaskCode;
        int mBefore_Id;
        String mDriveWay;
        String mType;
        String mStatus;
        String mSrcName;
        String mDestName;
        String mCustomerName;
        /**
         * Starts at 0 and is sent to getVinRule as a string after the first load.
         */
        int mCustomerId = 0;//用于获取vin规则
        double mLatitude;
        double mLongitude;
        /**
         * Destination fence, scaled by 1000 before comparing with metre distances in subCar and
         * sent as "eleFance" by SubmitCar.
         */
        double mDistance;
        int Wid;
        int mSubLagesy;
        int mDestLagecy;
        int mQuantity;
        int mWid;


        /**
         * Store entries for multi-store tasks; a non-empty list switches the screen to the
         * RecyclerView and makes departure count stores as received cars.
         */
        List<SecondParentBean> mTaskMapOlList = new ArrayList<>();
        /**
         * VINs shown in either list mode, replaced on each reload and added to by scanning.
         */
        List<ScanVinBean> mVinList = new ArrayList<>();
        /**
         * Rebuilt from "subs" on each reload; index 0 supplies the pickup point, warehouse id,
         * fence and planned time used throughout.
         */
        List<ParentBean> parentList = new ArrayList<>();
    }

    /**
     * 提交详情接口
     */
    OnSubmitCarListener onSubmitCarListener = new OnSubmitCarListener() {

        @Override
        public void submit(int pos) {
            StringBuilder info = new StringBuilder();
            //拼接为未提交的vin码，用于提交未提交
            for (int i = 0; i < mTaskInfo.mTaskMapOlList.get(pos).getSdSubs().get(0).getVins().size(); i++) {
                if (!mTaskInfo.mTaskMapOlList.get(pos).getSdSubs().get(0).getVins().get(i).getSCANSTATUS().equals("Z") &&
                        !mTaskInfo.mTaskMapOlList.get(pos).getSdSubs().get(0).getVins().get(i).isChecked()) {
                    info.append(mTaskInfo.mTaskMapOlList.get(pos).getSdSubs().get(0).getVins().get(i).getVIN()).append(",");
                }
            }

            if (info.length() > 0) {
                // Drops the trailing comma before the VINs go to getStore with the first parent's
                // task id and isSdSub true.
                info = new StringBuilder(info.substring(0, info.length() - 1));
                getStore(mTaskInfo.parentList.get(0).getTaskId(), true, pos, info.toString());
            } else {
                dismissDialog();
                Toast.makeText(mContext, "没有商品车可以收", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void scansubmit(int pos) {
            StringBuilder info = new StringBuilder();
            //拼接为未提交的vin码，用于提交未提交
            for (int i = 0; i < mTaskInfo.mVinList.size(); i++) {
                if (!mTaskInfo.mVinList.get(i).getState().equals("Z")) {
                    info.append(mTaskInfo.mVinList.get(i).getVin()).append(",");
                }
            }

            if (info.length() > 0) {
                info = new StringBuilder(info.substring(0, info.length() - 1));
                //提交扫码的
                getStore(mTaskInfo.parentList.get(0).getTaskId(), true, pos, info.toString());
            } else {
                dismissDialog();
                Toast.makeText(mContext, "没有商品车可以收", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void checkclick(int sesion, int position, boolean ischeck) {
            if (ischeck) {
                // Stores the checkbox state on the VIN bean, which submit later reads to leave
                // checked VINs out.
                mTaskInfo.mTaskMapOlList.get(sesion).getSdSubs().get(0).getVins().get(position).setChecked(true);
            } else {
                mTaskInfo.mTaskMapOlList.get(sesion).getSdSubs().get(0).getVins().get(position).setChecked(false);
            }

        }
    };

    public interface OnSubmitCarListener {

        /**
         * 提交收车按钮
         *
         * @param pos 第几条
         */
        void submit(int pos);

        /**
         * 因大接小的扫码按钮
         *
         * @param pos 第几条
         */
        void scansubmit(int pos);

        /**
         * 点击checkBox的点击事件
         *
         * @param sesion     条数
         * @param position   vin的位置
         * @param ischeck true为勾选，false为没有勾选
         */
        void checkclick(int sesion, int position, boolean ischeck);

    }

    public List<SecondParentBean> getTaskMapOlList(String json) {
        GsonBuilder gsonbuilder = new GsonBuilder();
        Gson so = gsonbuilder.create();
        Type type = new TypeToken<List<SecondParentBean>>() {
        }.getType();
        // Gson parses the JSON array into SecondParentBean objects using the generic list type
        // from the TypeToken.
        List<SecondParentBean> msg = so.fromJson(json, type);
        return msg;
    }


    /**
     * Starts the screen for task id with request code 10, so the caller gets result 100 with
     * "isresh" when the user leaves by Back.
     */
    public static void onShow(Activity context, final int id) {
        Intent intent = new Intent(context, SecondDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivityForResult(intent, 10);
    }

    public String getAddress(double latitude, double longitude) {

        // Geocoder.getFromLocation is a blocking lookup asked for at most one result; the last
        // result's locality is returned.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String latLongString = "";
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                for (int i = 0; i < addresses.size(); i++) {
                    Address ad = addresses.get(i);
                    latLongString = ad.getLocality();
                }
            }

        } catch (IOException e) {
            // A failed lookup, like an empty result, returns "".
            e.printStackTrace();
        }

        return latLongString;
    }

    public void getIntentdata() {
        // A missing "id" extra gives 0, which is then sent as the task id.
        mId = getIntent().getIntExtra("id", 0);
    }
}
