/*
 * Runs the sign-in screen: it restores saved credentials, asks for runtime permissions, builds a
 * device id, gates every action behind a privacy-agreement checkbox, and sends the login request
 * off the main thread. LoGins and getPriveteURL do their network work in the background and report
 * back through integer codes that sendMsg posts to MHandler, which shows toasts or opens the next
 * screen on the main thread. Most state is held in fields shared between the worker thread and the
 * handler: the error text, the server flags, the rule list and sDeviceId. onCreate must create the
 * handler before anything calls sendMsg, and the login path also depends on the agreement version
 * that getPriveteURL fetches.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.User;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.face.utils.DeviceUuidFactory;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.impl.UnReadMsgImpl;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.manager.AppManager;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.sqlite.SQLliteHelper;
import com.lorromex.stransapp.tools.ApkVersionTool;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ConnUtil;
import com.lorromex.stransapp.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivityManager implements View.OnClickListener, UnReadMsgImpl {
    private static final int REQUEST_CODE_PICK_IMAGE = 1002;
    public static final String TAG = "LoginActivity";
    private CheckBox checkBox;
    private EditText mName, mPwd;
    Button mBtnLogin;
    private String mErroMsg;
    TextView mBtnForget, mBtnActivate;
    private int check = 1;
    private BroadcastReceiver dataReceiver;
    PopupWindow mPopupwindow;
    private String formActivity, isUpdate;
    private TextView tvCecrect;
    private int newVersionCode = -1;
    private String newVersionName = "";

    @Override
    public void getUnReadMsgCount(int count) {
        // Keeps the count and pushes it to the app badge through BaseTools.
        mcount = count;
        BaseTools.setUnreadMsg(this, mcount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created first because every later step reports through sendMsg, and
        // sendMsg dereferences this field.
        handler = new MHandler(this);
        AppContext.getMySynthesizer().speak("");
        // initView may prefill the name and password from the saved profile, which the auto-login
        // check below relies on.
        initView();
        // Builds sDeviceId now so that a later auto-login or button press usually finds it ready.
        // If the phone-state permission is missing, this only starts a permission request.
        getDeviceId_2();
        getCamarePermision();//相机权限
        getReadwritePermision();//读写权限
        getLocationPermision();//定位权限
        new SQLliteHelper(mContext);//加载数据库
        new OperateSQLite(mContext);//加载数据库表
        BaseTools.getPriryVersion(mContext);
        // A non-empty stored agreement version means the user accepted an agreement before, so the
        // box starts checked. getPriveteURL may uncheck it later if the server version is newer.
        if (UserProfile.isSecret != null && UserProfile.isSecret.length() > 0) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        //判断网络是否可用
        if (ConnUtil.isNetworkAvailable(mContext)) {
            // The fields are non-empty here only when initView restored saved credentials, so code
            // 273 starts an auto-login only for a remembered user.
            if (mName.getText().toString().length() > 0
                    && mPwd.getText().toString().length() > 0) {
                sendMsg(273);
            }
        } else {
            // Without a network, code 2457 only shows a short toast. No login is attempted.
            sendMsg(2457);
        }
        SharedPreferences preferences = appContext.getSharedPreferences("updateApp",
                Context.MODE_PRIVATE);
        int versioncode = preferences.getInt("versioncode", 0);
        String isUpdate = preferences.getString("isUpdate", "");
        String body = preferences.getString("body", "");

        // A pending forced update is stored as isUpdate "Y" together with the version code it
        // applies to. The redirect happens only while the installed build still has that code.
        if (isUpdate.equals("Y") && versioncode == ApkVersionTool
                .getVerCode(getApplicationContext())) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // The stored body is treated as a download URL and opened with a VIEW intent, and then
            // the process is terminated so the old build cannot be used.
            Uri content_url = Uri.parse(body);
            intent.setData(content_url);
            startActivity(intent);
            System.exit(0);
            AppManager.getAppManager().finishAllActivity();
        }
        // Fetches the current agreement address and version in the background. sAddress and
        // sPriveryVersion stay null until this call succeeds.
        getPriveteURL();
    }

    @Override
    public void initView() {
        mName = (EditText) findViewById(R.id.username);
        mPwd = (EditText) findViewById(R.id.userpwd);

        mBtnLogin = (Button) findViewById(R.id.login);
        mBtnLogin.setOnClickListener(this);

        mBtnForget = (TextView) findViewById(R.id.forgetpwd);
        mBtnForget.setOnClickListener(this);
        mBtnActivate = (TextView) findViewById(R.id.tojihuo);
        mBtnActivate.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.login_cecret_checkbox);
        checkBox.setOnClickListener(this);
        tvCecrect = (TextView) findViewById(R.id.login_cecret_c);
        tvCecrect.setOnClickListener(this);

        // Loads the saved profile into UserProfile. The check flag (1 after any successful login)
        // decides whether the stored name and password are shown.
        BaseTools.getUserInfo(getApplicationContext());
        if (1 == UserProfile.check) {
            mName.setText(UserProfile.did);
            mPwd.setText(UserProfile.dpw);
        } else {
            mName.setText("");
            mPwd.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggling the box records the accepted agreement version, or clears it to the empty
            // string when unchecked, so the choice persists across launches.
            case R.id.login_cecret_checkbox:  //隐私协议 check
                if (checkBox.isChecked()) {
                    BaseTools.setPriryVersion(mContext, sPriveryVersion);
                } else {
                    BaseTools.setPriryVersion(mContext, "");
                }
                break;
            case R.id.login //登录
                    :
                if (checkBox.isChecked()) {
                    // Login requires the agreement to be accepted and a connection to be
                    // available. Empty fields after trimming do nothing, with no progress dialog
                    // and no message.
                    if (isNetworkConnected(mContext)) {//网络已连接
                        if (mName.getText().toString().trim().length() > 0 && mPwd.getText().toString().trim().length() > 0) {
                            disPlayProgress("正在登录...");
                            // If the id is still empty, a fresh attempt is made, but LoGins runs
                            // right after either way because a permission request does not
                            // complete synchronously.
                            if (sDeviceId == null || sDeviceId.length() <= 0) {
                                getDeviceId_2();
                                LoGins();
                            } else {
                                LoGins();
                            }
                        }
                    } else {
                        sendMsg(1);
                    }
                } else {
                    showSecretPoP();
                }
                break;

            case R.id.forgetpwd//忘记密码
                    :
                if (sDeviceId == null || sDeviceId.length() <= 0) {
                    getDeviceId_2(); //获取设备号
                } else {
                    if (checkBox.isChecked()) {
                        // The mode string ("fPwd" here, "jihuo" for activation) tells
                        // UserModityActivity which flow to run for this device.
                        UserModityActivity.onShow(this, "fPwd", "", sDeviceId, null);
                    } else {
                        showSecretPoP();
                    }
                }
                break;
            case R.id.tojihuo//激活账号
                    :
                if (sDeviceId == null || sDeviceId.length() <= 0) {
                    getDeviceId_2();
                } else {
                    if (checkBox.isChecked()) {
                        UserModityActivity.onShow(this, "jihuo", "", sDeviceId, null);
                    } else {
                        showSecretPoP();
                    }
                }
                break;
            case R.id.login_cecret_c:
                showSecretPoP();
                break;
            default:
                break;
        }
    }

    /**
     * Starts this screen with the "isUpdate" extra. onCreate reads the same flag from shared
     * preferences, not from this extra.
     */
    public static void onShow(Context con, String update) {
        Intent intent = new Intent(con, LoginActivity.class);
        intent.putExtra("isUpdate", update);
        con.startActivity(intent);
    }

    /**
     * On success the id takes the form "<uuid>,<imei>", for example "abc-123,3569...", joining the
     * value from DeviceUuidFactory with the telephony device id.
     */
    public void getDeviceId_2() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
        //先判断有没有权限
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            //已经成功授权，直接拿到权限后要做的事
            if (telephonyManager != null) {
                String imei = telephonyManager.getDeviceId();
                sDeviceId = DeviceUuidFactory.init(this) + "," + imei;
            }
        } else {
            //请求权限
            String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            // Request code 10001 routes the answer to onRequestPermissionsResult, which calls this
            // method again once access is granted.
            ActivityCompat.requestPermissions(this, permissions, 10001);
        }
    }

    /**
     * 获取相机权限
     */
    public void getCamarePermision() {
        // Each permission helper only asks when access is missing. Its request code (10002 to
        // 10004) matches a case in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 10002);
        }
    }

    /**
     * 获取读写权限
     */
    public void getReadwritePermision() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10003);
        }
    }

    /**
     * 获取位置权限
     */
    public void getLocationPermision() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 10004);
        }
    }

    /**
     * Every case reads grantResults by index. The catch blocks absorb the empty array that Android
     * delivers when a request is interrupted, so the screen keeps running.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10001:
                try {
                    // A grant of phone state reruns getDeviceId_2, which now takes the granted
                    // branch and fills sDeviceId.
                    boolean isPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (isPermission) {
                        getDeviceId_2();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 10002:
                try {
                    boolean isPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (isPermission) {
                        // Once access is granted, calling the check again requests nothing,
                        // because the helper only asks when a permission is still missing.
                        getCamarePermision();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 10003:
                try {
                    // Two permissions were requested together, so both slots must be granted. A
                    // shorter result array lands in the catch block.
                    boolean isPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (isPermission) {
                        getReadwritePermision();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            case 10004:
                try {
                    boolean isPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (isPermission) {
                        getLocationPermision();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs the "login2" request on a new thread and turns the reply into handler codes: 3 or 6 for
     * failures, 4 for success and 9 for a required update. Codes 6 and 9 can both be sent for one
     * reply.
     */
    public void LoGins() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Cleared first so that a repeated attempt does not append a second copy of the
                // rules to the list handed to the next screen.
                mList.clear();
                String Cmd = "login2";
                String name = mName.getText().toString().trim();
                String pwd = mPwd.getText().toString().trim();
                String names = BaseTools.ToBaseString(name);
                String pwds = BaseTools.ToBaseString(pwd);
                // Builds a shape-only copy of the password. Characters other than 'a', 'A' and '0'
                // are replaced across the whole string with a class letter. For example, "Pass7!"
                // becomes "Aaaa0_": 'P' maps to 'A', each 's' maps to 'a', '7' maps to '0', and
                // '!' maps to '_'.
                String pwdencrept = pwd;
                for (int i = 0; i < pwd.length(); i++) {
                    char b = pwd.charAt(i);
                    if (b != 'a' && b != 'A' && b != '0') {
                        if (b > 'b' && b < 'z') {
                            // String.replace swaps every occurrence of the character, so later
                            // repeats of it are already gone by the time the loop reaches them.
                            pwdencrept = pwdencrept.replace(b, 'a');
                        } else if (b > 'B' && b < 'Z') {
                            pwdencrept = pwdencrept.replace(b, 'A');
                        } else if (b > '1' && b < '9') {
                            pwdencrept = pwdencrept.replace(b, '0');
                        } else {
                            pwdencrept = pwdencrept.replace(b, '_');
                        }
                    }
                }

                JSONObject son = new JSONObject();
                try {
                    // The JSON body carries the device id and the masked pattern. The readable
                    // credentials go separately, through ToBaseString, as the first two arguments
                    // of post.
                    son.put("cid", sDeviceId);
                    son.put("codeLogin", "0");
                    son.put("pwd", pwdencrept);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String s = son.toString();
                String strings = HttpDatas.post(names, pwds, Cmd, s);
                // The error text is matched by substring. The reply is then parsed as JSON, and
                // code 6 is used if it is not valid JSON.
                if (strings.contains("请求失败")) {
                    try {
                        JSONObject jbd = new JSONObject(strings);
                        mErroMsg = jbd.getString("msg");
                        sendMsg(3);
                    } catch (JSONException e) {
                        sendMsg(6);
                    }
                } else {
                    try {
                        JSONObject jb = new JSONObject(strings);
                        String ISLOGIN = jb.getString("status");
                        if (ISLOGIN.equals("Y")) {
                            String resData = jb.getString("resData");
                            JSONObject son1 = new JSONObject(resData);
                            // These server flags ("Y" or not) are read later by MHandler case 4 to
                            // pick the next screen.
                            mIsGrab = getJSONStringSafe(son1, "isGrab");
                            mIsCheck = getJSONStringSafe(son1, "isCheck");
                            mIsQuestion = getJSONStringSafe(son1, "isQuestion");
                            String regularData = son1.getString("regularData");
                            String user = son1.getString("user");
                            AppContext.user = User.getData(user);
                            // Only a reply that looks like a JSON array of objects is parsed into
                            // display and regular rule pairs and saved. Any other value is kept in
                            // mErroMsg instead.
                            if (regularData.contains("[{")) {
                                JSONArray array = new JSONArray(regularData);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    String display = object.getString("display");
                                    String regular = object.getString("regular");
                                    WordPlan wordPlan = new WordPlan(display, regular);
                                    mList.add(wordPlan);
                                }
                                BaseTools.setRuleInfo(mList, mContext);
                            } else {
                                mErroMsg = regularData;
                            }
                            int check = 1;
                            // Saves the credentials with check set to 1, so that initView prefills
                            // them and auto-login can run on the next launch.
                            BaseTools.setUserInfo(name, pwd, check, "", mContext, "0");
                            sendMsg(4);
                        } else {
                            // A rejected login that carries a msg reports code 6. That message may
                            // itself be JSON that case 6 parses further.
                            if (jb.has("msg")) {
                                mErroMsg = jb.getString("msg");
                                sendMsg(6);
                            }
                            // An "isUp" value of "Y" means this build must be updated. The
                            // credentials are still saved, and the build details are stored for
                            // UpdateActivity through code 9.
                            if (jb.has("isUp") && jb.getString("isUp").equals("Y")) {
                                BaseTools.setUserInfo(name, mPwd.getText().toString().trim(), 1, "", mContext, "0");
                                mBuildId = jb.getString("build");
                                mVersion = jb.getString("version");
                                mBuildType = jb.getString("buildType");
                                sendMsg(9);
                            }
                        }
                    } catch (JSONException e) {
                        sendMsg(6);
                    }
                }
            }

        });
        thread.start();
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished screen from
     * being collected. Each what value matches a sendMsg call in this class.
     */
    private class MHandler extends Handler {
        WeakReference<LoginActivity> outerClass;

        MHandler(LoginActivity activity) {
            outerClass = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity theClass = outerClass.get();
            switch (msg.what) {
                case 1: // 失败
                    theClass.dismissDialog();
                    Toast.makeText(theClass.mContext, "没有网络", Toast.LENGTH_LONG).show();
                    break;
                case 3: // 失败
                    theClass.dismissDialog();
                    Toast.makeText(theClass.mContext, theClass.mErroMsg + "", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 4: // 成功
                    theClass.dismissDialog();
                    // The destination depends on the "formActivity" extra. A value of "01" goes to
                    // UserNoticeActivity. Otherwise the flags decide, in this order: isQuestion
                    // "Y" goes to VideoActivity, isCheck "Y" goes to SortingActivity, and anything
                    // else goes to MainActivity.
                    theClass.formActivity = "02";
                    theClass.formActivity = theClass.getIntent().getStringExtra("formActivity");
                    if (theClass.formActivity != null && theClass.formActivity.equals("01")) {
                        UserNoticeActivity.onShow(theClass.mContext);
                    } else {
                        if (mIsQuestion.equals("Y")) {
                            VideoActivity.onShow(mContext, mList, mIsGrab, sDeviceId, mIsCheck);
                        } else if (mIsCheck.equals("Y")) {
                            SortingActivity.onShow(mContext, mList, mIsGrab, sDeviceId);
                        } else {
                            MainActivity.onShow(theClass, mList, mIsGrab, sDeviceId);
                        }
                    }
                    // The login screen is closed after navigation, so going back does not return
                    // to it.
                    theClass.onFinish();
                    break;
                case 6: // 失败
                    theClass.dismissDialog();
                    // For the unfamiliar-device case, the error text is a JSON object with msg,
                    // idCard and phone. These values, together with the typed credentials and the
                    // device id, go to FaceAndMsgActivity for verification.
                    if (theClass.mErroMsg != null && theClass.mErroMsg.contains("用户不在常用设备登录")) {
                        try {
                            JSONObject jsonObject1 = new JSONObject(theClass.mErroMsg);
                            String msg1 = jsonObject1.getString("msg");
                            String idCard = jsonObject1.getString("idCard");
                            String subphone = jsonObject1.getString("phone");
                            FaceAndMsgActivity.onShow(mContext, subphone, mName.getText().toString().trim(), mPwd.getText().toString().trim(), sDeviceId, idCard);
                            Utils.Toast(mContext, msg1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (theClass.mErroMsg != null && theClass.mErroMsg.contains("密码过于简单")) {
                        try {
                            List<WordPlan> mWordPlanList = new ArrayList<WordPlan>();
                            JSONObject obj = new JSONObject(mErroMsg);
                            String msg1 = obj.getString("note");
                            String RegularData = obj.getString("regularData");
                            JSONArray js = new JSONArray(RegularData);
                            for (int i = 0; i < js.length(); i++) {
                                JSONObject jb = js.getJSONObject(i);
                                String display = "· " + jb.getString("display");
                                String regul = jb.getString("regular");
                                WordPlan wordPlan = new WordPlan(display, regul);
                                mWordPlanList.add(wordPlan);
                            }
                            mPwd.setText("");
                            Utils.Toast(mContext, msg1);
                            PassWordPlanActtivity.onShow(mContext, mWordPlanList, mName.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(theClass.mContext, theClass.mErroMsg + "", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 9:
                    theClass.dismissDialog();
                    // Opens the update screen with the version, build and build type that LoGins
                    // stored before posting code 9.
                    UpdateActivity.onShow(mContext, mVersion, mBuildId, mBuildType);
                    break;
                case 273:
                    // The auto-login path. A stored isUpdate of "T" shows an optional update
                    // dialog instead of logging in.
                    if (isNetworkConnected(theClass.mContext)) {
                        SharedPreferences preferences = appContext.getSharedPreferences(
                                "updateApp", Context.MODE_PRIVATE);
                        String isUpdate = preferences.getString("isUpdate", "");
                        String body = preferences.getString("body", "");
                        String title = preferences.getString("title", "");
                        if (isUpdate.equals("T")) {
                            AppContext.myLoadDialogShow(body, title, LoginActivity.this, "更新", "稍后更新", "NP");
                        } else {
                            // Auto-login needs restored credentials, a device id and the agreement
                            // box checked. If the id is missing, only getDeviceId_2 runs, so this
                            // launch does not log in.
                            if (mName.getText().toString().length() > 0
                                    && mPwd.getText().toString().length() > 0) {
                                if (sDeviceId == null || sDeviceId.length() <= 0) {
                                    getDeviceId_2();
                                } else {
                                    if (checkBox.isChecked()) {
                                        theClass.disPlayProgress("自动登录中...");
                                        theClass.LoGins();
                                    }
                                }
                            }
                        }
                    } else {
                        theClass.sendMsg(1);
                    }
                    break;
                case 278:
                    theClass.finish();
                    break;
                case 2457:
                    Toast.makeText(theClass.mContext, "没有网络", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    private int mcount = 0;
    /**
     * Empty until getDeviceId_2 succeeds, then holds "<uuid>,<imei>". Buttons and auto-login check
     * it before use.
     */
    String sDeviceId = "";
    private String mBuildId = "", mVersion = "", mBuildType = "";
    /**
     * The isGrab, isQuestion and isCheck flags come from the last successful login reply and are
     * passed on or used for routing.
     */
    private String mIsGrab = "";
    private String mIsQuestion = "";
    private String mIsCheck = "";
    private int currVerCode;
    private MHandler handler = null;

    /**
     * A new Message is posted with only the what field set. This must run after onCreate has
     * assigned handler.
     */
    private void sendMsg(int num) {
        Message msg = new Message();
        msg.what = num;
        handler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        // The null check keeps repeated onResume calls from registering the receiver more than
        // once. It is registered on the application context for the two location actions.
        if (dataReceiver == null) {
            dataReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context,Intent intent) {
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("location.data");
            intentFilter.addAction("location.message");
            mContext.getApplicationContext().registerReceiver(dataReceiver, intentFilter);
        }
        super.onResume();
    }

    /**
     * Builds a centred pop-up for the agreement. Because it is neither focusable nor closed by
     * outside touches, it stays until the close icon or the confirm button is pressed.
     */
    public void showSecretPoP() {
        View viewServer = LayoutInflater.from(this).inflate(R.layout.cecrect, null);
        mPopupwindow = new PopupWindow(viewServer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindowManager().getDefaultDisplay().getWidth();
        getWindowManager().getDefaultDisplay().getHeight();
        mPopupwindow.setContentView(viewServer);

        TextView mC = (TextView) viewServer.findViewById(R.id.cecret_s);
        SpannableString style = new SpannableString("点击确认，即表示您已阅读并同意更新后的《用户授权协议》条款");
        // Colours the title in the agreement sentence. Index 19 is the opening "《", and length()-2
        // stops before the final two characters, so exactly "《用户授权协议》" turns blue.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_pro)), 19, style.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mC.setText(style);
        mC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the agreement page at the address loaded by getPriveteURL.
                SecretActivity.onShow(LoginActivity.this, sAddress);
            }
        });
        ImageView ivClose = (ImageView) viewServer.findViewById(R.id.cecrect_delete_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupwindow.dismiss();
            }
        });
        Button btconfrim = (Button) viewServer.findViewById(R.id.cecrect_delete_btn);
        btconfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming has the same effect as ticking the box: the box is checked and the
                // current server version is stored as accepted.
                checkBox.setChecked(true);
                BaseTools.setPriryVersion(mContext, sPriveryVersion);
                mPopupwindow.dismiss();
            }
        });
        mPopupwindow.setFocusable(false);
        mPopupwindow.setOutsideTouchable(false);
        mPopupwindow.showAtLocation(viewServer, Gravity.CENTER, 0, 0);
    }

    private String sAddress;//隐私协议地址
    private String sPriveryVersion;//隐私协议版本

    /**
     * Asks the server for the agreement on an IO thread, using the saved credentials and an empty
     * JSON body. The result is handled on the main thread.
     */
    public void getPriveteURL() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> e) {
                String Cmd = "PRIVACYPOLICY";
                String name = UserProfile.did;
                String pwd = UserProfile.dpw;
                JSONObject pare = new JSONObject();
                try {
                    String s = pare.toString();
                    String names = BaseTools.ToBaseString(name);
                    String pwds = BaseTools.ToBaseString(pwd);
                    String strings = HttpDatas.post(names, pwds, Cmd, s, mContext);
                    JSONObject super1 = new JSONObject(strings);
                    // A reply without "address" is passed to onError with the raw text. A parse
                    // failure is also routed to onError, so onNext runs only after both fields are
                    // set.
                    if (super1.has("address")) {
                        sAddress = super1.getString("address");
                        sPriveryVersion = super1.getString("privacyVersion");
                        e.onNext(null);
                    } else {
                        e.onError(new Exception(strings));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    e.onError(new JSONException("程序异常"));
                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (UserProfile.isSecret != null) {
                            // The stored version is compared with the server version as text. For
                            // example, "1.2" against "1.3" is negative, which unchecks the box so
                            // the user must accept the newer agreement before logging in.
                            int ver = UserProfile.isSecret.compareTo(sPriveryVersion);
                            if (ver < 0) {
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }


    Handler handlerface = new Handler(Looper.getMainLooper());


    /**
     * Filled by LoGins with the rules from the login reply and handed to whichever screen case 4
     * opens.
     */
    List<WordPlan> mList = new ArrayList<WordPlan>();
}
