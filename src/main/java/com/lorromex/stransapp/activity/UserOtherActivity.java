/*
 * Settings screen whose three rows open the version, feedback and GPS location screens, routed by
 * view id in onClick. It also labels the screen with the version code from ApkVersionTool. Each
 * time the screen is created, onCreate calls deletePont(59) on a new OperateSQLite.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.ApkVersionTool;

/**
 * 个人中心--其他
 * 
 */
public class UserOtherActivity extends BaseActivityManager implements
		View.OnClickListener {


	private RelativeLayout mVersionInfo; //版本信息

	private RelativeLayout mGpsLoc;

	private RelativeLayout mAdviceInfo; //意见反馈
	TextView mCodeVerstion;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs first, so the rows and their click listener are set before the database
		// call.
		initView();
		OperateSQLite sqLite = new OperateSQLite(mContext);
		sqLite.deletePont(59);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_other_activity;
	}

	@Override
	public void initView() {
		
		initActionBarView("设置"); 

		mVersionInfo = (RelativeLayout) findViewById(R.id.versionifo);
		mAdviceInfo= (RelativeLayout) findViewById(R.id.adviceinfo);
		mGpsLoc= (RelativeLayout) findViewById(R.id.gps_loc);
		// The activity itself is the listener for all three rows, and onClick tells them apart by
		// id.
		mAdviceInfo.setOnClickListener(this);
		mVersionInfo.setOnClickListener(this);
		mGpsLoc.setOnClickListener(this);
		
		mCodeVerstion= (TextView) findViewById(R.id.theonetherna);
		
		// The label is the fixed prefix followed directly by the version code string, with no
		// separator.
		String currVerCode = ApkVersionTool.getVerCodes(mContext);
		mCodeVerstion.setText("远航司机管家V"+currVerCode);
	}

	/**
	 * 显示 
	 */
	public static void onShow(Context con) {
		Intent intent = new Intent(con, UserOtherActivity.class);
		con.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Each target screen is started with mContext. A click on any other view is ignored.
		switch (v.getId()) {
		case R.id.versionifo:
			VersionActivity.onShow(mContext);
			break;
		case R.id.adviceinfo:
			AdviceInfomationActivity.onShow(mContext);
			break;
		case R.id.gps_loc:
			LocGpsActivity.onShow(mContext);
			break;
		default:
			break;
		}
	}

}
