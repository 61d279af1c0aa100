/*
 * Posts an arrival report to the server for each start request: onStartCommand copies the intent
 * extras into the service fields and starts a new UploadSSThread, which builds a JSON body from
 * those fields and sends it as the "srcarrive" command through HttpDatas.post. All starts share
 * the same fields, and the thread reads them only when it builds its request. A start that comes
 * before an earlier thread has read them replaces the values that thread sends. The reply's status
 * is only logged; nothing is stored or retried.
 */
package com.lorromex.stransapp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInStoreService extends Service {
	private Context context = this;
	private static final String TAG = "UpdateService";
	String type = "";
	String taskid = "";
	String dt = "";
	String lon = "";
	String lac;
	String whid;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes when the system restarts this sticky service after killing it; no
		// report is sent then, since there are no extras to send.
		if (intent == null) {
			return super.onStartCommand(intent, Service.START_STICKY, startId);
		}
		// A missing extra yields null, and JSONObject.put with a null value removes the key, so
		// that field is left out of the request.
		this.type = intent.getStringExtra("type");
		this.taskid = intent.getStringExtra("tid");
		this.lon = intent.getStringExtra("lon");
		this.lac = intent.getStringExtra("lac");
		this.whid= intent.getStringExtra("whid");
		this.dt = intent.getStringExtra("dt");

		// Each start gets its own thread, which keeps the network post off the main thread.
		new UploadSSThread().start();
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	class UploadSSThread extends Thread {
		@Override
		public void run() {
			uploadInStore();
		}
		 private void uploadInStore() {
			        try {
			                Log.i(TAG, "自动到达");
			                new OperateSQLite(context);
			                // 请求命令名
			                String Cmd = "srcarrive";
			                try {
			                        // 请求参数
			                        String params = "";
			                        // 方法执行后返回的值
			                        String rusi = "";
			                        JSONObject pare = new JSONObject();
			                        try {
			                                pare.put("taskId", UpdateInStoreService.this.taskid);
			                                pare.put("type", UpdateInStoreService.this.type);
			                                pare.put("lontude", UpdateInStoreService.this.lon);
			                                pare.put("lattude", UpdateInStoreService.this.lac);
			                                pare.put("whId", UpdateInStoreService.this.whid);
			                                pare.put("time", UpdateInStoreService.this.dt);

			                                params = pare.toString();
			                                // The credentials are read from UserProfile's static
			                                // fields as they stand; unlike UpdateService, this
			                                // path does not call BaseTools.getUserInfo first.
			                                String names = BaseTools.ToBaseString(UserProfile.did);
			                                String pwds = BaseTools.ToBaseString(UserProfile.dpw);
			                                rusi = HttpDatas.post(names, pwds, Cmd, params, context);
			                                // 解析返回数据格式
			                                if (rusi != null && rusi.contains("dataType")) {
			                                        JSONObject son = new JSONObject(rusi);
			                                        // A reply without "status" throws JSONException
			                                        // here, which the catch below only prints.
			                                        String stran = son.getString("status");
			                                        if (stran.equals("Y")) {
			                                                Log.i(TAG, "自动到达成功-----");
			                                        } else {
			                                                Log.i(TAG, "自动到达失败-----");
			                                        }
			                                }
			                        } catch (JSONException e1) {
			                                e1.printStackTrace();
			                        }
			                } catch (Exception e) {
			                        Log.e(TAG, "自动到达失败--异常：" + e.getMessage());
			                }
			        } catch (Exception e) {
			                Log.e(TAG, "自动到达失败-----：" + e.getMessage());
	          }
	          Log.i(TAG, "自动到达结束");
	    }
        }

}
