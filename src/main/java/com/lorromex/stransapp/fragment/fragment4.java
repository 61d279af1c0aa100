/*
 * Shows a pull-to-refresh list of grab orders that it fetches from the server. onCreateView binds
 * the views, and onActivityCreated attaches an adapter over the shared mList and starts the first
 * fetch. A pull, or the fragment being shown again, fetches again. GetJobs posts the request on an
 * io thread and parses the reply into GrabOrderBean objects. On the main thread it then replaces
 * mList's contents and refreshes the adapter, or hides the list and toasts the error. Each fetch
 * first shows a progress dialog, which both outcomes dismiss, and onDestroy unsubscribes every
 * request still running.
 */
package com.lorromex.stransapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.JobDetailActivity;
import com.lorromex.stransapp.adapter.GrabOrderAdapter;
import com.lorromex.stransapp.bean.FragmentBean;
import com.lorromex.stransapp.bean.GrabOrderBean;
import com.lorromex.stransapp.bean.JobBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshBase;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshListView;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.utils.MyJsonUtil;
import com.lorromex.stransapp.wiget.ActionBarView;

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
import rx.subscriptions.CompositeSubscription;

public class fragment4 extends Fragment {

    View view;
    ActionBarView mActionBarView;
    PullToRefreshListView pListView;
    /**
     * The same list instance is handed to GrabOrderAdapter, so GetJobs updates it in place with
     * clear and addAll and never assigns a new list here.
     */
    List<GrabOrderBean> mList = new ArrayList<GrabOrderBean>();

    ListView mListView;
    GrabOrderAdapter grabOrderAdapter;
    ColaProgress progressDialog;
    /**
     * Collects every GetJobs subscription so that onDestroy can cancel them all at once.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment4, container, false);
        mActionBarView = (ActionBarView) view.findViewById(R.id.title);
        pListView = (PullToRefreshListView) view.findViewById(R.id.fragment4_listview);
        // The adapter and the click listener are set on this inner ListView, not on the
        // pull-to-refresh wrapper.
        mListView = pListView.getRefreshableView();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBarView("抢单列表", false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of mList indices: a tap at position 1 opens
                // mList.get(0).
                JobDetailActivity.onShow(getActivity(), mList.get(position - 1).getID(), 10001, 0, 0, true, "", "", "");
            }
        });
        grabOrderAdapter = new GrabOrderAdapter(mList, getActivity());
        mListView.setAdapter(grabOrderAdapter);

        // The dialog is shown before the request starts so that either callback in GetJobs can
        // dismiss it.
        disPlayProgress2("正在获取任务...");
        GetJobs();

        pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                disPlayProgress2("正在获取任务...");
                GetJobs();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches only when the fragment becomes visible again, not when it is hidden.
        if (!hidden) {
            disPlayProgress2("正在获取任务...");
            GetJobs();
        }
    }

    public fragment4() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * The only caller passes isBackBt false, so only the title is set here.
     */
    public void initActionBarView(String title, boolean isBackBt) {
        mActionBarView.setTitle(title);
        if (isBackBt) {
            mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {
                @Override
                public void onClick(View imageView) {
                }
            });
        }
    }

    /**
     * 获取订单
     */
    public void GetJobs() {
        // The request runs on an io thread and its result is delivered on the main thread, so the
        // views are only touched in the two Action1 callbacks.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "VDCGRABORDERTASK";
                JSONObject son = new JSONObject();
                try {

                    // The request body is the single field type with the value "0".
                    son.put("type", "0");
                    String params = son.toString();
                    // Both stored credentials are encoded with BaseTools.ToBaseString before they
                    // are posted.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                    JSONObject jb = new JSONObject(strings);
                    // Any status other than "Y" becomes an error carrying the server's msg text,
                    // which the error callback toasts.
                    if (!jb.getString("status").equals("Y")) {
                        subscriber.onError(new Exception(jb.getString("msg")));

                    } else {
                        String resData = jb.getString("resData");
                        List<GrabOrderBean> bean = GrabOrderBean.getBean(resData);
                        // The orders go into mList, which the list shows, on the main thread
                        // when they arrive, so the list never sees mList change under it.
                        subscriber.onNext(bean);
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks status, msg or resData,
                    // reaches the user as this fixed message.
                    subscriber.onError(new Exception("请求失败"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(final Object tips) {
                        mList.clear();
                        // The cast holds because the only onNext above emits the list from
                        // GrabOrderBean.getBean.
                        mList.addAll((List<GrabOrderBean>) tips);
                        grabOrderAdapter.notifyDataSetChanged();
                        dismissDialog();
                        // onRefreshComplete ends the pull animation even when the fetch came from
                        // onActivityCreated or onHiddenChanged.
                        if (pListView != null) {
                            pListView.onRefreshComplete();
                            mListView.setStackFromBottom(false);
                        }
                        // A failed fetch sets the list to GONE, so a success has to make it
                        // visible again.
                        mListView.setVisibility(View.VISIBLE);

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        if (pListView != null) {
                            pListView.onRefreshComplete();
                            mListView.setStackFromBottom(false);
                        }
                        // The list is hidden rather than cleared, so mList keeps the orders from
                        // the last successful fetch.
                        mListView.setVisibility(View.GONE);
                        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests still running when the tab goes are not called back.
        subscriptions.unsubscribe();
    }

    /**
     * 关闭进度条
     */
    public void dismissDialog() {
        // progressDialog is null until the first disPlayProgress2 call, so dismissing is skipped
        // then.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any earlier dialog is dismissed first, so only one stays referenced.
     */
    public void disPlayProgress2(String content) {
        dismissDialog();
        progressDialog = ColaProgress.show(getActivity(), content, true, false, null);
    }

    /**
     * Builds a JobBean from one job JSON object, with a FragmentBean for each entry of its
     * subWares array.
     */
    private JobBean processJobInformation(JSONObject jobObj) throws JSONException {
        int id = jobObj.getInt("ID");
        String taskCode = jobObj.getString("TASKCODE");
        int acounts = jobObj.getInt("QUANTITY");
        String states = jobObj.getString("STATUS");
        String srcname = jobObj.getString("SRCNAME");
        // A time is read as a long only when its text is not "null"; otherwise it stays 0.
        long acceptedtime = 0;
        if (jobObj.getString("accepted_time") != null && !"null".equals(jobObj.getString("accepted_time"))) {
            acceptedtime = jobObj.getLong("accepted_time");
        }
        long destarrivetime = 0;
        if (jobObj.getString("destArriveTime") != null && !"null".equals(jobObj.getString("destArriveTime"))) {
            destarrivetime = jobObj.getLong("destArriveTime");
        }
        String type = jobObj.getString("TYPE");
        int Wid = MyJsonUtil.getJSONIntegerSafe(jobObj, "WID");
        // Null coordinates become 0, and a null fence radius falls back to 15.0.
        double latitude = jobObj.isNull("WLATITUDE") ? 0 : jobObj.getDouble("WLATITUDE");
        double longitude = jobObj.isNull("WLONGITUDE") ? 0 : jobObj.getDouble("WLONGITUDE");
        double WEleFance = jobObj.isNull("WELE_FANCE") ? 15.0 : jobObj.getDouble("WELE_FANCE");
        String destname = jobObj.getString("DESTNAME");
        int ismergency = MyJsonUtil.getJSONIntegerSafe(jobObj, "IS_EMERGENCY");//是否加急
        String warningtype = BaseTools.getJSONStringSafe(jobObj, "DELAYSTATUS");
        MyJsonUtil.getJSONIntegerSafe(jobObj, "CUSTOMERID");
        String subwares = jobObj.getString("subWares");
        List<FragmentBean> fragmentList = new ArrayList<FragmentBean>();
        // An empty subWares string leaves the fragment list empty. Otherwise a subWares value of
        // "[{...},{...}]" yields two FragmentBeans.
        if (subwares.length() > 0) {
            JSONArray subWareArray = new JSONArray(subwares);
            for (int j = 0; j < subWareArray.length(); j++) {
                JSONObject subWarehouseObj = subWareArray.getJSONObject(j);
                long arriveTime = subWarehouseObj.getLong("ARRIVETIME");
                String name = subWarehouseObj.getString("NAME");
                String mstates = subWarehouseObj.getString("SWTSTATUS");
                double lac = subWarehouseObj.isNull("LATITUDE") ? 0 : subWarehouseObj.getDouble("LATITUDE");
                double lon = subWarehouseObj.isNull("LONGITUDE") ? 0 : subWarehouseObj.getDouble("LONGITUDE");
                double eleFance = subWarehouseObj.isNull("ELE_FANCE") ? 15.0 : subWarehouseObj.getDouble("ELE_FANCE");
                int whid = subWarehouseObj.getInt("SUBWHID");
                // Each FragmentBean also carries the parent job's taskCode and both job times.
                FragmentBean fb = new FragmentBean(name, arriveTime, mstates, lon, lac, eleFance, whid, taskCode, acceptedtime, destarrivetime);
                fragmentList.add(fb);
            }
        }

        return new JobBean(id, taskCode, states, srcname, destname, acounts, Wid, latitude, longitude, WEleFance, fragmentList, type, acceptedtime, destarrivetime,false, warningtype, ismergency,"","","");
    }
}
