/*
 * Lets a driver ask for some of a task's cars to be transferred to another driver and truck.
 * onShow launches the screen with the task id, the task number and the car list. getIntentDatas
 * drops cars whose state rules them out and shows the rest in a checkable list, with a header
 * checkbox that checks or clears them together. A popup picks the reason code held in type. The
 * confirm button checks the form, joins the checked VINs, waits for a location callback and then
 * calls StransFers, which posts the request off the main thread and, on success, sets a result and
 * finishes.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.TransFerReasonBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JobTransFerActivity extends BaseActivityManager {

    ListView mListView;
    Button mTransfer;
    CheckBox mCheckBox;
    EditText mEtRemark, mEtName, mEtPhone, mEtCarNo, mEtAddress;
    StranAdapter mStranAdapter;
    String mId, mTaskNo;
    /**
     * Reason codes sent as transportType. The popup stores one of them in type, and code 1 makes
     * the remark field required.
     */
    private final String DUTYTRUCKFAILURE = "0";//驳运车故障
    private final String DRIVERREASON = "1";//司机原因(需详细描述)
    private final String TRAFFICACCIDENT = "2";//交通事故
    private final String TRAFFICPOLICECAR = "3";//交警扣车
    private final String OTHER = "4";//其他

    /**
     * Cars shown in the list. getIntentDatas replaces this with the list from the intent, and each
     * bean's check flag is the selection read when the form is submitted.
     */
    List<ChildBean> mList = new ArrayList<>();
    /**
     * Comma-joined VINs of the checked cars, rebuilt on each confirm click and read later by the
     * location callback.
     */
    String INFO = "", mErrorMsg;
    private Button reasonBtn;
    PopupWindow mPopupwindow;
    private MHandler handler = null;
    private List<TransFerReasonBean> list = new ArrayList<>();
    /**
     * Sets result code 100 with an isresh extra of true for the caller that started this screen
     * through onShow. It runs before finish so the caller receives it.
     */
    public void dsas(){
        Intent intent = new Intent();
        intent.putExtra("isresh",true);
        this.setResult(100, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MHandler(this);
        BaseTools.getUserInfo(mContext);
        // initView also loads the intent data, so the list is bound by the end of onCreate.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_stransfer;
    }

    @Override
    public void initView() {
        // The order here is the order shown in the popup, and each bean pairs a code with its
        // label.
        list.add(new TransFerReasonBean(DUTYTRUCKFAILURE, "驳运车故障"));
        list.add(new TransFerReasonBean(DRIVERREASON, "司机原因(需详细描述)"));
        list.add(new TransFerReasonBean(TRAFFICACCIDENT, "交通事故"));
        list.add(new TransFerReasonBean(TRAFFICPOLICECAR, "交警扣车"));
        list.add(new TransFerReasonBean(OTHER, "其他"));

        initActionBarView("转运申请");
        reasonBtn = (Button) findViewById(R.id.reason_btn);
        reasonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dims the window while the reason popup is open. The alpha is restored to 1 when
                // the popup is dismissed.
                backgroundAlpha(0.5f);
                showReasonPop(list, reasonBtn);
            }
        });
        mListView = (ListView) findViewById(R.id.tranlistviews);
        mEtRemark = (EditText) findViewById(R.id.refusereason);
        mEtName = (EditText) findViewById(R.id.sijiname);
        mEtPhone = (EditText) findViewById(R.id.sijiphones);
        mEtCarNo = (EditText) findViewById(R.id.sijicarno);
        mTransfer = (Button) findViewById(R.id.comfirmtransfer);
        mCheckBox = (CheckBox) findViewById(R.id.checkboxs);
        mEtAddress = (EditText) findViewById(R.id.detailaddress);
        // A click listener is used rather than a checked-change listener, so the rows'
        // programmatic mCheckBox.setChecked calls don't rerun this loop. Rows in state L are left
        // untouched.
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBox.isChecked()) {
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mList.get(i).getCarstate().equals("L")) {
                            mList.get(i).setIscheck(true);
                        }
                    }
                } else {
                    for (int i = 0; i < mList.size(); i++) {
                        if (!mList.get(i).getCarstate().equals("L")) {
                            mList.get(i).setIscheck(false);
                        }
                    }
                }
                // Rebinds the visible rows so their checkboxes match the updated flags.
                mStranAdapter.notifyDataSetChanged();
            }
        });
        mTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so VINs from an earlier attempt that stopped at validation are not
                // appended again.
                INFO = "";
                // type stays empty until a reason is picked in the popup.
                if (type.length() == 0) {
                    Utils.Toast(mContext, "请填写申请转运原因");
                    return;
                }
                // The check order sets which message shows: reason first, then the remark for code
                // 1, then address, name, phone, truck number and finally the car selection.
                if (type.equals("1") && mEtRemark.getText().toString().length() == 0) {
                    Utils.Toast(mContext, "请填写备注");
                    return;
                }
                if (mEtAddress.getText().toString().length() == 0) {
                    Utils.Toast(mContext, "请输入详细地址");
                } else if (mEtName.getText().toString().length() == 0) {
                    Utils.Toast(mContext, "请输入转交司机姓名");
                } else if (mEtPhone.getText().toString().length() == 0) {
                    Utils.Toast(mContext, "请输入转交司机电话");
                } else if (mEtCarNo.getText().toString().length() == 0) {
                    Utils.Toast(mContext, "请输入转交板车编号");
                } else {
                    // Example: if VINs A1 and B2 are checked, this builds "A1,B2,", and the
                    // trailing comma is cut below to give "A1,B2".
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).isIscheck()) {
                            INFO += mList.get(i).getVin() + ",";
                        }
                    }
                    // With no car checked INFO stays empty, which fails this check.
                    if (INFO.length() < 4) {
                        Utils.Toast(mContext, "请选择转运车辆");
                        return;
                    }
                    INFO = INFO.substring(0, INFO.length() - 1);
                    disPlayProgress("正在提交...");
                    // Submission waits for the location callback. The request is sent either way:
                    // with coordinates when the fix has error code 0, and with empty strings for
                    // the coordinates, province and city otherwise.
                    new LocationUtil(mContext, new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation aMapLocation) {
                            dismissDialog();
                            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                                // Converts the fix with GPSTransform and reads the "lat" and "lon"
                                // entries of the returned map, which are sent as strings.
                                HashMap<String, Double> hash_map = GPSTransform
                                        .GCJ02ToWGS84(aMapLocation.getLatitude(),
                                                aMapLocation.getLongitude());
                                StransFers(INFO, hash_map.get("lat") + "", hash_map.get("lon") + "",aMapLocation.getProvince(),aMapLocation.getCity());
                            } else {
                                dismissDialog();
                                if (aMapLocation != null) {
                                    Toast.makeText(mContext ,"未拿到经纬度信息 错误代码" + aMapLocation.getErrorCode(), Toast.LENGTH_SHORT).show();
                                }
                                StransFers(INFO, "", "","","");
                            }

                        }

                    });
                }
            }
        });
        getIntentDatas();
    }

    /**
     * Starts the screen for a result. The list goes in as a Serializable extra, so the list object
     * must be serializable at runtime, and con receives the result under the given request code.
     */
    public static void onShow(Activity con, List<ChildBean> list, String id, int requestcode, String taskno) {
        Intent intent = new Intent(con, JobTransFerActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("id", id);
        intent.putExtra("taskno", taskno);
        con.startActivityForResult(intent, requestcode);
    }

    /**
     * Must run after mListView is found, because it binds the adapter here. The intent's list
     * replaces mList, so the adapter, the header checkbox and the row listeners all work on that
     * one list.
     */
    public void getIntentDatas() {
        mId = getIntent().getStringExtra("id");
        mTaskNo = getIntent().getStringExtra("taskno");
        Serializable serializableExtra = getIntent().getSerializableExtra("list");
        mList = (List<ChildBean>) serializableExtra;

        // drop cars in states that cannot be transferred
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getCarstate().equals("T") || mList.get(i).getCarstate().equals("CT") || mList.get(i).getCarstate().equals("WT") || mList.get(i).getCarstate().equals("L") || mList.get(i).getCarstate().equals("C")) {
                // Stepping i back after a removal keeps the element that shifted into index i from
                // being skipped. For example, states [T, L, A] remove T, then check L again at
                // index 0 and remove it, then keep A.
                mList.remove(i);
                i--;
            }
        }
        mStranAdapter = new StranAdapter(mContext, mList);
        mListView.setAdapter(mStranAdapter);
    }

    /**
     * Runs the transfer request on an RxJava io thread and handles the outcome on the main thread.
     * A status of Y counts as success. Any other status becomes an error carrying the server's
     * msg, and a JSON failure becomes a generic error; both go to onPostResultError.
     */
    public void StransFers(final String vins, final String lac, final String lon, final String provinces, final String city) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "transfer";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("vin", vins);
                    // type is always sent as O, and the chosen reason code goes in transportType.
                    pare.put("type", "O");
                    pare.put("remark", mEtRemark.getText().toString());
                    pare.put("driverName", mEtName.getText().toString());
                    pare.put("phone", mEtPhone.getText().toString());
                    pare.put("transMeansDesc", mEtCarNo.getText().toString());
                    pare.put("lontude", lon);
                    pare.put("transportType", type);
                    pare.put("lattude", lac);
                    pare.put("detailAdd", mEtAddress.getText().toString());
                    pare.put("provincesName", provinces);
                    pare.put("cityName", city);
                    String params = pare.toString();
                    // The credentials are the stored user id and password, each passed through
                    // BaseTools.ToBaseString.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // On success it shows the message for this task number, sets the result before
                // finishing, and closes the progress dialog.
                Utils.Toast(mContext, ChString.WeitingCheck(mTaskNo));
                dsas();
                dismissDialog();
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /**
     * Adapter for the transferable cars. Each row's checkbox mirrors its bean's check flag and
     * keeps the header checkbox in step.
     */
    class StranAdapter extends BaseAdapter {
        Context con;
        List<ChildBean> list;

        StranAdapter(Context con, List<ChildBean> list) {
            this.con = con;
            this.list = list;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            if (convertView == null) {
                vHolder = new ViewHolder();
                // Rows are inflated once and then reused, with their views cached in a ViewHolder
                // stored as the row's tag.
                convertView = LayoutInflater.from(con).inflate(R.layout.job_stransfer_items, null);
                vHolder.customername = (TextView) convertView.findViewById(R.id.fcustomername);
                vHolder.purchaseraddress = (TextView) convertView.findViewById(R.id.fpurchashaaddress);
                vHolder.phones = (TextView) convertView.findViewById(R.id.fphone);
                vHolder.unload = (TextView) convertView.findViewById(R.id.fstates);
                vHolder.vcname = (TextView) convertView.findViewById(R.id.fvcname);
                vHolder.vin = (TextView) convertView.findViewById(R.id.fvin);
                vHolder.vmname = (TextView) convertView.findViewById(R.id.fvmname);
                vHolder.ck = (CheckBox) convertView.findViewById(R.id.checokbox);
                vHolder.carstates = (TextView) convertView.findViewById(R.id.carsstates);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.ck.setTag(position);
            // Reads mList, which is the same list this adapter was built with in getIntentDatas.
            final ChildBean cb = mList.get(position);
            vHolder.customername.setText(cb.getCustomername());
            vHolder.purchaseraddress.setText(cb.getPurchaseraddress());
            vHolder.phones.setText(cb.getPhone());
            if (cb.getUnload() == 0) {
                vHolder.unload.setText("卸车");
            } else if (cb.getUnload() == 1) {
                vHolder.unload.setText("不卸车");
            }
            vHolder.vcname.setText(cb.getVcname());
            vHolder.vin.setText(cb.getVin());
            vHolder.vmname.setText(cb.getVmname());
            // A car in state L shows a status label instead of a checkbox, so it can't be selected
            // from its row.
            if (cb.getCarstate().equals("L")) {
                vHolder.ck.setVisibility(View.GONE);
                vHolder.carstates.setText("未收车");
                vHolder.carstates.setVisibility(View.VISIBLE);
            } else {
                vHolder.ck.setVisibility(View.VISIBLE);
                vHolder.carstates.setVisibility(View.GONE);
            }

            // The listener is replaced before setChecked runs below. The callback that setChecked
            // fires on a recycled view therefore updates this position's bean, not the one the
            // view showed before, and only writes back the flag the bean already holds.
            vHolder.ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Counts checked beans across the whole list, and the header is checked only
                    // when all of them are. For example, with 3 cars and 2 checked, checking the
                    // third makes j 3. Unchecking any row clears the header.
                    int j = 0;
                    if (isChecked) {
                        mList.get(position).setIscheck(true);
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).isIscheck()) {
                                j += 1;
                            }
                        }
                        if (j == mList.size()) {
                            mCheckBox.setChecked(true);
                        }
                    } else {
                        mList.get(position).setIscheck(false);
                        mCheckBox.setChecked(false);
                    }
                }
            });
            if (cb.isIscheck()) {
                vHolder.ck.setChecked(true);
            } else {
                vHolder.ck.setChecked(false);
            }
            return convertView;
        }

    }

    class ViewHolder {
        TextView customername, purchaseraddress, phones, unload, vcname, vin, vmname, carstates;
        CheckBox ck;
    }

    private class MHandler extends Handler {
        WeakReference<JobTransFerActivity> activityRef;

        MHandler(JobTransFerActivity activity) {
            activityRef = new WeakReference<JobTransFerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final JobTransFerActivity activity = activityRef.get();


            switch (msg.what) {


                case 1:
                    activity.dismissDialog();
                    Toast.makeText(activity, "网络异常", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    activity.dismissDialog();
                    INFO = "";
                    Toast.makeText(activity, "服务器无响应", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Utils.Toast(mContext, ChString.WeitingCheck(mTaskNo));
                    dsas();
                    activity.dismissDialog();
                    activity.finish();

                    break;
                case 1638:
                    activity.dismissDialog();
                    break;
                case 6:
                    activity.dismissDialog();
                    INFO = "";
                    Toast.makeText(activity, activity.mErrorMsg, Toast.LENGTH_SHORT).show();

                    break;
                case 33:
                    activity.dismissDialog();
                    INFO = "";
                    Toast.makeText(activity, "失败", Toast.LENGTH_SHORT).show();
                    break;


            }
        }
    }

    /**
     * The reason code chosen in the popup: one of the constants above, or empty before any choice.
     */
    String type = "";

    /**
     * Builds a new focusable popup at the bottom of the window on each call, listing the reasons.
     * Picking one stores its code in type, shows its label on the button and closes the popup.
     */
    private void showReasonPop(final List<TransFerReasonBean> list, final Button button) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_customer_select, null);
        mPopupwindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupwindow.setContentView(contentView);
        //listView 显示选择内容
        ListView listView = (ListView) contentView.findViewById(R.id.rv_items);
        ReasonAdapter reasonAdapter = new ReasonAdapter(list, this);
        listView.setAdapter(reasonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked index maps straight into list, because ReasonAdapter shows the same
                // list in the same order.
                type = list.get(i).getType();
                button.setText("申请转运原因:" + list.get(i).getName());
                mPopupwindow.dismiss();
                backgroundAlpha(1f);
            }
        });
        // Closing it by touching outside does not run the item click handler, so the dismiss
        // listener restores the window alpha.
        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the alpha of the whole window: 0.5 dims it behind the popup and 1 restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);

    }

    /**
     * Lists the reason labels in list order, reusing inflated rows through its own ViewHolder.
     */
    class ReasonAdapter extends BaseAdapter {

        List<TransFerReasonBean> list;
        Context context;

        ReasonAdapter(List<TransFerReasonBean> list, Context context) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int i) {

            return list.get(i);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.reason_items, null);
                viewHolder.tv = (TextView) view.findViewById(R.id.tv_reason_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tv.setText("" + list.get(i).getName());
            return view;
        }

        class ViewHolder {
            TextView tv;
        }
    }
}
