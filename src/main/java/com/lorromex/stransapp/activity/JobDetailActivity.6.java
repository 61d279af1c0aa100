package com.lorromex.stransapp.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.lorromex.stransapp.adapter.Parent2Adapter;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.fragment.fragment1;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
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

/**
 * Task detail screen. Each action posts one command on an IO thread and handles the reply on the
 * main thread. isToRefresh records whether any action succeeded, so the calling screen knows to
 * reload.
 */
public class JobDetailActivity extends BaseActivityManager implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private String tempertatrure;//当前温度
    private ListView mListView;
    private Button mGetJob;

    private int mId;
    private long mDestArriveTime;//到达时间
    private String mCity = "";
    private Parent2Adapter mParent2Adapter;

    /**
     * 是否需要刷新列表
     **/
    private boolean isToRefresh = false;
    final TaskDetails mTaskInfo = new TaskDetails();

    private String weather;
    private String mBaseCity = "";

    /**
     * Reports departure for the warehouse at pos. On success it saves a local track point of type
     * "I" and reloads the list.
     */
    public void SetOutCar(final int pos, final String latitude, final String longitude, final boolean isSameCity, final String remark) {

        Observable<Boolean> endDeliver = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String Cmd = "portiondepart2";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    // isIn is "0" when inside the same city (the fence) and "1" otherwise. This is
                    // the reverse of what the flag name suggests.
                    pare.put("isIn", isSameCity ? "0" : "1");
                    pare.put("lontude", longitude);
                    pare.put("lattude", latitude);
                    pare.put("whId", String.valueOf(mTaskInfo.parentList.get(pos).getWhid()));
                    pare.put("remarkDeparture", remark);
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);

                    if (getJSONStringSafe(obj, "status").equals("Y") == true) {
                        int upload = 0;
                        // Counts the children of the first parent whose unload is 0. If any exist,
                        // the track point's last field is "0"; if none, it is "1".
                        for (ChildBean c : mTaskInfo.parentList.get(0).getListItems()) {
                            if (c.getUnload() == 0) upload++;
                        }
                        // 发车时插入一条轨迹
                        TrackInfoBean gb = null;
                        // The track point is always built from parentList entry 0, not from pos,
                        // and is saved with its upload flag set to "0", i.e. not yet uploaded.
                        gb = new TrackInfoBean(
                                mTaskInfo.taskId,// taskid
                                mTaskInfo.parentList.get(0).getLatitude(),
                                mTaskInfo.parentList.get(0).getLongitude(),
                                mTaskInfo.parentList.get(0).getDistance(),
                                mTaskInfo.mLatitude,//目的纬度
                                mTaskInfo.mLongitude,//目的经度
                                mTaskInfo.mDistance, //目的精度
                                "I",//类型
                                mTaskInfo.parentList.get(0).getWhid(),   //whid
                                mTaskInfo.Wid,
                                System.currentTimeMillis(),//加个时间
                                mTaskInfo.parentList.get(0).getArrivetime(),  //到达时间
                                mTaskInfo.mTaskCode, //taskCode

                                mDestArriveTime,
                                "0",
                                "0",//是否上传完成 = 0  【未上传】
                                upload > 0 ? "0" : "1");
                        gb.save(getApplicationContext());
                        isToRefresh = true;
                        GetJobDetail();//重新获取列表

                        // The success callback never reads this value, so null is acceptable here.
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        });
        // The network call and JSON parsing run on Schedulers.io(). Toasts and speech must stay on
        // the main thread.
        endDeliver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (isSameCity == true)
                            Utils.Toast(mContext, "电子围栏内");
                        else
                            Utils.Toast(mContext, "电子围栏外");

                        // The arrival-time warning is spoken only when a positive arrival time is
                        // set and it converts to a non-empty string. The departure, temperature
                        // and weather lines are spoken every time.
                        if (mDestArriveTime > 0) {
                            String time = Utils.ConvertString(mDestArriveTime);
                            if (time.length() > 0) {
                                AppContext.getMySynthesizer().speak(ChString.ScrollingView_SetOutCarWainingTTS(time, mTaskInfo.mDestName));
                            }
                        }
                        AppContext.getMySynthesizer().speak(ChString.SetOutSpeaking(mTaskInfo.mSrcName, mTaskInfo.mDestName));

                        AppContext.getMySynthesizer().speak(ChString.WeatherTempertatrue(tempertatrure));
                        AppContext.getMySynthesizer().speak(ChString.Weather(weather));
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Fetches the accessories for one vehicle. The text is stored on child "position" of the first
     * parent, and the list is re-measured using height.
     */
    public void getSpareParts(final String vin, final String cwh, final String sdNo, final int position, final int height) {
        Observable<Object> getSparePart = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {

                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", "" + mId);
                    String strings = HttpDatas.postSpareParts("GVA", vin, cwh, sdNo);
                    JSONObject obj = new JSONObject(strings);

                    if (BaseTools.getJSONStringSafe(obj, "Flag").equals("Y") == true) {
                        String info = getJSONStringSafe(obj, "Info");
                        String al = new JSONObject(info).getString("AL");

                        String msg = "";

                        // An "AL" value of two characters or fewer, such as "[]", leaves msg
                        // empty, so the child's spare content is cleared.
                        if (al.length() > 2) {
                            JSONArray jsonArray = new JSONArray(al);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                msg += jsonArray.getString(i);
                            }
                            // The array entries are joined, then every "/" is removed. For
                            // example, ["A/","B"] becomes "随车附件：AB".
                            String msg1 = msg.replace("/", "");
                            msg = "随车附件：" + msg1;
                        }

                        subscriber.onNext(msg);
                    } else {
                        // On failure, this service reports its reason in "Info", not in "msg".
                        subscriber.onError(new Exception(obj.getString("Info")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        });
        getSparePart.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The dialog is dismissed on both success and error, so the success path
                        // does not depend on the error path to close it.
                        dismissDialog();
                        mTaskInfo.parentList.get(0).getListItems().get(position).setSpareContent(o.toString());
                        mParent2Adapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(mListView, height);
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissDialog();
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * 到达仓库
     *
     * @param whid
     */

    public void StoreArrive(final int whid, final boolean isSrc, final String distance, final double latitude, final double longitude, final String isin) {
        // Real arrivals always send isMockMode false.
        StoreArrive(whid, isSrc, distance, latitude, longitude, isin, false);
    }

    /**
     * Reports arrival at the source warehouse (isSrc) or at the destination. Each case uses a
     * different command and different extra fields.
     */
    public void StoreArrive(final int whid, final boolean isSrc, final String distance, final double latitude, final double longitude, final String isin, final boolean mock) {
        Observable<Object> arriver = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String msg = "";
                String Cmd;
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskId", String.valueOf(mId));
                    pare.put("photos", "");
                    pare.put("isIn", isin);
                    pare.put("lontude", String.valueOf(longitude));
                    pare.put("lattude", String.valueOf(latitude));

                    if (isSrc) {
                        Cmd = "arrivebaseinfo2";
                        pare.put("whId", String.valueOf(whid));
                        pare.put("remark", "");
                        String mdis = "";
                        if (distance != null)
                            mdis = distance.substring(0, distance.indexOf(".") + 3);
                        pare.put("distance", mdis);
                        // The fence reference point and radius always come from parentList entry
                        // 0, whatever whid is passed in.
                        pare.put("basisLongitude", String.valueOf(mTaskInfo.parentList.get(0).getLongitude()));
                        pare.put("basisLatitude", String.valueOf(mTaskInfo.parentList.get(0).getLatitude()));
                        pare.put("eleFance", String.valueOf(mTaskInfo.parentList.get(0).getDistance()));
                    } else {
                        Cmd = "DESTWHARRIVEBYCITY2";
                        // For a destination arrival, the distance argument is sent as the remark
                        // and is not cut to two decimals.
                        pare.put("remark", distance);
                        pare.put("baseCity", mBaseCity);
                        pare.put("city", mCity);
                        pare.put("isMockMode", mock);

                    }
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject results = new JSONObject(strings);

                    if (getJSONStringSafe(results, "status").equals("Y") == true) {
                        if (isSrc == true) {
                            String resData = getJSONStringSafe(results, "resData");
                            JSONObject jsonObject = new JSONObject(resData);
                            // A source arrival returns the server's "Msg" only when nullTime is
                            // "N". Otherwise msg stays empty and no toast is shown.
                            if (getJSONStringSafe(jsonObject, "nullTime").equals("N")) {
                                msg = jsonObject.getString("Msg");
                            }
                        } else {
                            msg = "已到达，电子围栏内";
                        }
                        // The flag is set before onNext so the back key reports a refresh even if
                        // the reload below fails.
                        isToRefresh = true;
                        subscriber.onNext(msg);
                    } else {
                        subscriber.onError(new Exception(results.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        });

        arriver.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // An empty message means a silent success, but the list is still reloaded.
                if (o.toString().length() > 0)
                    Utils.Toast(mContext, o.toString());
                GetJobDetail();//重新获取列表
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }

        });
    }

    /**
     * 多库区退出编辑模式，恢复交车按钮
     */

    public void duokuquCancel() {
        // After leaving edit mode, the button is hidden only for customer 1526 in status "AF". In
        // every other case it stays visible with its text restored.
        if (mTaskInfo.mCustomerId == 1526 && mTaskInfo.mStatus.equals("AF")) {
            mGetJob.setVisibility(View.GONE);
        }
        mGetJob.setText("交车");
        // This flag is static on BaseTools, so clearing it affects every screen that reads it, not
        // only this adapter.
        BaseTools.editMode = false;
        mParent2Adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, not only back, sets result code 100 and the "isresh" flag. The key itself
        // is still handled by the superclass.
        Intent intent = new Intent(mContext, fragment1.class);
        intent.putExtra("isresh", isToRefresh);
        setResult(100, intent);
        return super.onKeyDown(keyCode, event);
    }
}
