/*
 * Runs the vehicle inspection checklist screen: it loads inspection items from the server for the
 * selected mode, lets the user photograph items, and submits the results. Loading and submitting
 * each run as an RxJava chain whose network work happens on the io scheduler while adapter and
 * view updates happen on the main thread. Both chains and the camera result handler share
 * sortingBeanList: a load replaces it, a camera result attaches a bitmap to one of its entries,
 * and a submit validates and serializes it. After a successful submit, the extras passed to onShow
 * are handed back to MainActivity and this screen finishes.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.SortingAdapter;
import com.lorromex.stransapp.adapter.SortingItemAdapter;
import com.lorromex.stransapp.bean.ConfirmSortingBean;
import com.lorromex.stransapp.bean.SortingBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.camera.CameraActivity;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SortingActivity extends BaseActivityManager {
    /**
     * Replaced on each successful load; the adapter, the camera result handler and the submit
     * validation all read whatever list this field holds at that moment.
     */
    private List<SortingBean> sortingBeanList = new ArrayList<>();
    RecyclerView sortingRecyclerview;
    SortingAdapter sortingAdapter;
    /**
     * Starts hidden and is shown only after a load succeeds, so nothing can be submitted before a
     * list exists.
     */
    private Button btnConfrim;
    RadioGroup radioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        BaseTools.getUserInfo(this);
        disPlayProgress("请稍后...");
        // The first load uses mode "0"; the radio group later reloads with "0" or "1".
        toGetSortingData("0");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sorting;
    }

    @Override
    public void initView() {
        initActionBarView("点检");
        sortingRecyclerview = (RecyclerView) findViewById(R.id.sorting_recyclerview);
        btnConfrim = (Button) findViewById(R.id.sorting_confirm);
        radioGroup = (RadioGroup) findViewById(R.id.sorting_radiogroup);

        btnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is closed by the validation toasts or the success handler
                // inside confrimSorting.
                disPlayProgress("请稍后...");
                confrimSorting();
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each switch reloads the whole list from the server in the chosen mode; checked
                // ids other than radio1 and radio2 do nothing.
                switch (checkedId) {
                    case R.id.radio1:
                        disPlayProgress("请稍后...");
                        toGetSortingData("0");
                        break;
                    case R.id.radio2:
                        disPlayProgress("请稍后...");
                        toGetSortingData("1");//中轴点检
                        break;
                }
            }
        });

        btnConfrim.setVisibility(View.GONE);
    }

    /**
     * The list, isgrab and deveceid extras are not used for loading; they are read back only after
     * a successful submit, to reopen MainActivity with the same values.
     */
    public static void onShow(Context context, List<WordPlan> list, String isgrab, String deveceid) {
        Intent intent = new Intent(context, SortingActivity.class);
        intent.putExtra("list", (Serializable) list);
        intent.putExtra("isgrab", isgrab);
        intent.putExtra("deveceid", deveceid);
        context.startActivity(intent);
    }

    /**
     * 获取点检项目,isCenterShaft=1 为中轴点检
     */
    public void toGetSortingData(final String isCenterShaft) {
        // The OnSubscribe body runs on an io thread because of subscribeOn, and the success
        // handler runs on the main thread because of observeOn, so only the handlers touch views.
        Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "NEWGETCHECKLIST";
                        JSONObject pare = new JSONObject();
                        try {
                            pare.put("isCenterShaft", isCenterShaft);
                            String params = pare.toString();
                            // The credentials come from UserProfile's static fields, so
                            // BaseTools.getUserInfo must have filled them first, as onCreate does
                            // before the first load.
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                            JSONObject obj = new JSONObject(strings);
                            // Only status "Y" counts as success; any other status becomes an error
                            // carrying the server's msg, and if msg is absent, getString throws
                            // JSONException, which is reported as the generic error below.
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String resData = BaseTools.getJSONStringSafe(obj, "resData");
                                sortingBeanList.clear();
                                // The list is swapped on the io thread, and the main-thread
                                // handler then builds its adapter from this new reference.
                                sortingBeanList = SortingBean.getData(resData);
                                subscriber.onNext(null);
                            } else {
                                subscriber.onError(new Exception(obj.getString("msg")));
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            subscriber.onError(new JSONException("程序异常"));
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        btnConfrim.setVisibility(View.VISIBLE);
                        // A fresh adapter and layout manager are set on every successful load, so
                        // switching modes discards any statuses or photos entered for the previous
                        // list.
                        sortingAdapter = new SortingAdapter(sortingBeanList, photoClicllisener);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        sortingRecyclerview.setLayoutManager(linearLayoutManager);
                        sortingRecyclerview.setAdapter(sortingAdapter);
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
     * 提交点检专业
     */
    public void confrimSorting() {
        Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "SUBMITCHECKRECORDS";
                        JSONObject pare = new JSONObject();
                        try {
                            List<ConfirmSortingBean> confirmSortingBeanList = new ArrayList<>();
                            // Items are checked in list order, and the first incomplete one aborts
                            // the whole submit, so a partial record set is never sent.
                            for (SortingBean sorting : sortingBeanList) {
                                for (SortingBean.CheckContentsBean checkDatas : sorting.getCheckContents()) {
                                    if (TextUtils.isEmpty(checkDatas.getCheckStatus())) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                Toast.makeText(SortingActivity.this, "请全部点检完成后再提交", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // Returning here ends the chain without onNext or onError,
                                        // so neither subscriber handler runs; that is why the
                                        // dialog is dismissed in the toast Runnable above.
                                        return;
                                    } else if (!checkDatas.getCheckContent().contains("驾驶室内无易燃物或违禁易燃品")
                                            && !checkDatas.getCheckContent().contains("挂车上层防护防护钢丝绳固定装置无破损")
                                            && !checkDatas.getCheckContent().contains("耦合器润滑及间隙在规定范围内")
                                            && !checkDatas.getCheckContent().contains("灭火器外观无破损")
                                            || checkDatas.getBitmap() != null) {//无需拍照或已拍照的点检内容
                                        ConfirmSortingBean confirmSortingBean = new ConfirmSortingBean();
                                        confirmSortingBean.setCheckTypeId(sorting.getId());
                                        confirmSortingBean.setCheckContentId(checkDatas.getId());
                                        confirmSortingBean.setCheckStatus(checkDatas.getCheckStatus());
                                        confirmSortingBean.setRemark(checkDatas.getRemark());
                                        // Items without a photo are sent with an empty string
                                        // rather than leaving the photo field unset.
                                        confirmSortingBean.setPhoto(checkDatas.getBitmap() != null ? PhotoTools.bitmapToURLEncoder(checkDatas.getBitmap()) : "");
                                        confirmSortingBeanList.add(confirmSortingBean);
                                    } else {//需要拍照但尚未拍照
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissDialog();
                                                Toast.makeText(SortingActivity.this, "部分检查项请拍照后提交", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        return;
                                    }

                                }
                            }
                            // CheckRecords holds the record list as JSON text, a string nested
                            // inside the outer object, not as a JSON array.
                            pare.put("CheckRecords", JsonUtil.listToJson(confirmSortingBeanList).toString());
                            String params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String resData = BaseTools.getJSONStringSafe(obj, "resData");
                                subscriber.onNext(resData);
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
                        Toast.makeText(SortingActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        // MainActivity is started with the extras originally passed to onShow;
                        // this screen then finishes so it is not left on the back stack.
                        MainActivity.onShow(mContext, (List<WordPlan>) getIntent().getSerializableExtra("list"), getIntent().getStringExtra("isgrab"), getIntent().getStringExtra("deveceid"));
                        SortingActivity.this.finish();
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
     * 拍照回调
     */
    PhotoClicllisener photoClicllisener = new PhotoClicllisener() {
        // Each photo tap goes through the camera permission check before CameraActivity is
        // launched for a result.
        @Override
        public void photo(int parentPost, int childPos) {
            Intent intent = new Intent(mContext, CameraActivity.class);
            getPermissions(intent);
        }
    };

    public interface PhotoClicllisener {
        void photo(int parentPost, int childPos);
    }

    /**
     * This code is used both as the camera's activity request code and as the permission request
     * code; onActivityResult checks the literal 100, which equals it.
     */
    private final int GET_PERMISSION_REQUEST = 100; //权限申请自定义码

    private void getPermissions(Intent intent) {
        // Below API 23, permissions are granted at install time, so the camera is launched
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, GET_PERMISSION_REQUEST);
            } else {
                //请求权限方法
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                // On this path the camera is not launched; only the storage and camera permissions
                // are requested.
                ActivityCompat.requestPermissions(this, permissions, GET_PERMISSION_REQUEST);
            }
        } else {
            startActivityForResult(intent, GET_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 100 with result code 101 is handled; a cancelled or otherwise ended camera
        // leaves the item without a photo.
        if (requestCode == 100 && resultCode == 101) {
            String path = data.getStringExtra("path");
            Bitmap bitmap = PhotoTools.comp(BitmapFactory.decodeFile(path), 10);
            // The target item is located through SortingItemAdapter's static parent and child
            // positions. Setting its bitmap is what lets a photo-required item pass the check in
            // confrimSorting.
            sortingBeanList.get(SortingItemAdapter.getIparentPos()).getCheckContents().get(SortingItemAdapter.getIchildPos()).setBitmap(bitmap);
            sortingAdapter.notifyDataSetChanged();
        }
    }

}
