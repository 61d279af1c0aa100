/*
 * A login screen that verifies a known user either by an SMS code or by a face match, then signs
 * in with the stored credentials and opens the main screen. The phone, name, password, device id
 * and id-card number come in as intent extras from onShow. An SMS code is fetched over HTTP on an
 * IO thread and kept in mCode, and a typed code must match it before login runs. Face login gets
 * an access token, launches the liveness screen and sends the returned photo to
 * APIService.identify; the match must carry the same uid as the id card. Both paths end in loGin,
 * which posts "login2" and hands the parsed rule list to MainActivity.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.face.APIService;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.face.exception.FaceError;
import com.lorromex.stransapp.face.model.AccessToken;
import com.lorromex.stransapp.face.model.FaceModel;
import com.lorromex.stransapp.face.utils.ImageSaveUtil;
import com.lorromex.stransapp.face.utils.OnResultListener;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.manager.Configface;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

import java.io.File;
import java.lang.ref.WeakReference;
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
 * Also handles clicks for its own three buttons; the layout comes from getLayoutId and the
 * progress dialog helpers from the base class.
 */
public class FaceAndMsgActivity  extends BaseActivityManager implements View.OnClickListener{


    private static final int REQUEST_CODE_PICK_IMAGE = 1001;
    /**
     * Shares the value 1001 with REQUEST_CODE_PICK_IMAGE, so a liveness screen started with this
     * code is answered by the REQUEST_CODE_PICK_IMAGE branch in onActivityResult.
     */
    private static final int MSG_INITVIEW = 1001;
    TextView mPhoneNumber;
    EditText mMsgCode;
    Button mMsgButton;
    Button mMsgLogin;
    Button mFaceLogin;
    private Handler mHandler;
    private Bitmap mHeadBmp;
    private String facePath;
    private String mPhone;
    private String mName;
    private String sDeviceId;
    private String mPwd;
    /**
     * Written on the IO thread by getMsgCode and read on the UI thread when the SMS login button
     * is pressed; it stays null until a code has been fetched.
     */
    String mCode;
    private String mIdCard;
    private TimeCount time;
    String mIsGrab;
    /**
     * Holds the captured face photo so both identify callbacks can delete it after the answer
     * arrives.
     */
    File filed = null;
    /**
     * Filled by loGin with display/regular pairs parsed from the server and passed whole to
     * MainActivity.
     */
    List<WordPlan> mList = new ArrayList<>();
    /**
     * Bound to the main looper so work posted from the access-token callback touches views and
     * starts activities on the UI thread.
     */
    private Handler handlerface = new Handler(Looper.getMainLooper());
    /**
     * Static, so its value is shared by every instance; face outcomes set it to false and
     * InnerHandler sets it back to true on MSG_DETECTTIME.
     */
    public static boolean mDetectTime = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getIntentData, because getIntentData writes the phone number
        // into the view that initView looks up.
        initView();
        getIntentData();
        // Two-minute countdown with one tick per second, used to lock the "get code" button after
        // a request.
        time = new TimeCount(120000, 1000);
        // The handler holds the activity only weakly, so the delayed message does not keep a
        // closed screen in memory.
        mHandler = new InnerHandler(this);
        mHandler.sendEmptyMessageDelayed(MSG_INITVIEW, 500);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.face_msg;
    }

    @Override
    public void initView() {
        initActionBarView("认证登录");
        mPhoneNumber = (TextView) findViewById(R.id.user_mobile_edit_msg);
        mMsgCode = (EditText) findViewById(R.id.sure_id_edit_msg);
        mMsgButton = (Button) findViewById(R.id.sure_id_btn_msg);
        mMsgButton.setOnClickListener(this);
        mMsgLogin = (Button) findViewById(R.id.msg_login);
        mMsgLogin.setOnClickListener(this);
        mFaceLogin = (Button) findViewById(R.id.face_login);
        mFaceLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case checks its own input before any network call: phone format for the code
        // request, network state for face login, and the typed code for SMS login.
        switch (v.getId()){
            case R.id.sure_id_btn_msg://获取验证码
                String phones = mPhoneNumber.getText().toString().trim();
                if (phones.length()>0){
                    // An empty phone and a badly formed phone each get their own toast, and
                    // neither one starts the countdown.
                    if (Utils.isTelPhoneNO(phones)){
                        disPlayProgress("获取中...");
                        getMsgCode(phones);
                        // The countdown starts as soon as the request is sent, so the button stays
                        // locked for 120 seconds even if the request fails.
                        time.start();
                    }else {
                        Toast.makeText(this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.face_login://人脸登录
                if (BaseActivity.isNetworkConnected(this)) {
                    disPlayProgress("请稍后...");
                    // The token is fetched with the configured API key and secret before the
                    // camera is used; on failure the toast shows the error code and the user has
                    // to tap again.
                    APIService.getInstance().initAccessTokenWithAkSk(new OnResultListener<AccessToken>() {
                        @Override
                        public void onResult(AccessToken result) {
                            handlerface.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissDialog();
                                    // Without camera permission this only asks for it with request
                                    // code 100 and does not open the liveness screen on this tap.
                                    if (ActivityCompat.checkSelfPermission(FaceAndMsgActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(FaceAndMsgActivity.this, new String[]{Manifest.permission.CAMERA}, 100);
                                    } else {
                                        Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
                                        intent.putExtra("type", "login");
                                        // The "type" extra "login" is passed to the liveness
                                        // screen, and its result comes back through
                                        // onActivityResult with request code 1001.
                                        startActivityForResult(intent, MSG_INITVIEW);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(FaceError error) {
                            dismissDialog();
                            Toast.makeText(FaceAndMsgActivity.this, "未获取到AccessToken" + error.getErrorCode() + ",请重试", Toast.LENGTH_SHORT).show();
                        }
                    }, FaceAndMsgActivity.this, Configface.apiKey, Configface.secretKey);
                } else {
                    dismissDialog();
                    Toast.makeText(FaceAndMsgActivity.this, "网络连接异常,请检查网络并重试", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.msg_login://短信登录
                // The typed code is trimmed and compared exactly with mCode; if no code was
                // fetched, mCode is null and the comparison fails with "验证码错误".
                if (mMsgCode.getText().toString().trim().equals(mCode)){
                    disPlayProgress("登录中...");
                    // false marks this as an SMS login, so loGin saves the login kind "1".
                    loGin(sDeviceId,false);

                }else {
                    Toast.makeText(mContext,"验证码错误",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Starts this screen with the five values that getIntentData reads back by the same keys; pwd,
     * name and idcard are later used for login and for the face uid check.
     */
    public static void onShow(Context context,String phone,String name,String pwd,String cid,String idcard) {
        Intent i = new Intent(context,FaceAndMsgActivity.class);
        i.putExtra("phone",phone);
        i.putExtra("name",name);
        i.putExtra("pwd",pwd);
        i.putExtra("cid",cid);
        i.putExtra("idcard",idcard);
        context.startActivity(i);

    }

    public void getIntentData() {
        mPhone = getIntent().getStringExtra("phone");
        mName = getIntent().getStringExtra("name");
        mPwd = getIntent().getStringExtra("pwd");
        sDeviceId = getIntent().getStringExtra("cid");
        mIdCard = getIntent().getStringExtra("idcard");
        mPhoneNumber.setText(mPhone);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only forwards to the superclass; no camera-specific handling follows the permission
        // answer here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_IMAGE){
            // Only result code 11 from the liveness screen leads to identification; any other
            // result code is ignored without a dialog.
            if (resultCode ==11){
                disPlayProgress("请稍后...");
                facePath = ImageSaveUtil.loadCameraBitmapPath(this, "head_tmp.jpg");
                filed = new File(facePath);
                // The previous bitmap is recycled before it is replaced, so repeated captures do
                // not keep old pixel buffers alive.
                if (mHeadBmp != null) {
                mHeadBmp.recycle();
                }
                mHeadBmp = ImageSaveUtil.loadBitmapFromPath(this, facePath);
                // The saved photo file, not the bitmap, is what identify sends.
                APIService.getInstance().identify(new OnResultListener<FaceModel>() {
                    @Override
                    public void onResult(FaceModel result) {
                        // A null result shows the "not registered" dialog and returns early,
                        // before the photo file is deleted.
                        if (result == null){
                            dismissDialog();
                            AppContext.showDialog("人脸校验不通过,请确认是否已注册",FaceAndMsgActivity.this);
                            return;
                        }
                        deleteFace(filed);
                        // Login needs liveness above 0.393241, score above 80 and a uid equal to
                        // the id card; e.g. liveness 0.5, score 85 and a uid equal to mIdCard
                        // reaches loGin with isface true.
                        if (result.getFaceliveness()>0.393241){
                            if (result.getScore()>80){
                                // The face matched some user, but unless that uid is this
                                // account's id-card number the login is refused.
                                if (!result.getUid().equals(mIdCard)){
                                    dismissDialog();
                                    AppContext.showDialog("人脸绑定的用户信息与当前账号不符,登录失败",FaceAndMsgActivity.this);
                                }else {
                                    mDetectTime = false;
                                    disPlayProgress("登录中...");
                                    loGin(sDeviceId,true);

                                }
                            }else {
                                dismissDialog();
                                Log.d("DetectLoginActivity", "onResult fail");
                                mDetectTime = false;
                                AppContext.showDialog("人脸校验不通过,请确认是否已注册",FaceAndMsgActivity.this);
                            }
                        }else {
                            dismissDialog();
                            AppContext.showDialog("人脸校验不通过,请确认是否已注册",FaceAndMsgActivity.this);
                        }

                    }

                    @Override
                    public void onError(FaceError error) {
                        error.printStackTrace();
                        deleteFace(filed);
                        dismissDialog();
                        // Error code 216611 is shown as the same "not registered" dialog and
                        // clears mDetectTime; any other error shows the service's own message.
                        if (error.getErrorCode() == 216611){
                            mDetectTime = false;
                            AppContext.showDialog("人脸校验不通过,请确认是否已注册",FaceAndMsgActivity.this);
                        }else {
                            AppContext.showDialog(error.getErrorMessage(), FaceAndMsgActivity.this);
                        }

                    }
                },filed);

            }
        }
    }

    /**
     * The delete result is not checked; a missing or null file is skipped.
     */
    private void deleteFace(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Keeps a weak reference so that a message still queued after the activity is gone returns
     * without doing anything.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<FaceAndMsgActivity> mWeakReference;
        private static final int MSG_INITVIEW = 1001;
        private static final int MSG_DETECTTIME = 1002;

        InnerHandler(FaceAndMsgActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mWeakReference == null || mWeakReference.get() == null) {
                return;
            }
            FaceAndMsgActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                // Sets the shared static flag directly, so it applies to all instances and not
                // only the one held in the reference.
                case MSG_DETECTTIME:
                    mDetectTime = true;
                    break;

                default:
                    break;

            }

        }
    }

    /**
     * 弹出人脸提示
     *
     * @param msg 显示信息
     */
    public void onShowFaceMsg(String msg) {
        // Shows a face prompt popup anchored to the face_msg view; its button listener is empty,
        // so a tap only does what the popup itself does.
        PopupwindowHelper mHelper = PopupwindowHelper.getPopupwindowHelper(mContext);
        mHelper.showface(mContext, findViewById(R.id.face_msg), new PromptPopupwindow.ButtonClickListener() {
            @Override
            public void onClick(View button) {

            }
        }, msg);

    }


    /**
     * Inner class because it changes mMsgButton directly: each tick shows the seconds left and
     * disables the button, and onFinish restores the blue label and makes it clickable.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mMsgButton.setTextColor(getApplicationContext().getResources().getColor(R.color.myblue));
            mMsgButton.setText("获取验证码");
            mMsgButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated, e.g. 119999 ms left shows "119秒后重试".
            long mm = millisUntilFinished/1000;
            mMsgButton.setText(String.format(Locale.CHINA,"%d秒后重试",mm));
            mMsgButton.setClickable(false);
            mMsgButton.setTextColor(getApplicationContext().getResources().getColor(R.color.font_color_gray_two));
        }
    }
    /**
     * 获取验证码
     */
    public void getMsgCode(final String phone) {
        // The request body is {"phone", "type":"RC"}, sent with "null" encoded by ToBaseString in
        // place of a user name and password. On status "Y", the "code" inside the resData string
        // is kept in mCode; otherwise the server's "msg" becomes the error. JSON parsing failures,
        // including a missing "msg", are turned into one generic error. Results are delivered on
        // the main thread, where the toast and dialog dismissal happen.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command ="getCode";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("phone",phone);
                    pare.put("type","RC");
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString("null");
                    String pwds = BaseTools.ToBaseString("null");
                    String strings = HttpDatas.post(names,pwds,command,params,mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj,"status").equals("Y")){
                        String dataString = obj.getString("resData");
                        JSONObject jb1 = new JSONObject(dataString);
                        mCode = jb1.getString("code");
                        subscriber.onNext(null);


                    }else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                Toast.makeText(FaceAndMsgActivity.this,"验证码已经发送", Toast.LENGTH_SHORT).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(FaceAndMsgActivity.this,"验证码获取失败"+throwable.getMessage(), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });

    }

    /**
     * 登录
     */
    public void loGin(final String sDeviceId, final boolean isface) {
        // Posts "login2" with the device id, codeLogin "1" and the password, sending the name and
        // password encoded by ToBaseString. isface only picks the login kind saved on success: "2"
        // for face, "1" for SMS. The activity closes after MainActivity.onShow has been called.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command ="login2";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("cid",sDeviceId);
                    pare.put("codeLogin","1");
                    pare.put("pwd",mPwd);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(mName);
                    String pwds = BaseTools.ToBaseString(mPwd);
                    String strings = HttpDatas.post(names,pwds,command,params,mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj,"status").equals("Y")){
                        String resData = obj.getString("resData");
                        JSONObject js = new JSONObject(resData);
                        mIsGrab = getJSONStringSafe(js,"isGrab");
                        // regularData is read as a raw value: a plain string is treated as the
                        // server's refusal text and ends the request with an error, and anything
                        // else is parsed as a JSON array.
                        Object regularData = js.get("regularData");

                        if (regularData instanceof String){
                            subscriber.onError(new JSONException(regularData.toString()));
                            return;
                        }
                        JSONArray jsonArray = new JSONArray(regularData.toString());
                        // Each entry must have both "display" and "regular", or a JSONException
                        // ends the login with the generic error; entries are appended to mList in
                        // server order.
                        for (int i =0;i<jsonArray.length();i++){

                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String display = jsonObject1.getString("display");
                            String regular = jsonObject1.getString("regular");
                            WordPlan wordPlan = new WordPlan(display,regular);
                            mList.add(wordPlan);
                        }
                        subscriber.onNext(null);
                    }else {
                        // Any status other than "Y" fails without the server's message, and the
                        // failure handler shows the same generic "登录失败" toast for every error.
                        subscriber.onError(new Exception("登录失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                if (isface){
                    // The saved user info differs only in its last argument, which records whether
                    // the login came through the face path or the SMS path.
                    BaseTools.setUserInfo(mName,mPwd,1,"",mContext,"2");
                }else {
                    BaseTools.setUserInfo(mName,mPwd,1,"",mContext,"1");
                }

                MainActivity.onShow(mContext,mList,mIsGrab,sDeviceId);
                FaceAndMsgActivity.this.finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Toast.makeText(mContext,"登录失败", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });

    }
}
