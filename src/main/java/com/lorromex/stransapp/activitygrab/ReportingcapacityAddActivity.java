/*
 * Collects a capacity report (validity dates, origin and destination city, number of vehicles and
 * price) and submits it to the server. When an existing ReportingCapacityBean arrives in the
 * intent extra "capationList", the submission is an update of that record; otherwise it adds a new
 * one. Dates come from a date picker and cities from a province/city picker, and the price is
 * filtered as it is typed. On confirm the fields are checked in order, then toReporting posts the
 * request on an IO thread. Success returns result code 1 with needRefresh set and closes the
 * screen; failure keeps it open and shows the message.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.citypickerview.widget.CityPicker;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.ReportingCapacityBean;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.utils.Utils;
import com.lorromex.stransapp.wiget.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReportingcapacityAddActivity extends BaseActivityManager implements View.OnClickListener {

    private Button btnConfrim;
    TextView tvStartTime, tvEndTime, tvSrcCity, tvEndCity;//开始时间，结束时间,运输开始地,运输结束地
    EditText etCarNumber, etPrice;

    CustomDatePicker customDatePicker;

    /**
     * Non-null only when editing; its presence decides both the OperationType and whether an Id is
     * sent.
     */
    ReportingCapacityBean reportingCapacityBean;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_reporting_capacity_add;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarView("运力上报");

        tvStartTime = (TextView) findViewById(R.id.reporting_start_time);
        tvEndTime = (TextView) findViewById(R.id.reporting_end_time);
        tvSrcCity = (TextView) findViewById(R.id.reporting_src_city);
        tvEndCity = (TextView) findViewById(R.id.reporting_end_city);
        etCarNumber = (EditText) findViewById(R.id.reporting_car_number);
        etPrice = (EditText) findViewById(R.id.reporting_car_price);
        btnConfrim = (Button) findViewById(R.id.reporting_car_confrim);

        tvSrcCity.setOnClickListener(this);
        tvEndCity.setOnClickListener(this);
        btnConfrim.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Keeps at most two decimals: when a keystroke leaves three digits after the
                // point, the text is cut back. For example, "12.345" has length 6 and its point at
                // index 2, so 6 - 1 - 2 = 3 and it becomes "12.34". setText runs this watcher
                // again, but the shortened text no longer meets the condition.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") == 3) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        etPrice.setText(s);
                        etPrice.setSelection(s.length());
                    }
                }
                //判断第一个字符,如果是.,前面补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    etPrice.setText(s);
                    etPrice.setSelection(2);
                }
                // A leading 0 may only be followed by a point: "05" is cut back to "0", while
                // "0.5" stays. This check sees s as rewritten by the step above, so "0." passes.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        etPrice.setText(s.subSequence(0, 1));
                        etPrice.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Editing case: the stored times are cut to their first 8 characters before
        // Utils.strToString, and price and vehicle count become text through + "". Without this
        // extra the fields start empty and the submit is an add.
        reportingCapacityBean = (ReportingCapacityBean) getIntent().getSerializableExtra("capationList");
        if (reportingCapacityBean != null) {
            tvStartTime.setText(Utils.strToString(reportingCapacityBean.getValidStartTime().substring(0, 8)));
            tvEndTime.setText(Utils.strToString(reportingCapacityBean.getValidEndTime().substring(0, 8)));
            tvSrcCity.setText(reportingCapacityBean.getSrcCityCode());
            tvEndCity.setText(reportingCapacityBean.getDestCityCode());

            etPrice.setText(reportingCapacityBean.getPrice() + "");
            etCarNumber.setText(reportingCapacityBean.getEmptyNum() + "");
        }
    }

    /**
     * Opens a date picker for the given field, giving it two strings in the same format: now and
     * now plus 100 years. Time selection is turned off. The handler keeps only the part of the
     * result before the first space, the yyyy-MM-dd date, which toReporting later reshapes.
     */
    private void showDatePicker(final TextView btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String startTime = sdf.format(calendar.getTime());

        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());

        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                btn.setText(time.split(" ")[0]);
            }
        }, startTime, endTime,false);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
        customDatePicker.show(sdf.format(new Date()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reporting_car_confrim:
                // Fields are checked in screen order, and the first empty one stops the submit
                // with its own toast; price and vehicle count are only checked for being
                // non-empty.
                if (TextUtils.isEmpty(tvStartTime.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tvSrcCity.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写出发地", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(tvEndCity.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写目的地", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etCarNumber.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写车位数", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etPrice.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写运费", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog opened here is closed by either result handler in
                // toReporting.
                disPlayProgress("请稍后...");
                if (reportingCapacityBean != null) {//没有传值为新增，则该处就是更新
                    toReporting("Update");
                } else {
                    toReporting("Add");
                }
                break;
            case R.id.reporting_end_city:
                selectAddress(tvEndCity);
                break;
            case R.id.reporting_end_time:
                showDatePicker(tvEndTime);
                break;
            case R.id.reporting_src_city:
                selectAddress(tvSrcCity);
                break;
            case R.id.reporting_start_time:
                showDatePicker(tvStartTime);
                break;
        }
    }

    /**
     * Builds the report from the current field texts; oprateType is "Add" or "Update" and is sent
     * as OperationType. The body is {"dataParameter": text}, where the text is the serialized
     * object holding Command, HeadCode and Data, so the inner object travels as a string.
     */
    public void toReporting(final String oprateType) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("Command", "LSP_UTB");
                    jsonData.put("HeadCode", "SJGJ");

                    JSONObject json = new JSONObject();
                    // Id is sent only for updates and comes from the record being edited.
                    if (reportingCapacityBean != null) {
                        json.put("Id", reportingCapacityBean.getId() + "");
                    }

                    // The picker writes yyyy-MM-dd. Removing the dashes leaves 8 digits, and
                    // appending six zeros gives a 14-character value.
                    json.put("ValidStartTime", tvStartTime.getText().toString().replace("-", "") + "000000");
                    json.put("ValidEndTime", tvEndTime.getText().toString().replace("-", "") + "000000");
                    // The city fields hold the city name written by selectAddress, and that text
                    // is what goes out as SrcCityCode and DestCityCode.
                    json.put("SrcCityCode", tvSrcCity.getText().toString());
                    json.put("DestCityCode", tvEndCity.getText().toString());
                    json.put("Price", etPrice.getText().toString() + "");
                    json.put("EmptyNum", etCarNumber.getText().toString() + "");
                    json.put("DriverId", AppContext.user.getId() + "");
                    json.put("OperationType", oprateType);

                    jsonData.put("Data", json);

                    pare.put("dataParameter", jsonData.toString());
                    String params = pare.toString();

                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getApplicationContext());
                    JSONObject obj = new JSONObject(strings);
                    // Success needs two checks: the envelope status must be "Y" and the Code
                    // inside resData must be "S0000000". Otherwise the server's Desc or msg
                    // becomes the error message, and JSON failures get a generic one.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "Code").equals("S0000000")) {
                            subscriber.onNext("运力上报成功");
                        } else {
                            subscriber.onError(new Exception(jsonObject.getString("Desc")));
                        }
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Shows the success text, then returns result code 1 and needRefresh=true
                        // to the caller before closing.
                        dismissDialog();
                        Toast.makeText(getApplicationContext(), o.toString(), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("needRefresh", true);
                        setResult(1, intent);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the form stays filled so the entry can be corrected and sent
                        // again.
                        dismissDialog();
                        Toast.makeText(getApplicationContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Shows a picker limited to province and city, preselected to the values set in the builder.
     * Only the chosen city, the second selected value, is written into the given field.
     */
    private void selectAddress(final TextView tv) {
        CityPicker cityPicker = new CityPicker.Builder(this)
                .textSize(14)
                .title("地址选择")
                .titleBackgroundColor("#305496")
                .confirTextColor("#ffffffff")
                .cancelTextColor("#ffffffff")
                .province("上海市")
                .city("上海市")
                .provinceCyclic(true)
                .cityCyclic(false)
                .districtCyclic(false)
                .visibleItemsCount(7)
                .itemPadding(10)
                .onlyShowProvinceAndCity(true)
                .build();
        cityPicker.show();
        cityPicker.setOnCityItemClickListener(new CityPicker.OnCityItemClickListener() {
            @Override
            public void onSelected(String... citySelected) {
                //省份
                String s = citySelected[0];
                //城市
                String city = citySelected[1];
                tv.setText(city);
            }
        });
    }

}
