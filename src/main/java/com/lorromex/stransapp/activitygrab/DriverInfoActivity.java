/*
 * Collects a driver's identity, licence and contact data for registration and hands it back to the
 * calling screen as a DriverInfoBean. initView fills the form from a passed-in bean and the shared
 * AppContext.driverBitmapBean when editing. Taps start OCR camera scans, a camera-or-gallery
 * dialog for four document photos, or a date picker, each ending in onActivityResult or a callback
 * that writes text into the form and images into AppContext.driverBitmapBean. On Finish,
 * checkCondition validates the fields and stored photos, copies them into driverBean, and the
 * activity returns it with setResult and closes.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.DriverInfoBean;
import com.lorromex.stransapp.face.utils.FileUtil;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.CustomDatePicker;
import com.lorromex.stransapp.wiget.MyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverInfoActivity extends BaseActivityManager implements View.OnClickListener {
    /**
     * Starts empty and is replaced by the "driverInfo" intent extra when editing. checkCondition
     * overwrites its fields only after every check passes, so it is what the caller receives.
     */
    DriverInfoBean driverBean = new DriverInfoBean();
    /**
     * imgIdCard starts the ID card OCR scan, and imgLicenceTime starts the driving licence
     * recognition scan.
     */
    private ImageView imgIdCard, imgLicenceTime;//身份证扫描，驾驶证扫描
    /**
     * etIdcard holds the scanned or typed ID number. etIdcardDefualt shows the "idCard" extra from
     * the caller, and checkCondition requires the two to match exactly.
     */
    private EditText etIdcard, etIdcardDefualt;//录入的身份证号,传递过来的身份证號
    private EditText etSex;//录入的性别
    private EditText etLisenceterType;//录入的车型
    private EditText etName, etPhone, etDriverCompanyName, etDriverCompanyNumber;//录入的姓名、电话、车队代码、车位数
    private TextView tvPlateNumber;//板车号码
    private TextView tvBirth, tvLisence;//出生日期，驾照有效期
    private TextView tvTigCardFront, tvTigCardBack, tvTigLicenceFront, tvTigLicenceBack;//身份证正反面、驾驶证正本、副本的上传提示
    private ImageView imgTakeFront, imgTakeBack, imgLicenceFront, imgLicenceBack;//身份证正反面、驾驶证正本、副本的拍摄按钮
    private Button btnFinish;//完成
    private CheckBox checkBox;//车队长 是否
    private LinearLayout llTakeFront, llTakeBack, llLicenceFront, llLicenceBack;
    /**
     * Path of the shared camera output file, refreshed at the start of every onActivityResult
     * call.
     */
    String filePath;
    /**
     * Request codes 201 to 206 come back from CameraActivity and 2030 to 2060 from the system
     * gallery picker. onActivityResult dispatches on these values, so each must stay unique.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT = 201;//身份证正面ocr拍摄
    private static final int REQUEST_CODE_PICK_IMAGE_BACK = 202;//身份证背面ocr拍摄
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN = 203;//身份证正面  拍照
    private static final int REQUEST_CODE_PICK_IMAGE_BACK_TAKEN = 204;//身份证反面  拍照
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE = 205;//驾驶证拍摄 正本
    private static final int REQUEST_CODE_PICK_IMAGE_BACK_LICENCE = 206;//驾驶证副本拍摄
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN_PIC = 2030;//身份证正面 图库
    private static final int REQUEST_CODE_PICK_IMAGE_BACK_TAKEN_PIC = 2040;//身份证反面   图库
    private static final int REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE_PIC = 2050;//驾驶证拍摄 正本图库
    private static final int REQUEST_CODE_PICK_IMAGE_BACK_LICENCE_PIC = 2060;//驾驶证副本拍摄图库
    /**
     * Result for the "general" camera scan, which is passed to RecognizeService.recDrivingLicense.
     */
    private static final int REQUEST_CODE_DRIVING_LICENSE = 121;//驾驶证识别
    private static final int REQUEST_CODE_PICK_IMAGE_COMPANY = 207;//车队长
    /**
     * Decoded and compressed from the camera output file on every result. The camera photo
     * branches store this same object in AppContext.driverBitmapBean and use it as a background.
     */
    Bitmap bitmap;
    private TextView tvTigCompany;
    private String apiKey = "YOUR_API_KEY";
    private String secretKey = "YOUR_SECRET_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView runs after super.onCreate, so the base class has its content set up before any
        // findViewById lookup runs.
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_info;
    }

    @Override
    public void initView() {
        // Binds every widget, then copies an incoming bean into them if there is one. Click
        // listeners are attached to both each photo LinearLayout and the icon inside it, so
        // tapping either opens the same chooser.
        initActionBarView("司机信息");
        imgIdCard = (ImageView) findViewById(R.id.driver_info_idcard);
        etIdcard = (EditText) findViewById(R.id.driver_idcard);
        etSex = (EditText) findViewById(R.id.driver_sex);
        etName = (EditText) findViewById(R.id.driver_name);
        tvBirth = (TextView) findViewById(R.id.driver_birth);
        etPhone = (EditText) findViewById(R.id.driver_phone);
        tvLisence = (TextView) findViewById(R.id.driver_licence);
        etLisenceterType = (EditText) findViewById(R.id.driver_licence_cartype);
        imgLicenceTime = (ImageView) findViewById(R.id.driver_licence_time);
        imgTakeFront = (ImageView) findViewById(R.id.driver_take_Pic_front);
        imgTakeBack = (ImageView) findViewById(R.id.driver_take_Pic_back);
        imgLicenceFront = (ImageView) findViewById(R.id.driver_licence_front_pic);
        tvTigLicenceFront = (TextView) findViewById(R.id.driver_licence_front_pic_tig);
        imgLicenceBack = (ImageView) findViewById(R.id.driver_licence_back_pic);
        tvTigLicenceBack = (TextView) findViewById(R.id.driver_licence_back_pic_tig);
        tvTigCardFront = (TextView) findViewById(R.id.driver_take_Pic_front_tig);
        tvTigCardBack = (TextView) findViewById(R.id.driver_take_Pic_back_tig);
        btnFinish = (Button) findViewById(R.id.driver_finish);
        checkBox = (CheckBox) findViewById(R.id.driver_captain);
        etDriverCompanyName = (EditText) findViewById(R.id.driver_captain_name);
        etDriverCompanyNumber = (EditText) findViewById(R.id.driver_captain_number);
        tvPlateNumber = (TextView) findViewById(R.id.plate_number);
        llTakeFront = (LinearLayout) findViewById(R.id.driver_take_Pic_front_line);
        llTakeBack = (LinearLayout) findViewById(R.id.driver_take_Pic_back_line);
        llLicenceFront = (LinearLayout) findViewById(R.id.driver_licence_front_line);
        llLicenceBack = (LinearLayout) findViewById(R.id.driver_licence_back_pic_line);
        llTakeFront.setOnClickListener(this);
        llTakeBack.setOnClickListener(this);
        llLicenceFront.setOnClickListener(this);
        llLicenceBack.setOnClickListener(this);

        tvLisence.setOnClickListener(this);
        tvBirth.setOnClickListener(this);
        etIdcardDefualt = (EditText) findViewById(R.id.driver_idcard_default);
        // The ID number supplied by the caller is the reference value that checkCondition compares
        // the scanned number against.
        etIdcardDefualt.setText(getIntent().getStringExtra("idCard"));
        // Edit mode starts only when a "driverInfo" bean was passed in. Without it, the form stays
        // empty and the photo hints stay visible.
        if ((DriverInfoBean) getIntent().getSerializableExtra("driverInfo") != null) {
            driverBean = (DriverInfoBean) getIntent().getSerializableExtra("driverInfo");
            etIdcard.setText(driverBean.getIdCard());
            etName.setText(driverBean.getName());
            // Sex is stored as a code: "0" shows as 男, and any other value shows as 女.
            // checkCondition reverses this, turning 男 into "0" and anything else into "1".
            etSex.setText(driverBean.getSex().equals("0") ? "男" : "女");
            tvBirth.setText(driverBean.getBirthDate());
            etPhone.setText(driverBean.getPhone());
            tvLisence.setText(driverBean.getDrivingEffectiveTime());
            etLisenceterType.setText(driverBean.getDrivingModel());
            // The team code and parking number are filled only for a team captain. For anyone
            // else, those fields stay blank and must still be typed before Finish passes.
            if (driverBean.isTeamCaptain()) {
                checkBox.setChecked(true);
                etDriverCompanyNumber.setText(driverBean.getParkingNumber());
                etDriverCompanyName.setText(driverBean.getTeamLogo());
            } else
                checkBox.setChecked(false);
            // In edit mode the photo previews come from the shared AppContext.driverBitmapBean
            // rather than the intent, so they show whatever bitmaps that object currently holds.
            llTakeFront.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getDriverIdCardFron()));
            llTakeBack.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getDriverIdCardBack()));
            llLicenceFront.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getDriverLicenceFron()));
            llLicenceBack.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getDriverLicenceBack()));

            // The camera icons and hint texts are hidden so the loaded photo backgrounds are not
            // covered. The same is done after each new photo in onActivityResult.
            imgTakeFront.setVisibility(View.GONE);
            imgTakeBack.setVisibility(View.GONE);
            imgLicenceFront.setVisibility(View.GONE);
            imgLicenceBack.setVisibility(View.GONE);
            tvTigCardFront.setVisibility(View.GONE);
            tvTigCardBack.setVisibility(View.GONE);
            tvTigLicenceFront.setVisibility(View.GONE);
            tvTigLicenceBack.setVisibility(View.GONE);
        }
        btnFinish.setOnClickListener(this);
        imgLicenceFront.setOnClickListener(this);
        imgLicenceBack.setOnClickListener(this);
        imgTakeBack.setOnClickListener(this);
        imgTakeFront.setOnClickListener(this);
        imgIdCard.setOnClickListener(this);
        imgLicenceTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each tap. Scans go straight to CameraActivity, the photo areas open the chooser
        // dialog with a type from 1 to 4, and the date fields open the picker.
        switch (v.getId()) {
            case R.id.driver_info_idcard://身份证扫描
                // Every CameraActivity launch passes FileUtil.getSaveFile as "outputFilePath", so
                // all captures write to one shared file. onActivityResult reads from that file.
                Intent intent2 = new Intent(this, CameraActivity.class);
                intent2.putExtra("outputFilePath",
                        FileUtil.getSaveFile(this).getAbsolutePath());
                intent2.putExtra("contentType",
                        "IDCardFront");
                // Comes back as request code 201. onActivityResult then runs recIDCard on the
                // saved file with the side taken from the returned "contentType".
                startActivityForResult(intent2, REQUEST_CODE_PICK_IMAGE_FRONT);
                break;
            case R.id.driver_birth:
                showDatePicker(tvBirth);//出生年月日
                break;
            case R.id.driver_licence:
                showDatePicker(tvLisence);//驾照有效期
                break;
            case R.id.driver_licence_time:
                Intent intent3 = new Intent(this, CameraActivity.class);//驾驶证扫描
                intent3.putExtra("outputFilePath",
                        FileUtil.getSaveFile(this).getAbsolutePath());
                intent3.putExtra("contentType",
                        "general");
                startActivityForResult(intent3, REQUEST_CODE_DRIVING_LICENSE);
                break;
            case R.id.driver_take_Pic_back://身份证反面
            case R.id.driver_take_Pic_back_line:
                showDialogChoose(2);
                break;
            case R.id.driver_take_Pic_front://身份证正面
            case R.id.driver_take_Pic_front_line:
                showDialogChoose(1);
                break;
            case R.id.driver_licence_front_pic://驾驶证正本
            case R.id.driver_licence_front_line:
                showDialogChoose(3);
                break;
            case R.id.driver_licence_back_pic://驾驶证副本
            case R.id.driver_licence_back_pic_line:
                showDialogChoose(4);
                break;
            case R.id.driver_finish://完成
                // checkCondition both validates and fills driverBean, so the bean returned here
                // carries the on-screen values. The Intent only carries the result; finish()
                // returns it to whichever activity started this one for a result.
                if (checkCondition()) {
                    Intent intent = new Intent(this, RegisteredActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("driver", driverBean);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    this.finish();
                }
                break;
        }
    }

    MyDialog dialog = null;

    /**
     * Builds a bottom-sheet dialog that offers gallery, camera or cancel. type selects the
     * document: 1 is the ID front, 2 the ID back, 3 the licence front and 4 the licence back. Each
     * type maps to its own gallery and camera request code, so the result lands in the matching
     * branch of onActivityResult.
     */
    public void showDialogChoose(final int type) {
        // The dialog is stored in a field so the anonymous listener can dismiss it after starting
        // the chosen activity.
        dialog = new MyDialog(this, R.style.MyDialog, new MyDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_se_btn:
                        Intent intent5 = new Intent(Intent.ACTION_GET_CONTENT);
                        intent5.setType("image/*");
                        switch (type) {
                            case 1:
                                startActivityForResult(intent5, REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN_PIC);
                                break;
                            case 2:
                                startActivityForResult(intent5, REQUEST_CODE_PICK_IMAGE_BACK_TAKEN_PIC);
                                break;
                            case 3:
                                startActivityForResult(intent5, REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE_PIC);
                                break;
                            case 4:
                                startActivityForResult(intent5, REQUEST_CODE_PICK_IMAGE_BACK_LICENCE_PIC);
                                break;
                        }
                        dialog.dismiss();
                        break;
                    case R.id.img_btn:
                        // The camera path passes a "contentType" to CameraActivity: "IDCardFront"
                        // or "IDCardBack" for ID sides, and "bankCard" for both licence pages. The
                        // photo is still read back from the shared save file.
                        switch (type) {
                            case 1:
                                Intent intent1 = new Intent(DriverInfoActivity.this, CameraActivity.class);
                                intent1.putExtra("outputFilePath",
                                        FileUtil.getSaveFile(DriverInfoActivity.this).getAbsolutePath());
                                intent1.putExtra("contentType",
                                        "IDCardFront");
                                startActivityForResult(intent1, REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN);
                                break;
                            case 2:
                                Intent intent2 = new Intent(DriverInfoActivity.this, CameraActivity.class);
                                intent2.putExtra("outputFilePath",
                                        FileUtil.getSaveFile(DriverInfoActivity.this).getAbsolutePath());
                                intent2.putExtra("contentType",
                                        "IDCardBack");
                                startActivityForResult(intent2, REQUEST_CODE_PICK_IMAGE_BACK_TAKEN);
                                break;
                            case 3:
                                Intent intent3 = new Intent(DriverInfoActivity.this, CameraActivity.class);
                                intent3.putExtra("outputFilePath",
                                        FileUtil.getSaveFile(DriverInfoActivity.this).getAbsolutePath());
                                intent3.putExtra("contentType",
                                        "bankCard");
                                startActivityForResult(intent3, REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE);
                                break;
                            case 4:
                                Intent intent4 = new Intent(DriverInfoActivity.this, CameraActivity.class);
                                intent4.putExtra("outputFilePath",
                                        FileUtil.getSaveFile(DriverInfoActivity.this).getAbsolutePath());
                                intent4.putExtra("contentType",
                                        "bankCard");
                                startActivityForResult(intent4, REQUEST_CODE_PICK_IMAGE_BACK_LICENCE);
                                break;
                        }
                        dialog.dismiss();
                        break;
                    case R.id.img_cancle_btn:
                        dialog.dismiss();
                        break;
                }
            }
        });
        // Removing the decor padding and setting MATCH_PARENT width makes the dialog span the full
        // screen width. The bottom gravity anchors it to the screen edge.
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        if (window != null) {
            window.setWindowAnimations(R.style.dialogStyle);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        dialog.show();

    }

    /**
     * Returns a bitmap's size in bytes, picking the most exact call the running API level offers.
     * From API 19 getAllocationByteCount can exceed getByteCount when a bitmap reuses a larger
     * buffer. The last fallback is rowBytes times height, so a 100×50 ARGB_8888 bitmap gives 400 ×
     * 50 = 20000 bytes.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        //API 19
        if (Build.VERSION.SDK_INT >= 19) {
            return bitmap.getAllocationByteCount();
        }

        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }

        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The shared camera output file is decoded and compressed on every result, whatever the
        // request code or result code, before the branches below run. The camera photo branches
        // depend on this happening first.
        disPlayProgress("请稍后...");
        filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
        if (!TextUtils.isEmpty(filePath)) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            // The bitmap field then holds whatever PhotoTools.comp returns for that input.
            bitmap = BitmapFactory.decodeFile(filePath);
            bitmap = PhotoTools.comp(bitmap, 10);
        }
        dismissDialog();
        // Gallery results decode the picked image straight from its content Uri through the
        // ContentResolver, compress it, and show it as the matching panel's background. They also
        // store it in AppContext.driverBitmapBean, which checkCondition later checks for non-null.
        if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN_PIC && resultCode == RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            // A result with no Uri ends the method here. Nothing is shown or stored for that slot,
            // so its hint stays visible.
            if (originalUri == null)
                return;
            Bitmap bm = null;
            ContentResolver cr = this.getContentResolver();
            try {
                bm = BitmapFactory.decodeStream(cr.openInputStream(originalUri));
                Bitmap bitmap1 = PhotoTools.comp(bm, 10);
                llTakeFront.setBackground(new BitmapDrawable(bitmap1));
                imgTakeFront.setVisibility(View.GONE);
                tvTigCardFront.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setDriverIdCardFron(bitmap1);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK_TAKEN_PIC && resultCode == RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null)
                return;
            Bitmap bm = null;
            ContentResolver cr = this.getContentResolver();
            try {
                bm = BitmapFactory.decodeStream(cr.openInputStream(originalUri));
                Bitmap bitmap1 = PhotoTools.comp(bm, 10);
                llTakeBack.setBackground(new BitmapDrawable(bitmap1));
                imgTakeBack.setVisibility(View.GONE);
                tvTigCardBack.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setDriverIdCardBack(bitmap1);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE_PIC && resultCode == RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null)
                return;
            Bitmap bm = null;
            ContentResolver cr = this.getContentResolver();
            try {
                bm = BitmapFactory.decodeStream(cr.openInputStream(originalUri));
                Bitmap bitmap1 = PhotoTools.comp(bm, 10);
                llLicenceFront.setBackground(new BitmapDrawable(bitmap1));
                tvTigLicenceFront.setVisibility(View.GONE);
                imgLicenceFront.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setDriverLicenceFron(bitmap1);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK_LICENCE_PIC && resultCode == RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null)
                return;
            Bitmap bm = null;
            ContentResolver cr = this.getContentResolver();
            try {
                bm = BitmapFactory.decodeStream(cr.openInputStream(originalUri));
                Bitmap bitmap1 = PhotoTools.comp(bm, 10);
                llLicenceBack.setBackground(new BitmapDrawable(bitmap1));
                tvTigLicenceBack.setVisibility(View.GONE);
                imgLicenceBack.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setDriverLicenceBack(bitmap1);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT && resultCode == RESULT_OK) {
            if (data != null) {
                String contentType = data.getStringExtra("contentType");
                String filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                if (!TextUtils.isEmpty(contentType)) {
                    if ("IDCardFront".equals(contentType)) {
                        recIDCard("front", filePath);
                    } else if ("IDCardBack".equals(contentType)) {
                        recIDCard("back", filePath);
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_TAKEN && resultCode == RESULT_OK) {
            llTakeFront.setBackground(new BitmapDrawable(bitmap));
            imgTakeFront.setVisibility(View.GONE);
            tvTigCardFront.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setDriverIdCardFron(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK_TAKEN && resultCode == RESULT_OK) {
            llTakeBack.setBackground(new BitmapDrawable(bitmap));
            imgTakeBack.setVisibility(View.GONE);
            tvTigCardBack.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setDriverIdCardBack(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_FRONT_LICENCE && resultCode == RESULT_OK) {
            llLicenceFront.setBackground(new BitmapDrawable(bitmap));
            tvTigLicenceFront.setVisibility(View.GONE);
            imgLicenceFront.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setDriverLicenceFron(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_BACK_LICENCE && resultCode == RESULT_OK) {
            llLicenceBack.setBackground(new BitmapDrawable(bitmap));
            tvTigLicenceBack.setVisibility(View.GONE);
            imgLicenceBack.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setDriverLicenceBack(bitmap);
        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == RESULT_OK) {
            RecognizeService.recDrivingLicense(this,
                    FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            // A null or empty result, or one with no "words_result" text, shows
                            // the same toast and leaves the fields unchanged.
                            if (result == null || TextUtils.isEmpty(result)) {
                                Toast.makeText(getApplicationContext(), "请扫描正确的驾驶证", 0).show();
                                return;
                            }
                            try {
                                boolean isLocal = result.contains("words_result");
                                if (!isLocal) {
                                    Toast.makeText(getApplicationContext(), "请扫描正确的驾驶证", 0).show();
                                    return;
                                }
                                // "words_result" holds a nested JSON object keyed by field label.
                                // Each label that is present is parsed again to read its "words"
                                // value, and labels that are absent are skipped.
                                String words_result = new JSONObject(result).getString("words_result");
                                if (words_result.contains("至")) {
                                    JSONObject jsonName = new JSONObject(new JSONObject(words_result).getString("至"));
                                    String time = jsonName.getString("words");
                                    // The date is reformatted by character position. For example,
                                    // "20300115" becomes "2030-01-15". A value shorter than 8
                                    // characters is skipped, and the field stays editable.
                                    if (time.length() >= 8) {
                                        tvLisence.setText(time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8));
                                        tvLisence.setEnabled(false);
                                    }
                                }
                                if (words_result.contains("准驾车型")) {
                                    JSONObject jsonName = new JSONObject(new JSONObject(words_result).getString("准驾车型"));
                                    String time = jsonName.getString("words");
                                    etLisenceterType.setText(time);
                                    etLisenceterType.setEnabled(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
        // dismissDialog also runs at the top after decoding, so the progress indicator is closed
        // even when the driving licence recognition finishes later through its callback.
        dismissDialog();
    }

    /**
     * Rebuilt on every showDatePicker call. The field only keeps the most recent picker.
     */
    CustomDatePicker customDatePicker;

    /**
     * Opens a date-only picker on btn, with a range of 100 years before and after the current
     * moment, initially set to now. The picker works in "yyyy-MM-dd HH:mm", and the handler keeps
     * only the text before the first space, so btn receives the "yyyy-MM-dd" part.
     */
    private void showDatePicker(final TextView btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, -100);
        String startTime = sdf.format(calendar.getTime());

        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                btn.setText(time.split(" ")[0]);
            }
        }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
        customDatePicker.show(sdf.format(new Date()));
    }

    /**
     * Checks run in a fixed order, and the first failure shows its toast and returns false without
     * touching driverBean. Order: identity fields, ID match with the caller's number, phone
     * present and valid, team code, parking number, licence fields, plate number, then all four
     * photos. Only when everything passes are the fields copied into driverBean.
     */
    public boolean checkCondition() {
        if (TextUtils.isEmpty(etName.getText().toString()) || TextUtils.isEmpty(etSex.getText().toString()) || TextUtils.isEmpty(etIdcard.getText().toString()) || TextUtils.isEmpty(tvBirth.getText().toString())) {
            Toast.makeText(mContext, "请扫描身份证完善身份信息", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The comparison is exact String.equals, so a difference in case or spacing between the
        // scanned and supplied ID numbers fails it.
        if (!etIdcardDefualt.getText().toString().equals(etIdcard.getText().toString())) {
            Toast.makeText(mContext, "身份证号不一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etPhone.getText().toString())) {
            Toast.makeText(mContext, "请填写手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!Utils.isTelPhoneNO(etPhone.getText().toString())) {
            Toast.makeText(mContext, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The team code and parking number are required whether or not the captain box is ticked.
        if (TextUtils.isEmpty(etDriverCompanyName.getText().toString())) {
            Toast.makeText(mContext, "请填写车队代码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etDriverCompanyNumber.getText().toString())) {
            Toast.makeText(mContext, "请填写车位数", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(tvLisence.getText().toString()) || TextUtils.isEmpty(etLisenceterType.getText().toString())) {
            Toast.makeText(mContext, "请扫描驾驶证完善驾照信息", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(tvPlateNumber.getText().toString())) {
            Toast.makeText(mContext, "请填写板车号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Photo presence is checked on the shared AppContext.driverBitmapBean, not on the views.
        // An image kept there from an earlier session counts as present.
        if (AppContext.driverBitmapBean.getDriverIdCardFron() == null) {
            Toast.makeText(mContext, "请拍摄身份证正面照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (AppContext.driverBitmapBean.getDriverIdCardBack() == null) {
            Toast.makeText(mContext, "请拍摄身份证反面照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (AppContext.driverBitmapBean.getDriverLicenceFron() == null) {
            Toast.makeText(mContext, "请拍摄驾照正本照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (AppContext.driverBitmapBean.getDriverLicenceBack() == null) {
            Toast.makeText(mContext, "请拍摄驾照副本照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        driverBean.setTeamCaptain(checkBox.isChecked());
        driverBean.setTeamLogo(etDriverCompanyName.getText().toString());
        // The team name the driver belongs to is always reset to an empty string on save.
        driverBean.setBelongTeamName("");
        driverBean.setParkingNumber(etDriverCompanyNumber.getText().toString());
        driverBean.setName(etName.getText().toString());
        // Reverses the mapping used when loading: 男 becomes "0", and any other text, including
        // hand-typed values, becomes "1".
        driverBean.setSex(etSex.getText().toString().equals("男") ? "0" : "1");
        driverBean.setIdCard(etIdcard.getText().toString());
        driverBean.setBirthDate(tvBirth.getText().toString());
        driverBean.setPhone(etPhone.getText().toString());
        driverBean.setDrivingEffectiveTime(tvLisence.getText().toString());
        driverBean.setDrivingModel(etLisenceterType.getText().toString());
        driverBean.setPlateNumber(tvPlateNumber.getText().toString());
        return true;
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. With no cursor it
     * falls back to the Uri's own path, and if the column is missing it returns an empty string.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result = "";
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (idx >= 0) {
                result = cursor.getString(idx);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Sends the image file at filePath to the OCR SDK for the given side ("front" or "back") with
     * direction detection on. The callback arrives later, and a non-null result fills ID number,
     * sex, name and birth date, disabling each field it fills.
     */
    private void recIDCard(String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        param.setDetectDirection(true);
        // 设置图像压缩质量(0-100)
        param.setImageQuality(20);
        OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult result) {
                if (result != null) {
                    // Each field is disabled once recognised, so later corrections need another
                    // scan rather than typing.
                    etIdcard.setText(result.getIdNumber().toString());
                    etIdcard.setEnabled(false);
                    etSex.setText(result.getGender().toString());
                    etSex.setEnabled(false);
                    etName.setText(result.getName().toString());
                    etName.setEnabled(false);
                    String time = result.getBirthday().toString();
                    // The OCR birthday is expected as 8 digits, for example "19850312", which
                    // becomes "1985-03-12". Fewer than 8 characters are skipped, and the field
                    // stays editable.
                    if (time.length() >= 8) {
                        tvBirth.setText(time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8));
                        tvBirth.setEnabled(false);
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                // Recognition errors leave the form unchanged and give the user no message.
                error.getMessage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera native helper and drops the activity's bitmap reference. The photos
        // stored in AppContext.driverBitmapBean stay in place for later screens.
        CameraNativeHelper.release();
        bitmap = null;
    }
}
