/*
 * Shows a page in a WebView with JavaScript enabled. Its URL is built from BuildConfig.WEB_HOST,
 * "/transAppPc" and the "address" extra passed through onShow.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;

public class SecretActivity extends BaseActivityManager {
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.secret_sc;
    }
    @Override
    public void initView() {
        initActionBarView("用户授权协议", true);
        webView = (WebView) findViewById(R.id.secret_webview);
        WebSettings wSettings = webView.getSettings();
        wSettings.setJavaScriptEnabled(true); // 设置为可以使用js
        if (getIntent().getStringExtra("address") != null&&getIntent().getStringExtra("address").length()>0){
            String ss ="http://" + BuildConfig.WEB_HOST + "/transAppPc"+getIntent().getStringExtra("address");
            webView.loadUrl(ss);
        }
    }
    public static void onShow(Context context,String address) {
        Intent intent = new Intent(context, SecretActivity.class);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }
}
