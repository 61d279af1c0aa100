/*
 * Shows the proof items rejected for one route and lets the user go on to submit them again.
 * onCreate and, when AppContext.needRefresh is set, onResume call getReject. getReject posts
 * REJECTLIST for the route id on an IO thread and parses the reply into rejectList. It then builds
 * a fresh adapter on the main thread. An empty reply closes the screen, and an error clears the
 * list and hides the confirm button. The confirm button opens BZ_ReimRejectAgainActivity with the
 * same route id.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BZRejectBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.PhotoTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BZ_ReimbersurmentRejectDetailActivity extends BaseActivityManager {
    private TextView tvCode, tvFrom, tvFromTo;
    private Button btnConfirm;
    private RecyclerView recyclerView;
    /**
     * Replaced by a newly parsed list on the IO thread after each successful load. The success
     * callback then wraps it in a new adapter, and the error callback clears it in place.
     */
    private List<BZRejectBean> rejectList = new ArrayList<>();
    private rejectAdapter rejectAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        disPlayProgress("请稍后...");
        // onResume also runs after onCreate, but it only reloads when needRefresh is set, so this
        // is the first load.
        getReject(getIntent().getStringExtra("routeId"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_reject_detail;
    }

    @Override
    protected void onResume() {
        // The flag is shared app-wide through AppContext. It is cleared before reloading, so one
        // setting of the flag causes one reload on whichever screen resumes first.
        if (AppContext.needRefresh) {
            AppContext.needRefresh = false;
            disPlayProgress("请稍后...");
            getReject(getIntent().getStringExtra("routeId"));
        }
        super.onResume();
    }

    @Override
    public void initView() {
        initActionBarView("驳回详情");
        recyclerView = (RecyclerView) findViewById(R.id.bz_reject_detail_recycler);
        tvCode = (TextView) findViewById(R.id.reim_reject_detail_code);
        tvCode.setText(getIntent().getStringExtra("code"));
        tvFrom = (TextView) findViewById(R.id.reim_reject_detail_from);
        tvFrom.setText(getIntent().getStringExtra("from"));
        tvFromTo = (TextView) findViewById(R.id.reim_reject_detail_fromto);
        tvFromTo.setText(getIntent().getStringExtra("fromto"));
        btnConfirm = (Button) findViewById(R.id.bz_reim_reject_detail_comfrim);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until at least one rejected item has been loaded.
                if (rejectList.size() > 0) {
                    rejectList.toString();

                    BZ_ReimRejectAgainActivity.onShow(BZ_ReimbersurmentRejectDetailActivity.this,getIntent().getStringExtra("routeId"));
                }
            }
        });
    }


    /**
     * routeId, code, from and fromto are read back as string extras. code, from and fromto only
     * fill the header text views.
     */
    public static void onShow(Context context, String routeId, String code, String from, String fromto) {
        Intent intent = new Intent(context, BZ_ReimbersurmentRejectDetailActivity.class);
        intent.putExtra("routeId", routeId);
        intent.putExtra("code", code);
        intent.putExtra("from", from);
        intent.putExtra("fromto", fromto);
        context.startActivity(intent);
    }

    public void getReject(final String routeId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "REJECTLIST";
                JSONObject pare = new JSONObject();
                try {
                    // Appending "" forces a String. A null routeId is sent as the text "null".
                    pare.put("routeId", routeId + "");

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        // An empty string or a literal "[]" counts as no rejected items and is
                        // signalled with a null value.
                        if (!TextUtils.isEmpty(resData) && !resData.equals("[]")) {
                            rejectList = BZRejectBean.getData(resData);
                            // Only whether this value is null matters to the subscriber. The items
                            // themselves are read from rejectList.
                            subscriber.onNext(rejectList.toString());
                        } else {
                            subscriber.onNext(null);
                        }
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        dismissDialog();
                        if (o == null) {
                            // With nothing left to fix, the screen closes instead of showing an
                            // empty list.
                            finish();
                        } else {
                            // A new adapter and layout manager are set on every successful load,
                            // so a refresh after onResume replaces the old rows entirely.
                            rejectAdapter = new rejectAdapter(rejectList);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            recyclerView.setAdapter(rejectAdapter);
                        }
                        // Shown after any successful reply, including the empty case, just before
                        // the screen closes.
                        btnConfirm.setVisibility(View.VISIBLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed reply leaves the list empty; it is cleared here, on the main
                        // thread, where the old adapter reads it.
                        rejectList.clear();
                        if (rejectAdapter != null) {
                            rejectAdapter.notifyDataSetChanged();
                        }
                        // Hidden so the confirm button cannot be used while the list is empty
                        // after a failure.
                        btnConfirm.setVisibility(View.GONE);
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Binds one rejected proof per row: its title, the rejection remark, the picture and the
     * amount.
     */
    class rejectAdapter extends BaseQuickAdapter<BZRejectBean, BaseViewHolder> {

        public rejectAdapter(List<BZRejectBean> data) {
            super(R.layout.bz_reim_reject_detail_item, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BZRejectBean item) {
            helper.setText(R.id.bz_reim_reject_detail_item_title, item.getProofTitle());
            helper.setText(R.id.bz_reim_reject_detail_item_fix,item.getDismissRemark());
            ImageView imageView = (ImageView) helper.getView(R.id.bz_reim_detail_pictrue_item_pic);
            // picData is decoded from base64 into a bitmap each time the row is bound, so
            // scrolling back repeats the decode.
            imageView.setImageBitmap(PhotoTools.base64Tobitmap(item.getPicData()));
            EditText editText = (EditText) helper.getView(R.id.bz_reim_detail_pictrue_item_money);
            // Appending "" turns the amount into text for the EditText. For example, 35.5 is shown
            // as "35.5".
            editText.setText(item.getProofAmount()+ "");
        }
    }

}
