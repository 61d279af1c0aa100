/*
 * Shows the signed-in user's list of notices. loadNoticeMsg checks the network, shows a progress
 * dialog and calls loadNotices. loadNotices runs on a background thread: it posts the "noticelist"
 * command with the credentials passed through BaseTools.ToBaseString, and parses the reply into a
 * new mArrayList. It reports the outcome by sending a code through sendMsg to mHandler, which on
 * code 2 calls initData to bind the adapter on the main thread. Tapping a row opens
 * UserNoticeConActivity, stores the row in msgItem and lowers the stored unread count. The next
 * onResume then refetches the list, and the adapter draws the msgItem row as read.
 */
package com.lorromex.stransapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserMsgBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppManager;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.MyDialogWindrow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserNoticeActivity extends BaseActivityManager {

	/**
	 * 标识
	 */
	private final static String TAG = "UserNoticeActivity";
	Context context;
	/**
	 * 页面元素
	 */
	public ListView userNoticeList;
	/**
	 * 适配器、内容集合
	 */
	public ArrayList<UserMsgBean> mArrayList = null;
	UserNoticeAdapter userNoticeAdapter;
	/**
	 * Position of the last tapped row, or -1 while nothing has been tapped; read by onResume and
	 * by the adapter.
	 */
	int msgItem = -1;
	boolean isSure = true;
	String type; // 标识

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before loadNoticeMsg, whose request reads UserProfile.did and UserProfile.dpw.
		BaseTools.getUserInfo(mContext);
		initView();
		loadNoticeMsg();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.user_notice_activity;
	}

	@Override
	public void initView() {
		initActionBarView("用户通知"); 
		userNoticeList = (ListView) findViewById(R.id.user_notice_list);
	}

	/**
	 * 显示
	 */
	public static void onShow(Context con) {
		Intent intent = new Intent(con, UserNoticeActivity.class);
		con.startActivity(intent);
	}
	
	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK )){
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	// 异地登陆 提示框 
	public void myDialogShow(String msg, String title) {
		
		MyDialogWindrow.Builder builder = new MyDialogWindrow.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		
		// Both buttons act the same way: dismiss, overwrite the stored user info with empty
		// strings and 2, open LoginActivity, then call AppManager's finishAllActivity.
		builder.setPositiveButton("重新登录",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				BaseTools.setUserInfo("", "", 2, "", UserNoticeActivity.this);
				LoginActivity.onShow(UserNoticeActivity.this, "");
				AppManager.getAppManager().finishAllActivity();	
			}
		});
		
		builder.setNegativeButton(true,"确定",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				BaseTools.setUserInfo("", "", 2, "", UserNoticeActivity.this);
				LoginActivity.onShow(UserNoticeActivity.this, "");
				AppManager.getAppManager().finishAllActivity();	
			}
		});
		
		builder.create().show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// msgItem only leaves -1 after a row tap, so this refetch happens only when returning from
		// a detail screen. When code 2 arrives, initData installs a fresh adapter for the new
		// list.
		if (msgItem > -1) {
			loadNotices();
			userNoticeAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 加载数据
	 */
	public void initData() {

		// An empty or null list binds no adapter and only shows a toast, so an earlier adapter and
		// click listener stay in place.
		if (mArrayList != null && mArrayList.size() > 0) {
			userNoticeAdapter = new UserNoticeAdapter(getApplicationContext(),
					mArrayList);
			userNoticeList.setAdapter(userNoticeAdapter);
			userNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					isSure = false;
					// Argument order must match UserNoticeConActivity.onShow: content, the already
					// formatted time, then the notice id.
					UserNoticeConActivity.onShow(UserNoticeActivity.this,
							mArrayList.get(position).getNoCon(), mArrayList
									.get(position).getMsgCreTime(), mArrayList
									.get(position).getMsgId());
					msgItem = position;
					System.out.println("输出position" + position);
					// 判断是否阅读过
					if (mArrayList.get(position).getMsgNoticeIsRead().equals(
							"[]")) {
						int num = BaseTools.getUnreadMas(UserNoticeActivity.this);
						BaseTools.setUnreadMsg(UserNoticeActivity.this, num - 1);
					}
				}

			});
		} else {
			Toast.makeText(this, "没有数据",Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * 加载网络通知消息
	 */
	public void loadNoticeMsg() {
		// With no network no dialog is shown, and code 5 only shows a toast.
		if (isNetworkConnected(this)) {
			disPlayProgress("正在加载数据...");
			loadNotices();
		} else {
			sendMsg(5);
		}
		
	}

	/**
	 * 获取通知列表
	 */
	public void loadNotices() {

		// nThread is used only as a Runnable: its run() executes on the new Thread started below.
		Thread nThread = new Thread(new Runnable() {
			@Override
			public void run() {

				String Cmd = "noticelist";
				JSONObject son = new JSONObject();
				String params = son.toString();
				String names = BaseTools.ToBaseString(UserProfile.did);
				String pwds = BaseTools.ToBaseString(UserProfile.dpw);
				
				// A null reply means the server gave no response and maps to code 1.
				String strings = HttpDatas.post(names,pwds,Cmd,params,mContext);
				
				if (strings == null) {
					sendMsg(1);
				} else {//以下是客户端的数据接收部分
					Log.i(TAG, strings);
					try {
						
						JSONObject jb = new JSONObject(strings);
						
						// getString throws JSONException when the key is missing, which the catch
						// below turns into code 3.
						String statusString = jb.getString("status");
						
						if (statusString != null && statusString.equals("Y")) {
							String msgDataString = jb.getString("resData");
							
							JSONArray jsonArray = new JSONArray(msgDataString);
							// The list is replaced rather than cleared, so an adapter built
							// earlier keeps the old list object.
							mArrayList = new ArrayList<UserMsgBean>();
							for(int i = 0; i < jsonArray.length(); i++) {
								
								JSONObject jObject = jsonArray.getJSONObject(i);
							    String msgId = jObject.getString("ID"); // 消息ID
							    String msgTitle = jObject.getString("TITLE"); // 消息标题
							    String msgContext = jObject.getString("CONTENT"); // 消息内容
							    String msgCreateTime = jObject.getString("CREATE_TIME"); // 创建时间
							    String msgNoticeRead = jObject.getString("noticeReader"); // 阅读状态
							    
							    String msgTime = "";
							    
							    // CREATE_TIME is read as epoch milliseconds and formatted in the
							    // device's time zone. For example "1000" becomes 1970-01-01
							    // 00:00:01 when the zone is UTC. An empty value leaves the time as
							    // "".
							    if (msgCreateTime != null && !msgCreateTime.equals("")) {
							    	
							    	long l=Long.parseLong(msgCreateTime);  
							        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							    	msgTime=simpleDateFormat.format(new Date(l));
								}
							    
							    // Constructor order: content, id, title, an empty fourth field,
							    // formatted time, raw reader status.
							    UserMsgBean userMsgBean = new UserMsgBean(msgContext,msgId,msgTitle,"",msgTime,msgNoticeRead);
							    mArrayList.add(userMsgBean);
							}							
							sendMsg(2);
						} else {
							sendMsg(3); // 加载失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendMsg(3); // 加载失败
					}
				}
			}
		});
		new Thread(nThread).start();
	
	}
	
	/**
	 * Codes sent by sendMsg: 1 = no reply, 2 = list parsed, 3 = status other than "Y" or a reply
	 * that cannot be parsed, 5 = no network. Every code except 5 closes the progress dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismissDialog();
				Toast.makeText(UserNoticeActivity.this, "服务器没有响应！",Toast.LENGTH_SHORT).show();
				break;
			// initData touches views, so it runs here on the handler's thread rather than in the
			// worker.
			case 2:
				dismissDialog();
				initData();
				Log.i(TAG, "数据加载成功");
				break;
			case 3:
				dismissDialog();
				Toast.makeText(UserNoticeActivity.this, "数据加载失败！",Toast.LENGTH_SHORT).show();
				break;
			case 4:
				dismissDialog();
				Log.i(TAG, "系统异常");
			case 5:
				Toast.makeText(UserNoticeActivity.this, "没有网络！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * 发送消息
	 * 
	 * @param data
	 */
	public void sendMsg(int data) {
		// mHandler is created in a field initializer on the thread that constructs the activity,
		// so the worker's messages are handled there.
		Message msg = new Message();
		msg.what = data;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 适配器
	 */
	private class UserNoticeAdapter extends BaseAdapter {

		/**
		 * The holder is kept as a field but reassigned on every getView call, so it never carries
		 * state between rows.
		 */
		ViewHolder vh = null;
		Context context;
		ArrayList<UserMsgBean> mList;

		UserNoticeAdapter(Context context, ArrayList<UserMsgBean> mArrayList) {

			this.context = context;
			this.mList = mArrayList;

		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			vh = new ViewHolder();
			// A fresh row inflates its views and stores the holder as its tag. A recycled row
			// reuses that tag, so the new ViewHolder made above is discarded.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.user_notice_item, null);
				vh.conTextView= (TextView) convertView.findViewById(R.id.user_notice_con);
				vh.timeTextView= (TextView) convertView.findViewById(R.id.user_notice_time);
				vh.mImg = (ImageView) convertView.findViewById(R.id.user_notice_btn);
				vh.newImg = (ImageView) convertView.findViewById(R.id.user_new_msg);
				vh.msgNoticeImg = (ImageView) convertView.findViewById(R.id.user_notice_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (mArrayList != null) {
				
				vh.conTextView.setText(mList.get(position).getMsgTitle());
				vh.timeTextView.setText(mList.get(position).getMsgCreTime());
				// The tapped row is drawn as read even though its status string in the list is
				// still "[]", because the tap does not change the bean.
				if (msgItem == position) {
					vh.msgNoticeImg.setImageResource(R.drawable.notice_msg_img);
					vh.newImg.setVisibility(View.GONE);
					
				} else {

					if (mList.get(position).getMsgNoticeIsRead().equals("[]")) {
						vh.newImg.setVisibility(View.VISIBLE);
						vh.newImg.setBackgroundResource(R.drawable.new_msg_bg);
						vh.msgNoticeImg.setImageResource(R.drawable.notice_new_msg_img);
					} else {
						vh.msgNoticeImg.setImageResource(R.drawable.notice_msg_img);
						vh.newImg.setVisibility(View.GONE);
					}
				}
			}
			return convertView;

		}
		
		private class ViewHolder {
			TextView conTextView;
			TextView timeTextView;
			ImageView mImg;
			ImageView newImg;
			ImageView msgNoticeImg;
		}
	}

}
