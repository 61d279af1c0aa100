/*
 * Lets a user set a new password that must meet a list of rules, without logging in. onShow passes
 * a username and a list of WordPlan rules; getIntentData shows every rule in the unmet style as
 * HTML. Each change to the password field re-checks the rules through StringUtils.passWordCompar
 * and recounts matchCount. When all rules pass, the rule panel is swapped for the strong-password
 * panel. The confirm button requires every rule met and two equal, non-empty entries, then calls
 * toUpdataPwd. toUpdataPwd posts "notloginupdatepwd" in the background and closes the screen on
 * success.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.StringUtils;
import com.lorromex.stransapp.utils.Utils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PassWordPlanActtivity extends BaseActivityManager implements View.OnClickListener {
    EditText mEtPassWord;
    EditText mEtComfarmPass;
    LinearLayout mPlanLayout;
    LinearLayout mStrongLayout;
    Button mComfirmBtn;
    String username;
    TextView mCodeRuler;
    /**
     * Rules read from the intent; the confirm check compares matchCount against its size.
     */
    List<WordPlan> mList;
    /**
     * Number of rules met by the current password text; recomputed on every edit of the first
     * field only.
     */
    int matchCount = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getIntentData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.password_plan;
    }

    @Override
    public void initView() {
        initActionBarView("密码策略");
        mEtPassWord = (EditText) findViewById(R.id.userpwd_plan);
        mEtPassWord.addTextChangedListener(mTextWatcher);
        mEtComfarmPass = (EditText) findViewById(R.id.com_userpwd_plan);
        mComfirmBtn = (Button) findViewById(R.id.com_button);
        mComfirmBtn.setOnClickListener(this);
        mPlanLayout = (LinearLayout) findViewById(R.id.plan_layout);
        mStrongLayout = (LinearLayout) findViewById(R.id.strong_pwd_layout);
        mCodeRuler = (TextView) findViewById(R.id.code_ruler);
        // 默认显示密码策略
        mStrongLayout.setVisibility(View.GONE);
        mPlanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The list is cast to Serializable to travel as an extra, so the caller must pass a
     * Serializable list implementation or the cast throws.
     */
    public static void onShow(Context con, List<WordPlan> listword, String username) {
        Intent itnent = new Intent(con, PassWordPlanActtivity.class);
        itnent.putExtra("username", username);
        itnent.putExtra("lists", (Serializable)listword );
        con.startActivity(itnent);
    }

    /**
     * 读取传入的用户名和密码策略
     */
    public void getIntentData() {
        username = getIntent().getStringExtra("username");
        Serializable serializableExtra = getIntent().getSerializableExtra("lists");
        // 默认显示密码策略
        mStrongLayout.setVisibility(View.GONE);
        mPlanLayout.setVisibility(View.VISIBLE);
        // Unchecked cast; it relies on onShow having stored a List<WordPlan> under "lists".
        mList = (List<WordPlan>) serializableExtra;
        StringBuilder stringBuffer = new StringBuilder();
        // Before any typing, each rule is rendered with getColor(..., false), the unmet style, and
        // the HTML pieces are joined in order.
        for (WordPlan wp : mList) {
            stringBuffer.append(StringUtils.getColor(wp.getDisplay(), false));
        }
        mCodeRuler.setText(Html.fromHtml(stringBuffer.toString()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.com_button) {
            // Example: with 3 rules and 2 met, matchCount is 2, so a toast is shown and no request
            // is sent.
            if (matchCount != mList.size()) {
                Utils.Toast(mContext, "密码不符合规则");
                return;
            }
            String pwd = mEtPassWord.getText().toString();
            String compwd = mEtComfarmPass.getText().toString();
            // An empty password is rejected before the two entries are compared.
            if (pwd.length()>0) {
                if (pwd.equals(compwd)) {
                    disPlayProgress("请稍后...");
                    // compwd is sent; the check above has just shown it equals pwd.
                    toUpdataPwd(username, compwd);
                } else {
                    Utils.Toast(mContext, "密码和确认密码不一致");
                }
            } else {
                Utils.Toast(mContext, "请填写要修改的密码");
            }
        }

    }
    /**
     * 匹配监听
     **/
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reset first, so the count reflects only the current text and not earlier edits.
            matchCount = 0;
            // Returns the rules with isRef set for each one the text meets; a null result leaves
            // matchCount at 0 and the HTML empty.
            List<WordPlan> wordPlans = StringUtils.passWordCompar(s.toString(), mList);
            StringBuilder stringBuffer = new StringBuilder();
            if (wordPlans != null) {
                for (WordPlan wordPlan : wordPlans) {
                    if (wordPlan.isRef()) {
                        matchCount++;
                        stringBuffer.append(StringUtils.getColor(wordPlan.getDisplay(), true));
                    } else {
                        stringBuffer.append(StringUtils.getColor(wordPlan.getDisplay(), false));
                    }
                }
            }
            // When every rule passes, the ruler text is not updated in this branch, because the
            // panel that shows it is hidden.
            if (wordPlans != null && matchCount == wordPlans.size()) {
                mStrongLayout.setVisibility(View.VISIBLE);
                mPlanLayout.setVisibility(View.GONE);
            } else {
                mStrongLayout.setVisibility(View.GONE);
                mPlanLayout.setVisibility(View.VISIBLE);
                mCodeRuler.setText(Html.fromHtml(stringBuffer.toString()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Sends {"loginName", "newPwd"} with both credential arguments set to ToBaseString("null"),
     * since the user is not logged in. A "Y" status emits a single null item; any other status
     * reports an error carrying the server's "msg".
     */
    public void toUpdataPwd(final String username, final String pwd) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "notloginupdatepwd";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("loginName", username);
                    pare.put("newPwd", pwd);
                    String params = pare.toString();
                    String nm=BaseTools.ToBaseString("null");
                    String strings = HttpDatas.post(nm, nm, command, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        subscriber.onNext(null);
                    }else {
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
                dismissDialog();
                Utils.Toast(mContext, "密码修改成功");
                // finish() closes the screen once the change succeeds.
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                // Shows either the server's "msg" or "程序异常" after a JSON failure; the screen stays
                // open so the user can try again.
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
