/*
 * Shows a page from the server in a WebView; onShow starts the screen as a plain activity, with no
 * extras and no result.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;

/**
 * The rules by which drivers earn points, as the server's page gives them.
 */
public class JobRuleActivity extends BaseActivityManager {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.job_rule;
    }

    @Override
    public void initView() {
        initActionBarView("积分规则");
        WebView webView = (WebView) findViewById(R.id.webviews);
        // The host comes from BuildConfig.WEB_HOST, so the build configuration decides which
        // server the page loads from, over http.
        webView.loadUrl("http://" + BuildConfig.WEB_HOST + "/transAppPc/android/rule.html");
    }

    public static void onShow(Context context) {
        context.startActivity(new Intent(context, JobRuleActivity.class));
    }
}
