/*
 * Shows one task's detail: the task ID passed in the launching intent is sent to the server, and
 * the reply fills the header views and a list of stops with their vehicles. Each onResume starts a
 * worker thread that posts the request, parses the JSON into fields and two adapters, then sends a
 * numeric code to MHandler. MHandler applies that code on the UI thread and always dismisses the
 * progress dialog. The worker thread and the handler share the task fields and adapters, and
 * onCreate must run first so that the handler and mId exist before the fetch. The back key hands a
 * refresh flag back to the caller.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.Parent2Adapter;
import com.lorromex.stransapp.adapter.ParentAdapter;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.ParentBean;
import com.lorromex.stransapp.bean.SonBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.fragment.fragment2;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailActivity extends BaseActivityManager {
    TextView mTaskNo;
    TextView mAccount;
    TextView mBeginLoc;
    TextView mEndLoc;
    ListView mListView;
    /**
     * Created in onCreate, before onResume starts the first fetch, so sendMsg always has a handler
     * to post to.
     */
    private MHandler handler = null;
    Button mDestroyL;
    /**
     * Written by the worker thread in GetJobDetail and read by MHandler only after message 4 (or 3
     * for mErrorMsg) is posted, so the handler sees the values the parse left.
     */
    String mErrorMsg,mTaskCode, mStatus, mSrcName, mDestName, mType, mDestSubName;
    /**
     * mId is the ID parsed from the launching intent and sent as the request parameter; taskId is
     * the "ID" of the reply, stored in every ParentBean built from it.
     */
    int mQuantity,mId,taskId;
    public static final String TAG = "HistoryDetailActivity";
    Button mStatButton;
    ParentAdapter mParentAdapter;
    /**
     * Set only when a screen started with request code 10 returns result 100, and sent back to
     * this screen's caller when the back key is pressed.
     */
    boolean isresh=false;
    Parent2Adapter mParent2Adapter;

    /**
     * The stop loop overwrites this with each stop's CUSTOMERID, so Parent2Adapter gets the value
     * from the last stop in "subs".
     */
    int mCustomerId=0;
    /**
     * Does nothing when called, and neither adapter built here receives it.
     */
    public onStoreEvaluationClick onStoreEvaluationClick = new onStoreEvaluationClick() {
        @Override
        public void Evaluation(ImageView img) {
        }
    };

    public interface onStoreEvaluationClick {
        void Evaluation(ImageView ima);
    }

    /**
     * Passed to Parent2Adapter. When the adapter calls it with an ImageView, a QR image for the
     * current mTaskCode is drawn into that view.
     */
    public onBeComePictureListener onBeComePictureListener = new onBeComePictureListener() {
        @Override
        public void BaComepicture(ImageView img) {
            makeCode(img, mTaskCode);
        }
    };

    public interface onBeComePictureListener {
        void BaComepicture(ImageView ima);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new MHandler(this);
        // Views are bound before the intent is read. Integer.parseInt throws if the "ID" extra is
        // missing or not a decimal string, so callers should start this screen through onShow.
        initView();
        getIntentdata();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.history_details;
    }

    @Override
    public void initView() {
        initActionBarView("任务");
        mListView = (ListView) findViewById(R.id.listviewy);
        mTaskNo = (TextView) findViewById(R.id.dtaskcodey);
        mAccount = (TextView) findViewById(R.id.dcaracounty);
        mBeginLoc = (TextView) findViewById(R.id.dbeginlocy);
        mEndLoc = (TextView) findViewById(R.id.dendlocy);
        mStatButton = (Button) findViewById(R.id.dtypebtnsy);
        mDestroyL = (Button) findViewById(R.id.destroylis);
        mDestroyL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "3" and the task's current code, status, quantity, source, destination
                // and mId to the arrival screen. Case 4 of MHandler shows this button only for
                // status "F" with type "NL".
                JobArriveActivity.onShow("3", HistoryDetailActivity.this, mTaskCode, mStatus, mQuantity + "",
                        mSrcName, mDestName, mId+"","","");
            }
        });
    }

    /**
     * The caller receives request code 10 together with result 100, which onKeyDown sets with the
     * "isresh" extra.
     */
    public static void onShow(Activity con, String id) {
        Intent intent = new Intent(con, HistoryDetailActivity.class);
        intent.putExtra("ID", id);
        con.startActivityForResult(intent,10);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first, so the detail reloads when another screen
        // returns here. Each message that MHandler handles closes this dialog.
        disPlayProgress("正在获取...");
        GetJobDetail();
        super.onResume();
    }

    public void getIntentdata() {
        Intent intent = getIntent();
        String type = intent.getStringExtra("ID");
        mId = Integer.parseInt(type);
    }

    /**
     * 任务详情
     */
    public void GetJobDetail() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Operation name sent to HttpDatas.post. The credentials below come from
                // UserProfile and pass through BaseTools.ToBaseString first.
                String jobcode = "taskdetailbydestwh";

                JSONObject pare = new JSONObject();
                try {
                    // The ID is sent as a string value, not a JSON number.
                    pare.put("taskId",  mId + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = pare.toString();
                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                String strings = HttpDatas.post(names, pwds, jobcode, params, mContext);
                // A null reply is reported as a network error (code 1), which also dismisses the
                // progress dialog opened in onResume.
                if (strings == null) {
                    sendMsg(1);
                } else {
                    // Failure is spotted by searching the raw text before any parse. The server's
                    // "msg" is shown through code 3, and a reply that is not JSON falls to code 6.
                    if (strings.contains("请求失败")){
                        JSONObject jbd = null;
                        try {
                            jbd = new JSONObject(strings);
                            mErrorMsg= jbd.getString("msg");
                            sendMsg(3);
                        } catch (JSONException e) {
                            sendMsg(6);
                        }
                    }else if(strings.equals("toupdate")){
                        sendMsg(1638);
                    }else {
                        try {
                            String vins;
                            // A fresh list is built on each call so a repeat call from onResume
                            // does not append a second copy of the stops or change the list an
                            // adapter already shows; the adapters built below share this list.
                            List<ParentBean> stops = new ArrayList<>();
                            JSONObject jb = new JSONObject(strings);
                            // Only status "Y" is parsed further. Any other status shows the
                            // server's msg. A reply without a "status" key throws and ends in code
                            // 6.
                            if (jb.getString("status").equals("Y")) {
                                String resdata = getJSONStringSafe(jb, "resData");

                                JSONObject son = new JSONObject(resdata);
                                taskId=getJSONIntegerSafe(son, "ID");
                                mTaskCode = getJSONStringSafe(son, "TASKCODE");
                                mQuantity = getJSONIntegerSafe(son, "QUANTITY");
                                mStatus = getJSONStringSafe(son, "STATUS");
                                mSrcName = getJSONStringSafe(son, "SRCNAME");
                                mDestName = getJSONStringSafe(son, "DESTNAME");
                                mType = getJSONStringSafe(son, "TYPE");
                                mDestSubName = getJSONStringSafe(son, "destSubName");
                                String subwares = getJSONStringSafe(son, "subs");
                                // "subs" holds the stops as a JSON array string. Each element
                                // becomes one ParentBean, kept in reply order.
                                JSONArray array = new JSONArray(subwares);
                                ParentBean pb = null;
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject son1 = array.getJSONObject(i);
                                    // Overwritten on every pass, so only the last stop's value
                                    // remains after the loop.
                                    mCustomerId = getJSONIntegerSafe(son1, "CUSTOMERID");
                                    long arrivetime = getJSONLongSafe(son1, "ARRIVE_TIME");
                                    String name = getJSONStringSafe(son1, "NAME");
                                    vins = getJSONStringSafe(son1, "vins");
                                    int whid = getJSONIntegerSafe(son1, "SUBWHID");
                                    double lac = getJSONDoubleSafe(son1, "LATITUDE");
                                    double lon = getJSONDoubleSafe(son1, "LONGITUDE");
                                    double distance = getJSONDoubleSafe(son1, "ELE_FANCE");
                                    String types = getJSONStringSafe(son1, "STATUS");
                                    String wCode = getJSONStringSafe(son1, "WCODE");
                                    int owid= getJSONIntegerSafe(son1, "OWID");
                                    int legacy= getJSONIntegerSafe(son1, "LEGACY");

                                    // Parsed before the length check, so "vins" must be valid
                                    // array text even when no vehicles exist. An empty array "[]"
                                    // has length 2, fails the check below, and takes the else
                                    // branch, which builds a stop with an empty vehicle list.
                                    JSONArray array1 = new JSONArray(vins);
                                    List<ChildBean> vehicles = new ArrayList<>();
                                    if (vins.length()>2) {
                                        for (int j = 0; j < array1.length(); j++) {

                                            JSONObject son2 = array1.getJSONObject(j);
                                            String vmname = getJSONStringSafe(son2, "VMNAME");

                                            String purchaseraddress = getJSONStringSafe(son2, "PURCHASER_ADDRESS");
                                            String vcname = getJSONStringSafe(son2, "VCNAME");
                                            String phone = getJSONStringSafe(son2, "PURCHASER_PHONE");
                                            String customername = getJSONStringSafe(son2, "CUSTOMER_NAME");
                                            String lsp_sign = getJSONStringSafe(son2, "LSP_SIGN");
                                            String vin = getJSONStringSafe(son2, "VIN");
                                            int unload = getJSONIntegerSafe(son2, "UNLOAD");
                                            String carstates = getJSONStringSafe(son2, "SHISTATUS");
                                            String arrtime = getJSONStringSafe(son2, "DESTARRIVETIME");
                                            double awelefance = getJSONDoubleSafe(son2, "AWELEFANCE");
                                            String awname = getJSONStringSafe(son2, "AWNAME");
                                            double awlongitude = getJSONDoubleSafe(son2, "AWLONGITUDE");
                                            double awlatitude = getJSONDoubleSafe(son2, "AWLATITUDE");
                                            String realarrivetime = getJSONStringSafe(son2, "REALARRIVEDTIME");
                                            String vehicleindestime = getJSONStringSafe(son2, "VEHICLEINDESTTIME");
                                            int outamount = getJSONIntegerSafe(son2, "OUTAMOUNT");
                                            int shiptaskid = getJSONIntegerSafe(son2, "SHIPTASKID");
                                            String carislast = getJSONStringSafe(son2, "ISLAST");
                                            int is_import = getJSONIntegerSafe(son2, "IS_IMPORT");
                                            String senderPhone = getJSONStringSafe(son2, "SENDER_PHONE");
                                            String senderAddres = getJSONStringSafe(son2, "SENDER_ADDRESS");
                                            String purchasername=getJSONStringSafe(son2, "PURCHASERNAME");
                                            String senderName=getJSONStringSafe(son2, "SENDERNAME");
                                            String EXTEACT_STATUS = getJSONStringSafe(son2, "EXTEACT_STATUS");
                                            String vehiceleArea = getJSONStringSafe(son2, "VEHICLEAREA");
                                            String signstate = getJSONStringSafe(son2, "SIGN_STATE");

                                            String  electronicHandover = getJSONStringSafe(son2, "ELECTRONIC_HANDOVER");

                                            // Every vehicle gets its own new, empty sub-list.
                                            List<SonBean> mSonBeanslist = new ArrayList<>();
                                            // Arguments are positional and must match the
                                            // ChildBean constructor's order exactly. The false and
                                            // "" values are fixed and never come from the reply.
                                            ChildBean cb = new ChildBean(signstate, vehiceleArea, EXTEACT_STATUS, purchasername, senderName, lsp_sign,
                                                    senderPhone, senderAddres, customername, purchaseraddress, phone, unload,
                                                    vcname, vmname, vin, false, carstates, "", mSonBeanslist,
                                                    arrtime, awlongitude, awlatitude, awelefance, awname, realarrivetime,
                                                    vehicleindestime, outamount,"",shiptaskid,carislast,"",is_import,electronicHandover);
                                            vehicles.add(cb);
                                            // The parent bean is rebuilt on every vehicle, but
                                            // each copy holds the same vehicles list, so only
                                            // the last one is kept and it sees every vehicle of
                                            // this stop.
                                            pb = new ParentBean(arrivetime, name, vehicles, wCode, taskId, types, distance,
                                                    lac, lon,whid ,owid,legacy,"","");
                                        }
                                    }else{
                                        // A stop with no vehicles is still added, with an empty
                                        // list, so the stop count always equals the length of
                                        // "subs".
                                        pb = new ParentBean(arrivetime, name, vehicles, wCode, taskId, types, distance,
                                                lac, lon,whid,owid,legacy,"","");
                                    }
                                    stops.add(pb);
                                }

                                // Both adapters are built on the worker thread over the same stops
                                // list. The handler then picks one of them by status.
                                mParentAdapter = new ParentAdapter(mContext, stops);
                                mParent2Adapter = new Parent2Adapter(mStatus, mContext, stops, mType,
                                        onBeComePictureListener, mDestSubName, mTaskCode, true,mCustomerId);

                                // Posted only after every field and both adapters are set, so case
                                // 4 reads a complete result.
                                sendMsg(4);
                            } else {
                                mErrorMsg =jb.getString("msg");
                                sendMsg(3);
                            }
                        } catch (JSONException e) {
                            // Any JSON error during the parse, including a missing required key,
                            // is shown as the "无法连接服务器" toast.
                            sendMsg(6);
                        }
                    }
                }
            }
        });
        thread.start();
    }

    private void sendMsg(int number) {
        // A new Message is built on each call, and the outcome travels only in its what code.
        Message msg = new Message();
        msg.what = number;
        handler.sendMessage(msg);
    }

    /**
     * Constructed on the main thread in onCreate, so handleMessage runs on the UI thread and may
     * touch views. The weak reference keeps queued messages from holding the activity.
     */
    private class MHandler extends Handler {
        WeakReference<HistoryDetailActivity> outerClass;

        MHandler(HistoryDetailActivity activity) {
            outerClass = new WeakReference<HistoryDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryDetailActivity theClass = outerClass.get();
            switch (msg.what) {
                case 4:
                    theClass.dismissDialog();
                    // Tasks with status "W" use ParentAdapter; every other status uses
                    // Parent2Adapter, the one that carries the QR listener.
                    if(theClass.mStatus.equals("W")) {
                        theClass.mListView.setAdapter(theClass.mParentAdapter);
                    }
                    else{
                        theClass.mListView.setAdapter(theClass.mParent2Adapter);
                    }
                    theClass.mTaskNo.setText(theClass.mTaskCode);
                    // Formats the quantity as a plain decimal integer, for example 12 becomes
                    // "12".
                    theClass.mAccount.setText(String.format(Locale.CHINA,"%d",theClass.mQuantity));
                    theClass.mBeginLoc.setText(theClass.mSrcName);
                    theClass.mEndLoc.setText(theClass.mDestName);
                    // The arrival button is shown only for the status and type pair "F"/"NL" and
                    // hidden for every other combination.
                    if (theClass.mStatus.equals("F") && theClass.mType.equals("NL")) {
                        theClass.mDestroyL.setVisibility(View.VISIBLE);
                    } else {
                        theClass.mDestroyL.setVisibility(View.GONE);
                    }
                    // BaseTools.CarType receives both the status and the button, and its returned
                    // text becomes the button label.
                    String carType = BaseTools.CarType(theClass.mStatus, theClass.mStatButton);
                    theClass.mStatButton.setText(carType);
                    break;
                case 6:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "无法连接服务器", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, ""+theClass.mErrorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "网络异常", Toast.LENGTH_LONG).show();
                    break;
                // Codes 819 and 1638 only close the dialog and show no message.
                case 819:
                    theClass.dismissDialog();
                    break;
                case 1638:
                    theClass.dismissDialog();
                    break;
            }
        }
    }
    /**
     * 用生成二位码
     */
    public void makeCode(ImageView img, String ydcode) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The image is a square of 6/11 of the screen width with integer division. A
        // 1080-pixel-wide screen gives 1080*6 = 6480 / 11 = 589 pixels per side.
        int w=(outMetrics.widthPixels)*6/11;
        ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) img.getLayoutParams();
        layoutParams.width=w;
        layoutParams.height=w;
        img.setLayoutParams(layoutParams);
        try {
            // The payload is the current millisecond time, then "$#", then the code, so each call
            // produces different content for the same task.
            String time=System.currentTimeMillis()+"";
            String tt=time+"$#"+ydcode;
            Random rd = new Random();
            // t is a random value from 1 to 9 inclusive, passed to BaseTools.encodes together with
            // the payload.
            int t= rd.nextInt(9)+1;
            String encode = BaseTools.encodes(tt, t);
            // The last character of the encoded text is dropped before it is drawn into the QR
            // bitmap at width w.
            encode=encode.substring(0,encode.length()-1);
            Bitmap bitmap = BaseTools.encodeToQRWidth(encode,w);
            img.setImageBitmap(bitmap);
            img.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 with result 100 updates the flag. Other results keep the previous
        // value.
        if (requestCode==10 ) {
            if (resultCode==100) {
                boolean isresh =data.getBooleanExtra("isresh",false);
                this.isresh=isresh;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * 返回键：带回刷新标记并关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The intent only carries the flag back to the caller. Its target class is not used to
            // start anything here.
            Intent intent=new Intent(mContext,fragment2.class);
            intent.putExtra("isresh",isresh);
            setResult(100,intent);
            // Only the back key returns the flag and closes this screen.
            finish();
        }
        // The default handling still runs after finish, for the back key and for every other key.
        return super.onKeyDown(keyCode, event);
    }
}
