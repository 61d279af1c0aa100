/*
 * Fragment screen for reporting a vehicle's transport capacity. It shows the time and city of the
 * current location fix and lets the driver choose a parking point. For each of today, tomorrow and
 * the day after, the driver enters a loading start and end time or marks the day as rest, and the
 * form is then posted to the server. Location runs through getLocationPermision and
 * getLocationInfo, which keep the converted coordinates in delta. The parking point arrives
 * through onActivityResult into addressBean. The three rows in list are shared with the adapter
 * and filled by the time picker, checked in onClick, and sent by toReport on an IO thread; the
 * form is reset and located again after a successful send.
 */
package com.lorromex.stransapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.TimePickerView;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.LocationActivity;
import com.lorromex.stransapp.activitygrab.ReportingCapacityAdd2Activity;
import com.lorromex.stransapp.activitygrab.ReportingCapacityHistroyActivity;
import com.lorromex.stransapp.activitygrab.bean.AddressBean;
import com.lorromex.stransapp.activitygrab.bean.ReportTimeBean;
import com.lorromex.stransapp.adapter.ReportingAdd2Adapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.wiget.ActionBarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 运力上报
 */

public class ReportingCapacityFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ActionBarView mActionBarView;
    private TextView tvTime,tvLocation,tvAddress,tvPlateNumber;
    private ColaProgress progressDialog;
    private Button btnConfrim;
    private LocationManager lm;
    /**
     * WGS84 coordinates of the last successful fix, read with the keys "lat" and "lon". It stays
     * null until the first fix, and onClick checks for that before opening the map.
     */
    HashMap<String, Double> delta = null;
    RecyclerView recyclerView;
    ReportingAdd2Adapter reportingAdd2Adapter;
    /**
     * Parking point chosen on the map; it is set only in onActivityResult, and toReport reads its
     * longitude and latitude.
     */
    AddressBean addressBean;
    /**
     * Always holds three rows: index 0 is today, 1 is tomorrow and 2 is the day after. showTime,
     * onClick and toReport use these fixed indexes, so the row count must stay three. The adapter
     * is given this same list instance.
     */
    List<ReportTimeBean> list = new ArrayList<>();

    /**
     * Handed to the adapter. timePick opens the picker for row pos, where start chooses the start
     * or end field. radioCheck stores the rest flag, which skips that day's check in onClick and
     * makes toReport send an empty string for it.
     */
    ReportingCapacityAdd2Activity.TimePickOnClicklistener timePickOnClicklistener = new ReportingCapacityAdd2Activity.TimePickOnClicklistener() {
        @Override
        public void timePick(int pos, boolean start, TextView tv) {
            showTime(pos, start, tv);
        }

        @Override
        public void radioCheck(int pos, boolean check) {
            list.get(pos).setRest(check);
        }
    };

    UpdateListener updateListener = new UpdateListener() {
        @Override
        public void updateClick(int pos) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are only looked up here; listeners, title and rows are set up in
        // onActivityCreated, once the activity exists.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_reporting_capacity_add2, null);
        mActionBarView = (ActionBarView) view.findViewById(R.id.title);
        tvTime = (TextView) view.findViewById(R.id.reporting_start_time);
        tvLocation = (TextView) view.findViewById(R.id.reporting_stay_loc);
        btnConfrim = (Button) view.findViewById(R.id.reporting_car_confrim);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerviews);
        tvAddress = (TextView) view.findViewById(R.id.reporting_address);
        tvPlateNumber = (TextView) view.findViewById(R.id.add2_plateNumber);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the GPS check and the location fix run
        // again so the time and city are current.
        if (!hidden) {
            getLocationPermision();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //获取地址
        getLocationPermision();

        mActionBarView.setTitle("运力上报");
        mActionBarView.setRightTextImage("历史",R.mipmap.icon_reporting_add, new ActionBarView.OnRightImageButtonClickListener() {
        @Override
        public void onClick(View button) {
            ReportingCapacityHistroyActivity.onShow(getActivity());
        }
    });

        tvLocation.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);
        // AppContext.user must already be set when the activity is created.
        tvPlateNumber.setText(AppContext.user.getPlateNumber());

        // Three empty rows, one per day, must exist before the adapter is built, because every
        // later step indexes 0 to 2 directly.
        list.add(new ReportTimeBean());
        list.add(new ReportTimeBean());
        list.add(new ReportTimeBean());
        reportingAdd2Adapter = new ReportingAdd2Adapter(list, timePickOnClicklistener,false);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(reportingAdd2Adapter);

    }

    /**
     * If the GPS provider is off, this opens the system location settings with request code 200.
     * Returning from there falls into the else branch of onActivityResult, which calls this method
     * again. Without the fine location permission it only shows a toast and requests nothing.
     */
    public void getLocationPermision() {
        lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 检查GPS模块是否打开
        if (lm == null) {
            return;
        }
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "没有权限", Toast.LENGTH_SHORT).show();
            } else {
                getLocationInfo();
            }
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 200);
        }
    }

    public void getLocationInfo() {
        // Each callback shows a progress dialog and dismisses it at the end. A null location or a
        // non-zero error code leaves the time, city and delta unchanged, so the parking-point map
        // stays unavailable until a fix succeeds.
        new LocationUtil(getActivity(), new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                //地址
                disPlayProgress("获取地址中...");
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //解析定位结果
                        tvTime.setText(df.format(amapLocation.getTime()));
                        //转换结果
                        delta = GPSTransform.GCJ02ToWGS84(amapLocation.getLatitude(), amapLocation.getLongitude());
                        tvAddress.setText(amapLocation.getCity());
                    }
                }
                dismissDialog();
            }
        });
    }

    /**
     * The picker type array enables only hours, minutes and seconds. The chosen time is formatted
     * as HH:mm:ss and stored in the row's own day field; for example pos 1 with start false calls
     * setTomorrowEndTine. The text view always shows the time, even for a pos outside 0 to 2,
     * where no row is updated.
     */
    private void showTime(final int pos, final boolean start, final TextView tv) {
        //创建时间选择器
        TimePickerView pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                switch (pos) {
                    case 0:
                        if (start) {
                            list.get(0).setTodayStartTime(getTime(date));
                        } else {
                            list.get(0).setTodayEndTime(getTime(date));
                        }
                        break;
                    case 1:
                        if (start) {
                            list.get(1).setTomorrowStartTime(getTime(date));
                        } else {
                            list.get(1).setTomorrowEndTine(getTime(date));
                        }
                        break;
                    case 2:
                        if (start) {
                            list.get(2).setThedayaftertomorrowStartTime(getTime(date));
                        } else {
                            list.get(2).setThedayaftertomorrowEndTime(getTime(date));
                        }
                        break;
                }
                tv.setText(getTime(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, true, true})
                .setBackgroundId(0)
                .setDividerColor(R.color.grab_gray).setTitleBgColor(Color.rgb(48, 84, 150)).setCancelColor(-1).setContentSize(15).setSubmitColor(-1)
                .setLineSpacingMultiplier(2F)
                .build();
        // Without this reset, the picker would reopen on whatever it showed last time.
        pvTime.setDate(Calendar.getInstance());//弹出时重设为当前时间
        pvTime.show();
    }


    /**
     * Parses HH:mm:ss on the epoch day in the default time zone, so in UTC "01:00:00" gives
     * 3600000. Unparseable text is caught and gives 0.
     */
    public static long stringToTime(String user_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date d = null;
        long l = 0;
        try {
            d = sdf.parse(user_time);
            l = d.getTime();
        } catch (ParseException e) {
        }
        return l;
    }

    /**
     * 获取时间
     */
    private String getTime(Date date) {
        // Uses the same 24-hour HH:mm:ss pattern as stringToTime, so stored times can be parsed
        // back.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(date);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order, parking point first and then each day, and only the first failure
        // is reported. A day marked rest needs no times.
        switch (v.getId()) {
            case R.id.reporting_car_confrim:
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    Toast.makeText(getActivity(), "请选择驻车点", Toast.LENGTH_SHORT).show();
                } else if (!list.get(0).isRest() && (list.get(0).getTodayStartTime() == null || list.get(0).getTodayEndTime() == null)) {
                    Toast.makeText(getActivity(), "请填写今天装车时间段", Toast.LENGTH_SHORT).show();
                } else if (!list.get(1).isRest() && (list.get(1).getTomorrowStartTime() == null || list.get(1).getTomorrowEndTine() == null)) {
                    Toast.makeText(getActivity(), "请填写明天装车时间段", Toast.LENGTH_SHORT).show();
                } else if (!list.get(2).isRest() && (list.get(2).getThedayaftertomorrowStartTime() == null || list.get(2).getThedayaftertomorrowEndTime() == null)) {
                    Toast.makeText(getActivity(), "请填写后天装车时间段", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog shown here is dismissed by either the success or the error
                    // handler in toReport.
                    disPlayProgress("请稍后...");
                    toReport();
                }
                break;
            case R.id.reporting_stay_loc:
                // Opens the map centred on the last fix, with longitude passed before latitude.
                // Before the first fix there are no coordinates to centre on.
                if (delta == null) {
                    break;
                }
                LocationActivity.onShow(getActivity(), delta.get("lon"), delta.get("lat"));
                break;
        }
    }

    /**
     * Runs on an IO thread and reads the form directly. For a day that is not rest, getDate adds
     * the day followed by a space, so a start of 08:00:00 and an end of 18:00:00 become "<day>
     * 08:00:00&<day> 18:00:00". A rest day sends "".
     */
    public void toReport() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("parkingPoint", tvLocation.getText().toString());
                    jsonObject.put("longitude",""+addressBean.getLon());
                    jsonObject.put("latitude",""+addressBean.getLat());
                    if (list.get(0).isRest()) {
                        jsonObject.put("todayPlanLoadingTime", "");
                    } else {
                        jsonObject.put("todayPlanLoadingTime", getDate(0) + list.get(0).getTodayStartTime() + "&" + getDate(0) + list.get(0).getTodayEndTime());
                    }
                    if (list.get(1).isRest()) {
                        jsonObject.put("tomPlanLoadingTime", "");
                    } else {
                        jsonObject.put("tomPlanLoadingTime", getDate(1) + list.get(1).getTomorrowStartTime() + "&" + getDate(1) + list.get(1).getTomorrowEndTine());
                    }
                    if (list.get(2).isRest()) {
                        jsonObject.put("aftertomPlanLoadingTime", "");
                    } else {
                        jsonObject.put("aftertomPlanLoadingTime", getDate(2) + list.get(2).getThedayaftertomorrowStartTime() + "&" + getDate(2) + list.get(2).getThedayaftertomorrowEndTime());
                    }
                    // The record is nested as a JSON string, not an object, under
                    // transMeansRecord.
                    pare.put("transMeansRecord", jsonObject.toString());
                    String params = pare.toString();
                    // UserProfile.did and dpw go through BaseTools.ToBaseString and are sent with
                    // the SUBMITTRANSMEANS action.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "SUBMITTRANSMEANS", params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    // Only a status of "Y" counts as success. Any other status turns the server's
                    // msg into the error toast, and a JSONException, including from an unparseable
                    // reply, becomes the fixed text "程序异常".
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        BaseTools.getJSONStringSafe(obj, "resData");
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }


            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                               // Success handler on the main thread. It clears the parking text,
                               // replaces the rows with three fresh ones, refreshes the list and
                               // takes a new location fix the same way getLocationInfo does.
                               // addressBean keeps the old value until another point is picked.
                               @Override
                               public void call(Object o) {
                                   dismissDialog();
                                   tvLocation.setText("");
                                   // The list is cleared in place rather than replaced, because
                                   // the adapter was given this instance.
                                   list.clear();
                                   list.add(new ReportTimeBean());
                                   list.add(new ReportTimeBean());
                                   list.add(new ReportTimeBean());
                                   reportingAdd2Adapter.notifyDataSetChanged();

                                   //获取地址
                                   new LocationUtil(getActivity(), new AMapLocationListener() {
                                       @Override
                                       public void onLocationChanged(AMapLocation amapLocation) {
                                           SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                           //地址
                                           disPlayProgress("获取地址中...");
                                           if (amapLocation != null) {
                                               if (amapLocation.getErrorCode() == 0) {
                                                   //解析定位结果
                                                   tvTime.setText(df.format(amapLocation.getTime()));
                                                   //转换结果
                                                   delta = GPSTransform.GCJ02ToWGS84(amapLocation.getLatitude(), amapLocation.getLongitude());
                                                   tvAddress.setText(amapLocation.getCity());
                                               }
                                           }
                                           dismissDialog();
                                       }
                                   });

                                   Toast.makeText(getActivity(), "运力上报成功", Toast.LENGTH_SHORT).show();
                               }
                           },
                        new Action1<Throwable>() {
                            // Error handler on the main thread: the message set in toReport is
                            // shown as a toast and the form is left as entered.
                            @Override
                            public void call(Throwable throwable) {
                                dismissDialog();
                                Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });

    }

    /**
     * Adds day to DAY_OF_MONTH and relies on Calendar's lenient rollover, so on the 31st,
     * getDate(1) gives the 1st of the next month. The trailing space separates the date from the
     * time that toReport appends.
     */
    public String getDate(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String format1 = format.format(calendar.getTime());
        return format1+ " ";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with an OK result and data stores the picked address. Any other
        // result, such as coming back from the settings screen (code 200) or a cancelled pick,
        // runs the location check again.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            addressBean = (AddressBean) data.getSerializableExtra("addressInfo");
            tvLocation.setText(addressBean.getAddress());
        }else {
            getLocationPermision();
        }
    }


    /**
     * Any earlier dialog is dismissed first, so only one stays referenced.
     */
    public void disPlayProgress(String content) {
        dismissDialog();
        progressDialog = ColaProgress.show(getActivity(), content, true, false, null);
    }

    /**
     * The reference is kept after dismissal, so a later call dismisses the same dialog again.
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The field above uses ReportingCapacityAdd2Activity's interface of the same name, not this
     * nested one.
     */
    public  interface  TimePickOnClicklistener {
        void timePick(int pos, boolean start, TextView tv);

        void radioCheck( int pos, boolean check);
    }
    public interface  UpdateListener{
        void updateClick(int pos);
    }
}
