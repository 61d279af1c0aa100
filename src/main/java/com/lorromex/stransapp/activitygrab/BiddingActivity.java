/*
 * Shows one transport order that can be grabbed at a fixed price or bid on, and lets the user
 * submit a grab or a bid. onCreate reads the intent extras through initView, then getGrabDetail
 * fetches the order on an IO thread into biddingCarBean and fills the views on the main thread.
 * Tapping the button branches on the team-captain flag: captains go to DistributionGrabActivity,
 * while drivers fill dates (and an amount when bidding) in popupWindow1, optionally confirm in
 * popupWindow2, and toBidding posts the quote. A successful submit or a captain's OK result ends
 * this screen with needRefresh set to true.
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
import com.lorromex.stransapp.activitygrab.bean.BiddingCarBean;
import com.lorromex.stransapp.adapter.BiddingAdapter;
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

public class BiddingActivity extends BaseActivityManager implements View.OnClickListener {

    /**
     * Gets its layout manager and a BiddingAdapter over the order's vehicles only after the detail
     * request succeeds with data.
     */
    private RecyclerView recyclerView;
    private BiddingAdapter biddingAdapter;
    /**
     * Content views for the two popups, inflated on first use and reused on every later show.
     */
    private View view1, view2;
    private View viewLine; //公用布局
    private TextView tvOrder, tvStartLoc, tvEndLoc, tvPriec, tvQuality, tvSrcTime, tvEndTime, tvSrcType, tvEndType, tvStatus, tvStartProvince, tvEndProvince,tvPriceTig;
    private Button btnBidding;
    /**
     * Written on the IO thread by getGrabDetail and read on the main thread afterwards; stays null
     * until a successful response with a non-empty Data, and onClick ignores taps while it is
     * null.
     */
    private BiddingCarBean biddingCarBean;
    private LinearLayout biddingLayout,linearLayout;
    /**
     * Created lazily and kept, so repeated shows reuse the same window and only rebind listeners.
     */
    private PopupWindow popupWindow1, popupWindow2; //弹窗
    /**
     * Comes from the "orderId" extra (0 when absent) and is sent as SubSerialId by both network
     * requests.
     */
    private int orderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it sets orderId, which getGrabDetail reads on its worker
        // thread.
        initView();
        // The progress dialog is closed by dismissDialog only in the success callback of
        // getGrabDetail; the error path hands over to onPostResultError instead.
        disPlayProgress("请稍后...");
        getGrabDetail();
    }

    @Override
    public void initView() {
        BaseTools.getUserInfo(this);
        viewLine = findViewById(R.id.item_grab_biding_line);
        tvOrder = (TextView) viewLine.findViewById(R.id.item_grab_code);
        tvStartLoc = (TextView) viewLine.findViewById(R.id.item_grab_startloc);
        tvEndLoc = (TextView) viewLine.findViewById(R.id.item_grab_endloc);
        tvStartProvince = (TextView) viewLine.findViewById(R.id.item_grab_startloc_province);
        tvEndProvince = (TextView) viewLine.findViewById(R.id.item_grab_endloc_province);
        linearLayout = (LinearLayout) viewLine.findViewById(R.id.item_grab_prices_line);
        tvPriceTig = (TextView) viewLine.findViewById(R.id.item_grab_prices_tig);
        tvQuality = (TextView) viewLine.findViewById(R.id.item_grab_acount);
        tvPriec = (TextView) viewLine.findViewById(R.id.item_grab_prices);
        tvSrcTime = (TextView) viewLine.findViewById(R.id.item_grab_setout_time);
        tvEndTime = (TextView) viewLine.findViewById(R.id.item_grab_arrive_time);
        tvSrcType = (TextView) viewLine.findViewById(R.id.item_grab_src_type);
        tvEndType = (TextView) viewLine.findViewById(R.id.item_grab_end_type);
        tvStatus = (TextView) findViewById(R.id.item_grab_bidding_status);
        recyclerView = (RecyclerView) findViewById(R.id.biding_recycler);
        btnBidding = (Button) findViewById(R.id.bidding_price_btn);
        biddingLayout = (LinearLayout) findViewById(R.id.bidding_default);
        // The detail block stays hidden until the detail request succeeds, so a failed load never
        // shows empty fields.
        biddingLayout.setVisibility(View.GONE);

        btnBidding.setOnClickListener(this);

        orderId = getIntent().getExtras().getInt("orderId", 0);

        if (getIntent().getExtras() != null && getIntent().getExtras().getString("type") != null) {

            // "1" is grab detail and "2" bidding detail, both hiding the status label; "3" is
            // history, which hides the action button and shows the "status" extra. Any other type
            // leaves the action bar and status untouched.
            switch (getIntent().getExtras().getString("type")) {
                case "1"://抢单
                    initActionBarView("抢单详情");
                    tvStatus.setVisibility(View.GONE);
                    break;
                case "2"://竞价
                    initActionBarView("竞价详情");
                    tvStatus.setVisibility(View.GONE);
                    break;
                case "3"://历史竞价，抢单
                    initActionBarView("历史详情");
                    btnBidding.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText(getIntent().getExtras().getString("status"));
                    break;
            }


        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bidding;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bidding_price_btn:
                // The detail has not loaded, or the server returned no data, so there is nothing
                // to act on.
                if (biddingCarBean == null) {
                    break;
                }
                // A captain is recognised only by the flag being exactly "1"; a null or any other
                // value takes the driver path.
                if (AppContext.user.getIsTeamCaptain() != null && AppContext.user.getIsTeamCaptain().equals("1")) {//车队长
                        Intent itnent = new Intent(BiddingActivity.this, DistributionGrabActivity.class);
                        itnent.putExtra("SubSerialId", biddingCarBean.getSubSerialId());
                        // "Y" is passed through unchanged; every other quoted type, including a
                        // bidding one, is sent as "N".
                        if (biddingCarBean.getQuotedPriceType().equals("Y")) {
                            itnent.putExtra("QuotedPriceType", "Y");
                        } else {
                            itnent.putExtra("QuotedPriceType", "N");
                        }
                        // Request code 4 is what onActivityResult checks to relay the captain's
                        // assignment result.
                        startActivityForResult(itnent, 4);
                } else {//司机
                    // "Y" orders are grabbed at the listed price, so the amount field is hidden
                    // (isBidding false); any other type opens the popup with the amount field for
                    // bidding.
                    if(biddingCarBean.getQuotedPriceType().equals("Y")){
                        showPricePop(false);
                    }else {
                        showPricePop(true);
                    }

                }
                break;
        }
    }

    /*如果分配了抢运车辆，刷新列表*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the assignment screen counts; the list behind this screen is then
        // told to refresh and this screen closes.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.putExtra("needRefresh", true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /*填写金额时间*/
    public void showPricePop(final boolean isBidding) {

        // The view is inflated once; if it were recreated, popupWindow1 would keep pointing at the
        // old one.
        if (view1 == null) {
            view1 = LinearLayout.inflate(this, R.layout.pop_bidding_acount, null);
        }
        if (popupWindow1 == null) {
            //新建PopupWindow
            popupWindow1 = new PopupWindow(view1, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //popupWindow的高度
            popupWindow1.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
            //popupWindow的宽度
            popupWindow1.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            //设置PopupWindow显示的内容视图
            popupWindow1.setContentView(view1);
        }


        final EditText editText = (EditText) view1.findViewById(R.id.pop_bidding_acount_ets);
        // isBidding decides whether an amount is asked for; a grab submits a fixed price and needs
        // only the two dates.
        if (isBidding) {
            editText.setVisibility(View.VISIBLE);
        } else {
            editText.setVisibility(View.GONE);
        }
        //选择时间
        final TextView tvTime = (TextView) view1.findViewById(R.id.pop_bidding_acount_time);
        final TextView tvEndTime = (TextView) view1.findViewById(R.id.pop_bidding_arrive_time);


        // Because the popup view is reused, each call to showPricePop attaches another watcher to
        // the same field. Each watcher rewrites the text through setText, which fires the watchers
        // again with the corrected value.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.toString().contains(".")) {
                    // Trims to two decimal places once a third appears: "12.345" has length 6 and
                    // the dot at 2, so 6 - 1 - 2 = 3 and the text becomes "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") == 3) {//2位
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);

                        editText.setText(s);
                        editText.setSelection(s.length());

                    }
                }

                // Typing just "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);

                    editText.setSelection(2);
                }

                // A leading zero may be followed only by a dot, so "05" is cut back to "0" while
                // "0.5" is kept.
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            editText.setText(s.subSequence(0, 1));
                            editText.setSelection(1);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date fields use the same picker, which writes only the date part back into
                // the tapped field.
                showDatePicker(tvTime);
            }
        });
        tvEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvEndTime);
            }
        });
        // Dates are cleared on every show, so each submission needs fresh dates even though the
        // popup is reused.
        tvTime.setText("");
        tvEndTime.setText("");
        //提交报价
        Button btn = (Button) view1.findViewById(R.id.pop_bidding_acount_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dates are required; the amount is not checked here, and an empty amount is
                // sent as 0.00 by toBidding.
                if (TextUtils.isEmpty(tvTime.getText().toString()) || TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "请填写时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isBidding) {
                    disPlayProgress("请稍后...");
                    // "J" marks a bid carrying the typed amount.
                    toBidding(editText.getText().toString(), "J", tvTime.getText().toString(), tvEndTime.getText().toString());
                }else {
                    // A grab goes through a second confirmation popup before anything is sent.
                    showConfirm(tvTime.getText().toString(),tvEndTime.getText().toString());
                }


            }
        });
        //设置PopupWindow外部区域是否可触摸
        popupWindow1.setOutsideTouchable(true); //设置可以点击
        popupWindow1.setFocusable(true);
        //设置半透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener restores full opacity.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //添加pop窗口关闭事件
        popupWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //显示PopupWindow
        popupWindow1.showAtLocation((View) findViewById(R.id.bidding), Gravity.CENTER, 0, 0);
    }

    /*抢单弹窗*/
    public void showConfirm(final String startTime, final String endTime){
        // Unlike showPricePop, the view and the window are created together in one branch, so both
        // are either null or set.
        if (view2 == null) {
            view2 = LinearLayout.inflate(this, R.layout.pop_bidding_confirm, null);
            //新建PopupWindow
            popupWindow2 = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //popupWindow的高度
            popupWindow2.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
            //popupWindow的宽度
            popupWindow2.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            //设置PopupWindow显示的内容视图
            popupWindow2.setContentView(view2);
        }
        Button btn = (Button) view2.findViewById(R.id.pop_bidding_confirm);
        Button btnCancel = (Button) view2.findViewById(R.id.pop_bidding_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disPlayProgress("请稍后...");
                // A grab is sent with price "0" and type "Y", together with the dates chosen in
                // the first popup.
                toBidding("0", "Y", startTime, endTime);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes only the confirmation; the date popup underneath stays open.
                popupWindow2.dismiss();
            }
        });
        //设置PopupWindow外部区域是否可触摸
        popupWindow2.setOutsideTouchable(true); //设置可以点击
        popupWindow2.setFocusable(true);
        //设置半透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window again, since the dismiss listener of either popup resets the alpha to 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        //添加pop窗口关闭事件
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        //显示PopupWindow
        popupWindow2.showAtLocation((View) findViewById(R.id.bidding), Gravity.CENTER, 0, 0);
    }


    /**
     * Replaced by a new picker on every showDatePicker call.
     */
    CustomDatePicker customDatePicker;

    //日期选择弹窗
    private void showDatePicker(final TextView btn) {
        // The picker allows dates from now up to 100 years ahead, and both bounds use this same
        // pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String startTime = sdf.format(calendar.getTime());
        calendar.setTime(new Date());
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());

        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picker returns "yyyy-MM-dd HH:mm"; only the part before the space is kept,
                // because toBidding expects yyyy-MM-dd.
                btn.setText(time.split(" ")[0]);
            }
        }, startTime, endTime, false);
        // With the time hidden and the range starting now, the earliest date offered is today.
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动

        customDatePicker.show(sdf.format(new Date()));

    }

    //获取时间
    private String getTime(Date date) {
        // Formats a Date as yyyy-MM-dd using the default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    //获取抢单竞价详情
    public void getGrabDetail() {

        // The request runs on an IO thread and its result is handled on the main thread. onNext
        // carries no value; the loaded data reaches the UI only through biddingCarBean.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("Command", "LSP_QOD");
                    jsonData.put("HeadCode", "SJGJ");

                    JSONObject json = new JSONObject();
                    // DriverId is added only when the "PriceType" extra is exactly "2"; otherwise
                    // the query carries just SubSerialId.
                    if (getIntent()!=null&&getIntent().getExtras() != null&&getIntent().getExtras().getString("PriceType")!=null&&getIntent().getExtras().getString("PriceType").equals("2")){
                        json.put("DriverId", AppContext.user.getId());
                    }
                    json.put("SubSerialId", orderId);
                    jsonData.put("Data", json);
                    // The inner command object is sent as a JSON string inside dataParameter, not
                    // as a nested object.
                    pare.put("dataParameter", jsonData.toString());

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getApplicationContext());
                    JSONObject obj = new JSONObject(strings);

                    // Success needs both the outer status "Y" and the inner Code "S0000000"; each
                    // failure level reports its own message field, "msg" or "Desc".
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "Code").equals("S0000000")) {


                            String data = BaseTools.getJSONStringSafe(jsonObject, "Data");
                            // An empty or "{}" Data still counts as success, but biddingCarBean
                            // then stays null and only the empty detail layout is shown.
                            if (!TextUtils.isEmpty(data) && !data.equals("{}")) {
                                biddingCarBean = BiddingCarBean.getData(data);
                            }
                            subscriber.onNext(null);
                        } else {
                            subscriber.onError(new Exception(jsonObject.getString("Desc")));
                        }
                    } else {
                        subscriber.onError(new Exception(obj.getString("msg")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON parse failure, including a missing "Desc" or "msg", is reported as
                    // the generic message.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                biddingLayout.setVisibility(View.VISIBLE);

                if (biddingCarBean != null) {
                    // "Y" shows the fixed price line with a grab button; any other type hides the
                    // price line and shows a bid button.
                    if (biddingCarBean.getQuotedPriceType().equals("Y")) {//抢单
                        btnBidding.setText("抢单");
                        btnBidding.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {//竞价
                        btnBidding.setText("竞价");
                        linearLayout.setVisibility(View.GONE);
                        btnBidding.setVisibility(View.VISIBLE);
                    }


                    // A missing price is shown as "0".
                    tvPriec.setText(biddingCarBean.getPrice()==null?"0":biddingCarBean.getPrice());
                    //历史记录
                    if ("3".equals(getIntent().getExtras().getString("type"))) {
                        btnBidding.setVisibility(View.GONE);
                        if (biddingCarBean.getQuotedPriceType().equals("Y")) {//抢单
                            tvPriceTig.setText("抢单 ");
                        }else {
                            tvPriceTig.setText("竞价 ");
                        }
                        linearLayout.setVisibility(View.VISIBLE);

                    }

                    if (biddingCarBean.getSrcProvName() != null) {
                        tvStartProvince.setText(biddingCarBean.getSrcProvName());
                    }
                    if (biddingCarBean.getDestProvName() != null) {
                        tvEndProvince.setText(biddingCarBean.getDestProvName());
                    }
                    if (biddingCarBean.getEstimateLeaveTime() != null) {
                        // Only the first ten characters of the converted time are shown, so the
                        // time after the date is dropped.
                        String time = Utils.strToDateLong(biddingCarBean.getEstimateLeaveTime());
                        tvSrcTime.setText("期望揽车日期  " + time.substring(0, 10));
                    }
                    if (biddingCarBean.getEstimateArriveTime() != null) {
                        String time = Utils.strToDateLong(biddingCarBean.getEstimateArriveTime());
                        tvEndTime.setText("期望送达日期  " + time.substring(0, 10));
                    }

                    // These labels appear only when the flag is "Y"; otherwise they keep whatever
                    // visibility the layout gives them.
                    if (biddingCarBean.getIsExsSrc() != null && biddingCarBean.getIsExsSrc().equals("Y")) {
                        tvSrcType.setVisibility(View.VISIBLE);
                        tvSrcType.setText("送车上门");
                    }
                    if (biddingCarBean.getIsExsDest() != null && biddingCarBean.getIsExsDest().equals("Y")) {
                        tvEndType.setVisibility(View.VISIBLE);
                        tvEndType.setText("上门接车");
                    }

                    tvOrder.setText(biddingCarBean.getSubSerialNumber());
                    tvQuality.setText(biddingCarBean.getVehNum());
                    tvStartLoc.setText(biddingCarBean.getSrcCityName());
                    tvEndLoc.setText(biddingCarBean.getDestCityName());

                    // A new adapter and layout manager are built each time the detail loads.
                    biddingAdapter = new BiddingAdapter(biddingCarBean.getVehicles());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(biddingAdapter);

                }

                dismissDialog();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onPostResultError(throwable);
            }
        });

    }

    //报价竞价
    public void toBidding(final String price, final String priceType, final String startTime, final String endTime) {

        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("Command", "LSP_CPO");
                    jsonData.put("HeadCode", "SJGJ");

                    JSONObject json = new JSONObject();
                    json.put("SubSerialId", orderId);
                    json.put("DriverId", AppContext.user.getId());
                    // An empty amount is sent as 0.00; otherwise the text is parsed as a double.
                    json.put("DriverPrice", TextUtils.isEmpty(price) ? 0.00 : (Double.parseDouble(price)));
                    json.put("QuotedPriceType", priceType);
                    json.put("OperateType", "QR");
                    // A yyyy-MM-dd date loses its dashes and gets six zeros added, giving a
                    // yyyyMMddHHmmss value at midnight.
                    json.put("PlanPickTime", startTime.replace("-", "") + "000000");
                    json.put("PlanArrivalTime", endTime.replace("-", "") + "000000");
                    jsonData.put("Data", json);
                    pare.put("dataParameter", jsonData.toString());

                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);

                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getApplicationContext());
                    JSONObject obj = new JSONObject(strings);

                    // Uses the same two-level success check as getGrabDetail: status "Y" and then
                    // Code "S0000000".
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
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

                // Either popup may still be showing (confirmation for a grab, amount popup for a
                // bid), so both are closed before leaving.
                if(popupWindow2!=null&&popupWindow2.isShowing()){
                    popupWindow2.dismiss();
                }
                if (popupWindow1!=null&&popupWindow1.isShowing()){
                    popupWindow1.dismiss();
                }

                // Only "Y" counts as a grab; the "J" sent from the amount popup shows the bid
                // message.
                if (priceType.equals("Y")) {
                    Toast.makeText(BiddingActivity.this.getApplicationContext(), "抢单成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BiddingActivity.this.getApplicationContext(), "竞价成功", Toast.LENGTH_SHORT).show();

                }
                Intent intent = new Intent();
                intent.putExtra("needRefresh", true);
                // The same needRefresh result as the captain path, so the caller handles both
                // outcomes alike.
                setResult(RESULT_OK, intent);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the popups stay open, so the user can correct the input and submit
                // again.
                onPostResultError(throwable);
            }
        });

    }


}
