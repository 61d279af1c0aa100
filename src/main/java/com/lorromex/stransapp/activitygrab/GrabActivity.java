/*
 * Shows a driver's order list in one of three modes chosen by the "type" extra, loads it from the
 * server off the main thread, and lets the driver grab an order outright or enter a bid price.
 * initView maps the extra to a title and query_type, wires the filter panel and pull-to-refresh,
 * then calls getGrabList. Each load replaces grabList and builds a fresh GrabAdapter. The adapter
 * reports row buttons through buttonOnClickListener, which opens a confirm popup or a price popup;
 * both share the view and popupWindow fields and submit through toBidding. A successful submit, or
 * a detail screen returning needRefresh, reloads the list with getGrabList.
 */
package com.lorromex.stransapp.activitygrab;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.BaseActivityManager;
import com.lorromex.stransapp.activitygrab.bean.GrabBean;
import com.lorromex.stransapp.adapter.GrabAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.wiget.CustomDatePicker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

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

/**
 * 描述：抢单列表，竞价列表，历史查询
 */

public class GrabActivity extends BaseActivityManager implements View.OnClickListener {

    /**
     * Pairs detaild's startActivityForResult with the check in onActivityResult; results carrying
     * any other request code are ignored there.
     */
    private static final int REQUEST_CODE = 1;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter. Each successful load swaps in a whole new list object, and the
     * popups call grabList.get(pos) only when their button is pressed, so pos is read against
     * whatever list is current at that moment.
     */
    private List<GrabBean> grabList = new ArrayList<>();
    private GrabAdapter grabAdapter;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Decides which SmartRefreshLayout finish call the load callbacks make. In this class it is
     * only ever assigned true, so the finishRefresh branch is the one taken.
     */
    private boolean RefreshOrLoad = true;
    private PopupWindow popupWindow;
    private LinearLayout lineCondition;
    private TextView tvCondition;
    private TextView tvDistance;
    private TextView tvPrice;
    private TextView tvAllCondition;
    private LinearLayout lineClose;

    /**
     * Server query code set in initView: "1" gives "QD", "2" gives "JJ", "3" gives "DL". It stays
     * null when the extra is absent or holds any other value.
     */
    private String query_type;
    /**
     * Content of the current popup, holding either the price-entry layout or the confirm layout.
     * Both popup methods look up a child id in it to tell which layout it is.
     */
    private View view;
    private Button btnStartLoc;
    private Button btnEndLoc;
    private Button btnStartTime;
    private Button btnEndTime;
    /**
     * Raw "type" extra, handed unchanged to each new GrabAdapter.
     */
    String type;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        BaseTools.getUserInfo(this);
        // Both the extras bundle and the "type" string are tested, because getIntent().getExtras()
        // returns null when the starting intent carried no extras.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("type") != null) {
                type = getIntent().getExtras().getString("type");
                switch (type) {
                    case "1":
                        initActionBarView("抢单列表");
                        query_type = "QD";
                        break;
                    case "2":
                        initActionBarView("竞价列表");
                        query_type = "JJ";
                        break;
                    case "3":
                        initActionBarView("历史查询");
                        query_type = "DL";
                        break;
                    default:
                        break;
                }
            }
        }
        recyclerView = findViewById(R.id.fragment_grab_recyclerview);
        smartRefreshLayout = findViewById(R.id.fragment_grab_smartrefresh);
        lineCondition = findViewById(R.id.fragment_grab_line_condition);
        tvCondition = findViewById(R.id.fragment_grab_condition);
        tvDistance = findViewById(R.id.fragment_grab_distence);
        tvPrice = findViewById(R.id.fragment_grab_price);
        tvAllCondition = findViewById(R.id.fragment_grab_all_condition);
        lineClose = findViewById(R.id.fragment_grab_line_close);
        btnStartTime = findViewById(R.id.grab_start_time);
        btnEndTime = findViewById(R.id.grab_end_time);

        btnEndTime.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);

        tvCondition.setOnClickListener(this);
        tvDistance.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvAllCondition.setOnClickListener(this);
        lineClose.setOnClickListener(this);
        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Only refresh does work here. onLoadMore is empty, and every successful load ends with
        // finishLoadMoreWithNoMoreData, so the list is never paged.
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                RefreshOrLoad = true;
                disPlayProgress("请稍后...");
                getGrabList(query_type);
            }
        });
        // The first load runs during set-up. The progress dialog shown here stays up until the
        // success callback of getGrabList calls dismissDialog.
        disPlayProgress("请稍后...");
        getGrabList(query_type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.actvitity_grab;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grab_start_time:
                showDatePicker(btnStartTime);
                break;
            case R.id.grab_end_time:
                showDatePicker(btnEndTime);
                break;

            // Opening the filter panel hides the list and turns off pull-to-refresh, so a drag
            // inside the panel cannot start a reload. The close line restores both.
            case R.id.fragment_grab_condition:
                lineCondition.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                smartRefreshLayout.setEnableRefresh(false);
                break;
            case R.id.fragment_grab_line_close:
                lineCondition.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                smartRefreshLayout.setEnableRefresh(true);
                break;
        }
    }

    CustomDatePicker customDatePicker;//年月日时分选择器

    /**
     * Date-only picker whose range runs from now to 100 years ahead. Calls passing a Button
     * resolve to this overload because it is more specific than the TextView one.
     */
    private void showDatePicker(final Button btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String startTime = sdf.format(calendar.getTime());
        calendar.setTime(new Date());
        // Range end is the current moment plus 100 years, formatted with the same pattern, so no
        // date before today can be picked.
        calendar.add(Calendar.YEAR, 100);
        String endTime = sdf.format(calendar.getTime());
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker hands back text in the "yyyy-MM-dd HH:mm" pattern. Splitting at the
                // space keeps only the date part before it.
                btn.setText(time.split(" ")[0]);
            }
        }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false); //不显示时和分
        customDatePicker.setIsLoop(false); //不允许循环滚动
        // Opens at the current time, so the first selection equals the lower bound of the range.
        customDatePicker.show(sdf.format(new Date()));
    }

    /**
     * Same picker as the Button overload, used for the time label inside the price popup, which is
     * a TextView.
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
        }, startTime, endTime, false);
        customDatePicker.showSpecificTime(false); //不显示时和分
        customDatePicker.setIsLoop(false); //不允许循环滚动
        customDatePicker.show(sdf.format(new Date()));
    }

    /**
     * Alternative date entry built with TimePickerView. Only the year, month and day wheels are
     * shown, and the chosen date is written to the button through getTime.
     */
    private void showTime(final Button btn) {
        TimePickerView pvTime1 = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                btn.setText(getTime(date) + "");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .setBackgroundId(0)//设置外部遮罩颜色
                .setDividerColor(R.color.grab_gray)//设置分割线的颜色
                .setTitleBgColor(Color.rgb(48, 84, 150))//标题背景颜色
                .setCancelColor(Color.WHITE)//取消按钮文字颜色
                .setContentSize(15)//滚轮文字大小
                .setSubmitColor(Color.WHITE)//确定按钮文字颜色
                .setLineSpacingMultiplier(2)
                .build();
        // Preselects the current date.
        pvTime1.setDate(Calendar.getInstance());
        pvTime1.show();
    }

    /**
     * Formats with the device's default locale, unlike showDatePicker, which fixes Locale.CHINA.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Builds an options picker titled for warehouse choice and shows it at once.
     * setSelectOptions(0, 1) preselects position 0 on the first level and position 1 on the
     * second.
     */
    public void showCity(final TextView tvCity) {
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
            }
        }).setTitleText("仓库选择").setContentTextSize(16).setDividerColor(Color.GRAY).setSelectOptions(0, 1).setBgColor(Color.WHITE).setTitleBgColor(Color.LTGRAY).setTitleColor(Color.DKGRAY).setCancelColor(getResources().getColor(R.color.phase_actionbar)).setSubmitColor(getResources().getColor(R.color.phase_actionbar)).setTextColorCenter(Color.BLACK).isCenterLabel(false).setBackgroundId(0x66000000) //设置外部遮罩颜色
        .build();
        pvOptions.show();
    }

    /**
     * Shows the bid-entry popup for row pos. The view and the PopupWindow are kept in fields and
     * built again only when they do not hold the price-entry layout, so later calls reuse them.
     */
    public void showPricePop(final int pos) {
        if (view == null || view.findViewById(R.id.pop_bidding_acount_et) == null) {
            view = LinearLayout.inflate(this, R.layout.pop_bidding_acount, null);
            // Clearing the window forces the next block to wrap the newly inflated view, since the
            // old window would still show the confirm layout.
            popupWindow = null;
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Overrides the MATCH_PARENT and WRAP_CONTENT sizes given to the constructor with half
            // the display height and four fifths of its width. On a 1080 by 1920 display that
            // gives 864 wide and 960 high.
            popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            popupWindow.setContentView(view);
        }
        final EditText editText = (EditText) view.findViewById(R.id.pop_bidding_acount_et);
        // 限制报价输入格式：最多两位小数，不以多余的0开头
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //删除“.”后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // Counts the characters after the dot. For "12.345" the length is 6 and the
                    // dot is at index 2, so 6 - 1 - 2 = 3, and the text is cut to index 2 + 3 = 5,
                    // giving "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") == 3) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        // setText fires onTextChanged again. The shortened text has only two
                        // decimals, so no second cut happens.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }
                //如果"."在起始位置,则起始位置自动补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }
                //如果起始位置为0,且第二位跟的不是".",则无法后续输入
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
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
        Button btn = (Button) view.findViewById(R.id.pop_bidding_acount_btn);
        final TextView tvTime = (TextView) view.findViewById(R.id.pop_bidding_acount_time);
        tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvTime);
            }
        });
        // Submit sends the typed text unchanged as driver_price with quoted_price_type "J". Its
        // progress dialog is closed by the success callback of the reload that follows a
        // successful submit.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disPlayProgress("请稍后...");
                toBidding(grabList.get(pos).getSubSerialId(), editText.getText().toString(), "J");
            }
        });
        //设置外部点击消失
        popupWindow.setOutsideTouchable(true);
        //设置可点击
        popupWindow.setFocusable(true);
        //弹出时背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // Centres the popup over the activity's root view, whose id is grab.
        popupWindow.showAtLocation((View) findViewById(R.id.grab), Gravity.CENTER, 0, 0);

    }

    /**
     * Confirms a direct grab for row pos. It shares the view and popupWindow fields with
     * showPricePop, so each rebuilds them when they hold the other's layout.
     */
    public void showConfirm(final int pos) {
        if (view == null || view.findViewById(R.id.pop_bidding_confirm) == null) {
            // Unlike showPricePop, which keeps an existing window, this branch always makes a new
            // PopupWindow together with the new view.
            view = LinearLayout.inflate(this, R.layout.pop_bidding_confirm, null);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);
            popupWindow.setContentView(view);
        }
        Button btn = (Button) view.findViewById(R.id.pop_bidding_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.pop_bidding_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disPlayProgress("请稍后...");
                // A direct grab sends an empty price with quoted_price_type "Y". That same "Y"
                // picks the grab-success toast in toBidding.
                toBidding(grabList.get(pos).getSubSerialId(), "", "Y");
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing here also fires the listener below, which undims the window.
                popupWindow.dismiss();
            }
        });
        //设置外部点击消失
        popupWindow.setOutsideTouchable(true);
        //设置可点击
        popupWindow.setFocusable(true);
        //弹出时背景变暗
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.grab), Gravity.CENTER, 0, 0);

    }

    /**
     * Runs the same query as getGrabList but through HttpDatas.grabPost. Command, headCode and
     * data sit at the top level of the request, and code and Desc are read directly from the
     * response instead of from a nested resData.
     */
    public void getGrabList1(final String query_type) {
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    // The orders are collected apart and put in grabList on the main thread. On an
                    // empty response the adapter is built over an empty list, so the screen shows
                    // no rows.
                    List<GrabBean> newList = new ArrayList<>();
                    pare.put("command", "LSP_QOL");
                    pare.put("headCode", "SJGJ");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("driver_id", AppContext.user.getId());
                    jsonData.put("query_type", query_type);
                    pare.put("data", jsonData);
                    String params = pare.toString();
                    String strings = HttpDatas.grabPost(params);
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "code").equals("S0000000")) {
                        String data = BaseTools.getJSONStringSafe(obj, "data");
                        // An empty data value, or the literal "{}", means no orders. Otherwise the
                        // "order" member is read as a string and parsed by GrabBean.getData.
                        if (!TextUtils.isEmpty(data) && !data.equals("{}")) {
                            newList = GrabBean.getData(new JSONObject(data).getString("order"));
                        }
                        subscriber.onNext(newList);
                    } else {
                        // The server's Desc text becomes the error message. If Desc is absent,
                        // getString throws a JSONException, and the catch below replaces it with
                        // the generic message.
                        subscriber.onError(new Exception(obj.getString("Desc")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSON failure, including a response body that is not JSON, reaches the
                    // error callback with the same generic message.
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())//在io线程进行
                .observeOn(AndroidSchedulers.mainThread())//在主线程进行
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // The cast holds because onNext here only ever receives a List<GrabBean>.
                        grabList = (List<GrabBean>) o;
                        grabAdapter = new GrabAdapter(grabList, buttonOnClickListener, type);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(grabAdapter);
                        grabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            }
                        });
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        // Picks the finish call that matches how the load was started, reporting
                        // success so the header shows its finished state.
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(true);
                        } else {
                            smartRefreshLayout.finishLoadMore(true);
                        }
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(false);
                        } else {
                            smartRefreshLayout.finishLoadMore(false);
                        }
                        // Error display is left to onPostResultError, with no dismissDialog call
                        // in this branch.
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Main list loader, called at set-up, on pull-to-refresh, after a detail screen asks for a
     * refresh, and after each submit.
     */
    public void getGrabList(final String query_type) {
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    List<GrabBean> newList = new ArrayList<>();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("driver_id", AppContext.user.getId());
                    jsonData.put("query_type", query_type);
                    JSONObject js = new JSONObject();
                    js.put("data", jsonData);
                    js.put("command", "LSP_QOL");
                    js.put("headCode", "SJGJ");
                    // The inner request is turned into a string and stored as a string value under
                    // "dataParameter", so the server gets JSON text nested inside JSON.
                    pare.put("dataParameter", js.toString());
                    String params = pare.toString();
                    // Both credential fields from UserProfile pass through BaseTools.ToBaseString
                    // before HttpDatas.post sends them with the "requestAXCY" name.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getApplicationContext());
                    JSONObject obj = new JSONObject(strings);
                    // The response has two status levels. The outer status must be "Y", and
                    // otherwise its msg is reported. The resData string is then parsed again and
                    // must carry code "S0000000", and otherwise its Desc is reported.
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {//成功
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "code").equals("S0000000")) {
                            String data = BaseTools.getJSONStringSafe(jsonObject, "data");
                            // A missing or "{}" data value yields an empty newList, so an empty
                            // result still reaches onNext and clears the rows.
                            if (!TextUtils.isEmpty(data) && !data.equals("{}")) {
                                newList = GrabBean.getData(new JSONObject(data).getString("order"));
                            }
                            subscriber.onNext(newList);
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
        }).subscribeOn(Schedulers.io())//在io线程进行
                .observeOn(AndroidSchedulers.mainThread())//在主线程进行
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        grabList = (List<GrabBean>) o;
                        // A new adapter and layout manager are built on every load instead of
                        // updating the existing adapter.
                        grabAdapter = new GrabAdapter(grabList, buttonOnClickListener, type);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
                        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(grabAdapter);
                        grabAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            }
                        });
                        // Always marks load-more as exhausted, since onLoadMore does nothing.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(true);
                        } else {
                            smartRefreshLayout.finishLoadMore(true);
                        }
                        dismissDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(false);
                        } else {
                            smartRefreshLayout.finishLoadMore(false);
                        }
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Callbacks GrabAdapter calls with a row position. Each position indexes grabList.
     */
    public interface ButtonOnClickListener {
        void onPrice(int pos);

        void onBidding(int pos);

        void opration(int pos);

        void detaild(int pos, String status);
    }

    ButtonOnClickListener buttonOnClickListener = new ButtonOnClickListener() {
        @Override
        public void onPrice(int pos) {
            // Despite its name, onPrice opens the grab confirmation, and onBidding opens the price
            // entry.
            showConfirm(pos);
        }

        @Override
        public void onBidding(int pos) {
            showPricePop(pos);
        }

        @Override
        public void opration(int pos) {
            // A quoted price type of "Y" means a direct grab with confirmation. Any other value
            // opens the bid-price popup.
            if (grabList.get(pos).getQuotedPriceType().equals("Y")) {
                showConfirm(pos);
            }else{
                showPricePop(pos);
            }
        }

        @Override
        public void detaild(int pos, String status) {
            // Opens the detail screen with the row's sub-serial id as orderId, the original type
            // extra, and the status given by the adapter. It expects a result under REQUEST_CODE.
            Intent intent = new Intent(GrabActivity.this, BiddingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", grabList.get(pos).getSubSerialId());
            bundle.putString("type", getIntent().getExtras().getString("type"));
            bundle.putString("status", status);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // Bundle.getBoolean returns false for a missing key, so a result without
                // "needRefresh" does not reload.
                boolean needRefresh = data.getExtras().getBoolean("needRefresh");
                if (needRefresh) {
                    RefreshOrLoad = true;
                    disPlayProgress("请稍后...");
                    getGrabList(query_type);
                }
            }
        }
    }

    /**
     * Sends the same fields as toBidding, but at the top level through HttpDatas.grabPost, with a
     * single-level code and Desc check on the response.
     */
    public void toBidding1(final int orderId, final String price, final String priceType) {
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("command", "LSP_CPO");
                    pare.put("headCode", "SJGJ");
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("sub_serial_id", orderId);
                    jsonData.put("driver_id", AppContext.user.getId());
                    jsonData.put("driver_price", price);
                    jsonData.put("quoted_price_type", priceType);
                    jsonData.put("operate_type", "QR");
                    pare.put("data", jsonData);
                    String params = pare.toString();
                    String strings = HttpDatas.grabPost(params);

                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "code").equals("S0000000")) {
                        subscriber.onNext(null);
                    } else {
                        subscriber.onError(new Exception(obj.getString("Desc")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())//在io线程进行
                .observeOn(AndroidSchedulers.mainThread())//在主线程进行
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Dismissing here also restores the window alpha through the popup's
                        // dismiss listener.
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        if (priceType.equals("Y")) {
                            Toast.makeText(getApplicationContext(), "抢单成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "竞价成功", Toast.LENGTH_SHORT).show();
                        }
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        // Reloads so the list reflects the accepted grab or bid.
                        getGrabList(query_type);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                // On failure the list is reloaded only if the popup was still
                                // showing when the error arrived.
                                getGrabList(query_type);
                            }
                        }
                        onPostResultError(throwable);
                    }
                });
    }

    /**
     * Submits a grab ("Y", empty price) or a bid ("J" with the typed price) for one order. It
     * always uses operate_type "QR" and the current driver's id.
     */
    public void toBidding(final int orderId, final String price, final String priceType) {
        Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("command", "LSP_CPO");
                    jsonData.put("headCode", "SJGJ");
                    JSONObject json = new JSONObject();
                    json.put("sub_serial_id", orderId);
                    json.put("driver_id", AppContext.user.getId());
                    json.put("driver_price", price);
                    json.put("quoted_price_type", priceType);
                    json.put("operate_type", "QR");
                    jsonData.put("data", json);
                    // Same nesting as getGrabList: the command object is stored as a JSON string
                    // under "dataParameter".
                    pare.put("dataParameter", jsonData.toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getApplicationContext());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {//成功
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "code").equals("S0000000")) {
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
        }).subscribeOn(Schedulers.io())//在io线程进行
                .observeOn(AndroidSchedulers.mainThread())//在主线程进行
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        // priceType is "Y" when called from showConfirm and "J" when called from
                        // showPricePop, so it selects the grab or bid success toast.
                        if (priceType.equals("Y")) {
                            Toast.makeText(getApplicationContext(), "抢单成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "竞价成功", Toast.LENGTH_SHORT).show();
                        }
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                        // No new progress dialog is shown for this reload. The one started by the
                        // popup's submit button is still up, and the success callback of
                        // getGrabList dismisses it.
                        getGrabList(query_type);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error is reported first. The popup is then closed and the list
                        // reloaded, but only if the popup was still showing.
                        onPostResultError(throwable);
                        if (popupWindow != null) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                getGrabList(query_type);
                            }
                        }
                    }
                });
    }

}
