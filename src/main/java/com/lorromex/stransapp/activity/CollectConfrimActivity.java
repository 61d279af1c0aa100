/*
 * Check-list confirmation screen. onShow starts it for a result, passing a task id and a
 * serializable list of CollectConfrimBean. initView binds that list to a RecyclerView. The
 * adapter's photo callback opens CameraActivity for one check item, and the returned picture is
 * compressed and stored on that item using the positions saved when the camera was opened. The
 * confirm button validates the checks, builds a JSON array of results, posts it on an IO thread,
 * and on success returns RESULT_OK to the caller. Failures go to onPostResultError.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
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

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.CollectConfrimAdapter;
import com.lorromex.stransapp.bean.CollectConfrimBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.camera.CameraActivity;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.Log;

import java.io.Serializable;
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

public class CollectConfrimActivity extends BaseActivityManager {
    Button btnConfrim;
    RecyclerView recyclerView;
    /**
     * The empty list is replaced in initView by the intent extra. The adapter holds the same
     * instance, so photos stored on its beans show up after notifyDataSetChanged.
     */
    List<CollectConfrimBean> collectConfrimList=new ArrayList<>();
    CollectConfrimAdapter collectConfrimAdapter;
    /**
     * Positions of the bean and of its check item waiting for a photo. photo() sets them before
     * opening the camera and onActivityResult reads them, so only one pending photo is tracked at
     * a time.
     */
    int parentPosition;
    int childPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_confrim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The String overload turns the back arrow on, so it calls onFinish and then finish.
        initActionBarView("收车确认");
        initView();
    }

    @Override
    public void initView() {
        // Unchecked cast of the list placed by onShow. This is null when the activity is started
        // without that extra.
        collectConfrimList = (List<CollectConfrimBean>) getIntent().getSerializableExtra("list");
        btnConfrim = (Button) findViewById(R.id.collect_confrim_btn);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_collect);
        collectConfrimAdapter= new CollectConfrimAdapter(collectConfrimList,photoClicllisener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setAdapter(collectConfrimAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        btnConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed by both the success and the error callbacks of
                // upCheckItems.
                disPlayProgress("请稍后...");
                // taskId is read from the intent when the button is clicked.
                upCheckItems(getIntent().getStringExtra("taskId"));
            }
        });
    }

    public static void onShow(Activity context, String taskId, List<CollectConfrimBean> list){
        Intent intent = new Intent(context, CollectConfrimActivity.class);
        // The cast requires the list's runtime type to be Serializable.
        intent.putExtra("list",(Serializable) list);
        intent.putExtra("taskId",taskId);
        // On success the caller receives RESULT_OK under request code 4.
        context.startActivityForResult(intent, 4);
    }

    public void upCheckItems(final String taskid ) {
        // subscribeOn(Schedulers.io) runs this body, including the blocking HttpDatas.post, off
        // the main thread. observeOn delivers the outcome on the main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONArray jsonArray = new JSONArray();
                for (CollectConfrimBean collectConfrimBean:collectConfrimList){
                    for (CollectConfrimBean.ChecksBean checksBean:collectConfrimBean.getChecks()){
                        // A remark and a photo are required when the result is null, when it is
                        // "N", or when the item name contains the fixed battery-check text. For
                        // example, a "Y" item with any other name skips both checks. An "N" item
                        // with an empty remark fails with an error that names the item.
                        if (checksBean.getCheckResult() == null || checksBean.getCheckResult().equals("N")||checksBean.getCheckItemName().contains("电量是否已检查")) {
                            // A null result always fails here because of the first operand, so an
                            // unanswered item reports a missing remark even if a remark was
                            // written.
                            if (checksBean.getCheckResult() == null ||TextUtils.isEmpty(checksBean.getRemark())) {
                                // onError followed by return stops the whole build, so nothing is
                                // posted until every flagged item is complete.
                                subscriber.onError(new JSONException("请填写 " + checksBean.getCheckItemName() + " 备注"));
                                return;
                            }
                            if (checksBean.getPic() == null) {
                                subscriber.onError(new JSONException("请拍摄 " + checksBean.getCheckItemName() + " 图片"));
                                return;
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("vin", collectConfrimBean.getVin());
                            // checkResult cannot be null here, since null results returned
                            // earlier. "Y" maps to one text and every other value maps to the
                            // other.
                            jsonObject.put("checkResult", checksBean.getCheckResult().equals("Y") ? "是" : "否");
                            jsonObject.put("checkItemName", checksBean.getCheckItemName());
                            jsonObject.put("errDescription", checksBean.getRemark());
                            jsonObject.put("checkItemId", checksBean.getId());
                            // Items that skipped validation may have no photo and send an empty
                            // string.
                            jsonObject.put("photos",checksBean.getPic()!=null?PhotoTools.bitmapToURLEncoder(checksBean.getPic()):"");
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new JSONException("程序异常"));
                        }
                    }
                }

                String Cmd = "GETCHECKITEMS";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", taskid);
                    // The array is sent as a string nested inside the outer object, not as a JSON
                    // array.
                    pare.put("receiveChecks",jsonArray.toString());
                    String params = pare.toString();
                    // The stored credentials are passed through BaseTools.ToBaseString before
                    // being given to HttpDatas.post together with the command and params.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    Log.e("TAG",strings);
                    JSONObject obj;
                    obj = new JSONObject(strings);
                    // A status of "Y" means success. Otherwise the server's msg is raised as the
                    // error. A missing msg throws JSONException, which is caught below and
                    // reported with the generic text.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        Log.e("TAG",strings);
                        //类型： String Y 是/N 否   msg，反馈异常状态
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
                        dismissDialog();
                        Intent intent = new Intent(CollectConfrimActivity.this, JobDetailActivity.class);
                        // The intent only carries the result back. Its component is never started.
                        CollectConfrimActivity.this.setResult(Activity.RESULT_OK, intent);
                        finish();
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
     * The adapter calls photo with a bean position and a check position. The check callback does
     * nothing in this activity.
     */
    public interface PhotoClicllisener {
        void photo(int parentPost, int childPos);

        void check(int parentPost, int childPos, String check);
    }
    /**
     * Shares the value 100 with the camera request code. Permission results and activity results
     * arrive through separate callbacks.
     */
    final private int GET_PERMISSION_REQUEST = 100;

    PhotoClicllisener photoClicllisener = new PhotoClicllisener() {
        @Override
        public void photo(int parentPost, int childPos) {

            parentPosition = parentPost;
            childPosition = childPos;
            final Intent intent = new Intent(mContext, CameraActivity.class);
            getPermissions(intent);
        }

        @Override
        public void check(int parentPost, int childPos, String check) {
        }
    };
    private void getPermissions(Intent intent) {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Runtime permissions apply from SDK 23 onward. Below that they are granted at install
        // time.
        if (currentapiVersion >= 23) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            // Only the camera permission is checked before the camera is launched.
            if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(intent, 100);
            } else {// 没有权限，向用户请求权限
                // Asks for the storage and camera permissions together. This branch does not start
                // the camera.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST);
            }
        } else {
            startActivityForResult(intent, 100);
        }

    }

    /**
     * 接口回调，获取返回图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The photo is handled only when result code 101 comes back for request 100. Any other
        // result leaves the item unchanged.
        if (requestCode == 100 && resultCode == 101) {
            String path = data.getStringExtra("path");
            // The file is decoded and then shrunk with PhotoTools.comp before being kept on the
            // bean, which is later encoded for upload.
            Bitmap bitmap = PhotoTools.comp( BitmapFactory.decodeFile(path),30);
            // Uses the positions saved in photo(), so the picture goes to the item that was
            // tapped.
            collectConfrimList.get(parentPosition).getChecks().get(childPosition).setPic(bitmap);
            collectConfrimAdapter.notifyDataSetChanged();
        }
    }
}
