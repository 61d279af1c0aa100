/*
 * Shows a signature screen for vehicle hand-over or collection, chosen by the boolean extra
 * "lspShouche" that onShow puts in the launch intent along with "taskId" and "vins". In collection
 * mode it first fetches a list with the "MASSLOSSLIST" command on an RxJava io thread and binds it
 * to the RecyclerView on the main thread; in hand-over mode the list is hidden. Tapping the
 * signature image opens SignDialogActivity, and the string it returns is kept in sSignString and
 * previewed as a bitmap. Commit needs that string, posts it with the "SIGNCOLLECTCAR" command,
 * then sets a mode-specific result and finishes.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.SignInfoBean;
import com.lorromex.stransapp.adapter.QualitySignListAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Log;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/****
 * 交车,收车签字页面
 * **/

public class QualitySignActivity extends BaseActivityManager implements View.OnClickListener {
    private ActionBarView title;
    private RecyclerView rvList;
    private ImageView ivSign;
    private TextView tvRemarkLength;
    private Button btnCommit;
    /**
     * Signature string returned by the sign dialog; it stays null until one arrives, blocks commit
     * while empty, and is sent unchanged as the "photo" field.
     */
    String sSignString;
    /**
     * Replaced wholesale by getCarList on the io thread; the adapter is only built from it
     * afterwards, on the main thread.
     */
    private List<SignInfoBean> data = new ArrayList<>();
    private QualitySignListAdapter adapter;
    private LinearLayoutManager layoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        title = findViewById(R.id.title);
        rvList = findViewById(R.id.rv_list);
        ivSign = findViewById(R.id.iv_sign);
        tvRemarkLength = findViewById(R.id.tv_remark_length);
        btnCommit = findViewById(R.id.btn_commit);
        btnCommit.setOnClickListener(this);
        ivSign.setOnClickListener(this);
        // A missing extra reads as false, so a launch without the flag gives hand-over mode with
        // the list hidden.
        boolean lspShouche = getIntent().getBooleanExtra("lspShouche", false);
        if (lspShouche) {
            initActionBarView("收车签字确认");
            getCarList();
        } else {
            initActionBarView("交车签字确认");
            rvList.setVisibility(View.GONE);
        }
    }

    /**
     * Starts this screen with request code 1003; confrim later returns RESULT_OK (-1) in
     * collection mode and 1 in hand-over mode, so the caller can tell the two apart.
     */
    public static void onShow(Activity context, String taskId, String vins, boolean lspShouche) {
        Intent intent = new Intent(context, QualitySignActivity.class);
        intent.putExtra("taskId", taskId);
        intent.putExtra("vins", vins);
        intent.putExtra("lspShouche", lspShouche);
        context.startActivityForResult(intent, 1003);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Null and empty are both rejected, so commit only proceeds after a signature has
                // come back from the dialog.
                if (sSignString == null || TextUtils.isEmpty(sSignString)) {
                    Toast.makeText(mContext, "请填写签名", Toast.LENGTH_SHORT).show();
                    return;
                }
                confrim(sSignString);
                break;
            case R.id.iv_sign:
                SignDialogActivity.onShow(this);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_quality_sign;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with request code 2 and result code 10 is taken as a signature; any other
        // pair leaves sSignString and the preview unchanged.
        if (requestCode == 2 && resultCode == 10) {
            sSignString = data.getStringExtra("signString");
            // Decoded only for display; the string itself, not the bitmap, is what confrim sends.
            Bitmap bitmap = Utils.stringtoBitmap(sSignString);
            ivSign.setImageBitmap(bitmap);
        }
    }


    /**
     * Runs the network call on Schedulers.io() and the callbacks on the main thread; the progress
     * dialog shown first is dismissed in both the success and the error callback.
     */
    public void getCarList() {
        disPlayProgress("请稍后...");
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        try {
                            String Cmd = "MASSLOSSLIST";
                            String params;
                            JSONObject pare = new JSONObject();
                            pare.put("taskId", getIntent().getStringExtra("taskId"));
                            pare.put("vins", getIntent().getStringExtra("vins"));
                            params = pare.toString();
                            // Credentials are read from UserProfile and encoded with
                            // BaseTools.ToBaseString on every request, alongside the command name
                            // and JSON params.
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas
                                    .post(names, pwds, Cmd, params, mContext);
                            Log.e("TAG", strings);
                            JSONObject obj = new JSONObject(strings);
                            // Success is a "status" of exactly "Y"; any other value turns the
                            // response's "msg" into the error passed to onPostResultError.
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                String resData = BaseTools.getJSONStringSafe(obj, "resData");
                                // Written here on the io thread and read by the main-thread onNext
                                // callback, which runs only after this emission.
                                data = SignInfoBean.getData(resData);
                                subscriber.onNext(null);
                            } else {
                                // If "msg" is absent, getString throws a JSONException, which the
                                // catch below turns into the generic error instead.
                                subscriber.onError(new Exception(obj.getString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The parser's own message is dropped; the error callback only ever
                            // sees this fixed text for JSON failures.
                            subscriber.onError(new JSONException("程序异常"));

                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The layout manager and adapter are created only on success, so after an
                        // error the list shows no rows.
                        dismissDialog();
                        layoutManager = new LinearLayoutManager(QualitySignActivity.this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        adapter = new QualitySignListAdapter(data);
                        rvList.setLayoutManager(layoutManager);
                        rvList.setAdapter(adapter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Same request pattern as getCarList, with the signature as an extra field; pic is the string
     * held in sSignString.
     */
    public void confrim(final String pic) {
        disPlayProgress("请稍后...");
        Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        try {
                            String Cmd = "SIGNCOLLECTCAR";
                            String params;
                            JSONObject pare = new JSONObject();
                            pare.put("taskId", getIntent().getStringExtra("taskId"));
                            pare.put("vins", getIntent().getStringExtra("vins"));
                            boolean lspShouche = getIntent().getBooleanExtra("lspShouche", false);
                            // The mode flag is read again from the intent: "CE" for collection and
                            // "DT" for hand-over, e.g. a launch with lspShouche true sends type
                            // "CE".
                            if (lspShouche) {
                                pare.put("type", "CE");
                            } else {
                                pare.put("type", "DT");
                            }
                            pare.put("photo", pic);
                            params = pare.toString();
                            String names = BaseTools.ToBaseString(UserProfile.did);
                            String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                            String strings = HttpDatas
                                    .post(names, pwds, Cmd, params, mContext);
                            Log.e("TAG", strings);
                            JSONObject obj = new JSONObject(strings);
                            if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                                // Nothing from the response body is used on success; the emission
                                // only triggers the main-thread result handling.
                                subscriber.onNext(null);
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
                        Intent intent = new Intent();
                        // The result code depends on the mode: RESULT_OK for collection and 1 for
                        // hand-over, with an empty intent in both cases.
                        boolean lspShouche = getIntent().getBooleanExtra("lspShouche", false);
                        if (lspShouche) {
                            Toast.makeText(mContext, "收车签字确认成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK, intent);
                        } else {
                            Toast.makeText(mContext, "交车签字确认成功", Toast.LENGTH_SHORT).show();
                            setResult(1, intent);
                        }
                        // Closing here hands the chosen result back to the activity that called
                        // onShow; on error the screen stays open so the user can retry.
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        // Error display is left to onPostResultError from BaseActivityManager, and
                        // sSignString is kept for a second attempt.
                        onPostResultError(throwable);
                    }
                });
    }

}
