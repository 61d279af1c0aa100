/*
 * Sends the user's feedback text to the server and reports the outcome. A button click checks that
 * the edit box has text, shows a progress dialog and calls FeedBack. FeedBack runs the request on
 * a new thread and reduces the reply to a message code. sendMsg passes that code to MHandler,
 * which closes the dialog and shows a toast on the main thread, closing the screen only on
 * success. mErroMsg carries the server's text from the worker thread to the handler.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class AdviceInfomationActivity extends BaseActivityManager {

    Button      mButton;
    EditText    meEditText;

    /**
     * Written on the worker thread just before code 6 is sent, so the handler always reads the
     * message stored for that reply.
     */
    String mErroMsg;

    private MHandler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initView wires the button, so a handler exists before any click can start
        // a request.
        handler = new MHandler(this);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.advice_infomation;
    }

    @Override
    public void initView() {
        initActionBarView("意见反馈");
        meEditText = (EditText) findViewById(R.id.adviceEdt);
        mButton = (Button) findViewById(R.id.adviceBtn);

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty box is refused; a lone space has length 1 and is sent as feedback.
                if(meEditText.getText().toString().length() > 0) {
                    disPlayProgress("请稍后...");
                    FeedBack(meEditText.getText().toString());
                }else{
                    Toast.makeText(mContext,"请填写您的建议",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a body of the form {"remark": reason} and posts it under the "feedback" command with
     * credentials from UserProfile. Reply mapping: null gives 3, status "Y" gives 4, any other
     * status gives 6, and unparsable JSON gives 1.
     */
    public void FeedBack(final String reason) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String Cmd = "feedback";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("remark",reason);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = pare.toString();

                String names = BaseTools.ToBaseString(UserProfile.did);
                String pwds = BaseTools.ToBaseString(UserProfile.dpw);

                // 网络访问，获取返回的字符串
                String strings = HttpDatas.post(names,pwds, Cmd, params, mContext);

                // A null reply from HttpDatas.post is reported as "no server response" (code 3),
                // not as a failure.
                if (strings == null) {
                    sendMsg(3);
                } else {
                    try {
                        JSONObject jb = new JSONObject(strings);
                        // getString throws if "status" or "msg" is missing, which sends the
                        // request to code 1 through the catch below.
                        if (jb.getString("status").equals("Y")) {
                            sendMsg(4);
                        } else {
                            mErroMsg = jb.getString("msg");
                            sendMsg(6);
                        }
                    } catch (JSONException e) {
                        sendMsg(1);
                    }
                }
            }
        });
        thread.start();
    }

    public static void onShow(Context con) {
        Intent intent = new Intent(con, AdviceInfomationActivity.class);
        con.startActivity(intent);
    }


    private void sendMsg(int number) {
        Message msg = new Message();
        msg.what = number;
        handler.sendMessage(msg);
    }

    /**
     * Holds the activity through a WeakReference, so pending messages do not keep it reachable.
     * Each of the four codes first dismisses the progress dialog.
     */
    class MHandler extends Handler {
        WeakReference<AdviceInfomationActivity> outerClass;
        MHandler(AdviceInfomationActivity activity) {
            outerClass = new WeakReference<AdviceInfomationActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            AdviceInfomationActivity theClass = outerClass.get();

            switch (msg.what) {
                case 1:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "反馈失败", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, "服务器无响应", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    theClass.dismissDialog();
                    Utils.Toast(mContext,"反馈成功");
                    // Only the success code closes the screen. Every error leaves the text in
                    // place so the user can try again.
                    theClass.finish();
                    break;
                case 6:
                    theClass.dismissDialog();
                    Toast.makeText(theClass, theClass.mErroMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
