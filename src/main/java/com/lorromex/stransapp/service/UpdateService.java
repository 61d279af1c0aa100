/*
 * Uploads stored GPS points to the server in the background. onCreate starts one UploadThread,
 * which calls uploadSpeed every five minutes until it returns "Wrong CID". uploadSpeed reads
 * pending points through OperateSQLite, drops duplicates and packs them into one '#'-separated
 * string of comma-separated records. It posts that string with the client cid and deletes the sent
 * points once the server answers "Y". A "Cid不符" reply instead clears the local GPS, track and
 * fence data and either finishes the activities or shows a re-login dialog.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//定时上传地理位置到服务器
public class UpdateService extends Service {
	private static final String TAG = "UpdataService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new UploadThread().start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	}

	// 上传SPEED数据方法
	public static String uploadSpeed(final Context context) {
		String ret = "Success";
		// A cid of five characters or fewer skips the upload and leaves stored points untouched,
		// yet still returns "Success".
		if (AppContext.clientCid.length() <= 5)
			return ret;
		// 准备上传的基本数据 ---- 云客户端信息cid、每条运输单的地理位置列表
		OperateSQLite sd = new OperateSQLite(context);
		// 获取待上传的定位数据
		List<GPSBean> GPSList = sd.selectGPSBean();
		// 去重--运输单ID相同、时间相同时
		GPSList = removeDuplicateUsers(GPSList);
		//判断是否为空
		if (GPSList != null && GPSList.size() > 0) {
			String Cmd = "tasknodeinfobycid";
			StringBuilder build = new StringBuilder();
			// 批处理
			for (GPSBean gps : GPSList) {
				//当经纬度都不为0时才上传，否则只在有备注时上传运输单ID、时间、类型、仓库ID、备注
				if (Math.abs(gps.getLongitude() - 0) > 0.0001
						&& Math.abs(gps.getLatitude() - 0) > 0.0001) {// 经纬度不为0
					// Example: task 12 at 113.5, 22.3 becomes
					// "12,113.5,22.3,dt,type,whid,remark,plan#".
					build.append(gps.getTaskid()).append(",")// 1
							.append(gps.getLongitude()).append(",")// 2
							.append(gps.getLatitude()).append(",")// 3
							.append(gps.getDt()).append(",")// 4
							.append(gps.getType()).append(",")// 5
							.append(gps.getWhid()).append(",")// 6
							.append(gps.getRemark()).append(",")// 7
							.append(gps.getPlan_arrive_time())// 8
							.append("#");
				}else{
					if (gps.getRemark()!= null && gps.getRemark().length() > 0) {
						// ",,," leaves the longitude and latitude slots empty so that later fields
						// keep their positions: "12,,,dt,type,whid,remark,plan#". Unlocated points
						// without a remark send nothing but stay in GPSList, so a "Y" reply
						// deletes them too.
						build.append(gps.getTaskid())
							    .append(",,,")
							    .append(gps.getDt()).append(",")// 4
							    .append(gps.getType()).append(",")// 5
							    .append(gps.getWhid()).append(",")// 6
							    .append(gps.getRemark()).append(",")// 7
							    .append(gps.getPlan_arrive_time())// 8
							    .append("#");
					}
				}
			}
			// 去掉末尾多余的#
			if (build.length() != 0 && build.lastIndexOf("#") == build.length() - 1) {
				build.deleteCharAt(build.lastIndexOf("#"));
			}
			try {
				// 请求参数
				String params = "";
				// 方法执行后返回的值
				String rusi = "";
				JSONObject pare = new JSONObject();
				pare.put("infoList", build.toString());
				pare.put("cid", AppContext.clientCid);
				params = pare.toString();
				BaseTools.getUserInfo(context);
				String names = BaseTools.ToBaseString(UserProfile.did);
				String pwds = BaseTools.ToBaseString(UserProfile.dpw);
				rusi = HttpDatas.post(names, pwds, Cmd, params, context);
				// 解析返回数据格式
				JSONObject son = new JSONObject(rusi);
				String stran = son.getString("status");
				// Local points are deleted only after the server confirms them, so failed uploads
				// stay and are sent again on the next cycle; points stored meanwhile stay too.
				if (stran.equals("Y")) {// 成功，删除备份
					sd.deleteGpsBean(GPSList);
				} else {// 某些值为空或其它错误
					// On a cid mismatch all local GPS, track and fence rows are cleared and "Wrong
					// CID" is returned, which ends the upload loop.
					if (son.getString("msg").contains("Cid不符")) {
						sd.deleteGpsBean();
						sd.deleteTrackInfoBean();
						//清空电子围栏数据
						sd.deleteLocBeanFen();
						ret = "Wrong CID";
						// In the background every activity is finished; in the foreground the
						// current activity shows the remote-login dialog instead.
						if (BaseTools
								.isApplicationBroughtToBackground(context)) {
							AppManager.getAppManager().finishAllActivity();
						} else {
							Log.i(TAG, "前端运行");
							// 获取前端activity
							Activity mActivity = AppManager.getAppManager()
									.currentActivity();
							AppContext.myLoadDialogShow("您的账号在异地登录", "通知",
									mActivity, "重新登录", "确定", "OL");
						}
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "上传定位数据错误：" + ex.getMessage());
				ret = "Wrong Upload";
			}
		} else {
			Log.e(TAG, "无上传数据");
			ret = "No Data";
		}
		return ret;
	}

	/**
	 * Removes, in place, each later entry whose taskid and dt match an earlier one, and returns
	 * the same list; a null list becomes a new empty one. j runs downward, so removing index j
	 * never shifts an entry still to be checked. Example: [(1,"a"),(2,"a"),(1,"a")] keeps the
	 * first two.
	 */
	private static List<GPSBean> removeDuplicateUsers(List<GPSBean> GPSList) {
		//双层循环去重--运输单ID和时间相同时
		if (GPSList == null)
			return new ArrayList<GPSBean>();
		for (int i = 0; i < GPSList.size() - 1; i++) {
			for (int j = GPSList.size() - 1; j > i; j--) {
				if (GPSList.get(j).getTaskid() == GPSList.get(i).getTaskid()) {
					if (GPSList.get(j).getDt().equals(GPSList.get(i).getDt())) {
						// 删除重复的记录
						GPSList.remove(j);
					}
				}
			}
		}
		return GPSList;
	}

	// 定时上传定位数据，CID不符时停止
	class UploadThread extends Thread {
		@Override
		public void run() {
			// 执行上传操作
			while (true) {
				// Only "Wrong CID" stops the loop. Any other result waits 300000 ms (five
				// minutes), and an interrupt only prints its trace before the next cycle.
				if (uploadSpeed(UpdateService.this).equals("Wrong CID"))
					break;
				try {
					//五分钟上传一次
					Thread.sleep(300000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
