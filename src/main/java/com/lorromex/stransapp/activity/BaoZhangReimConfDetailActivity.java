/*
 * Shows one dispatch work item of a reimbursement and lets the user confirm it or raise a
 * question. onShow starts it for a result with request code 1 and passes three extras: the
 * serializable bean, the "reimid" string and the "reimcode" string. initView fills the code, the
 * stored money and a two-level list in which each column row nests its detail rows. The confirm
 * button shows a progress dialog and calls toConfrim, which posts REIMBURSEMENTCONFIRM off the
 * main thread. On success it toasts the reply, sets the static AppContext.needRefresh flag and
 * finishes. The question button opens BZ_ReimbursementQuestionActivity, and onActivityResult
 * closes this screen too when request 1 returns with that flag set.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaoZhangConfirmBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BaoZhangReimConfDetailActivity extends BaseActivityManager {
    private RecyclerView recyclerView;
    /**
     * Set from the intent in initView and read again by the confirm click and by getBaoZhangList's
     * success path.
     */
    private BaoZhangConfirmBean.DispatchWorksBean baoZhangConfDetialBean;
    private TextView tvCode;
    private TextView tvAcount;
    private Button btnConfirm;
    private Button btnQuestion;
    /**
     * Replaced with a new instance whenever getBaoZhangList succeeds.
     */
    private DetailAdapter detailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_confrim_detail;
    }

    @Override
    public void initView() {
        initActionBarView("报账明细");
        recyclerView = (RecyclerView) findViewById(R.id.reim_confirm_detail_recyclerview);
        tvCode = (TextView) findViewById(R.id.reim_confirm_detail_code);
        tvAcount = (TextView) findViewById(R.id.reim_confirm_detail_allacount);
        btnConfirm = (Button) findViewById(R.id.bz_confirm_list_confrim);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disPlayProgress("请稍后...");
                // Confirms using the bean's own reimbursement code, not the "reimcode" extra; the
                // dialog shown just before is dismissed in toConfrim's success callback.
                toConfrim(baoZhangConfDetialBean.getReimbursementCode());
            }
        });
        btnQuestion = (Button) findViewById(R.id.bz_confirm_list_updata);
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the raw "reimid" and "reimcode" extras this activity was started with,
                // not values from the bean.
                BZ_ReimbursementQuestionActivity.onShow(BaoZhangReimConfDetailActivity.this, getIntent().getStringExtra("reimid"),
                        getIntent().getStringExtra("reimcode")
                );
            }
        });
        // Assigned after the listeners are registered; the listeners read the field only when
        // clicked, by which time it is set.
        baoZhangConfDetialBean = (BaoZhangConfirmBean.DispatchWorksBean)
                getIntent().getSerializableExtra("dispatchWorksBean");
        tvCode.setText(baoZhangConfDetialBean.getCode());
        // Shows the money value stored on the bean as given, with no rounding; the space after the
        // currency sign differs from the row amounts below.
        tvAcount.setText("¥ " + baoZhangConfDetialBean.getMoney());
        detailAdapter = new DetailAdapter(baoZhangConfDetialBean.getColumnAmounts());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为竖直
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(detailAdapter);
    }

    /**
     * The extra keys written here must match those read in initView and by the question button;
     * the caller receives this screen's result under request code 1.
     */
    public static void onShow(Activity activity, BaoZhangConfirmBean.DispatchWorksBean dispatchWorksBean, String reimid, String reimcode) {
        Intent intent = new Intent(activity, BaoZhangReimConfDetailActivity.class);
        intent.putExtra("dispatchWorksBean", dispatchWorksBean);
        intent.putExtra("reimid", reimid);
        intent.putExtra("reimcode", reimcode);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * 请求 GETLISTROUTE 后重新显示明细
     *
     * @param id
     */
    public void getBaoZhangList(final int id) {
        // Runs the request on the IO scheduler and delivers to the main thread, so the view
        // updates in the success action happen on the UI thread. On success the view is redrawn
        // from the bean already held.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                String Cmd = "GETLISTROUTE";
                JSONObject pare = new JSONObject();
                String params = null;
                String resString = null;
                try {
                    // The numeric id is sent as a string, so 42 becomes "id":"42", alongside
                    // "type":"amount".
                    pare.put("id", id + "");
                    pare.put("type", "amount");
                    params = pare.toString();
                    // Both credentials go through BaseTools.ToBaseString before being handed to
                    // HttpDatas.post together with the command and JSON params.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    resString = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(resString);
                    // Only a status of exactly "Y" counts as success; any other value sends the
                    // server's "msg" text to onError.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        resString = getJSONStringSafe(obj, "resData");
                        subscriber.onNext(null);
                    } else {
                        // getString throws JSONException when "msg" is absent, which the catch
                        // below turns into the generic error.
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON parse failure, such as a non-JSON response body, replaces the
                    // detailed cause with a fixed message before it reaches the error action.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        tvCode.setText(baoZhangConfDetialBean.getCode());
                        tvAcount.setText("¥ " + baoZhangConfDetialBean.getMoney());
                        // Rebuilds the adapter and layout manager from the current bean rather
                        // than updating the old adapter in place.
                        detailAdapter = new DetailAdapter(baoZhangConfDetialBean.getColumnAmounts());
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为竖直
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(detailAdapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures from either branch above are handed to the base class handler.
                        onPostResultError(throwable);
                    }
                });
    }


    /**
     * 报账确认
     */
    public void toConfrim(final String code) {
        // Uses the same background-then-main-thread pattern as getBaoZhangList, but the success
        // value passed on is the resData string.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(final Subscriber<? super Object> subscriber) {
                String Cmd = "REIMBURSEMENTCONFIRM";
                JSONObject pare = new JSONObject();
                String params = null;
                try {
                    // The payload carries only the code, for example {"code":"ABC"} for a code of
                    // "ABC".
                    pare.put("code", code);
                    params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String resString = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(resString);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        resString = getJSONStringSafe(obj, "resData");
                        // This resData string becomes the object o that the success action shows
                        // as a toast.
                        subscriber.onNext(resString);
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
                        Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT).show();
                        // The flag is set before finish, and onActivityResult reads it to decide
                        // whether to close the screen.
                        AppContext.needRefresh = true;
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Inner so nested layout managers can use the activity as context.
     */
    class DetailAdapter extends BaseQuickAdapter<BaoZhangConfirmBean.DispatchWorksBean.ColumnAmountsBean, BaseViewHolder> {

        public DetailAdapter(List<BaoZhangConfirmBean.DispatchWorksBean.ColumnAmountsBean> data) {

            super(R.layout.bz_reim_confrim_detial_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoZhangConfirmBean.DispatchWorksBean.ColumnAmountsBean item) {
            helper.setText(R.id.reim_confirm_detail_lise_begin, item.getColumnTitle());
            helper.setText(R.id.reim_confirm_detail_lise_acount, "¥" + item.getColumnAmount());
            // Each bind gives the recycled nested list a new adapter holding only this item's
            // details.
            RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.reim_confirm_detail_lise_recycler);
            DetailItemAdapter reimtAItemdapter = new DetailItemAdapter(item.getColumnDetails());
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaoZhangReimConfDetailActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为竖直
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(reimtAItemdapter);
        }
    }

    class DetailItemAdapter extends BaseQuickAdapter<BaoZhangConfirmBean.DispatchWorksBean.ColumnAmountsBean.ColumnDetailsBean, BaseViewHolder> {

        public DetailItemAdapter(List<BaoZhangConfirmBean.DispatchWorksBean.ColumnAmountsBean.ColumnDetailsBean> data) {

            super(R.layout.bz_reim_confrim_detial_list_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BaoZhangConfirmBean.DispatchWorksBean.ColumnAmountsBean.ColumnDetailsBean item) {
            helper.setText(R.id.bz_reim_confrim_detail_list_item_firm, "¥" + item.getDatailAmount());
            // Unlike the read-only detail screen, this one shows the applied-for amount beside the
            // confirmed amount.
            helper.setText(R.id.bz_reim_confrim_detail_list_item_wanna, "¥" + item.getApplyForAmount());
            helper.setText(R.id.bz_reim_confrim_detail_list_item_title, item.getDetailTitle());
            ImageView imageView = (ImageView) helper.getView(R.id.bz_reim_confrim_detail_list_item_pic);
            imageView.setBackground(getResources().getDrawable(R.mipmap.bz_money));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; only request code 1 together with the shared refresh flag closes
        // this screen, so a confirmation made in a screen started from here closes this one as
        // well.
        if (requestCode == 1) {
            if (AppContext.needRefresh) {
                finish();
            }

        }

        // Called on every path, including after finish, so the base class still sees each result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
