/*
 * Runs a reimbursement screen: three count badges plus four entries that open reimbursement
 * activities, each passed the user's ID card number. After the activity is created it starts two
 * independent background requests. One stores the ID card in idCard and the other fills the
 * badges. A pull-to-refresh, or any RESULT_OK returned to this fragment, fetches the counts again.
 * Both requests run on an io thread, and any view changes happen on the main thread. Until the
 * personal request finishes, idCard is "", so an entry tapped earlier passes an empty string.
 */
package com.lorromex.stransapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BZ_ReimbursementConfrimActivity;
import com.lorromex.stransapp.activity.BZ_ReimbursementListActivity;
import com.lorromex.stransapp.activity.BZ_ReimbursementRejectListActivity;
import com.lorromex.stransapp.activity.BZ_ReimbursementSelectActivity;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class fragment_baozhang extends Fragment implements View.OnClickListener {
    private View view;
    ActionBarView mActionBarView;
    private SmartRefreshLayout smartRefreshLayout;
    private LinearLayout llUp, llConfirm, llSelect,llUpdata;
    private TextView tvUpTip, tvFixTip, tvConfrimTip;
    /**
     * Written on the io thread by getUserIdCard and read in onClick when an entry is tapped.
     */
    private String idCard = "";

    ColaProgress progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_baozhang, container, false);
        mActionBarView = (ActionBarView) view.findViewById(R.id.title);
        tvUpTip = (TextView) view.findViewById(R.id.baozhang_up_tv);
        tvFixTip = (TextView) view.findViewById(R.id.baozhang_fix_tv);
        tvConfrimTip = (TextView) view.findViewById(R.id.baozhang_confrim_tv);
        llUp = (LinearLayout) view.findViewById(R.id.bz_up_pz);
        llUp.setOnClickListener(this);
        llConfirm = (LinearLayout) view.findViewById(R.id.bz_confirm_pz);
        llConfirm.setOnClickListener(this);
        llSelect = (LinearLayout) view.findViewById(R.id.bz_select_pz);
        llSelect.setOnClickListener(this);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_bz);//下拉刷新
        llUpdata = (LinearLayout)view.findViewById(R.id.bz_select_updata);
        llUpdata.setOnClickListener(this);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionBarView.setTitle("报账");
        // Neither request waits for the other, so the counts can arrive before the ID card does.
        getUserIdCard();
        getBaoZhangAcount();
        // With load-more disabled, only the refresh callback below takes part.
        smartRefreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The first fetch in onActivityCreated shows no dialog; there, dismissDialog finds
                // progressDialog null and does nothing.
                disPlayProgress2("请稍后...");
                getBaoZhangAcount();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from any activity this fragment started
        // refreshes the counts.
        if (resultCode == Activity.RESULT_OK) {
            getBaoZhangAcount();
        }
    }

    /**
     * Posts the personal command with an empty JSON object and keeps ID_CARD from the first
     * element of the resData array. The value is stored directly in idCard, and both subscriber
     * callbacks do nothing, so a failed request leaves idCard unchanged.
     */
    public void getUserIdCard() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "personal";
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String dataString = obj.getString("resData");
                        JSONArray jsonArray = new JSONArray(dataString);
                        idCard = jsonArray.getJSONObject(0).getString("ID_CARD");
                        subscriber.onNext(idCard);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Covers malformed replies, an empty resData array and a missing ID_CARD; all
                    // of them end here without any visible effect.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }


    /**
     * Fetches the three reimbursement counts and shows each count as a badge. Every call, whether
     * it succeeds or fails, ends any running pull animation and dismisses the dialog.
     */
    public void getBaoZhangAcount() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "GETCOUNTREIMBURSEMENT";
                JSONObject pare = new JSONObject();
                try {
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        // An empty resData is passed on as null, which makes the success callback
                        // skip the badges but still finish the refresh.
                        if (TextUtils.isEmpty(resData) || resData.equals(""))
                            subscriber.onNext(null);
                        else
                            subscriber.onNext(resData);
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
                        // amount feeds the confirm badge, reject the fix badge and proof the
                        // upload badge. For example, {"amount":3,"reject":0,"proof":1} shows "3"
                        // on confirm, hides fix and shows "1" on upload.
                        if (o != null) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(o.toString());
                                if (jsonObject.getInt("amount") != 0) {
                                    tvConfrimTip.setText(jsonObject.getInt("amount") + "");
                                    tvConfrimTip.setVisibility(View.VISIBLE);
                                } else
                                    tvConfrimTip.setVisibility(View.GONE);

                                if (jsonObject.getInt("reject") != 0) {
                                    tvFixTip.setText(jsonObject.getInt("reject") + "");
                                    tvFixTip.setVisibility(View.VISIBLE);
                                } else
                                    tvFixTip.setVisibility(View.GONE);

                                if (jsonObject.getInt("proof") != 0) {
                                    tvUpTip.setText(jsonObject.getInt("proof") + "");
                                    tvUpTip.setVisibility(View.VISIBLE);
                                } else
                                    tvUpTip.setVisibility(View.GONE);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dismissDialog();
                        // Passing true or false tells the refresh header whether the refresh
                        // succeeded.
                        smartRefreshLayout.finishRefresh(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        smartRefreshLayout.finishRefresh(false);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The lists opened for request 1 are started from this fragment, so their result
            // reaches its onActivityResult rather than the host's.
            case R.id.bz_up_pz:
                BZ_ReimbursementListActivity.onShow(this,idCard);
                break;
            case R.id.bz_confirm_pz:
                BZ_ReimbursementConfrimActivity.onShow(this,idCard);
                break;
            case R.id.bz_select_pz:
                // Unlike the other three entries, this one is opened with the host activity rather
                // than this fragment.
                BZ_ReimbursementSelectActivity.onShow(getActivity(),idCard);
                break;
            case R.id.bz_select_updata:
                BZ_ReimbursementRejectListActivity.onShow(this,idCard);
                break;
        }
    }
    /**
     * Dismisses any dialog already showing before the new one is assigned, so only one dialog is
     * referenced at a time.
     */
    public void disPlayProgress2(String content) {
        dismissDialog();
        progressDialog = ColaProgress.show(getActivity(), content, true, false, null);
    }

    /**
     * 关闭进度条
     */
    public void dismissDialog() {
        // progressDialog is null until the first pull-to-refresh, because the earlier fetches
        // never show one.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
