/*
 * Sends the REIMBURSEMENTCONFIRM command as soon as the screen opens and reports the server's
 * answer. The request is built and posted inside an RxJava Observable that runs on the IO
 * scheduler, and results are delivered on the Android main thread. On status "Y" the resData
 * string is shown as a toast and the screen closes. Server-side failures and JSON errors both go
 * to onPostResultError.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BZ_ReimbersementUpdataActivity extends BaseActivityManager {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        disPlayProgress("请稍后...");
        // Always called with an empty code here, so the request body is {"code":""}.
        getUpdataList("");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bz_reim_updata;
    }

    @Override
    public void initView() {
        initActionBarView("凭证修改");
    }


    public static void onShow(Context context) {
        Intent intent = new Intent(context, BZ_ReimbersementUpdataActivity.class);
        context.startActivity(intent);
    }


    public void getUpdataList(final String code) {
        // The work runs when subscribe is called below. subscribeOn keeps the network call off the
        // main thread, and observeOn brings both callbacks back to it for UI work.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String Cmd = "REIMBURSEMENTCONFIRM";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("code", code);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // The status is read with getJSONStringSafe, while the error text below uses
                    // getString. A reply without "msg" therefore throws JSONException and ends in
                    // the catch.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        subscriber.onNext(resData);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON problem, whether building the body or parsing the reply, is
                    // reported with the fixed message "程序异常" instead of the parser's text.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The toast shows the raw resData text. finish() then closes the screen,
                        // so this screen has a single request-and-close life.
                        dismissDialog();
                        (Toast.makeText(mContext, o.toString(), Toast.LENGTH_SHORT)).show();
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                       // Errors are passed on without any local handling. What the user sees
                       // depends on onPostResultError.
                       onPostResultError(throwable);
                    }
                });
    }


}
