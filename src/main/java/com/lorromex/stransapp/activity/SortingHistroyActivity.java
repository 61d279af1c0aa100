/*
 * Shows the user's past inspection records. onCreate shows a progress dialog and fetches the
 * records with an RxJava chain: the request runs on the io scheduler, and the response is parsed
 * into sortingBeanList. On the main thread, the list is then bound to a vertical RecyclerView
 * through SortingHistroyAdapter. Both success and error close the dialog.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.adapter.SortingHistroyAdapter;
import com.lorromex.stransapp.bean.SortingHistroyBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SortingHistroyActivity extends BaseActivityManager {
    private List<SortingHistroyBean> sortingBeanList = new ArrayList<>();
    RecyclerView sortingRecyclerview;
    SortingHistroyAdapter sortingAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sorting_histroy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortingRecyclerview = (RecyclerView) findViewById(R.id.sorting_history_recyclerview);
        disPlayProgress("请稍后...");
        // The progress dialog opened just before this call is closed in whichever subscriber
        // handler runs.
        toGetSortingData();
    }

    public static void onShow(Context context) {
        Intent intent = new Intent(context, SortingHistroyActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取点检记录
     */
    public void toGetSortingData() {
        Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "FINDCHECKRECORDS";
                        // No filter fields are added, so the request body is the empty object "{}"
                        // and the records returned depend only on the credentials.
                        JSONObject pare = new JSONObject();
                        try {
                            String params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                            JSONObject obj = new JSONObject(strings);
                            // A status other than "Y" is reported with the server's msg; a missing
                            // msg or unparsable response ends up as the generic JSONException.
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String resData = BaseTools.getJSONStringSafe(obj, "resData");
                                // The parsed list replaces the field on the io thread before
                                // onNext, so the main-thread handler sees the new list when it
                                // builds the adapter.
                                sortingBeanList = SortingHistroyBean.getData(resData);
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
                        // The adapter is created only after data arrives, so the RecyclerView has
                        // no adapter until the first successful response.
                        sortingAdapter = new SortingHistroyAdapter(sortingBeanList);
                        LinearLayoutManager lm = new LinearLayoutManager(mContext);
                        lm.setOrientation(LinearLayoutManager.VERTICAL);
                        sortingRecyclerview.setLayoutManager(lm);
                        sortingRecyclerview.setAdapter(sortingAdapter);
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The dialog is closed here before the shared error handling runs.
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }
}
