/*
 * Runs one screen in three modes picked by the "fName" extra: "upPwd" (修改口令), "fPwd" (忘记密码, which
 * then logs in) and "jihuo" (激活). The screen also offers a face-login path. For the form path,
 * onClick validates the typed ID number, phone, SMS code and password pair. getSureId fetches an
 * SMS code and keeps the server's copy, toCompareCode checks both codes with the server, and then
 * upData/upPasData posts the mode's own command. Network work runs on plain threads or Rx io
 * workers. Results reach the main thread either through Rx observeOn or as integer codes sent to
 * mHandler, which shows toasts and opens the next screen. The worker threads write shared fields
 * such as msgData, mErroMsg, mIsGrab, getSureID and mList, and the handler reads them after the
 * message arrives.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.CaptainRegisterActivity;
import com.lorromex.stransapp.activitygrab.RegisteredActivity;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.face.APIService;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.face.exception.FaceError;
import com.lorromex.stransapp.face.model.AccessToken;
import com.lorromex.stransapp.face.model.FaceModel;
import com.lorromex.stransapp.face.utils.ImageSaveUtil;
import com.lorromex.stransapp.face.utils.OnResultListener;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.manager.Configface;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.StringUtils;
import com.lorromex.stransapp.utils.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Every network call reads the mode in fName, so getIntentData must run before initView and before
 * any click.
 */
public class UserModityActivity extends BaseActivityManager implements View.OnClickListener {
    /**
     * Mode selector read from the "fName" extra; only "upPwd", "fPwd" and "jihuo" change
     * behaviour.
     */
    public  String fName;
    /**
     * Identity used in place of the typed ID when the mode is "upPwd".
     */
    public  String fUserId;
    public  EditText userName;
    public  EditText  newPas;
    public  EditText  moSure;
    public  EditText  inPhone;
    public  EditText  sureID;
    public  Button getSureIdBtn;
    public Button modiftyBtn;
    private final static  String  TAG="UserModityActivity";
    public String  userNam;
    public  String  newPsw;
    public  String  surePsw;
    public  String  phone;
    public  String  sureId;
    /**
     * SMS code returned by the server in getSureId; later sent as "reCode" beside the user's typed
     * code.
     */
    public  String  getSureID;
    /**
     * Server error text written by worker threads and shown by handler codes 19 and 21.
     */
    public  String  msgData;
    public Thread  mThread;
    public  Thread   nThread;
    /**
     * Device id from the "cid" extra; it is sent to the server and forwarded to the next screens.
     */
    public  String  sDeviceId;
    public RelativeLayout  mRelativeLayout;
    Button mGetRule;
    /**
     * Starts as "" so the equals check in handler code 532 has a value before any login response
     * sets it.
     */
    String mIsQuestion="";
    /**
     * Request code for FaceLivenessExpActivity; onActivityResult only handles results carrying
     * this code.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1002;
    private String facePath;
    private Bitmap mHeadBmp;
    private String mErroMsg;
    String  faceName="";
    String  facePwd="";
    TextView  mRule;
    Button  btnFaceLogin;
    /**
     * Countdown that locks the SMS button; started in onClick only after a valid phone number.
     */
    private TimeCount time;
    /**
     * "isGrab" flag from the server, forwarded to MainActivity or VideoActivity after a login.
     */
    String   mIsGrab;
    public Button  mCaptainRegister;
     LinearLayout  mStrongLayout;
     LinearLayout  mRuleLayout;
    /**
     * Set only on a successful "fPwd" response and passed to VideoActivity in handler code 532.
     */
    String  isCheck;

    @Override
    public  void  onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Loads the saved user info before the intent data and views are read.
        BaseTools.getUserInfo(mContext);
        getIntentData();
        initView();
        // 120000 ms with 1000 ms ticks gives a two-minute lock on the SMS button.
        time = new TimeCount(120000, 1000);
    }
    /**
     * Turns the SMS button into a countdown label while a code request is fresh, then restores it.
     */
    private class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // On finish the button gets back its blue colour, its original label and its
            // clickability.
            getSureIdBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.myblue));
            getSureIdBtn.setText("获取验证码");
            getSureIdBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, e.g. 119640 ms gives 119 and the label
            // "119秒后重试".
            long tillFinishInSec = millisUntilFinished / 1000;
            getSureIdBtn.setText(String.format(Locale.CHINA, "%d秒后重试", tillFinishInSec));
            // Clickability is reset on every tick, so the button stays locked for the whole
            // countdown.
            getSureIdBtn.setClickable(false);
            getSureIdBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.font_color_gray_two));
        }
    }
    @Override
    protected   int getLayoutId(){
        return R.layout.user_modity_activity;
    }

    @Override
    public  void initView(){
         // Buttons used in every mode get their listeners first; the mode branch below only
         // changes titles, labels and visibility.
         modiftyBtn=(Button)findViewById(R.id.sure_modifty_btn);
        userName=(EditText) findViewById(R.id.name_edit);
        mRelativeLayout=(RelativeLayout)findViewById(R.id.user_zero_layout);
        mGetRule=(Button)findViewById(R.id.get_the_rule);
        mGetRule.setOnClickListener(this);
        mRule=(TextView)findViewById(R.id.jh_code_ruler);
        btnFaceLogin=(Button)findViewById(R.id.btn_login_face);
        mCaptainRegister=(Button)findViewById(R.id.btn_captain_register);
        mCaptainRegister.setOnClickListener(this);
        btnFaceLogin.setOnClickListener(this);
        // Only "upPwd" shows the rule text passed by the caller and hides user_zero_layout.
        if(fName!=null&&fName.equals("upPwd")){
            initActionBarView("修改口令");
            if(fName.equals("upPwd")){
                // The "list" extra is cast straight to List<WordPlan>; each display string is
                // coloured by StringUtils.getColor and the joined HTML fills mRule.
                Serializable  serializableExtra=getIntent().getSerializableExtra("list");
                mList=(List<WordPlan>)serializableExtra;
                StringBuilder  stringBuffer = new StringBuilder();
                for(WordPlan   wp:mList){
                    stringBuffer.append( StringUtils.getColor(wp.getDisplay(),false));
                }
                mRule.setText(Html.fromHtml(stringBuffer.toString()));
            }
            mRelativeLayout.setVisibility(View.GONE);
        }else if(fName!=null&&fName.equals("fPwd")){
            initActionBarView("忘记密码");
            // Forgotten-password mode shows face login, hides captain registration, and relabels
            // the submit button as "登录".
            btnFaceLogin.setVisibility(View.VISIBLE);
            mCaptainRegister.setVisibility(View.GONE);
            modiftyBtn.setText("登录");
        }else  if(fName!=null&&fName.equals("jihuo")){
            initActionBarView("激活");
            modiftyBtn.setText("激活");
        }
        // These views are looked up after the mode branch and do not depend on it.
        newPas=(EditText)findViewById(R.id.new_pas_edit);
        newPas.addTextChangedListener(mTextWatcher);
        mStrongLayout=(LinearLayout)findViewById(R.id.jh_strong_pwd_layout);
        mRuleLayout=(LinearLayout)findViewById(R.id.jh_plan_layout);
         moSure=(EditText)findViewById(R.id.new_pas_sure_edit);
         inPhone=(EditText)findViewById(R.id.user_mobile_edit);
         sureID=(EditText)findViewById(R.id.sure_id_edit);
         getSureIdBtn=(Button)findViewById(R.id.sure_id_btn);
         getSureIdBtn.setOnClickListener(this);
         modiftyBtn.setOnClickListener(this);

    }

    /**
     * @param userID  用户身份证
     */
    public static void onShow(Context con, String fString, String userID, String cid, List<WordPlan>list){
        // The list travels as a Serializable extra, so the caller must pass a List type that is
        // Serializable, such as ArrayList.
        Intent intent=new Intent(con,UserModityActivity.class);
        intent.putExtra("fName",fString);
        intent.putExtra("userId",userID);
        intent.putExtra("cid",cid);
        intent.putExtra("list", (Serializable) list);
        con.startActivity(intent);
    }

    /**
     * Must run before initView, which branches on fName.
     */
    public  void  getIntentData(){
        fName=getIntent().getStringExtra("fName");
        fUserId= getIntent().getStringExtra("userId");
        sDeviceId=getIntent().getStringExtra("cid");
    }
    //获取数据
    public  void  editData(){
        // Trimmed snapshots of the inputs; all later checks and uploads read these fields, not the
        // views.
        userNam=userName.getText().toString().trim();
        newPsw=newPas.getText().toString().trim();
        surePsw=moSure.getText().toString().trim();
        phone=inPhone.getText().toString().trim();
        sureId=sureID.getText().toString().trim();
    }

    //上传数据
    public void  upData(){
        // In "upPwd" the stored fUserId stands in for the typed ID; the other two modes send the
        // typed ID. Any other fName sends nothing.
        if(fName!=null&&fName.equals("upPwd")){
            upPasData(fUserId,phone,newPsw,surePsw);
        }else if(fName!=null&&fName.equals("fPwd")){
            upPasData(userNam,phone,newPsw,surePsw);
        }else  if(fName!=null&&fName.equals("jihuo")){
            upPasData(userNam,phone,newPsw,surePsw);
        }
    }
    /**
     * 上传数据
     */
    public  void upPasData(final String name1,final  String phone,final String newpsw,final  String surepsw){
        // The HTTP post blocks, so it runs on its own thread and reports back only through sendMsg
        // codes.
        mThread=new Thread(new Runnable() {
            @Override
            public void run() {
                // mWordPlans, which codes 17 and 20 pass to MainActivity, is emptied here and not
                // refilled by this method.
                mWordPlans.clear();//清除集合内的数据
                JSONObject pare=new JSONObject();
                String  name=null;
                String  pwd=null;
                String  Cmd=null;
                // "upPwd" authenticates with the saved UserProfile credentials and sends command
                // updatepwd2 with the new ID, phone and password pair.
                if(fName!=null&&fName.equals("upPwd")){
                    name= BaseTools.ToBaseString(UserProfile.did);
                    pwd=BaseTools.ToBaseString(UserProfile.dpw);
                    Cmd="updatepwd2";
                    try {
                        pare.put("newIdCard",name1);
                        pare.put("newPhone",phone);
                        pare.put("pwd",newpsw);
                        pare.put("lastPwd",surepsw);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }else if(fName!=null&&fName.equals("fPwd")){
                    // The other two modes send the literal "null" as both credentials. They differ
                    // in command (verifylogin2 or verifylogin3) and in "type" ("1" or "0").
                    name= BaseTools.ToBaseString("null");
                    pwd=BaseTools.ToBaseString("null");
                    Cmd="verifylogin2";
                    try {
                        pare.put("idCard",name1);
                        pare.put("phone",phone);
                        pare.put("pwd",newpsw);
                        pare.put("lastPwd",surepsw);
                        pare.put("type","1");
                        pare.put("cid",sDeviceId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }else if(fName!=null&&fName.equals("jihuo")){
                    name= BaseTools.ToBaseString("null");
                    pwd=BaseTools.ToBaseString("null");
                    Cmd="verifylogin3";
                    try {
                        pare.put("idCard",name1);
                        pare.put("phone",phone);
                        pare.put("pwd",newpsw);
                        pare.put("lastPwd",surepsw);
                        pare.put("type","0");
                        pare.put("cid",sDeviceId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                String param=pare.toString();// String 类型的数据
                String strings = HttpDatas.post(name, pwd, Cmd, param ,mContext);
                // A null reply is treated as no server response and becomes code 1.
                if(strings==null){//没有网络
                    sendMsg(1);
                }else{
                    Log.i(TAG, strings);
                    try {
                        JSONObject jb=new JSONObject(strings);
                        String ISLOGIN=jb.getString("status");
                        // A status of "Y" means success. Each mode then saves name1 with the
                        // confirmed password and check=1 before sending its own success code.
                        if((ISLOGIN).equals("Y")){
                            if(fName!=null&&fName.equals("upPwd")){
                                int check=1;
                                BaseTools.setUserInfo(name1, surepsw, check, "", UserModityActivity.this);
                                sendMsg(144);
                            }else if(fName!=null&&fName.equals("fPwd")){
                                mIsGrab=getJSONStringSafe(jb,"isGrab");
                                isCheck=getJSONStringSafe(jb,"isCheck");
                                int check=1;
                                BaseTools.setUserInfo(name1, surepsw, check, "", UserModityActivity.this);
                                sendMsg(17);
                            }else if(fName!=null&&fName.equals("jihuo")){
                                // For "jihuo" an "isOk" of "Y" inside resData means the profile
                                // must be completed. It sends code 1092 and returns before the
                                // credentials are saved.
                                String  resData=getJSONStringSafe(jb,"resData");
                                if(resData!=null){
                                    JSONObject jsonObject=new  JSONObject(resData);
                                    if(jsonObject.has("isOk")){
                                        String  isOK=jsonObject.getString("isOk");
                                        if(isOK.equals("Y")){
                                            sendMsg(1092);
                                            return;
                                        }
                                    }
                                    int check=1;
                                    // Activation saves the credentials with the extra "3"
                                    // argument, unlike the other two modes.
                                    BaseTools.setUserInfo(name1, surepsw, check, "", UserModityActivity.this,"3");
                                    sendMsg(20);
                                }
                            }
                        }else{
                            // Any status other than "Y" sends the server's "msg" through msgData
                            // as code 21.
                            msgData=jb.getString("msg");
                            sendMsg(21);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        sendMsg(4);
                    }
                }
            }
        }
        );
        mThread.start();
    }
    //let Handler  to  update  the  Ui
    public  void  sendMsg(int data){
        // mHandler was created on the thread that built the activity, so handleMessage runs there,
        // not on the worker that calls this.
        Message  msg=new Message();
        msg.what=data;
        mHandler.sendMessage(msg);
    }

    /**
     *
     * @param phone
     * 获取手机验证码
     */
    public   void   getSureId(final String  phone){
         // Asks the server to send an SMS code; the "type" field marks the mode: VC for "jihuo",
         // FC for "fPwd", CC otherwise.
         nThread=new Thread(new Runnable() {
            @Override
            public void run() {
                String  command="getCode";
                JSONObject pare=new JSONObject();
                String  name="";
                String  pwd="";
                try {
                    if(fName!=null&&fName.equals("jihuo")){
                        name= BaseTools.ToBaseString("null");
                        pwd=BaseTools.ToBaseString("null");
                        pare.put("type","VC");
                    }else if(fName!=null&&fName.equals("fPwd")){
                        name= BaseTools.ToBaseString("null");
                        pwd=BaseTools.ToBaseString("null");
                        pare.put("type","FC");
                    }else{
                        // Only the fall-through branch ("upPwd" or an unknown mode) authenticates
                        // with the saved UserProfile credentials.
                        name= BaseTools.ToBaseString(UserProfile.did);
                        pwd=BaseTools.ToBaseString(UserProfile.dpw);
                        pare.put("type","CC");
                    }
                    pare.put("phone",phone);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String param=pare.toString();// String 类型的数据
                String strings = HttpDatas.post(name, pwd, command, param ,mContext);
                if(strings==null){//没有网络
                    sendMsg(1);
                }else{
                    try {
                        JSONObject jb=new JSONObject(strings);
                        String ISLOGIN=jb.getString("status");
                        if((ISLOGIN).equals("Y")){
                            // On success the code inside resData is kept in getSureID for the
                            // later VERIFYCODE call, and code 16 tells the user it was sent.
                            String  dataString=jb.getString("resData");
                            JSONObject  jb1=new JSONObject(dataString);
                            getSureID=jb1.getString("code");
                            Log.i(TAG, "验证码获取成功");
                            sendMsg(16);
                        }else{
                            // On failure the server message is stored for the code 19 toast.
                            msgData=jb.getString("msg");
                            Log.i(TAG, "验证码获取失败!"+jb.getString("msg"));
                            sendMsg(19);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }

            }
        }
        );
        nThread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // SMS request: an empty phone gives code 18, and a malformed one gives a toast. A
            // valid one starts the request and the countdown together.
            case  R.id.sure_id_btn:
                editData();
                if(phone!=null&&!(phone.equals(""))){
                    if(Utils.isTelPhoneNO(phone)) {
                        disPlayProgress("获取验证码...");
                        getSureId(phone);
                        time.start();
                    }else{
                        dismissDialog();
                        Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    sendMsg(18);
                }
                break;
            // Submit: the checks run in a fixed order and the first failure shows its message and
            // closes the progress dialog. The order is ID, new password, confirm password, their
            // equality, code present, password rule, phone, code.
            case R.id.sure_modifty_btn:
                disPlayProgress("请稍后...");
                editData();
                if(fName!=null&&fName.equals("upPwd")){
                    // In "upPwd" the hidden ID field is replaced by fUserId so the empty-ID check
                    // passes.
                    userNam=fUserId;
                }
                if(userNam==null||userNam.equals("")){
                    sendMsg(7);
                }else  if(newPsw==null||newPsw.equals("")){
                    sendMsg(8);
                }else  if(surePsw==null||surePsw.equals("")){
                    sendMsg(9);
                }else if(!newPsw.equals(surePsw)){
                    sendMsg(23);
                }else if(sureId==null){
                    sendMsg(6);
                }else if(!Utils.isPasswordRuler1(newPsw)||!Utils.isPasswordRuler1(surePsw)){
                    Toast.makeText(mContext, "密码应该由数字、大写字母、小写字母、6~18位组成", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }else if(TextUtils.isEmpty(phone)){
                    Toast.makeText(mContext, "请填写手机号", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }else if(TextUtils.isEmpty(sureId)){
                    Toast.makeText(mContext, "请填写验证码", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }else{
                    // Reloads the saved user info before the "upPwd" branch reads UserProfile.did
                    // and UserProfile.dpw.
                    BaseTools.getUserInfo(mContext);
                    if(fName!=null&&fName.equals("fPwd")){
                        // "fPwd" and "jihuo" require a valid ID format and verify the code with
                        // "null" credentials. "upPwd" skips the ID check and uses the saved
                        // credentials.
                        if(Utils.isIDNO(userNam)){
                            toCompareCode(getSureID,sureId,phone,"null","null");
                        }else{
                            sendMsg(22);
                        }
                    }else if(fName!=null&&fName.equals("upPwd")){
                        toCompareCode(getSureID,sureId,phone,  UserProfile.did, UserProfile.dpw);
                    }else if(fName!=null&&fName.equals("jihuo")){
                        if(Utils.isIDNO(userNam)){
                            toCompareCode(getSureID,sureId,phone,"null","null");
                        }else{
                            sendMsg(22);
                        }
                    }
                }
                break;
            // Fetches the password rules for the typed ID; an invalid ID gives code 22 and no
            // request.
            case  R.id.get_the_rule:
                editData();
                if(Utils.isIDNO(userNam)){
                    disPlayProgress("请稍后...");
                    getPedRule(userNam);
                }else{
                    sendMsg(22);
                }
                break;
            case  R.id.btn_login_face:
                // The access token is initialised with the keys from Configface before any face
                // capture.
                APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                    @Override
                    public void onResult(AccessToken result) {
                        // The token callback posts to handlerface, which is bound to the main
                        // looper, so the permission check and activity start run on the main
                        // thread.
                        handlerface .post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                int requestCode = 100;
                                // Without the camera permission it only requests it with code 100.
                                // Capture starts only when the permission is already granted.
                                if (ActivityCompat.checkSelfPermission(UserModityActivity.this,
                                        Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(UserModityActivity.this,
                                            new String[]{Manifest.permission.CAMERA},
                                            requestCode);
                                } else {
                                    // Opens the liveness capture in "login" mode; its result comes
                                    // back in onActivityResult.
                                    Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
                                    intent.putExtra("type","login");
                                    startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                                }
                            }
                        });
                    }
                    @Override
                    public void onError(FaceError error) {
                        // A token failure closes the dialog and shows the service's error code.
                        dismissDialog();
                        Toast.makeText(UserModityActivity.this, "未获取到AccessToken"+error.getErrorCode()+",请重试", Toast.LENGTH_SHORT).show();
                    }
                }, this, Configface.apiKey, Configface.secretKey);
                break;
            case R.id.btn_captain_register:
                CaptainRegisterActivity.onShow(this);
                break;
            default:
                break;
        }
    }

    /**
     * 获取校验规则
     */
    public  void  getPedRule(final String  idcard){
        // Runs on an io worker. On status "Y" it rebuilds mList from the regularData array,
        // putting "· " before each display text, and emits once. Otherwise it raises an error
        // carrying the server's "msg".
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String  command="regularbyidcard";
                JSONObject pare=new JSONObject();
                try {
                    pare.put("IdCard", idcard);
                    String params = pare.toString();// String 类型的数据
                    String nm= BaseTools.ToBaseString("null");
                    // The rule lookup is anonymous: both credentials are the literal "null".
                    String strings = HttpDatas.post(nm,nm,command,params ,mContext);
                    JSONObject obj=new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj,"status").equals("Y")){
                        mList.clear();
                        String resData=obj.getString("resData");
                        JSONObject js=new JSONObject(resData);
                        String regularData=js.getString("regularData");
                        JSONArray  js1=new  JSONArray(regularData);
                        for (int i=0;i<js1.length();i++){
                            JSONObject  jsonObject=js1.getJSONObject(i);
                            String  display="· "+jsonObject.getString("display");
                            String  regular=jsonObject.getString("regular");
                            WordPlan wordPlan=new WordPlan(display,regular);
                            mList.add(wordPlan);
                        }
                        subscriber.onNext(null);
                    }else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object aLong) {
                // Back on the main thread, the refilled mList is rendered into mRule the same way
                // initView renders the passed list.
                dismissDialog();
                StringBuilder  stringBuffer = new StringBuilder();
                for(WordPlan   wp:mList){
                    stringBuffer.append( StringUtils.getColor(wp.getDisplay(),false));
                }
                mRule.setText(Html.fromHtml(stringBuffer.toString()));
                Toast.makeText(mContext, "获取校验规则成功", Toast.LENGTH_SHORT).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }
    /**
     * Rule list shared by the rule display, getPedRule and LoGinsFace, and forwarded on login code
     * 532. Worker threads fill it before the main thread reads it.
     */
    List<WordPlan>  mList= new ArrayList<WordPlan>();
    /**
     * 将验证码与后台的验证码比较
     */
    public  void  toCompareCode(final String  recode, final String code, final String  phone, final String name, final  String  pwd){
        // Verifies the typed SMS code against the server's copy. Only a "Y" status lets the flow
        // go on to upData; any other status shows the server message.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String  Cmd="VERIFYCODE";
                JSONObject pare=new JSONObject();
                try {
                    // reCode is the code kept from getSureId and code is what the user typed. Both
                    // go with the phone so the server can compare them.
                    pare.put("reCode", recode);
                    pare.put("code", code);
                    pare.put("phone", phone);
                    String params = pare.toString();// String 类型的数据
                    String names= BaseTools.ToBaseString(name);
                    String pwds=BaseTools.ToBaseString(pwd);
                    String strings = HttpDatas.post(names,pwds,Cmd,params ,mContext);
                    JSONObject obj=new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj,"status").equals("Y")){
                        subscriber.onNext(null);
                    }else{
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object aLong) {
                // Runs on the main thread and only starts the upload thread. The progress dialog
                // stays open until a handler code closes it.
                upData();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 11 from the capture screen is handled; other results just reach
        // super.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == 11) {
            disPlayProgress("请稍后...");
            // The capture screen's image is read back from "head_tmp.jpg"; the File is kept in
            // filed so both callbacks can delete it.
            facePath = ImageSaveUtil.loadCameraBitmapPath(this, "head_tmp.jpg");
            filed = new File(facePath);
            // The previous head bitmap is recycled before being replaced, releasing its pixel
            // memory.
            if (mHeadBmp != null) {
                mHeadBmp.recycle();
            }
            mHeadBmp = ImageSaveUtil.loadBitmapFromPath(this, facePath);
            APIService.getInstance().identify(new OnResultListener<FaceModel>() {
                @Override
                public void onResult(FaceModel result) {
                    // A null identify result is treated as an unregistered face.
                    if(result==null) {
                        dismissDialog();
                        AppContext.showDialog("人脸校验不通过,请确认是否已注册", UserModityActivity.this);
                        return;
                    }
                    // The temp capture is deleted as soon as a result arrives, whether the face
                    // passes or not.
                    deleteFace(filed);
                    double livenessScore = result.getFaceliveness();
                    // Both tests are strict: liveness must exceed 0.393241 and the match score
                    // must exceed 80. E.g. liveness 0.5 with score 79 fails.
                    if (livenessScore > 0.393241) {//通过
                        double score = result.getScore();
                        if (score > 80) {//通过
                            disPlayProgress("登录中...");
                            // getUserInfo is passed twice, as the userInfo field and as the
                            // password used by the later login.
                            loginWithFace(result.getUserInfo(),result.getGroupID(),result.getUid(),result.getUserInfo());
                        }else{
                            dismissDialog();
                            Log.d("DetectLoginActivity", "onResult fail");
                            AppContext.showDialog("人脸校验不通过,请确认是否已注册", UserModityActivity.this);
                        }
                    }else{
                        dismissDialog();
                        AppContext.showDialog("人脸校验不通过,请确认是否已注册", UserModityActivity.this);
                    }
                }

                @Override
                public void onError(FaceError error) {
                    error.printStackTrace();
                    deleteFace(filed);
                    dismissDialog();
                    // Error code 216611 gets the same unregistered message; every other error
                    // shows the service's own text.
                    if (error.getErrorCode() == 216611) {
                        AppContext.showDialog("人脸校验不通过,请确认是否已注册",UserModityActivity.this);
                    } else {
                        AppContext.showDialog(error.getErrorMessage(),UserModityActivity.this);
                    }
                }
            }, filed);
        }
        // super is called for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Temp capture file shared between onActivityResult and its callbacks.
     */
    File filed=null;
    /**
     * Does nothing when the file is null or already gone; the delete result is not checked.
     */
    private void deleteFace(File file) {
        if(file!=null&&file.exists()){
            file.delete();
        }
    }

    /**
     * 人脸登录
     */
    public  void  loginWithFace(final String  userinfo, final String  groupid, final String userid,final String userpwd){
        // Posts FACELOGIN with the identified userInfo and groupId, authenticating as the face
        // uid. Only a "Y" status continues to LoGinsFace.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String  Cmd="FACELOGIN";
                JSONObject pare=new JSONObject();
                try {
                    pare.put("userInfo", userinfo);
                    pare.put("groupId", groupid);
                    String params = pare.toString();// String 类型的数据
                    String names= BaseTools.ToBaseString(userid);
                    String pwds=BaseTools.ToBaseString(userpwd);
                    String strings = HttpDatas.post(names,pwds,Cmd,params ,mContext);
                    JSONObject obj=new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj,"status").equals("Y")){
                        subscriber.onNext(null);
                    }else{
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object aLong) {
                LoGinsFace(userid,userpwd);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 登录
     */
    public void  LoGinsFace(final String userid, final  String userpwd){
         // Completes a face login with command login2. The password gets the suffix "FACELOGIN"
         // both in the credentials and in the body, e.g. "abc" becomes "abcFACELOGIN". codeLogin
         // "2" goes with it.
         Thread  thread=new Thread(new Runnable() {
            @Override
            public void run() {
                // mList is emptied before this login's rule list is parsed into it.
                mList.clear();//清除集合内的数据
                String Cmd=  "login2";
                String name= BaseTools.ToBaseString(userid);
                String pwd=BaseTools.ToBaseString(userpwd+"FACELOGIN");
                JSONObject son=new JSONObject();
                try {
                    son.put("cid",sDeviceId);
                    son.put("codeLogin","2");
                    son.put("pwd",userpwd+"FACELOGIN");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params=son.toString();
                // This call uses the post overload without a context.
                String   strings= HttpDatas.post(name,pwd,Cmd,params);
                // A reply containing "请求失败" is a failure. Its "msg" is read if the reply parses,
                // and code 531 is sent either way.
                if(strings.contains("请求失败")){
                    try {
                        JSONObject  jbd=new JSONObject(strings);
                        mErroMsg=jbd.getString("msg");
                        sendMsg(531);
                    } catch (JSONException e) {
                        sendMsg(531);
                    }
                }else{
                    try {
                        JSONObject jb=new JSONObject(strings);
                        String ISLOGIN=jb.getString("status");
                        if((ISLOGIN).equals("Y")){
                            String   resData=jb.getString("resData");
                            JSONObject jsonObject=new JSONObject(resData);
                            mIsGrab=getJSONStringSafe(jsonObject,"isGrab");
                            mIsQuestion=getJSONStringSafe(jsonObject,"isQuestion");
                            String   regularData=jsonObject.getString("regularData");
                            // regularData holding "[{" is parsed as rule objects and saved with
                            // setRuleInfo; any other text is kept in mErroMsg.
                            if(regularData.contains("[{")){
                                JSONArray  array=new JSONArray(regularData);
                                for(int  i=0;i<array.length();i++){
                                    JSONObject   jsonObject1=array.getJSONObject(i);
                                    String   display=jsonObject1.getString("display");
                                    String   regular=jsonObject1.getString("regular");
                                    WordPlan  wordPlan=new WordPlan(display,regular);
                                    mList.add(wordPlan);
                                }
                                BaseTools.setRuleInfo(mList, mContext);
                            }else{
                                mErroMsg=regularData;
                            }
                            int  check=1;
                            // Keeps the face login credentials for the screens opened from handler
                            // code 534.
                            faceName=userid;
                            facePwd=userpwd+"FACELOGIN";
                            // Saves the suffixed password with the extra "2" argument and sends
                            // code 532.
                            BaseTools.setUserInfo(userid, userpwd+"FACELOGIN", check, "", mContext,"2");
                            sendMsg(532);
                        }else{
                            // The "msg" and "isUp" checks both run. A reply with a message and
                            // isUp of "Y" sends 534 and then 537.
                            if(jb.has("msg")){
                                mErroMsg=jb.getString("msg");
                                sendMsg(534);
                            }
                            if(jb.has("isUp")){
                                String   isUp=jb.getString("isUp");
                                // An update is required: the credentials are saved without the
                                // suffix, and the build data fills the fields read by code 537.
                                if(isUp.equals("Y")){
                                    int  check=1;
                                    BaseTools.setUserInfo(userid, userpwd, check, "", mContext,"2");
                                    mBuildId=jb.getString("build");
                                    mVersion=jb.getString("version");
                                    mBuildType=jb.getString("buildType");
                                    sendMsg(537);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Parse failures go to the generic message on the code 534 path.
                        mErroMsg="程序异常";
                        sendMsg(534);
                    }
                }
            }
        }
        );
        thread.start();
    }
    /**
     * Main-looper handler used to bring the face token callback onto the main thread.
     */
    private Handler handlerface = new Handler(Looper.getMainLooper());

    /**
     * List forwarded to MainActivity by codes 17 and 20; upPasData clears it before each upload.
     */
    List<WordPlan>  mWordPlans=new ArrayList<WordPlan>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Each
     * case maps one sendMsg code to a toast, a navigation or both.
     */
    private Handler mHandler =new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  1://服务器没有响应
                    Toast.makeText(UserModityActivity.this, "服务器没有响应！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case  21://修改密码失败
                    Toast.makeText(UserModityActivity.this, msgData, Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                // There is no break, so code 4 logs and then also shows the code 5 "没有网络" toast.
                case  4:  //系统异常
                    Log.i(TAG,"系统异常");
                    dismissDialog();
                    //继续执行下面的提示
                case  5://没有网络
                    Toast.makeText(UserModityActivity.this, "没有网络！", Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case  6:
                    Toast.makeText(UserModityActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case   7:
                    Toast.makeText(UserModityActivity.this,"请填写身份证！",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                // Password change in "upPwd" mode succeeded: a toast, then the screen closes.
                case  144://user modify  success
                    Utils.Toast(mContext,"密码修改成功");
                    dismissDialog();
                    finish();
                    break;
                case  531://错误信息
                    dismissDialog();
                    Toast.makeText(mContext,""+mErroMsg,Toast.LENGTH_SHORT).show();
                    break;
                case  16://验证码获取成功
                    dismissDialog();
                    Log.i(TAG,"获取的验证码");
                    Toast.makeText(UserModityActivity.this,"验证码已经发送",Toast.LENGTH_SHORT).show();
                    break;
                case  19://验证码获取失败
                    Toast.makeText(UserModityActivity.this,"验证码获取失败"+msgData,Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                // Forgotten-password login succeeded: opens MainActivity with mWordPlans, mIsGrab
                // and the device id, then finishes.
                case  17://密码修改成功
                    Log.i(TAG,"密码修改成功");
                    MainActivity.onShow(UserModityActivity.this,mWordPlans,mIsGrab,sDeviceId);
                    finish();
                    dismissDialog();
                    break;
                case  2://密码修改成功
                    Utils.Toast(mContext,"密码修改成功");
                    LoginActivity.onShow(UserModityActivity.this,"");
                    dismissDialog();
                    finish();
                    break;
                case  3://密码修改失败
                    Toast.makeText(UserModityActivity.this,"密码修改失败！"+msgData,Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case 18://手机号不能为空
                    Toast.makeText(UserModityActivity.this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case 22://身份证格式不正确
                    Toast.makeText(UserModityActivity.this,"身份证格式不正确！",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case 23://两次密码不一样
                    Toast.makeText(UserModityActivity.this,"两次输入的密码不一样！",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case  8://密码为空
                    Toast.makeText(UserModityActivity.this,"请填写新密码！",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                case  9://确认密码为空
                    Toast.makeText(UserModityActivity.this,"请填写确认密码！",Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    break;
                // Activation succeeded; it navigates the same way as code 17.
                case 20://user jihuo  success
                    Log.i(TAG,"用户激活成功");
                    MainActivity.onShow(UserModityActivity.this,mWordPlans,mIsGrab,sDeviceId);
                    dismissDialog();
                    finish();
                    break;
                // Opens the update screen with the build fields taken from the login reply.
                case 537://弹出更新
                    dismissDialog();
                    UpdateActivity.onShow(mContext,mVersion,mBuildId,mBuildType);
                    break;
                // Face login succeeded: an "isQuestion" of "Y" goes to VideoActivity with isCheck,
                // otherwise to MainActivity, both with the rules in mList.
                case  532:
                    dismissDialog();
                    if(mIsQuestion.equals("Y")){
                        VideoActivity.onShow(mContext,mList,mIsGrab,sDeviceId,isCheck);
                    }else{
                        MainActivity.onShow(mContext,mList,mIsGrab,sDeviceId);
                    }
                    onFinish();
                    break;
                // In two cases mErroMsg holds JSON, not plain text. Text about an unusual device
                // carries msg, idCard and phone for FaceAndMsgActivity. Text about a too-simple
                // password carries note and regularData for PassWordPlanActtivity. Any other text
                // is shown as it is.
                case 534:
                    dismissDialog();
                    if(mErroMsg.contains("用户不在常用设备登录")){
                        try {
                            JSONObject  jsonObject=new JSONObject(mErroMsg);
                            String  msg1=jsonObject.getString("msg");
                            String  idcard=jsonObject.getString("idCard");
                            String  subphone=jsonObject.getString("phone");
                            // The face credentials kept in faceName and facePwd go with the
                            // server's phone and ID.
                            FaceAndMsgActivity.onShow(mContext,subphone,faceName,facePwd,sDeviceId,idcard);
                            Utils.Toast(mContext,msg1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else if(mErroMsg.contains("密码过于简单")){
                        try {
                            List<WordPlan> mWordPlanList = new ArrayList<WordPlan>();
                            JSONObject   obj=new JSONObject(mErroMsg);
                            String  msg1=obj.getString("note");
                            String   regularData=obj.getString("regularData");
                            JSONArray  js=new JSONArray(regularData);
                            for (int i=0;i<js.length();i++){
                                JSONObject  jsonObject=js.getJSONObject(i);
                                // Rule texts get the same "· " prefix as in getPedRule before
                                // being handed to the password plan screen.
                                String  display="· "+jsonObject.getString("display");
                                String  regular=jsonObject.getString("regular");
                                WordPlan wordPlan=new WordPlan(display,regular);
                                mWordPlanList.add(wordPlan);
                            }
                            Utils.Toast(mContext,msg1);
                            PassWordPlanActtivity.onShow(mContext,mWordPlanList,faceName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(mContext,""+mErroMsg,Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Activation needs profile data: the typed password, device id and ID number go in
                // a Bundle to RegisteredActivity.
                case  1092://需完善资料
                    dismissDialog();
                    Bundle  bundle=new Bundle();
                    bundle.putString("userPwd",newPas.getText().toString().trim());
                    bundle.putString("cid",sDeviceId);
                    bundle.putString("idcard",userName.getText().toString());
                    Toast.makeText(UserModityActivity.this,"请填写相关信息",Toast.LENGTH_SHORT).show();
                    startActivity(RegisteredActivity.class,bundle);
                    break;

                default:
                    break;
            }
        }
    };

    TextWatcher  mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Update data filled from an "isUp" reply in LoGinsFace and read by handler code 537; empty
     * until then.
     */
    private String  mBuildId="";
    private String  mVersion="";
    private String  mBuildType="";

}
