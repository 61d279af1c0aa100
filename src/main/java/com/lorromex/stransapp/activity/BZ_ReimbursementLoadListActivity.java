/*
 * Shows the routes of one dispatch order, fetched from the server, together with the order's code
 * and creation time, and opens BZ_ReimbursementLoadUpActivity for a tapped route. Callers start it
 * through onShow, which stores the dispatch id under "id". onCreate, and onResume while
 * AppContext.needRefresh is set, pass that id to getBaoZhangList. getBaoZhangList posts
 * GETLISTROUTE on an IO thread and parses the reply into the baoZhangListUpBean field. A
 * main-thread callback then reads that field to build the list, fill the header and wire the item
 * clicks.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaoZhangListUpBean;
import com.lorromex.stransapp.bean.BaozhangListBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;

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
 * Description:报账上下车地点列表
 */

public class BZ_ReimbursementLoadListActivity extends BaseActivityManager {

    private RecyclerView recyclerView;
    /**
     * Written by the background request in getBaoZhangList and read afterwards by the main-thread
     * callback and the click listener; null until the first successful load.
     */
    private BaoZhangListUpBean baoZhangListUpBean;
    private TextView tvCode;
    private TextView tvTime;
    /**
     * Replaced by a new adapter on each successful load rather than updated in place.
     */
    Loaddapter loaddapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        disPlayProgress("请稍后...");
        // Both onShow overloads put the dispatch id under "id"; the bean's own id for the one that
        // passes a dispatch bean.
        getBaoZhangList(getIntent().getIntExtra("id",0));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.reim_load;
    }
    @Override
    protected void onResume() {
        // The flag is set elsewhere, for example by BZ_ReimbursementQuestionActivity after a
        // successful submit, so returning from that screen reloads the routes.
        if (AppContext.needRefresh) {
            disPlayProgress("请稍后...");
            getBaoZhangList(getIntent().getIntExtra("id",0));
        }
        super.onResume();
    }
    /**
     * Reads the id straight from the bean, so the bean must be non-null.
     */
    public static void onShow(Context context, BaozhangListBean.DispatchWorksBean dispatchWorksBean) {
        Intent intent = new Intent(context, BZ_ReimbursementLoadListActivity.class);
        intent.putExtra("dispatchWorksBean", dispatchWorksBean);
        intent.putExtra("id", dispatchWorksBean.getId());
        context.startActivity(intent);
    }

    public static void onShow(Context context, int id) {
        Intent intent = new Intent(context, BZ_ReimbursementLoadListActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        initActionBarView("派工单列表");
        recyclerView = (RecyclerView) findViewById(R.id.reim_load_recyclers);
        tvCode = (TextView) findViewById(R.id.reim_load_code);
        tvTime = (TextView) findViewById(R.id.reim_load_time);
    }


    /**
     * Fetches the routes for one dispatch id and then rebuilds the list. Errors from a failed
     * status or a JSON problem go to onPostResultError on the main thread.
     */
    public void getBaoZhangList(final int id) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "GETLISTROUTE";
                JSONObject pare = new JSONObject();
                try {
                    // The id goes out as text, so 42 is sent as "42"; the type is always "proof".
                    pare.put("id", id+"");
                    pare.put("type", "proof");
                    String params = pare.toString();
                    // The stored user credentials are encoded with BaseTools.ToBaseString before
                    // they are posted.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // A status of "Y" means success. Otherwise the server's msg becomes the error;
                    // a missing msg throws JSONException, which the catch reports as "程序异常"
                    // instead.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        baoZhangListUpBean = BaoZhangListUpBean.getData(resData);
                        // Emits null on purpose: the parsed data reaches the callback through the
                        // baoZhangListUpBean field, not through the emitted item.
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e12) {
                    e12.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                loaddapter = new Loaddapter(baoZhangListUpBean.getRoutes());
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(loaddapter);
                tvCode.setText(baoZhangListUpBean.getCode());
                // Passes createDate straight to Date, so it is taken as milliseconds since the
                // epoch.
                tvTime.setText(Utils.formatDate(new Date(baoZhangListUpBean.getCreateDate())));
                loaddapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The position indexes the same routes list the adapter was built from.
                        // The route, the order code, the route's from and to places, the route id
                        // and the order id are all handed on.
                        BZ_ReimbursementLoadUpActivity.onShow(mContext, baoZhangListUpBean.getRoutes().get(position), baoZhangListUpBean.getCode(), baoZhangListUpBean.getRoutes().get(position).getRouteFrom(), baoZhangListUpBean.getRoutes().get(position).getRouteTo(), baoZhangListUpBean.getRoutes().get(position).getId(), baoZhangListUpBean.getId());
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);

            }
        });
    }


    class Loaddapter extends BaseQuickAdapter<BaoZhangListUpBean.RoutesBean, BaseViewHolder> {

        public Loaddapter(List<BaoZhangListUpBean.RoutesBean> data) {
            super(R.layout.bz_reim_up_location_items, data);
        }

        /**
         * Colours the status label red for "待上传" (pending upload) and blue for "已上传" (uploaded).
         * Any other label text keeps the view's current colour.
         */
        @Override
        protected void convert(BaseViewHolder helper, BaoZhangListUpBean.RoutesBean item) {
            helper.setText(R.id.bz_up_lac_start, item.getRouteFrom());
            helper.setText(R.id.bz_up_lac_end, item.getRouteTo());
            TextView textView = helper.getView(R.id.bz_up_lac_status);
            textView.setVisibility(View.VISIBLE);
            if ("待上传".equals(Utils.statuName(item.getStatus()))) {
                textView.setTextColor(getResources().getColor(R.color.red));
            } else if ("已上传".equals(Utils.statuName(item.getStatus()))) {
                textView.setTextColor(getResources().getColor(R.color.blue_pro));
            }
            textView.setText(Utils.statuName(item.getStatus()));
        }
    }
}
