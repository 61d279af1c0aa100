/*
 * Shows the reimbursement records for one ID card that await confirmation, each row listing its
 * dispatch works. onCreate builds the views and starts the first load. getBaoZhangList posts a
 * request of type "amount" on an io thread. Back on the main thread it swaps in the parsed list,
 * sorts it and attaches a fresh ReimConfirmAdapter, while the two radio buttons re-sort that same
 * list in place by creation date. The shared static flag AppContext.needRefresh, checked in
 * onResume, triggers a reload, and once that has happened leaving the screen reports RESULT_OK to
 * the caller.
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
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaoZhangConfirmBean;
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

public class BZ_ReimbursementConfrimActivity extends BaseActivityManager  {

    private RadioButton radioButtonUp;
    private RadioButton radioButtonDown;
    private RecyclerView recyclerView;
    /**
     * Rows shown by reimtAdapter: replaced by a new list on each non-empty load, cleared on an
     * empty one, and sorted in place by the radio buttons.
     */
    private List<BaoZhangConfirmBean> baozhanConfirmList = new ArrayList();
    /**
     * Null until the first non-empty load, so the radio listeners and the empty branch check it
     * before notifying.
     */
    private ReimConfirmAdapter reimtAdapter;
    /**
     * Set once a reload was triggered by AppContext.needRefresh; both the action-bar back button
     * and onBackPressed then report RESULT_OK.
     */
    private Boolean refresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The dialog is closed in the success callback of getBaoZhangList; the error path goes
        // through onPostResultError.
        disPlayProgress("请稍后...");
        getBaoZhangList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_confrim;
    }

    @Override
    protected void onResume() {
        // The shared flag is consumed by resetting it to false, so one flagged change causes one
        // reload here, not one on every later resume.
        if(AppContext.needRefresh){
            refresh = true;
            AppContext.needRefresh = false;
            disPlayProgress("请稍后...");
            getBaoZhangList();
        }
        super.onResume();
    }

    @Override
    public void initView() {
        // Same exit logic as onBackPressed, so both ways out report the same result.
        initActionBarView("确认列表", new ActionBarView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                if(refresh){
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.reim_confrim_recyclerview);
        radioButtonUp = (RadioButton) findViewById(R.id.bz_confirm_radio_button1);
        // The "up" button sorts ascending by creation date when it becomes checked; being
        // unchecked by the other button leaves the order alone.
        radioButtonUp.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                //从上到下
                sortData(baozhanConfirmList,true);
                // Before the first non-empty load there is no adapter yet, and the sort only
                // touches the field's list.
                if(reimtAdapter != null)
                {
                    reimtAdapter.notifyDataSetChanged();
                }

            }
        });
        radioButtonDown = (RadioButton) findViewById(R.id.bz_confrim_radio_button2);
        // Sorts newest first (isup false), the same order every load applies.
        radioButtonDown.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                //从下到上
                sortData(baozhanConfirmList,false);
                if(reimtAdapter != null){
                    reimtAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before finish() for the caller to receive RESULT_OK; super is not
        // called, so finish() alone closes the screen.
        if(refresh){
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * 升序 or 降序  数据排序
     */
    private void sortData(List<BaoZhangConfirmBean> list,final boolean isup){
        // A null list or one with zero or one entries is returned as is, with nothing to reorder.
        if(list == null || list.size() < 2){
            return;
        }
        // Sorts the given list object in place, so the adapter holding that same list only needs
        // notifyDataSetChanged afterwards.
        Collections.sort(list, new Comparator<BaoZhangConfirmBean>() {
            @Override
            public int compare(BaoZhangConfirmBean baozhangListBean, BaoZhangConfirmBean t1) {
                float time;
                if(isup){
                    time = baozhangListBean.getCreateDate()-t1.getCreateDate();
                }else{
                    time = t1.getCreateDate()-baozhangListBean.getCreateDate();
                }
                // The float difference is truncated to int. For dates 1000 and 3000, isup true
                // gives -2000 and the earlier item goes first; isup false gives 2000 and the later
                // one goes first.
                return (int) time;
            }
        });
    }

    /**
     * Uses request code 1; the "idcard" extra is what getBaoZhangList sends as idCard.
     */
    public static void onShow(Activity context, String idcard) {
        Intent intent = new Intent(context, BZ_ReimbursementConfrimActivity.class);
        intent.putExtra("idcard", idcard);
        context.startActivityForResult(intent, 1);
    }

    /** From the 报账 tab: the result goes back to the tab's fragment, which reloads its counts. */
    public static void onShow(Fragment fragment, String idcard) {
        Intent intent = new Intent(fragment.getActivity(), BZ_ReimbursementConfrimActivity.class);
        intent.putExtra("idcard", idcard);
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * 获取确认列表数据
     */
    public void getBaoZhangList() {
        // The request body is built and posted inside the subscribe call, which runs on an io
        // thread. The reply arrives as a single onNext or onError on the main thread, and
        // onCompleted is never signalled.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "SELECTREIMBURSEMENT";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("type","amount");
                    // Read from the intent that started this screen through either onShow.
                    pare.put("idCard",getIntent().getStringExtra("idcard"));
                    String params = pare.toString();
                    // Both credentials come from UserProfile and pass through
                    // BaseTools.ToBaseString; HttpDatas.post returns the reply text, so it blocks
                    // this io thread until the server answers.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params,mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        // The old entries are cleared on the main thread only after a "Y" status. An
                        // empty reply then shows an empty list, while a failed request keeps the old rows.
                        String resData = getJSONStringSafe(obj, "resData");
                        // A blank or "[]" resData is sent as null, which the main-thread callback
                        // treats as "no data".
                        if(TextUtils.isEmpty(resData) || resData.equals("[]")){

                            subscriber.onNext(null);
                        }else{
                            // The main thread replaces the list object with this one, so an adapter
                            // built on the previous list no longer sees it. That is why the success
                            // path builds a new adapter.
                            subscriber.onNext(BaoZhangConfirmBean.getData(resData));
                        }
                    } else {
                        // obj.getString throws JSONException when "msg" is absent. That exception
                        // reaches the catch below, which reports the fixed message instead.
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON failure in building the request or parsing the reply ends here with
                    // a fixed message rather than the parser's own.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Closed on both branches; the error path leaves the dialog to
                        // onPostResultError.
                        dismissDialog();
                        if(o == null){
                            baozhanConfirmList.clear();
                            Toast.makeText(mContext,"没有数据",Toast.LENGTH_SHORT).show();
                            if (reimtAdapter != null){
                                reimtAdapter.notifyDataSetChanged();
                            }
                        }else{
                            // The unchecked cast relies on BaoZhangConfirmBean.getData returning a
                            // List of that bean.
                            baozhanConfirmList = (List<BaoZhangConfirmBean>) o;
                            // Each load is sorted newest first, whichever radio button is
                            // currently checked.
                            sortData(baozhanConfirmList,false);
                            reimtAdapter = new ReimConfirmAdapter(baozhanConfirmList);
                            // The new adapter gets its own layout manager, set before the adapter
                            // is attached.
                            LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementConfrimActivity.this);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(reimtAdapter);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }



    /**
     * Binds one record per row and builds a nested vertical list of that record's dispatch works
     * inside it.
     */
    class ReimConfirmAdapter extends BaseQuickAdapter<BaoZhangConfirmBean, BaseViewHolder>{

        public ReimConfirmAdapter(List<BaoZhangConfirmBean> data) {
            super(R.layout.bz_reim_confirm_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final BaoZhangConfirmBean item) {
            helper.setText(R.id.reim_list_confrim_codenumber,item.getCode());
            // getCreateDate is treated as epoch milliseconds here, the same value the sort
            // compares.
            helper.setText(R.id.reim_list_confrim_time,"创建时间："+ Utils.formatDate(new Date(item.getCreateDate())));
            helper.setText(R.id.bz_list_confirm_discription,item.getDescribe());
            helper.setText(R.id.reim_list_confirm_allacount,"¥"+item.getReimbursementMoney());
            RecyclerView recyclerView = helper.getView(R.id.bz_list_confirm_loadRecycler);
            // A new inner adapter and layout manager are made on every bind, so a recycled row
            // always shows the dispatch works of its current record.
            ReimtConItemdapter reimtAItemdapter = new ReimtConItemdapter(item.getDispatchWorks());
            LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementConfrimActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(reimtAItemdapter);
            reimtAItemdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position indexes item.getDispatchWorks(), the list the inner adapter shows;
                    // the record id goes as a string together with the record code.
                    BaoZhangReimConfDetailActivity.onShow(BZ_ReimbursementConfrimActivity.this,item.getDispatchWorks().get(position),
                            item.getId()+"",item.getCode());
                }
            });
        }
    }

    /**
     * Shows a dispatch work's code and its money with a "¥" prefix; taps are handled by the
     * listener set in ReimConfirmAdapter.
     */
    class ReimtConItemdapter extends BaseQuickAdapter<BaoZhangConfirmBean.DispatchWorksBean, BaseViewHolder>{

        public ReimtConItemdapter(List<BaoZhangConfirmBean.DispatchWorksBean> data) {
            super(R.layout.reim_list_confirm_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoZhangConfirmBean.DispatchWorksBean item) {
            helper.setText(R.id.reim_list_confirm_items_load,item.getCode());
            helper.setText(R.id.reim_list_confirm_items_acount,"¥"+item.getMoney());

        }
    }
}
