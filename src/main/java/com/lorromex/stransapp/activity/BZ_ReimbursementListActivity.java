/*
 * Lists the 凭证 reimbursement records for one ID card, each with its dispatch works and a confirm
 * button. getBaoZhangList loads records of type "proof" on an io thread and rebuilds the adapter
 * on the main thread, while the radio buttons re-sort the loaded list in place. Pressing confirm
 * calls toConfirm, which submits that record, reloads the list and sets AppContext.needRefresh so
 * that screens checking the flag in onResume reload too. Leaving returns RESULT_OK once a submit
 * or a flagged resume has happened.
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
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaozhangListBean;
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

public class BZ_ReimbursementListActivity extends BaseActivityManager {
    /**
     * Replaced by a new list on each non-empty load and cleared on an empty one; the radio buttons
     * sort it in place.
     */
    private List<BaozhangListBean> baozhanList = new ArrayList();
    private RadioButton radioButtonUp;
    private RadioButton radioButtonDown;
    private RecyclerView recyclerView;
    /**
     * Null until the first non-empty load, hence the null checks before notifying.
     */
    private ReimtAdapter reimtAdapter;
    /**
     * Set by a flagged onResume or a successful submit; the back button and onBackPressed then
     * report RESULT_OK.
     */
    private boolean refresh = false;
    /**
     * Uses request code 1; the "idcard" extra is what getBaoZhangList sends as idCard.
     */
    public static void onShow(Activity context, String idcard) {
        Intent intent = new Intent(context, BZ_ReimbursementListActivity.class);
        intent.putExtra("idcard", idcard);
        context.startActivityForResult(intent, 1);
    }

    /** From the 报账 tab: the result goes back to the tab's fragment, which reloads its counts. */
    public static void onShow(Fragment fragment, String idcard) {
        Intent intent = new Intent(fragment.getActivity(), BZ_ReimbursementListActivity.class);
        intent.putExtra("idcard", idcard);
        fragment.startActivityForResult(intent, 1);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The flag is cleared before the first load. onResume always follows onCreate, so a flag
        // set earlier would otherwise start a second load right away.
        AppContext.needRefresh = false;
        disPlayProgress("请稍后...");
        getBaoZhangList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reimbursement_list;
    }

    @Override
    protected void onResume() {
        // Consumes the shared flag and reloads once. This also happens after this screen's own
        // toConfirm, because toConfirm sets the flag.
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
        // Same exit logic as onBackPressed, so both ways out return the same result.
        initActionBarView("凭证列表", new ActionBarView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                if(refresh){
                    setResult(Activity.RESULT_OK);
                }
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.reim_recyclerview);
        radioButtonUp = (RadioButton) findViewById(R.id.bz_radio_button1);
        // This listener sorts newest first (isup false), the same order every load applies, and it
        // sorts only when its own button becomes checked.
        radioButtonUp.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                //从上到下
                sortData(baozhanList,false);
                if (reimtAdapter != null){
                    reimtAdapter.notifyDataSetChanged();
                }


            }
        });
        radioButtonDown = (RadioButton) findViewById(R.id.bz_radio_button2);
        // The "down" button sorts ascending by creation date. Each listener sorts only when its
        // own button becomes checked, not when the other one unchecks it.
        radioButtonDown.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                //从下到上
                sortData(baozhanList,true);
                if(reimtAdapter != null){
                    reimtAdapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // setResult has to precede finish() for the caller to receive RESULT_OK; super is not
        // called.
        if(refresh){
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * 获取所有凭证列表数据
     */
    public void getBaoZhangList() {
        // Same flow as in the confirm list, with type "proof" and BaozhangListBean. Non-"Y"
        // replies go to onError with the server's msg, JSON failures go to onError with a fixed
        // message, and onCompleted is never signalled.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "SELECTREIMBURSEMENT";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("type","proof");
                    pare.put("idCard",getIntent().getStringExtra("idcard"));
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    // HttpDatas.post returns the reply text, so it blocks this io thread until the
                    // server answers.
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params,mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        // Cleared only on a "Y" status, on the main thread below, so a failed
                        // request leaves the previous rows in place.
                        String resData = getJSONStringSafe(obj, "resData");
                        // Blank or "[]" resData becomes null, read on the main thread as "no
                        // data".
                        if(TextUtils.isEmpty(resData) || resData.equals("[]")){

                            subscriber.onNext(null);
                        }else{
                            subscriber.onNext(BaozhangListBean.getData(resData));
                        }
                    } else {
                        // A missing "msg" makes getString throw JSONException, which the catch
                        // turns into the fixed message.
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
                        // Also closes the dialog opened by the confirm button, because a
                        // successful submit reloads through here.
                        dismissDialog();
                        if(o == null){
                            baozhanList.clear();
                            Toast.makeText(mContext,"没有数据",Toast.LENGTH_SHORT).show();
                            if (reimtAdapter != null){
                                reimtAdapter.notifyDataSetChanged();
                            }
                        }else{
                            // The unchecked cast relies on BaozhangListBean.getData returning a
                            // List of that bean.
                            baozhanList = (List<BaozhangListBean>) o;
                            // Each load is sorted newest first, whichever radio button is checked.
                            sortData(baozhanList,false);
                            // The list field now points at a new object, so a new adapter is built
                            // on it instead of notifying the old one.
                            reimtAdapter = new ReimtAdapter(baozhanList);
                            LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementListActivity.this);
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
     * 升序 or 降序  数据排序
     */
    private void sortData(List<BaozhangListBean> list,final boolean isup){
        // A null list or one with fewer than two entries is left as is.
        if(list == null || list.size() < 2){
            return;
        }
        // Sorts in place, so the adapter sharing this list object only needs notifyDataSetChanged.
        Collections.sort(list, new Comparator<BaozhangListBean>() {
            @Override
            public int compare(BaozhangListBean baozhangListBean, BaozhangListBean t1) {
                float time;
                if(isup){
                    time = baozhangListBean.getCreateDate()-t1.getCreateDate();
                }else{
                    time = t1.getCreateDate()-baozhangListBean.getCreateDate();
                }
                // The float difference is truncated to int. For dates 1000 and 3000, isup true
                // yields -2000 and the earlier record comes first; false yields 2000 and the later
                // one comes first.
                return (int) time;
            }
        });
    }

    /**
     * Submits one record by id on an io thread. On success it shows the server's resData as a
     * toast, reloads the list and marks the change; on failure it hands the error to
     * onPostResultError.
     */
    public void toConfirm(final String reimbursementId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "PROOFSUBMIT";
                JSONObject pare = new JSONObject();
                try {
                    // The id arrives as a string because the confirm button passes
                    // item.getId()+"".
                    pare.put("reimbursementId",reimbursementId);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params,mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Any status other than "Y" goes to onError with the server's msg.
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
                Toast.makeText(mContext,o.toString(),Toast.LENGTH_SHORT).show();
                // The reload also closes the progress dialog opened by the confirm button, since
                // getBaoZhangList dismisses it on success.
                getBaoZhangList();
                // The flag is left set here. This activity's own next onResume reloads once more,
                // and so does any other screen that checks the flag.
                AppContext.needRefresh = true;
                // The submit changed the counts, so leaving returns RESULT_OK even without a resume.
                refresh = true;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }


    /**
     * Binds one record per row, with a nested list of its dispatch works and a confirm button that
     * submits the record.
     */
    class ReimtAdapter extends BaseQuickAdapter<BaozhangListBean, BaseViewHolder>{

        public ReimtAdapter(List<BaozhangListBean> data) {
            super(R.layout.reim_list_new, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final BaozhangListBean item) {
            helper.setText(R.id.reim_list_new_codenumber,item.getCode());
            // getCreateDate is treated as epoch milliseconds, the same value the sort compares.
            helper.setText(R.id.reim_list_new_time,"创建时间："+ Utils.formatDate(new Date(item.getCreateDate())));
            helper.setText(R.id.bz_list_discription,item.getDescribe());
            RecyclerView recyclerView = helper.getView(R.id.bz_list_new_loadRecycler);
            // A fresh inner adapter and layout manager are created on each bind, so a recycled row
            // shows only its current record's dispatch works.
            ReimtAItemdapter reimtAItemdapter = new ReimtAItemdapter(item.getDispatchWorks());
            LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(BZ_ReimbursementListActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(reimtAItemdapter);
            reimtAItemdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // position indexes the same dispatch-works list the inner adapter shows; the
                    // tapped entry's id is passed on.
                    BZ_ReimbursementLoadListActivity.onShow(mContext,item.getDispatchWorks().get(position).getId());
                }
            });
            Button btnConfirm = helper.getView(R.id.bz_list_confrim);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed by the reload that follows a successful submit; on
                    // failure it is left to onPostResultError.
                    disPlayProgress("请稍后...");
                    toConfirm(item.getId()+"");

                }
            });
        }
    }

    /**
     * Shows each dispatch work's code and its status name, coloured by status.
     */
    class ReimtAItemdapter extends BaseQuickAdapter<BaozhangListBean.DispatchWorksBean, BaseViewHolder>{

        public ReimtAItemdapter(List<BaozhangListBean.DispatchWorksBean> data) {
            super(R.layout.reim_list_new_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper,BaozhangListBean.DispatchWorksBean item) {
            helper.setText(R.id.reim_list_new_items_load,item.getCode());
            TextView textView = helper.getView(R.id.reim_list_new_items_status);
            // Red for 待上传 and blue_pro for 已上传; any other status leaves the text colour the view
            // already has.
            if(("待上传").equals(Utils.statuName(item.getStatus()))){
                textView.setTextColor(getResources().getColor(R.color.red));
            }else if(("已上传").equals(Utils.statuName(item.getStatus()))){
                textView.setTextColor(getResources().getColor(R.color.blue_pro));
            }
            textView.setText(Utils.statuName(item.getStatus()));
        }
    }



    /**
     * Inflates reim_list_items; convert binds no data, so rows show the layout as it is.
     */
    class ReimAdapter extends BaseQuickAdapter<BaozhangListBean, BaseViewHolder>{

        public ReimAdapter(List<BaozhangListBean> data) {
            super(R.layout.reim_list_items, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaozhangListBean item) {

        }
    }

    /**
     * Inflates reim_list_detail; convert binds no data, so rows show the layout as it is.
     */
    class ReimFAdapter extends BaseQuickAdapter<BaozhangListBean, BaseViewHolder>{

        public ReimFAdapter(List<BaozhangListBean> data) {
            super(R.layout.reim_list_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaozhangListBean item) {

        }
    }
}
