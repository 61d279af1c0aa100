/*
 * Shows the release notes page for one version in a WebView. The address is built from the
 * build-time web host and the version name passed in the "vertion" extra by onShow.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;

public class VersionInformationActivity extends BaseActivityManager {

    String versioms;
    WebView mWebView ;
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
        initActionBarView("版本信息");
        mWebView = (WebView) findViewById(R.id.webviews);
        // The extra must be read before the URL is built; if it is absent, string concatenation
        // puts "null" into the path.
        getIntentdata();
        // JavaScript is enabled before loadUrl so that scripts on the loaded page can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        String url = "http://" + BuildConfig.WEB_HOST + "/transAppPc/android/"+versioms+"/version.html";
        mWebView.loadUrl(url);
    }

    public static void onShow(Context con,String versions){
        Intent intent = new Intent(con,VersionInformationActivity.class);
        intent.putExtra("vertion",versions);
        con.startActivity(intent);
    }

    public void getIntentdata(){
        versioms = getIntent().getStringExtra("vertion");
    }
}
