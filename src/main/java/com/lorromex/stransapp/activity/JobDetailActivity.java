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
import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.ViewGroup;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.lorromex.stransapp.wiget.PromptPopupwindow;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.lorromex.stransapp.bean.CarPlanRecode;
import com.lorromex.stransapp.bean.LocBeanFence;
import com.lorromex.stransapp.bean.SonBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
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
 * 任务详情界面
 */
public class JobDetailActivity extends BaseActivityManager implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    public static final  String TAG = "JobDetailActivity";

    /**
     * Static, so it is shared by every instance and outlives a screen. When it is "Y", collecting
     * opens the barcode scanner, collecting ends with the warehouse pass, and the task load adds
     * the pass button. onDestroy resets it to an empty string so the next screen starts outside
     * that mode.
     */
    public static String wmsInstore = "";
    public static final int REQUEST_CODE1001 = 1001;
    public static final int REQUEST_CODE1002 = 1002;
    public static final int REQUEST_CODE1003 = 1003;
    private static final int REQUEST_CODE_GENERAL_WEBIMAGE = 110;
    /**
     * From the launching intent. With status WD it makes the main button grab the order; it also
     * hides the map button and takes part in the main-button width rule in GetJobDetail.
     */
    private boolean isGrabOrder;
    private OperateSQLite db;
    /**
     * Intent extra. Only the value "Y" shows the urgent icon in the header, whatever the task's
     * own emergency flag says.
     */
    private String isAnxious = "";
    /**
     * Task id from the intent, 0 when the extra is missing. Every request sends this value as
     * taskId, while mTaskInfo.taskId holds the id that the server returned.
     */
    private int mId;
    /**
     * Epoch milliseconds from the intent. mAccepterTime drives the spoken reminder for accepting
     * in GetJobDetail. mDestArriveTime goes into the track records and the set-out announcement. A
     * value of 0 skips the reminder and the announcement.
     */
    private long mAccepterTime,mDestArriveTime;
    /**
     * Set on ACTION_UP by the touch listener: true when the finger moved at most 5 px on each
     * axis, so the click that follows opens the map. A drag leaves it false and onClick ignores
     * that click.
     */
    private boolean clickormove = true;
    /**
     * Index, in the first stop's vehicle list, of the vehicle sent to the E check. The check's
     * result carries no position, so onActivityResult 10004 uses this index to hand that vehicle
     * over.
     */
    int tslCheckPos;
    /**
     * Both are intent extras, spoken through ChString after a successful departure.
     */
    private String tempertatrure;
    private String weather;

    //屏幕的宽度
    private int screenWidth;
    //屏幕的高度
    private int screenHeight;
    /**
     * Raw screen coordinates of the previous touch event. Each ACTION_MOVE shifts the button by
     * the difference and then stores the new point here.
     */
    int lastX, lastY;
    /**
     * Where the finger went down, kept so that ACTION_UP can tell a tap from a drag.
     */
    private int downX, downY;

    /**
     * The fix taken before a reverse-geocode round starts. It is kept because onRegeocodeSearched
     * hands it to whetherInCity once both city names are known.
     */
    AMapLocation mAMapLocation;
    /**
     * One AMap search object serves both reverse geocoding (the cities for setting out and
     * arriving) and forward geocoding (purchaser addresses for fences). Its answers arrive in this
     * activity's two listener methods.
     */
    GeocodeSearch mGeocodeSearch;
    /**
     * The last reverse-geocode request, replaced before each new one.
     */
    RegeocodeQuery query;
    PopupWindow mPopupwindow;
    /**
     * A floating button that can be dragged within the screen. A tap on it opens the on-way map
     * for this task.
     */
    Button moveButton;
    private TextView mTaskNo;
    private TextView mAccount;
    private TextView mBeginLoc;
    private TextView mEndLoc;
    private TextView tvDestWhStart;
    private TextView tvDestWhEnd;
    private TextView mWarningType;
    /**
     * Shown only when the load status is FT.
     */
    private TextView mIvGrab;
    private ImageView mIsMergency;
    /**
     * Header status button. Its text comes from BaseTools.CarTypeAndButton, and that text is
     * passed on to the refusal screen.
     */
    private Button mStatButton;
    private ListView mListView;
    /**
     * The two bottom buttons change meaning with the status and the edit mode. onClick dispatches
     * on mTaskInfo.mStatus, not on the text they show.
     */
    private Button mGetJob;
    private Button mCancelJob;
    private TextView tvRemark;
    /**
     * Rebuilt in GetJobDetail and in the AF branch of onClick. Row actions come back through the
     * listener fields of this class.
     */
    private Parent2Adapter mParent2Adapter;
    /**
     * Hidden until the first load has filled the header and the list.
     */
    LinearLayout mRelativeLayout;

    /**
     * Branch warehouses of the destination that have coordinates, from getwarehouselatitude.
     * deliver sets it before taking a fix, and deliverFrom searches it for the nearest warehouse.
     */
    private List<SubmitStoreBean> submitStoreBeanList;

    private LocationManager mgr;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private reflashBoadcastRecever reflashBoadcastRecever;
    /**
     * Shown when the task's transportation value is "2".
     */
    private TextView tvIsHighAway;
    List<CollectConfrimBean> CollectConfrimList;

    /**
     * The title bar. GetJobDetail sets its right-hand buttons by customer, status and mode.
     */
    ActionBarView mActionBarView;

    /**
     * Tells onRegeocodeSearched and whetherInCity which action a reverse-geocode round belongs to:
     * true for setting out from the first stop, false for arriving at the destination.
     */
    boolean isSetOut = true;

    /**
     * Set after a change is sent to the server. It is returned as the extra "isresh" with result
     * 100 when the driver leaves, so the caller knows whether to reload.
     */
    private boolean isToRefresh = false;

    /**
     * The single task object, filled in place by processJobDetails on an IO thread and read by
     * every handler. Its parentList is replaced as a whole list rather than edited.
     */
    final TaskDetails mTaskInfo = new TaskDetails();

    /**
     * Index of the first-stop vehicle whose address is being forward-geocoded. onGeocodeSearched
     * writes the fence for the vehicle at this index.
     */
    int childBeanPosition = 0;

    /**
     * The adapter calls this with the image view that should show the task code as a QR code.
     */
    public interface onBeComePictureListener {
        void BaComepicture(ImageView img);
    }

    /**
     * Called by a stop row when the driver asks to set out.
     */
    public interface OnSetOutListener {
        void SetOut(int pos);
    }

    /**
     * Row callbacks for collecting: shouche starts collecting at stop pos, Duoquku leaves the
     * multi-area edit mode, lspScan asks for a customer's code, and lspSign starts the collection
     * signature.
     */
    public interface OnCollectionCarListener {
        void shouche(final int pos, final String type);

        void Duoquku(final int pos);

        void lspScan(boolean shouche);

        void lspSign(boolean shouche);
    }

    /**
     * Called by a stop row when the driver reports arrival at that stop.
     */
    public interface OnArriveClickListener {
        void ToArrive(final int pos);
    }

    /**
     * Per-vehicle row callbacks: accessory lookup, the E check before a handover, and opening the
     * mass-data screen.
     */
    public interface OnThereClickListener {
        void onClick(View v, Object event, int position, String tag);

        void SparePartsOnClick(String VIN, int position, int height);

        void TSLSubmitCar(String VIN, int position);

        void onToUpMassData(int taskId, String cname, String vin, String ccode, String status, String taskcode, int isSubLegacy);

    }
    /**
     * Values from the taskdetailbydestwh reply. Task-level fields hold the destination point and
     * its fence radius mDistance, which is multiplied by 1000 before being compared with metres;
     * parentList holds the stops with their vehicles.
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
        /**
         * Each stop parsed overwrites this, so after a load it holds the customer id of the last
         * stop; it is 0 before a task is loaded. Several branches of this screen test specific
         * ids.
         */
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
        /**
         * Wid and mWid are both read from WID. SetOutCar uses Wid, and the other methods use mWid.
         */
        int Wid;
        String nameDesc;
        String mSrcCode;
        String sRemark;
        String mOrderProvince;
        String idCard;

        int mWid;

        /**
         * When true, the header shows the first stop's name and the destination warehouse name.
         */
        boolean isPreFag;

        /**
         * Stops in the order of the server's subs array. Index 0, the first stop, is the reference
         * for most vehicle checks and for the stored track.
         */
        List<ParentBean> parentList = new ArrayList<>();
    }
    /**
     * Draws the task code into the given image through makeCode.
     */
    public onBeComePictureListener onBeComePictureListener = new onBeComePictureListener() {

        @Override
                public void BaComepicture(ImageView img) {
            makeCode(img, mTaskInfo.mTaskCode);
        }
    };


    /**
     * Stop index of the last collection request. It is used by the "2" confirmation prompt and as
     * the stop for scans returned with request code 3.
     */
    int thePosition = 0;
    private OnThereClickListener onClickListener = new OnThereClickListener() {

        @Override
        public void onToUpMassData(int taskId, String cname, String vin, String ccode, String status, String taskcode, int isSubLegacy) {
            // Adds the task's customer id to the values the row supplies.
            MassMsgActivity.onShow(JobDetailActivity.this, taskId, cname, vin, ccode, status, taskcode, isSubLegacy, mTaskInfo.mCustomerId);
        }

        @Override
        public void SparePartsOnClick(String VIN, int postion, int height) {
            // The progress shown here is closed by either callback of getSpareParts.
            disPlayProgress("请稍后...");
            getSpareParts(VIN, mTaskInfo.mSrcCode, mTaskInfo.mTaskCode, postion, height);
        }

        @Override
        public void TSLSubmitCar(String VIN, int pos) {
            // Stored before the check opens, because the result comes back without the vehicle's
            // position.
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
            // The stored track for this stop and the destination warehouse. It is read before the
            // fix arrives and supplies the source point and the source fence.
            final TrackInfoBean trackInfoBean = db.selectTrackInfoBean(mTaskInfo.taskId,
                    mTaskInfo.parentList.get(pos).getWhid(), mTaskInfo.mWid);

            new LocationUtil(JobDetailActivity.this.mContext, new AMapLocationListener(){

                @Override
                public void onLocationChanged(final AMapLocation aMapLocation) {
                    // Formats the fix time as yyyyMMddHHmmss digits so that it fits into the
                    // Double map; for example, a fix at 14:05:09 gives a number ending in 140509.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");// 设置日期格式
                    dismissDialog();
                    // A fix counts only with error code 0 and non-zero coordinates. Otherwise the
                    // arrival goes to JobArriveActivity with empty coordinates and a distance of
                    // "0".
                    if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0
                            && aMapLocation.getLongitude() != 0) {
                        HashMap<String, Double> hashMap = GPSTransform.GCJ02ToWGS84(
                                aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        hashMap.put("date", Double.parseDouble(df.format(new Date(aMapLocation.getTime()))));
                        // Without a stored track for this stop, a good fix ends here: nothing is
                        // sent and no screen opens, and the progress dialog was already closed
                        // above.
                        if (trackInfoBean == null) {
                            return;
                        }

                        boolean isInAwElfance = false;

                        // Metres from the driver to the stored source point. The source fence is
                        // compared with it in kilometres times 1000.
                        double distance = Utils.getDistance(hashMap.get("lat"), hashMap.get("lon"),
                                trackInfoBean.getSrcLatitude(), trackInfoBean.getSrcLongitude());

                        List<ChildBean> childBeanList = mTaskInfo.parentList.get(pos).getListItems();
                        // Being inside any dealer fence of this stop's vehicles also counts as
                        // arrived. For example, a radius of 0.5 is 500 m, so a driver 320 m from
                        // that dealer ends the loop with isInAwElfance true.
                        for (ChildBean childBean : childBeanList) {
                            double awdistence = Utils.getDistance(hashMap.get("lat"), hashMap.get("lon"),
                                    childBean.getAwlatitude(), childBean.getAwlongitude());
                            if (childBean.getAwelfance() * 1000 >= awdistence) {
                                isInAwElfance = true;
                                break;
                            }
                        }

                        // Outside both the source fence and every dealer fence, the arrival needs
                        // the proof screen. It is given the WGS-84 point, the distance in metres,
                        // and the first stop's point and fence.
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
                            // Inside a fence the arrival is sent at once, but only for stop types
                            // L, N, SF and SA. For other types the handler ends with nothing sent.
                            if(mTaskInfo.parentList.get(pos).getTypes().equals("L") ||
                                    mTaskInfo.parentList.get(pos).getTypes().equals("N") ||
                                    mTaskInfo.parentList.get(pos).getTypes().equals("SF") ||
                                    mTaskInfo.parentList.get(pos).getTypes().equals("SA")) {

                                disPlayProgress("正在提交...");
                                // Converts metres to kilometres with three decimals; 1234.6
                                // becomes "1.235" in a locale that uses a dot. StoreArrive then
                                // cuts this to two decimals, "1.23".
                                final String distance2 = String.format(Locale.getDefault(), "%.3f",  distance/1000);

                                // The arrival is marked as inside the fence (isin "0") and is sent
                                // with the converted coordinates.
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
            // Leaves the edit mode; the stop position is not needed for that.
            duokuquCancel();
        }

        @Override
        public void lspScan(boolean shouche) {
            // Both branches open the same code popup. They differ only in the title and hint
            // ("收车码" for collecting, "交车码" for handing over) and in the flag passed to
            // extractCodes.
            if (shouche) {
                PopupwindowHelper.getPopupwindowHelper(mContext).popLSPCOde(mContext,
                        findViewById(R.id.thedetails),
                        new InputPopupwindow.onMsgButtonClickListener() {
                            @Override
                            public void onClick(View button, String message) {
                                // A blank entry only shows a toast, and the popup's listener does
                                // nothing more.
                                if (message.trim().length() == 0) {
                                    Toast.makeText(JobDetailActivity.this.mContext, "请输入提取码", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The raw entry is kept in lspCode; extractCodes trims it and
                                // upper-cases it itself.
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
                // Collects the VINs of first-stop vehicles whose EXTEACT_STATUS is "1", each
                // followed by a comma. A null status is skipped.
                String vins = "";
                if (cbList.size() > 0) {
                    for (ChildBean cb : cbList) {
                        if (cb.getEXTEACT_STATUS() != null && cb.getEXTEACT_STATUS().equals("1")) {
                            vins = vins + cb.getVin() + ",";
                        }
                    }
                }

                // More than 10 characters means at least one VIN was found; for example, one
                // 17-character VIN with its comma is 18 characters. The trailing comma is then
                // dropped before the signature screen opens.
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
            // Kept for the "2" confirmation prompt and for a scan that returns with request code
            // 3.
            thePosition = pos;
            // In WMS mode collecting starts with a scan. Request code 3 makes onActivityResult
            // tick the scanned vehicle at stop thePosition.
            if (wmsInstore.equals("Y")) {
                Intent intent2 = new Intent(mContext, BarcodeActivity.class);
                intent2.putExtra("index", 0);
                intent2.putExtra("flag", "2");
                startActivityForResult(intent2, 3);
            } else {
                // Type "1" puts the buttons into confirm and cancel. The main button then reaches
                // checkUpperLimit when the status is SF and the edit mode is on.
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
            // Only the first stop's vehicles are checked, whatever position the row passed in.
            List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();

            boolean isCarNum = false;
            for (ChildBean cb : listItems) {
                // A vehicle still in state L has not been collected. For customer 1526 that blocks
                // setting out. For other customers the driver is asked with prompt type "4", which
                // requires a departure remark.
                if (cb.getCarstate().equals("L")) {
                    if (mTaskInfo.mCustomerId == 1526) {
                        Toast.makeText(mContext, "特斯拉任务需要全部收完成车才能出发", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    isCarNum = true;

                    Utils.Shake(mContext);
                    AppContext.getMySynthesizer().speak("当前任务有商品车未收车,是否出发");
                    Utils.Shake(mContext);
                    showtig("当前任务有商品车未收车,是否出发", "4", pos, mTaskInfo.parentList);

                    // One vehicle left behind is enough, so the loop stops after the first prompt.
                    break;
                }
            }

            // With every vehicle collected, the driver gets the plain prompt "3", which sets out
            // without a remark.
            if (!isCarNum) {
                AppContext.getMySynthesizer().speak("是否出发");
                Utils.Shake(mContext);
                showtig("是否出发", "3", pos, mTaskInfo.parentList);
            }
        }
    };

    /**
     * Sent as remarkDeparture. showtig fills it from the popup for type "4" and clears it for type
     * "3" before calling setOut.
     */
    String setCarMessge = "";

    /**
     * The branch warehouse nearest to the driver, found by deliverFrom; null when the task has no
     * branch warehouse with coordinates.
     */
    SubmitStoreBean submitStoreBeanNear = null;

    // 拖动按钮并限制在屏幕范围内，移动距离很小时视为点击
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records both the last point and the down point; the down point stays fixed
                    // for the tap test.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    downX = lastX;
                    downY = lastY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Moves of up to 5 px count as a tap. For example, moving 3 px across and 4 px
                    // down is a tap, while moving 6 px across is a drag.
                    clickormove = Math.abs((int) (event.getRawX() - downX)) <= 5
                            && Math.abs((int) (event.getRawY() - downY)) <= 5;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Shifts the view by the move since the last event, then clamps each edge to
                    // the screen while keeping the view's size. For example, a left edge of -12
                    // becomes 0 and the right edge becomes the view's width.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    int left = v.getLeft() + dx;
                    int top = v.getTop() + dy;
                    int right = v.getRight() + dx;
                    int bottom = v.getBottom() + dy;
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
            // Returning false leaves the event to the button itself, so its click listener still
            // fires after ACTION_UP, and onClick then checks clickormove.
            return false;
        }
    };

    /**
     * True while the awaited reverse-geocode answer is for the driver's own position. The first
     * answer clears it and asks for the target's city.
     */
    public boolean isCurrentLocation;
    /**
     * mBaseCity is the target's city and mCity the driver's. Both are sent with a destination
     * arrival and shown on the city arrival screen.
     */
    private String mBaseCity = "";
    private String mCity = "";

    @Override
    public void onRegeocodeSearched(final RegeocodeResult regeocodeResult, final int i) {
        // AMap reports success with 1000. Any other code, or a null result, goes to whetherInCity
        // as not in the same city.
        if (regeocodeResult != null && 1000 == i) {
            if (isCurrentLocation) {
                isCurrentLocation = false;
                // First step: the driver's city. The target is then geocoded the same way.
                mCity = regeocodeResult.getRegeocodeAddress().getCity();

                LatLonPoint lp;
                // When setting out, the target is the first stop's point; when arriving, it is the
                // task destination.
                if (isSetOut) {
                    lp = new LatLonPoint(mTaskInfo.parentList.get(0).getLatitude(), mTaskInfo.parentList.get(0).getLongitude());
                } else {
                    lp = new LatLonPoint(mTaskInfo.mLatitude, mTaskInfo.mLongitude);
                }

                // Searches within 200 metres of the point, with coordinates in AMap's system.
                query = new RegeocodeQuery(lp, 200, GeocodeSearch.AMAP);

                // The answer comes back into this method, now with isCurrentLocation false.
                mGeocodeSearch.getFromLocationAsyn(query);
            } else {
                mBaseCity = regeocodeResult.getRegeocodeAddress().getCity();

                // The same city only when the two names are equal strings. Any difference counts
                // as being outside the target's city.
                whetherInCity(mCity.equals(mBaseCity), mAMapLocation);
            }
        } else {
            whetherInCity(false, mAMapLocation);
        }
    }

    /**
     * Closes this screen when a broadcast arrives whose action is this class's full name,
     * answering the caller with result 101.
     */
    private class reflashBoadcastRecever extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The filter registered in onCreate uses the same string, so every intent
                // delivered here passes this test.
                if (action.equals(JobDetailActivity.class.getName())) {
                    JobDetailActivity.this.setResult(101, new Intent(JobDetailActivity.this, fragment1.class));
                    finish();
                }
            }
        }
    }

    /**
     * Set by selectISLSP. In status AF it makes the handover collect VINs in onClick instead of
     * going through commitCar, and it is passed on to the adapter.
     */
    private boolean needLSP = false;

    /**
     * The last customer code entered in the LSP popup.
     */
    String lspCode = "";

    /**
     * VIN last matched by extractCodes. Entering the same vehicle again is refused until another
     * vehicle has been matched.
     */
    String oldVin = "";


    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // 1000 表示查询成功
        if (geocodeResult != null && rCode == 1000) {
            // Only the first candidate address is used; an empty list leaves the fence table
            // unchanged.
            List<GeocodeAddress> geocodeAddressLists = geocodeResult.getGeocodeAddressList();
            if (geocodeAddressLists != null && geocodeAddressLists.size() > 0) {
                LatLonPoint latLonPoint = geocodeAddressLists.get(0).getLatLonPoint();
                //添加围栏信息
                ChildBean c = mTaskInfo.parentList.get(0).getListItems().get(childBeanPosition);
                // The fence of the vehicle at childBeanPosition of the first stop takes the
                // geocoded point, the vehicle's dealer fence radius and retailer id, and the
                // task's status and code.
                LocBeanFence locBeanFence = new LocBeanFence(mTaskInfo.taskId, c.getVin(), latLonPoint.getLatitude(), latLonPoint.getLongitude(),
                        c.getAwelfance(), mTaskInfo.mStatus, (int) System.currentTimeMillis(), mTaskInfo.mTaskCode, "0", c.getRetailid());
                db.updateLocbeanFence(locBeanFence);
            }
        }
    }


    /**
     * Second half of setting out and arriving, called when the city check ends. Setting out always
     * goes through SetOutCar, with isin telling whether the driver is in the stop's city. Arrival
     * is sent directly only in the same city; otherwise the city arrival screen opens with both
     * city names.
     */
    public void whetherInCity(boolean isin, AMapLocation aMapLocation) {
        if (isSetOut) {
            // Sends the coordinates of the fix as AMap gave them, together with the remark
            // collected by showtig.
            SetOutCar(0, String.valueOf(aMapLocation.getLatitude()), String.valueOf(aMapLocation.getLongitude()), isin, setCarMessge);
        } else {
            if (isin) {
                // Straight-line metres from the fix to the destination, formatted with three
                // decimals (for example "1523.400"). StoreArrive sends this under "remark" for
                // destination arrivals.
                double distance = Utils.getDistance(aMapLocation.getLatitude(), aMapLocation.getLongitude(),
                        mTaskInfo.mLatitude, mTaskInfo.mLongitude);
                // Whether the fix came from a mock provider is passed on as isMockMode.
                StoreArrive(0, false, String.format(Locale.getDefault(), "%.3f", distance), aMapLocation.getLatitude(),
                        aMapLocation.getLongitude(), "0", aMapLocation.isFromMockProvider());
            } else {
                dismissDialog();
                // Outside the destination city, the arrival screen receives the fix and the two
                // city names so the driver can report arrival from there.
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
        // The user data is loaded before any request reads UserProfile.
        BaseTools.getUserInfo(mContext);
        db = new OperateSQLite(getApplicationContext());
        // The screen size in pixels bounds the drag of the map button.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // The views must exist before the first load fills them. The intent must be read before
        // findFinishwhtiList, because GetJobDetail sends mId.
        initView();
        initAccessToken();
        getIntentdata();
        getResources();
        // The search object must exist before the first load, because processJobDetails can start
        // a forward geocode.
        mGeocodeSearch = new GeocodeSearch(mContext);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        // Closed once the task is shown or by the error handling of the first load.
        disPlayProgress("请稍后...");
        findFinishwhtiList();
        reflashBoadcastRecever = new reflashBoadcastRecever();
        // The action string equals this class's full name, matching the test in
        // reflashBoadcastRecever.
        IntentFilter filter = new IntentFilter("com.lorromex.stransapp.activity.JobDetailActivity");
        registerReceiver(reflashBoadcastRecever, filter);
    }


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
        // The back arrow answers result 100 with isresh, the same as the hardware key in
        // onKeyDown.
        mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {

            @Override
            public void onClick(View button) {
                Intent data = new Intent(mContext, fragment1.class);
                data.putExtra("isresh", isToRefresh);
                setResult(100, data);
                finish();
            }
        });
        mRelativeLayout = findViewById(R.id.theAllLinea);
        // Kept hidden until GetJobDetail has filled the header and the list.
        mRelativeLayout.setVisibility(View.GONE);
        // The header views are looked up inside the included header layout.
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
        // The touch listener runs before the click listener, so clickormove is already decided
        // when the click arrives.
        moveButton.setOnTouchListener(touchListener);
        moveButton.setOnClickListener(this);
        tvRemark = (TextView) findViewById(R.id.detaild_remark);
    }


    @Override
    public void onClick(View v) {
        // A second press within the fast-click window is ignored.
        if (Utils.isFastDoubleClick()) {

            return;
        }

        switch (v.getId()) {
            case R.id.dcanceljob:
                // In status W, cancel refuses the task; the last argument is false here and true
                // in the FT branch of the main button.
                if (mTaskInfo.mStatus.equals("W")) {
                    JobDetailRefuseActivity.onShow(this, mTaskInfo.mTaskCode, mStatButton.getText().toString(),
                            "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId,
                            mTaskInfo.mType, mTaskInfo.mTaskCode, false);
                } else if (mTaskInfo.mStatus.equals("I") || mTaskInfo.mStatus.equals("SD")) {
                    // A transfer is refused when any collected (S) vehicle of the first stop
                    // already has an arrival time in the field that applies: realarrivetime when
                    // DESTLEGACY is 0, vehicleindesttime when it is 1. It is also refused when
                    // SUBLEGACY is non-zero and a collected vehicle has an out amount of 0.
                    List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();
                    for (ChildBean cb : listItems) {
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
                    // Gathers every vehicle of every stop. Each vehicle's sub-list is set to null
                    // in place, so the shown rows lose theirs too.
                    List<ChildBean> data = new ArrayList<>();

                    for (int i = 0; i < mTaskInfo.parentList.size(); i++) {
                        for (ChildBean db : mTaskInfo.parentList.get(i).getListItems()) {
                            db.setSonlist(null);
                            data.add(db);
                        }
                    }
                    // Request code 10 comes back to onActivityResult, which reloads when isresh is
                    // set.
                    JobTransFerActivity.onShow(this, data, "" + mId, 10, mTaskInfo.mTaskCode);
                } else {
                    // In any other status, cancel only leaves the edit mode and hides both
                    // buttons.
                    if (BaseTools.editMode) {
                        BaseTools.editMode = false;
                        mCancelJob.setVisibility(View.GONE);
                        mGetJob.setVisibility(View.GONE);
                        mParent2Adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.dgetjob:
                // For a grab order still waiting for dispatch, the main button asks before
                // grabbing.
                if (mTaskInfo.mStatus.equals("WD") && isGrabOrder) {
                    showDetailPop();
                } else if ((mTaskInfo.mStatus.equals(TaskStatus.ACCEPTLIST.getValue()) || mTaskInfo.mStatus.equals(TaskStatus.WETINGDISPAtCH.getValue())) && mTaskInfo.mLoadStatus.equals("FT")) {
                    JobDetailRefuseActivity.onShow(this, mTaskInfo.mTaskCode, mStatButton.getText().toString(),
                            "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId,
                            mTaskInfo.mType, mTaskInfo.mTaskCode, true);
                } else if (mTaskInfo.mStatus.equals("W")) {
                    if (gpsIsOpen()) {
                        if (mTaskInfo.mCustomerId == 1526) {
                            toGetTSLSortingData();
                            return;
                        } else if (mTaskInfo.mCustomerId == 1650) {
                            toGetRAUTOSortingData();
                            return;
                        }
                        disPlayProgress("正在提交...");
                        // The fix is passed through GPSTransform.GCJ02ToWGS84 before its longitude
                        // and latitude are sent.
                        new LocationUtil(mContext, new AMapLocationListener() {

                            @Override
                            public void onLocationChanged(AMapLocation aMapLocation) {

                                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0)) {
                                    HashMap<String, Double> msg = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                                    if (msg.get("lon") + "".length() > 2 && msg.get("lat") + "".length() > 2)
                                        AcceptJob(msg.get("lon") + "", msg.get("lat") + "");
                                    else {
                                        AcceptJob("", "");
                                    }
                                } else {
                                    dismissDialog();
                                    toToastMapErrorcode(mContext, aMapLocation);
                                    // Without a fix, the acceptance is still sent, with empty
                                    // coordinates.
                                    AcceptJob("", "");
                                }

                            }
                        });
                        // The acceptance goes on in the location callback, so onClick ends here.
                        return;
                    } else
                        enableGps();

                } else if (mTaskInfo.mStatus.equals("F")) {
                    // In status F, the main button opens the arrival screen in mode "3", without
                    // coordinates.
                    JobArriveActivity.onShow("3", this, mTaskInfo.mTaskCode, mTaskInfo.mStatus,
                            "" + mTaskInfo.mQuantity, mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId, null, null);
                } else if (BaseTools.editMode && mTaskInfo.mStatus.equals("SF")) {
                    // Collecting in SF first asks the server whether the driver's limit allows it;
                    // the confirmation prompt follows there.
                    checkUpperLimit();
                } else if (mTaskInfo.mStatus.equals("I") || mTaskInfo.mStatus.equals("SD") || mTaskInfo.mStatus.equals("T")) {
                    // Arriving needs GPS on. For customer 1526 the D check comes first, and
                    // onActivityResult 10003 then continues with arriveFromHere.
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
                                    // Remembers the fix and marks this round as an arrival before
                                    // the two-step city check in onRegeocodeSearched.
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
                                            // After a failed fix the location is taken once more,
                                            // and the same city check starts with whatever fix
                                            // comes back.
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
                    // First press in AF: the list is rebuilt in selection mode "1" and the button
                    // becomes "确认交车". A later press, with the edit mode on, hands the vehicles
                    // over.
                    if (BaseTools.editMode) {
                        if (needLSP) {
                            // Joins the VINs of vehicles that are not ticked, not in state Z, C,
                            // CT, T or L, and have unload 0.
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
                            // Any VIN of more than five characters with its comma passes; for
                            // example, one 17-character VIN gives 18 characters. The trailing
                            // comma is removed before the handover.
                            if (INFO.length() > 6) {
                                String vins = INFO.substring(0, INFO.length() - 1);
                                ajustSubMitcar(vins);
                            } else {
                                Toast.makeText(mContext, "请勾选要交的车", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            disPlayProgress("交车中...");
                            // Without LSP, commitCar picks the ticked vehicles, or all eligible
                            // ones when none is ticked.
                            commitCar(mTaskInfo.taskId);
                        }

                    } else {
                        mGetJob.setText("确认交车");
                        mParent2Adapter = new Parent2Adapter(mTaskInfo.mStatus, mContext,
                                mTaskInfo.parentList, onClickListener, onArriveClickListener, onCollectionCarListener, onSetOutListener,
                                mTaskInfo.mType, "1", mTaskInfo.mTaskCode, mTaskInfo.mDestSubName, mTaskInfo.mCustomerId, mTaskInfo.mDestWhName, mTaskInfo.mOrderProvince);
                        mListView.setAdapter(mParent2Adapter);
                        // The new adapter is told whether this stop runs as an LSP order.
                        mParent2Adapter.setNendLSP(needLSP);
                    }
                } else if (mTaskInfo.mStatus.equals("VE")) {
                    List<ChildBean> list = mTaskInfo.parentList.get(0).getListItems();
                    StringBuilder shiptaskid = new StringBuilder();
                    for (ChildBean cb : list) {
                        // Only ticked vehicles in state VE are collected. Their shiptask ids
                        // are joined with commas and the trailing comma is removed, e.g. "12,15,"
                        // becomes "12,15".
                        if (cb.isIscheck()) {
                            if (cb.getCarstate().equals("VE")) {
                                shiptaskid.append(cb.getShiptaskid());
                                shiptaskid.append(",");
                            }
                        }
                    }
                    // No ticked vehicle in state VE stops here, before the evaluation screen.
                    if (shiptaskid.length() == 0) {
                        Toast.makeText(mContext, "至少勾选一辆车才能评价", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Drops the trailing comma before the evaluation screen opens.
                    StringBuilder shiptaskid1 = new StringBuilder();
                    shiptaskid1.append(shiptaskid.substring(0, shiptaskid.length() - 1));
                    EvaluationActivity.onShow(this, String.valueOf(mTaskInfo.taskId), shiptaskid1.toString() , mTaskInfo.mDestName);
                }
                break;
            case R.id.movebutton:
                // Only a tap opens the map; the click that ends a drag is ignored.
                if (clickormove) {
                    OnWayMapActivity.onShow(mContext, String.valueOf(mId));
                }
                break;
        }
    }


    public boolean gpsIsOpen() {
        // Checks only the GPS provider, so network location alone counts as off.
        mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mgr != null) {
            return mgr
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            return false;
        }
    }


    public void enableGps() {
        mgr = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr != null) {
            if (!mgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 0 falls to the default branch of onActivityResult, so returning
                // from the settings starts nothing by itself.
                startActivityForResult(intent, 0);
            }
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the OCR camera helper that this screen's token is for.
        CameraNativeHelper.release();
        // Both values are static and outlive this screen, so they are reset for the next one.
        wmsInstore = "";
        BaseTools.editMode = false;
        // Pairs with the registration in onCreate.
        unregisterReceiver(reflashBoadcastRecever);
    }



    /**
     * The extra names must match those read in getIntentdata, including the spelling
     * "tempertatrue".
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


    public void getIntentdata() {
        // Missing extras fall back to 0, false or null, which skips the reminder, the set-out
        // announcement and the urgent icon.
        this.mId = getIntent().getIntExtra("ID", 0);
        this.mDestArriveTime = getIntent().getLongExtra("destarrivetime", 0);
        this.mAccepterTime = getIntent().getLongExtra("acceptertime", 0);
        this.isGrabOrder = getIntent().getBooleanExtra("isGrabOrder", false);
        this.tempertatrure = getIntent().getStringExtra("tempertatrue");
        this.weather = getIntent().getStringExtra("weather");
        this.isAnxious = getIntent().getStringExtra("isanxious");
    }



    /**
     * Builds one ChildBean for each element of a stop's vins array. Fields are read through the
     * getJSON*Safe helpers, except AWELEFANCE, whose string is parsed with Double.parseDouble. A
     * value it cannot read throws, and GetJobDetail reports that as "程序异常".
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
            // Customers 1001 and 1285 get the receiving coordinates from TLATITUDE and TLONGITUDE
            // as strings. Every other customer uses the constructor that takes SIGN_STATE and no
            // receiving coordinates.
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

            // Vehicles keep the order of the array.
            result.add(childBean);
        }

        return result;
    }



    /**
     * Runs on an IO thread inside GetJobDetail. It fills mTaskInfo in place, updates the local
     * track and fence tables, and returns the same object.
     */
    private TaskDetails processJobDetails(JSONObject results) throws JSONException {
        // resData is itself a JSON string, so it is parsed a second time.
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


        // The stops are another JSON string inside resData.
        String subwares = getJSONStringSafe(son, "subs");

        JSONArray array = new JSONArray(subwares);
        //解析与之对应的运单
        // into a new list, taken once it is whole: the one the shown adapter holds is not changed
        // under it off the main thread
        List<ParentBean> parents = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // CUSTOMERID overwrites mTaskInfo.mCustomerId before the stop's vehicles are parsed
            // with it. Each stop's vehicles therefore follow their own customer's format, and the
            // last stop's id remains afterwards.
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
            // A stop's vehicles also arrive as a JSON string.
            JSONArray jsonArray = new JSONArray(getJSONStringSafe(jbs, "vins"));


            List<ChildBean> listItems = processVehicleList(jsonArray, mTaskInfo.mCustomerId);

            ParentBean pb = new ParentBean(arriveTime, name, listItems, wcode, mTaskInfo.taskId, status,
                    distance, latitude, longitude, subwhid, owid, legacy, isLast, tslIsCheck);
            parents.add(pb);
        }
        // The stored track is then updated from stop 0 and the destination. An empty subs array
        // makes that get(0) throw, which GetJobDetail reports as "程序异常".
        mTaskInfo.parentList = parents;

        //更新任务状态和具体的经纬度信息
        db.updateTrackInfoStatus(mTaskInfo.taskId, mTaskInfo.mStatus, mTaskInfo.parentList.get(0).getLatitude(), mTaskInfo.parentList.get(0).getLongitude(), mTaskInfo.parentList.get(0).getDistance(),
                mTaskInfo.mLatitude, mTaskInfo.mLongitude, mTaskInfo.mDistance);


        List<ChildBean> listItems = mTaskInfo.parentList.get(0).getListItems();

        // A first stop without vehicles needs no fences, so the task is returned as it is.
        if (listItems == null || listItems.size() <= 0) {
            return mTaskInfo;
        }


        for (int i = 0; i < listItems.size(); i++) {
            ChildBean c = listItems.get(i);

            // Vehicles without a retailer id have no dealer fence and are skipped.
            if (c.getRetailid() == null || TextUtils.isEmpty(c.getRetailid())) {
                continue;
            }

            //在途中没有地址的时候避免抛出异常的处理，查询到地址即可
            if (c.getCarstate() != null && !c.getCarstate().equals("Z")
                    && (c.getCustemeridlac() == null || c.getCustemeridlon() == null || TextUtils.isEmpty(c.getCustemeridlac()) || TextUtils.isEmpty(c.getCustemeridlon()))) {
                // The first unsigned vehicle that lacks receiving coordinates has its purchaser
                // address geocoded. The loop then stops, so vehicles after it get no fence update
                // in this pass.
                childBeanPosition = i;
                GeocodeQuery query = new GeocodeQuery(c.getPurchaseraddress(), "");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
                mGeocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
                break;
            }
            if (c.getCarstate() != null && c.getCarstate().equals("Z")) {//当车进行签收后，删除掉该车的电子围栏信息
                db.deleteLocBeanFen(mTaskInfo.taskId, c.getVin());
            } else {
                // Otherwise the fence is written from the vehicle's receiving coordinates, which
                // are stored as strings and parsed here.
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
        // Runs on IO and answers on the main thread. A "Y" status passes the whole reply on; any
        // other status fails with the server's msg.
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "CHECKUPPERLIMIT";
                // The command takes no parameters, so an empty JSON object is sent.
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, JobDetailActivity.this.mContext);
                    JSONObject results = new JSONObject(strings);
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

                            // A resData of "0" gives the standard prompt. Any other text is spoken
                            // and shown instead, and confirming that prompt still collects the
                            // vehicles at stop thePosition.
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
     * Runs on an IO thread after the list is shown. It fetches quality records per VIN and
     * attaches them as each vehicle's sub-list of SonBean entries (type and time). A non-"Y"
     * status or a malformed reply returns the task unchanged.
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

                    // subWares of two characters or fewer, such as "[]", gives an empty sub-list.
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

                    // Keyed by VIN, so a VIN that appears twice keeps its last record.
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


    /**
     * The chain has four stages: the request and parsing on IO; UI setup on the main thread; the
     * quality lookup back on IO; and the final list update on the main thread. Each call starts a
     * new independent chain.
     */
    public void GetJobDetail() {
        Observable.create(new Observable.OnSubscribe<TaskDetails>() {
            @Override
            public void call(Subscriber<? super TaskDetails> subscriber) {
                //Request Message
            	String command = "taskdetailbydestwh";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", Integer.toString(mId));
                    String params = pare.toString();

                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String password = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, password, command, params, mContext);
                    JSONObject results = new JSONObject(strings);
                    if (results.getString("status").equals("Y")) {
                        // processJobDetails runs here, on the IO thread, and fills mTaskInfo
                        // before the main thread reads it.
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
                    // Runs on the main thread: it sets the title-bar buttons, builds the adapter
                    // and fills the header.
                    @Override
                    public TaskDetails call(TaskDetails taskDetails) {
						// Customer 1015 in status SHIPARRIVE gets a scan button. Its request code
						// 2 makes onActivityResult tick the vehicle at stop 0.
						if(mTaskInfo.mCustomerId==1015){
							if(mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())){
								mActionBarView.setRightImageButton(R.mipmap.home_scan, new ActionBarView.OnRightImageButtonClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                        	 Intent intent = new Intent(mContext, BarcodeActivity.class);
			                             intent.putExtra("index", 0);
			                             intent.putExtra("flag", "2");
			                             startActivityForResult(intent, 2);
			                        }
			                    });
							}else{
								mActionBarView.setRightImageButton(0, null);
							}
						}else if(wmsInstore.equals("Y")&&(mTaskInfo.mStatus.equals(TaskStatus.TRUCKLOADING.getValue())
                                ||mTaskInfo.mStatus.equals(TaskStatus.INTRANSIT.getValue())
                                ||mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue()))) {
						     // In WMS mode, while loading, on the way or arriving, the title bar
						     // offers the warehouse pass instead.
						     disPlayProgress("请稍后...");
                             findFinishwhtiCode();
                        }else{
                        	//二维码打印
						   if(showCode(mTaskInfo.mStatus)){  
							   // On the way to the destination, the print button sends the id
							   // card, the plate and the task number to the print screen in mode
							   // 2.
							   mActionBarView.setRightImageButton2(R.mipmap.print_img, new ActionBarView.OnRightImageButtonClickListener2() {
			                        @Override
			                        public void onClick(View v) {
			                            JSONObject jsonObject = new JSONObject();
			                            try {
			                                jsonObject.put("idcard", mTaskInfo.idCard);
			                                jsonObject.put("plateNumber", mTaskInfo.nameDesc);
			                                jsonObject.put("taskNo",mTaskInfo.mTaskCode);
			                            } catch (JSONException e) {
			                                e.printStackTrace();
			                            }
			                            PrintPortActivity.onShow(mContext,jsonObject.toString(),2);

			                        }
			                    });
						   }else if (mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())) {
                                // In SHIPARRIVE and ARRIVE, the first stop is checked for an LSP
                                // order; the result reaches the adapter after it has been built
                                // below.
                                disPlayProgress("请稍后...");
                                selectISLSP("CE");
                        }else if (mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue())) {
                             disPlayProgress("请稍后...");
                             selectISLSP("DT");
                        }
						else {
							  mActionBarView.setRightImageButton(0, null);
                        }
                        }
                        if (taskDetails.mStatus.equals("VE")) {
                            // Status VE gets the short constructor in mode "2"; every other status
                            // gets the full one, with the QR listener and the legacy flags.
                            mParent2Adapter = new Parent2Adapter(mTaskInfo.mStatus, mContext, mTaskInfo.parentList, onClickListener,onArriveClickListener,onCollectionCarListener,onSetOutListener,mTaskInfo.mType,"2", mTaskInfo.mTaskCode,mTaskInfo.mDestSubName,mTaskInfo.mCustomerId,mTaskInfo.mDestWhName,mTaskInfo.mOrderProvince);
                        }else{
                            mParent2Adapter = new Parent2Adapter(taskDetails.mStatus, mContext, taskDetails.parentList, onClickListener,onArriveClickListener,onCollectionCarListener,onSetOutListener,taskDetails.mType,onBeComePictureListener,mTaskInfo.mBefore_Id, mTaskInfo.mSubLagesy, mTaskInfo.mTaskCode,mTaskInfo.mDestSubName,mTaskInfo.mCustomerId,mTaskInfo.mDestWhName,mTaskInfo.mOrderProvince,mTaskInfo.isPreFag);
                        	}
                        mListView.setAdapter(mParent2Adapter);
						if(mTaskInfo.isPreFag){
							tvDestWhStart.setText(mTaskInfo.parentList.get(0).getName());
							tvDestWhEnd.setText(mTaskInfo.mDestWhName);
						}
                        // Sets the bottom buttons' text and visibility for the status and returns
                        // the label for the header status button.
                        String carType = BaseTools.CarTypeAndButton(taskDetails.mStatus, mGetJob, mCancelJob,mStatButton,mTaskInfo.mCustomerId,isGrabOrder,mTaskInfo.mLoadStatus);
                        mStatButton.setText(carType);
                        mTaskNo.setText(taskDetails.mTaskCode);
                        mAccount.setText(String.format(Locale.CHINA, "%d", taskDetails.mQuantity));
                        mBeginLoc.setText(taskDetails.mSrcName);
                        mEndLoc.setText(taskDetails.mDestName);
                        if (mTaskInfo.mIsmergency == 0) {
                            mIsMergency.setVisibility(View.GONE);
                        } else {
                            mIsMergency.setVisibility(View.VISIBLE);
                        }
                        // This runs after the emergency check and sets the icon again, so the
                        // final visibility follows the isanxious extra.
                        if (!TextUtils.isEmpty(isAnxious) && isAnxious.equals("Y")) {
                            mIsMergency.setVisibility(View.VISIBLE);
                        } else {
                            mIsMergency.setVisibility(View.GONE);
                        }
                        // The remark line is shown only for customer 1445 and only when the remark
                        // is not blank.
                        if (mTaskInfo.sRemark != null && mTaskInfo.sRemark.trim().length()>0&&mTaskInfo.mCustomerId==1445) {
                            tvRemark.setText("备注："+mTaskInfo.sRemark);
                            tvRemark.setVisibility(View.VISIBLE);
                        }else{
                            tvRemark.setVisibility(View.GONE);
                        }
                        // "U" shows a delay warning still in progress, "D" a delay that has
                        // happened; any other value hides the line.
                        if (taskDetails.mWarningStatus.equals("U")) {
                            Drawable nav_up = getResources().getDrawable(R.mipmap.warninged);
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            mWarningType.setCompoundDrawables(nav_up, null, null, null);
                            mWarningType.setCompoundDrawablePadding(20);
                            mWarningType.setTextColor(getResources().getColor(R.color.warninging));
                            mWarningType.setText("延误预警中");
                            mWarningType.setVisibility(View.VISIBLE);
                        } else if (taskDetails.mWarningStatus.equals("D")) {
                            Drawable drawable = getResources().getDrawable(R.mipmap.warning);
                            mWarningType.setCompoundDrawablePadding(20);
                            mWarningType.setTextColor(getResources().getColor(R.color.warninged));
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            mWarningType.setCompoundDrawables(drawable, null, null, null);
                            mWarningType.setText("已延误");
                            mWarningType.setVisibility(View.VISIBLE);
                        } else {
                            mWarningType.setVisibility(View.GONE);
                        }
                        // The map button is hidden while the task waits to be taken, and for grab
                        // orders.
                        if (mTaskInfo.mStatus.equals(TaskStatus.WAITINGTAKE.getValue()) || isGrabOrder) {
                            moveButton.setVisibility(View.GONE);
                        } else {
                            moveButton.setVisibility(View.VISIBLE);
                        }
                        if (mTaskInfo.mLoadStatus != null && mTaskInfo.mLoadStatus.equals("FT")) {
                            mIvGrab.setVisibility(View.VISIBLE);
                        } else {
                            mIvGrab.setVisibility(View.GONE);
                        }
                        if (mTaskInfo.mTransportation != null && mTaskInfo.mTransportation.equals("2")) {
                            tvIsHighAway.setVisibility(View.VISIBLE);
                        } else {
                            tvIsHighAway.setVisibility(View.GONE);
                        }
                        dismissDialog();
                        if (mTaskInfo.mCustomerId == 1526 && mTaskInfo.mStatus.equals("AF")) {
                            mGetJob.setVisibility(View.GONE);
                        }
                        mRelativeLayout.setVisibility(View.VISIBLE);
                        // 语音播报距接单时间的提醒
                        if (taskDetails.mStatus.equals("W") && mAccepterTime > 0) {
                            long nowTime = System.currentTimeMillis();
                            // Milliseconds until the accept time. For example, 90000 gives 90
                            // seconds to getFriendlyTime, spoken as still to come; a negative
                            // difference is spoken as overdue, using its absolute value.
                            long timeDiffe = mAccepterTime - nowTime;
							if (timeDiffe > 0) {
								String timeStr = Utils.getFriendlyTime((int) timeDiffe / 1000);
								AppContext.getMySynthesizer().speak(ChString.AccepterWarnning(timeStr, true));
							} else {
								String timeStr = Utils.getFriendlyTime((int) Math.abs(timeDiffe / 1000));
								AppContext.getMySynthesizer().speak(ChString.AccepterWarnning(timeStr, false));
							}
                        }
                        return taskDetails;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<TaskDetails, TaskDetails>() {
                    @Override
                    public TaskDetails call(TaskDetails taskDetails) {
                        return requestVehicleQuality(taskDetails);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskDetails>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        onPostResultError(e);
                    }

                    @Override
                    public void onNext(TaskDetails taskDetails) {
                        // The adapter gets the list again, now with the quality sub-lists
                        // attached.
                        mParent2Adapter.setData(taskDetails.parentList);

                        if(mTaskInfo.mCustomerId==1526){
                            if(mTaskInfo.mStatus.equals("AF")){
                                mGetJob.setVisibility(View.GONE);
                                mCancelJob.setVisibility(View.GONE);
                            }

                        }

                        // In these statuses the main button stands alone and is widened to the
                        // screen width minus 100 px; for example, 1080 becomes 980.
                        if ( mTaskInfo.mStatus.equals(TaskStatus.ARRIVE.getValue()) || mTaskInfo.mStatus.equals(TaskStatus.WETINGEVALUATION.getValue())
                                || (mTaskInfo.mStatus.equals(TaskStatus.WETINGDISPAtCH.getValue()) &&isGrabOrder)
                                || ((mTaskInfo.mStatus.equals(TaskStatus.ACCEPTLIST.getValue())
                                || mTaskInfo.mStatus.equals(TaskStatus.ISINSHIPARRIVE.getValue()))&&mTaskInfo.mLoadStatus.equals("FT") )) {
                            final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                            int width = 0;
                            if (wm != null) {
                                width = wm.getDefaultDisplay().getWidth();
                            }
                            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mGetJob.getLayoutParams();
                            mLayoutParams.width = width - 100;
                            mGetJob.setLayoutParams(mLayoutParams);
                        } else if (mTaskInfo.mStatus.equals(TaskStatus.SHIPARRIVE.getValue())) {
                        	if(mTaskInfo.mCustomerId==1526){
        						if(mTaskInfo.mStatus.equals("AF")){
        							mGetJob.setVisibility(View.GONE);
                                    mCancelJob.setVisibility(View.GONE);
        						}        						
        					}	
                            // In SHIPARRIVE, the main button takes the cancel button's width so
                            // that the two match.
                            LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mGetJob.getLayoutParams();
                            mLayoutParams.width = mCancelJob.getLayoutParams().width;
                            mGetJob.setLayoutParams(mLayoutParams);
                            LinearLayout.LayoutParams mLayoutParams2 = (LinearLayout.LayoutParams) mCancelJob.getLayoutParams();
                            mCancelJob.setLayoutParams(mLayoutParams2);
                        }
                        // A first stop flagged for the C check opens that check while the task is
                        // in status I. Its result, 10002, reloads the task.
                        if (mTaskInfo.parentList.get(0).getTslIsCheck()!= null && mTaskInfo.parentList.get(0).getTslIsCheck().equals("Y") && mTaskInfo.mStatus.equals("I")) {
                            TSLSortingActivity.onShow(JobDetailActivity.this,"C",mTaskInfo.taskId,null);
                        }
                    }
                });
    }

    /**
     * The overload for a fix that is not from a mock provider.
     */
    public void SubmitCar(final String[] gps, final String info, final double distance, final double lat, final double lon, final String vtype, final String vtypeid){
    	SubmitCar(gps, info, distance, lat, lon, vtype, vtypeid, false);
    }


	/**
	 * Hands the vehicles over at the destination with FINISHTASKPARTYPE and reloads the task on
	 * success. gps holds the latitude first, then the longitude, or it is null for no position.
	 */
	public void SubmitCar(
            final String[] gps,
            final String info,
            final double distance,
            final double lat,
            final double lon,
            final String vtype,
            final String vtypeid,
            final boolean isMock) {

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "FINISHTASKPARTYPE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", "0");
                    pare.put("remark", "");
                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        // gps[1] is the longitude and gps[0] the latitude, as deliverFrom builds
                        // the array.
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    pare.put("vins", info);
                    String mdis = "";
                    if (distance != 0) {
                        // 换算为公里并截取两位小数
                        String ddv = Double.toString(distance / 1000);
                        // For example, 1523.4 m gives "1.5234", which is cut after two decimals to
                        // "1.52". A distance of 0 sends an empty string.
                        int asd = ddv.indexOf(".") + 3;
                        mdis = ddv.substring(0, asd);
                    }
                    pare.put("distance", mdis);
                    pare.put("basisLatitude", String.valueOf(lat));
                    pare.put("basisLongitude", String.valueOf(lon));
                    // The task's destination fence radius goes along with the base point.
                    pare.put("eleFance", String.valueOf(mTaskInfo.mDistance));
                    pare.put("vType", vtype);
                    pare.put("vTypeid", vtypeid);
                    pare.put("isMockMode", isMock);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds,
                            command, params, mContext);
                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONArray array = new JSONArray(resData);
                        // The message is read from the first element of the resData array and
                        // spoken when it is not empty.
                        JSONObject jsonObject = array.getJSONObject(0);
                        String msg = "";
                        if (jsonObject.has("Msg")) {
                            msg = jsonObject.getString("Msg");
                            if (msg != null && !"".equals(msg)) {
                                AppContext.getMySynthesizer().speak(msg);
                            }
                        }
                        isToRefresh = true;
                        BaseTools.editMode = false;
                        // The reload starts on this IO thread, before the result reaches the main
                        // thread.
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                // Both bottom buttons are hidden until the reload sets them again.
                mGetJob.setVisibility(View.GONE);
                mCancelJob.setVisibility(View.GONE);
                Toast.makeText(mContext, o.toString(),Toast.LENGTH_LONG).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }


	/**
	 * The overload for a fix that is not from a mock provider.
	 */
	public void SubmitCarInStore(
            final String[] gps,
            final String info,
            final double distance,
            final double lat,
            final double lon,
            final String vtype,
            final String vtypeid,
            final String wcode) {

        SubmitCarInStore(gps, info, distance, lat, lon, vtype, vtypeid, wcode, false);
    }


	/**
	 * The same request as SubmitCar, but it does not reload here. On success, toAdd records the
	 * branch warehouse code and then reloads.
	 */
	public void SubmitCarInStore(
            final String[] gps,
            final String info,
            final double distance,
            final double lat,
            final double lon,
            final String vtype,
            final String vtypeid,
            final String wcode,
            final boolean isMockMode) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "FINISHTASKPARTYPE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", "0");
                    pare.put("remark", "");
                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    pare.put("vins", info);
                    String mdis = "";
                    if (distance != 0) {
                        // 换算为公里并截取两位小数
                        String ddv = Double.toString(distance / 1000);
                        int asd = ddv.indexOf(".") + 3;
                        mdis = ddv.substring(0, asd);
                    }
                    pare.put("distance", mdis);
                    pare.put("basisLatitude", String.valueOf(lat));
                    pare.put("basisLongitude", String.valueOf(lon));
                    pare.put("eleFance", String.valueOf(mTaskInfo.mDistance));
                    pare.put("vType", vtype);
                    pare.put("vTypeid", vtypeid);
                    pare.put("isMockMode", isMockMode);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds,
                            command, params, mContext);
                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONArray array = new JSONArray(resData);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String msg = "";
                        if (jsonObject.has("Msg")) {
                            msg = jsonObject.getString("Msg");
                            if (msg != null && !"".equals(msg)) {
                                AppContext.getMySynthesizer().speak(msg);
                            }
                        }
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The warehouse code of the branch where the vehicles were handed over is recorded
                // next.
                toAdd(mTaskInfo.taskId, wcode);
                mGetJob.setVisibility(View.GONE);
                mCancelJob.setVisibility(View.GONE);
                Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }


    /**
     * Accepts the task with accepttaskbyinfo2. On success it writes a fence for each first-stop
     * vehicle that has a retailer id, stores a track of status "L" for each stop, and reloads.
     */
    public void AcceptJob(final String lon, final String lat) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "accepttaskbyinfo2";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("type", mTaskInfo.mType);
                    pare.put("lontude", lon);
                    pare.put("lattude", lat);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds, command, params,
                            mContext);

                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONObject array = new JSONObject(resData);
                        String str = array.getString("nullTime");
                        String msg = "";
                        // A nullTime of "N" means the reply carries Msg. That text is spoken
                        // together with the expected arrival at the source, taken from the first
                        // stop's arrive time.
                        if (str.equals("N")) {
                            msg = array.getString("Msg");
                            String time = Utils.ConvertString(mTaskInfo.parentList.get(0).getArrivetime());
                            AppContext.getMySynthesizer().speak(
                                    msg + "，" + ChString.ScrollingView_StartedArriveWarning(time, mTaskInfo.mSrcName));
                            Utils.Shake(mContext);
                        }
                        // Stops are processed in order up to the first one without vehicles.
                        for (int i = 0; i < mTaskInfo.parentList.size(); i++) {
                            // 遇到没有车辆的配送点即停止处理
                            if (mTaskInfo.parentList.get(i).getListItems() == null
                                    || mTaskInfo.parentList.get(i).getListItems().size() == 0)
                                break;
                            TrackInfoBean gb = TrackInfoBean.restore(getApplicationContext(), mTaskInfo.taskId,
                                    mTaskInfo.parentList.get(i).getWhid(), mTaskInfo.mWid);
                            int nTaskSortId = 0;
                            // Vehicles with unload 0 are counted. The track's last field is "0"
                            // when at least one exists and "1" when there are none.
                            for (ChildBean c : mTaskInfo.parentList.get(i).getListItems()) {
                                if (c.getUnload() == 0)
                                    nTaskSortId++;
                            }
                            // For each stop processed, the first stop's vehicles with a retailer
                            // id get a fence. It is geocoded from the purchaser address when the
                            // receiving coordinates are empty, answered in onGeocodeSearched at
                            // childBeanPosition; otherwise it is saved from the dealer point.
                            for (ChildBean c : mTaskInfo.parentList.get(0).getListItems()) {
                                if (c.getRetailid() != null) {
                                    if (TextUtils.isEmpty(c.getCustemeridlac()) || TextUtils.isEmpty(c.getCustemeridlon())){
                                        GeocodeQuery query = new GeocodeQuery(c.getPurchaseraddress(), "");
                                        mGeocodeSearch.getFromLocationNameAsyn(query);
                                    }else{
                                        LocBeanFence locBeanFence = new LocBeanFence(mTaskInfo.taskId, c.getVin(), c.getAwlatitude(), c.getAwlongitude(),
                                                c.getAwelfance(), mTaskInfo.mStatus, (int) System.currentTimeMillis(), mTaskInfo.mTaskCode, "0", c.getRetailid());
                                        db.saveLocBeanFence(locBeanFence);
                                    }
                                }
                            }
                            // A stop without a stored track gets a new one. An existing track is
                            // switched to "L" and stamped with the current time.
                            if (gb == null) {
                                gb = new TrackInfoBean(mTaskInfo.taskId, mTaskInfo.parentList.get(i).getLatitude(),
                                        mTaskInfo.parentList.get(i).getLongitude(),
                                        mTaskInfo.parentList.get(i).getDistance(), mTaskInfo.mLatitude,
                                        mTaskInfo.mLongitude, mTaskInfo.mDistance, "L",
                                        mTaskInfo.parentList.get(i).getWhid(), mTaskInfo.mWid,
                                        System.currentTimeMillis(),
                                        mTaskInfo.parentList.get(i).getArrivetime(), mTaskInfo.mTaskCode,
                                        mDestArriveTime, "2", "0", nTaskSortId > 0 ? "0" : "1");
                                gb.save(getApplicationContext());
                            } else {
                                gb.setTaskStatus("L");
                                gb.setLastLocationTime(System.currentTimeMillis());
                                gb.save(getApplicationContext());
                            }
                            isToRefresh = true;
                        }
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                mGetJob.setVisibility(View.GONE);
                mCancelJob.setVisibility(View.GONE);
                // An empty message shows no toast.
                if (o.toString().length()>0) {
                    Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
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
	 * Collects the given vehicles (VINs joined by commas) with collectpart3. isin is "0" inside
	 * the stop's fence and "1" outside. The coordinates are WGS-84 strings, or empty without a
	 * fix.
	 */
	public void TogetherCollect(final int pos, final String vins, final String isin, final String lac, final String lon, final String whid, final String distance) {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
                String command = "collectpart3";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("isIn", isin);
                    pare.put("lontude", lon);
                    pare.put("lattude", lac);
                    pare.put("type", mTaskInfo.mType);
                    pare.put("whId", whid);
                    pare.put("vins", vins);
                    // The distance arrives as a string of metres and is sent in kilometres through
                    // Utils.getDecimal3; for example, "2500.0" becomes 2.5 before formatting. An
                    // empty or null distance sends an empty string.
                    if(distance != null && !TextUtils.isEmpty(distance)){
                        double dis = Double.parseDouble(distance)/1000;
                        pare.put("distance", Utils.getDecimal3(""+dis));
                    }else{
                        pare.put("distance", "");
                    }
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds, command, params,mContext);

                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        isToRefresh = true;
                        BaseTools.editMode = false;
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONArray jsonArray = new JSONArray(resData);
                        JSONObject array = jsonArray.getJSONObject(0);
                        String msg = array.getString("Msg");
                        // The server's message is spoken with "请尽快出发" appended, and the same text
                        // is shown in the toast.
                        AppContext.getMySynthesizer().speak(msg + "请尽快出发");
                        Utils.Shake(mContext);
                        subscriber.onNext(msg + "请尽快出发");
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				mGetJob.setVisibility(View.GONE);
				mCancelJob.setVisibility(View.GONE);
				Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
				// In WMS mode the warehouse pass for the collected vehicles opens, and the task
				// then reloads.
				if (wmsInstore.equals("Y")) {
					outWarehousingBy(vins);
				} else {
					GetJobDetail();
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
     * Sets out from stop pos with portiondepart2. On success it stores a track of status "I" built
     * from the first stop, reloads, and announces the trip, the weather and the temperature.
     */
    public void SetOutCar(final int pos, final String latitude, final String longitude, final boolean isSameCity, final String remark) {

        Observable<Boolean> endDeliver = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String Cmd = "portiondepart2";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    // isIn is "0" in the stop's city and "1" outside it or without a fix.
                    pare.put("isIn", isSameCity ? "0" : "1");
                    pare.put("lontude", longitude);
                    pare.put("lattude", latitude);
                    pare.put("whId", String.valueOf(mTaskInfo.parentList.get(pos).getWhid()));
                    pare.put("remarkDeparture", remark);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);

                    if (getJSONStringSafe(obj, "status").equals("Y") == true) {
                        // Counts the first stop's vehicles with unload 0. The track's last field
                        // is "0" when any exist and "1" when there are none.
                        int upload = 0;
                        for (ChildBean c : mTaskInfo.parentList.get(0).getListItems()) {
                            if (c.getUnload() == 0) upload++;
                        }
                        // 发车时插入一条轨迹
                        TrackInfoBean gb = null;
                        // The track is built from the first stop whatever pos was passed, and uses
                        // Wid for the destination warehouse.
                        gb = new TrackInfoBean(
                                mTaskInfo.taskId,// taskid
                                mTaskInfo.parentList.get(0).getLatitude(),
                                mTaskInfo.parentList.get(0).getLongitude(),
                                mTaskInfo.parentList.get(0).getDistance(),
                                mTaskInfo.mLatitude,//目的纬度
                                mTaskInfo.mLongitude,//目的经度
                                mTaskInfo.mDistance, //目的精度
                                "I",//类型
                                mTaskInfo.parentList.get(0).getWhid(),   //whid
                                mTaskInfo.Wid,
                                System.currentTimeMillis(),//加个时间
                                mTaskInfo.parentList.get(0).getArrivetime(),  //到达时间
                                mTaskInfo.mTaskCode, //taskCode

                                mDestArriveTime,
                                "0",
                                "0",//是否上传完成 = 0  【未上传】
                                upload > 0 ? "0" : "1");
                        gb.save(getApplicationContext());
                        isToRefresh = true;
                        GetJobDetail();//重新获取列表

                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        });
        endDeliver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // The toast reports the city check as being inside or outside the
                        // electronic fence.
                        if (isSameCity == true)
                            Utils.Toast(mContext, "电子围栏内");
                        else
                            Utils.Toast(mContext, "电子围栏外");

                        // The arrival announcement is spoken only for a positive arrival time that
                        // Utils.ConvertString can format.
                        if (mDestArriveTime > 0) {
                            String time = Utils.ConvertString(mDestArriveTime);
                            if (time.length() > 0) {
                                AppContext.getMySynthesizer().speak(ChString.ScrollingView_SetOutCarWainingTTS(time, mTaskInfo.mDestName));
                            }
                        }
                        AppContext.getMySynthesizer().speak(ChString.SetOutSpeaking(mTaskInfo.mSrcName, mTaskInfo.mDestName));

                        AppContext.getMySynthesizer().speak(ChString.WeatherTempertatrue(tempertatrure));
                        AppContext.getMySynthesizer().speak(ChString.Weather(weather));
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }


    /**
     * Looks up a vehicle's accessories by VIN, source code and task code, and writes the text into
     * the first stop's vehicle at position. The list is then regrown by height so the opened row
     * shows whole.
     */
    public void getSpareParts(final String vin, final String cwh, final String sdNo, final int position, final int height) {
        Observable<Object> getSparePart = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {

                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    String strings = HttpDatas.postSpareParts("GVA", vin, cwh, sdNo);
                    JSONObject obj = new JSONObject(strings);

                    // Success is the field Flag being "Y". The AL array inside Info lists the
                    // accessories.
                    if (BaseTools.getJSONStringSafe(obj, "Flag").equals("Y") == true) {
                        String info = getJSONStringSafe(obj, "Info");
                        String al = new JSONObject(info).getString("AL");

                        String msg = "";

                        // The entries are joined, slashes are removed, and the label "随车附件：" is
                        // put in front. For example, ["a/b","c"] gives "abc". An AL of two
                        // characters or fewer, such as "[]", leaves the message empty.
                        if (al.length() > 2) {
                            JSONArray jsonArray = new JSONArray(al);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                msg += jsonArray.getString(i);
                            }
                            String msg1 = msg.replace("/", "");
                            msg = "随车附件：" + msg1;
                        }

                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("Info")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        });
        getSparePart.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        // position indexes the first stop's vehicles, the list the row belongs to.
                        mTaskInfo.parentList.get(0).getListItems().get(position).setSpareContent(o.toString());
                        mParent2Adapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(mListView, height);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }


    /**
     * 到达仓库
     *
     * @param whid
     */

    public void StoreArrive(final int whid, final boolean isSrc, final String distance, final double latitude, final double longitude, final String isin) {
        // The overload for a fix that is not from a mock provider.
        StoreArrive(whid, isSrc, distance, latitude, longitude, isin, false);
    }


    /**
     * Reports an arrival. A source stop (isSrc) uses arrivebaseinfo2 with the stop's id and the
     * first stop's base point and fence. The destination uses DESTWHARRIVEBYCITY2 with the two
     * city names and the distance as the remark.
     */
    public void StoreArrive(final int whid, final boolean isSrc, final String distance, final double latitude, final double longitude, final String isin, final boolean mock) {
        Observable<Object> arriver = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String msg = "";
                String Cmd;
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", isin);
                    pare.put("lontude", String.valueOf(longitude));
                    pare.put("lattude", String.valueOf(latitude));

                    if (isSrc) {
                        Cmd = "arrivebaseinfo2";
                        pare.put("whId", String.valueOf(whid));
                        pare.put("remark", "");
                        String mdis = "";
                        // Keeps two decimals of the kilometre string; for example, "1.235" becomes
                        // "1.23".
                        if (distance != null)
                            mdis = distance.substring(0, distance.indexOf(".") + 3);
                        pare.put("distance", mdis);
                        pare.put("basisLongitude", String.valueOf(mTaskInfo.parentList.get(0).getLongitude()));
                        pare.put("basisLatitude", String.valueOf(mTaskInfo.parentList.get(0).getLatitude()));
                        pare.put("eleFance", String.valueOf(mTaskInfo.parentList.get(0).getDistance()));
                    } else {
                        Cmd = "DESTWHARRIVEBYCITY2";
                        pare.put("remark", distance);
                        pare.put("baseCity", mBaseCity);
                        pare.put("city", mCity);
                        pare.put("isMockMode", mock);

                    }
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject results = new JSONObject(strings);

                    if (getJSONStringSafe(results, "status").equals("Y") == true) {
                        if (isSrc == true) {
                            String resData = getJSONStringSafe(results, "resData");
                            JSONObject jsonObject = new JSONObject(resData);
                            // For a source stop, Msg is shown only when nullTime is "N". The
                            // destination arrival always gets the fixed message.
                            if (getJSONStringSafe(jsonObject, "nullTime").equals("N")) {
                                msg = jsonObject.getString("Msg");
                            }
                        } else {
                            msg = "已到达，电子围栏内";
                        }
                        isToRefresh = true;
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(results.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        });

        arriver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // An empty message shows no toast, but the task reloads either way.
                if (o.toString().length() > 0)
                    Utils.Toast(mContext, o.toString());
                GetJobDetail();//重新获取列表
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }

        });
    }


    /**
     * 多库区退出编辑模式，恢复交车按钮
     */

    public void duokuquCancel() {
        // For customer 1526 in status AF, the main button stays hidden after leaving the edit
        // mode.
        if (mTaskInfo.mCustomerId == 1526 && mTaskInfo.mStatus.equals("AF")) {
            mGetJob.setVisibility(View.GONE);
        }
        mGetJob.setText("交车");
        BaseTools.editMode = false;
        mParent2Adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key sets result 100 with isresh; the back key then finishes the screen through the
        // default handling.
        Intent intent = new Intent(mContext, fragment1.class);
        intent.putExtra("isresh", isToRefresh);
        setResult(100, intent);
        return super.onKeyDown(keyCode, event);
    }

    /** Obtains the token of the OCR service, whose camera this screen releases when it closes. */
    private void initAccessToken() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                // The toast is posted to the UI thread, so it can show when the SDK reports the
                // error from another thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(JobDetailActivity.this, "licence方式获取token失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, getApplicationContext());
    }

    /**
     * Loads the task. Whether its origin warehouse works the WMS in-store way (wmsInstore "Y":
     * vehicles collected by scanning, an out-warehousing pass afterwards) would come from the
     * warehouses' white list, of which the app knows no source; so wmsInstore stays as it is ("")
     * and the task loads as at any warehouse.
     */
    private void findFinishwhtiList() {
        GetJobDetail();
    }

    /** Asks before grabbing an order open to grab; grabbing accepts it from where the driver is. */
    private void showDetailPop() {
        Utils.Shake(mContext);
        PopupwindowHelper.getPopupwindowHelper(mContext).showti(mContext, findViewById(R.id.thedetails),
                new PromptPopupwindow.ButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        // Confirming grabs the order through the same path as accepting after
                        // training.
                        locateAndAccept();
                    }
                }, new PromptPopupwindow.LeftButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                    }
                }, "确认抢单" + mTaskInfo.mTaskCode + "？抢单成功后由您承运该任务");
    }

    /** Accepts the task with the current position (WGS-84), or without one when there is no fix. */
    private void locateAndAccept() {
        disPlayProgress("正在提交...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // With a good fix, the position is sent as WGS-84; otherwise the error is shown
                // and the acceptance goes without coordinates.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0
                        && aMapLocation.getLongitude() != 0) {
                    HashMap<String, Double> msg = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    AcceptJob(msg.get("lon") + "", msg.get("lat") + "");
                } else {
                    toToastMapErrorcode(mContext, aMapLocation);
                    AcceptJob("", "");
                }
            }
        });
    }

    /** A Tesla task is accepted after the Tesla training video and its exam (TSLVidoPlayerActivity). */
    private void toGetTSLSortingData() {
        toGetTraining("TSLCULTIVATE", null);
    }

    /** A RAUTO task is accepted after the RAUTO training video (RAUTOVidoPlayerActivity). */
    private void toGetRAUTOSortingData() {
        toGetTraining("CULTIVATEVIDEO", "RAUTO");
    }

    /**
     * Asks the server where the customer's training video is (type "S") and opens the player with
     * it (request 10005); the player answers RESULT_OK once the training is done.
     */
    private void toGetTraining(final String command, final String customerType) {
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    // Only the RAUTO call sends a customerType, and a null customerType later
                    // chooses the other player screen.
                    if (customerType != null) {
                        pare.put("customerType", customerType);
                    }
                    pare.put("type", "S");
                    pare.put("taskId", "" + mId);
                    String result = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did), BaseTools.ToBaseString(UserProfile.dpw),
                            command, pare.toString(), mContext);
                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(getJSONStringSafe(obj, "resData"));
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                dismissDialog();
                // The player reports back with request code 10005, which accepts the task when the
                // result is RESULT_OK.
                if (customerType == null) {
                    TSLVidoPlayerActivity.onShow(JobDetailActivity.this, "" + mId, path);
                } else {
                    RAUTOVidoPlayerActivity.onShow(JobDetailActivity.this, "" + mId, path);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /** Tells the driver that no position could be had, with AMap's error code. */
    private void toToastMapErrorcode(Context context, AMapLocation aMapLocation) {
        // A null fix shows only the failure text; otherwise AMap's error code and error info are
        // appended.
        String text = aMapLocation == null ? "定位失败"
                : "定位失败，错误码" + aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo();
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Hands over the listed vehicles (VINs joined by commas). */
    private void ajustSubMitcar(String vins) {
        deliver(mTaskInfo.taskId, vins);
    }

    /**
     * Hands over the vehicles ticked in the list or, when none is ticked, every vehicle of the
     * task that is unloaded here and has not been handed over yet.
     */
    private void commitCar(int taskId) {
        StringBuilder ticked = new StringBuilder();
        StringBuilder all = new StringBuilder();
        for (ParentBean pb : mTaskInfo.parentList) {
            for (ChildBean cb : pb.getListItems()) {
                // Vehicles in these states are never handed over here.
                switch (cb.getCarstate()) {
                    case "Z":
                    case "C":
                    case "CT":
                    case "T":
                    case "WT":
                    case "L":
                    case "VE":
                    case "F":
                        continue;
                    default:
                        break;
                }
                // Only vehicles with unload 0 are eligible.
                if (cb.getUnload() != 0) {
                    continue;
                }
                all.append(cb.getVin()).append(",");
                if (cb.isIscheck()) {
                    ticked.append(cb.getVin()).append(",");
                }
            }
        }
        // Ticked vehicles take precedence over the full list. For example, with three eligible
        // vehicles and one of them ticked, only that one VIN is sent.
        StringBuilder vins = ticked.length() > 0 ? ticked : all;
        if (vins.length() == 0) {
            dismissDialog();
            Toast.makeText(mContext, "没有可交的车", Toast.LENGTH_SHORT).show();
            return;
        }
        // The trailing comma is dropped before the handover.
        deliver(taskId, vins.substring(0, vins.length() - 1));
    }

    /**
     * Hands over vehicles where the driver is: at the nearest branch warehouse of the destination
     * (getwarehouselatitude), else at the destination itself. Inside its fence the handover goes
     * at once; outside, or without a position, through the photo proof (JobArriveActivity).
     */
    private void deliver(final int taskId, final String vins) {
        disPlayProgress("交车中...");
        Observable.create(new Observable.OnSubscribe<List<SubmitStoreBean>>() {
            @Override
            public void call(Subscriber<? super List<SubmitStoreBean>> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + taskId);
                    String result = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did), BaseTools.ToBaseString(UserProfile.dpw),
                            "getwarehouselatitude", pare.toString(), mContext);
                    JSONObject obj = new JSONObject(result);
                    if (!getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onError(new Exception(obj.getString("msg")));
                        return;
                    }
                    List<SubmitStoreBean> stores = new ArrayList<>();
                    String resData = getJSONStringSafe(obj, "resData");
                    // A resData of two characters or fewer, such as "[]", leaves the list empty,
                    // so the destination itself becomes the base point.
                    if (resData.length() > 2) {
                        JSONArray array = new JSONArray(resData);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject store = array.getJSONObject(i);
                            double latitude = getJSONDoubleSafe(store, "latitude");
                            double longitude = getJSONDoubleSafe(store, "longitude");
                            // Warehouses with a zero coordinate are left out, since they cannot be
                            // measured against.
                            if (latitude != 0 && longitude != 0) {
                                stores.add(new SubmitStoreBean(getJSONStringSafe(store, "code"), latitude, longitude,
                                        getJSONIntegerSafe(store, "id")));
                            }
                        }
                    }
                    subscriber.onNext(stores);
                } catch (JSONException e) {
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SubmitStoreBean>>() {
            @Override
            public void call(List<SubmitStoreBean> stores) {
                // Stored before the fix is requested; deliverFrom reads it in the location
                // callback.
                submitStoreBeanList = stores;
                new LocationUtil(mContext, new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        deliverFrom(aMapLocation, vins);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    private void deliverFrom(AMapLocation aMapLocation, String vins) {
        // Without a good fix, the handover goes through the proof screen in mode "4", with empty
        // coordinates, distance "0" and the destination's point and fence.
        if (aMapLocation == null || aMapLocation.getErrorCode() != 0 || aMapLocation.getLatitude() == 0
                || aMapLocation.getLongitude() == 0) {
            dismissDialog();
            toToastMapErrorcode(mContext, aMapLocation);
            JobArriveActivity.onShowSubmit("4", this, mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity,
                    mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId, "", "", vins, "0",
                    "" + mTaskInfo.mLatitude, "" + mTaskInfo.mLongitude, "" + mTaskInfo.mDistance, "W", "" + mTaskInfo.mWid);
            return;
        }
        HashMap<String, Double> here = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
        // Latitude first, then longitude, as SubmitCar and SubmitCarInStore expect.
        String[] gps = {String.valueOf(here.get("lat")), String.valueOf(here.get("lon"))};
        submitStoreBeanNear = null;
        double distance = Double.MAX_VALUE;
        if (submitStoreBeanList != null) {
            // Keeps the warehouse with the smallest distance; when distances are equal, the
            // earlier one in the list wins.
            for (SubmitStoreBean store : submitStoreBeanList) {
                double d = Utils.getDistance(here.get("lat"), here.get("lon"), store.getLatitude(), store.getLongitude());
                if (d < distance) {
                    distance = d;
                    submitStoreBeanNear = store;
                }
            }
        }
        double baseLat = mTaskInfo.mLatitude;
        double baseLon = mTaskInfo.mLongitude;
        if (submitStoreBeanNear != null) {
            baseLat = submitStoreBeanNear.getLatitude();
            baseLon = submitStoreBeanNear.getLongitude();
        } else {
            // Without a branch warehouse, the distance is measured to the destination instead.
            distance = Utils.getDistance(here.get("lat"), here.get("lon"), baseLat, baseLon);
        }
        // Even a branch warehouse is measured against the task's fence radius. For example, a
        // radius of 1 with a distance of 850 m hands over directly.
        if (distance <= mTaskInfo.mDistance * 1000) {
            if (submitStoreBeanNear != null) {
                SubmitCarInStore(gps, vins, distance, baseLat, baseLon, "W", "" + submitStoreBeanNear.getId(), submitStoreBeanNear.getCode(),
                        aMapLocation.isFromMockProvider());
            } else {
                SubmitCar(gps, vins, distance, baseLat, baseLon, "W", "" + mTaskInfo.mWid, aMapLocation.isFromMockProvider());
            }
            return;
        }
        // Outside the fence, the proof screen gets the point, the distance and the base, plus the
        // nearest warehouse when there is one.
        dismissDialog();
        if (submitStoreBeanNear != null) {
            JobArriveActivity.onShowSubmitHasStore("4", this, mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity,
                    mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId, gps[0], gps[1], vins, String.valueOf(distance),
                    "" + baseLat, "" + baseLon, "" + mTaskInfo.mDistance, "W", "" + submitStoreBeanNear.getId(),
                    false, true, "1", submitStoreBeanNear, mTaskInfo.taskId);
        } else {
            JobArriveActivity.onShowSubmit("4", this, mTaskInfo.mTaskCode, mTaskInfo.mStatus, "" + mTaskInfo.mQuantity,
                    mTaskInfo.mSrcName, mTaskInfo.mDestName, "" + mId, gps[0], gps[1], vins, String.valueOf(distance),
                    "" + baseLat, "" + baseLon, "" + mTaskInfo.mDistance, "W", "" + mTaskInfo.mWid);
        }
    }

    /**
     * Asks the driver to confirm a step: "2" collect the ticked vehicles of stop pos, "3" set out,
     * "4" set out leaving vehicles behind, which needs a remark for the managers.
     */
    private void showtig(String msg, final String type, final int pos, final List<ParentBean> list) {
        PopupwindowHelper.getPopupwindowHelper(mContext).showti(mContext, findViewById(R.id.thedetails),
                new PromptPopupwindow.ButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        // Type "2" collects at once, type "4" first asks for a departure remark,
                        // and any other type sets out with the remark cleared.
                        if ("2".equals(type)) {
                            collectTicked(pos, list);
                        } else if ("4".equals(type)) {
                            PopupwindowHelper.getPopupwindowHelper(mContext).imputCarnumber(mContext, findViewById(R.id.thedetails),
                                    new InputPopupwindow.onMsgButtonClickListener() {
                                        @Override
                                        public void onClick(View button, String message) {
                                            // A blank remark keeps the departure from being sent.
                                            if (message.trim().length() == 0) {
                                                Toast.makeText(mContext, "请填写出发备注", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            setCarMessge = message.trim();
                                            setOut(pos);
                                        }
                                    });
                        } else {
                            setCarMessge = "";
                            setOut(pos);
                        }
                    }
                }, new PromptPopupwindow.LeftButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        // Cancelling only stops the speech; nothing is sent.
                        AppContext.getMySynthesizer().stop();
                    }
                }, msg);
    }

    /** Collects the vehicles ticked at stop pos. */
    private void collectTicked(int pos, List<ParentBean> list) {
        StringBuilder vins = new StringBuilder();
        for (ChildBean cb : list.get(pos).getListItems()) {
            // Only ticked vehicles still waiting to be collected, in state L, ML or NL, are taken.
            if (cb.isIscheck() && ("L".equals(cb.getCarstate()) || "ML".equals(cb.getCarstate()) || "NL".equals(cb.getCarstate()))) {
                vins.append(cb.getVin()).append(",");
            }
        }
        if (vins.length() == 0) {
            Toast.makeText(mContext, "请勾选要收的车", Toast.LENGTH_SHORT).show();
            return;
        }
        // The trailing comma is dropped before collecting.
        collect(pos, list.get(pos), vins.substring(0, vins.length() - 1));
    }

    /** Collects vehicles at stop pos from where the driver is, inside its fence or not. */
    private void collect(final int pos, final ParentBean stop, final String vins) {
        disPlayProgress("正在提交...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0
                        && aMapLocation.getLongitude() != 0) {
                    HashMap<String, Double> here = GPSTransform.GCJ02ToWGS84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    double distance = Utils.getDistance(here.get("lat"), here.get("lon"), stop.getLatitude(), stop.getLongitude());
                    // isin is "0" when the driver is within the stop's fence. For example, a
                    // radius of 0.3 with a distance of 250 m gives "0", while 400 m gives "1".
                    TogetherCollect(pos, vins, stop.getDistance() * 1000 >= distance ? "0" : "1", String.valueOf(here.get("lat")),
                            String.valueOf(here.get("lon")), "" + stop.getWhid(), String.valueOf(distance));
                } else {
                    toToastMapErrorcode(mContext, aMapLocation);
                    // Without a fix, the collection is sent as outside, with no coordinates and no
                    // distance.
                    TogetherCollect(pos, vins, "1", "", "", "" + stop.getWhid(), "");
                }
            }
        });
    }

    /**
     * Sets out: the position's city is compared with the stop's (reverse geocoding, answered in
     * onRegeocodeSearched); without a position the departure goes with none.
     */
    private void setOut(final int pos) {
        disPlayProgress("正在提交...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0 && aMapLocation.getLatitude() != 0
                        && aMapLocation.getLongitude() != 0) {
                    mAMapLocation = aMapLocation;
                    // Marks the round as setting out, so onRegeocodeSearched compares the driver's
                    // city with the first stop's city.
                    isSetOut = true;
                    isCurrentLocation = true;
                    query = new RegeocodeQuery(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 200, GeocodeSearch.AMAP);
                    mGeocodeSearch.getFromLocationAsyn(query);
                } else {
                    toToastMapErrorcode(mContext, aMapLocation);
                    // Without a fix, the departure is sent with no coordinates and as not being in
                    // the city.
                    SetOutCar(pos, "", "", false, setCarMessge);
                }
            }
        });
    }

    /** Draws the task code as a QR code into img, 6/9 of the screen wide. */
    private void makeCode(ImageView img, String code) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // For example, a screen 1080 px wide gives a 720 px square.
        int w = outMetrics.widthPixels * 6 / 9;
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = w;
        img.setLayoutParams(layoutParams);
        try {
            // If encoding fails, the image keeps its previous content and visibility.
            img.setImageBitmap(BaseTools.encodeToQRWidth(code, w));
            img.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The code an LSP order's customer gives the driver for a vehicle, its VIN or the VIN's last
     * six characters: at pick-up (shouche) it collects that vehicle, at delivery it hands it over.
     */
    private void extractCodes(String code, boolean shouche) {
        // Trims and upper-cases the entry; for example, " a1b2c3 " becomes "A1B2C3".
        String key = code.trim().toUpperCase(Locale.ROOT);
        ChildBean found = null;
        int stop = 0;
        for (int i = 0; i < mTaskInfo.parentList.size() && found == null; i++) {
            for (ChildBean cb : mTaskInfo.parentList.get(i).getListItems()) {
                // A vehicle of an LSP order matches on its whole VIN, or on an entry of at least
                // six characters that ends its VIN. The stops are searched in order, and the first
                // match is taken.
                if ("LSP".equals(cb.getLsp_sign()) && (cb.getVin().equals(key) || key.length() >= 6 && cb.getVin().endsWith(key))) {
                    found = cb;
                    stop = i;
                    break;
                }
            }
        }
        if (found == null) {
            Toast.makeText(mContext, "提取码不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // The same vehicle entered twice in a row is refused.
        if (found.getVin().equals(oldVin)) {
            Toast.makeText(mContext, "该车已校验", Toast.LENGTH_SHORT).show();
            return;
        }
        oldVin = found.getVin();
        if (shouche) {
            // Collecting needs the vehicle to be still waiting, in state L, ML or NL.
            if (!"L".equals(found.getCarstate()) && !"ML".equals(found.getCarstate()) && !"NL".equals(found.getCarstate())) {
                Toast.makeText(mContext, "该车已收车", Toast.LENGTH_SHORT).show();
                return;
            }
            collect(stop, mTaskInfo.parentList.get(stop), found.getVin());
        } else {
            ajustSubMitcar(found.getVin());
        }
    }

    /**
     * At a WMS warehouse, for a task loading, on its way or handing over: the button of the
     * warehouse exit pass (PrintPortActivity "出门证").
     */
    private void findFinishwhtiCode() {
        mActionBarView.setRightImageButton2(R.mipmap.print_img, new ActionBarView.OnRightImageButtonClickListener2() {
            @Override
            public void onClick(View v) {
                // Mode 3 prints the pass for the whole task by its code.
                PrintPortActivity.onShow(mContext, mTaskInfo.mTaskCode, 3);
            }
        });
        // Closes the progress dialog that GetJobDetail opened for this branch.
        dismissDialog();
    }

    /**
     * Whether the vehicles of the first stop belong to an LSP order, whose customers give a code
     * per vehicle and sign: then the stop offers the LSP buttons, for the collection ("CE") or the
     * delivery ("DT") signature. Applied once the list is shown.
     */
    private void selectISLSP(final String type) {
        boolean lsp = false;
        if (!mTaskInfo.parentList.isEmpty()) {
            for (ChildBean cb : mTaskInfo.parentList.get(0).getListItems()) {
                // One vehicle marked "LSP" is enough to treat the whole first stop as an LSP
                // order.
                lsp |= "LSP".equals(cb.getLsp_sign());
            }
        }
        needLSP = lsp;
        // selectISLSP is called before the adapter is built in the same step, so the update is
        // queued to run after that step and reaches the new adapter.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (mParent2Adapter != null) {
                    mParent2Adapter.setNendLSP(needLSP);
                }
            }
        });
    }

    /** Whether the task shows the warehouse check-in QR code: on its way to the destination. */
    private boolean showCode(String status) {
        // Status equality is tested on the constant's value, so a null status returns false.
        return TaskStatus.INTRANSIT.getValue().equals(status) || TaskStatus.ISINDESTARRIVE.getValue().equals(status);
    }

    /** Records the branch warehouse the vehicles were handed over at, then reloads the task. */
    private void toAdd(final int taskid, final String whcode) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + taskid);
                    pare.put("destWHCode", whcode);
                    String strings = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did), BaseTools.ToBaseString(UserProfile.dpw),
                            "SAVEDESTBRANCHWHCODE", pare.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext("");
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The task is reloaded only after the branch warehouse has been recorded.
                GetJobDetail();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /** After collecting at a WMS warehouse: the pass of the collected vehicles, then the task again. */
    private void outWarehousingBy(String vins) {
        // Mode 1 prints the pass for the given VINs; the reload does not wait for the print
        // screen.
        PrintPortActivity.onShow(mContext, vins, 1);
        GetJobDetail();
    }

    /** Makes the list as tall as its rows plus extra, so the opened vehicle details show whole. */
    private void setListViewHeightBasedOnChildren(ListView listView, int extra) {
        android.widget.ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh and measured at most as wide as the list, with an unlimited
            // height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // For example, three rows of 100 px, a 2 px divider and an extra of 300 give 300 + 4 + 300
        // = 604 px.
        params.height = total + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1) + extra;
        listView.setLayoutParams(params);
    }

    /**
     * A vehicle scanned to collect it at stop pos: it is ticked, and the list waits for the
     * driver to confirm the collection.
     */
    private void scannedForCollection(String vin, int pos) {
        // A null VIN or a stop index beyond the list ends silently.
        if (vin == null || mTaskInfo.parentList.size() <= pos) {
            return;
        }
        for (ChildBean cb : mTaskInfo.parentList.get(pos).getListItems()) {
            if (vin.equals(cb.getVin())) {
                // A vehicle no longer in state L, ML or NL has already been collected.
                if (!"L".equals(cb.getCarstate()) && !"ML".equals(cb.getCarstate()) && !"NL".equals(cb.getCarstate())) {
                    Toast.makeText(mContext, "该车已收车", Toast.LENGTH_SHORT).show();
                    return;
                }
                cb.setIscheck(true);
                thePosition = pos;
                // The edit mode and the confirm buttons route the next press of the main button to
                // checkUpperLimit when the status is SF.
                BaseTools.editMode = true;
                mGetJob.setText("确认");
                mGetJob.setVisibility(View.VISIBLE);
                mCancelJob.setText("取消");
                mCancelJob.setVisibility(View.VISIBLE);
                mParent2Adapter.notifyDataSetChanged();
                Toast.makeText(mContext, "已选择" + vin + "，请确认收车", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(mContext, "该车不在当前任务中", Toast.LENGTH_SHORT).show();
    }

    /** Arrives at the destination from where the driver is (its city is checked in onRegeocodeSearched). */
    private void arriveFromHere() {
        disPlayProgress("正在提交...");
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A null fix ends the arrival with a toast. Any other fix starts the city check,
                // whatever its error code.
                if (aMapLocation == null) {
                    dismissDialog();
                    toToastMapErrorcode(mContext, null);
                    return;
                }
                mAMapLocation = aMapLocation;
                isSetOut = false;
                isCurrentLocation = true;
                query = new RegeocodeQuery(new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()), 200, GeocodeSearch.AMAP);
                mGeocodeSearch.getFromLocationAsyn(query);
            }
        });
    }

    /**
     * The screens this one opened report back: the scanner (2, 3) with a vehicle to collect, the
     * training (10005) before accepting, the Tesla checks (C 10002 in transit, D 10003 before
     * arriving, E 10004 before handing a vehicle over), the sign-off (1003), and the arrival,
     * transfer, evaluation, refusal and damage screens (10) with whether the task changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
            case 3:
                if (resultCode == RESULT_OK && data != null) {
                    // Request 2, from the title-bar scanner, always uses stop 0; request 3, from a
                    // row, uses the stop stored in thePosition.
                    scannedForCollection(data.getStringExtra("result"), requestCode == 3 ? thePosition : 0);
                }
                break;
            case 10005:
                if (resultCode == RESULT_OK) {
                    locateAndAccept();
                }
                break;
            case 10003:
                if (resultCode == RESULT_OK) {
                    arriveFromHere();
                }
                break;
            case 10004:
                // The index is checked against the first stop's vehicle list before that vehicle
                // is handed over.
                if (resultCode == RESULT_OK && tslCheckPos < mTaskInfo.parentList.get(0).getListItems().size()) {
                    ajustSubMitcar(mTaskInfo.parentList.get(0).getListItems().get(tslCheckPos).getVin());
                }
                break;
            case 10000:
            case 10001:
            case 10002:
            case 1003:
                // These screens report a change with RESULT_OK or with result 1; either one
                // reloads the task and marks it changed.
                if (resultCode == RESULT_OK || resultCode == 1) {
                    isToRefresh = true;
                    GetJobDetail();
                }
                break;
            case 10:
                // The arrival, transfer and related screens answer with isresh; without it nothing
                // reloads.
                if (data != null && data.getBooleanExtra("isresh", false)) {
                    isToRefresh = true;
                    disPlayProgress("请稍后...");
                    GetJobDetail();
                }
                break;
            default:
                break;
        }
    }
}
