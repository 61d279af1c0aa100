/*
 * Shows the driver's latest capacity report: a parking point, a last-modified time and three rows
 * of planned loading windows for today, tomorrow and the day after. On creation and on each
 * pull-to-refresh, getReportData sends a FINDTRANSMEANS request on an IO thread. It parses the
 * reply into reportBean and writes the three windows into the shared list entries. The main-thread
 * handler then fills the header views and tells the adapter to redraw. Failures hide the data
 * panel and show the error text as a toast.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.ReportBean;
import com.lorromex.stransapp.activitygrab.bean.ReportTimeBean;
import com.lorromex.stransapp.activitygrab.bean.ReportingCapacityBean;
import com.lorromex.stransapp.adapter.ReportingAdd2Adapter;
import com.lorromex.stransapp.adapter.ReportingCapacityAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportingCapacityHistroyActivity extends BaseActivityManager {

    /**
     * Picks which completion call the result handlers make on the refresh layout: true ends a
     * refresh, false ends a load-more; it starts true and onRefresh sets it true again.
     */
    private boolean RefreshOrLoad = true;

    RecyclerView recyclerView;              //上报运力的历史记录
    SmartRefreshLayout smartRefreshLayout;
    ReportingCapacityAdapter reportingCapacityAdapter;
    List<ReportingCapacityBean> reportingCapacityBeanList = new ArrayList<>();
    /**
     * Rows for the time windows: index 0 is today, 1 is tomorrow and 2 is the day after.
     * getReportData edits these objects in place, then notifies the adapter built from this list.
     */
    List<ReportTimeBean> list = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reporting_capacity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    TextView tvLocation, tvTime;
    private LinearLayout linearLayout;

    /**
     * Written on the IO thread by getReportData and read afterwards by the main-thread success
     * handler; null until the first successful reply.
     */
    ReportBean reportBean;
    ReportingAdd2Adapter reportingAdd2Adapter;
    @Override
    public void initView() {
        initActionBarView("上报历史");
        recyclerView = (RecyclerView) findViewById(R.id.reporting_capacity_recycler);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.reporting_capacity_smart);

        tvLocation = (TextView) findViewById(R.id.report_lacotion);
        tvTime = (TextView) findViewById(R.id.report_time);
        linearLayout = (LinearLayout) findViewById(R.id.line_data);

        // The three rows must exist before the first request, because getReportData writes through
        // list.get(0), get(1) and get(2).
        list.add(new ReportTimeBean());
        list.add(new ReportTimeBean());
        list.add(new ReportTimeBean());

        reportingAdd2Adapter = new ReportingAdd2Adapter(list,null,true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(reportingAdd2Adapter);

        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Each pull-down reloads the whole report behind a progress dialog.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                RefreshOrLoad = true;
                disPlayProgress("请稍后...");
                getReportData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }
        });

        // Initial load; the refresh flag already starts true.
        disPlayProgress("请稍后...");
        getReportData();

    }

    /**
     * Starts this screen from any context; it carries no extras.
     */
    public static void onShow(Context context){
        Intent intent = new Intent(context, ReportingCapacityHistroyActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sends an empty JSON object as parameters, along with the stored credentials passed through
     * BaseTools.ToBaseString. The work runs on Schedulers.io() and results arrive on the main
     * thread. Success emits a single null, which the handler treats as its success signal. A non-Y
     * status, a short payload or a parse failure arrives instead as an error carrying the message
     * to show.
     */
    public  void  getReportData(){
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "FINDTRANSMEANS", params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        // A resData of 10 characters or fewer is taken as no report and raised as
                        // a no-data error.
                        if (resData != null && resData.length() > 10) {
                            reportBean = new GsonBuilder().create().fromJson(resData, ReportBean.class);
                            if(reportBean.getTodayPlanLoadingTime()!=null){
                                // Each plan string holds two parts joined by "&". The start is the
                                // first part with its first 11 characters dropped, and the end is
                                // the second part as is. A missing plan sets both values to null,
                                // so a window from an earlier load does not linger in the reused
                                // row.
                                String[] split = reportBean.getTodayPlanLoadingTime().split("&");
                                list.get(0).setTodayStartTime(split[0].substring(11));
                                list.get(0).setTodayEndTime(split[1]);
                            }else {
                                list.get(0).setTodayStartTime(null);
                                list.get(0).setTodayEndTime(null);
                            }

                            if(reportBean.getTomPlanLoadingTime()!=null){
                                String[] split1 = reportBean.getTomPlanLoadingTime().split("&");
                                list.get(1).setTomorrowStartTime(split1[0].substring(11));
                                list.get(1).setTomorrowEndTine(split1[1]);
                            }else {
                                list.get(1).setTomorrowEndTine(null);
                                list.get(1).setTomorrowStartTime(null);
                            }

                            if(reportBean.getAftertomPlanLoadingTime()!=null){
                                String[] split2 = reportBean.getAftertomPlanLoadingTime().split("&");
                                list.get(2).setThedayaftertomorrowStartTime(split2[0].substring(11));
                                list.get(2).setThedayaftertomorrowEndTime(split2[1]);
                            }else {
                                list.get(2).setThedayaftertomorrowStartTime(null);
                                list.get(2).setThedayaftertomorrowEndTime(null);
                            }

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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o==null) {
                            linearLayout.setVisibility(View.VISIBLE);

                            tvLocation.setText(reportBean.getParkingPoint()==null?"":reportBean.getParkingPoint());
                            // A lastModified of 0 shows no time; any other value is read as
                            // milliseconds since the epoch, as Date(long) expects.
                            if(reportBean.getLastModified()==0){
                                tvTime.setText("");
                            }else{
                                tvTime.setText(Utils.formatDateTime(new Date(reportBean.getLastModified())));
                            }
                            reportingAdd2Adapter.notifyDataSetChanged();
                            // The whole report arrives in one response, so load-more is marked as
                            // having no further data.
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                            if (RefreshOrLoad) {
                                smartRefreshLayout.finishRefresh(true);
                            } else {
                                smartRefreshLayout.finishLoadMore(true);
                            }
                        } else {
                            Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                        }
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Ends the pending gesture as failed, hides the data panel so old values
                        // are not left showing, and shows the error's message.
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(false);
                        } else {
                            smartRefreshLayout.finishLoadMore(false);
                        }
                        linearLayout.setVisibility(View.GONE);
                        dismissDialog();
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
