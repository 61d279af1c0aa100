/*
 * Runs one of five vehicle inspection checklists; the "type" extra picks which one. initView asks
 * the server for the checklist items on an IO thread and shows them in a list. Each row can take a
 * photo, which comes back through onActivityResult and is watermarked with the time and the last
 * geocoded address, and each row can take a check status. For type A, a second list shows the VINs
 * from the "vin" extra, and a popup gives each one its own deck slot. The confirm button runs
 * toPostTSLSortingData, which checks every row and every VIN slot, posts the data, and returns
 * RESULT_OK to the launcher.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.TSLSortingAdapter;
import com.lorromex.stransapp.adapter.TSLVinAdapter;
import com.lorromex.stransapp.bean.TSLSortingBean;
import com.lorromex.stransapp.bean.TSLVinBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.camera.CameraActivity;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TSLSortingActivity extends BaseActivityManager {

    //1、装车前点检
    public final static String TYPE_A = "A";
    //2、装车后点检
    public final static String TYPE_B = "B";
    //3、出发后点检
    public final static String TYPE_C = "C";
    //4、卸车前点检
    public final static String TYPE_D = "D";
    //5、交车前点检
    public final static String TYPE_E = "E";

    /**
     * VIN list widgets; they are set up only for TYPE_A, so they stay unset for the other types.
     */
    RecyclerView recyclerViewVin;
    TSLVinAdapter tslVinAdapter;

    Button btnConfrim;
    RecyclerView recyclerView;
    TSLSortingAdapter tslSortingAdapter;

    /**
     * Checklist rows shared by the adapter, the row callbacks and both network methods; the rows
     * are added on the IO thread in toGetTSLSortingData.
     */
    List<TSLSortingBean> tslSortingBeanList = new ArrayList<>();
    /**
     * One row per VIN from the "vin" extra, each with a slot string that starts out empty; it is
     * only filled for TYPE_A.
     */
    List<TSLVinBean> tslvinList = new ArrayList<>();

    /**
     * Replaced in initView by the "type" extra; it decides the title, whether the VIN list shows,
     * and the request bodies.
     */
    public String type = "";
    // 逆合成地址
    public String mAddress = "";

    /**
     * Callbacks the checklist adapter gets for each row: picClick asks for a photo for row pos,
     * and CheckClick stores a status for that row.
     */
    public interface PictrueOnClick {
        void picClick(int pos);

        void CheckClick(int pos,String status);
    }

    PictrueOnClick pictrueOnClick = new PictrueOnClick() {
        @Override
        public void picClick(int pos) {
            // Stores the row index before the camera starts, because the photo comes back later in
            // onActivityResult, which reads tslPicPos to know which row gets it.
            tslPicPos = pos;
            Intent i = new Intent(mContext, CameraActivity.class);
            i.putExtra("warrning", "");
            getPermissions(i);
        }

        @Override
        public void CheckClick(int pos,String status) {
            // Stores the status string as given; toPostTSLSortingData later turns down any row
            // whose status is still empty.
            tslSortingBeanList.get(pos).setCheckStatus(status);
            tslSortingAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tls_sorting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything is built here: views, adapters, the location listener and the first data
        // load.
        initView();
    }

    @Override
    public void initView() {
        // The "type" extra must be present: a switch on a null String throws NullPointerException.
        type = getIntent().getStringExtra("type");
        String title = type;
        // Maps the type code to its title; an unknown code falls through and the raw code itself
        // becomes the title.
        switch (type) {
            case TYPE_A:
                title = "装车前";
                break;
            case TYPE_B:
                title = "装车后";
                break;
            case TYPE_C:
                title = "出发后";
                break;
            case TYPE_D:
                // Only the unloading check reads a spoken prompt aloud before the photos are
                // taken.
                AppContext.getMySynthesizer().speak("请依次按照如下要求拍照");
                title = "卸车前";
                break;
            case TYPE_E:
                title = "交车前";
                break;
        }
        initActionBarView(title + "点检");

        btnConfrim = findViewById(R.id.tsl_sorting_confirm);

        recyclerView = findViewById(R.id.recyclerview);
        // The adapter is handed the same list instance, so the later addAll plus
        // notifyDataSetChanged is enough to show the loaded rows.
        tslSortingAdapter = new TSLSortingAdapter(tslSortingBeanList, pictrueOnClick);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        // 设置垂直滑动
        lm.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(tslSortingAdapter);

        recyclerViewVin = findViewById(R.id.recyclerviewvin);
        // Only TYPE_A fills and shows the VIN list; for other types the view keeps its layout
        // visibility and tslVinAdapter stays null.
        switch (type) {
            case TYPE_A:
                recyclerViewVin.setVisibility(View.VISIBLE);
                // For TYPE_A the "vin" extra must be non-null; "V1,V2" gives two rows with empty
                // slots, and an empty string gives one row whose VIN is empty.
                String[] split = getIntent().getStringExtra("vin").split(",");
                for (int i = 0; i < split.length; i++) {
                    tslvinList.add(new TSLVinBean(split[i], ""));
                }
                tslVinAdapter = new TSLVinAdapter(tslvinList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                // 设置垂直滑动
                linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                recyclerViewVin.setLayoutManager(linearLayoutManager);
                recyclerViewVin.setAdapter(tslVinAdapter);

                // Tapping a VIN row opens the slot chooser for that row's index.
                tslVinAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        showChoose(position);
                    }
                });
                break;
        }

        btnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPostTSLSortingData();
            }
        });

        // Keeps the address only from a fix with error code 0 and non-zero latitude and longitude;
        // any other fix leaves mAddress as it was, which is empty until the first good fix.
        new LocationUtil(mContext, new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        if (aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0) {
                            mAddress = aMapLocation.getAddress();
                        }
                    }
                }
            }
        });
        // The checklist load starts last, once the adapter and confirm button are wired.
        toGetTSLSortingData();
    }

    /**
     * Static launcher; each type gets its own request code (A 10000 through E 10004) so the caller
     * can tell which check came back with RESULT_OK. An unknown type starts nothing.
     */
    public static void onShow(Activity context, String type, int taskId,String vin) {
        Intent intent = new Intent(context, TSLSortingActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("taskId",taskId);
        intent.putExtra("vin",vin);
        switch (type) {
            case TYPE_A:
                context.startActivityForResult(intent,10000);
                break;
            case TYPE_B:
                context.startActivityForResult(intent,10001);
                break;
            case TYPE_C:
                context.startActivityForResult(intent,10002);
                break;
            case TYPE_D:
                context.startActivityForResult(intent,10003);
                break;
            case TYPE_E:
                context.startActivityForResult(intent,10004);
                break;
        }
    }

    public int tslPicPos;
    Bitmap noBitmap;

    /***
     * 权限==> 相机，读写文件
     */
    private void getPermissions(Intent intent) {
        // From Android M on, if the camera permission is missing it asks for storage and camera
        // and does not start the camera, so the row has to be tapped again once permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
            } else {
                // Request code 100 is the one onActivityResult matches to take the photo.
                startActivityForResult(intent, 100);
            }
        } else {
            startActivityForResult(intent, 100);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 100 with result code 101 is handled; data must then carry a "path" extra,
        // and every other result is ignored.
        if (requestCode == 100 && resultCode == 101) {
            String path = data.getStringExtra("path");
            //加水印
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateNowStr = sdf.format(new Date());

            // The watermark text is two lines, the timestamp and then the address, e.g.
            // "timestamp\naddress"; the second line is empty if no location fix has come yet.
            dateNowStr = dateNowStr + "\n" + mAddress;

            // If compression returns null, the row keeps whatever bitmap it had before.
            Bitmap imageBitmap = PhotoTools.ImageCompressL(path, 30);
            if (imageBitmap != null) {
                // The watermarked bitmap goes to the row saved in tslPicPos by picClick.
                tslSortingBeanList.get(tslPicPos).setBitmap(PhotoTools.watermarkBitmap(imageBitmap, noBitmap, dateNowStr));
                tslSortingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows a progress dialog, posts {"type": type} as FINDTSLCHECKITEM with encoded credentials
     * on an IO thread, and fills tslSortingBeanList from resData.
     */
    public void toGetTSLSortingData() {
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                final String Cmd = "FINDTSLCHECKITEM";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("type", type);

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // A status of "Y" means success; any other value turns the server's "msg" into
                    // the error, and if "msg" is missing, getString throws and the catch below
                    // gives the generic error.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");

                        List<TSLSortingBean> list = TSLSortingBean.getData(resData);
                        // Rows are appended, not replaced, so each call adds to the rows already
                        // there.
                        tslSortingBeanList.addAll(list);
                        // For TYPE_A the third item moves to the end, e.g. [a,b,c,d] becomes
                        // [a,b,d,c]; the size check keeps get(2) in range.
                        if (type.equals(TYPE_A)&& tslSortingBeanList.size()>2){
                            TSLSortingBean tslSortingBean = tslSortingBeanList.get(2);
                            tslSortingBeanList.remove(2);
                            tslSortingBeanList.add(tslSortingBean);
                        }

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
                        // The confirm button shows only after a successful load, so a failed load
                        // gives nothing to submit.
                        btnConfrim.setVisibility(View.VISIBLE);
                        tslSortingAdapter.notifyDataSetChanged();

                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Checks and sends the records as SUBMITTSLCHECKRECORDS; on success it returns RESULT_OK and
     * closes the screen.
     */
    public void toPostTSLSortingData() {
        disPlayProgress("请稍后...");
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                final String Cmd = "SUBMITTSLCHECKRECORDS";
                JSONObject pare = new JSONObject();
                try {
                    JSONArray CheckRecords = new JSONArray();
                    // Every row needs a non-empty status; the first empty one ends the whole
                    // submit with an error before any request is sent.
                    for (TSLSortingBean tslSortingBean : tslSortingBeanList) {
                        if (tslSortingBean.getCheckStatus() != null
                                && !TextUtils.isEmpty(tslSortingBean.getCheckStatus())) {
                            JSONObject objectSort = new JSONObject();
                            objectSort.put("checkItemId", "" + tslSortingBean.getId());
                            // A photo is optional: a row with no bitmap sends an empty string, and
                            // otherwise the bitmap is sent through PhotoTools.bitmapToURLEncoder.
                            objectSort.put("photo", tslSortingBean.getBitmap() == null ? "" : PhotoTools.bitmapToURLEncoder(tslSortingBean.getBitmap()));
                            objectSort.put("checkStatus", "" + tslSortingBean.getCheckStatus());

                            CheckRecords.put(objectSort);
                        } else {
                            subscriber.onError(new Exception("检查项需要检查是否合格"));
                            return;
                        }
                    }

                    // Each type fills "position" and "vin" in its own way; only TYPE_A sends real
                    // slot data.
                    switch (type) {
                        case TYPE_A:
                            JSONArray position = new JSONArray();
                            for (TSLVinBean tslvin : tslvinList) {
                                // Every VIN needs a slot; the first missing one stops the submit
                                // with a message that names that VIN.
                                if (tslvin.getLocation() == null || TextUtils.isEmpty(tslvin.getLocation())) {
                                    subscriber.onError(new Exception("请选择" + tslvin.getVin() + "停放号位"));
                                    return;
                                }else {
                                    JSONObject object = new JSONObject();
                                    object.put("vin",tslvin.getVin());
                                    object.put("vehicleFrameNo",tslvin.getLocation());

                                    position.put(object);
                                }
                            }
                            // position, like CheckRecords below, is sent as a JSON string inside
                            // the body, not as a nested array.
                            pare.put("position", position.toString());
                            // Types A to D send a single space as vin; only TYPE_E sends the "vin"
                            // extra.
                            pare.put("vin", " ");
                            break;
                        case TYPE_B:
                        case TYPE_C:
                        case TYPE_D:
                            pare.put("position",new JSONArray().toString());
                            pare.put("vin", " ");
                            break;
                        case TYPE_E:
                            pare.put("position",new JSONArray().toString());
                            pare.put("vin", getIntent().getStringExtra("vin"));
                            break;
                    }
                    pare.put("type", getIntent().getStringExtra("type"));
                    // A missing taskId extra is sent as "0".
                    pare.put("taskId", "" + getIntent().getIntExtra("taskId",0));
                    pare.put("CheckRecords", CheckRecords.toString());

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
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
                        // Shows a success message naming the check that was finished.
                        switch (type) {
                            case TYPE_A:
                                Toast.makeText(mContext,"提交成功，装车前点检完成!",Toast.LENGTH_SHORT).show();
                                break;
                            case TYPE_B:
                                Toast.makeText(mContext,"提交成功，装车后点检完成!",Toast.LENGTH_SHORT).show();
                                break;
                            case TYPE_C:
                                Toast.makeText(mContext,"提交成功，出发后点检完成!",Toast.LENGTH_SHORT).show();
                                break;
                            case TYPE_D:
                                Toast.makeText(mContext,"提交成功，卸车前点检完成!",Toast.LENGTH_SHORT).show();
                                break;
                            case TYPE_E:
                                Toast.makeText(mContext,"提交成功，交车前点检完成!",Toast.LENGTH_SHORT).show();
                                break;
                        }
                        Intent intent = new Intent();
                        // RESULT_OK goes back to the caller, which matches it to the request code
                        // onShow chose.
                        setResult(RESULT_OK,intent);
                        finish();

                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Popup state shared between showChoose and its listeners; showChoose resets it each time it
     * opens.
     */
    PopupWindow popupWindowChoose;
    RadioGroup radioGroup1;
    RadioGroup radioGroup2;

    String vinLocation = "";
    /**
     * Tracks which group holds the current choice, so the two radio groups act as one
     * single-choice set.
     */
    boolean group1Check = false, group2Check = false;

    public void showChoose(final int pos) {
        vinLocation = "";
        group1Check = false;
        group2Check = false;
        View popViewChoose = LinearLayout.inflate(this, R.layout.layout_location_choose, null);
        // The popup is focusable from the start; it is sized to wrap content, and its width is
        // reset further down.
        popupWindowChoose = new PopupWindow(popViewChoose, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindowChoose.setContentView(popViewChoose);
        radioGroup1 = popViewChoose.findViewById(R.id.tsl_radilgroup1);
        radioGroup2 = popViewChoose.findViewById(R.id.tsl_radilgroup2);
        // Clears both groups so each new popup opens with nothing selected.
        radioGroup2.clearCheck();
        radioGroup1.clearCheck();
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Choosing in group 1 clears group 2. clearCheck calls group 2's listener with id
                // -1, which matches no case, so only this listener sets vinLocation.
                if (group2Check) {
                    radioGroup2.clearCheck();
                    group2Check = false;
                }
                group1Check = true;
                // Group 1 buttons map to upper-deck slots 1 to 4, and group 2 buttons to
                // lower-deck slots 1 to 4.
                switch (i) {
                    case R.id.tsl_radil1:
                        vinLocation = "上板层-1号位";
                        break;
                    case R.id.tsl_radil2:
                        vinLocation = "上板层-2号位";
                        break;
                    case R.id.tsl_radil3:
                        vinLocation = "上板层-3号位";
                        break;
                    case R.id.tsl_radil4:
                        vinLocation = "上板层-4号位";
                        break;
                }
            }
        });
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (group1Check) {
                    radioGroup1.clearCheck();
                    group1Check = false;
                }
                group2Check = true;
                switch (i) {
                    case R.id.tsl_radil5:
                        vinLocation = "下板层-1号位";
                        break;
                    case R.id.tsl_radil6:
                        vinLocation = "下板层-2号位";
                        break;
                    case R.id.tsl_radil7:
                        vinLocation = "下板层-3号位";
                        break;
                    case R.id.tsl_radil8:
                        vinLocation = "下板层-4号位";
                        break;
                }
            }
        });

        Button popbtn = popViewChoose.findViewById(R.id.tsl_sorting_confirm);
        popbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns down a slot any VIN already holds, including the VIN being edited. With
                // nothing chosen, vinLocation is "", which matches any VIN still unassigned, so
                // that confirm is turned down too.
                for (TSLVinBean tslVinBean : tslvinList) {
                    if (tslVinBean != null && tslVinBean.getLocation() != null && vinLocation.equals(tslVinBean.getLocation())) {
                        Toast.makeText(TSLSortingActivity.this, "该位置已有车辆停放", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The choice is written to the row that opened the popup, and the popup then
                // closes.
                tslvinList.get(pos).setLocation(vinLocation);
                tslVinAdapter.notifyDataSetChanged();
                popupWindowChoose.dismiss();
            }
        });


        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The popup takes four fifths of the display width, e.g. 1080 px gives 864.
        popupWindowChoose.setWidth(width * 4 / 5);
        popupWindowChoose.setOutsideTouchable(false);
        popupWindowChoose.setFocusable(true);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen to half opacity while the popup is open; the dismiss listener sets it
        // back to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // The popup is centred over the root view with id tsl_sorting.
        popupWindowChoose.showAtLocation((View) findViewById(R.id.tsl_sorting), Gravity.CENTER, 0, 0);
    }
}
