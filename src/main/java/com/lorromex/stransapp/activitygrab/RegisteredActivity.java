/*
 * Drives a driver registration screen: three buttons open driver, tractor and trailer sub-screens
 * for a result, and each returned Serializable bean is kept in a field and marks its step as done.
 * The register button shows a progress dialog and posts a FOREIGNUSERENROL request built from the
 * driver bean, the password passed in by the launching Intent and the photos held in the shared
 * AppContext.driverBitmapBean. Network calls run through RxJava on the io scheduler and report
 * back on the main thread, where success opens a prompt popup and failure goes to
 * onPostResultError. toLogin posts a login2 request with a masked password and the device id
 * collected by getDeviceId_2 at startup, then stores the user and opens the main screen. The OCR
 * access token is requested in onCreate, and the camera helper is released in onDestroy.
 */
package com.lorromex.stransapp.activitygrab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.DriverInfoBean;
import com.lorromex.stransapp.activitygrab.bean.TractorInFoBean;
import com.lorromex.stransapp.activitygrab.bean.TrailerInfoBean;
import com.lorromex.stransapp.bean.User;
import com.lorromex.stransapp.face.utils.DeviceUuidFactory;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Log;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own click listener, so all four buttons route through the single switch in
 * onClick.
 */
public class RegisteredActivity extends BaseActivityManager implements View.OnClickListener {
    private Button btnRegister, btnDriverQ, btnDriver, btnDriverG;
    private ImageView imgDriver, imgTractor, imgTrailer;
    /**
     * These request codes tell onActivityResult which sub-screen answered: 100 is the driver step,
     * 101 the tractor step and 102 the trailer step.
     */
    private static int REQUST_CODE_DRIVER = 100;
    private static int REQUST_CODE_TRACTOR = 101;
    private static int REQUST_CODE_TRAILER = 102;
    /**
     * userPwd, cid and idCard stay empty unless the launching Intent carries a userPwd extra;
     * userPwd is sent as the password at registration, cid is handed to MainActivity after login
     * and idCard is passed on to the driver sub-screen.
     */
    private String userPwd = "";
    private String cid = "";
    private String idCard = "";


    /**
     * Each bean is null until its sub-screen returns RESULT_OK with one, and onClick hands the
     * current value back to the sub-screen each time it is opened.
     */
    private TractorInFoBean trackInfoBean;
    private DriverInfoBean driverInfoBean;
    private TrailerInfoBean trailerInfoBean;
    /**
     * mIsGrab and mIsQuestion are filled from the login2 response; sDeviceId stays empty unless
     * getDeviceId_2 finds READ_PHONE_STATE already granted.
     */
    private String mIsGrab, mIsQuestion, sDeviceId = "";
    Bitmap imgBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarView("注册");
        initView();
        // Starts the OCR token request once per creation of the screen; only its failure has a
        // visible effect.
        initAccessToken();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grab_registered;
    }

    @Override
    public void initView() {
        // Runs before any button is wired, so sDeviceId is settled before a request can start;
        // without the permission it only asks for it, and sDeviceId stays empty for this instance.
        getDeviceId_2();
        // All three extras are read only when userPwd is present; the incoming key is idcard in
        // lower case, while the driver sub-screen receives the value under idCard.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("userPwd") != null) {
            userPwd = getIntent().getExtras().getString("userPwd");
            cid = getIntent().getExtras().getString("cid");
            idCard = getIntent().getExtras().getString("idcard");
        }
        btnDriver = (Button) findViewById(R.id.btn_grab_driver);
        btnDriverQ = (Button) findViewById(R.id.btn_grab_driver_q);
        btnDriverG = (Button) findViewById(R.id.btn_grab_driver_g);
        btnRegister = (Button) findViewById(R.id.btn_grab_driver_register);
        imgDriver = (ImageView) findViewById(R.id.grab_driver_tig);
        imgTractor = (ImageView) findViewById(R.id.grab_tractor_tig);
        imgTrailer = (ImageView) findViewById(R.id.grab_trailer_tig);

        btnDriver.setOnClickListener(this);
        btnDriverQ.setOnClickListener(this);
        btnDriverG.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each step button passes along the bean it last received, which is null the first time
        // the step is opened.
        Bundle bundle;
        switch (view.getId()) {
            case R.id.btn_grab_driver:
                bundle = new Bundle();
                bundle.putString("idCard", idCard);
                // The driver bean goes out under driverInfo but comes back under driver in
                // onActivityResult; the tractor and trailer steps use the same key in both
                // directions.
                bundle.putSerializable("driverInfo", driverInfoBean);
                startActivityForResult(DriverInfoActivity.class, bundle, REQUST_CODE_DRIVER);
                break;

            case R.id.btn_grab_driver_g:
                bundle = new Bundle();
                bundle.putSerializable("trailer", trailerInfoBean);
                startActivityForResult(TrailerInfoActivity.class, bundle, REQUST_CODE_TRAILER);
                break;
            case R.id.btn_grab_driver_q:
                bundle = new Bundle();
                bundle.putSerializable("tractor", trackInfoBean);
                startActivityForResult(TractorInfoActivity.class, bundle, REQUST_CODE_TRACTOR);
                break;
            case R.id.btn_grab_driver_register:
                // The progress dialog opened here is closed in both subscriber callbacks of
                // toRegister.
                disPlayProgress("请稍后...");
                Log.e("TEST", "点击 sssss  ");
                toRegister();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled sub-screen leaves the previous bean and button
        // state untouched; a non-null bean switches its button to the done text 已完成 with no
        // background, size 14 and bold, and sets the check icon on its image.
        if (requestCode == REQUST_CODE_DRIVER && resultCode == RESULT_OK) {
            driverInfoBean = (DriverInfoBean) (data.getSerializableExtra("driver"));
            if (driverInfoBean != null) {
                btnDriver.setText("已完成");
                btnDriver.setBackground(null);
                btnDriver.setTextSize(14);
                imgDriver.setBackground(getResources().getDrawable(R.mipmap.icon_grab_checked));
                btnDriver.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else if (requestCode == REQUST_CODE_TRACTOR && resultCode == RESULT_OK) {
            trackInfoBean = (TractorInFoBean) (data.getSerializableExtra("tractor"));
            if (trackInfoBean != null) {
                btnDriverQ.setText("已完成");
                btnDriverQ.setBackground(null);
                btnDriverQ.setTextSize(14);
                imgTractor.setBackground(getResources().getDrawable(R.mipmap.icon_grab_checked));
                btnDriverQ.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else if (requestCode == REQUST_CODE_TRAILER && resultCode == RESULT_OK) {
            trailerInfoBean = (TrailerInfoBean) (data.getSerializableExtra("trailer"));
            if (trailerInfoBean != null) {
                btnDriverG.setText("已完成");
                btnDriverG.setBackground(null);
                btnDriverG.setTextSize(14);
                imgTrailer.setBackground(getResources().getDrawable(R.mipmap.icon_grab_checked));
                btnDriverG.setTypeface(Typeface.DEFAULT_BOLD);
            }
        }
    }


    /**
     * Builds and posts the request on an io thread and delivers the outcome on the main thread. It
     * expects driverInfoBean and AppContext.driverBitmapBean to be set, as the body reads from
     * both directly; only the driver step's data is sent, and the tractor and trailer beans are
     * not read here.
     */
    public void toRegister() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "FOREIGNUSERENROL";
                JSONObject pare = new JSONObject();
                try {

                    JSONObject user = new JSONObject();
                    user.put("name", driverInfoBean.getName());
                    user.put("pwd", userPwd);
                    user.put("sex", driverInfoBean.getSex());
                    // The birth date and the licence validity date both go through
                    // Utils.date2TimeStamp before sending.
                    user.put("birthDate", Utils.date2TimeStamp(driverInfoBean.getBirthDate()));
                    user.put("idCard", driverInfoBean.getIdCard());
                    user.put("phone", driverInfoBean.getPhone());
                    user.put("affiliatedCompany", "");//所属企业名称
                    user.put("plateNumber", driverInfoBean.getPlateNumber());
                    user.put("drivingEffectiveTime", Utils.date2TimeStamp(driverInfoBean.getDrivingEffectiveTime()));
                    user.put("drivingModel", driverInfoBean.getDrivingModel());//驾驶机型
                    user.put("teamLogo", driverInfoBean.getTeamLogo());//车队标识
                    user.put("isTeamCaptain", driverInfoBean.isTeamCaptain() ? "1" : "0");//是否为车队队长
                    user.put("parkingNumber", driverInfoBean.getParkingNumber());//车位号
                    user.put("belongTeamName", driverInfoBean.getBelongTeamName());//车队名称
                    // The four photos come from the shared bitmap bean and are each encoded by
                    // PhotoTools.bitmapToURLEncoder into the string fields.
                    user.put("idCardPhotoFront", PhotoTools.bitmapToURLEncoder(AppContext.driverBitmapBean.getDriverIdCardFron()));//身份证正面照

                    user.put("idCardPhotoRear", PhotoTools.bitmapToURLEncoder(AppContext.driverBitmapBean.getDriverIdCardBack()));//身份证反面照
                    user.put("driverLicenseOriginal", PhotoTools.bitmapToURLEncoder(AppContext.driverBitmapBean.getDriverLicenceFron()));//驾驶证正本照
                    user.put("driverLicenseCopy", PhotoTools.bitmapToURLEncoder(AppContext.driverBitmapBean.getDriverLicenceBack()));//驾驶证副本照
                    user.put("firmCertificate", "");

                    JSONObject outOfBusiness = new JSONObject();
                    outOfBusiness.put("user", user);

                    // The user object is wrapped as outOfBusiness, and that wrapper is stored as a
                    // string, so the request body holds JSON text nested inside JSON.
                    pare.put("outOfBusiness", outOfBusiness.toString());
                    String params = pare.toString();
                    // Registration posts the literal text null, passed through ToBaseString, as
                    // both user name and password, whereas toLogin encodes the real ones.
                    String names = BaseTools.ToBaseString("null");
                    String pwds = BaseTools.ToBaseString("null");
                    Log.e("TEST", "开始请求sssss  ");
                    String post = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    Log.e("TEST", "得到响应sssss  ");
                    // Only a status of Y counts as success; any other status raises an error
                    // carrying the server's msg. If msg is absent, getString throws a
                    // JSONException, and the catch turns it into the generic 程序异常 error, as it
                    // does for a response that does not parse.
                    JSONObject obj = new JSONObject(post);
                    String status = BaseTools.getJSONStringSafe(obj, "status");
                    if (status.equals("Y")) {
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
                    // On success the progress dialog is closed and the prompt popup is shown; no
                    // login call is made from this path.
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        downloadPOP();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors close the dialog first, then hand the throwable to
                        // onPostResultError.
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }


    /**
     * Anchors the driver prompt popup to the driver_show view; its main button finishes the
     * activity, and its left button only calls dismissDialog and keeps the screen open.
     */
    public void downloadPOP() {
        PopupwindowHelper.getPopupwindowHelper(mContext).toShowDriverTig(mContext, findViewById(R.id.driver_show), new PromptPopupwindow.ButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        }, new PromptPopupwindow.LeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                dismissDialog();
            }
        });
    }


    /**
     * Logs in with the given credentials on an io thread: names and pwds are ToBaseString
     * encodings, while the pwd field of the body carries a masked copy of the password. Results
     * come back on the main thread.
     */
    public void toLogin(final String name, final String pwd) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "login2";
                JSONObject pare = new JSONObject();
                try {
                    String names = BaseTools.ToBaseString(name);
                    String pwds = BaseTools.ToBaseString(pwd);
                    // Each character of the original password chooses a replacement that is
                    // applied to every occurrence in the copy: c to y become a, C to Y become A, 2
                    // to 8 become 0, a, A and 0 stay, and everything else, including b, z, B, Z, 1
                    // and 9, becomes an underscore. For example, Ab1z9c gives A____a.
                    String encrypionpwd = pwd;
                    for (int i = 0; i < pwd.length(); i++) {
                        char b = pwd.charAt(i);
                        if (b == 'a' || b == 'A' || b == '0') {
                            continue;
                        } else {
                            if (b > 'b' && b < 'z') {
                                encrypionpwd = encrypionpwd.replace(b, 'a');
                            } else if (b > 'B' && b < 'Z') {
                                encrypionpwd = encrypionpwd.replace(b, 'A');

                            } else if (b > '1' && b < '9') {
                                encrypionpwd = encrypionpwd.replace(b, '0');
                            } else {
                                encrypionpwd = encrypionpwd.replace(b, '_');
                            }
                        }
                    }
                    // Only the masked copy goes into the body; the plain password reaches
                    // HttpDatas.post only through its ToBaseString encoding.
                    pare.put("cid", sDeviceId); //唯一识别码
                    pare.put("codeLogin", "0");
                    pare.put("pwd", encrypionpwd);

                    String params = pare.toString();
                    String post = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(post);
                    String status = BaseTools.getJSONStringSafe(obj, "status");
                    // On status Y, resData is parsed as a second JSON object: isGrab and
                    // isQuestion go into fields, and its user entry replaces the shared
                    // AppContext.user before onNext fires.
                    if (status.equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        mIsGrab = getJSONStringSafe(jsonObject, "isGrab");
                        mIsQuestion = getJSONStringSafe(jsonObject, "isQuestion");
                        String user = jsonObject.getString("user");
                        AppContext.user = User.getData(user);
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
                    public void call(Object o) {
                        // Success saves the credentials via setUserInfo, shows 注册成功, clears the
                        // shared bitmap bean, opens MainActivity with cid and closes this screen.
                        BaseTools.setUserInfo(name, pwd, 1, "", getApplicationContext(), "0");
                        Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                        AppContext.driverBitmapBean = null;
                        MainActivity.onShow(mContext, null, "N", cid);
                        dismissDialog();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path here only calls onPostResultError; dismissDialog is
                        // reached on success alone.
                        onPostResultError(throwable);
                    }
                });
    }


    /*
     *初始化accessToken
     */
    private void initAccessToken() {
        // onResult reads the token without storing it. A failure shows a toast posted through
        // runOnUiThread, so it appears on the main thread whichever thread runs the callback.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RegisteredActivity.this, "licence方式获取token失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, getApplicationContext());
    }

    /**
     * Builds sDeviceId as the DeviceUuidFactory value, a comma, then the telephony device id.
     * Without READ_PHONE_STATE it requests the permission with code 10001 and leaves sDeviceId
     * unchanged.
     */
    public void getDeviceId_2() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            if (telephonyManager != null) {
                String deviceId = telephonyManager.getDeviceId();
                sDeviceId = DeviceUuidFactory.init(this) + "," + deviceId;
            }
        } else {
            String[] perms = {Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this, perms, 10001);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 释放本地质量控制模型
        CameraNativeHelper.release();
    }
}
