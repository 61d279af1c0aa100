package com.lorromex.stransapp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.LocBeanFence;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.ChString;
import com.lorromex.stransapp.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class JobDetailActivity extends BaseActivityManager
        implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Read in TogetherCollect to choose between outbound warehousing and a detail refresh. It is
     * static, so all instances share it.
     */
    public static String wmsInstore = "";

    private boolean isToRefresh = false;
    private long mDestArriveTime;
    private int mId;
    private Button mGetJob;//接单
    private Button mCancelJob;//退单

    GeocodeSearch mGeocodeSearch;
    RegeocodeQuery query;
    private OperateSQLite db;
    /**
     * Task data that every request reads. It is final, so the instance is never replaced and only
     * its fields change.
     */
    final TaskDetails mTaskInfo = new TaskDetails();

	public void SubmitCar(
            final String[] gps,
            final String info,
            final double distance,
            final double lat,
            final double lon,
            final String vtype,
            final String vtypeid,
            final boolean isMock) {

        // The network call and JSON parsing run on the io scheduler. The view updates run on the
        // main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "FINISHTASKPARTYPE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", "0");
                    pare.put("remark", "");
                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        // gps holds latitude at index 0 and longitude at index 1. Without a fix,
                        // both fields are sent as empty strings.
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    pare.put("vins", info);
                    String mdis = "";
                    // A distance of exactly zero is sent as an empty string, not as "0.00".
                    if (distance != 0) {
                        // 换算为公里并截取两位小数
                        String ddv = Double.toString(distance / 1000);
                        // Keeps two digits after the point by cutting, not rounding: 12345.678 m
                        // gives "12.345678", the point is at index 2, so the end index is 5 and
                        // the result is "12.34".
                        int asd = ddv.indexOf(".") + 3;
                        mdis = ddv.substring(0, asd);
                    }
                    pare.put("distance", mdis);
                    pare.put("basisLatitude", String.valueOf(lat));
                    pare.put("basisLongitude", String.valueOf(lon));
                    pare.put("eleFance", String.valueOf(mTaskInfo.mDistance));
                    pare.put("vType", vtype);
                    pare.put("vTypeid", vtypeid);
                    // The mock flag is sent to the server as a JSON boolean, not as a string like
                    // the other fields.
                    pare.put("isMockMode", isMock);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds,
                            command, params, mContext);
                    JSONObject obj = new JSONObject(result);
                    // Any status other than "Y" is passed to the error handler with the server's
                    // "msg" text.
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONArray array = new JSONArray(resData);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String msg = "";
                        if (jsonObject.has("Msg")) {
                            msg = jsonObject.getString("Msg");
                            if (msg != null && !"".equals(msg)) {
                                AppContext.getMySynthesizer().speak(msg);
                            }
                        }
                        // These flags change on the io thread. The main thread may only see them
                        // once the success value arrives.
                        isToRefresh = true;
                        BaseTools.editMode = false;
                        // The detail reload runs here on the io thread, before the success value
                        // reaches the main thread. The in-store variant does not reload here and
                        // calls toAdd from the main-thread handler instead.
                        GetJobDetail();
                        subscriber.onNext(msg);
                    } else {
                        // obj.getString throws when "msg" is absent. The catch below then reports
                        // the generic error instead.
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
                mGetJob.setVisibility(View.GONE);
                mCancelJob.setVisibility(View.GONE);
                Toast.makeText(mContext, o.toString(),Toast.LENGTH_LONG).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

	public void SubmitCarInStore(
            final String[] gps,
            final String info,
            final double distance,
            final double lat,
            final double lon,
            final String vtype,
            final String vtypeid,
            final String wcode) {

        // Submits without mock mode.
        SubmitCarInStore(gps, info, distance, lat, lon, vtype, vtypeid, wcode, false);
    }

	/**
	 * Same request as SubmitCar. Only the main-thread success handling differs.
	 */
	public void SubmitCarInStore(
            final String[] gps,
            final String info,
            final double distance,
            final double lat,
            final double lon,
            final String vtype,
            final String vtypeid,
            final String wcode,
            final boolean isMockMode) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "FINISHTASKPARTYPE";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", "0");
                    pare.put("remark", "");
                    if (gps == null) {
                        pare.put("lontude", "");
                        pare.put("lattude", "");
                    } else {
                        pare.put("lontude", gps[1]);
                        pare.put("lattude", gps[0]);
                    }
                    pare.put("vins", info);
                    String mdis = "";
                    if (distance != 0) {
                        // 换算为公里并截取两位小数
                        String ddv = Double.toString(distance / 1000);
                        // Cuts the kilometre string two digits after the point without rounding:
                        // 12345.678 m gives "12.345678" and keeps "12.34".
                        int asd = ddv.indexOf(".") + 3;
                        mdis = ddv.substring(0, asd);
                    }
                    pare.put("distance", mdis);
                    pare.put("basisLatitude", String.valueOf(lat));
                    pare.put("basisLongitude", String.valueOf(lon));
                    pare.put("eleFance", String.valueOf(mTaskInfo.mDistance));
                    pare.put("vType", vtype);
                    pare.put("vTypeid", vtypeid);
                    pare.put("isMockMode", isMockMode);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds,
                            command, params, mContext);
                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONArray array = new JSONArray(resData);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String msg = "";
                        if (jsonObject.has("Msg")) {
                            msg = jsonObject.getString("Msg");
                            if (msg != null && !"".equals(msg)) {
                                AppContext.getMySynthesizer().speak(msg);
                            }
                        }
                        isToRefresh = true;
                        BaseTools.editMode = false;
                        // No detail reload happens here. The success handler passes the task to
                        // toAdd with the warehouse code instead.
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Runs only after the server answered status "Y".
                toAdd(mTaskInfo.taskId, wcode);
                mGetJob.setVisibility(View.GONE);
                mCancelJob.setVisibility(View.GONE);
                Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }

    /**
     * Accepts the task, then creates or updates local track records for each delivery point in
     * order.
     */
    public void AcceptJob(final String lon, final String lat) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String command = "accepttaskbyinfo2";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("type", mTaskInfo.mType);
                    pare.put("lontude", lon);
                    pare.put("lattude", lat);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds, command, params,
                            mContext);

                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONObject array = new JSONObject(resData);
                        // In this response resData is a single JSON object. The submit and collect
                        // calls read it as an array and take element 0.
                        String str = array.getString("nullTime");
                        String msg = "";
                        // The arrival warning is spoken only when the server reports nullTime "N".
                        // It uses the arrive time of the first stop, so parentList must not be
                        // empty in that case.
                        if (str.equals("N")) {
                            msg = array.getString("Msg");
                            String time = Utils.ConvertString(mTaskInfo.parentList.get(0).getArrivetime());
                            AppContext.getMySynthesizer().speak(
                                    msg + "，" + ChString.ScrollingView_StartedArriveWarning(time, mTaskInfo.mSrcName));
                            Utils.Shake(mContext);
                        }
                        for (int i = 0; i < mTaskInfo.parentList.size(); i++) {
                            // 遇到没有车辆的配送点即停止处理
                            if (mTaskInfo.parentList.get(i).getListItems() == null
                                    || mTaskInfo.parentList.get(i).getListItems().size() == 0)
                                break;
                            TrackInfoBean gb = TrackInfoBean.restore(getApplicationContext(), mTaskInfo.taskId,
                                    mTaskInfo.parentList.get(i).getWhid(), mTaskInfo.mWid);
                            int nTaskSortId = 0;
                            for (ChildBean c : mTaskInfo.parentList.get(i).getListItems()) {
                                // Counts the cars at this stop whose unload flag is 0. The new
                                // track record below gets "0" when any such car exists and "1"
                                // when none do.
                                if (c.getUnload() == 0)
                                    nTaskSortId++;
                            }
                            for (ChildBean c : mTaskInfo.parentList.get(0).getListItems()) {
                                if (c.getRetailid() != null) {
                                    // A customer without stored coordinates is geocoded from the
                                    // purchaser address. The result arrives later through the
                                    // geocode listener, so no fence is saved here for that car.
                                    if (TextUtils.isEmpty(c.getCustemeridlac()) || TextUtils.isEmpty(c.getCustemeridlon())){
                                        GeocodeQuery query = new GeocodeQuery(c.getPurchaseraddress(), "");
                                        mGeocodeSearch.getFromLocationNameAsyn(query);
                                    }else{
                                        LocBeanFence locBeanFence = new LocBeanFence(mTaskInfo.taskId, c.getVin(), c.getAwlatitude(), c.getAwlongitude(),
                                                c.getAwelfance(), mTaskInfo.mStatus, (int) System.currentTimeMillis(), mTaskInfo.mTaskCode, "0", c.getRetailid());
                                        db.saveLocBeanFence(locBeanFence);
                                    }
                                }
                            }
                            // The first accept creates the local track record for this stop. Later
                            // accepts only reset its status to "L" and its time, so the other
                            // stored fields are kept.
                            if (gb == null) {
                                gb = new TrackInfoBean(mTaskInfo.taskId, mTaskInfo.parentList.get(i).getLatitude(),
                                        mTaskInfo.parentList.get(i).getLongitude(),
                                        mTaskInfo.parentList.get(i).getDistance(), mTaskInfo.mLatitude,
                                        mTaskInfo.mLongitude, mTaskInfo.mDistance, "L",
                                        mTaskInfo.parentList.get(i).getWhid(), mTaskInfo.mWid,
                                        System.currentTimeMillis(),
                                        mTaskInfo.parentList.get(i).getArrivetime(), mTaskInfo.mTaskCode,
                                        mDestArriveTime, "2", "0", nTaskSortId > 0 ? "0" : "1");
                                gb.save(getApplicationContext());
                            } else {
                                gb.setTaskStatus("L");
                                gb.setLastLocationTime(System.currentTimeMillis());
                                gb.save(getApplicationContext());
                            }
                            // Set for each stop that was processed. It stays unset when the first
                            // stop has no cars.
                            isToRefresh = true;
                        }
                        GetJobDetail();
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                mGetJob.setVisibility(View.GONE);
                mCancelJob.setVisibility(View.GONE);
                // An empty message means the server sent no nullTime warning, so no toast is
                // shown.
                if (o.toString().length()>0) {
                    Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });
    }
	
	/**
	 * Reports a joint collection at warehouse whid. The spoken reply always adds a prompt to set
	 * off soon.
	 */
	public void TogetherCollect(final int pos, final String vins, final String isin, final String lac, final String lon, final String whid, final String distance) {
		Observable.create(new Observable.OnSubscribe<Object>() {
			@Override
			public void call(Subscriber<? super Object> subscriber) {
                String command = "collectpart3";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    pare.put("isIn", isin);
                    pare.put("lontude", lon);
                    pare.put("lattude", lac);
                    pare.put("type", mTaskInfo.mType);
                    pare.put("whId", whid);
                    pare.put("vins", vins);
                    // The distance string is in metres and is sent in kilometres through
                    // getDecimal3. A null or empty value is sent as an empty string.
                    if(distance != null && !TextUtils.isEmpty(distance)){
                        double dis = Double.parseDouble(distance)/1000;
                        pare.put("distance", Utils.getDecimal3(""+dis));
                    }else{
                        pare.put("distance", "");
                    }
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String result = HttpDatas.post(names, pwds, command, params,mContext);

                    JSONObject obj = new JSONObject(result);
                    if (getJSONStringSafe(obj, "status").equals("Y")) {
                        isToRefresh = true;
                        BaseTools.editMode = false;
                        String resData = getJSONStringSafe(obj, "resData");
                        JSONArray jsonArray = new JSONArray(resData);
                        JSONObject array = jsonArray.getJSONObject(0);
                        // This reads "Msg" with getString, unlike the submit calls, which check
                        // has("Msg") first. A missing key makes this throw, and the catch below
                        // turns it into the generic error.
                        String msg = array.getString("Msg");
                        AppContext.getMySynthesizer().speak(msg + "请尽快出发");
                        Utils.Shake(mContext);
                        subscriber.onNext(msg + "请尽快出发");
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
			@Override
			public void call(Object o) {
				mGetJob.setVisibility(View.GONE);
				mCancelJob.setVisibility(View.GONE);
				Toast.makeText(mContext, o.toString(), Toast.LENGTH_LONG).show();
				// When the WMS in-store flag is "Y", the collected VINs go to outbound warehousing
				// instead of a detail refresh.
				if (wmsInstore.equals("Y")) {
					outWarehousingBy(vins);
				} else {
					GetJobDetail();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				onPostResultError(throwable);
			}
		});
	}
}
