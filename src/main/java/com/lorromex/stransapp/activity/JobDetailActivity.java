package com.lorromex.stransapp.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.QualitySignActivity;
import com.lorromex.stransapp.adapter.Parent2Adapter;
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.CollectConfrimBean;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.bean.SubmitStoreBean;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.InputPopupwindow;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 任务详情界面
 */
public class JobDetailActivity extends BaseActivityManager implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    public static final  String TAG = "JobDetailActivity";

    /**
     * Static, so the value is shared across all instances of this screen and persists between
     * them.
     */
    public static String wmsInstore = "";
    public static final int REQUEST_CODE1001 = 1001;
    public static final int REQUEST_CODE1002 = 1002;
    public static final int REQUEST_CODE1003 = 1003;
    private static final int REQUEST_CODE_GENERAL_WEBIMAGE = 110;
    private boolean isGrabOrder;
    private OperateSQLite db;
    private String isAnxious = "";
    private int mId;
    private long mAccepterTime,mDestArriveTime;
    private boolean clickormove = true;
    int tslCheckPos;
    private String tempertatrure;
    private String weather;

    //屏幕的宽度
    private int screenWidth;
    //屏幕的高度
    private int screenHeight;
    int lastX, lastY;
    private int downX, downY;

    AMapLocation mAMapLocation;
    GeocodeSearch mGeocodeSearch;
    RegeocodeQuery query;
    PopupWindow mPopupwindow;
    Button moveButton;
    private TextView mTaskNo;
    private TextView mAccount;
    private TextView mBeginLoc;
    private TextView mEndLoc;
    private TextView tvDestWhStart;
    private TextView tvDestWhEnd;
    private TextView mWarningType;
    private TextView mIvGrab;
    private ImageView mIsMergency;
    private Button mStatButton;
    private ListView mListView;
    private Button mGetJob;
    private Button mCancelJob;
    private TextView tvRemark;
    private Parent2Adapter mParent2Adapter;
    LinearLayout mRelativeLayout;

    private List<SubmitStoreBean> submitStoreBeanList;

    private LocationManager mgr;
    private reflashBoadcastRecever reflashBoadcastRecever;
    private TextView tvIsHighAway;
    List<CollectConfrimBean> CollectConfrimList;

    ActionBarView mActionBarView;

    boolean isSetOut = true;

    private boolean isToRefresh = false;

    /**
     * Holds the loaded task. Listeners read it directly, so it must be filled before any list
     * callbacks fire.
     */
    final TaskDetails mTaskInfo = new TaskDetails();

    int childBeanPosition = 0;

    /**
     * Callback used by list rows to ask the activity to draw the task code into an image.
     */
    public interface onBeComePictureListener {
        void BaComepicture(ImageView img);
    }

    public interface OnSetOutListener {
        void SetOut(int pos);
    }

    public interface OnCollectionCarListener {
        void shouche(final int pos, final String type);

        void Duoquku(final int pos);

        void lspScan(boolean shouche);

        void lspSign(boolean shouche);
    }

    /**
     * Rows call this to request arrival at the warehouse shown in row pos.
     */
    public interface OnArriveClickListener {
        void ToArrive(final int pos);
    }

    public interface OnThereClickListener {
        void onClick(View v, Object event, int position, String tag);

        void SparePartsOnClick(String VIN, int position, int height);

        void TSLSubmitCar(String VIN, int position);

        void onToUpMassData(int taskId, String cname, String vin, String ccode, String status, String taskcode, int isSubLegacy);

    }
    /**
     * Plain holder for the current task's fields. parentList is never null but may be empty. The
     * arrival, collection and departure paths index it at 0 without checking.
     */
    private class TaskDetails {
        String mTaskCode;
        String mStatus;
        double mLongitude;
        double mLatitude;
        String mSrcName;
        String mDestWhName;
        String mDestName;
        String mDestSubName;
        int mQuantity;
        String mWarningStatus;
        int mCustomerId = 0;
        String mType;
        String mTransportation;
        double mDistance;
        int mIsmergency;
        int mBefore_Id;
        int mSubLagesy;
        int mDestLagecy;
        int taskId;
        String mLoadStatus;
        int Wid;
        String nameDesc;
        String mSrcCode;
        String sRemark;
        String mOrderProvince;
        String idCard;

        int mWid;

        boolean isPreFag;

        List<ParentBean> parentList = new ArrayList<>();
    }
    public onBeComePictureListener onBeComePictureListener = new onBeComePictureListener() {

        @Override
                public void BaComepicture(ImageView img) {
            // The image is generated from the current task code, so it reflects whatever mTaskInfo
            // holds at the time of the call.
            makeCode(img, mTaskInfo.mTaskCode);
        }
    };


    int thePosition = 0;
    private OnThereClickListener onClickListener = new OnThereClickListener() {

        @Override
        public void onToUpMassData(int taskId, String cname, String vin, String ccode, String status, String taskcode, int isSubLegacy) {
            MassMsgActivity.onShow(JobDetailActivity.this, taskId, cname, vin, ccode, status, taskcode, isSubLegacy, mTaskInfo.mCustomerId);
        }

        @Override
        public void SparePartsOnClick(String VIN, int postion, int height) {
            disPlayProgress("请稍后...");
            getSpareParts(VIN, mTaskInfo.mSrcCode, mTaskInfo.mTaskCode, postion, height);
        }

        @Override
        public void TSLSubmitCar(String VIN, int pos) {
            // The row position is kept so the result from TSLSortingActivity can be matched back
            // to the right row.
            tslCheckPos = pos;
            TSLSortingActivity.onShow(JobDetailActivity.this, "E", mTaskInfo.taskId, VIN);
        }
        @Override
        public void onClick(View v, Object event, int position, String wcode) {
        }
    };

    private OnArriveClickListener onArriveClickListener = new OnArriveClickListener() {

        @Override
        public void ToArrive(final int pos) {
            disPlayProgress("计算中...");
            // The track lookup uses the warehouse id of the tapped parent row, while the
            // coordinates passed on below always come from parentList.get(0).
            final TrackInfoBean trackInfoBean = db.selectTrackInfoBean(mTaskInfo.taskId,
                    mTaskInfo.parentList.get(pos).getWhid(), mTaskInfo.mWid);

            new LocationUtil(JobDetailActivity.this.mContext, new AMapLocationListener(){

                @Override
                public void onLocationChanged(final AMapLocation aMapLocation) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
                    dismissDialog();
                    // A fix counts as usable only with error code 0 and both coordinates non-zero.
                    // Any other fix goes to the manual arrival screen with empty coordinates and
                    // distance 0.
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0
                            && aMapLocation.getLongitude() != 0) {
                        // AMap reports GCJ-02 coordinates, and the stored track points are
                        // compared in WGS-84, so the fix is converted before any distance is
                        // measured.
                        HashMap<String, Double> hashMap = GPSTransform.GCJ02ToWGS84(
                                aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // The timestamp is stored as a yyyyMMddHHmmss number parsed into a Double
                        // inside the same map as the coordinates. For example, 20240102030405
                        // parses to 2.0240102030405E13.
                        hashMap.put("date", Double.parseDouble(df.format(new Date(aMapLocation.getTime()))));
                        // With no stored track for this task and warehouse there is nothing to
                        // measure against, so the location is dropped silently.
                        if (trackInfoBean == null) {
                            return;
                        }

                        boolean isInAwElfance = false;

                        double distance = Utils.getDistance(hashMap.get("lat"), hashMap.get("lon"),
                                trackInfoBean.getSrcLatitude(), trackInfoBean.getSrcLongitude());

                        List<ChildBean> childBeanList = mTaskInfo.parentList.get(pos).getListItems();
                        for (ChildBean childBean : childBeanList) {
                            double awdistence = Utils.getDistance(hashMap.get("lat"), hashMap.get("lon"),
                                    childBean.getAwlatitude(), childBean.getAwlongitude());
                            // A single child whose geofence contains the current position is
                            // enough to count as arrived, so the loop stops at the first match.
                            if (childBean.getAwelfance() * 1000 >= awdistence) {
                                isInAwElfance = true;
                                break;
                            }
                        }

                        // Arrival goes to the manual JobArriveActivity screen only when the fix is
                        // outside both fences. That means outside the source fence and outside
                        // every child's geofence. Distances from Utils.getDistance are compared
                        // after multiplying the fence radius by 1000, so radii are in kilometres
                        // and distances in metres.
                        if (!(trackInfoBean.getSrcDistance() * 1000 >= distance) && !isInAwElfance) {
                            dismissDialog();
                            JobArriveActivity.onShow("1",
                                    JobDetailActivity.this, mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity,
                                    mTaskInfo.mSrcName, mTaskInfo.mDestName,
                                    "" + mId, "" + mTaskInfo.parentList.get(pos).getWhid(),
                                    hashMap.get("lat") == null ? "" : Double.toString(hashMap.get("lat")),
                                    hashMap.get("lon") == null ? "" : Double.toString(hashMap.get("lon")),
                                    mTaskInfo.mType,
                                    String.valueOf(distance),
                                    "" + mTaskInfo.parentList.get(0).getLongitude(), "" + mTaskInfo.parentList.get(0).getLatitude(),
                                    "" + mTaskInfo.parentList.get(0).getDistance());
                        } else {
                            // Automatic arrival is submitted only for types L, N, SF and SA.
                            // Inside the fence with any other type, nothing happens after the
                            // progress dialog is dismissed.
                            if(mTaskInfo.parentList.get(pos).getTypes().equals("L") ||
                                    mTaskInfo.parentList.get(pos).getTypes().equals("N") ||
                                    mTaskInfo.parentList.get(pos).getTypes().equals("SF") ||
                                    mTaskInfo.parentList.get(pos).getTypes().equals("SA")) {

                                disPlayProgress("正在提交...");
                                // Distance is in metres here and is sent as kilometres with three
                                // decimals. For example, 1234.5 becomes "1.235" in the default
                                // locale.
                                final String distance2 = String.format(Locale.getDefault(), "%.3f",  distance/1000);

                                StoreArrive(mTaskInfo.parentList.get(pos).getWhid(), true, distance2, hashMap.get("lat"), hashMap.get("lon"), "0");
                            }
                        }
                    } else {
                        dismissDialog();
                        toToastMapErrorcode(JobDetailActivity.this.mContext, aMapLocation);
                        JobArriveActivity.onShow("1",
                                JobDetailActivity.this, mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity,
                                mTaskInfo.mSrcName, mTaskInfo.mDestName,
                                "" + mId, "" + mTaskInfo.parentList.get(pos).getWhid(),
                                "", "",
                                mTaskInfo.mType,
                                String.valueOf(0),
                                "" + mTaskInfo.parentList.get(0).getLongitude(), "" + mTaskInfo.parentList.get(0).getLatitude(),
                                "" + mTaskInfo.parentList.get(0).getDistance());
                    }
                }

            }
            );
        }
    };
    private OnCollectionCarListener onCollectionCarListener = new OnCollectionCarListener() {

        @Override
        public void Duoquku(int pos) {
            duokuquCancel();
        }

        @Override
        public void lspScan(boolean shouche) {
            if (shouche) {
                PopupwindowHelper.getPopupwindowHelper(mContext).popLSPCOde(mContext,
                        findViewById(R.id.thedetails),
                        new InputPopupwindow.onMsgButtonClickListener() {
                            @Override
                            public void onClick(View button, String message) {
                                // Blank or whitespace-only input is rejected. Otherwise the
                                // untrimmed message is kept as lspCode.
                                if (message.trim().length() == 0) {
                                    Toast.makeText(JobDetailActivity.this.mContext, "请输入提取码", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                lspCode = message;
                                extractCodes(lspCode, true);
                            }
                        }, "收车码", "请输入收车码");
            } else {
                PopupwindowHelper.getPopupwindowHelper(mContext).popLSPCOde(mContext,
                        findViewById(R.id.thedetails),
                        new InputPopupwindow.onMsgButtonClickListener() {
                            @Override
                            public void onClick(View button, String message) {
                                if (message.trim().length() == 0) {
                                    Toast.makeText(JobDetailActivity.this.mContext, "请输入提取码", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                lspCode = message;
                                extractCodes(lspCode, false);
                            }
                        }, "交车码", "请输入交车码");
            }
        }

        @Override
        public void lspSign(boolean shouche) {
            if (shouche) {
                //发启签字
                List<ChildBean> cbList = mTaskInfo.parentList.get(0).getListItems();
                String vins = "";
                if (cbList.size() > 0) {
                    for (ChildBean cb : cbList) {
                        // Only children whose extraction status is exactly "1" are included in the
                        // signature list. A null status is skipped.
                        if (cb.getEXTEACT_STATUS() != null && cb.getEXTEACT_STATUS().equals("1")) {
                            vins = vins + cb.getVin() + ",";
                        }
                    }
                }

                // Each collected VIN is followed by a comma, so the length check requires more
                // than ten characters before the trailing comma is removed. The list must
                // therefore hold at least one VIN longer than nine characters. An empty or
                // too-short list shows the prompt to collect cars first.
                if (vins.length() > 10) {
                    vins = vins.substring(0, vins.length() - 1);
                    QualitySignActivity.onShow(JobDetailActivity.this, String.valueOf(mId), vins, true);
                } else {
                    Toast.makeText(mContext, "请先收车再进行签字确认", Toast.LENGTH_SHORT).show();
                }

            }
        }

        @Override
        public void shouche(int pos, String type) {
            // Records which row started collection so the scanner result can be applied to it.
            thePosition = pos;
            // When wmsInstore is "Y", collection goes through the barcode scanner with request
            // code 3. Otherwise the type decides whether the confirm and cancel buttons show: "1"
            // shows them, and anything else hides them.
            if (wmsInstore.equals("Y")) {
                Intent intent2 = new Intent(mContext, BarcodeActivity.class);
                intent2.putExtra("index", 0);
                intent2.putExtra("flag", "2");
                startActivityForResult(intent2, 3);
            } else {
                if (type.equals("1")) {
                    mGetJob.setVisibility(View.VISIBLE);
                    mGetJob.setText("确认");
                    mCancelJob.setVisibility(View.VISIBLE);
                    mCancelJob.setText("取消");
                } else {
                    mGetJob.setVisibility(View.GONE);
                    mCancelJob.setVisibility(View.GONE);
                }
            }
        }
    };

    private OnSetOutListener onSetOutListener = new OnSetOutListener() {
        @Override
        public void SetOut(final int pos) {
            // Departure checks the cars of the first parent only, whatever pos is passed in.
            List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();

            boolean isCarNum = false;
            for (ChildBean cb : listItems) {
                if (cb.getCarstate().equals("L")) {
                    // For customer 1526, departure is blocked while any car is still in state "L".
                    // Other customers get a spoken and on-screen confirmation instead.
                    if (mTaskInfo.mCustomerId == 1526) {
                        Toast.makeText(mContext, "特斯拉任务需要全部收完成车才能出发", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    isCarNum = true;

                    Utils.Shake(mContext);
                    AppContext.getMySynthesizer().speak("当前任务有商品车未收车,是否出发");
                    Utils.Shake(mContext);
                    showtig("当前任务有商品车未收车,是否出发", "4", pos, mTaskInfo.parentList);

                    // Only the first uncollected car triggers the warning, and isCarNum stops the
                    // plain departure prompt from also showing.
                    break;
                }
            }

            if (!isCarNum) {
                AppContext.getMySynthesizer().speak("是否出发");
                Utils.Shake(mContext);
                showtig("是否出发", "3", pos, mTaskInfo.parentList);
            }
        }
    };

    String setCarMessge = "";

    SubmitStoreBean submitStoreBeanNear = null;

    // 拖动按钮并限制在屏幕范围内，移动距离很小时视为点击
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_UP:
                    // A gesture counts as a click only when the finger ends within 5 pixels of
                    // where it went down on both axes. The result is left in clickormove for the
                    // click handler to read.
                    clickormove = Math.abs((int) (event.getRawX() - downX)) <= 5
                            && Math.abs((int) (event.getRawY() - downY)) <= 5;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each move shifts the view by the raw-pointer delta since the previous event.
                    // lastX and lastY are then reset, so the deltas do not accumulate.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
                    // Clamping keeps the view's size fixed. Whichever edge is pinned to the screen
                    // bound, the opposite edge is recomputed from the width or height.
                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (right > screenWidth) {
                        right = screenWidth;
                        left = right - v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    if (bottom > screenHeight) {
                        bottom = screenHeight;
                        top = bottom - v.getHeight();
                    }
                    v.layout(left, top, right, bottom);
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                default:
                    break;
            }
            // Returning false lets the event continue to the view's own handling, so taps can
            // still fire onClick.
            return false;
        }
    };

    public boolean isCurrentLocation;
    private String mBaseCity = "";
    private String mCity = "";

    @Override
    public void onRegeocodeSearched(final RegeocodeResult regeocodeResult, final int i) {
        // Code 1000 is the AMap success code. A failed or null result is reported as not in the
        // city.
        if (regeocodeResult != null && 1000 == i) {
            // Reverse geocoding runs in two passes that share this callback. The first pass
            // resolves the current location's city and then queries the reference point. The
            // second pass resolves the reference city and compares the two.
            if (isCurrentLocation) {
                isCurrentLocation = false;
                mCity = regeocodeResult.getRegeocodeAddress().getCity();

                LatLonPoint lp;
                // The reference point is the first parent's location while setting out, and
                // otherwise the task's own coordinates.
                if (isSetOut) {
                    lp = new LatLonPoint(mTaskInfo.parentList.get(0).getLatitude(), mTaskInfo.parentList.get(0).getLongitude());
                } else {
                    lp = new LatLonPoint(mTaskInfo.mLatitude, mTaskInfo.mLongitude);
                }

                // The lookup uses a 200 m search radius in the AMap coordinate system.
                query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);

                mGeocodeSearch.getFromLocationAsyn(query);
            } else {
                mBaseCity = regeocodeResult.getRegeocodeAddress().getCity();

                whetherInCity(mCity.equals(mBaseCity), mAMapLocation);
            }
        } else {
            whetherInCity(false, mAMapLocation);
        }
    }

    private class reflashBoadcastRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Only a broadcast whose action equals this class's name closes the screen. It
                // returns result 101 to the caller.
                if (action.equals(JobDetailActivity.class.getName())) {
                    setResult(101, new Intent(JobDetailActivity.this, fragment1.class));
                    finish();
                }
            }
        }
    }

    private boolean needLSP = false;

    String lspCode = "";

    String oldVin = "";
}
