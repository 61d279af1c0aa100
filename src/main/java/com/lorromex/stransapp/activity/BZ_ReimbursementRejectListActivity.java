/*
 * Shows the current user's rejected reimbursement forms and lets each one be resubmitted. On
 * create, getBaoZhangRejectList posts a query on the io thread. Back on the main thread it stores
 * the parsed list in baozhanRejectList, sorts it oldest first and binds it to a new ReimtAdapter.
 * Two radio buttons re-sort that same list in place. A row's confirm button calls toConfirm, which
 * on success sets the refresh flags and reloads the list. Leaving with refresh set returns
 * RESULT_OK to the screen that opened it through onShow.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaoZhangRejectBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 报账单驳回列表
 */

public class BZ_ReimbursementRejectListActivity extends BaseActivityManager {

    /**
     * Starts as an empty list, so the sort listeners and the no-data clear have a list to work on
     * before the first load finishes.
     */
    private List<BaoZhangRejectBean> baozhanRejectList = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Null until the first non-empty load, which is why both sort listeners and the no-data path
     * check it before notifying.
     */
    private ReimtAdapter reimtAdapter;

    private RadioButton rbUp;
    private RadioButton rbDown;
    /**
     * 用于标示数据是否更新(刷新)
     */
    private boolean refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        // Cleared on entry and set again only after a successful resubmission, so the static flag
        // reflects this visit alone.
        AppContext.needRefresh = false;
        // The progress dialog is dismissed at the start of the load's success handler.
        disPlayProgress("请稍后...");
        getBaoZhangRejectList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_reject;
    }

    @Override
    public void initView() {

        initActionBarView("驳回列表", new ActionBarView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View v) {
                // The left button follows the same exit rule as the back key, so the caller sees
                // the same result whichever way the user leaves.
                if (refresh){
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.reim_reject_recyclerview);
        rbUp = (RadioButton) findViewById(R.id.bz_rejeckt_radio_button1);
        // Each listener sorts only when its own button becomes checked, so the button tapped
        // decides the order rather than the one it unchecks.
        rbUp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                // Reads the field when the tap happens, so it sorts whichever list the last load
                // stored; with fewer than two items nothing changes.
                sortData(baozhanRejectList, true);
                if (reimtAdapter != null){
                    reimtAdapter.notifyDataSetChanged();
                }
            }
        });
        rbDown = (RadioButton) findViewById(R.id.bz_rejeckt_radio_button2);
        rbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                sortData(baozhanRejectList, false);
                if (reimtAdapter != null){
                    reimtAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set only after a resubmission succeeded during this visit; otherwise the
        // default result is left, and finish runs either way.
        if (refresh){
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 进行数据排序
     * @param list
     * @param up  true 前面小， false 前面大
     */
    private void sortData(List<BaoZhangRejectBean> list, final boolean up){
        // Null, empty and single-item lists are returned untouched.
        if (list == null || list.size() < 2){
            return;
        }

        Collections.sort(list, new Comparator<BaoZhangRejectBean>() {
            @Override
            public int compare(BaoZhangRejectBean o1, BaoZhangRejectBean o2) {
                // Returns the createDate difference cast to int, and a negative result puts o1
                // first. With up true, dates 1000 and 3000 give -2000 and the older item leads;
                // with up false the same pair gives 2000 and the newer item leads.
                float time = 0;
                if (up){
                    time = o1.getCreateDate() - o2.getCreateDate();
                }else {
                    time = o2.getCreateDate() - o1.getCreateDate();
                }
                return (int)time;
            }
        });
    }

    /**
     * Both overloads pass the id card as the "idcard" extra, which the query reads back. Both use
     * request code 1 so the caller's result handler can recognise this screen.
     */
    public static void onShow(Activity context, String idcard){
        Intent intent = new Intent(context, BZ_ReimbursementRejectListActivity.class);
        intent.putExtra("idcard", idcard);
        context.startActivityForResult(intent, 1);
    }

    /** From the 报账 tab: the result goes back to the tab's fragment, which reloads its counts. */
    public static void onShow(Fragment fragment, String idcard) {
        Intent intent = new Intent(fragment.getActivity(), BZ_ReimbursementRejectListActivity.class);
        intent.putExtra("idcard", idcard);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * Sends SELECTREIMBURSEMENT with type "reject" and the id card from the launching intent, off
     * the main thread. A JSON parse failure becomes an error with a generic message.
     */
    public void getBaoZhangRejectList() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "SELECTREIMBURSEMENT";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("type", "reject");
                    pare.put("idCard", getIntent().getStringExtra("idcard"));
                    String params = pare.toString();
                    // The login id and password from UserProfile are passed through ToBaseString
                    // before every post.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);

                    JSONObject obj = new JSONObject(strings);
                    // Only a status of "Y" counts as success; any other status becomes an error
                    // carrying the server's msg text.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        // On the main thread an empty response clears the existing adapter's
                        // list. Notifying it then removes stale rows from the screen. A non-empty
                        // response replaces the list object instead.
                        if (TextUtils.isEmpty(resData) || resData.equals("[]")) {
                            // A null item means "no data". Otherwise the parsed list is passed on
                            // and stored in the field on the main thread.
                            subscriber.onNext(null);
                        } else {
                            subscriber.onNext(BaoZhangRejectBean.getData(resData));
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
                dismissDialog();
                if (o == null){
                    baozhanRejectList.clear();
                    Toast.makeText(mContext, "没有数据", Toast.LENGTH_SHORT).show();
                    if (reimtAdapter != null){
                        reimtAdapter.notifyDataSetChanged();
                    }
                }else {
                    // Each non-empty load builds a fresh adapter and layout manager instead of
                    // updating the old adapter, and sorts oldest first before binding.
                    baozhanRejectList = (List<BaoZhangRejectBean>) o;
                    sortData(baozhanRejectList, true);
                    reimtAdapter = new ReimtAdapter(baozhanRejectList);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementRejectListActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(reimtAdapter);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Request, server and parse failures all end in the base class's
                // onPostResultError.
                onPostResultError(throwable);
            }
        });
    }

    /**
     * Resubmits one rejected form through PROOFSUBMIT. The dialog opened by the row's button stays
     * up until the reload started on success dismisses it.
     */
    public void toConfirm(final String reimbursementId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "PROOFSUBMIT";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("reimbursementId", reimbursementId);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);

                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        subscriber.onNext(resData);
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
                // The resData text returned by the server is used as the toast message.
                Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                // Both flags are set before reloading. The static one can be read by other code,
                // and the field makes both exit paths return RESULT_OK.
                AppContext.needRefresh = true;
                refresh = true;
                getBaoZhangRejectList();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /**
     * Each row shows one rejected form: its code, creation time, description, a nested list of its
     * dispatch works and a confirm button.
     */
    class ReimtAdapter extends BaseQuickAdapter<BaoZhangRejectBean, BaseViewHolder> {
        public ReimtAdapter(List<BaoZhangRejectBean> data) {
            super(R.layout.reim_list_new, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final BaoZhangRejectBean item) {

            helper.setText(R.id.reim_list_new_codenumber, item.getCode());
            helper.setText(R.id.reim_list_new_time, "创建时间：" + Utils.formatDate(new Date(item.getCreateDate())));
            helper.setText(R.id.bz_list_discription, item.getDescribe());

            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.bz_list_new_loadRecycler);

            // A new inner adapter and layout manager are set on every bind, so a recycled row
            // never keeps the previous item's dispatch works.
            ReimtAItemdapter reimtAItemdapter = new ReimtAItemdapter(item.getDispatchWorks());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementRejectListActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(reimtAItemdapter);

            reimtAItemdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes the same dispatch works list that the inner adapter was
                    // built from.
                    BZ_ReimbersementRejectListRoutActivity.onShow(BZ_ReimbursementRejectListActivity.this, item.getDispatchWorks().get(position));
                }
            });

            Button btnConfirm = (Button) helper.getView(R.id.bz_list_confrim);

            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disPlayProgress("请稍后...");
                    // String concatenation turns the id into its decimal text for the request.
                    toConfirm(item.getId()+"");
                }
            });
        }
    }

    /**
     * Lists only the code of each dispatch work of a form.
     */
    class ReimtAItemdapter extends BaseQuickAdapter<BaoZhangRejectBean.DispatchWorksBean, BaseViewHolder> {
        public ReimtAItemdapter(List<BaoZhangRejectBean.DispatchWorksBean> data) {
            super(R.layout.reim_list_new_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoZhangRejectBean.DispatchWorksBean item) {
            helper.setText(R.id.reim_list_new_items_load, item.getCode());
        }
    }

}
