/*
 * Shows one transport task's damage-report entries and lets the user tick entries and then confirm
 * them or refuse them with photos and a reason. On creation, two requests start on the io
 * scheduler: one fills dataList and builds the list adapter, and the other fills
 * qualityMassDetailBean and the header views. Both share one progress dialog. onClick turns the
 * ticked entries into a comma-joined id string and then either reports directly or opens a popup
 * whose photo grid grows through onActivityResult. A successful report returns result 100 with an
 * "isresh" extra to the caller and finishes.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.BitmapAdapter;
import com.lorromex.stransapp.bean.QualityMassBean;
import com.lorromex.stransapp.bean.QualityMassDetailBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.recyclerview.QualityMassAdapter;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.EditPopupwindow;
import com.lorromex.stransapp.wiget.MyDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class QualityMassActivity extends BaseActivityManager implements View.OnClickListener{

    private RecyclerView rvRecycleView;

    private Button btnConfirm, btnDisConfirm;

    private TextView tvTaskNo, tvTaskCount, tvTaskSrc, tvTaskDest, tvSubStore, tvSubStatu, tvTime;
    private Button btnTaskStatu;

    /**
     * Filled on the io thread by getMassDetail and shared with the adapter and the checkbox
     * listener, which flips each bean's checked flag; onClick reads those flags.
     */
    private List<QualityMassBean> dataList = new ArrayList<>();
    private QualityMassAdapter qualityMassAdapter;

    /**
     * Stays null until getTaskDetail succeeds; onClick returns early while it is null.
     */
    private QualityMassDetailBean qualityMassDetailBean;

    /**
     * Set true only in toReport's success path, just before it is sent back as "isresh".
     */
    private boolean isToRefresh = false;//上一个界面是否要进行刷新操作

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be found before getIntentData starts the requests, because their
        // main-thread callbacks write into these fields.
        initView();
        getIntentData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.quality_mass_layout;
    }

    public void getIntentData() {
        // One dialog serves both requests below; whichever callback runs first dismisses it.
        disPlayProgress("请稍后...");
        getMassDetail(getIntent().getStringExtra("taskno"), getIntent().getStringExtra("custmerid"));
        // The onClick handlers read qualityMassDetailBean.getTASKCODE(). A click before this
        // request succeeds is ignored.
        getTaskDetail(getIntent().getStringExtra("taskid"));
    }

    @Override
    public void initView() {
        initActionBarView("任务详情");
        rvRecycleView = (RecyclerView) findViewById(R.id.quality_mass_recycleview);
        btnConfirm = (Button) findViewById(R.id.quality_mass_confirm);
        btnConfirm.setOnClickListener(this);
        btnDisConfirm = (Button) findViewById(R.id.quality_mass_disconfirm);
        btnDisConfirm.setOnClickListener(this);

        View view = findViewById(R.id.qualiti_masss_head);
        tvTaskNo = (TextView) view.findViewById(R.id.dtaskcode);
        btnTaskStatu = (Button) view.findViewById(R.id.dtypebtns);
        tvTaskCount = (TextView) view.findViewById(R.id.dcaracount);
        tvTaskSrc = (TextView) view.findViewById(R.id.dbeginloc);
        tvTaskDest = (TextView) view.findViewById(R.id.dendloc);

        tvSubStore = (TextView) findViewById(R.id.quality_masss_name);
        tvSubStatu = (TextView) findViewById(R.id.quality_masss_statu);
        tvTime = (TextView) findViewById(R.id.quality_masss_time);
    }

    /**
     * 静态方法，页面跳转
     */
    public static void onShow(Activity context, int requestCode, String taskno, String custmerid, String taskid) {
        Intent intent = new Intent(context, QualityMassActivity.class);
        intent.putExtra("taskno", taskno);
        intent.putExtra("custmerid", custmerid);
        intent.putExtra("taskid", taskid);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取异常理赔列表
     *
     * @param taskno
     * @param custmerid
     */
    public void getMassDetail(final String taskno, final String custmerid) {
        // The body runs on an io thread and posts WHCOLLECTCARDAMAGEREPORT with the task number. A
        // status of "Y" counts as success; any other status becomes an error carrying the server's
        // msg.
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "WHCOLLECTCARDAMAGEREPORT";
                        JSONObject pare = new JSONObject();
                        try {
                            pare.put("taskNo", taskno);
                            pare.put("customerId", "");
                            String params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);

                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String reqData = BaseTools.getJSONStringSafe(obj, "resData");
                                // The list is cleared and refilled on the io thread before onNext,
                                // so the main-thread callback sees the complete list.
                                dataList.clear();
                                List<QualityMassBean> data = QualityMassBean.getData(reqData);
                                dataList.addAll(data);
                                subscriber.onNext(null);
                            } else {
                                // If msg is absent, getString throws a JSONException, which the
                                // catch below turns into the generic 程序异常 error.
                                subscriber.onError(new Exception(obj.getString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new JSONException("程序异常"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        // The adapter is built only here, after data has arrived. It gets
                        // checkBoxOnClickListenr, so row checkbox taps come back to this activity.
                        rvRecycleView.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
                        qualityMassAdapter = new QualityMassAdapter(mContext,checkBoxOnClickListenr);
                        rvRecycleView.setAdapter(qualityMassAdapter);
                        qualityMassAdapter.setData(dataList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 确认 或者 拒绝
     * @param taskno
     * @param type
     * @param qasid
     * @param pic
     * @param remark
     */
    public void toReport(final String taskno, final String type, final String qasid, final String pic, final String remark) {
        // type is "QR" when sent from onClick and "FR" when sent from the refusal popup. qasid and
        // pic are comma-joined strings, and remark is the typed reason or empty.
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "CONFIRMDAMAGE";
                        JSONObject pare = new JSONObject();
                        try {
                            pare.put("taskNo", taskno);
                            pare.put("type", type);
                            pare.put("qasId", qasid);
                            pare.put("photos", pic);
                            pare.put("remark", remark);
                            String params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);

                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String reqData = BaseTools.getJSONStringSafe(obj, "resData");
                                // The resData string is passed on and shown as the success toast.
                                subscriber.onNext(reqData);
                            } else {
                                subscriber.onError(new Exception(obj.getString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new JSONException("程序异常"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                        isToRefresh = true;
                        // The intent only carries the extra back through setResult; it is never
                        // started.
                        Intent intent = new Intent(mContext, fragment1.class);
                        intent.putExtra("isresh", isToRefresh);
                        setResult(100, intent);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        // On failure the activity stays open, so the user can correct the
                        // selection and submit again.
                        isToRefresh = false;
                    }
                });
    }

    /**
     * 获取运单的概况
     * @param taskid
     */
    public void getTaskDetail(final String taskid) {

        // Posts taskdetailbydestwh with the task id and parses resData into qualityMassDetailBean.
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "taskdetailbydestwh";
                        JSONObject pare = new JSONObject();
                        try {
                            pare.put("taskId", taskid);
                            String params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);

                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String reqData = BaseTools.getJSONStringSafe(obj, "resData");
                                // Assigned on the io thread; once this is set, onClick no longer
                                // returns early.
                                qualityMassDetailBean = QualityMassDetailBean.getData(reqData);
                                subscriber.onNext(null);
                            } else {
                                subscriber.onError(new Exception(obj.getString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new JSONException("程序异常"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        tvTaskNo.setText(qualityMassDetailBean.getTASKCODE());
                        // BaseTools.CarType receives the button as well as the status, and its
                        // returned label becomes the button text.
                        String carType = BaseTools.CarType(qualityMassDetailBean.getSTATUS(), btnTaskStatu);
                        btnTaskStatu.setText(carType);
                        // Appending "" yields a String, so a numeric quantity cannot reach the
                        // setText(int) overload, which treats its argument as a resource id.
                        tvTaskCount.setText(qualityMassDetailBean.getQUANTITY() + "");
                        tvTaskSrc.setText(qualityMassDetailBean.getSRCNAME());
                        tvTaskDest.setText(qualityMassDetailBean.getDESTNAME());

                        // Only the first entry of getSubs() supplies the store name and status;
                        // the list must hold at least one entry.
                        tvSubStore.setText(qualityMassDetailBean.getSubs().get(0).getNAME());
                        tvSubStatu.setText(BaseTools.getSubStatu(qualityMassDetailBean.getSubs().get(0).getSTATUS()));
                        tvTime.setText("");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the header stays blank and qualityMassDetailBean stays null,
                        // so later button taps do nothing.
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        String qasid = "";
        // The set merges the qasIds of the detail rows of every checked entry and drops
        // duplicates. For example, checked entries with ids 5,7 and 7 give {5,7}, which becomes
        // "5,7," and then "5,7" after the trim below. HashSet iteration order is not fixed, so the
        // id order can vary.
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).isChecked()) {
                for (QualityMassBean.DetailedListBean detailedListBean : dataList.get(i).getDetailedList()) {
                    set.add(detailedListBean.getQasId());
                }
            }
        }
        for (Integer i : set) {
            qasid += i + ",";
        }
        if (qasid.length() > 0) {
            qasid = qasid.substring(0, qasid.length() - 1);
        }
        // The id string is built first, but nothing is sent until the task header has loaded.
        if (qualityMassDetailBean == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.quality_mass_confirm:
                if (qasid.length() > 0) {
                    disPlayProgress("请稍后...");
                    // A confirmation sends no photos and no remark.
                    toReport(qualityMassDetailBean.getTASKCODE(), "QR", qasid, "", "");
                } else {
                    Toast.makeText(mContext, "请先勾选VIN码", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.quality_mass_disconfirm:
                if (qasid.length() > 0) {
                    // A refusal first collects photos and a reason in the popup, which then calls
                    // toReport with "FR".
                    showPictureDialog(qualityMassDetailBean.getTASKCODE(), qasid);
                } else {
                    Toast.makeText(mContext, "请先勾选VIN码", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * 编辑弹窗
     */

    public static final String PICTURE_FILE = "trans.jpg";

    /**
     * Bound to bitmapList. It is recreated each time the popup opens and notified by
     * onActivityResult when a photo is added.
     */
    BitmapAdapter bitmapAdapter;

    /**
     * Holds the taken or picked photos followed by the camera placeholder, which always stays last
     * because new photos are inserted at index 0.
     */
    List<Bitmap> bitmapList;

    public void showPictureDialog(final String taskno, final String qasid) {

        // Dims the activity window while the popup is shown; the dismiss listener below restores
        // 1.0.
        setAlpha(0.3f);

        View contentView = LayoutInflater.from(QualityMassActivity.this).inflate(R.layout.dialog_take_picture, null);
        final EditPopupwindow mPopupwindow = new EditPopupwindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // Overrides the MATCH_PARENT width given to the constructor; for example, a
        // 1080-pixel-wide display gives 1080 * 3 / 5 = 648.
        mPopupwindow.setWidth(width * 3 / 5);
        mPopupwindow.setContentView(contentView);

        TextView textView = (TextView) contentView.findViewById(R.id.dialog_take_picture_close);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupwindow.close();
            }
        });

        GridView gridView = (GridView) contentView.findViewById(R.id.dialog_take_picture_gridview);
        // Each popup starts a fresh list holding only the placeholder, so photos from an earlier
        // popup are not carried over.
        bitmapList = new ArrayList<Bitmap>();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photograph_2x);
        bitmapList.add(bitmap);
        bitmapAdapter = new BitmapAdapter(mContext, bitmapList);
        gridView.setAdapter(bitmapAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is ignored, so tapping any cell, including an existing photo, opens
                // the camera. Nothing happens unless the permission check returns true.
                if (Utils.checkCameraPermission(QualityMassActivity.this, 2)) {
                    File file = new File(Environment.getExternalStorageDirectory(), PICTURE_FILE);
                    Uri mUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        mUri = FileProvider.getUriForFile(QualityMassActivity.this, "com.lorromex.stransapp.fileprovider", file);
                    } else {
                        mUri = Uri.fromFile(file);
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                    // Request code 1 routes the result to the onActivityResult branch that reads
                    // this same file.
                    startActivityForResult(intent, 1);
                }
            }
        });

        final EditText editText = (EditText) contentView.findViewById(R.id.dialog_take_picture_reason);
        Button btnconfrim = (Button) contentView.findViewById(R.id.dialog_take_picture_confirm);

        btnconfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason blocks submission.
                if (editText.getText().toString().length() == 0) {
                    Toast.makeText(mContext, "请填写原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                StringBuilder pic = new StringBuilder();
                // Every taken photo is encoded. The camera placeholder, always last, is
                // skipped.
                for (int i = 0; i < bitmapList.size() - 1; i++) {
                    pic.append(PhotoTools.bitmapToURLEncoder(bitmapList.get(i)));
                    pic.append(",");
                }
                // Drops the trailing comma; for example, two photos give "a,b," and then "a,b",
                // while no photos leave an empty string.
                String substring = "";
                if (pic.length() > 0) {
                    substring = pic.substring(0, pic.length() - 1);
                }
                disPlayProgress("请稍后...");
                toReport(taskno, "FR", qasid, substring, editText.getText().toString());
            }
        });

        mPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);
            }
        });

        mPopupwindow.setFocusable(true);
        mPopupwindow.setEditDismiss(false);
        mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupwindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Changes the alpha of the whole activity window: 0.3 while the popup is open and 1.0 after it
     * closes.
     */
    public void setAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    MyDialog dialog;

    /**
     * Opens a bottom dialog offering camera, gallery or cancel; each choice dismisses the dialog.
     */
    public void showTakeDialog() {

        dialog = new MyDialog(this, R.style.MyDialog, new MyDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.img_btn:
                        takePhoto();
                        dialog.dismiss();
                        break;
                    case R.id.img_se_btn:
                        getImgPhotos();
                        dialog.dismiss();
                        break;
                    case R.id.img_cancle_btn:
                        dialog.dismiss();
                        break;
                }
            }
        });
        Window win = dialog.getWindow();
        // Zero padding plus a MATCH_PARENT width makes the dialog span the full bottom edge of the
        // screen.
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.dialogStyle);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        dialog.show();


    }

    /**
     * Follows the same path as a tap on the popup's grid: the photo goes to PICTURE_FILE and the
     * result arrives with request code 1.
     */
    private void takePhoto() {
        if (Utils.checkCameraPermission(QualityMassActivity.this, 2)) {
            File file = new File(Environment.getExternalStorageDirectory(), PICTURE_FILE);
            Uri mUri;
            if (Build.VERSION.SDK_INT >= 24) {
                mUri = FileProvider.getUriForFile(QualityMassActivity.this, "com.lorromex.stransapp.fileprovider", file);
            } else {
                mUri = Uri.fromFile(file);
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Request code 2 returns a content Uri for any image type, which onActivityResult decodes
     * through the ContentResolver.
     */
    public void getImgPhotos() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && bitmapList != null) {
            // With EXTRA_OUTPUT set, the camera writes the image to that file instead of returning
            // it in data, so the file is decoded from its path.
            File filePath = new File(Environment.getExternalStorageDirectory() + "/" + PICTURE_FILE);
            String f = filePath.toString();
            Bitmap imgBitmap = PhotoTools.comp(BitmapFactory.decodeFile(f, PhotoTools.getBitmapOption(3)), 100);
            // bitmapList and bitmapAdapter exist only after showPictureDialog has run. A result
            // that arrives earlier is dropped.
            bitmapList.add(0, imgBitmap);
            bitmapAdapter.notifyDataSetChanged();
        } else if (requestCode == 2 && data != null && data.getData() != null) {
            Uri photoUri = data.getData();
            ContentResolver cr = this.getContentResolver();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(cr.openInputStream(photoUri));
                Bitmap imgBitmap = PhotoTools.comp(bitmap, 100);
                bitmapList.add(0, imgBitmap);
                bitmapAdapter.notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                // If the Uri cannot be opened, the error is logged and the list is left unchanged.
                Log.e("Exception", e.getMessage(), e);
            }
        }
    }

    /**
     * 回调 选框
     */
    public interface CheckBoxOnClickListenr {
        /**
         * pos is an index into dataList.
         */
        void onCheck(int pos);
    }

    /**
     * Flips the checked flag of the tapped entry and hands the list back to the adapter so the row
     * redraws; onClick later reads these flags.
     */
    CheckBoxOnClickListenr checkBoxOnClickListenr = new CheckBoxOnClickListenr() {
        @Override
        public void onCheck(final int  pos) {
            if (dataList.get(pos).isChecked()) {
                dataList.get(pos).setChecked(false);
            } else {
                dataList.get(pos).setChecked(true);
            }
            qualityMassAdapter.setData(dataList);
        }
    };
}
