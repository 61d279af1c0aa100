/*
 * Shows the drivers of the user's fleet for one order and submits the chosen driver as either a
 * grab or a bid. Searches run through findFleetDriver, which posts on the io scheduler, stores the
 * parsed drivers in teamCapBeanList, and rebuilds the list adapter on the main thread. Tapping a
 * row goes through distrubutionLisener to showPricePop, which collects pick-up and arrival dates
 * and, for bidding only, a price. Grabs pass through the showConfirm dialog first. Both paths end
 * in toBidding, which on success returns RESULT_OK to the caller and finishes the activity.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.TeamCapBean;
import com.lorromex.stransapp.adapter.DistributionGrabAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.fragment.GrabFragment;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DistributionGrabActivity extends BaseActivityManager implements View.OnClickListener {
    RecyclerView recyclerView;
    Button btnSelect;
    EditText etDriverName, etPhone, etTrauckNo;
    DistributionGrabAdapter distributionGrabAdapter;
    /**
     * Reassigned by each search on the io thread and read on the main thread, both when the
     * adapter is built and when a row position is resolved to a driver id.
     */
    List<TeamCapBean> teamCapBeanList = new ArrayList<>();
    /**
     * Order id taken from the launching Intent; it is sent with every bid or grab.
     */
    private int SubSerialId;
    /**
     * Both popups are created on first use and then reused, so each later opening only resets
     * their fields and listeners.
     */
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;

    /**
     * Anchor view for showAtLocation on both popups; it is looked up in onCreate, so no popup can
     * be shown before then.
     */
    private View view;
    private View view1;
    private View view2;
    /**
     * Replaced with a new picker each time a date field is tapped.
     */
    CustomDatePicker customDatePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_distribution_grab;
    }

    /**
     * Loads the list once on entry, running the same search as the select button with whatever the
     * three filter fields hold at that moment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBarView("指派");
        recyclerView = (RecyclerView) findViewById(R.id.distribution_recyclerview);
        btnSelect = (Button) findViewById(R.id.distribution_select);

        etDriverName = (EditText) findViewById(R.id.distribution_drivers_name);
        etPhone = (EditText) findViewById(R.id.distribution_drivers_phone);
        etTrauckNo = (EditText) findViewById(R.id.distribution_drivers_car);

        view=findViewById(R.id.distributiin_line);
        btnSelect.setOnClickListener(this);
        // Falls back to 0 when the launcher did not pass SubSerialId.
        SubSerialId = getIntent().getIntExtra("SubSerialId", 0);
        disPlayProgress("请稍后...");
        findFleetDriver(etDriverName.getText().toString(), etPhone.getText().toString(), etTrauckNo.getText().toString());
    }

    /**
     * The progress dialog is raised before the search and closed by findFleetDriver's success
     * handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.distribution_select:
                //查找车队司机
                disPlayProgress("请稍后...");
                findFleetDriver(etDriverName.getText().toString(), etPhone.getText().toString(), etTrauckNo.getText().toString());
                break;
        }

    }


    /**
     * Runs the request on the io scheduler and builds the list on the main thread. The list is
     * replaced by the parsed drivers, or emptied when resData is empty or "{}".
     */
    public void findFleetDriver(final String driverName, final String phone, final String trauckNo) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // The three filter strings go into the request unchanged, including when they are
                // empty.
                String Cmd = "findFleetDriver";
                JSONObject pare = new JSONObject();
                try {
                    pare.put("driverName", driverName);
                    pare.put("phone", phone);
                    pare.put("truckNo", trauckNo);
                    String params = pare.toString();
                    // The stored account id and password pass through BaseTools.ToBaseString
                    // before being posted with the command name.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, Cmd, params, mContext);
                    JSONObject obj = new JSONObject(strings);
                    // Only a status of "Y" counts as success; any other status ends the stream
                    // with the server's "msg" text.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        if (!TextUtils.isEmpty(resData) && !resData.equals("{}")) {
                            teamCapBeanList = TeamCapBean.getData(resData);
                        } else {
                            teamCapBeanList = new ArrayList<>();
                        }
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON problem, whether in building the request or in parsing the reply,
                    // reaches the error handler with a generic message instead of the parser's own
                    // text.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // A new adapter and layout manager are attached on every search, so the list
                // always shows the latest teamCapBeanList from the start.
                dismissDialog();
                distributionGrabAdapter = new DistributionGrabAdapter(teamCapBeanList, distrubutionLisener);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(distributionGrabAdapter);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures go to onPostResultError; this handler does not call dismissDialog
                // itself.
                onPostResultError(throwable);
            }
        });
    }


    /**
     * The adapter reports a row position, which is mapped to that driver's id in teamCapBeanList.
     */
    DistrubutionLisener distrubutionLisener = new DistrubutionLisener() {
        @Override
        public void onClick(int pos) {
            // A QuotedPriceType of "Y" opens the popup in grab mode with no price field. Any other
            // value opens it in bidding mode.
            if (getIntent().getStringExtra("QuotedPriceType").equals("Y")) {
                //抢单
                showPricePop(pos, false, teamCapBeanList.get(pos).getId());
            } else {
                //竞价
                showPricePop(pos, true, teamCapBeanList.get(pos).getId());
            }
        }
    };

    /**
     * Callback the list adapter uses to report which row was tapped.
     */
    public interface DistrubutionLisener {
        void onClick(int pos);
    }


    /**
     * The driverId and isBidding values captured here decide what the submit button sends. Because
     * the popup is shared, its button and date listeners are replaced on each call.
     */
    public void showPricePop(final int pos, final boolean isBidding, final int driverId) {
        if (view1 == null) {
            view1 = LinearLayout.inflate(this, R.layout.pop_bidding_acount, null);
        }
        if (popupWindow == null) {
            // Sized from the display, for example a 1080x1920 screen gives a popup 864 wide and
            // 960 high.
            popupWindow = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            popupWindow.setContentView(view1);
        }

        final EditText editText = (EditText) view1.findViewById(R.id.pop_bidding_acount_ets);
        // The price box is shown only when bidding, since a grab sends no price.
        if (isBidding) {
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }

        // Clears the previous entry so a value typed for one driver does not carry over to the
        // next.
        editText.setText("");



        // A new watcher is added on each call, so it must leave the text unchanged once the text
        // already satisfies its rules. Each setText inside it fires the watchers again.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals. For "12.345" the dot is at index 2 and 6-1-2 equals
                // 3, so the text is cut to subSequence(0,5), giving "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") == 3) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }

                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }

                // Stops a leading zero that is followed by a digit. For example, "05" is cut back
                // to "0", while "0.5" is left as it is.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        editText.setText(s.subSequence(0, 1));
                        editText.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        Button btn = (Button) view1.findViewById(R.id.pop_bidding_acount_btn);
        final TextView tvTime = (TextView) view1.findViewById(R.id.pop_bidding_acount_time);
        final TextView tvEndTime = (TextView) view1.findViewById(R.id.pop_bidding_arrive_time);

        // Both date fields are emptied on every opening, so the check below always needs fresh
        // dates for the current driver.
        tvEndTime.setText("");
        tvTime.setText("");


        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvTime);
            }
        });

        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvEndTime);

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dates must be chosen before anything is sent. The price may be empty, in
                // which case toBidding sends 0.0.
                if (!TextUtils.isEmpty(tvTime.getText().toString()) && !TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    if (isBidding) {
                        disPlayProgress("请稍后...");
                        // "J" marks a bid and carries the typed price.
                        toBidding(editText.getText().toString(), "J", tvTime.getText().toString(), tvEndTime.getText().toString(), driverId);
                    } else {
                        // A grab opens a second confirmation popup instead of posting straight
                        // away.
                        showConfirm(tvTime.getText().toString(), tvEndTime.getText().toString(), driverId);
                    }


                } else {
                    Toast.makeText(DistributionGrabActivity.this, "请填写时间", Toast.LENGTH_SHORT).show();
                }
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dims the activity window to half opacity while the popup is showing. The dismiss
        // listener below restores full opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // Centred on the screen through the line view found in onCreate.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Confirmation step for a grab; confirming calls toBidding with the dates and driver captured
     * here.
     */
    public void showConfirm(final String startTime, final String endTime, final int driverId) {
        if (view2 == null) {
            view2 = LinearLayout.inflate(this, R.layout.pop_bidding_confirm, null);
            popupWindow2 = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow2.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow2.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            popupWindow2.setContentView(view2);
        }

        Button btn = (Button) view2.findViewById(R.id.pop_bidding_confirm);
        Button btnCancel = (Button) view2.findViewById(R.id.pop_bidding_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disPlayProgress("请稍后...");
                // A grab sends type "Y" and an empty price, which toBidding turns into a
                // DriverPrice of 0.0.
                toBidding("", "Y", startTime, endTime, driverId);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow2.dismiss();
            }
        });


        popupWindow2.setOutsideTouchable(true);
        popupWindow2.setFocusable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
            }
        });

        popupWindow2.showAtLocation(view, Gravity.CENTER, 0, 0);
    }


    /**
     * Fills the given text view with a date picked between now and 100 years ahead. Only the date
     * part is kept, because showSpecificTime(false) hides the time of day.
     */
    private void showDatePicker(final TextView btn) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String startTime = sdf.format(calendar.getTime());
        calendar.setTime(new Date());
        calendar.add(calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());
//初始化自定义时间
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker returns a "yyyy-MM-dd HH:mm" style string, and the text before the
                // first space is the date alone.
                btn.setText(time.split(" ")[0]);
            }
        }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
        customDatePicker.show(sdf.format(new Date()));
    }


    /**
     * Posts the bid or grab through the "requestAXCY" command. The order is wrapped as a JSON
     * string under "dataParameter", whose "Data" object holds the order, driver, price, type and
     * dates.
     */
    public void toBidding(final String price, final String priceType, final String startTime, final String endTime, final int driverId) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();

                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("Command", "LSP_CPO");
                    jsonData.put("HeadCode", "SJGJ");
                    JSONObject json = new JSONObject();
                    json.put("SubSerialId", SubSerialId);
                    json.put("DriverId", driverId);
                    // An empty price is sent as 0.0; otherwise the text is parsed as a double.
                    json.put("DriverPrice", TextUtils.isEmpty(price) ? 0.0 : Double.parseDouble(price));
                    json.put("QuotedPriceType", priceType);
                    json.put("OperateType", "QR");

                    // Turns a picked "yyyy-MM-dd" date into yyyyMMdd followed by "000000", so both
                    // times are sent as midnight of the chosen day.
                    json.put("PlanPickTime", startTime.replace("-", "") + "000000");
                    json.put("PlanArrivalTime", endTime.replace("-", "") + "000000");
                    jsonData.put("Data", json);

                    pare.put("dataParameter", jsonData.toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, DistributionGrabActivity.this);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        // Success needs two levels of status: "Y" in the outer reply, then Code
                        // "S0000000" inside resData. Otherwise the inner "Desc" text is reported.
                        if (BaseTools.getJSONStringSafe(jsonObject, "Code").equals("S0000000")) {
                            subscriber.onNext(null);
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
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Closes whichever popups are open, then reports the result type the caller chose:
                // "Y" as a grab, anything else as a bid.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                dismissDialog();
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }

                if (priceType.equals("Y")) {
                    Toast.makeText(DistributionGrabActivity.this, "抢单成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DistributionGrabActivity.this, "竞价成功", Toast.LENGTH_SHORT).show();

                }

                // Returns RESULT_OK with needRefresh set to true, then closes the activity.
                Intent intent = new Intent(DistributionGrabActivity.this, GrabFragment.class);
                intent.putExtra("needRefresh", true);
                setResult(RESULT_OK, intent);
                finish();

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the activity stays open and the server or parse message is toasted,
                // but both popups are closed, so the user has to pick the driver again.
                dismissDialog();
                Toast.makeText(DistributionGrabActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                if (popupWindow2 != null && popupWindow2.isShowing()) {
                    popupWindow2.dismiss();
                }
            }
        });
    }

}
