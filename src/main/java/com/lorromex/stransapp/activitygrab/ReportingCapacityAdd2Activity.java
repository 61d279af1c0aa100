/*
 * Collects a vehicle capacity report and posts it to the server. The report holds a parking point,
 * its coordinates and planned loading time windows for today, tomorrow and the day after. On every
 * resume the activity checks location permissions and starts a location fix. The fix's time and
 * city fill the form, and its WGS84 coordinates let the location field open a picker whose result
 * (request code 10) supplies the address used on submit. A three-item list of time beans is shared
 * with the adapter through a listener that opens the time picker or toggles a day's rest flag.
 * Confirm validates each non-rest day, then builds the JSON and sends it off the main thread.
 */
package com.lorromex.stransapp.activitygrab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.TimePickerView;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.AddressBean;
import com.lorromex.stransapp.activitygrab.bean.ReportTimeBean;
import com.lorromex.stransapp.adapter.ReportingAdd2Adapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.gps.GPSTransform;
import com.lorromex.stransapp.gps.LocationUtil;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;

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
 * 运力上报页面
 */

public class ReportingCapacityAdd2Activity extends BaseActivityManager implements View.OnClickListener {
    /**
     * Shows the time of the last successful location fix, formatted as yyyy-MM-dd HH:mm:ss.
     */
    private TextView tvTime; //定位时间
    /**
     * Holds the chosen parking point address, which is sent as parkingPoint; empty text blocks
     * submission, and the field is clickable only after a successful fix.
     */
    private TextView tvLocation;
    private Button btnConfrim;

    /**
     * 当前定位转换后的WGS84坐标，键为"lat"和"lon"
     */
    HashMap<String, Double> delta = null;

    /**
     * Set only in onActivityResult from the "addressInfo" extra; toReport reads its lon and lat
     * for the payload.
     */
    AddressBean addressBean;
    RecyclerView recyclerView;
    /**
     * Entries are fixed by position: index 0 is today, 1 tomorrow and 2 the day after, and each
     * entry is filled only through the setters for its own day.
     */
    List<ReportTimeBean> list = new ArrayList<>();
    private TextView tvAddress;
    private TextView tvPlateNumber;
    /**
     * Limits the permission toast and request to once per activity instance, since onResume runs
     * again after the system dialog closes.
     */
    private boolean locationPermissionAsked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reporting_capacity_add2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        initActionBarView("运力上报");
        tvTime = (TextView) findViewById(R.id.reporting_start_time);
        tvLocation = (TextView) findViewById(R.id.reporting_stay_loc);
        btnConfrim = (Button) findViewById(R.id.reporting_car_confrim);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerviews);
        tvAddress = (TextView) findViewById(R.id.reporting_address);
        tvPlateNumber = (TextView) findViewById(R.id.add2_plateNumber);
        tvLocation.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);
        // Reads the plate number from the static user profile, which has to be non-null by the
        // time this screen opens.
        tvPlateNumber.setText(AppContext.user.getPlateNumber());
        // Three empty beans are added before the adapter is built so that positions 0 to 2 exist
        // for the time picker and rest callbacks.
        list.add(new ReportTimeBean());
        list.add(new ReportTimeBean());
        list.add(new ReportTimeBean());
        ReportingAdd2Adapter reportingAdd2Adapter = new ReportingAdd2Adapter(list, timePickOnClicklistener, false);
        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(reportingAdd2Adapter);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the location picker or from settings starts a
        // new location request when permissions are granted.
        getLocationPermision();
    }

    public void getLocationPermision() {
        // Location is requested only when both coarse and fine location are granted. Otherwise the
        // permissions are asked for once with code 1001.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            new LocationUtil(mContext, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // Locale.US keeps the formatted digits ASCII whatever the device locale is.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    disPlayProgress("获取地址中...");
                    // Error code 0 marks a successful fix; only then are the timestamp, WGS84
                    // coordinates and city filled and the location field enabled.
                    if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                        tvTime.setText(df.format(amapLocation.getTime()));
                        //获得wgs84:
                        delta = GPSTransform.GCJ02ToWGS84(amapLocation.getLatitude(), amapLocation.getLongitude());
                        tvAddress.setText(amapLocation.getCity());
                        tvLocation.setClickable(true);
                    } else {
                        // On failure the field is disabled and delta keeps its previous value,
                        // which stays null if no fix has ever succeeded.
                        tvLocation.setClickable(false);

                        if (amapLocation != null) {
                            if (amapLocation.getErrorInfo() != null) {
                                Toast.makeText(mContext,"请手动打开点位权限",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Reached on both branches, so the progress dialog shown above is always
                    // closed.
                    dismissDialog();
                }
            });

        } else if (!locationPermissionAsked) {
            // The flag is set before requesting so the resume that follows the system dialog does
            // not ask again.
            locationPermissionAsked = true;
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();

            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 1001);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results follow the request order, so indexes 0 and 1 are coarse and fine location; the
        // phone-state result at index 2 is ignored.
        if (requestCode == 1001) {
            boolean lo = false;
            if (grantResults.length >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                lo = true;
            }
            if (lo) {
                // With both grants in place, the re-entry now passes the permission check and
                // starts locating.
                getLocationPermision();
            }

        }
    }


    /**
     * pos selects the day entry and start chooses the start or end setter; timePick forwards its
     * second argument here as start.
     */
    private void showTime(final int pos, final boolean start, final TextView tv) {
        TimePickerView pvTime = new TimePickerView.Builder(mContext
                , new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(java.util.Date date, View v) {
                // A position outside 0 to 2 stores nothing, yet the text view below is still
                // updated.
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
                .setDividerColor(R.color.grab_gray)
                .setTitleBgColor(Color.rgb(48, 84, 150))
                .setCancelColor(Color.WHITE)
                .setContentSize(15)
                .setSubmitColor(Color.WHITE)
                .setLineSpacingMultiplier(2)
                .build();
        // The picker opens preset to the current time; only hours, minutes and seconds are
        // selectable.
        pvTime.setDate(Calendar.getInstance());
        pvTime.show();
    }

    /**
     * Parses HH:mm:ss into milliseconds on the epoch day in the default time zone, so in UTC+8
     * "08:00:00" gives 0; it returns 0 when parsing fails.
     */
    public static long stringToTime(String user_time) {
        long l = 0;
        //设置日期格式,这里格式是HH:mm:ss
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            l = d.getTime();
        } catch (ParseException e) {
            // 此处是转换异常,如果user_time不是上面格式的时间格式,会抛出异常,导致程序出现错误.所以需要捕捉异常
        }
        return l;
    }

    /**
     * Keeps only the time of day; toReport prefixes each stored time with the date from getDate.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(date);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reporting_car_confrim:
                // Checks run in order (parking point, then today, tomorrow, the day after), and
                // the first failing one shows its toast and returns before any progress dialog.
                if (TextUtils.isEmpty(tvLocation.getText().toString())) {
                    Toast.makeText(mContext, "请选择驻车点", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A day marked as rest needs no times; any other day needs both start and end.
                if (!list.get(0).isRest()) {
                    if (list.get(0).getTodayStartTime() == null || list.get(0).getTodayEndTime() == null) {
                        Toast.makeText(mContext, "请填写今天装车时间段", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!list.get(1).isRest()) {
                    if (list.get(1).getTomorrowStartTime() == null || list.get(1).getTomorrowEndTine() == null) {
                        Toast.makeText(mContext, "请填写明天装车时间段", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!list.get(2).isRest()) {
                    if (list.get(2).getThedayaftertomorrowStartTime() == null || list.get(2).getThedayaftertomorrowEndTime() == null) {
                        Toast.makeText(mContext, "请填写后天装车时间段", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // This dialog is closed by toReport's success or error handler.
                disPlayProgress("请稍后...");
                toReport();
                break;
            case R.id.reporting_stay_loc:
                // 尚未定位成功时没有坐标可用
                if (delta == null) {
                    break;
                }
                // delta holds the converted fix under "lon" and "lat", and longitude is passed
                // first.
                LocationActivity.onShow(this, delta.get("lon"), delta.get("lat"));
                break;
        }
    }

    public void toReport() {
        // Builds the payload, posts it synchronously, then emits one null item when status is "Y"
        // or an error carrying the server's msg. The work runs on the io scheduler and its results
        // are handled on the main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("parkingPoint", tvLocation.getText().toString());
                    // The coordinates come from the picked address bean, not from delta; the "" +
                    // prefix turns them into strings.
                    jsonObject.put("longitude", "" + addressBean.getLon());
                    jsonObject.put("latitude", "" + addressBean.getLat());
                    if (list.get(0).isRest()) {
                        jsonObject.put("todayPlanLoadingTime", "");
                    } else {
                        if (list.get(0).getTodayStartTime() != null) {
                            list.get(0).getTodayEndTime();
                        }
                        // Each window is "date start&date end", so 08:00:00 to 18:00:00 becomes
                        // "yyyy-MM-dd 08:00:00&yyyy-MM-dd 18:00:00" with today's date; rest days
                        // send an empty string.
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
                    // The record is nested as a JSON string, not as an object, under
                    // transMeansRecord.
                    pare.put("transMeansRecord", jsonObject.toString());

                    String params = pare.toString();
                    // The stored credentials are encoded by BaseTools.ToBaseString before being
                    // posted with the SUBMITTRANSMEANS action.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "SUBMITTRANSMEANS", params, mContext);

                    JSONObject obj = new JSONObject(strings);
                    // Any status other than "Y" becomes an error; if msg is missing, getString
                    // throws a JSONException, which the catch turns into the generic error.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        BaseTools.getJSONStringSafe(obj, "resData");
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON failure, including a response that is not JSON, reaches the
                    // subscriber with the generic message 程序异常.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object s) {
                Toast.makeText(mContext, "运力上报成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // RESULT_OK with an empty intent tells the calling screen that the report was
                // accepted.
                setResult(RESULT_OK, intent);
                ReportingCapacityAdd2Activity.this.finish();
                dismissDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissDialog();
                // Shows either the server's msg or the generic text set in the catch block.
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获得距离今天指定天数的日期
     */
    public String getDate(int day) {
        // Adding day to DATE relies on Calendar rolling over month ends, so day 2 on the 30th of a
        // 31-day month gives the 1st of the next month. The trailing space separates the date from
        // the time appended in toReport.
        String str = null;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + day);
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
        str = df2.format(calendar.getTime()) + " ";
        return str;
    }

    /**
     * Handed to the adapter, it routes row events either to showTime or to the day's rest flag.
     */
    TimePickOnClicklistener timePickOnClicklistener = new TimePickOnClicklistener() {
        @Override
        public void timePick(int pos, boolean rest, TextView tv) {
            showTime(pos, rest, tv);
        }

        @Override
        public void radioCheck(int pos, boolean check) {
            // true marks the day as rest, so validation skips its times and the payload sends an
            // empty string for it.
            list.get(pos).setRest(check);
        }

    };

    public interface TimePickOnClicklistener {
        void timePick(int pos, boolean start, TextView tv);

        void radioCheck(int pos, boolean rest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK and data is accepted; a cancelled pick leaves the
        // previous address and bean in place.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            addressBean = (AddressBean) data.getSerializableExtra("addressInfo");
            // Filling this field satisfies the parking point check in onClick.
            tvLocation.setText(addressBean.getAddress());
        }
    }
}
