/*
 * Shows a driver's task list with scrolling notices, live weather and nearby traffic, and lets the
 * driver open a task or look one up by scanned VIN and grab it. GetJobs posts a list request on an
 * io thread and parses each task into a JobBean with its sub-warehouse FragmentBeans. It builds
 * notice texts, speaks counts of tasks waiting to be taken and rewrites the stored track records,
 * then hands the tasks to the main thread, which replaces mList and refreshes the adapter. A
 * broadcast marks listed tasks whose ids arrive in a GPS list. onCreateView must build the views
 * and adapter before onActivityCreated starts the first fetch; the receiver is registered in
 * onResume and unregistered in onDestroy.
 */
package com.lorromex.stransapp.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.traffic.CircleTrafficQuery;
import com.amap.api.services.traffic.TrafficSearch;
import com.amap.api.services.traffic.TrafficStatusResult;
import com.amap.api.services.weather.LocalWeatherForecastResult;
import com.amap.api.services.weather.LocalWeatherLive;
import com.amap.api.services.weather.LocalWeatherLiveResult;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.JobDetailActivity;
import com.lorromex.stransapp.activity.QualityMassActivity;
import com.lorromex.stransapp.activity.SecondDetailActivity;
import com.lorromex.stransapp.adapter.JobAdapter;
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.bean.ForthTaskBean;
import com.lorromex.stransapp.bean.FragmentBean;
import com.lorromex.stransapp.bean.JobBean;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.accpterJobTTSBean;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshBase;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshListView;
import com.lorromex.stransapp.enums.TaskStatus;
import com.lorromex.stransapp.gps.GPSBean;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.httphelper.PopupwindowHelper;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.service.GaodeService;
import com.lorromex.stransapp.service.UpDataIdCardService;
import com.lorromex.stransapp.service.UpdateService;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.MyJsonUtil;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.PromptPopupwindow;
import com.lorromex.stransapp.wiget.UPMarqueeView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class fragment1 extends Fragment {
	/**
	 * Filled by the live weather callback in getWeather; weather and temperature stay null until
	 * it runs and are passed on to the job detail screen.
	 */
	private String weather;
	/**
	 * Road traffic text from the traffic search, shown in mTrans, spoken aloud and split into
	 * lines for the traffic popup.
	 */
	private String description;
	private String temperature;
	ActionBarView mActionBarView;
	ProgressBar mProgressBar;
	/**
	 * Backs mJobAdapter; it is cleared and refilled on the main thread, while a fetch builds its
	 * tasks in a separate list.
	 */
	List<JobBean> mList = new ArrayList<JobBean>();
	View view;
	/**
	 * Set while parsing from the USERID of each task with a positive id, so the last such task
	 * wins; stays empty when none has one, and is sent to UpDataIdCardService after each
	 * successful fetch.
	 */
	String idCard = "";
	ListView mListView;
	JobAdapter mJobAdapter;
	ColaProgress progressDialog;
	LinearLayout mLinearLayout;
	private PullToRefreshListView pListView;
	private UPMarqueeView mUPMarqueeView;
	/**
	 * True until the first pull refresh, returned result or grabbed task; while true, a fetch
	 * announces every waiting task, queues all of them for speech and stores one location point
	 * per task before uploading.
	 */
	boolean isFirstLogin = true;
	private TextView mWeather, mTrans;
	/**
	 * Rebuilt on the io thread by each non-empty fetch and read by setFlipView on the main thread
	 * once the results arrive.
	 */
	List<String> flipData = new ArrayList<String>();

	List<View> flipViews = new ArrayList<View>();
	/**
	 * Waiting tasks already queued for speech; nothing in this class clears it, so a later fetch
	 * counts a waiting task as new only when its code is absent from this list's text form.
	 */
	List<accpterJobTTSBean> TTSList = new ArrayList<accpterJobTTSBean>();
	/**
	 * Count of tasks waiting to be taken in the current fetch; it and f are reset to 0 at the
	 * start of each non-empty fetch.
	 */
	int y = 0;
	/**
	 * Count of waiting tasks first seen on a fetch after the first load; it decides what is spoken
	 * then.
	 */
	int f = 0;

	/**
	 * Reacts to the changeLogoReceiver action by flagging each listed task whose id equals the
	 * task id of any GPSBean in the "list" extra. For example, a list holding task id 42 sets the
	 * fence flag on job 42; nothing here clears the flag again.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.lorromex.stransapp.fragment.changeLogoReceiver".equals(intent.getAction())) {

				Serializable list = intent.getSerializableExtra("list");
				List<GPSBean> gpsList = (List<GPSBean>) list;
				// An empty list returns before the adapter refresh below, so nothing is redrawn.
				if (gpsList.size() == 0) {
					return;
				}
				for (JobBean jobBean : mList) {
					for (GPSBean gpsBean : gpsList) {
						if (gpsBean.getTaskid() == jobBean.getId()) {
							jobBean.setInfence(true);
						}
					}
				}
			}
			// Runs for any intent the receiver gets, outside the action check.
			mJobAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Passes the current idCard under the "idcard" extra; it needs an attached activity, which the
	 * fetch result checks through getContext before calling.
	 */
	private void startService(String idCard) {
		Intent it = new Intent(getActivity(), UpDataIdCardService.class);
		it.putExtra("idcard", idCard);
		getActivity().startService(it);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment1, container, false);

		mActionBarView = (ActionBarView) view.findViewById(R.id.title);
		// 滚动提示信息
		mUPMarqueeView = (UPMarqueeView) view.findViewById(R.id.viewfilpers);
		pListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// The pull-to-refresh widget wraps a ListView; the adapter and click listener go on that
		// inner view.
		mListView = pListView.getRefreshableView();

		mWeather = (TextView) view.findViewById(R.id.fragment_weather);
		mTrans = (TextView) view.findViewById(R.id.fragment_trans);

		mProgressBar = (ProgressBar) view.findViewById(R.id.fragment_progress1);
		mJobAdapter = new JobAdapter(mList, getActivity());
		mListView.setAdapter(mJobAdapter);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.laypp);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is skipped and every other position is shifted by one into mList, so
				// tapping position 1 opens mList.get(0).
				if (position > 0) {
					// Tasks of type "OL" open the second detail screen; others with status "00"
					// open the quality screen with code 10, and the rest open job detail with the
					// task times and current weather.
					if (mList.get(position - 1).getType().equals("OL")) {
						SecondDetailActivity.onShow(getActivity(), mList.get(position - 1).getId());
					} else {
						if (mList.get(position - 1).getStates().equals("00")) {
							QualityMassActivity.onShow(getActivity(), 10, mList.get(position - 1).getTaskcode(),
									"" + mList.get(position - 1).getCustmerid(), mList.get(position - 1).getId() + "");
						} else {
							JobDetailActivity.onShow(getActivity(), mList.get(position - 1).getId(), 10,
									mList.get(position - 1).getDestarrivetime(), mList.get(position - 1).getAcceptertime(), false, temperature,weather,mList.get(position-1).getIsAnxious());
						}
					}
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		// Drops view references and unregisters the receiver that onResume registered.
		super.onDestroy();
		view = null;

		mJobAdapter = null;

		mList.clear();
		pListView = null;
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the first GetJobs call, which reads the login values from UserProfile.
		BaseTools.getUserInfo(getActivity());

		initView();
		// The dialog stays up until the fetch's result or error handler dismisses it.
		disPlayProgress2("正在获取任务...");
		GetJobs();
		getWeather();

		// A pull empties the list at once and clears isFirstLogin, so this and later fetches only
		// announce waiting tasks not yet in TTSList and skip the one-time location upload.
		pListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {

				mList.clear();
				mJobAdapter.notifyDataSetChanged();
				isFirstLogin = false;

				disPlayProgress2("正在获取任务...");
				GetJobs();
			}
		});
		// Speaks the traffic text and shows it in a popup, with each full-width semicolon turned
		// into a line break: "A；B" becomes "A" and "B" on two lines.
		mTrans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext.getMySynthesizer().speak(description);
				String info = "";
				// description stays null until a traffic search succeeds; the check keeps replace
				// from running on null or empty text.
				if (description != null && !description.isEmpty()) {
					info = description.replace("；", "\n");
				}
				showTrans("路况播报", info, "刷新路况", "停止播报");

			}
		});
	}

	/**
	 * Shows the traffic popup anchored on the fragment's root view. The first listener stops
	 * speech, asks for weather and traffic again and swaps the text for the progress bar until the
	 * traffic callback swaps them back; the other two listeners only stop speech.
	 */
	public void showTrans(String message, String info, String left, String right) {
		PopupwindowHelper.getPopupwindowHelper(getActivity()).showTran(getActivity(), view.findViewById(R.id.fragment1),
				new PromptPopupwindow.ButtonClickListener() {
					@Override
					public void onClick(View button) {
						AppContext.getMySynthesizer().stop();
						getWeather();
						mTrans.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.VISIBLE);
					}
				}, new PromptPopupwindow.LeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						AppContext.getMySynthesizer().stop();
					}
				}, message, info, left, right, true, new PromptPopupwindow.CloseButtonClickListener() {
					@Override
					public void onClose(View button) {
						AppContext.getMySynthesizer().stop();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Sets the title without a back button, so only the scan button is wired.
	 */
	public void initView() {
		initActionBarView("任务列表", false);
	}



	/**
	 * Maps one task object to a JobBean; a missing required key throws JSONException, which
	 * GetJobs turns into its generic failure error. JSON null in the two time fields reads back as
	 * the text "null" and becomes 0.
	 */
	private JobBean processJobInformation(JSONObject jobObj) throws JSONException {
		int id = jobObj.getInt("ID");
		String taskCode = jobObj.getString("TASKCODE");
		int acounts = jobObj.getInt("QUANTITY");
		String states = jobObj.getString("STATUS");
		String srcname = jobObj.getString("SRCNAME");
		long acceptedtime = 0;
		if (jobObj.getString("accepted_time") != null && !"null".equals(jobObj.getString("accepted_time"))) {
			acceptedtime = jobObj.getLong("accepted_time");
		}

		long destarrivetime = 0;
		if (jobObj.getString("destArriveTime") != null && !"null".equals(jobObj.getString("destArriveTime"))) {
			destarrivetime = jobObj.getLong("destArriveTime");
		}


		String type = jobObj.getString("TYPE");
		int userid = jobObj.getInt("USERID");
		// Overwrites idCard for every task with a positive user id, so the last one in the array
		// is what the service receives.
		if (userid > 0) {
			idCard = "" + jobObj.getInt("USERID");
		}
		int Wid = MyJsonUtil.getJSONIntegerSafe(jobObj, "WID");

		// Null source-warehouse coordinates become 0 and a null fence value falls back to 15, the
		// same defaults used for each sub-warehouse below.
		double latitude = 0;//货源点纬度
		if (jobObj.isNull("WLATITUDE")) {
			latitude = 0;
		} else {
			latitude = jobObj.getDouble("WLATITUDE");
		}
		double longitude = 0;//货源点经度
		if (jobObj.isNull("WLONGITUDE")) {
			longitude = 0;
		} else {
			longitude = jobObj.getDouble("WLONGITUDE");
		}
		double WEleFance = 15;//货源点范围
		if (jobObj.isNull("WELE_FANCE")) {
			WEleFance = 15;
		} else {
			WEleFance = jobObj.getDouble("WELE_FANCE");
		}
		String destname = jobObj.getString("DESTNAME");

		int ismergency = MyJsonUtil.getJSONIntegerSafe(jobObj, "IS_EMERGENCY");//是否为急送
		String transportation = BaseTools.getJSONStringSafe(jobObj, "TRANSPORTATION");
		//运输任务预警信息
		String warningtype = BaseTools.getJSONStringSafe(jobObj, "DELAYSTATUS");
		//装载状态
		String LoadStatus = BaseTools.getJSONStringSafe(jobObj, "LOADSTATUS");
		//客户主键CUSTOMERID
		MyJsonUtil.getJSONIntegerSafe(jobObj, "CUSTOMERID");
		String isAnxious = BaseTools.getJSONStringSafe(jobObj, "isAnxious");


		// 货点信息
		String subwares = jobObj.getString("subWares");


		List<FragmentBean> fragmentList = new ArrayList<>();
		// An empty subWares string gives a task with no sub-warehouses; otherwise each array entry
		// becomes a FragmentBean carrying the task code and the task's accept and destination
		// times.
		if (subwares.length() > 0) {
			JSONArray subWareArray = new JSONArray(subwares);

			for (int j = 0; j < subWareArray.length(); j++) {
				JSONObject subWarehouseObj = subWareArray.getJSONObject(j);

				long arriveTime = subWarehouseObj.getLong("ARRIVETIME");
				String name = subWarehouseObj.getString("NAME");
				String mstates = subWarehouseObj.getString("SWTSTATUS");
				double lac = 0;
				if (subWarehouseObj.isNull("LATITUDE")) {
					lac = 0;
				} else {
					lac = subWarehouseObj.getDouble("LATITUDE");
				}
				double lon = 0;
				if (subWarehouseObj.isNull("LONGITUDE")) {
					lon = 0;
				} else {
					lon = subWarehouseObj.getDouble("LONGITUDE");
				}

				double eleFance = 15;
				if (subWarehouseObj.isNull("ELE_FANCE")) {
					eleFance = 15;
				} else {
					eleFance = subWarehouseObj.getDouble("ELE_FANCE");
				}

				// SUBWHID is read with getInt, so an entry without it fails the whole task parse.
				int whid = subWarehouseObj.getInt("SUBWHID");

				FragmentBean fb = new FragmentBean(name, arriveTime, mstates, lon, lac, eleFance, whid, taskCode, acceptedtime, destarrivetime);
				fragmentList.add(fb);
			}
		}


		// The fence flag starts false; only the broadcast receiver sets it.
		return new JobBean(id, taskCode, states, srcname, destname, acounts, Wid, latitude, longitude, WEleFance, fragmentList, type, acceptedtime, destarrivetime, false, warningtype, ismergency, LoadStatus, transportation, isAnxious);
	}

	/**
	 * Builds one track record per sub-warehouse of each task that needs location data, so a task
	 * with two sub-warehouses gives two records. A record that restore finds keeps its stored
	 * state and only takes the new task status; otherwise a fresh one starts from the
	 * sub-warehouse and source-warehouse targets and the current time.
	 */
	private void updateTaskDataSet(OperateSQLite dbOperator, List<JobBean> taskList) {

		List<TrackInfoBean> dataSet = new ArrayList<>();
		for (JobBean job : taskList) {
			if (job.needLocationInformation()) {
				for (FragmentBean fb : job.getSubWares()) {
					TrackInfoBean data = TrackInfoBean.restore(getContext(), job.getId(), fb.getWhid(), job.getWid());
					if (data == null) {
						data = new TrackInfoBean(
								job.getId(),
								fb.getLatitude(),
								fb.getLongitude(),
								fb.getDistance(),
								job.getLatitude(),
								job.getLongitude(),
								job.getDistance(),
								job.getStates(),
								fb.getWhid(),
								job.getWid(),
								System.currentTimeMillis(),
								fb.getArriveTime(),
								job.getTaskcode(),
								job.getDestarrivetime(),
								"2",
								"0",
								"0"
						);
					} else {
						data.setTaskStatus(job.getStates());
					}
					dataSet.add(data);
				}
			}
		}
		//更新数据
		dbOperator.deleteTrackInfoBean();
		for (TrackInfoBean bean : dataSet) {
			bean.save(getContext());
		}
		// Runs after the save so the check below sees the new records.
		isNeedTrack(getActivity());
	}

	/**
	 * Starts the tracking service only when the store holds at least one track record; the tag
	 * extra carries this fragment's id.
	 */
	public void isNeedTrack(Context context) {
		final OperateSQLite operateSQLite = new OperateSQLite(context);
		List<TrackInfoBean> trackInfoBeans = operateSQLite.selectTrackInfoBean();
		if (trackInfoBeans != null && trackInfoBeans.size() > 0) {
			final Intent intent = new Intent(context, GaodeService.class);
			intent.putExtra("tag", "save track info bean: " + getId());
			context.startService(intent);
		}
	}


	/**
	 * Requests page 1 of up to 20 tasks with type "0" and no date range, using the stored login
	 * values. A non-"Y" status becomes an error carrying the server's message. On success it
	 * parses every task, builds notices and speech, then emits items to the main thread: a task
	 * list, null for no tasks, or on first load also the upload report text.
	 */
	public void GetJobs() {
		Observable
				.create(new Observable.OnSubscribe<Object>() {
					@Override
					public void call(Subscriber<? super Object> subscriber) {
						String Cmd = "TaskList2";
						JSONObject son = new JSONObject();
						try {
							son.put("type", "0");
							son.put("pageNum", "1");
							son.put("rowNum", "20");
							son.put("startDate", "");
							son.put("endDate", "");

							String params = son.toString();
							String names = BaseTools.ToBaseString(UserProfile.did);
							String pwds = BaseTools.ToBaseString(UserProfile.dpw);

							String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());

							JSONObject jb = new JSONObject(strings);

							if (!jb.getString("status").equals("Y")) {
								subscriber.onError(new Exception(jb.getString("msg")));
								return;
							}
							String resData = jb.getString("resData");

							JSONObject jsonObject = new JSONObject(resData);
							Object newList = jsonObject.get("newList");

							Object nodeInterval = jsonObject.get("NodeInterval");
							if (nodeInterval == null) {
								return;
							}
							//请求间隔时间
							JSONObject nodeObject = new JSONObject(nodeInterval.toString());
							if (nodeObject.getString("DestWareNodeInterval") != null && !"null".equals(nodeObject.getString("DestWareNodeInterval"))) {
								// Interval values arrive in minutes and are stored in
								// milliseconds: 5 becomes 5 × 1000 × 60 = 300000. JSON null is
								// read back as the text "null", which leaves the current pace
								// unchanged.
								TrackInfoBean.setDestOnWayPace(nodeObject.getInt("DestWareNodeInterval") * 1000 * 60);
							}
							if (nodeObject.getString("ArrivingNodeInterval") != null && !"null".equals(nodeObject.getString("ArrivingNodeInterval"))) {
								TrackInfoBean.setSrcOnWayPaceLong(nodeObject.getInt("ArrivingNodeInterval") * 1000 * 60);
							}
							if (nodeObject.getString("SrcWareNodeInterval") != null && !"null".equals(nodeObject.getString("SrcWareNodeInterval"))) {
								TrackInfoBean.setSrcOnWayPaceShort(nodeObject.getInt("SrcWareNodeInterval") * 1000 * 60);
							}

							JSONArray array = new JSONArray(newList.toString());

							// The tasks are collected apart from mList, which the list shows: the
							// main thread puts them in when they arrive, so the list never sees
							// mList change under it.
							final List<JobBean> jobs = new ArrayList<JobBean>();
							flipData = new ArrayList<String>();

							// A short newList text such as "[]" counts as no tasks: stored track
							// records are deleted and null is emitted so the shown list is
							// emptied.
							if (newList.toString().length() < 5) {
								OperateSQLite dbOperator = new OperateSQLite(getContext());
								dbOperator.deleteTrackInfoBean();
								subscriber.onNext(null);
							} else {
								y = 0;
								f = 0;
								for (int i = 0; i < array.length(); i++) {
									JSONObject jobObj = array.getJSONObject(i);
									JobBean jobBean = processJobInformation(jobObj);// 解析Job数据
									jobs.add(jobBean);
									// A waiting task gets a notice and speech entry only when this
									// time text is non-empty.
									String time = BaseTools.getDateFromSeconds(jobBean.getAcceptertime());
									// Every waiting task raises y; on first load each one with a
									// time is queued for speech, while later fetches queue and
									// count in f only those whose code is not yet in TTSList.
									if (jobBean.getStates().equals(TaskStatus.WAITINGTAKE.getValue())) {
										y = y + 1;
										if (time.length() > 0) {
											flipData.add(ChString.ScrollingView_TaskGenerateWarning(jobBean.getTaskcode(), time));
											if (isFirstLogin) {
												accpterJobTTSBean a = new accpterJobTTSBean(jobBean.getTaskcode(), jobBean.getId(), jobBean.getAcceptertime());
												TTSList.add(a);
											} else {
												if (!TTSList.toString().contains(jobBean.getTaskcode())) {

													accpterJobTTSBean a = new accpterJobTTSBean(jobBean.getTaskcode(), jobBean.getId(), jobBean.getAcceptertime());
													TTSList.add(a);
													f = f + 1;
												}
											}
										}
									} else if (jobBean.getStates().equals("L") || jobBean.getStates().equals("SF") || jobBean.getStates().equals("TL")) {
										String time1 = BaseTools.getDateFromSeconds(jobBean.getSubWares().get(0).getArriveTime());
										if (time1.length() > 0) {
											flipData.add(ChString.ScrollingView_StartedArriveWarning(jobBean.getTaskcode(), time1, jobBean.getSrcname()));
										}
									} else if (jobBean.getStates().equals("I") || jobBean.getStates().equals("AF")) {
										String time1 = BaseTools.getDateFromSeconds(jobBean.getDestarrivetime());
										if (time1.length() > 0) {
											flipData.add(ChString.ScrollingView_SetOutCarWaining(jobBean.getTaskcode(), time1));
										}
									} else if (jobBean.getStates().equals("R")) {
										flipData.add(ChString.WeitingRefuse(jobBean.getTaskcode()));
									} else if (jobBean.getStates().equals("N")) {
										flipData.add(ChString.WeitingMassComfirm(jobBean.getTaskcode()));
									} else if (jobBean.getStates().equals("E")) {
										flipData.add(ChString.WeitingCheck(jobBean.getTaskcode()));
									}

								}

								// First load speaks the total waiting count; a later fetch speaks
								// just the new ones, so with 3 waiting tasks of which 1 is new it
								// says 1, and with 0 new it stays silent.
								if (isFirstLogin && y > 0) {
									AppContext.getMySynthesizer().speak(ChString.all_aceepterAcount(y));
								} else if (!isFirstLogin && f > 0) {
									AppContext.getMySynthesizer().speak(ChString.all_aceepterAcount(f));
								}
								// The tasks go out before storage and location work so the list
								// can show without waiting for them.
								subscriber.onNext(jobs);
								// 数据存储到本地，并且判断是否需要开启保存车辆信息
								OperateSQLite dbOperator = new OperateSQLite(getContext());
								updateTaskDataSet(dbOperator, jobs);

								if (isFirstLogin) {
									// First load only: one blocking location fix on the io thread,
									// then a stored GPS point for each task that needs location,
									// skipped when no fix comes back.
									AMapLocation loc = GaodeService.getLocationOnceSync(getContext());
									for (JobBean job : jobs) {
										if (job.needLocationInformation() && loc != null) {
											pointInDataBase(job, dbOperator, loc);
										}
									}
									subscriber.onNext(startUpdatePointByLogin());
								}

							}

						} catch (JSONException e) {
							// JSON parse failures reach the user as one generic failure message,
							// not the parser's text.
							subscriber.onError(new Exception("请求失败"));
						}
					}
				})

				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(final Object obj) {

						// A list is the tasks loaded, null none; the text after them (an upload
						// report) leaves the list as it is.
						if (obj instanceof List) {
							mList.clear();
							mList.addAll((List<JobBean>) obj);
						} else if (obj == null) {
							mList.clear();
						}
						mJobAdapter.notifyDataSetChanged();
						// The fragment may have been detached by the time results arrive; the UI
						// work below needs a context.
						if (getContext() != null) {
							startService(idCard);
							if (obj instanceof String) {
								// Only a non-empty upload report is shown; the empty text returned
								// when no upload happened shows nothing.
								if (((String) obj).length() > 0) {
									Toast.makeText(getContext(), (String) obj, Toast.LENGTH_LONG).show();
								}
							}
							dismissDialog();
							pListView.onRefreshComplete();
							mListView.setStackFromBottom(false);
							setFlipView();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// A failed fetch still ends the pull animation and closes the dialog,
						// leaving mList as it was.
						if (pListView != null) {
							pListView.onRefreshComplete();
						}
						mListView.setStackFromBottom(false);
						if (getContext() != null) {
							dismissDialog();
							Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Stores the current fix as a GPS point for the task. For node types D, ZI and DD it first
	 * asks for a driving route from the fix to the task's source warehouse and saves the point in
	 * the callback with the first path's duration, or empty text when no path comes back; any
	 * other node type is saved at once with no duration.
	 */
	public void pointInDataBase(final JobBean job, final OperateSQLite dbOperator, final AMapLocation loc) {

		String taskNodeTypeByTaskStatus = job.getTaskNodeTypeByTaskStatus();

		if (taskNodeTypeByTaskStatus.equals("D") || taskNodeTypeByTaskStatus.equals("ZI") || taskNodeTypeByTaskStatus.equals("DD")) {
			RouteSearch routeSearch = new RouteSearch(getActivity());
			routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
				@Override
				public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
				}

				@Override
				public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
					String time = "";

					if (driveRouteResult != null && driveRouteResult.getPaths().size() > 0) {
						time = String.valueOf(driveRouteResult.getPaths().get(0).getDuration());
					}
					GPSBean gb = new GPSBean(job.getId(), loc.getLatitude(), loc.getLongitude(),
							Utils.getFormatDate(loc.getTime()), job.getTaskNodeTypeByTaskStatus(),
							job.getWid(), "", time);

					dbOperator.saveGps(gb);
				}

				@Override
				public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

				}

				@Override
				public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

				}
			});
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					new LatLonPoint(loc.getLatitude(), loc.getLongitude()),
					new LatLonPoint(job.getLatitude(), job.getLongitude()));
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
			routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划

		} else {
			GPSBean gb = new GPSBean(job.getId(), loc.getLatitude(), loc.getLongitude(),
					Utils.getFormatDate(loc.getTime()), job.getTaskNodeTypeByTaskStatus(),
					job.getWid(), "", "");

			dbOperator.saveGps(gb);
		}

	}


	public void disPlayProgress2(String content) {
		// Closing any earlier dialog first keeps one progress dialog on screen at a time.
		dismissDialog();
		progressDialog = ColaProgress.show(getActivity(), content, true, false, null);
	}

	public void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * The scan button opens the barcode screen with index 0, flag "2" and request code 101; the
	 * scanned VIN comes back through onActivityResult. The left button is set only when isBackBt
	 * is true, and its listener does nothing.
	 */
	public void initActionBarView(String title, boolean isBackBt) {

		mActionBarView.setRightImageButton(R.mipmap.home_scan, new ActionBarView.OnRightImageButtonClickListener() {

			@Override
			public void onClick(View button) {
				//扫描
				Intent intent = new Intent(getActivity(), BarcodeActivity.class);
				intent.putExtra("index", 0);
				intent.putExtra("flag", "2");
				startActivityForResult(intent, 101);


			}
		});


		mActionBarView.setTitle(title);
		if (isBackBt) {
			mActionBarView.setLeftImg(new ActionBarView.OnLeftButtonClickListener() {
				@Override
				public void onClick(View button) {
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on every resume, with the action the receiver checks.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lorromex.stransapp.fragment.changeLogoReceiver");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	/**
	 * Checks run in order: result code 100 reloads only when the "isresh" extra is true; result
	 * code 101 or request code 10001 reloads at once; a RESULT_OK with data is read as a scan.
	 * Each reload clears isFirstLogin first.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == 100) {
			Bundle extras = data.getExtras();
			if (extras == null) {
				return;
			}
			boolean resh;
			resh = extras.getBoolean("isresh", false);
			if (resh) {
				mList.clear();
				mJobAdapter.notifyDataSetChanged();
				isFirstLogin = false;
				disPlayProgress2("加载中...");
				GetJobs();
			}
		} else if (resultCode == 101 || requestCode == 10001) {
			mList.clear();
			mJobAdapter.notifyDataSetChanged();
			isFirstLogin = false;
			disPlayProgress2("加载中...");
			GetJobs();
		} else if (resultCode == Activity.RESULT_OK && data != null) {

			String vin = data.getStringExtra("result");
			// Only a 17-character VIN, as Utils.is17VIN judges it, goes on to the lookup; anything
			// else gets a prompt and no request.
			boolean is17VIN = Utils.is17VIN(vin);
			if (!is17VIN) {
				Toast.makeText(getActivity(), "请扫描正确的17位VIN码", Toast.LENGTH_SHORT).show();
				return;
			}
			disPlayProgress2("请稍后...");
			getDatongVin(vin);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 后台上传位置信息
	 */
	public String startUpdatePointByLogin() {
		// With a client id of 5 characters or fewer nothing is uploaded; the empty text tells
		// GetJobs' subscriber there is nothing to show.
		if (AppContext.clientCid.length() <= 5) {
			return "";
		}
		// Runs on the io thread inside GetJobs; on success the message is spoken here and returned
		// so the main thread can show it as a toast.
		if (UpdateService.uploadSpeed(getActivity()).equals("Success")) {
			AppContext.getMySynthesizer().speak("上传一次定位成功");
			return "上传一次定位成功";
		}
		return "";
	}

	private void setFlipView() {

		// No notices from the last fetch hides the marquee instead of leaving old views in it.
		if (flipData.size() == 0) {
			mUPMarqueeView.setVisibility(View.GONE);
			return;
		}
		// Each call shows the fetch's notices once, though a first load calls it twice.
		flipViews = new ArrayList<View>();
		for (String flip : flipData) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.item_view2,
					null);
			TextView textView1 = (TextView) view.findViewById(R.id.cust1);
			textView1.setText(flip);

			flipViews.add(view);
		}

		// Several notices flip at interval 5000; a single notice gets 100000 so it stays put far
		// longer.
		mUPMarqueeView.setFlipInterval(flipData.size() > 1 ? 5000 : 100000);
		mUPMarqueeView.setVisibility(View.VISIBLE);
		mUPMarqueeView.setViews(flipViews);

	}

	/**
	 * Gets a location, then runs two async lookups. Traffic is queried only when the fix has error
	 * code 0, in a 1500 circle around it, with coordinates cut to six decimals: 31.2345678 becomes
	 * 31.234568. The live weather query for the fix's city is sent even when the fix reports an
	 * error.
	 */
	public void getWeather() {

		new LocationUtil(getActivity(), new AMapLocationListener() {
			@Override
			public void onLocationChanged(final AMapLocation aMapLocation) {

				if (aMapLocation.getErrorCode() == 0) {
					TrafficSearch trafficSearch = new TrafficSearch(getActivity());

					trafficSearch.setTrafficSearchListener(new TrafficSearch.OnTrafficSearchListener() {


						@Override
						public void onRoadTrafficSearched(TrafficStatusResult trafficStatusResult, int i) {
							// Only result code 1000 counts as success; any other code shows the
							// fallback text, and both paths swap the progress bar for the text.
							if (i == 1000) {
								description = trafficStatusResult.getDescription();
								mTrans.setSelected(true);
								mTrans.setText(description);
								mProgressBar.setVisibility(View.GONE);
								mTrans.setVisibility(View.VISIBLE);
							} else {
								mTrans.setText("未查询路况信息");
								mProgressBar.setVisibility(View.GONE);
								mTrans.setVisibility(View.VISIBLE);
							}
						}


					});
					DecimalFormat df2 = new DecimalFormat("0.######");

					LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(df2.format(aMapLocation.getLatitude())),
							Double.parseDouble(df2.format(aMapLocation.getLongitude())));

					CircleTrafficQuery circleTrafficQuery = new CircleTrafficQuery(latLonPoint, 1500, TrafficSearch.ROAD_LEVEL_NORMAL_WAY);
					trafficSearch.loadTrafficByCircleAsyn(circleTrafficQuery);

				}

				WeatherSearchQuery query = new WeatherSearchQuery(aMapLocation.getCity(), WeatherSearchQuery.WEATHER_TYPE_LIVE);//检索参数为城市和天气类型，实时天气为1、天气预报为2
				WeatherSearch weatherSearch = new WeatherSearch(getActivity());
				weatherSearch.setOnWeatherSearchListener(new WeatherSearch.OnWeatherSearchListener() {

					@Override
					public void onWeatherLiveSearched(LocalWeatherLiveResult localWeatherLiveResult, int i) {
						// A null result or missing live data leaves the previous weather,
						// temperature and label unchanged.
						if (localWeatherLiveResult != null && localWeatherLiveResult.getLiveResult() != null) {
							LocalWeatherLive weatherlive = localWeatherLiveResult.getLiveResult();
							weather = weatherlive.getWeather();
							String city = weatherlive.getCity();
							temperature = weatherlive.getTemperature();
							mWeather.setText(String.format("天气状况：%s  %s℃  %s", city, temperature, weather));

						}
					}

					@Override
					public void onWeatherForecastSearched(LocalWeatherForecastResult localWeatherForecastResult, int i) {

					}
				});
				weatherSearch.setQuery(query);
				weatherSearch.searchWeatherAsyn();
			}
		});

	}

	/**
	 * Posts the scanned VIN under the "sweepcode" command. On status "Y" the parsed tasks are
	 * stored in mForthBeanList before null is emitted, so the main-thread handler reads them
	 * there. A first task of type 2 opens its detail screen with zeroed times; any other type
	 * opens the grab popup.
	 */
	public void getDatongVin(final String vin) {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				String Cmd = "sweepcode";
				JSONObject pare = new JSONObject();
				try {
					pare.put("vin", vin);
					String params = pare.toString();
					String names = BaseTools.ToBaseString(UserProfile.did);
					String pwds = BaseTools.ToBaseString(UserProfile.dpw);
					String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());

					JSONObject obj = new JSONObject(strings);
					String status = BaseTools.getJSONStringSafe(obj, "status");

					if (status.equals("Y")) {
						String resdata = obj.getString("resData");
						mForthBeanList = ForthTaskBean.getBean(resdata);
						subscriber.onNext(null);
					} else {
						subscriber.onError(new Exception(obj.getString("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					subscriber.onError(new JSONException("程序异常"));
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object o) {
						if (getContext() != null) {
							dismissDialog();
							if (mForthBeanList.get(0).getType() == 2) {
								JobDetailActivity.onShow(getActivity(), mForthBeanList.get(0).getTASKID(), 0, 0, 0, false, temperature, weather, "");
							} else {
								showDoubleList(mForthBeanList.get(0));
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						if (getContext() != null) {
							dismissDialog();
							Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Posts the grab under the "forthetask" command, where isIn is "0" inside the fence and "1"
	 * outside. On success the list is cleared and reloaded with isFirstLogin false; the progress
	 * dialog shown before the grab stays up until that fetch's handler dismisses it.
	 */
	private void acceptDatongTask(final String taskId, final String isIn) {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
				String Cmd = "forthetask";
				JSONObject pare = new JSONObject();
				try {
					pare.put("taskId", taskId);
					pare.put("isIn", isIn);

					String params = pare.toString();
					String names = BaseTools.ToBaseString(UserProfile.did);
					String pwds = BaseTools.ToBaseString(UserProfile.dpw);
					String strings = HttpDatas.post(names, pwds, Cmd, params, getActivity());

					JSONObject obj = new JSONObject(strings);
					String status = BaseTools.getJSONStringSafe(obj, "status");

					if (status.equals("Y")) {
						subscriber.onNext(null);
					} else {
						subscriber.onError(new Exception(obj.getString("msg")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					subscriber.onError(new JSONException("程序异常"));
				}
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Object>() {
					@Override
					public void call(Object object) {
						Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();
						mList.clear();
						mJobAdapter.notifyDataSetChanged();
						isFirstLogin = false;
						GetJobs();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						if (getContext() != null) {
							dismissDialog();
							Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Dims the window to 0.3 and shows the task found by VIN in a popup three quarters of the
	 * screen wide: on a 1080-wide display, 1080 × 3 / 4 = 810. The MATCH_PARENT width set first is
	 * replaced by that value.
	 */
	private void showDoubleList(final ForthTaskBean forthTaskBean) {
		setAlpha(0.3f);
		LayoutInflater mLayoutInflater = LayoutInflater.from(getActivity());
		View contentView = mLayoutInflater.inflate(R.layout.forth_task_pop, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		popupWindow.setWidth(width * 3 / 4);//设置宽度
		TextView vin = (TextView) contentView.findViewById(R.id.forth_task_vin);
		TextView src = (TextView) contentView.findViewById(R.id.forth_task_src);
		TextView dest = (TextView) contentView.findViewById(R.id.forth_task_dest);
		TextView taskno = (TextView) contentView.findViewById(R.id.forth_task_number);
		ImageView imageView = (ImageView) contentView.findViewById(R.id.task_image_forth);
		imageView.setBackgroundResource(R.color.gray_and_blacks);

		vin.setText("VIN：" + forthTaskBean.getVIN());
		taskno.setText("调度单号：" + forthTaskBean.getTASKNO());
		src.setText(forthTaskBean.getSRCNAME());
		dest.setText(forthTaskBean.getDESTNAME());

		Button canc = (Button) contentView.findViewById(R.id.forth_task_cancel);
		canc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel restores full alpha itself, and the dismiss listener below does the same.
				setAlpha(1f);
				popupWindow.dismiss();
			}
		});
		Button aceepter = (Button) contentView.findViewById(R.id.forth_task_accepter);
		aceepter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes before the location request, so its dismiss listener restores
				// the window alpha while the progress dialog shows.
				popupWindow.dismiss();

				disPlayProgress2("请稍后...");
				new LocationUtil(getActivity(), new AMapLocationListener() {
					@Override
					public void onLocationChanged(AMapLocation aMapLocation) {

						double v = Utils.getDistance(aMapLocation.getLatitude(), aMapLocation
								.getLongitude(), forthTaskBean.getLATITUDE(), forthTaskBean
								.getLONGITUDE());
						// The fence value is multiplied by 1000 and compared with the distance
						// from Utils.getDistance; with a fence of 2, a distance of 1500 is inside
						// (limit 2000) and sends "0".
						if ((forthTaskBean.getELEFANCE() * 1000) >= v) {
							//判断围栏

							acceptDatongTask("" + forthTaskBean.getTASKID(), "0");
						} else {

							acceptDatongTask("" + forthTaskBean.getTASKID(), "1");
						}

					}
				});
			}
		});

		popupWindow.setContentView(contentView);
		// Outside touch closes the popup because it has a background drawable set; the dismiss
		// listener then restores the window alpha.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setAlpha(1f);
			}
		});
		popupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}


	/**
	 * Sets the alpha of the whole activity window; 0.3 dims it while a popup is open, 1 restores
	 * it.
	 */
	public void setAlpha(float alpha) {
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = alpha;
		getActivity().getWindow().setAttributes(lp);
	}

	/**
	 * Written by getDatongVin's background work and read only in its main-thread result handler;
	 * null until a lookup succeeds.
	 */
	private List<ForthTaskBean> mForthBeanList;
}
