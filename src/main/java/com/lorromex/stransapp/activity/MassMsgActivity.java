/*
 * Lets the user report damage on one vehicle of a transport task and upload it. A pull-to-refresh
 * list is built from MassPartData's part tables, and each part is also seeded into local SQLite
 * through OperateSQLite. A later screen returns with request code 11 and sets partNameString. On
 * the button, the rows queried with style 4 are posted one after another on a worker thread. The
 * command sent depends on task status, customer id and the legacy flag. Worker results reach the
 * UI only as sendMsg codes handled by mHandler, and upNu counts successes until every row is in,
 * after which local data is cleared and the activity finishes with result 100.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.MassAdapter;
import com.lorromex.stransapp.bean.MassBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.sqlite.MassPartData;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MassMsgActivity extends BaseActivityManager implements View.OnClickListener {
    /**
     * Kept as a String because onShow stores the int task id with String.valueOf, so initData must
     * read it with getStringExtra.
     */
    public String taskId;
    public String cName;
    public String vin;
    public String cCode;
    private MyListView mListView;
    public EditText massRemEdit;
    public TextView massCNa, massCVin;
    public Button upButton;
    private MassAdapter massAdapter;
    public String code;
    public Thread mThread, cThread;
    /**
     * Successful uploads in the current batch; reset to 0 before each batch and after completion,
     * and compared with mArrayList.size() by upMassNum.
     */
    private int upNu = 0;
    /**
     * Overwritten from the "isSave" extra of a returning screen, so it can become null if that
     * extra is absent.
     */
    public String isSuccessString="N";//拍照图片提交判断是否选择了（默认无）
    /**
     * Stays empty until a result arrives; onClick refuses to upload while it is null or empty, and
     * onResume uses it to scroll the list.
     */
    public String partNameString="";//拍照图片所属类型名，默认无法在拍照界面返回时判断是否选择了质损类型
    /**
     * Rows being uploaded; upMassNum reads this field, so it must stay the same list passed to
     * upMassMsg until the batch ends.
     */
    public ArrayList<MassBean> mArrayList = null;
    /**
     * Written on the upload thread before code 5 or 6 is sent, and read by the handler for the
     * toast.
     */
    public String mErData = "";
    /**
     * Error text shown by code 16; holds either the "error" field parsed from the server's msg or
     * the raw msg.
     */
    public String mErDataTwo = "";
    private String mStatus;
    private String mTaskCode;
    private int mIsSubLegacy;
    private int mCustomerId;
    private static final String TAG = "MassMsgActivity";

    /**
     * Created on the UI thread with the default constructor, so handleMessage runs there; worker
     * threads use it through sendMsg to touch views safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(MassMsgActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case 2:
                    Toast.makeText(MassMsgActivity.this, "没有获取到返回数据！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;

                case 3:
                    Toast.makeText(MassMsgActivity.this, "连接出错！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;

                case 4:
                    // For the two ship-arrival and waiting-change statuses the toast asks for
                    // confirmation via ChString with the task code; other statuses just report
                    // completion.
                    if (mStatus.equals(TaskStatus.SHIPARRIVE.getValue())
                            ||mStatus.equals(TaskStatus.WCHANGETRANS.getValue())) {
                        Utils.Toast(mContext, ChString.WeitingMassComfirm(mTaskCode));
                    } else {
                        Utils.Toast(mContext,"质损上报已完成");
                    }

                    Log.i(TAG, "提交成功！");
                    // One success per posted row; with three rows the third code 4 makes upNu 3,
                    // which equals the list size and triggers code 7. Failed rows do not count, so
                    // code 7 never arrives if any row fails.
                    upNu++;
                    upMassNum(upNu);

                    break;

                case 5:
                    Toast.makeText(MassMsgActivity.this, "提交失败," + mErData + "请重新上传！", Toast.LENGTH_SHORT).show();
                    //取消登记
                    upButton.setClickable(false);
                    cancleUpMass(taskId, vin);
                    dismissDialog();
                    break;

                case 6:
                    Toast.makeText(MassMsgActivity.this, "提交失败，系统异常！" + mErData, Toast.LENGTH_SHORT).show();
                    // System or parse error: the button is re-enabled and relabeled so the user
                    // can register again.
                    upButton.setClickable(true);
                    upButton.setText("重新登记");
                    dismissDialog();
                    break;
                case 7:
                    upButton.setClickable(true);
                    upButton.setText("确认登记");
                    massRemEdit.setText("");
                    //修改选择标记
                    new OperateSQLite(MassMsgActivity.this).updateMassNamebyStan("N");
                    //删除数据
                    new OperateSQLite(MassMsgActivity.this).deleteAllMassData(4);

                    getAdapterData();
                    dismissDialog();
                    upNu = 0;
                    //传递刷新界面
                    Intent intent = new Intent();
                    intent.putExtra("isresh", true);
                    // Result code 100 with "isresh" true tells the caller (started with request 10
                    // by onShow) to refresh its list.
                    setResult(100, intent);
                    finish();
                    break;

                case 8:
                    Toast.makeText(MassMsgActivity.this, "没有网络，请设置网络！", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Utils.Toast(mContext, "您当前尚未选择质损项");
                    break;
                // A server-side rejection in the per-row loop; the loop itself keeps going with
                // the remaining rows.
                case 16:
                    dismissDialog();
                    Utils.Toast(mContext, mErDataTwo);
                    upButton.setClickable(true);
                    upButton.setText("确认登记");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseTools.getUserInfo(mContext);
        // initView must run first because initData writes into the name and VIN views, and
        // getAdapterData needs mListView plus the fields set by initData.
        initView();
        initData();
        getAdapterData();
        getMassAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mass_msg;
    }

    @Override
    public void initView() {
        initActionBarView("质损上报");
        mListView = (MyListView) findViewById(R.id.mass_list);
        massCNa = (TextView) findViewById(R.id.mass_c_name);
        massCVin = (TextView) findViewById(R.id.mass_c_vin);
        massRemEdit = (EditText) findViewById(R.id.mass_remarks_edit);
        upButton = (Button) findViewById(R.id.mass_c_btn);
        upButton.setOnClickListener(MassMsgActivity.this);

    }

    /**
     * Pull-to-refresh rebuilds the whole adapter (and reseeds SQLite) rather than reloading data
     * into the existing one.
     */
    public void getMassAdapter() {
        /**
         * 下拉刷新的监听
         */

        mListView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                getAdapterData();
                mListView.onRefreshComplete();
            }
        });
    }
    /**
     * 直接启动此页面
     */
    public static void onShow(Activity con, int taskId, String cName, String vin, String ccode, String state, String taskCode,
                              int issublegacy, int customerid) {
        // Every field read back by initData is packed here; the two int extras default to 0 there
        // if a caller omits them.
        Intent intent = new Intent(con, MassMsgActivity.class);
        intent.putExtra("taskId", String.valueOf(taskId));
        intent.putExtra("cName", cName);
        intent.putExtra("vin", vin);
        intent.putExtra("cCode", ccode);
        intent.putExtra("state", state);
        intent.putExtra("taskcode", taskCode);
        intent.putExtra("issublegacy", issublegacy);
        intent.putExtra("customerid", customerid);
        con.startActivityForResult(intent, 10);
    }

    /***
     * 接收传递过来的数据
     */
    public void getIntData(Intent data) {
        // Both extras may be null if the returning screen did not set them.
        isSuccessString = data.getStringExtra("isSave");
        partNameString = data.getStringExtra("partName");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 11 and result code 999 carry the chosen part; anything
        // else is ignored.
        if (requestCode == 11 && resultCode == 999) {
            getIntData(data);
            //刷新界面数据
            getAdapterData();
            // getAdapterData has just installed a new adapter, so this notifies that fresh
            // instance.
            massAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //界面重新刷新时处理
        String[] mStrings = new MassPartData().massPartNameData;
        //  判断是否选择了进行了拍照
        if (partNameString != null) {
            //定位到拍照项
            for (int i = 0; i < mStrings.length; i++) {
                // Index i in massPartNameData matches the adapter position because getAdapterData
                // builds the list in that same array order.
                if (mStrings[i].equals(partNameString)) {
                    mListView.setSelection(i);
                    massAdapter.notifyDataSetChanged();
                }
            }

        }

    }


    @Override
    protected void onPause() {
        super.onPause();


    }

    public void initData() {
        taskId = getIntent().getStringExtra("taskId");
        cName = getIntent().getStringExtra("cName");
        vin = getIntent().getStringExtra("vin");
        cCode = getIntent().getStringExtra("cCode");
        mStatus = getIntent().getStringExtra("state");
        mTaskCode = getIntent().getStringExtra("taskcode");
        // Defaults of 0 mean "not legacy" for the upload command choice in onClick.
        mIsSubLegacy = getIntent().getIntExtra("issublegacy",0);
        mCustomerId = getIntent().getIntExtra("customerid",0);
        massCNa.setText(cName);
        massCVin.setText(vin);
    }

    /**
     * 获取适配器数据
     */
    public void getAdapterData() {
        // Every call builds a new list from the static part tables, so any selection held only in
        // the old adapter is dropped.
        ArrayList<MassBean> massArrayList = new ArrayList<>();
        String[] mStrings = new MassPartData().massPartNameData;
        String[] mIDStrings = new MassPartData().massPartDataID;
        int[] mImg = new MassPartData().massPartDataImg;
        // The ID and image arrays are indexed with the name array's index, so they must be at
        // least as long as massPartNameData.
        for (int i = 0; i < mStrings.length; i++) {
            MassBean massBean = new MassBean(mIDStrings[i], mStrings[i], "", "", mImg[i], false);
            massArrayList.add(massBean);
            //插入到数据库
            new OperateSQLite(mContext).insertMassData(mIDStrings[i], mStrings[i], "N", "", 1);
        }
        massAdapter = new MassAdapter(this, massArrayList, cName, vin, taskId, cCode);

        mListView.setAdapter(massAdapter);
        mListView.onRefreshComplete();

    }

    /**
     * 上传请求数据
     *
     * @param mArrayList
     * @param countFlag  为"-1"时逐条上传列表中的数据
     */
    public void upMassMsg(final ArrayList<MassBean> mArrayList, final String countFlag, final boolean void_state) {
    	// void_state true selects "lossrecordstoo", false "LOSSRECORDSTRANSIT"; onClick decides
    	// which.
    	String Cmd = "";
        if (void_state) {
            Cmd = "lossrecordstoo";
        } else {
            Cmd = "LOSSRECORDSTRANSIT";
        }

        final String Cmd2 = Cmd;

        mThread = new Thread(new Runnable() {
            public void run() {
                String response;
                JSONObject son = new JSONObject();
                // "-1" posts each row in list order, sequentially, on one thread, each waiting for
                // its reply before the next.
                if (countFlag.equals("-1")) {
                    //等待上传数量
                    String countA = "";
                    for (int i = 0; i < mArrayList.size(); i++) {
                        MassBean massBean = mArrayList.get(i);
                        // Progress marker "total-index": with three rows it sends "3-1", "3-2",
                        // "3-3".
                        countA = mArrayList.size() + "-" + (i + 1);
                        try {
                            // The same JSONObject is reused, so each iteration overwrites every
                            // key before serializing.
                            son.put("taskId", taskId);
                            son.put("vin", vin);
                            // The remark is read from the EditText on this worker thread and sent
                            // with every row.
                            son.put("recordRmk", massRemEdit.getText().toString());
                            son.put("itemRmk", massBean.getItemRmk());
                            son.put("photos", massBean.getPhotoss());
                            son.put("partCode", massBean.getPartCode());
                            son.put("partName", massBean.getPartName());
                            son.put("type", massBean.getType());
                            son.put("level", massBean.getLevel());
                            son.put("count", countA);
                            son.put("code", massBean.getCode());
                            String par = son.toString();
                            // Credentials come from UserProfile's static fields, encoded by
                            // BaseTools.ToBaseString for each request.
                            String b64Name = BaseTools.ToBaseString(UserProfile.did);
                            String b64PassWord = BaseTools.ToBaseString(UserProfile.dpw);
                            response = HttpDatas.post(b64Name, b64PassWord, Cmd2, par, mContext);
                            // Null response sends code 2; status "Y" sends 4; any other status
                            // sends 16; unparsable JSON sends 6.
                            if (response == null) {
                                sendMsg(2);
                            } else {
                                try {
                                    JSONObject jb = new JSONObject(response);
                                    String ISLOGIN = jb.getString("status");
                                    if (ISLOGIN.equals("Y")) {
                                        sendMsg(4);
                                    } else {
                                        String s = jb.getString("msg");
                                        try {
                                            JSONObject mJsonObject = new JSONObject(s);
                                            mErDataTwo = mJsonObject.getString("error");
                                        } catch (Exception e) {
                                            mErDataTwo = s;
                                        }
                                        sendMsg(16);

                                    }

                                } catch (JSONException e) {
                                    e.getMessage();
                                    sendMsg(6);
                                }

                            }
                        } catch (JSONException e) {
                            sendMsg(6);
                        }
                    }
                } else {
                    //单个提交
                    MassBean massBean = new MassBean(taskId, vin,
                            massRemEdit.getText().toString(),
                            "", "", "", "", "", "", "1-1", "");
                    try {
                        son.put("taskId", taskId);
                        son.put("vin", vin);
                        son.put("recordRmk", massRemEdit.getText().toString());
                        son.put("itemRmk", massBean.getItemRmk());
                        son.put("photos", massBean.getPhotoss());
                        son.put("partCode", massBean.getPartCode());
                        son.put("partName", massBean.getPartName());
                        son.put("type", massBean.getType());
                        son.put("level", massBean.getLevel());
                        son.put("count", "1-1");
                        son.put("code", massBean.getCode());
                        String par = son.toString();
                        String b64Name = BaseTools.ToBaseString(UserProfile.did);
                        String b64PassWord = BaseTools.ToBaseString(UserProfile.dpw);
                        response = HttpDatas.post(b64Name, b64PassWord, Cmd2, par, mContext);
                        if (response == null) {
                            sendMsg(2);
                        } else {
                            Log.i(TAG, response);
                            try {
                                JSONObject jb = new JSONObject(response);
                                String ISLOGIN = jb.getString("status");
                                if (ISLOGIN.equals("Y")) {
                                    sendMsg(4);
                                } else {
                                    // Unlike the loop path, a rejection here sends code 5, which
                                    // triggers cancleUpMass.
                                    mErData = jb.getString("msg");
                                    sendMsg(5);
                                }

                            } catch (JSONException e) {
                                e.getMessage();
                                mErData = e.getMessage();
                                sendMsg(6);
                            }

                        }

                    } catch (JSONException e) {
                        sendMsg(6);
                    }
                }
            }
        });

        // mThread is used only as a Runnable; the wrapping Thread is what actually starts.
        new Thread(mThread).start();
    }

    /**
     * 失败取消上传
     */
    public void cancleUpMass(final String taskId, final String vin) {
        Log.i(TAG, "任务码" + taskId + "VIN码" + vin);

        cThread = new Thread(new Runnable() {
            public void run() {
                // Sends "defeatedcount" with taskId and vin after a rejected single submission.
                String Cmd = "defeatedcount";
                String response;
                JSONObject son = new JSONObject();
                try {

                    son.put("taskId", taskId);
                    son.put("vin", vin);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String par = son.toString();
                String b64Name = BaseTools.ToBaseString(UserProfile.did);
                String b64PassWord = BaseTools.ToBaseString(UserProfile.dpw);
                response = HttpDatas.post(b64Name, b64PassWord, Cmd, par, mContext);
                if (response == null) {
                    Log.i(TAG, "没有请求数据");
                } else {
                    Log.i(TAG, response);
                    try {

                        JSONObject jb = new JSONObject(response);
                        String ISLOGIN = jb.getString("status");
                        // Status "Y" labels the button for a new registration; any other status
                        // restores the confirm label, both on the UI thread.
                        if (ISLOGIN.equals("Y")) {
                            Log.i(TAG, "取消成功");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upButton.setClickable(true);
                                    upButton.setText("重新登记");
                                }
                            });
                        } else {
                            Log.i(TAG, "取消失败");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upButton.setClickable(true);
                                    upButton.setText("确认登记");
                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
            }
        });

        new Thread(cThread).start();
    }

    public void sendMsg(int data) {
        // Each code becomes Message.what and is handled by mHandler on the UI thread; codes
        // without a case are ignored.
        Message msg = new Message();
        msg.what = data;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mass_c_btn:
                mArrayList = new ArrayList<>();
                //判断是否有网络
                if (isNetworkConnected(MassMsgActivity.this)) {
                    //判断是否选择了质损项目
                    if (partNameString == null || partNameString.equals("")) {
                        //质损内容不为空
                        if (!massRemEdit.getText().toString().equals("")) {
                            Utils.Toast(mContext, "请选择质损项");
                        } else {
                            sendMsg(9);
                        }

                    } else {
                        //查询需要上传的信息
                        mArrayList = new OperateSQLite(this).queryMassDataByStyle("", 4);
                        if (mArrayList != null && mArrayList.size() > 0) {
                            disPlayProgress("正在上传质损...");
                            boolean void_tag = false;

                            // Loading, in-transit, waiting-transfer and arrive statuses always use
                            // the transit command; otherwise customer 1445 or a nonzero legacy
                            // flag selects "lossrecordstoo". For example, SHIPARRIVE with customer
                            // 1445 gives void_tag true.
                            if(mStatus.equals(TaskStatus.TRUCKLOADING.getValue())
                                        || mStatus.equals(TaskStatus.INTRANSIT.getValue())
                                        || mStatus.equals(TaskStatus.WAITINGTRANSFER.getValue())
                                    || mStatus.equals(TaskStatus.ARRIVE.getValue())){
                                void_tag = false;
                            }
                            else {

                                if(mCustomerId == 1445){
                                    void_tag = true;
                                }
                                else{
                                    if(mIsSubLegacy == 0)
                                    {
                                        void_tag = false;
                                    }
                                    else{
                                        void_tag = true;
                                    }
                                }
                            }

                            // Reset before the batch so the success count starts at zero for this
                            // list.
                            upNu = 0;
                            upMassMsg(mArrayList, "-1",void_tag);

                        } else {
                            // With no queued rows nothing is posted; this branch only prompts or
                            // logs.
                            if (!massRemEdit.getText().toString().equals("") && partNameString.equals("")) {
                                Utils.Toast(mContext, "请选择质损项");
                            } else {
                                Log.i(TAG, "没有要上传的数据");
                            }
                        }

                    }

                } else {
                    sendMsg(8);
                }

                break;

            default:
                break;
        }

    }

    public void upMassNum(int upNu) {
        // Called only from code 4 with the incremented count; equality with the list size marks
        // the batch finished.
        if (upNu == mArrayList.size()) {
            sendMsg(7);
        }
    }

}
