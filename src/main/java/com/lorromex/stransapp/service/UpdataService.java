/*
 * Runs a worker thread that repeatedly reads stored GPS points from the local SQLite store, joins
 * them into one "#"-separated string and posts it with the cid under the tasknodeinfobycid
 * command. The shared flag gg gates each pass: onCreate and onStartCommand set it to "A". A reply
 * with status "Y" deletes just the points that were sent. A reply whose msg contains "Cid不符"
 * clears local points and track data, sets gg to "B", stops the service, and then either finishes
 * all activities or shows a re-login dialog.
 */
package com.lorromex.stransapp.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.gps.GPSBean;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.manager.AppManager;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataService extends Service {

	private Context context = this;
	/**
	 * Upload gate checked by the worker before each pass: only "A" uploads, and any other value
	 * skips the upload while the loop keeps sleeping.
	 */
	String gg = "A";
	private static final String TAG = "UpdataService";
	private UploadThread mUploadThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gg = "A";
		mUploadThread = new UploadThread();
		mUploadThread.start();
	}

	@Override
	public void onDestroy() {
		if (mUploadThread != null) {
			mUploadThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request turns uploads back on.
		gg = "A";
		return super.onStartCommand(intent, flags, startId);
	}

	class UploadThread extends Thread {
		@Override
		public void run() {
			// 每5分钟上传一次
			while (true) {
				if (gg.equals("A")) {
					uploadSpeed();
				}
				try {
					// This is five minutes: 60 * 1000 * 5 = 300000 ms. An interrupt from
					// onDestroy ends the loop.
					sleep(60 * 1000 * 5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void uploadSpeed() {
			try {
				Log.e(TAG, "开始上传数据库GPS打点数据");
				OperateSQLite sd = new OperateSQLite(context);
				List<GPSBean> mList = sd.selectGPSBean();

				if (mList.size() > 0) {
					String Cmd = "tasknodeinfobycid";
					Map<String, String> map = new HashMap<String, String>();
					for (GPSBean gps : mList) {
						String INFO = gps.getTaskid() + "," + gps.getLongitude()
								+ "," + gps.getLatitude() + "," + gps.getDt()
								+ "," + gps.getType() + "," + gps.getWhid()
								+ "," + gps.getRemark() + "#";
						// Because the line is both key and value, identical points collapse into
						// one entry, and HashMap iteration gives the joined lines no fixed order.
						map.put(INFO, INFO);
					}

					try {
						JSONObject pare = new JSONObject();
						try {
							String sendInfo = "";
							for (String key : map.keySet()) {
								sendInfo += key;
							}
							// Every entry ends in "#", so this removes only the last separator,
							// e.g. "a#b#" becomes "a#b". The string is never empty here because
							// mList holds at least one point.
							String INFO = sendInfo.substring(0,
									sendInfo.length() - 1);
							pare.put("infoList", INFO);
							pare.put("cid", "" + AppContext.mCid);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String params = pare.toString();
						BaseTools.getUserInfo(context);

						String names = BaseTools.ToBaseString(UserProfile.did);
						String pwds = BaseTools.ToBaseString(UserProfile.dpw);

						String rusi = HttpDatas.post(names, pwds, Cmd, params);

						JSONObject son=new JSONObject(rusi);
						String result = son.getString("status");
						if (result.equals("Y")) {
							// 删除数据: only the points sent; points stored meanwhile stay for the
							// next upload.
							sd.deleteGpsBean(mList);
							gg="A";
							Log.e(TAG, "删除数据成功" + map.size());
							
						}else
						{
							//提示异地登录，
							String msg =son.getString("msg");
							if(msg.contains("Cid不符"))
							{
								// On a Cid mismatch the local point and track data are deleted,
								// and the flag becomes "B" so later passes skip uploading.
								sd.deleteGpsBean();
								sd.deleteTrackInfoBean();
								gg="B";
								UpdataService.this.stopSelf();
								UpdataService.this.onDestroy();
								if (BaseTools.isApplicationBroughtToBackground(context)) {
									//后台运行
									AppManager.getAppManager().finishAllActivity();
								}else {
									Log.i(TAG, "前端运行");
									//前端运行
									Activity mActivity=AppManager.getAppManager().currentActivity();
									AppContext.myLoadDialogShow(
											"您的账号在异地登录", "通知",
											mActivity,
											"重新登录", "确定","OL");
								}

							}
						}
					} catch (Exception E) {
						// Network, JSON parse and missing-key failures all end up here before any
						// delete, so the stored points stay for the next pass.
						Log.e(TAG, "上传测速数据错误：" + E.getMessage());
					}
				} else {
					Log.e(TAG, "无上传数据");

				}
			} catch (Exception E) {
				Log.e(TAG, "上传测速数据错误：" + E.getMessage());
			}
			Log.e(TAG, "上传测速数据结束");

		}

	}

}
