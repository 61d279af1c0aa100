/*
 * Shows a dealer's evaluation of a delivery, looked up by the task number and VIN passed in the
 * intent. onCreate finds the views, shows a progress dialog, then getMessge posts the
 * "DEALERASSESS" command on an IO thread. The background step parses the reply into the shared
 * evaluationStoreBean field, and the main-thread callback then fills the dealer name, VINs, tag
 * text and a read-only star rating. If there is no positive-delivery data or the request fails, a
 * no-data text is shown instead of the content layout.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.EvaluationStoreBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.RatingBar;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EvaluationStoreActivity extends BaseActivityManager {
    private TextView tv_StoreName, tv_StoreVin, tv_storeEvaluation, tv_fatic, tv_hasDataLay;
    private RatingBar rb_RatingBar;
    /**
     * Written on the IO thread before onNext and read in the main-thread callback; it stays null
     * if the request fails before parsing.
     */
    private EvaluationStoreBean evaluationStoreBean;
    private LinearLayout ll_hasDataLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The views must exist before getMessge, since both of its callbacks use them; both
        // callbacks close this dialog.
        disPlayProgress("请稍后...");
        getMessge();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.evaluotioan_store;
    }

    @Override
    public void initView() {
        initActionBarView("经销商评价");
        tv_StoreName = (TextView) findViewById(R.id.store_name);
        tv_StoreVin = (TextView) findViewById(R.id.store_vins);
        // Shows the VIN from the intent at once; a successful reply replaces it with the server's
        // VIN text.
        tv_StoreVin.setText(getIntent().getStringExtra("vin"));
        tv_storeEvaluation = (TextView) findViewById(R.id.store_evaluation);
        tv_fatic = (TextView) findViewById(R.id.store_sanfic);
        rb_RatingBar = (RatingBar) findViewById(R.id.store_stars);
        ll_hasDataLay = (LinearLayout) findViewById(R.id.ll_hasdata_layout);
        tv_hasDataLay = (TextView) findViewById(R.id.tv_nodata_text);
    }

    /**
     * Starts with plain startActivity and expects no result; getMessge reads both extras again as
     * request fields.
     */
    public static void onShow(Context context, String taskno, String vin) {
        Intent it = new Intent(context, EvaluationStoreActivity.class);
        it.putExtra("taskno", taskno);
        it.putExtra("vin", vin);
        context.startActivity(it);
    }

    public void getMessge() {
        Observable
                .create(new Observable.OnSubscribe<Object>() {

                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        String Cmd = "DEALERASSESS";
                        JSONObject pare = new JSONObject();
                        try {
                            pare.put("taskNo", getIntent().getStringExtra("taskno"));
                            pare.put("vin", getIntent().getStringExtra("vin"));
                            String params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas.post(names, pwds,
                                    Cmd, params, mContext);
                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                // The "resData" payload is parsed by EvaluationStoreBean.getData
                                // into the shared field.
                                String result = getJSONStringSafe(obj, "resData");
                                evaluationStoreBean = EvaluationStoreBean.getData(result);
                                subscriber.onNext(null);
                            } else {
                                // As in the submit request, a missing "msg" field throws
                                // JSONException and leads to the generic message.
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
                        // Content is shown only when the positive-delivery list is non-empty; with
                        // a null bean or an empty list the no-data text appears, even if other
                        // fields came back.
                        if (evaluationStoreBean != null && evaluationStoreBean.getPositiveDelivery() != null && evaluationStoreBean.getPositiveDelivery().size() > 0) {
                            String positiveDelivery = evaluationStoreBean.getPositiveDelivery().toString();
                            // Drops the first and last characters of the list's text, so "[x, y]"
                            // becomes "x, y".
                            String substring = positiveDelivery.substring(1, evaluationStoreBean.getPositiveDelivery().toString().length() - 1);
                            String o1 = evaluationStoreBean.getDealerToDriver().getFavourableOther();
                            String o2 = evaluationStoreBean.getDealerToDriver().getNegativeOther();
                            // The other positive and negative remarks are appended with no
                            // separator, and each null becomes "".
                            tv_storeEvaluation.setText(substring + (o1 == null ? "" : o1) + (o2 == null ? "" : o2));
                            tv_StoreName.setText(evaluationStoreBean.getDealerToDriver().getDealerName());
                            tv_StoreVin.setText(evaluationStoreBean.getDealerToDriver().getVins());
                            // Levels 1 to 5 set both the stars and the same labels that
                            // EvaluationActivity uses; any other level leaves the bar and label
                            // untouched.
                            switch (evaluationStoreBean.getDealerToDriver().getStarLevel()) {
                                case 1:
                                    rb_RatingBar.setStar(1.0f);
                                    tv_fatic.setText("忍无可忍");
                                    break;
                                case 2:
                                    rb_RatingBar.setStar(2.0f);
                                    tv_fatic.setText("不满意");
                                    break;
                                case 3:
                                    rb_RatingBar.setStar(3.0f);
                                    tv_fatic.setText("有待改进");
                                    break;
                                case 4:
                                    rb_RatingBar.setStar(4.0f);
                                    tv_fatic.setText("满意");
                                    break;
                                case 5:
                                    rb_RatingBar.setStar(5.0f);
                                    tv_fatic.setText("无可挑剔");
                                    break;

                            }
                            // Makes the bar display-only, so the viewer cannot change the shown
                            // rating.
                            rb_RatingBar.setClickable(false);
                            ll_hasDataLay.setVisibility(View.VISIBLE);
                            tv_hasDataLay.setVisibility(View.GONE);
                        } else {
                            ll_hasDataLay.setVisibility(View.GONE);
                            tv_hasDataLay.setVisibility(View.VISIBLE);
                        }
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        ll_hasDataLay.setVisibility(View.GONE);
                        tv_hasDataLay.setVisibility(View.VISIBLE);
                        dismissDialog();

                    }
                });
    }
}
