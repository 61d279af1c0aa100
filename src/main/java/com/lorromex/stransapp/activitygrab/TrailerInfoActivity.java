/*
 * Collects a trailer's registration details and four document photos, then hands them back to the
 * calling activity. Text fields can be typed, filled from a vehicle-licence scan run through
 * RecognizeService, or set with a date picker. Each photo slot is filled from the gallery or the
 * camera through showDialogChoose. onActivityResult routes every returned result by request code,
 * updates the slot view and stores the bitmap in AppContext.driverBitmapBean, the shared store
 * that checkCondition later reads. The Finish button copies the text into trailerInfoBean and
 * returns it under the "trailer" extra, but only when checkCondition finds every text field and
 * all four bitmaps present.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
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
import com.lorromex.stransapp.activitygrab.bean.TrailerInfoBean;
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
 * The activity is the single click listener for its own views, so onClick tells the sources apart
 * by view id instead of using separate listener objects.
 */
public class TrailerInfoActivity extends BaseActivityManager implements View.OnClickListener {
    /**
     * Holds the last image read back from the shared camera output file. onActivityResult
     * recomputes it on every result, and the four camera branches store it as their slot image.
     */
    Bitmap bitmap;
    private TextView tvCarType;
    private ImageView imgCarScan;
    private EditText ettrailerNumber;//车牌号
    private EditText etOwner;//所有人
    private TextView tvRegisterTime;
    private TextView tvSendTime;
    private TextView tvEffictivTime;//年检有效期
    /**
     * Placeholder icons inside each photo slot. They take the slot click and are hidden once a
     * photo is set.
     */
    private ImageView imgLicence1;
    private ImageView imgLicence2;
    private ImageView imgLicence3;
    private ImageView imgLicence4;
    /**
     * Rows whose background shows the chosen photo for slots 1 to 4.
     */
    private LinearLayout llLicence1;
    private LinearLayout llLicence2;
    private LinearLayout llLicence3;
    private LinearLayout llLicence4;

    /**
     * Hint texts inside each slot, hidden together with the placeholder icon once a photo is set.
     */
    private TextView tvTig1Licence;
    private TextView tvTig2Licence;
    private TextView tvTig3Licence;
    private TextView tvTig4Licence;
    private Button btnFinish;//完成

    /**
     * Request code for the vehicle-licence scan. Its result triggers text recognition instead of
     * filling an image slot.
     */
    private static final int REQUEST_CODE_DRIVING_LICENSE = 100;//行驶证识别
    /**
     * Codes 201 to 204 mark a camera capture for slots 1 to 4. The image is read from the shared
     * save file, not from the returned intent.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE1 = 201;//行驶证正本
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE2 = 202;//行驶证副本
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE3 = 203;//检查证明
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE4 = 204;//挂车照片

    /**
     * Codes 2010 to 2040 mark a gallery pick for slots 1 to 4. The image comes from the URI
     * carried by the returned intent.
     */
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE1_PIC = 2010;
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE2_PIC = 2020;
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE3_PIC = 2030;
    private static final int REQUEST_CODE_PICK_IMAGE_LiCENCE4_PIC = 2040;
    /**
     * Starts empty and is replaced by the "trailer" extra when one is passed in. checkCondition
     * writes the text fields into whichever instance is held here, and that instance is returned
     * on finish.
     */
    private TrailerInfoBean trailerInfoBean = new TrailerInfoBean();
    /**
     * Kept as a field so the dialog's own listener can dismiss it. It is reassigned on each
     * showDialogChoose call, and the listener only runs after show, so the field is already set by
     * then.
     */
    MyDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Layout resource for this screen, handed to the base class through the getLayoutId hook.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_trailer_info;
    }

    @Override
    public void initView() {
        initActionBarView("挂车信息");
        tvCarType = findViewById(R.id.trailer_car_type);
        imgCarScan = findViewById(R.id.trailer_car);
        ettrailerNumber = findViewById(R.id.trailer_car_number);
        etOwner = findViewById(R.id.trailer_car_ownr);
        tvRegisterTime = findViewById(R.id.trailer_car_register_time);
        // Each date field opens the picker on tap instead of taking typed input.
        tvRegisterTime.setOnClickListener(this);
        tvSendTime = findViewById(R.id.trailer_car_send_time);
        tvSendTime.setOnClickListener(this);
        tvEffictivTime = findViewById(R.id.trailer_car_effictiv_time);
        tvEffictivTime.setOnClickListener(this);
        imgLicence1 = findViewById(R.id.trailer_car_licence1);
        imgLicence2 = findViewById(R.id.trailer_car_licence2);
        imgLicence3 = findViewById(R.id.trailer_car_licence3);
        imgLicence4 = findViewById(R.id.trailer_car_licence4);

        llLicence1 = findViewById(R.id.trailer_car_licence1_line);
        llLicence2 = findViewById(R.id.trailer_car_licence2_line);
        llLicence3 = findViewById(R.id.trailer_car_licence3_line);
        llLicence4 = findViewById(R.id.trailer_car_licence4_line);

        tvTig1Licence = findViewById(R.id.trailer_car_licence1_tig1);
        tvTig2Licence = findViewById(R.id.trailer_car_licence2_tig_2);
        tvTig3Licence = findViewById(R.id.trailer_car_licence3_tig3);
        tvTig4Licence = findViewById(R.id.trailer_car_licence4_tig4);

        btnFinish = findViewById(R.id.trailer_finish);
        // An incoming "trailer" extra means the screen is reopened for editing. The text fields
        // are refilled from the bean, the slot backgrounds come from the bitmaps already kept in
        // AppContext.driverBitmapBean, and all placeholders and hints are hidden.
        if (getIntent().getSerializableExtra("trailer") != null) {
            trailerInfoBean = (TrailerInfoBean) getIntent().getSerializableExtra("trailer");
            ettrailerNumber.setText(trailerInfoBean.getTrailerName());
            etOwner.setText(trailerInfoBean.getOwner());
            tvRegisterTime.setText(trailerInfoBean.getRegistrationTime());
            tvSendTime.setText(trailerInfoBean.getIssuingTime());
            tvEffictivTime.setText(trailerInfoBean.getValidityOfAnnualInspection());
            llLicence1.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTrailerLicenceFron()));
            llLicence2.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTrailerLicenceBack()));
            llLicence3.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTrailerLicencePager()));
            llLicence4.setBackground(new BitmapDrawable(AppContext.driverBitmapBean.getTrailerPic()));

            imgLicence1.setVisibility(View.GONE);
            imgLicence2.setVisibility(View.GONE);
            imgLicence3.setVisibility(View.GONE);
            imgLicence4.setVisibility(View.GONE);

            tvTig1Licence.setVisibility(View.GONE);
            tvTig2Licence.setVisibility(View.GONE);
            tvTig3Licence.setVisibility(View.GONE);
            tvTig4Licence.setVisibility(View.GONE);

        }

        btnFinish.setOnClickListener(this);
        imgCarScan.setOnClickListener(this);
        imgLicence1.setOnClickListener(this);
        imgLicence2.setOnClickListener(this);
        imgLicence3.setOnClickListener(this);
        imgLicence4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: the scan icon opens the camera, the three date fields open the
        // picker, the slot images open the photo-source dialog for slots 1 to 4, and Finish
        // validates and returns.
        switch (v.getId()) {
            case R.id.trailer_car://行驶证扫描
                // The camera writes its picture to the shared save file from FileUtil, and
                // onActivityResult reads that same path back for recognition.
                Intent intent = new Intent(TrailerInfoActivity.this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
                startActivityForResult(intent, REQUEST_CODE_DRIVING_LICENSE);
                break;
            case R.id.trailer_car_effictiv_time:
                showDatePicker(tvEffictivTime);
                break;
            case R.id.trailer_car_licence1:
            case R.id.trailer_car_licence1_line:
                showDialogChoose(1);
                break;
            case R.id.trailer_car_licence2:
            case R.id.trailer_car_licence2_line:
                showDialogChoose(2);
                break;
            case R.id.trailer_car_licence3:
            case R.id.trailer_car_licence3_line:
                showDialogChoose(3);
                break;
            case R.id.trailer_car_licence4:
            case R.id.trailer_car_licence4_line:
                showDialogChoose(4);
                break;
            case R.id.trailer_car_register_time:
                showDatePicker(tvRegisterTime);
                break;
            case R.id.trailer_car_send_time:
                showDatePicker(tvSendTime);
                break;
            // Nothing is returned unless checkCondition passes. On success the bean goes back to
            // the caller under "trailer" through setResult and the screen closes; the
            // RegisteredActivity component in the intent is not started from here.
            case R.id.trailer_finish:
                if (checkCondition()) {
                    Intent finishIntent = new Intent(TrailerInfoActivity.this, RegisteredActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("trailer", trailerInfoBean);
                    finishIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK, finishIntent);
                    finish();
                }
                break;

        }
    }

    /**
     * Shows a bottom dialog offering cancel, gallery or camera for the photo slot given by type, 1
     * to 4. For example, type 2 starts the gallery with code 2020 or the camera with code 202. A
     * type outside 1 to 4 starts nothing, but the dialog still closes.
     */
    public void showDialogChoose(final int type) {
        dialog = new MyDialog(TrailerInfoActivity.this, R.style.MyDialog, new MyDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.img_cancle_btn:
                        dialog.dismiss();
                        break;
                    case R.id.img_se_btn://选择相册
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        switch (type) {
                            case 1:
                                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_LiCENCE1_PIC);
                                break;
                            case 2:
                                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_LiCENCE2_PIC);
                                break;
                            case 3:
                                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_LiCENCE3_PIC);
                                break;
                            case 4:
                                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_LiCENCE4_PIC);
                                break;
                        }
                        dialog.dismiss();
                        break;
                    case R.id.img_btn://拍照
                        switch (type) {
                            case 1:
                                // Every camera capture writes to the same shared save file, so a
                                // later capture replaces the earlier file. A slot keeps its image
                                // only because onActivityResult stores the decoded bitmap right
                                // away.
                                Intent intent1 = new Intent(TrailerInfoActivity.this, CameraActivity.class);
                                intent1.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                intent1.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(intent1, REQUEST_CODE_PICK_IMAGE_LiCENCE1);
                                break;
                            case 2:
                                Intent intent2 = new Intent(TrailerInfoActivity.this, CameraActivity.class);
                                intent2.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                intent2.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(intent2, REQUEST_CODE_PICK_IMAGE_LiCENCE2);
                                break;
                            case 3:
                                Intent intent3 = new Intent(TrailerInfoActivity.this, CameraActivity.class);
                                intent3.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                intent3.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(intent3, REQUEST_CODE_PICK_IMAGE_LiCENCE3);
                                break;
                            case 4:
                                Intent intent4 = new Intent(TrailerInfoActivity.this, CameraActivity.class);
                                intent4.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                                intent4.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_BANK_CARD);
                                startActivityForResult(intent4, REQUEST_CODE_PICK_IMAGE_LiCENCE4);
                                break;
                        }
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }

        });
        // Zero decor padding, bottom gravity, full width and wrapped height make the dialog sit as
        // a strip along the bottom edge. Each step is skipped when the dialog has no window.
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
     * Path of the shared save file, refreshed at the start of every onActivityResult.
     */
    String filePath;
    /**
     * Kept in a field, but a new picker is built on every showDatePicker call.
     */
    CustomDatePicker customDatePicker;

    /**
     * Opens a date-only picker for one text field, bounded 100 years before and 100 years after
     * now, and starting at the current time. The picker reports a "yyyy-MM-dd HH:mm" string.
     * Splitting on the space keeps only the "yyyy-MM-dd" half, the same form the scan branch
     * writes.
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
            public void handle(String time) { // 回调接口，获得选中的时间
                String[] str = time.split(" ");
                btn.setText(str[0]);
            }
        }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
        // The starting position is formatted with the same pattern as the start and end bounds, so
        // all three strings share one layout.
        customDatePicker.show(sdf.format(new Date()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        filePath = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
        bitmap = BitmapFactory.decodeFile(filePath);
        if (!TextUtils.isEmpty(filePath)) {
            // The file is decoded a second time here, and this second copy is the one compressed
            // into bitmap.
            Bitmap mbitmap = BitmapFactory.decodeFile(filePath);
            bitmap = PhotoTools.comp(mbitmap, 10);
        }
        // Gallery branches require RESULT_OK and a non-null intent. A null URI returns from the
        // whole method without touching any slot.
        if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE1_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //显示照片
                Bitmap mbitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
                Bitmap bitmb = PhotoTools.comp(mbitmap, 10);
                llLicence1.setBackground(new BitmapDrawable(bitmb));
                imgLicence1.setVisibility(View.GONE);
                tvTig1Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTrailerLicenceFron(bitmb);
            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE2_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //显示照片
                Bitmap mbitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
                Bitmap bitmb = PhotoTools.comp(mbitmap, 10);
                llLicence2.setBackground(new BitmapDrawable(bitmb));
                imgLicence2.setVisibility(View.GONE);
                tvTig2Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTrailerLicenceBack(bitmb);

            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE3_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //显示照片
                Bitmap mbitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
                Bitmap bitmb = PhotoTools.comp(mbitmap, 10);
                llLicence3.setBackground(new BitmapDrawable(bitmb));
                imgLicence3.setVisibility(View.GONE);
                tvTig3Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTrailerLicencePager(bitmb);

            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE4_PIC && resultCode == Activity.RESULT_OK && data != null) {
            Uri originalUri = data.getData();        //获得图片的uri
            if (originalUri == null) {
                return;
            }
            ContentResolver resolver = getContentResolver();
            try {
                //显示照片
                Bitmap mbitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri));
                Bitmap bitmb = PhotoTools.comp(mbitmap, 10);
                llLicence4.setBackground(new BitmapDrawable(bitmb));
                imgLicence4.setVisibility(View.GONE);
                tvTig4Licence.setVisibility(View.GONE);
                AppContext.driverBitmapBean.setTrailerPic(bitmb);

            } catch (FileNotFoundException e) {
                Log.e("Exception", e.getMessage(), e);
            }

        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE1 && resultCode == Activity.RESULT_OK) {
            // The row shows bitmap, and the same object is saved as the licence front that
            // checkCondition later looks for.
            llLicence1.setBackground(new BitmapDrawable(bitmap));
            imgLicence1.setVisibility(View.GONE);
            tvTig1Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTrailerLicenceFron(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE2 && resultCode == Activity.RESULT_OK) {
            llLicence2.setBackground(new BitmapDrawable(bitmap));
            imgLicence2.setVisibility(View.GONE);
            tvTig2Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTrailerLicenceBack(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE3 && resultCode == Activity.RESULT_OK) {
            llLicence3.setBackground(new BitmapDrawable(bitmap));
            imgLicence3.setVisibility(View.GONE);
            tvTig3Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTrailerLicencePager(bitmap);
        } else if (requestCode == REQUEST_CODE_PICK_IMAGE_LiCENCE4 && resultCode == Activity.RESULT_OK) {
            llLicence4.setBackground(new BitmapDrawable(bitmap));
            imgLicence4.setVisibility(View.GONE);
            tvTig4Licence.setVisibility(View.GONE);
            AppContext.driverBitmapBean.setTrailerPic(bitmap);
        } else if (requestCode == REQUEST_CODE_DRIVING_LICENSE && resultCode == Activity.RESULT_OK) {

            RecognizeService.recVehicleLicense(TrailerInfoActivity.this,
                    FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath(),
                    new RecognizeService.ServiceListener() {
                        @Override
                        public void onResult(String result) {
                            // A null or empty reply, or one without "words_result", shows the
                            // rescan toast and changes no field.
                            if (result != null && !TextUtils.isEmpty(result)) {
                                try {
                                    // The key checks are plain substring tests on the text. Each
                                    // key found is then parsed as an object whose "words" string
                                    // is the recognized value. A missing or malformed entry throws
                                    // JSONException, which is printed and skips every field after
                                    // it, since all fields share one try block.
                                    if (result.contains("words_result")) {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String words_result = jsonObject.getString("words_result");
                                        // The plate number is copied as is into the editable
                                        // number field.
                                        if (words_result.contains("号牌号码")) {
                                            String number = new JSONObject(new JSONObject(words_result).getString("号牌号码")).getString("words");
                                            ettrailerNumber.setText(number);
                                        }
                                        // The owner name is copied as is into the owner field.
                                        if (words_result.contains("所有人")) {
                                            String owner = new JSONObject(new JSONObject(words_result).getString("所有人")).getString("words");
                                            etOwner.setText(owner);
                                        }
                                        if (words_result.contains("注册日期")) {
                                            String regiserTime = new JSONObject(new JSONObject(words_result).getString("注册日期")).getString("words");
                                            // The recognizer's date words are taken as eight
                                            // packed digits and are reformatted as yyyy-MM-dd, for
                                            // example 20190315 becomes 2019-03-15. Text shorter
                                            // than eight characters is skipped, and the field
                                            // keeps its earlier value.
                                            if (regiserTime.length() >= 8) {
                                                tvRegisterTime.setText(regiserTime.substring(0, 4)
                                                        + "-" + regiserTime.substring(4, 6) + "-" + regiserTime.substring(6, 8));
                                            }
                                        }
                                        // The issue date is reformatted with the same
                                        // eight-character rule as the registration date.
                                        if (words_result.contains("发证日期")) {
                                            String sendTime = new JSONObject(new JSONObject(words_result).getString("发证日期")).getString("words");
                                            if (sendTime.length() >= 8) {
                                                tvSendTime.setText(sendTime.substring(0, 4)
                                                        + "-" + sendTime.substring(4, 6) + "-" + sendTime.substring(6, 8));
                                            }
                                        }
                                        // The annual inspection validity follows the same
                                        // eight-character rule and is written into the validity
                                        // field.
                                        if (words_result.contains("年检有效期")) {
                                            String sendTime = new JSONObject(new JSONObject(words_result).getString("年检有效期")).getString("words");
                                            if (sendTime.length() >= 8) {
                                                tvEffictivTime.setText(sendTime.substring(0, 4)
                                                        + "-" + sendTime.substring(4, 6) + "-" + sendTime.substring(6, 8));
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "请扫描正确的行驶证", Toast.LENGTH_SHORT).show();
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "请扫描正确的行驶证", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * 检测信息与照片是否完整
     *
     * @return 完整时返回 true
     */
    public boolean checkCondition() {
        // Checks run in a fixed order and stop at the first gap: first the five text fields, then
        // the licence front, back, inspection page and trailer photo bitmaps, each with its own
        // toast. TextUtils.isEmpty only rejects empty text, so a field holding just a space
        // passes.
        if (TextUtils.isEmpty(ettrailerNumber.getText().toString())
                || TextUtils.isEmpty(etOwner.getText().toString())
                || TextUtils.isEmpty(tvRegisterTime.getText().toString())
                || TextUtils.isEmpty(tvSendTime.getText().toString())
                || TextUtils.isEmpty(tvEffictivTime.getText().toString())) {
            Toast.makeText(mContext, "请扫描行驶证完善牵引车信息", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            // Images are read from the shared AppContext.driverBitmapBean, so bitmaps kept from an
            // earlier visit count as present.
            if (AppContext.driverBitmapBean.getTrailerLicenceFron() == null) {
                Toast.makeText(mContext, "请拍摄行驶证正本", Toast.LENGTH_SHORT).show();
                return false;
            } else if (AppContext.driverBitmapBean.getTrailerLicenceBack() == null) {
                Toast.makeText(mContext, "请拍摄行驶证副本", Toast.LENGTH_SHORT).show();
                return false;
            } else if (AppContext.driverBitmapBean.getTrailerLicencePager() == null) {
                Toast.makeText(mContext, "请拍摄行驶证检查也", Toast.LENGTH_SHORT).show();
                return false;

            } else if (AppContext.driverBitmapBean.getTrailerPic() == null) {
                Toast.makeText(mContext, "请拍摄挂车照片", Toast.LENGTH_SHORT).show();
                return false;
            }
            // The bean is written only after every check passes, so a failed check leaves
            // trailerInfoBean unchanged.
            trailerInfoBean.setTrailerName(ettrailerNumber.getText().toString());
            trailerInfoBean.setOwner(etOwner.getText().toString());
            trailerInfoBean.setRegistrationTime(tvRegisterTime.getText().toString());
            trailerInfoBean.setIssuingTime(tvSendTime.getText().toString());
            trailerInfoBean.setValidityOfAnnualInspection(tvEffictivTime.getText().toString());

            return true;

        }
    }
}
