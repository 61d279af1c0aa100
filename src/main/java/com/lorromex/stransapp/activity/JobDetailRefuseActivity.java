/*
 * Opened through onShow, which packs the header texts, the ids and the mode into the Intent and
 * starts the screen for result with request code 10. onCreate reads the ids back, and initView
 * fills the header from the same extras. The submit button checks the input, shows progress and
 * calls send. send builds a JSON body and posts it on an io thread, then turns status "Y" into a
 * message on the main thread. Success closes the screen with result 100; a failure goes to
 * onPostResultError, and nothing here finishes the screen.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Refusing a task that waits for the driver: a reason (a remark for "其他") goes to the managers,
 * who decide on it; the task waits for their decision ("R"). In its accept mode the screen only
 * confirms taking the task. Returns 100 with "isresh" once the server took the request.
 */
public class JobDetailRefuseActivity extends BaseActivityManager {
    /**
     * Sent as "taskId" with either command.
     */
    private String mId;
    /**
     * Sent unchanged as "type" with either command.
     */
    private String mType;
    /**
     * Only used to build the success message of a refusal.
     */
    private String mTaskCode;
    /**
     * Set once in onCreate; it decides the title, whether the form shows, and which command submit
     * sends.
     */
    private boolean isAccept;
    private RadioGroup mReasons;
    /**
     * Free text, sent trimmed; it is required only when the "other" reason is checked.
     */
    private EditText mRemark;

    /**
     * The caller must handle onActivityResult for request code 10. pno, stat, acounts, beginloc
     * and endloc are only shown in the header, while id, type and taskCode go into the request.
     */
    public static void onShow(Activity con, String pno, String stat, String acounts, String beginloc, String endloc,
                              String id, String type, String taskCode, boolean isAccept) {
        Intent intent = new Intent(con, JobDetailRefuseActivity.class);
        intent.putExtra("pno", pno);
        intent.putExtra("stat", stat);
        intent.putExtra("acounts", acounts);
        intent.putExtra("beginloc", beginloc);
        intent.putExtra("endloc", endloc);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("taskCode", taskCode);
        intent.putExtra("isAccept", isAccept);
        con.startActivityForResult(intent, 10);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_detail_refuse;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mId = intent.getStringExtra("id");
        mType = intent.getStringExtra("type");
        mTaskCode = intent.getStringExtra("taskCode");
        // Defaults to false, so a caller that leaves out the extra gets the refusal form.
        isAccept = intent.getBooleanExtra("isAccept", false);
        // initView has to run after the extras are read, because it branches on isAccept.
        initView();
    }

    @Override
    public void initView() {
        initActionBarView(isAccept ? "确认接单" : "拒绝任务");
        View header = findViewById(R.id.public_heand);
        ((TextView) header.findViewById(R.id.dtaskcode)).setText(getIntent().getStringExtra("pno"));
        ((Button) header.findViewById(R.id.dtypebtns)).setText(getIntent().getStringExtra("stat"));
        ((TextView) header.findViewById(R.id.dcaracount)).setText(getIntent().getStringExtra("acounts"));
        ((TextView) header.findViewById(R.id.dbeginloc)).setText(getIntent().getStringExtra("beginloc"));
        ((TextView) header.findViewById(R.id.dendloc)).setText(getIntent().getStringExtra("endloc"));
        mReasons = (RadioGroup) findViewById(R.id.refuse_reasons);
        mRemark = (EditText) findViewById(R.id.refuse_remark);
        Button submit = (Button) findViewById(R.id.refuse_submit);
        if (isAccept) {
            // In accept mode the reasons and remark are hidden; mReasons and mRemark are still
            // looked up but never read.
            findViewById(R.id.refuse_form).setVisibility(View.GONE);
            submit.setText("确认接单");
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a second tap that comes too soon, so one press does not post the request
                // twice.
                if (Utils.isFastDoubleClick()) {
                    return;
                }
                if (isAccept) {
                    disPlayProgress("正在提交...");
                    // The null reason is what makes send build the acceptance body and the
                    // acceptance message.
                    send("accepttaskbyinfo2", null, null);
                    return;
                }
                // With nothing checked, getCheckedRadioButtonId gives -1 and findViewById then
                // yields null, which the next check catches.
                RadioButton checked = (RadioButton) findViewById(mReasons.getCheckedRadioButtonId());
                String remark = mRemark.getText().toString().trim();
                if (checked == null) {
                    Toast.makeText(mContext, "请选择拒绝原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: "other" with a remark of "   " trims to length 0 and is rejected; any
                // other reason may go with an empty remark.
                if (checked.getId() == R.id.refuse_reason_other && remark.length() == 0) {
                    Toast.makeText(mContext, "请填写拒绝原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                disPlayProgress("正在提交...");
                // The radio button's own label is sent as the reason, so changing a label changes
                // what the server receives.
                send("refusetask", checked.getText().toString(), remark);
            }
        });
    }

    /** Sends the refusal (reason, remark) or the acceptance, and returns to the task on success. */
    private void send(final String command, final String reason, final String remark) {
        // The body is built and posted inside the subscription, so with
        // subscribeOn(Schedulers.io()) the network call stays off the UI thread.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", mId);
                    pare.put("type", mType);
                    // The reason decides the body: a refusal carries reason and remark, while an
                    // acceptance carries "lontude" and "lattude" as empty strings.
                    if (reason != null) {
                        pare.put("reason", reason);
                        pare.put("remark", remark);
                    } else {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    }
                    // The stored credentials pass through BaseTools.ToBaseString before posting;
                    // command names the server action.
                    String result = HttpDatas.post(BaseTools.ToBaseString(UserProfile.did), BaseTools.ToBaseString(UserProfile.dpw),
                            command, pare.toString(), mContext);
                    JSONObject obj = new JSONObject(result);
                    // Only status "Y" counts as success; any other status turns the server's "msg"
                    // into the error.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(reason != null ? ChString.WeitingRefuse(mTaskCode) : "接单成功");
                    } else {
                        // If "msg" is absent, getString throws JSONException and the catch below
                        // reports the generic text instead.
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    subscriber.onError(new Exception("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String msg) {
                // observeOn puts this callback on the main thread, where the dialog, the toast and
                // finish may be touched.
                dismissDialog();
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                Intent data = new Intent();
                // Result code 100 and "isresh" are all this screen hands back; on failure no
                // result is set.
                data.putExtra("isresh", true);
                setResult(100, data);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Gets an exception whose message is either the server's msg or the generic text.
                onPostResultError(throwable);
            }
        });
    }
}
