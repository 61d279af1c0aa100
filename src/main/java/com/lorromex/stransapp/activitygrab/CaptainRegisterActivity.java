/*
 * Runs the fleet-captain registration screen. The user fills in account, identity, company and
 * bank fields, attaches four photos, confirms a phone code, and the whole form is posted to the
 * server in one request. Identity-card and business-licence fields can be filled by OCR, which
 * then locks them against editing. Photos and text meet in registerCaptianBean: onActivityResult
 * stores the bitmaps, checkCondition validates and copies the text, and captainRegister serializes
 * everything. Each server call is an RxJava Observable run on the io scheduler, with results
 * handled on the main thread, and a submit always goes through toCompareCode before
 * captainRegister, which ends in a download prompt.
 */
package com.lorromex.stransapp.activitygrab;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.AreaBean;
import com.lorromex.stransapp.activitygrab.bean.RegisterCaptianBean;
import com.lorromex.stransapp.bean.User;
import com.lorromex.stransapp.face.utils.DeviceUuidFactory;
import com.lorromex.stransapp.face.utils.FileUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.CustomDatePicker;
import com.lorromex.stransapp.wiget.MyDialog;
import com.lorromex.stransapp.wiget.PromptPopupwindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 车队长注册
 */
public class CaptainRegisterActivity extends BaseActivityManager implements View.OnClickListener {
    /**
     * Path of the image last handed to business-licence recognition. It is set only in the
     * REQUEST_CODE_PICK_IMAGE_COMPANY result branch, where it is the same file the scan camera was
     * told to write.
     */
    String filePath;
    private ActionBarView title;
    private Button trailerFinish;
    /**
     * Form inputs. The real name, sex, ID number, company name, social code and legal person
     * fields are also written and then disabled by the OCR callbacks, so they can be read-only by
     * the time checkCondition reads them.
     */
    private EditText etAccountBank, etUserName, etPassword,
            etBankAccount, etConfirmPassword, etVerifyCode,
            etPhoneNumber,etIdentityCode,etSex,etRealName,etCompanyName,etSocialCode,etLegalPerson,etCompanyShortName
            ,etTransCode,etCompanyAddress,etCardNumber,etCompanyPhone;
    /**
     * Device identifier sent as cid on login. It stays empty unless READ_PHONE_STATE was already
     * granted when getDeviceId_2 ran during initView.
     */
    private String sDeviceId = "";
    private TextView trailerCarType;
    /**
     * Each photo slot is a tile layout with a placeholder icon and hint text. A chosen image
     * becomes the tile background and both placeholders are hidden.
     */
    private LinearLayout llPersonPhoto,llIdCardPhoto;
    private ImageView ivPersonPhoto,ivIdCardPhoto,ivCompanyScan,ivIdentityScan;
    /**
     * Countdown that locks the send-code button. It is created in onCreate after initView has
     * bound sureIdBtn, and it is started only after a code request succeeds.
     */
    private TimeCount time;
    private TextView  tvPersonPhoto,tvIdCardPhoto,tvBirthday,tvArea,tvLicenceData;
    private Button sureIdBtn;
    /**
     * sCode holds the code string returned by the getCode call and is passed back to the server as
     * reCode in toCompareCode; it stays null until a code has been requested. cid is passed
     * unchanged to MainActivity.onShow after login.
     */
    private String sCode,cid="";
    private LinearLayout  llBussinesPhpto,llBossIdCard;
    private ImageView ivBussinesImg,ivBossIdCard;
    private TextView tvBussinesTig,tvBossIdCardTig;
    /**
     * Cache of logistics areas. getArea replaces the whole list on the io thread and the main
     * thread reads it afterwards. An empty list makes every tap on the area field fetch again.
     */
    private List<AreaBean> areaList = new ArrayList<>();
    /**
     * Id of the chosen area as text, set from the area popup. It is sent as-is in the register
     * request, so it is the empty string if no area was picked.
     */
    private String logisticsAreaId ="";
    /**
     * Flags copied from the login response by toLogin.
     */
    private String mIsGrab;
    private String mIsQuestion;
    /**
     * Area picker popup, kept as a field so the item-click listener can dismiss it.
     */
    PopupWindow mPopupwindow;

    // 身份证正面拍照
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;
    // 身份证反面拍照
    private static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;

    /**
     * Gallery request codes. 2010 fills the ID-card photo, 2050 the face photo, 1210 the business
     * licence and 1310 the legal person's ID card; onActivityResult decodes each one from the
     * returned content Uri.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_PIC= 2010;
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE_PIC= 2050;
    private static final int REQUEST_CODE_COMPANY_LICENSE_PIC= 1210;
    private static final int REQUEST_CODE_BOSS_IDCARD_PIC= 1310;
    // 身份证正面扫描
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN = 203;
    // 身份证反面扫描
    private static final int REQUEST_CODE_PICK_IMAGE_BACK_TAKEN = 204;
    /**
     * Camera-thumbnail request codes used with ACTION_IMAGE_CAPTURE. 205 fills the face photo, 121
     * the business licence and 131 the legal person's ID card, while 201 above fills the ID-card
     * photo.
     */
    private static final int  REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE=205;
    private static final int REQUEST_CODE_PICK_IMAGE_BACK_LICENCE= 206;
    private static final int REQUEST_CODE_COMPANY_LICENSE= 121;
    private static final int REQUEST_CODE_BOSS_IDCARD= 131;
    /**
     * Request code for the OCR camera in general mode. Its result goes to business-licence
     * recognition instead of being stored as a photo.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_COMPANY= 207;

    /**
     * Activity-level bitmap that is only cleared in onDestroy; the result branches decode into
     * their own local bitmaps.
     */
    Bitmap bitmap;
    /**
     * Single draft of the registration. onActivityResult sets the four photos, checkCondition
     * copies the text fields in, and captainRegister reads all of it from the io thread.
     */
    RegisterCaptianBean registerCaptianBean=new RegisterCaptianBean();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound first, then the OCR token is requested, then the resend timer is built.
        // The order matters because the timer's callbacks touch sureIdBtn, which only initView
        // assigns.
        super.onCreate(savedInstanceState);
        initView();
        initAccessToken();
        // 120000 ms in total with 1000 ms ticks locks the send-code button for two minutes and
        // updates its label once a second.
        time = new TimeCount(120000, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_captain_register;
    }

    @Override
    public void initView() {
        initActionBarView("车队长注册");
        // Runs before any view lookup and may raise the phone-state permission prompt as the
        // screen opens.
        getDeviceId_2();
        title = (ActionBarView) findViewById(R.id.title);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
        sureIdBtn = (Button) findViewById(R.id.sure_id_btn);
        //身份证信息
        etRealName=(EditText)findViewById(R.id.tv_real_name);
        ivIdentityScan=(ImageView) findViewById(R.id.iv_identity_scan);
        etSex=(EditText)findViewById(R.id.tv_sex);
        etIdentityCode=(EditText)findViewById(R.id.tv_identity_code);
        tvBirthday=(TextView)findViewById(R.id.tv_birthday);
        //公司信息
        etCompanyName=(EditText)findViewById(R.id.tv_company_name);
        ivCompanyScan=(ImageView)findViewById(R.id.iv_company_scan);
        etSocialCode=(EditText)findViewById(R.id.et_social_code);
        etLegalPerson=(EditText)findViewById(R.id.et_legal_person);
        etCompanyShortName=(EditText)findViewById(R.id.et_company_short_name);
        etAccountBank=(EditText)findViewById(R.id.et_account_bank);
        etBankAccount=(EditText)findViewById(R.id.et_bank_account);

        trailerCarType = (TextView) findViewById(R.id.trailer_car_type);
        llPersonPhoto=(LinearLayout) findViewById(R.id.ll_person_photo);
        llIdCardPhoto=(LinearLayout) findViewById(R.id.ll_id_card_photo);
        trailerFinish = (Button) findViewById(R.id.trailer_finish);
        ivPersonPhoto = (ImageView) findViewById(R.id.iv_person_photo);
        tvPersonPhoto = (TextView) findViewById(R.id.tv_person_photo);
        ivIdCardPhoto = (ImageView) findViewById(R.id.iv_id_card_photo);
        tvIdCardPhoto = (TextView) findViewById(R.id.tv_id_card_photo);
        etTransCode= (EditText) findViewById(R.id.et_company_trans_code);
        llBussinesPhpto=(LinearLayout) findViewById(R.id.ll_bussines_photo);
        ivBussinesImg=(ImageView) findViewById(R.id.iv_bussiness_licence);
        tvBussinesTig=(TextView) findViewById(R.id.tv_bussiness_licence);
        tvLicenceData=(TextView) findViewById(R.id.tv_licence_data);
        llBossIdCard=(LinearLayout) findViewById(R.id.ll_boss_idcard);
        ivBossIdCard=(ImageView) findViewById(R.id.iv_boss_idcard);
        tvBossIdCardTig=(TextView) findViewById(R.id.tv_boss_idcard);
        // Only the views registered here react to clicks; onClick tells them apart by their ids.
        tvLicenceData.setOnClickListener(this);
        etCompanyAddress=(EditText) findViewById(R.id.tv_company_address);
        etCardNumber=(EditText) findViewById(R.id.et_card_number);
        etCompanyPhone=(EditText) findViewById(R.id.et_compnay_phone);
        tvArea=(TextView) findViewById(R.id.tv_area);
        tvArea.setOnClickListener(this);
        sureIdBtn.setOnClickListener(this);
        ivIdentityScan.setOnClickListener(this);
        ivCompanyScan.setOnClickListener(this);
        llPersonPhoto.setOnClickListener(this);
        llIdCardPhoto.setOnClickListener(this);
        trailerFinish.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        llBussinesPhpto.setOnClickListener(this);
        llBossIdCard.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id. Sending a code checks only the phone format. Submitting runs the
        // full local check first, then the server code check, which in turn starts registration.
        switch (v.getId()) {
            case R.id.sure_id_btn:
                // An invalid number stops here with a toast, before any progress dialog or network
                // call.
                if (!Utils.isTelPhoneNO(etPhoneNumber.getText().toString())) {
                    Toast.makeText(mContext, "请填写正确的手机号",Toast.LENGTH_SHORT).show();
                    return;
                }
                getCode(etPhoneNumber.getText().toString().trim());
                break;
            case R.id.trailer_finish:
                if (checkCondition()) {
                    // sCode is whatever the last successful getCode call stored. If no code was
                    // requested it is null, and JSONObject.put then leaves reCode out of the
                    // request.
                    toCompareCode(sCode, etVerifyCode.getText().toString().trim(), etPhoneNumber.getText().toString());
                }
                break;
            case R.id.ll_person_photo:
                // Types 1 to 4 select the face photo, ID-card photo, business licence and legal
                // person's ID card. showDialogChoose maps each type to a camera or gallery request
                // code.
                showDialogChoose(1);
                break;
            case R.id.ll_id_card_photo:
                showDialogChoose(2);
                break;
            case R.id.ll_bussines_photo:
                showDialogChoose(3);
                break;
            case R.id.ll_boss_idcard:
                showDialogChoose(4);
                break;
            case R.id.iv_identity_scan:
                // 身份证正面
                Intent frontIntent = new Intent(CaptainRegisterActivity.this, CameraActivity.class);
                frontIntent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(this).getAbsolutePath());
                frontIntent.putExtra("contentType", "IDCardFront");
                startActivityForResult(frontIntent, REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN);
                break;
            case R.id.iv_company_scan:
                // 营业执照扫描
                Intent licenseIntent = new Intent(CaptainRegisterActivity.this, CameraActivity.class);
                licenseIntent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(CaptainRegisterActivity.this).getAbsolutePath());
                // General mode yields a plain photo. Its result is routed to business-licence
                // recognition by request code, not by content type.
                licenseIntent.putExtra("contentType", "general");
                startActivityForResult(licenseIntent, REQUEST_CODE_PICK_IMAGE_COMPANY);
                break;
            case R.id.tv_area:
                // A non-empty cached list opens the picker at once. Otherwise the list is fetched,
                // and getArea opens the picker when the data arrives.
                if (areaList.size() > 0) {
                    showAreaPop(areaList,tvArea);
                } else {
                    disPlayProgress("请稍后...");
                    getArea();
                }
                break;
            case R.id.tv_birthday:
                showDatePicker(tvBirthday);
                break;
        }
    }
    /**
     * Held in a field so the anonymous listener can dismiss the dialog it belongs to.
     */
    MyDialog dialog = null;
    /**
     * Builds a bottom sheet offering camera, gallery or cancel for one photo slot. The camera and
     * gallery choices differ only in the request code, which tells onActivityResult both where the
     * image comes from and which bean field it fills.
     */
    public void showDialogChoose(final int type) {
        dialog = new MyDialog(CaptainRegisterActivity.this, R.style.MyDialog, new MyDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_btn:
                        //跳转到摄像头
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动摄像头
                        // A type outside 1 to 4 starts nothing but still dismisses the dialog.
                        switch (type) {
                            case 1:
                                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE);
                                break;
                            case 2:
                                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FRONT);
                                break;
                            case 3:
                                startActivityForResult(intent, REQUEST_CODE_COMPANY_LICENSE);
                                break;
                            case 4:
                                startActivityForResult(intent, REQUEST_CODE_BOSS_IDCARD);
                                break;
                        }
                        dialog.dismiss();
                        break;
                    case R.id.img_cancle_btn:
                        dialog.dismiss();
                        break;
                    case R.id.img_se_btn:
                        //从相册獲取
                        Intent intents = new Intent(Intent.ACTION_GET_CONTENT);
                        intents.setType("image/*");
                        switch (type) {

                            case 1:
                                startActivityForResult(intents, REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE_PIC);
                                break;
                            case 2:
                                startActivityForResult(intents, REQUEST_CODE_PICK_IMAGE_FRONT_PIC);
                                break;
                            case 3:
                                startActivityForResult(intents, REQUEST_CODE_COMPANY_LICENSE_PIC);
                                break;
                            case 4:
                                startActivityForResult(intents, REQUEST_CODE_BOSS_IDCARD_PIC);
                                break;
                        }
                        dialog.dismiss();
                        break;
                }
            }
        });
        // The window is adjusted after construction and before show: padding is cleared and the
        // width set to match the parent, so the sheet spans the screen; it also sits at the bottom
        // and uses the dialogStyle animation.
        Window win = dialog.getWindow();
        if (win != null) {
            win.getDecorView().setPadding(0, 0, 0, 0);
        }
        if (win != null) {
            win.setGravity(Gravity.BOTTOM);
        }
        if (win != null) {
            win.setWindowAnimations(R.style.dialogStyle);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }
        dialog.show();
    }
    /**
     * Opens a date picker whose range runs from 100 years before to 100 years after the current
     * time, preset to now.
     */
    private void showDatePicker(final TextView btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -100);
        String startTime = sdf.format(calendar.getTime());
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());
        CustomDatePicker customDatePicker = new CustomDatePicker(this,
                new CustomDatePicker.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        // The picker reports yyyy-MM-dd HH:mm. Splitting on the space keeps only
                        // yyyy-MM-dd, the same form recIDCard writes.
                        btn.setText(time.split(" ")[0]);
                    }
                },
                startTime,
                endTime,
                false);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
        customDatePicker.show(sdf.format(new Date()));
    }

    //OCR文字识别
    private void initAccessToken() {
        // Requests the OCR access token once per activity creation. On success the token value is
        // read and ignored; only a failure is reported to the user.
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                // The toast is posted through runOnUiThread because the SDK callback is not
                // guaranteed to arrive on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CaptainRegisterActivity.this,"licence方式获取token失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, getApplicationContext());
    }
    /**
     * Static launcher used by other screens. It passes no extras.
     */
    public static void onShow(Context context) {
        Intent intent = new Intent(context, CaptainRegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast, so the user sees one
     * message at a time. Only when every check passes are the text fields copied into
     * registerCaptianBean. The short company name and transport code are copied without being
     * checked and may be empty.
     */
    private boolean checkCondition() {
        if (TextUtils.isEmpty(etUserName.getText().toString())) {
            Toast.makeText(mContext, "请填写用户名",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etPassword.getText().toString())) {
            Toast.makeText(mContext,"请填写密码",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etConfirmPassword.getText().toString())) {
            Toast.makeText(mContext,"请填写确认密码",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reached only with both passwords present. An exact string match is required, with no
        // trimming.
        if (!TextUtils.isEmpty(etPassword.getText().toString()) && !TextUtils.isEmpty(etConfirmPassword.getText().toString())) {
            if (!etPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
                Toast.makeText(mContext, "请确认两次填写的密码是否一致",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // These four are normally filled by ID-card OCR, hence the prompt to scan. Typed values
        // pass too while the fields are still enabled.
        if(TextUtils.isEmpty(etRealName.getText().toString())
                ||TextUtils.isEmpty(etSex.getText().toString())
                ||TextUtils.isEmpty(etIdentityCode.getText().toString())
                ||TextUtils.isEmpty(tvBirthday.getText().toString())){
            Toast.makeText(mContext,"请扫描身份证完善身份信息",Toast.LENGTH_SHORT).show();
            return false;
        }

        if(TextUtils.isEmpty(etCompanyName.getText().toString())
                ||TextUtils.isEmpty(etSocialCode.getText().toString())
                ||TextUtils.isEmpty(etLegalPerson.getText().toString())){
            Toast.makeText(mContext,"请扫描营业执照完善公司信息",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etAccountBank.getText().toString())){
            Toast.makeText(mContext, "请填写开户行",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etBankAccount.getText().toString())){
            Toast.makeText(mContext, "请填写银行账号",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Photos are checked only for null. Each is set by a successful camera or gallery result.
        if (registerCaptianBean.getFacePhoto() == null) {
            Toast.makeText(mContext,"请拍摄人脸照片",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (registerCaptianBean.getIdCardPhoto() == null) {
            Toast.makeText(mContext,"请拍摄身份证正面",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(registerCaptianBean.getBusinessPhoto()==null){
            Toast.makeText(mContext,"请拍摄公司营业执照",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Rechecked at submit time because the phone field stays editable after a code is sent.
        if (!Utils.isTelPhoneNO(etPhoneNumber.getText().toString())) {
            Toast.makeText(mContext,"请填写正确的手机号",Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(etVerifyCode.getText().toString().trim())) {
            Toast.makeText(mContext,"请输入验证码",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(tvLicenceData.getText().toString())){
            Toast.makeText(mContext,"请填写营业执照有效期",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etCompanyAddress.getText().toString())){
            Toast.makeText(mContext,"请填写开公司地址",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etCardNumber.getText().toString())){
            Toast.makeText(mContext,"请填写法人身份证号",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(TextUtils.isEmpty(etCompanyPhone.getText().toString())){
            Toast.makeText(mContext,"请填写公司电话",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(registerCaptianBean.getLegalPersonPhoto()==null){
            Toast.makeText(mContext,"请拍摄法人身份证",Toast.LENGTH_SHORT).show();
            return false;
        }
        // The copy happens only after every check passed. A rejected submit leaves in the bean
        // whatever text the previous successful check stored.
        registerCaptianBean.setCompanyName(etCompanyName.getText().toString());
        registerCaptianBean.setCompanyAbbreviation(etCompanyShortName.getText().toString());
        registerCaptianBean.setUnifySocialCode(etSocialCode.getText().toString());
        registerCaptianBean.setLegalRepresentative(etLegalPerson.getText().toString());
        registerCaptianBean.setBankAccount(etBankAccount.getText().toString());
        registerCaptianBean.setBankOfDeposit(etAccountBank.getText().toString());

        registerCaptianBean.setLoginName(etUserName.getText().toString());
        registerCaptianBean.setPwd(etPassword.getText().toString());
        registerCaptianBean.setName(etRealName.getText().toString());
        registerCaptianBean.setSex(etSex.getText().toString());
        registerCaptianBean.setIdCard(etIdentityCode.getText().toString());
        registerCaptianBean.setPhone(etPhoneNumber.getText().toString());
        registerCaptianBean.setBirthDate(tvBirthday.getText().toString());
        registerCaptianBean.setTransCorpCode(etTransCode.getText().toString());
        registerCaptianBean.setBusinessTime(tvLicenceData.getText().toString());
        registerCaptianBean.setCompanyAddress(etCompanyAddress.getText().toString());
        registerCaptianBean.setLegalPersonIdCard(etCardNumber.getText().toString());
        registerCaptianBean.setCompanyPhone(etCompanyPhone.getText().toString());
        return true;

    }
    /**
     * 车队长注册
     */
    private void captainRegister() {
        // Posts the complete form as CAPTAINREGISTER. The progress dialog shown here also stands
        // in for the code check that precedes it, whose success path does not dismiss anything.
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    String Cmd = "CAPTAINREGISTER";
                    JSONObject parem = new JSONObject();
                    JSONObject user = new JSONObject();
                    user.put("companyName", registerCaptianBean.getCompanyName());
                    user.put("companyAbbreviation", registerCaptianBean.getCompanyAbbreviation());
                    user.put("unifySocialCode", registerCaptianBean.getUnifySocialCode());
                    user.put("legalRepresentative", registerCaptianBean.getLegalRepresentative());
                    // Each photo is converted by PhotoTools.bitmapToURLEncoder, or becomes an
                    // empty string if the bitmap is null. The encoding runs on the io thread, not
                    // the UI thread.
                    user.put("facePhoto", registerCaptianBean.getFacePhoto() != null ? PhotoTools.bitmapToURLEncoder(registerCaptianBean.getFacePhoto()) : "");
                    user.put("idCardPhoto", registerCaptianBean.getIdCardPhoto() != null ? PhotoTools.bitmapToURLEncoder(registerCaptianBean.getIdCardPhoto()) : "");
                    user.put("businessPhoto", registerCaptianBean.getBusinessPhoto()!= null ? PhotoTools.bitmapToURLEncoder(registerCaptianBean.getBusinessPhoto()) : "");
                    user.put("bankOfDeposit", registerCaptianBean.getBankOfDeposit());
                    user.put("bankAccount",registerCaptianBean.getBankAccount());
                    user.put("loginName",registerCaptianBean.getLoginName());
                    user.put("pwd",registerCaptianBean.getPwd());
                    user.put("name",registerCaptianBean.getName());
                    // Sex is sent as a code: exactly 男 gives 0, and anything else, including other
                    // text or null, gives 1.
                    user.put("sex",("男".equals(registerCaptianBean.getSex())? "0":"1" ));
                    user.put("idCard",registerCaptianBean.getIdCard());
                    user.put("phone",registerCaptianBean.getPhone());
                    user.put("transCorpCode",registerCaptianBean.getTransCorpCode());
                    user.put("birthDate",registerCaptianBean.getBirthDate());
                    user.put("businessTime",registerCaptianBean.getBusinessTime());
                    user.put("legalPersonPhoto",registerCaptianBean.getLegalPersonPhoto()!= null ? PhotoTools.bitmapToURLEncoder(registerCaptianBean.getLegalPersonPhoto()) : "");
                    user.put("legalPersonIdCard",registerCaptianBean.getLegalPersonIdCard());
                    user.put("companyAddress",registerCaptianBean.getCompanyAddress());
                    user.put("companyPhone",registerCaptianBean.getCompanyPhone());
                    // The captain record is built as its own JSON object and stored under
                    // carCaptain as a string. The server therefore receives nested JSON text
                    // rather than a nested object, alongside the area id.
                    parem.put("carCaptain", user.toString());
                    parem.put("logisticsAreaId", logisticsAreaId);

                    // Calls made before login pass the text null through BaseTools.ToBaseString as
                    // both credentials. toLogin is the one call that sends the real name and
                    // password.
                    String names = BaseTools.ToBaseString("null");
                    String pwds = BaseTools.ToBaseString("null");
                    String strings = HttpDatas.post(names, pwds, Cmd, parem.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Only status Y counts as success. Any other status becomes an error carrying
                    // the server's msg, which reaches onPostResultError on the main thread.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Malformed JSON, whether in building the request or parsing the reply, is
                    // reported as a generic exception instead of the parser's own message.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                // A successful registration ends in the download prompt rather than a login.
                downloadPOP();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                onPostResultError(throwable);
            }
        });
    }
    /**
     * 获取分区
     */
    private void getArea() {
        // Fetches the logistics areas with an empty parameter object, replaces areaList on the io
        // thread, then opens the picker on the main thread.
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "FINDLOGISTICSAREA";
                try {
                    JSONObject parem = new JSONObject();

                    String names = BaseTools.ToBaseString("null");
                    String pwds = BaseTools.ToBaseString("null");
                    String strings = HttpDatas.post(names, pwds, Cmd, parem.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {

                        String dataString = BaseTools.getJSONStringSafe(obj, "resData");
                        // Assigned before onNext, so the main-thread success callback that opens
                        // the picker sees the new list.
                        areaList = AreaBean.getData(dataString);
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
                dismissDialog();
                showAreaPop(areaList,tvArea);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                onPostResultError(throwable);
            }
        });
    }
    /**
     * 获取验证码
     *
     * @param phone
     */
    private void getCode(final String phone) {
        // Requests a verification code for phone with type CA. The server returns the code itself
        // in resData, and it is kept in sCode for toCompareCode to send back.
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "getCode";
                try {
                    JSONObject parem = new JSONObject();
                    parem.put("type", "CA");
                    parem.put("phone", phone);

                    String names = BaseTools.ToBaseString("null");
                    String pwds = BaseTools.ToBaseString("null");
                    String strings = HttpDatas.post(names, pwds, Cmd, parem.toString(), mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String dataString = BaseTools.getJSONStringSafe(obj, "resData");
                        // resData is itself JSON text, so it is parsed a second time to reach
                        // code.
                        JSONObject jb1 = new JSONObject(dataString);
                        sCode = BaseTools.getJSONStringSafe(jb1, "code");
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
                Toast.makeText(CaptainRegisterActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                // The countdown starts only after the server accepts, so a failed request leaves
                // the button usable at once.
                time.start();
                dismissDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                onPostResultError(throwable);
            }
        });
    }
    /**
     * 验证码验证
     */
    public void toCompareCode(final String recode, final String code, final String phone) {
        // Asks the server to check the typed code against the stored one for this phone. Success
        // chains straight into captainRegister; failure dismisses the dialog and toasts the
        // message.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "VERIFYCODE";
                final JSONObject pare = new JSONObject();
                try {
                    // reCode is the value returned by getCode, and code is what the user typed.
                    pare.put("reCode", recode);
                    pare.put("code", code);
                    pare.put("phone", phone);
                    String params = pare.toString();


                    String names = BaseTools.ToBaseString("null");
                    String pwds = BaseTools.ToBaseString("null");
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
                captainRegister();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                // Errors are toasted directly here instead of going through onPostResultError as
                // the other calls do.
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 下载app提示弹窗
     */
    public void downloadPOP() {
        // Shows a prompt anchored at the root layout. The confirm button opens the app download
        // address with whatever handles ACTION_VIEW for it, and the other button calls
        // dismissDialog. The activity is not finished, so the form stays behind the prompt.
        PopupwindowHelper.getPopupwindowHelper(mContext).toDownManager(mContext,
                findViewById(R.id.captain_parent),
                new PromptPopupwindow.ButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        Uri uri = Uri.parse("http://download.example:9092/transAppWeb/TransApp.apk");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }, new PromptPopupwindow.LeftButtonClickListener() {
                    @Override
                    public void onClick(View button) {
                        dismissDialog();
                    }
                });
    }
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A progress dialog is shown for every result before any branch runs, including cancelled
        // results and codes no branch handles.
        disPlayProgress("请稍后...");
        // Gallery branches open the Uri through the ContentResolver and decode it at full size. A
        // null Uri returns early, and a Uri that cannot be opened is logged and leaves the slot
        // unchanged.
        if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri photoUri = data.getData();
            if (photoUri == null) {
                return;
            }
            ContentResolver cr = this.getContentResolver();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
                registerCaptianBean.setFacePhoto(bitmap);
                // The picked image becomes the tile's background, and the icon and hint are hidden
                // so the tile shows only the photo.
                llPersonPhoto.setBackground(new BitmapDrawable(bitmap));
                ivPersonPhoto.setVisibility(View.GONE);
                tvPersonPhoto.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri photoUri = data.getData();
            if (photoUri == null) {
                return;
            }
            ContentResolver cr = this.getContentResolver();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
                registerCaptianBean.setIdCardPhoto(bitmap);
                llIdCardPhoto.setBackground(new BitmapDrawable(bitmap));
                ivIdCardPhoto.setVisibility(View.GONE);
                tvIdCardPhoto.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }else  if (requestCode == REQUEST_CODE_COMPANY_LICENSE_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri photoUri = data.getData();
            if (photoUri == null) {
                return;
            }
            ContentResolver cr = this.getContentResolver();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
                registerCaptianBean.setBusinessPhoto(bitmap);
                llBussinesPhpto.setBackground(new BitmapDrawable(bitmap));
                ivBussinesImg.setVisibility(View.GONE);
                tvBussinesTig.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }else  if (requestCode == REQUEST_CODE_BOSS_IDCARD_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri photoUri = data.getData();
            if (photoUri == null) {
                return;
            }
            ContentResolver cr = this.getContentResolver();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
                registerCaptianBean.setLegalPersonPhoto(bitmap);
                llBossIdCard.setBackground(new BitmapDrawable(bitmap));
                ivBossIdCard.setVisibility(View.GONE);
                tvBossIdCardTig.setVisibility(View.GONE);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        }else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN && resultCode == Activity.RESULT_OK && data != null) {
            String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
            String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
            if (!TextUtils.isEmpty(contentType)) {
                if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                    recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
                } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                    recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath);
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE && resultCode == Activity.RESULT_OK && data != null) {
            // Camera-thumbnail branches read the small bitmap from the data extra.
            // showDialogChoose shows which slot each request code fills.
            Bundle bundle = data.getExtras();  //读取出bundle数据
            Bitmap bitmap = (Bitmap) bundle.get("data");//获取相机返回的数据，并转换为Bitmap图片格式
            registerCaptianBean.setFacePhoto(bitmap);
            llPersonPhoto.setBackground(new BitmapDrawable(bitmap));
            ivPersonPhoto.setVisibility(View.GONE);
            tvPersonPhoto.setVisibility(View.GONE);
        }else if (requestCode == REQUEST_CODE_PICK_IMAGE_COMPANY && resultCode == Activity.RESULT_OK) {
           // Unlike the other branches, this one does not require data, since the scanned image is
           // taken from the saved file; the path is kept in filePath.
           filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
           recognizeBusinessLicense(filePath);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();  //读取出bundle数据
            Bitmap bitmap = (Bitmap) bundle.get("data");//获取相机返回的数据，并转换为Bitmap图片格式
            registerCaptianBean.setIdCardPhoto(bitmap);
            llIdCardPhoto.setBackground(new BitmapDrawable(bitmap));
            ivIdCardPhoto.setVisibility(View.GONE);
            tvIdCardPhoto.setVisibility(View.GONE);
        }else  if (requestCode == REQUEST_CODE_COMPANY_LICENSE && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();  //读取出bundle数据
            Bitmap bitmap = (Bitmap) bundle.get("data");//获取相机返回的数据，并转换为Bitmap图片格式
            registerCaptianBean.setBusinessPhoto(bitmap);
            llBussinesPhpto.setBackground(new BitmapDrawable(bitmap));
            ivBussinesImg.setVisibility(View.GONE);
            tvBussinesTig.setVisibility(View.GONE);
        }else  if (requestCode == REQUEST_CODE_BOSS_IDCARD && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();  //读取出bundle数据
            Bitmap bitmap = (Bitmap) bundle.get("data");//获取相机返回的数据，并转换为Bitmap图片格式
            registerCaptianBean.setLegalPersonPhoto(bitmap);
            llBossIdCard.setBackground(new BitmapDrawable(bitmap));
            ivBossIdCard.setVisibility(View.GONE);
            tvBossIdCardTig.setVisibility(View.GONE);
        }

    }

    /**
     * 身份证识别
     * @param idCardSide  front or back    前or 后
     * @param filePath
     */
    private void recIDCard(String idCardSide, String filePath) {
        // Runs OCR on the saved card image for the given side, with direction detection on and
        // image quality 20. On success the name, sex, number and birthday fields are filled and
        // disabled, so scanned identity data cannot be edited afterwards. Errors leave the fields
        // as they were.
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        // 设置身份证正反面
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);
        OCR.getInstance(CaptainRegisterActivity.this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                // A null result leaves every field unchanged.
                if (result != null) {
                    //获取身份证号码，并设置是否可以编辑
                    etIdentityCode.setText(result.getIdNumber().toString());
                    etIdentityCode.setEnabled(false);
                    //获取/设置性别
                    etSex.setText(result.getGender().toString());
                    etSex.setEnabled(false);
                    //获取姓名
                    etRealName.setText(result.getName().toString());
                    etRealName.setEnabled(false);
                    //获取生日，并设置显示格式
                    String birthday = result.getBirthday().toString();
                    // The birthday arrives as yyyyMMdd digits and is rewritten as yyyy-MM-dd to
                    // match the date picker's output. A value shorter than 8 characters is not
                    // written, and the field stays editable.
                    if (birthday.length() >= 8) {
                        tvBirthday.setText(birthday.substring(0,4)+"-"+birthday.substring(4,6)+
                                "-"+birthday.substring(6,8));
                        tvBirthday.setEnabled(false);
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                error.getMessage();
            }
        });
    }

    /**
     * 营业执照识别
     * @param filePath
     */
    private void recognizeBusinessLicense(String filePath) {
        // Sends the saved licence image to RecognizeService and parses the JSON it returns. Under
        // words_result, each of the three labelled entries holds an object whose words value is
        // copied into its field, and that field is then locked. A missing label leaves its field
        // editable.
        RecognizeService.recBusinessLicense(this, filePath,
                new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        // A null result is ignored. Parse failures are only printed, and fields
                        // filled before the failure stay filled and disabled.
                        if (result != null) {
                            JSONObject jsonResult = null;
                            try {
                                jsonResult = new JSONObject(result);
                                if(jsonResult.has("words_result")){
                                    String words_result = jsonResult.getString("words_result");
                                    JSONObject jsonObject = new JSONObject(words_result);
                                    //获取法人
                                    if (jsonObject.has("法人")) {
                                        String nameInfo = jsonObject.getString("法人");
                                        JSONObject nameObj = new JSONObject(nameInfo);
                                       String name= nameObj.getString("words");
                                        etLegalPerson.setText(name);
                                        etLegalPerson.setEnabled(false);
                                    }
                                    //获取单位名称
                                    if(jsonObject.has("单位名称")){
                                        String companyInfo = jsonObject.getString("单位名称");
                                        JSONObject nameCompanyObj = new JSONObject(companyInfo);
                                       String name= nameCompanyObj.getString("words");
                                        etCompanyName.setText(name);
                                        etCompanyName.setEnabled(false);
                                    }
                                    //获取社会信用代码
                                    if(jsonObject.has("社会信用代码")){
                                        String companyInfo = jsonObject.getString("社会信用代码");
                                        JSONObject creditCodeObj = new JSONObject(companyInfo);
                                       String creditCode=creditCodeObj.getString("words");
                                        etSocialCode.setText(creditCode);
                                        etSocialCode.setEnabled(false);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }
    /**
     * 登录
     *
     * @param name
     * @param pwd
     */
    public void toLogin(final String name, final String pwd) {
        // Logs in as login2 with the given name and password. On success it stores the returned
        // user in AppContext.user, saves the credentials, opens MainActivity and finishes this
        // screen.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "login2";
                JSONObject pare = new JSONObject();
                try {
                    // 创建加密后秘文的登录信息
                    String password = pwd;
                    // The real name and password go through BaseTools.ToBaseString as the request
                    // credentials, while the masked form goes in the body.
                    String names = BaseTools.ToBaseString(name);
                    String pwds = BaseTools.ToBaseString(pwd);
                    String encrypionpwd = password;
                    // Builds the pwd field by replacing characters with class markers: c to y
                    // become a, C to Y become A, 2 to 8 become 0, and any other character except
                    // a, A and 0 becomes _. String.replace swaps every occurrence, so each
                    // character needs only one pass. For example, Ab3z becomes A_0_, because b and
                    // z fall outside the open ranges.
                    for (int i = 0; i < password.length(); i++) {
                        char b = password.charAt(i);
                        if (b != 'a' && b != 'A' && b != '0') {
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

                    pare.put("cid", sDeviceId);
                    pare.put("codeLogin", "0");
                    pare.put("pwd", encrypionpwd);
                    String params = pare.toString();
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        // resData is JSON text holding isGrab, isQuestion and a user object, which
                        // User.getData turns into the shared user.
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
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // 保存密码
                int check=1;
                BaseTools.setUserInfo(name, pwd,check, "", getApplicationContext(), "0");
                Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();
                // Clears the driver bitmap holder kept in AppContext before leaving the screen.
                AppContext.driverBitmapBean = null;
                MainActivity.onShow(mContext,null,"N",cid);
                dismissDialog();
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // This failure path makes no dismissDialog call, unlike the other failure paths.
                onPostResultError(throwable);
            }
        });
    }
    /**
     * Builds sDeviceId as the DeviceUuidFactory value, a comma, then the telephony device id.
     * Without READ_PHONE_STATE it only requests the permission under code 10001 and returns,
     * leaving sDeviceId empty for this screen.
     */
    public void getDeviceId_2() {
        // 无电话权限时先申请权限
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            String[] perms = {Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this, perms, 10001);
        } else {
            if (telephonyManager != null) {
                String deviceId = telephonyManager.getDeviceId();
                sDeviceId = DeviceUuidFactory.init(this) + "," + deviceId;
            }
        }
    }
    // 勿忘在onDestroy中释放资源
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the OCR camera's native helper when the screen is destroyed.
        CameraNativeHelper.release();
        bitmap = null;

    }

    /**
     * Dims the window to half opacity and shows a focusable list popup at the bottom. Choosing an
     * item writes its name into button, keeps its id as text in logisticsAreaId, closes the popup
     * and restores full opacity.
     */
    private void showAreaPop(final List<AreaBean> list, final TextView button) {
        backgroundAlpha(0.5f);
        View contentView =LayoutInflater.from(this).inflate(
                R.layout.popup_customer_select, null);
        mPopupwindow=new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        mPopupwindow.setContentView(contentView);
        ListView listView=(ListView) contentView.findViewById(R.id.rv_items);
        TextView textView=(TextView)contentView.findViewById(R.id.tv_title);
        textView.setBackgroundColor(getResources().getColor(R.color.phase_actionbar));
        textView.setText("选择分区");

        AreaAdapter areaAdapter=new AreaAdapter(list,this);
        listView.setAdapter(areaAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                button.setText(list.get(i).getName());
                // Concatenating with an empty string stores the id's text form, which is sent
                // unchanged as logisticsAreaId.
                logisticsAreaId=(""+ list.get(i).getId());
                mPopupwindow.dismiss();
                backgroundAlpha(1f);
            }
        });
        mPopupwindow.setOutsideTouchable(true);
        mPopupwindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }
    /**
     * Sets the alpha of the whole activity window: 0.5 while the area popup is up, 1 to restore
     * it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    /**
     * List adapter that shows each area's name in a reason_items row. It holds the list it was
     * given when the popup was created.
     */
    class AreaAdapter extends BaseAdapter {
        List<AreaBean> list;
        Context context;

        public AreaAdapter(List<AreaBean> list, Context context) {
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
            // The position doubles as the item id; the click handler looks up the list by
            // position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused through their ViewHolder tag, so findViewById runs
            // only for new rows.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.reason_items, null);
                viewHolder.tv = (TextView) view.findViewById(R.id.tv_reason_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Concatenation turns a null name into the text null.
            viewHolder.tv.setText(list.get(i).getName() + "");

            return view;
        }

        class ViewHolder {
            TextView tv;
        }
    }

    /**
     * Countdown that turns sureIdBtn into a seconds display and locks it until time runs out, then
     * restores its label, colour and clickability.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            sureIdBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.myblue));
            sureIdBtn.setText("获取验证码");
            sureIdBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Integer division rounds down: 45600 ms left shows as 45秒.
            final long tillFinishInSec = millisUntilFinished / 1000;
            sureIdBtn.setText(String.format(Locale.CHINA, "%d秒", tillFinishInSec));
            // Clickability is turned off again on every tick, so the button stays locked for the
            // whole countdown.
            sureIdBtn.setClickable(false);
            sureIdBtn.setTextColor(getApplicationContext().getResources().getColor(R.color.font_color_gray_two));
        }
    }

}
