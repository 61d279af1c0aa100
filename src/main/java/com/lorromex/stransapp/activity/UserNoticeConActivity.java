/*
 * Shows one notice, with its content and time taken from the intent extras that onShow puts there.
 * It then posts the "noticedetail" command with that notice's id on a background thread. The reply
 * is checked only for its "status" value, and each outcome is just logged by mHandler. The text on
 * screen comes from the intent, not from the reply.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNoticeConActivity extends BaseActivityManager {

	/**
	 * 标识
	 */
	private final static String TAG = "UserNoticeConActivity";
	/**
	 * 页面元素
	 */
	public TextView con;
	public TextView time;
	private String noticeId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseTools.getUserInfo(mContext);
		initView();
		// Must run before loadMsgCon, because it fills noticeId from the "msgId" extra.
		getViewData();
		loadMsgCon();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.user_notice_con_activity;
	}

	@Override
	public void initView() {
		initActionBarView("通知详情"); 
		con = (TextView) findViewById(R.id.notice_con);
		time = (TextView) findViewById(R.id.notice_con_time);
	}

	/**
	 * 显示
	 */
	public static void onShow(Context context, String con, String time, String msgID) {
		Intent intent = new Intent(context, UserNoticeConActivity.class);
		intent.putExtra("con", con);
		intent.putExtra("time", time);
		intent.putExtra("msgId", msgID);
		context.startActivity(intent);
	}
	
	/**
	 * 显示通知内容
	 */
	public void getViewData() {
		String conString = getIntent().getStringExtra("con");
		String timeString = getIntent().getStringExtra("time");
		noticeId = getIntent().getStringExtra("msgId");
		
		con.setText(conString);
		time.setText(timeString);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 加载数据通知信息
	 */
	public void loadMsgCon() {
		// Without a network nothing is sent and nothing is logged. With a network, a null or empty
		// id sends code 5 instead of a request.
		if (isNetworkConnected(this)) {
			if (noticeId != null && !noticeId.equals("")) {
				loadNoticeMsg(noticeId);
			}else {
				sendMsg(5);
			}
		}
	}
	
	/**
	 * 获取消息
	 */
	public void loadNoticeMsg(final String noticeId) {

		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {

				String Cmd = "noticedetail";
				JSONObject son = new JSONObject();
				String names = BaseTools.ToBaseString(UserProfile.did);
				String pwds = BaseTools.ToBaseString(UserProfile.dpw);
				
				// noticeId is captured from the parameter, not the field. The request body becomes
				// {"noticeId": id}.
				try {
					son.put("noticeId", noticeId); // 消息编号
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				String params = son.toString();
				
				String strings = HttpDatas.post(names,pwds,Cmd,params,mContext);
				
				// A null reply maps to code 1. Status "Y" maps to code 2, and any other status to
				// code 3.
				if (strings == null) {
					sendMsg(1);
				} else {//以下是客户端的数据接收部分
					Log.i(TAG, strings);
	
					// A reply that cannot be parsed, or has no "status" key, only prints a stack
					// trace; no code is sent.
					try {
						JSONObject jb = new JSONObject(strings);
						String statusString = jb.getString("status");
						
						if (statusString.equals("Y")) {
							sendMsg(2);
						} else {
							sendMsg(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		new Thread(mThread).start();
	}
	
	public void sendMsg(int data) {
		Message msg = new Message();
		msg.what = data;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Runs on the thread that created the activity and only writes log lines; no view is changed
	 * for any code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i(TAG, "服务器没有响应！");
				break;
				
			case 2:
				Log.i(TAG, "加载成功");
				break;
				
			case 3:
				Log.i(TAG, "数据加载失败");
				break;
				
			case 4:
				Log.i(TAG, "系统异常");
			case 5:
				Log.i(TAG, "没有网络");
				break;
			}
		}
	};
	
}
