/*
 * Collects a tractor's registration details and four document photos, then hands them back to the
 * screen that started it. Taps go through onClick to one of three things: a date picker, a scan of
 * the vehicle licence, or a bottom dialog that starts the camera or the system image picker. Every
 * result returns through onActivityResult and is told apart by its request code. Photos are
 * compressed and kept in two places, as slot backgrounds and in the shared
 * AppContext.driverBitmapBean, while text goes into the form fields. checkCondition validates
 * both, copies the text into tractorInFoBean, and that bean is returned with RESULT_OK; reopening
 * with a "tractor" extra refills the form and slots.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.TractorInFoBean;
import com.lorromex.stransapp.face.utils.FileUtil;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.wiget.CustomDatePicker;
import com.lorromex.stransapp.wiget.MyDialog;

import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every interactive view itself, so onClick dispatches on view id.
 */
public class TractorInfoActivity extends BaseActivityManager implements View.OnClickListener {

    private TextView tvCarType;
    private EditText etTractorNumber,etOwner;
    private TextView tvRegisterTime,tvSendTime,tvEffictivTime;
    /**
     * imgCarScan starts the licence scan; imgLicence1-4 are placeholder icons that are hidden once
     * their slot holds a photo.
     */
    private ImageView imgCarScan,imgLicence1,imgLicence2,imgLicence3,imgLicence4;
    /**
     * Each row shows its slot's photo as its background, and a tap on the row opens the same
     * chooser as its icon.
     */
    private LinearLayout llLicence1,llLicence2,llLicence3,llLicence4;
    /**
     * Hint labels for the four slots, hidden together with the icons once a photo is set.
     */
    private TextView tvTig1Licence,tvTig2Licence,tvTig3Licence,tvTig4Licence;
    private Button btnFinish;

    //行驶证拍照识别
    private static final int REQUEST_CODE_DRIVING_LICENSE = 100;
    // 行驶证正本（拍照、相册）
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE1 = 201;
    /**
     * Each gallery code is its camera code times ten (201 becomes 2010), so onActivityResult can
     * tell whether slot 1's image came from the camera file or from a picked content URI.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE1_PIC = 2010;
    // 行驶证副本（拍照、相册）
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE2 = 202;
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE2_PIC = 2020;
    // 行驶证检查页（拍照、相册）
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE3 = 203;
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE3_PIC = 2030;
    // 牵引车照片（拍照、相册）
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE4 = 204;
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE4_PIC = 2040;

    /**
     * Created up front so checkCondition can fill it even when no "tractor" extra arrives;
     * initView replaces it when one does.
     */
    private TractorInFoBean tractorInFoBean = new TractorInFoBean();
    //自定义弹窗
    MyDialog dialog = null;

    /**
     * Overwritten at the start of every onActivityResult with the compressed image from the shared
     * save file; only the four camera slot branches read it.
     */
    Bitmap bitmap;
    /**
     * The shared camera output path, re-read on every result.
     */
    String filePath;
    //自定义时间
    CustomDatePicker customDatePicker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView binds all views and listeners and, when a saved bean is passed in, refills the
        // form.
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tractor_info;
    }

    @Override
    public void initView() {
        initActionBarView("牵引车信息");

        tvCarType = findViewById(R.id.tractor_car_type);
        imgCarScan = findViewById(R.id.tractor_car);
        etTractorNumber = findViewById(R.id.tractor_car_number);
        etOwner = findViewById(R.id.tractor_car_ownr);
        tvRegisterTime = findViewById(R.id.tractor_car_register_time);
        // The three date fields are read-only text views; a tap opens the picker, which writes the
        // chosen date back into the tapped view.
        tvRegisterTime.setOnClickListener(this);
        tvSendTime = findViewById(R.id.tractor_car_send_time);
        tvSendTime.setOnClickListener(this);
        tvEffictivTime = findViewById(R.id.tractor_car_effictiv_time);
        tvEffictivTime.setOnClickListener(this);

        imgLicence1 = findViewById(R.id.tractor_car_licence1);
        imgLicence2 = findViewById(R.id.tractor_car_licence2);
        imgLicence3 = findViewById(R.id.tractor_car_licence3);
        imgLicence4 = findViewById(R.id.tractor_car_licence4);
        llLicence1 = findViewById(R.id.tractor_car_licence1_line);
        llLicence2 = findViewById(R.id.tractor_car_licence2_line);
        llLicence3 = findViewById(R.id.tractor_car_licence3_line);
        llLicence4 = findViewById(R.id.tractor_car_licence4_line);
        tvTig1Licence = findViewById(R.id.tractor_car_licence1_tig1);
        tvTig2Licence = findViewById(R.id.tractor_car_licence2_tig_2);
        tvTig3Licence = findViewById(R.id.tractor_car_licence3_tig3);
        tvTig4Licence = findViewById(R.id.tractor_car_licence4_tig4);
        btnFinish = findViewById(R.id.tractor_finish);
        btnFinish.setOnClickListener(this);

        imgCarScan.setOnClickListener(this);

        // The icon and its row both open the chooser, so a slot can still be changed after its
        // icon has been hidden.
        imgLicence1.setOnClickListener(this);
        imgLicence2.setOnClickListener(this);
        imgLicence3.setOnClickListener(this);
        imgLicence4.setOnClickListener(this);
        llLicence1.setOnClickListener(this);
        llLicence2.setOnClickListener(this);
        llLicence3.setOnClickListener(this);
        llLicence4.setOnClickListener(this);

        // A "tractor" extra means a completed form is being edited; its bean replaces the empty
        // one wholesale.
        if (  getIntent().getSerializableExtra("tractor")!=null){
          tractorInFoBean =  (TractorInFoBean) getIntent().getSerializableExtra("tractor");

          etTractorNumber.setText(tractorInFoBean.getTractorName());
          etOwner.setText(tractorInFoBean.getOwner());
          tvRegisterTime.setText(tractorInFoBean.getRegistrationTime());
          tvSendTime.setText(tractorInFoBean.getIssuingTime());
          tvEffictivTime.setText(tractorInFoBean.getValidityOfAnnualInspection());

            // Slot photos come from AppContext.driverBitmapBean, not from the passed bean, so this
            // relies on bitmaps stored there during an earlier visit.
            llLicence1.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTractorLicenceFron()));
            llLicence2.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTractorLicenceBack()));
            llLicence3.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTractorLicencePager()));
            llLicence4.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTractorPic()));

            // Hides placeholder icons and hints so the restored photos show as they do after a
            // fresh capture.
            imgLicence1.setVisibility(View.GONE);
            imgLicence2.setVisibility(View.GONE);
            imgLicence3.setVisibility(View.GONE);
            imgLicence4.setVisibility(View.GONE);
            tvTig1Licence.setVisibility(View.GONE);
            tvTig2Licence.setVisibility(View.GONE);
            tvTig3Licence.setVisibility(View.GONE);
            tvTig4Licence.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.tractor_car_register_time:
                    showDatePicker(tvRegisterTime);
                    break;
                case R.id.tractor_car_send_time:
                    showDatePicker(tvSendTime);
                    break;
                case R.id.tractor_car_effictiv_time:
                    showDatePicker(tvEffictivTime);
                    break;
                case R.id.tractor_car:
                    // The camera writes its picture to the file given by FileUtil.getSaveFile;
                    // onActivityResult reads that same path for request code 100 and sends it to
                    // recognition.
                    Intent tracCarIntent = new Intent(TractorInfoActivity.this, CameraActivity.class);
                    tracCarIntent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                            FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                    tracCarIntent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                            CameraActivity.CONTENT_TYPE_GENERAL);
                    startActivityForResult(tracCarIntent, REQUEST_CODE_DRIVING_LICENSE);
                    break;
                // Slots 1 to 4 are the licence front, back, inspection page and tractor photo,
                // matching the request code constants and the checkCondition messages.
                case R.id.tractor_car_licence1:
                case R.id.tractor_car_licence1_line:
                    showDialogChoose(1);
                    break;
                case R.id.tractor_car_licence2:
                case R.id.tractor_car_licence2_line:
                    showDialogChoose(2);
                    break;
                case R.id.tractor_car_licence3:
                case R.id.tractor_car_licence3_line:
                    showDialogChoose(3);
                    break;
                case R.id.tractor_car_licence4:
                case R.id.tractor_car_licence4_line:
                    showDialogChoose(4);
                    break;
                case R.id.tractor_finish:
                    // checkCondition also copies the text fields into tractorInFoBean, so it must
                    // run before the bean is bundled.
                    if (checkCondition()){
                        Intent intent = new Intent(TractorInfoActivity.this,RegisteredActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("tractor",tractorInFoBean);
                        intent.putExtras(bundle);
                        // Only the text bean travels in the result intent; the photos stay in
                        // AppContext.driverBitmapBean for whoever reads them next.
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                    break;
            }
    }

    /**
     * 上传图片弹窗
     */
    public void showDialogChoose(final int type) {
        // A new dialog is built on each call and stored in the field so the listener can dismiss
        // it; the listener only runs after show, when the field is already set.
        dialog = new MyDialog(this, R.style.MyDialog, new MyDialog.LeaveMyDialogListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    // All four camera requests write to the same save file, so only the request
                    // code tells onActivityResult which slot the new picture belongs to.
                    case R.id.img_btn://拍照
                        switch (type) {
                            case 1:
                                Intent licence1Intent = new Intent(TractorInfoActivity.this, CameraActivity.class);
                                licence1Intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                licence1Intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                                        CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(licence1Intent, REQUEST_CODE_PICK_IMAGE_LiCENCE1);
                                break;
                            case 2:
                                Intent licence2Intent = new Intent(TractorInfoActivity.this, CameraActivity.class);
                                licence2Intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                licence2Intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                                        CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(licence2Intent, REQUEST_CODE_PICK_IMAGE_LiCENCE2);
                                break;
                            case 3:
                                Intent licence3Intent = new Intent(TractorInfoActivity.this, CameraActivity.class);
                                licence3Intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                licence3Intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                                        CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(licence3Intent, REQUEST_CODE_PICK_IMAGE_LiCENCE3);
                                break;
                            case 4:
                                Intent licence4Intent = new Intent(TractorInfoActivity.this, CameraActivity.class);
                                licence4Intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                licence4Intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                                        CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(licence4Intent, REQUEST_CODE_PICK_IMAGE_LiCENCE4);
                                break;
                        }
                        // Dismissed after the camera activity is started; the result still arrives
                        // in this activity's onActivityResult.
                        dialog.dismiss();

                        break;
                    case R.id.img_cancle_btn:

                        dialog.dismiss();
                        break;
                    // One GET_CONTENT intent for any image type serves all slots; only the request
                    // code differs.
                    case R.id.img_se_btn://相册

                        Intent intentImg = new Intent(Intent.ACTION_GET_CONTENT);
                        intentImg.setType("image/*");
                        switch (type) {
                            case 1:
                                startActivityForResult(intentImg, REQUEST_CODE_PICK_IMAGE_LiCENCE1_PIC);
                                break;
                            case 2:
                                startActivityForResult(intentImg, REQUEST_CODE_PICK_IMAGE_LiCENCE2_PIC);
                                break;
                            case 3:

                                startActivityForResult(intentImg, REQUEST_CODE_PICK_IMAGE_LiCENCE3_PIC);
                                break;
                            case 4:
                                startActivityForResult(intentImg, REQUEST_CODE_PICK_IMAGE_LiCENCE4_PIC);
                                break;
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // Pins the dialog to the bottom edge with no decor padding; each step is guarded because
        // getWindow can return null.
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        if (window != null) {
            // 设置显示动画
            window.setWindowAnimations(R.style.dialogStyle);
            // 以下这两句是为了保证按钮可以水平满屏
            WindowManager.LayoutParams wl = window.getAttributes();
            // MATCH_PARENT width lets the dialog's buttons span the screen, and WRAP_CONTENT
            // height keeps it as short as its content.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
        }
        dialog.show();
    }

    /***
     * 底部弹出时间选择器
     */
    private void showDatePicker(final TextView btn) {
        // The pattern includes hours and minutes because the picker's bounds and initial value use
        // that shape, even though only the date part is kept.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // The range runs a hundred years either side of now; the calendar is reset to now before
        // the second add, so the end is now plus 100 years rather than the start plus 100.
        c.add(Calendar.YEAR, -100);// 日期减100年
        String startTime = sdf.format(c.getTime());
        c.setTime(new Date());
        c.add(Calendar.YEAR, 100);// 日期加100年
        String endTime = sdf.format(c.getTime());

        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns "yyyy-MM-dd HH:mm"; splitting on the space and taking index 0
                // keeps only yyyy-MM-dd, the same shape the scan branch writes.
                btn.setText(time.split(" ")[0]);

            }
        }, startTime, endTime, false);
        // 不显示时和分
        customDatePicker.showSpecificTime(false);
        // 不允许循环滚动
        customDatePicker.setIsLoop(false);
        // 日期格式为yyyy-MM-dd HH:mm
        customDatePicker.show(sdf.format(new Date()));

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result, including gallery picks, cancellations and the scan, before the
        // request code is checked.
        filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
        //根据拍的照片生成相应的bitmap
         bitmap = BitmapFactory.decodeFile(filePath);
        // The save file image is compressed with PhotoTools.comp at the same setting of 10 used
        // for gallery picks, so both sources are stored in the same way.
        if (!TextUtils.isEmpty(filePath)) {
             bitmap = BitmapFactory.decodeFile(filePath);
             bitmap = PhotoTools.comp(bitmap, 10);
        }
        // Gallery branches need RESULT_OK and a non-null intent; a missing URI ends handling with
        // nothing changed.
        if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE1_PIC && resultCode == RESULT_OK && null != data) {
            //获取相片的Uri
            Uri selectImageUri = data.getData();
            if (selectImageUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //生成bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectImageUri));
                //进行压缩
                Bitmap newBitmap = PhotoTools.comp(bitmap, 10);//图片尺寸压缩
                llLicence1.setBackground(new BitmapDrawable(newBitmap));
                imgLicence1.setVisibility(View.GONE);
                tvTig1Licence.setVisibility(View.GONE);
                // Stored in the shared bean, which checkCondition checks and initView restores
                // from on a later visit.
                AppContext.driverBitmapBean.setTractorLicenceFron(newBitmap);
            } catch (FileNotFoundException e) {
                // If the URI cannot be opened, the error is only logged and the slot keeps its
                // previous photo or placeholder.
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE2_PIC && resultCode == RESULT_OK && null != data) {
            //获取相片的Uri
            Uri selectImageUri = data.getData();
            if (selectImageUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //生成bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectImageUri));
                //进行压缩
                Bitmap newBitmap = PhotoTools.comp(bitmap, 10);//图片尺寸压缩
                // Same steps as slot 1, for the licence back, stored with setTractorLicenceBack.
                llLicence2.setBackground(new BitmapDrawable(newBitmap));
                imgLicence2.setVisibility(View.GONE);
                tvTig2Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTractorLicenceBack(newBitmap);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE3_PIC && resultCode == RESULT_OK && null != data) {
            //获取相片的Uri
            Uri selectImageUri = data.getData();
            if (selectImageUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //生成bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectImageUri));
                //进行压缩
                Bitmap newBitmap = PhotoTools.comp(bitmap, 10);//图片尺寸压缩
                // Same steps, for the inspection page, stored with setTractorLicencePager.
                llLicence3.setBackground(new BitmapDrawable(newBitmap));
                imgLicence3.setVisibility(View.GONE);
                tvTig3Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTractorLicencePager(newBitmap);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE4_PIC && resultCode == RESULT_OK && null != data) {
            //获取相片的Uri
            Uri selectImageUri = data.getData();
            if (selectImageUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //生成bitmap
                Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectImageUri));
                //进行压缩
                Bitmap newBitmap = PhotoTools.comp(bitmap, 10);//图片尺寸压缩
                // Same steps, for the tractor photo, stored with setTractorPic.
                llLicence4.setBackground(new BitmapDrawable(newBitmap));
                imgLicence4.setVisibility(View.GONE);
                tvTig4Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTractorPic(newBitmap);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE1 && resultCode == RESULT_OK) {
            // A camera capture lands in the shared save file, so the compressed field bitmap
            // decoded at the top of this method is the new picture for this slot.
            llLicence1.setBackground(new BitmapDrawable(bitmap));
            imgLicence1.setVisibility(View.GONE);
            tvTig1Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTractorLicenceFron(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE2 && resultCode == RESULT_OK) {
            llLicence2.setBackground(new BitmapDrawable(bitmap));
            imgLicence2.setVisibility(View.GONE);
            tvTig2Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTractorLicenceBack(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE3 && resultCode == RESULT_OK) {
            llLicence3.setBackground(new BitmapDrawable(bitmap));
            imgLicence3.setVisibility(View.GONE);
            tvTig3Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTractorLicencePager(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE4 && resultCode == RESULT_OK) {
            llLicence4.setBackground(new BitmapDrawable(bitmap));
            imgLicence4.setVisibility(View.GONE);
            tvTig4Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTractorPic(bitmap);
        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == RESULT_OK) {
            // Recognition reads the same save file the scan camera wrote; only text fields are
            // filled, and the scanned image is not placed in any slot.
            RecognizeService.recVehicleLicense(this, FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {

                            // A null or empty response leaves the form unchanged and asks the user
                            // to scan a proper licence.
                            if (result == null || TextUtils.isEmpty(result)){
                                Toast.makeText(getApplicationContext(),"请扫描正确的行驶证",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //截取words_result里的内容
                            try {
                                // A plain substring check rejects responses without recognition
                                // results before any JSON parsing.
                                if (!result.contains("words_result")){
                                    Toast.makeText(getApplicationContext(),"请扫描正确的行驶证",Toast.LENGTH_SHORT).show();

                                    return;
                                }
                                JSONObject jsonObjs = new JSONObject(result);
                                // words_result is taken as a string, and each label is first
                                // searched as a substring; when found, the string is parsed again
                                // and that label's object yields its "words" text.
                                String words_result = jsonObjs.getString("words_result");
                                // The plate number fills the tractor number field, replacing
                                // anything typed there.
                                if (words_result.contains("号牌号码")){
                                    JSONObject jsonObj = new JSONObject(words_result);
                                    String words_obj = jsonObj.getString("号牌号码");
                                    JSONObject jsonObjj = new JSONObject(words_obj);
                                    String licenceNumberParam = jsonObjj.getString("words");
                                    etTractorNumber.setText(licenceNumberParam);
                                }
                                // The owner name fills the owner field.
                                if (words_result.contains("所有人")){
                                    JSONObject jsonObj = new JSONObject(words_result);
                                    String words_address = jsonObj.getString("所有人");
                                    JSONObject jsonObjj = new JSONObject(words_address);
                                    String  ownerParam = jsonObjj.getString("words");
                                    etOwner.setText(ownerParam);
                                }
                                // The registration date arrives as digits; only values of at least
                                // eight characters are reshaped.
                                if (words_result.contains("注册日期")){
                                    JSONObject jsonObj = new JSONObject(words_result);
                                    String words_birthday = jsonObj.getString("注册日期");
                                    JSONObject jsonObjj = new JSONObject(words_birthday);
                                    String limitTimeParam = jsonObjj.getString("words");
                                    // 识别结果为yyyyMMdd，不足8位时无法拆分
                                    if (limitTimeParam.length() >= 8) {
                                        // The first eight characters are split at 4 and 6 and
                                        // joined with dashes into yyyy-MM-dd; any extra characters
                                        // are dropped.
                                        tvRegisterTime.setText(limitTimeParam.substring(0,4)+"-"+limitTimeParam.substring(4,6)+"-"+limitTimeParam.substring(6,8));
                                    }
                                }
                                // The issue date gets the same treatment; annual inspection
                                // validity is never filled by the scan and must be picked by hand.
                                if (words_result.contains("发证日期")){
                                    JSONObject jsonObj = new JSONObject(words_result);
                                    String words_birthday = jsonObj.getString("发证日期");
                                    JSONObject jsonObjj = new JSONObject(words_birthday);
                                    String sendTimeParam = jsonObjj.getString("words");
                                    if (sendTimeParam.length() >= 8) {
                                        tvSendTime.setText(sendTimeParam.substring(0,4)+"-"+sendTimeParam.substring(4,6)+"-"+sendTimeParam.substring(6,8));
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only printed, and fields already set earlier
                                // in this callback stay filled.
                                e.printStackTrace();
                            }
                        }
                    });
        }


    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own message; the
     * bean is changed only when every check passes.
     */
    public boolean checkCondition(){
        if (TextUtils.isEmpty(etTractorNumber.getText().toString()) ||
                TextUtils.isEmpty(etOwner.getText().toString()) ||
                TextUtils.isEmpty(tvRegisterTime.getText().toString()) ||
                TextUtils.isEmpty(tvSendTime.getText().toString()) ||
                TextUtils.isEmpty(tvEffictivTime.getText().toString())){
            Toast.makeText(mContext,"请扫描行驶证完善牵引车信息",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Photos are checked through the shared bean, so photos restored from an earlier visit
        // count as present.
        if (AppContext.driverBitmapBean.getTractorLicenceFron() == null){
            Toast.makeText(mContext,"请拍摄行驶证正本",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (AppContext.driverBitmapBean.getTractorLicenceBack() == null){
            Toast.makeText(mContext,"请拍摄行驶证副本",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (AppContext.driverBitmapBean.getTractorLicencePager() == null){
            Toast.makeText(mContext,"请拍摄行驶证检查页",Toast.LENGTH_SHORT).show();
            return false;
        }
        if (AppContext.driverBitmapBean.getTractorPic() == null){
            Toast.makeText(mContext,"请拍摄牵引车照片",Toast.LENGTH_SHORT).show();
            return false;
        }
        // Text is copied only after validation, so a failed attempt leaves the previous bean
        // values untouched.
        tractorInFoBean.setTractorName(etTractorNumber.getText().toString());
        tractorInFoBean.setOwner(etOwner.getText().toString());
        tractorInFoBean.setRegistrationTime(tvRegisterTime.getText().toString());
        tractorInFoBean.setIssuingTime(tvSendTime.getText().toString());
        tractorInFoBean.setValidityOfAnnualInspection(tvEffictivTime.getText().toString());

        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
