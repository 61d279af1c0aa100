/*
 * Shows the user's grab history in a pull-to-refresh list. getGrabList posts the
 * "GRABORDERHISTORY" command with an empty JSON object on the io scheduler and parses the reply
 * with Gson into paidanList. The main thread then attaches a fresh PaidanAdapter and ends the
 * refresh gesture. Both onCreate and a pull-down refresh run the same request, with the progress
 * dialog raised first.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.PaidanBean;
import com.lorromex.stransapp.adapter.PaidanAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 抢单历史
 */
public class GrabHistroyActivity extends BaseActivityManager {
    List<PaidanBean> paidanList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Chooses whether a finished request ends the refresh gesture or the load-more gesture.
     */
    private boolean RefreshOrLoad = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_grab_histroy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        disPlayProgress("请稍后...");
        getGrabList();
    }

    /**
     * Starts this activity from any Context without extras.
     */
    public static void onShow(Context context) {
        Intent intent = new Intent(context, GrabHistroyActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        initActionBarView("抢单历史");
        recyclerView = (RecyclerView) findViewById(R.id.grab_histroy_recyclerview);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.grab_histroy_smartrefresh);
        // Sets a 300 ms rebound with a classic header. The refresh listener below sets the mode to
        // refresh and fetches the whole list again.
        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {//刷新
                RefreshOrLoad = true;
                disPlayProgress("请稍后...");
                getGrabList();
            }
        });
    }


    public void getGrabList() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    // The params are always "{}", so every call returns the full history rather
                    // than a page of it.
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "GRABORDERHISTORY", params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Needs status "Y" and a resData longer than 10 characters. Short replies such
                    // as "[]" or "{}" are reported as "没有数据" through the error path.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        if (resData != null && resData.length() > 10) {
                            Gson gson = new GsonBuilder().create();
                            // Replaces the list wholesale with the Gson result, which is typed as
                            // a List of PaidanBean by the TypeToken.
                            paidanList = gson.fromJson(resData, new TypeToken<List<PaidanBean>>() {
                            }.getType());
                            subscriber.onNext(null);
                        } else {
                            subscriber.onError(new JSONException("没有数据"));
                        }
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Builds a new adapter on every success, with true and null as its extra
                // arguments, so the list restarts from the top after each refresh.
                PaidanAdapter paidanAdapter = new PaidanAdapter(paidanList, true, null);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(paidanAdapter);
                // Marks that there is no more data, so pull-up loading stops, and the refresh
                // gesture then finishes on the flag's branch.
                smartRefreshLayout.finishLoadMoreWithNoMoreData();
                if (RefreshOrLoad) {
                    smartRefreshLayout.finishRefresh(true);
                } else {
                    smartRefreshLayout.finishLoadMore(true);
                }
                dismissDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Ends the same gesture as a failure, closes the dialog and toasts the message,
                // for example "没有数据" for an empty history.
                if (RefreshOrLoad) {
                    smartRefreshLayout.finishRefresh(false);
                } else {
                    smartRefreshLayout.finishLoadMore(false);
                }
                dismissDialog();
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
