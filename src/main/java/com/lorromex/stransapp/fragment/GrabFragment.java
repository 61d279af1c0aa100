/*
 * Shows the list of dispatch orders a driver can grab and lets them submit a grab with loading and
 * arrival times. getGrabList loads the orders from the server with the GETTASKORDER command into
 * paidanList and shows them through PaidanAdapter inside a pull-to-refresh layout. Every network
 * call runs on an RxJava io thread and reports back on the main thread. A caller opens the
 * progress dialog with disPlayProgress before starting a load and leaves closing it to the load's
 * handlers. Tapping a row's grab action goes through grabInterfaceClick to showPricePop, whose
 * confirm button sends the chosen times to toBidding; a successful grab reloads the list. A filter
 * panel picks start and end cities from province and city data that getCityInfo fetches the first
 * time showCity runs.
 */
package com.lorromex.stransapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.BiddingActivity;
import com.lorromex.stransapp.activitygrab.DistributionGrabActivity;
import com.lorromex.stransapp.activitygrab.GrabActivity;
import com.lorromex.stransapp.activitygrab.GrabHistroyActivity;
import com.lorromex.stransapp.activitygrab.GrabInterfaceClick;
import com.lorromex.stransapp.activitygrab.bean.GrabBean;
import com.lorromex.stransapp.activitygrab.bean.PaidanBean;
import com.lorromex.stransapp.activitygrab.bean.ProvincesBean;
import com.lorromex.stransapp.adapter.PaidanAdapter;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;
import com.lorromex.stransapp.tools.ColaProgress;
import com.lorromex.stransapp.wiget.ActionBarView;
import com.lorromex.stransapp.wiget.CustomDatePicker;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.reflect.Type;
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
 * Implements View.OnClickListener so one switch in onClick handles every filter panel control
 * registered in onActivityCreated, while popup buttons and row callbacks use their own anonymous
 * listeners.
 */
public class GrabFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ActionBarView mActionBarView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * GrabBean rows read by the batch grab and bidding buttons and by buttonOnClickListener;
     * getGrabList and getCityInfo clear it on the background thread before sending their requests.
     */
    private List<GrabBean> grabList = new ArrayList<>();
    /**
     * Chooses which SmartRefreshLayout gesture getGrabList's handlers finish: true ends the
     * pull-down refresh, false the load-more footer.
     */
    private boolean RefreshOrLoad = true;
    private LinearLayout lineCondition;
    /**
     * Created on the first showPricePop call and reused after that; toBidding dismisses it after a
     * successful grab.
     */
    private PopupWindow popupWindow;
    private LinearLayout lineClose;
    private Button btnStartTime;
    private Button btnEndTime;
    private Button btnStartLoc;
    private Button btnEndLoc;
    private RadioGroup radioGroup;
    private RadioButton radioButton1, radioButton2;
   private TextView btnSelectGrab,btnSelectBidding,tvChooseSrc,tvChooseEnd,tvReset,tvConfrim,tvCondition,tvDistance,tvPrice,tvAllCondition;
    /**
     * City codes chosen in showCity, empty until a city is picked; the reset button returns both
     * to empty strings.
     */
    String sSrc="",sEnd = "";
    /**
     * Replaced as a whole by the Gson result of each successful getGrabList; the adapter and
     * grabInterfaceClick index into it by row position.
     */
    List<PaidanBean> paidanList = new ArrayList<>();
    /**
     * Content of popupWindow, inflated once so the same fields are cleared and rebound on every
     * showPricePop call.
     */
    private View view1;
    private PopupWindow popupWindow2;
    /**
     * Content of popupWindow2; it and the window are created together on the first showConfirm
     * call.
     */
    private View view2;
    private static final int REQUEST_CODE = 1;
    /**
     * Holds the picker most recently built by either showDatePicker overload; each call replaces
     * it.
     */
    CustomDatePicker customDatePicker;
    ColaProgress progressDialog;
    /**
     * Passed to every PaidanAdapter built in getGrabList, so position is an index into paidanList
     * as it stood when that adapter was built.
     */
    GrabInterfaceClick grabInterfaceClick = new GrabInterfaceClick() {
        @Override
        public void GrabOnclcik(int position) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Moves a calendar for the current moment to 23:59:59 today in the device time zone;
            // milliseconds are not reset, so the cutoff carries the current millisecond.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 23); //hour: 0~23
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            // Shows the order's latest loading time when it falls before today's cutoff, otherwise
            // the cutoff itself, so the shown value is never later than today 23:59:59. For
            // example, a latest time of today 18:00 is shown as is, while tomorrow 08:00 is shown
            // as today 23:59:59.
            if (paidanList.get(position).getLatestTime() < c.getTime().getTime()) {
                showPricePop(paidanList.get(position).getId()+"", String.valueOf(dateFormat.format(paidanList.get(position).getLatestTime())));
            } else {
                showPricePop(paidanList.get(position).getId()+"", String.valueOf(dateFormat.format(c.getTime())));
            }

        }
    };
    /**
     * Province list for the city picker; stays null until getCityInfo parses a non-empty
     * ProvinceLines, and showCity uses that null to decide whether to fetch.
     */
    List<ProvincesBean> lis;
    /**
     * Second picker column: entry i holds the city lines of lis entry i. getCityInfo only appends,
     * so the two lists line up as long as it fills them once.
     */
    List<List<ProvincesBean.CityLinesBean>> options2Items = new ArrayList<>();

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // Inflates with the activity's inflater and a null parent rather than the supplied
        // inflater and container. Only view lookups happen here; listeners and the first load are
        // set up in onActivityCreated, which needs every field below to be assigned.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.actvitity_grab, null);
        mActionBarView = (ActionBarView) view.findViewById(R.id.title);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_grab_recyclerview);
        smartRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fragment_grab_smartrefresh);
        lineCondition = (LinearLayout) view.findViewById(R.id.fragment_grab_line_condition);
        tvCondition = (TextView) view.findViewById(R.id.fragment_grab_condition);
        tvDistance = (TextView) view.findViewById(R.id.fragment_grab_distence);
        tvPrice = (TextView) view.findViewById(R.id.fragment_grab_price);
        tvAllCondition = (TextView) view.findViewById(R.id.fragment_grab_all_condition);
        lineClose = (LinearLayout) view.findViewById(R.id.fragment_grab_line_close);
        btnStartTime = (Button) view.findViewById(R.id.grab_start_time);
        btnEndTime = (Button) view.findViewById(R.id.grab_end_time);
        radioGroup = (RadioGroup) view.findViewById(R.id.fragment_type_radio);
        radioButton1 = (RadioButton) view.findViewById(R.id.type_radio1);
        radioButton2 = (RadioButton) view.findViewById(R.id.type_radio2);
        btnSelectGrab = (TextView) view.findViewById(R.id.grab_all_grab);
        btnSelectBidding = (TextView) view.findViewById(R.id.grab_all_bidding);
        tvChooseSrc = (TextView) view.findViewById(R.id.grab_choose_src);
        tvChooseEnd = (TextView) view.findViewById(R.id.grab_choose_end);
        tvReset = (TextView) view.findViewById(R.id.grab_choose_reset);
        tvConfrim = (TextView) view.findViewById(R.id.grab_choose_confrim);
        return view;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        // Runs after onCreateView, so all views looked up there are available for wiring before
        // the first load starts at the end of this method.
        super.onActivityCreated(savedInstanceState);
        mActionBarView.setTitle("抢单");
        // The right action bar button opens the grab history screen for the hosting activity.
        mActionBarView.setRightButton("抢单历史", new ActionBarView.OnRightButtonClickListener() {
            @Override
            public void onClick(View button) {
                GrabHistroyActivity.onShow(getActivity());
            }
        });
        tvChooseSrc.setOnClickListener(this);
        tvChooseEnd.setOnClickListener(this);
        btnEndTime.setOnClickListener(this);
        btnStartTime.setOnClickListener(this);
        tvCondition.setOnClickListener(this);
        tvDistance.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvAllCondition.setOnClickListener(this);
        lineClose.setOnClickListener(this);
        tvConfrim.setOnClickListener(this);
        btnSelectBidding.setOnClickListener(this);
        btnSelectGrab.setOnClickListener(this);
        tvReset.setOnClickListener(this);
        // The group is hidden here; both checked ids lead to the same progress dialog and reload.
        radioGroup.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {//这里的checkedId就是选中RadioButton的id
                switch (checkedId) {
                    case R.id.type_radio1:
                        disPlayProgress("请稍后...");
                        getGrabList();
                        break;
                    case R.id.type_radio2:
                        disPlayProgress("请稍后...");
                        getGrabList();
                        break;
                }
            }
        });

        // Rebound animation lasts 300 ms, and the classic header shows the pull-to-refresh state.
        smartRefreshLayout.setReboundDuration(300);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        smartRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            // Load-more does nothing; getGrabList marks load-more as exhausted after each
            // successful load anyway.
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Marks this as a refresh so getGrabList's handlers close the header rather than
                // the footer; both branches below do the same work.
                RefreshOrLoad = true;
                if (radioButton1.isChecked()) {
                    disPlayProgress("请稍后...");
                    getGrabList();
                } else {
                    disPlayProgress("请稍后...");
                    getGrabList();
                }
            }
        });
        // Initial load once the fragment is attached; the dialog opened here is closed by
        // getGrabList's success or error handler.
        disPlayProgress("请稍后...");
        getGrabList();
    }

    /**
     * Each call creates a new progress dialog; any earlier one is dismissed first, so only one
     * stays referenced.
     */
    public void disPlayProgress(String Prograss) {
        dismissDialog();
        progressDialog = ColaProgress.show(getActivity(), Prograss, true, false, null);
    }

    /**
     * Keeps the reference after dismissing, so a later call dismisses the same dialog again; with
     * no dialog created yet it does nothing.
     */
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opening the filter panel hides the list and disables pull-to-refresh so a drag
            // cannot start a reload behind the panel; the close row reverses all three.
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
            // A Button argument resolves to the date-only overload of showDatePicker, since Button
            // is more specific than TextView.
            case R.id.grab_start_time:
                showDatePicker(btnStartTime);
                break;
            case R.id.grab_end_time:
                showDatePicker(btnEndTime);
                break;
            case R.id.grab_all_grab:

                // Collects the sub serial ids of checked rows. The first checked row whose type is
                // not "Y" shows a toast and returns from onClick, so the action stops there; an
                // empty grabList or one with no checked rows yields an empty id list.
                List<Integer> subSerialIds = new ArrayList<>();
                for (GrabBean bean : grabList) {
                    if (bean.isChecked()) {
                        if (!bean.getQuotedPriceType().equals("Y")) {
                            Toast.makeText(getActivity(), "只能都为抢单", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            subSerialIds.add(bean.getSubSerialId());
                        }
                    }
                }
                break;
            case R.id.grab_all_bidding:
                // Same check as the grab case, but every checked row must have type "J".
                List<Integer> subSerialIdss = new ArrayList<>();
                for (GrabBean bean : grabList) {
                    if (bean.isChecked()) {
                        if (!bean.getQuotedPriceType().equals("J")) {
                            Toast.makeText(getActivity(), "只能都为竞价", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            subSerialIdss.add(bean.getSubSerialId());
                        }
                    }
                }
                break;
            // Both city fields go through showCity; the boolean decides whether the pick lands in
            // sSrc or sEnd.
            case R.id.grab_choose_src:
                //选择出发地
                showCity(tvChooseSrc,true);
                break;
            case R.id.grab_choose_end:
                //选择到达地
                showCity(tvChooseEnd,false);
                break;
            // Reset restores the placeholder texts and clears both city codes; the date buttons
            // keep their text.
            case R.id.grab_choose_reset:
                tvChooseSrc.setText("请选择出发城市");
                tvChooseEnd.setText("请选择到达城市");
                sSrc = "";
                sEnd = "";
                break;
            // Both branches open the dialog and reload; getGrabList takes no arguments, so the
            // call is the same either way.
            case R.id.grab_choose_confrim://查询
                if (radioButton1.isChecked()) {
                    disPlayProgress("请稍后...");
                    getGrabList();
                } else {
                    disPlayProgress("请稍后...");
                    getGrabList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Date-only picker for the filter panel, bounded from the current minute to 100 years ahead.
     * The handler keeps the text before the first space, so a result of "yyyy-MM-dd HH:mm" becomes
     * "yyyy-MM-dd".
     */
    private void showDatePicker(final Button btn) {
         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        String now = sdf.format(c.getTime());

        // The calendar is reset to now before adding, so the upper bound is 100 years from the
        // current moment, not from any earlier value.
        c.setTime(new Date());
        c.add(Calendar.YEAR , 100);
        String after = sdf.format(c.getTime());

        CustomDatePicker.ResultHandler resultHandler =new CustomDatePicker.ResultHandler(){
            @Override
            public void handle(String time) {
                btn.setText(time.split(" ")[0]);
            }
        };

        customDatePicker = new CustomDatePicker(getActivity(), resultHandler, now, after,false);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
        // Opens at the current minute, formatted with the same pattern as the range bounds.
        customDatePicker.show((sdf.format(new Date())));
    }

    /**
     * Date-and-time picker used by the price popup, bounded from 100 years back to 100 years
     * ahead. Seconds are appended to the result, so "yyyy-MM-dd 08:30" becomes "yyyy-MM-dd
     * 08:30:00", the same seconds-bearing form used for the latest loading time.
     */
    private void showDatePicker(final TextView btn) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.YEAR , -100);
        String now = sdf.format(c.getTime());

        c.setTime(new Date());
        c.add(Calendar.YEAR , 100);
        String after = sdf.format(c.getTime());
        CustomDatePicker.ResultHandler resultHandler =new CustomDatePicker.ResultHandler(){
            @Override
            public void handle(String time) {
                btn.setText(time+":00");
            }
        };

        customDatePicker = new CustomDatePicker(getActivity(), resultHandler, now, after,false);
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
        customDatePicker.show((sdf.format(new Date())));
    }

    /**
     * id is the order id later sent to toBidding, and lastTime is the already formatted latest
     * loading time. View and window are built once, but the fields are cleared and every listener
     * is rebound on each call, so the confirm button always captures the id of the row tapped
     * last.
     */
    public void showPricePop(final String id, final String lastTime) {
        if (view1 == null) {
            view1 = View.inflate(getActivity(), R.layout.pop_bidding_acount, null);
        }
        if (popupWindow == null) {
            // The window is built around the fragment root, but its content is replaced by view1
            // right after, so view1 is what appears. Height is half the display height and width
            // four fifths of its width, e.g. 960 by 864 on a 1920 by 1080 display.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);

            popupWindow.setContentView(view1);
        }
        Button btn = (Button) view1.findViewById(R.id.pop_bidding_acount_btn);
        final TextView tvTime = (TextView) view1.findViewById(R.id.pop_bidding_acount_time);
        final TextView tvEndTime = (TextView) view1.findViewById(R.id.pop_bidding_arrive_time);
        final TextView tvLastTime = (TextView) view1.findViewById(R.id.pop_last_time);
        // Both time fields start blank on each opening so an earlier order's choices are not
        // submitted for this one.
        tvLastTime.setText("最晚装车时间：" + lastTime);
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
                // Both times are required. They are joined with "&" into one transportTime string,
                // e.g. "yyyy-MM-dd 08:30:00&yyyy-MM-dd 18:00:00". The dialog opened here is closed
                // by toBidding's error handler or by the list reload that toBidding starts.
                if (TextUtils.isEmpty(tvTime.getText().toString()) || TextUtils.isEmpty(tvEndTime.getText().toString())) {
                    Toast.makeText(getActivity(), "请填写时间", Toast.LENGTH_SHORT).show();
                } else {
                    disPlayProgress("请稍后...");
                    toBidding(id, tvTime.getText().toString() + "&" + tvEndTime.getText().toString());

                }
            }
        });
        // Dims the activity window to half opacity while the popup shows; the dismiss listener
        // restores full opacity however the popup closes, including a touch outside it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        // Centred over the view with id grab inside the fragment root, so that id must exist in
        // the inflated layout.
        popupWindow.showAtLocation((View) view.findViewById(R.id.grab), Gravity.CENTER, 0, 0);
    }

    /**
     * Row callbacks in the shape of GrabActivity's listener, each indexing into grabList by
     * position; onPrice and onBidding do nothing.
     */
    GrabActivity.ButtonOnClickListener buttonOnClickListener = new GrabActivity.ButtonOnClickListener() {
        @Override
        public void onPrice(int pos) {
        }

        @Override
        public void onBidding(int pos) {
        }

        @Override
        public void opration(int pos) {
            // Team captains (flag "1") go to DistributionGrabActivity with request code 4, and a
            // null flag counts as not a captain. Any quoted price type other than "Y", such as
            // "J", is passed on as "N".
            if (AppContext.user.getIsTeamCaptain() != null && AppContext.user.getIsTeamCaptain().equals("1")) {
                Intent itnent = new Intent(getActivity(), DistributionGrabActivity.class);
                itnent.putExtra("SubSerialId",grabList.get(pos).getSubSerialId());
                if(grabList.get(pos).getQuotedPriceType().equals("Y"))
                {
                    itnent.putExtra("QuotedPriceType", "Y");
                }else{
                    itnent.putExtra("QuotedPriceType", "N");
                }
                startActivityForResult(itnent,4);
            } else {
                grabList.get(pos).getQuotedPriceType().equals("Y");
            }
        }

        @Override
        public void detaild(int pos,String states) {
            // Opens BiddingActivity with request code 3. type is "1" for a "Y" row and "2" for any
            // other while radioButton1 is checked, and "3" whenever it is not; states is passed
            // through unchanged as status.
            Intent itnent = new Intent(getActivity(), BiddingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", grabList.get(pos).getSubSerialId());
            if (radioButton1.isChecked()) {
                if (grabList.get(pos).getQuotedPriceType().equals("Y")) {
                    bundle.putString("type", "1");
                } else {
                    bundle.putString("type", "2");
                }
            } else {
                bundle.putString("type", "3");
            }
            bundle.putString("status",states);
            itnent.putExtras(bundle);
            startActivityForResult(itnent, 3);

        }
    };

    /**
     * Second popup with confirm and cancel buttons; cancel dismisses it, and it dims and restores
     * the window exactly as showPricePop does.
     */
    public void showConfirm(final int pos, final String startTime, final String endTime) {
        if (view2 == null) {
            view2 = View.inflate(getActivity(), R.layout.pop_bidding_confirm, null);
            popupWindow2 = new PopupWindow(view2, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow2.setHeight(getActivity().getWindowManager().getDefaultDisplay().getHeight() / 2);
            popupWindow2.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5);

            popupWindow2.setContentView(view2);
        }
        Button btn = (Button) view2.findViewById(R.id.pop_bidding_confirm);
        Button btnCancel = (Button) view2.findViewById(R.id.pop_bidding_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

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
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        popupWindow2.showAtLocation((View) view.findViewById(R.id.grab), Gravity.CENTER, 0, 0);
    }

    //抢单
    public void toBidding(final String taskOrderId, final String transportTime) {
        // Posts GRABORDER with taskOrderId and transportTime on an io thread. Success needs the
        // outer status "Y" and repCode "0000" inside resData; otherwise the server's repMsg or msg
        // becomes the error message. A JSONException while building or parsing is replaced by one
        // with a fixed message, so the toast never shows the parser's own text.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    pare.put("taskOrderId", taskOrderId);
                    pare.put("transportTime", transportTime);
                    String params = pare.toString();
                    // Credentials come from the static UserProfile fields and pass through
                    // BaseTools.ToBaseString before the post, the same way in each request in this
                    // class.
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "GRABORDER", params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "repCode").equals("0000")) {
                            subscriber.onNext(null);
                        } else {
                            subscriber.onError(new Exception(jsonObject.getString("repMsg")));
                        }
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
                        // Success closes the price popup if it is still showing and reloads the
                        // list; the progress dialog opened by the caller stays up until that
                        // reload's handlers close it.
                        Toast.makeText(getActivity(), "抢单成功", Toast.LENGTH_SHORT).show();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        getGrabList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                        // A message containing "已被抢" reloads the list, whose handlers then close
                        // the dialog. Any other message, or a null one, closes the dialog directly
                        // and leaves the list as it is.
                        if (throwable.getMessage() != null && throwable.getMessage().contains("已被抢")) {
                            getGrabList();
                        } else {
                            dismissDialog();
                        }
                    }
                });
    }

    //获取订单列表
    public void getGrabList() {
        // Posts GETTASKORDER with an empty JSON object on an io thread and, on success, replaces
        // paidanList with the Gson-parsed resData.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    grabList.clear();
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "GETTASKORDER", params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        // A resData of 10 characters or fewer counts as no data: "[]" (2
                        // characters) fails with "没有数据", so paidanList and the adapter on screen
                        // stay as they were and only the toast appears.
                        if (resData != null && resData.length() > 10) {
                            Gson gson = new GsonBuilder().create();
                            Type orderBeans = new TypeToken<List<PaidanBean>>() {
                            }.getType();
                            // Assigned on the io thread; the main-thread success handler reads it
                            // afterwards because observeOn delivers onNext only after this
                            // assignment has run.
                            paidanList = gson.fromJson(resData, orderBeans);
                            subscriber.onNext(null);
                        } else {
                            subscriber.onError(new JSONException("没有数据"));
                        }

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
                        // Each success builds a new adapter and layout manager instead of updating
                        // the old ones, so the list is rebuilt from the fresh paidanList.
                        PaidanAdapter paidanAdapter = new PaidanAdapter(paidanList, false, grabInterfaceClick);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(paidanAdapter);
                        // Load-more is marked exhausted after every success, since the whole list
                        // arrives in one response; then the flag picks which gesture to finish.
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
                        // Failure finishes the gesture as unsuccessful, closes the dialog and
                        // shows the message, leaving the previously displayed list in place.
                        if (RefreshOrLoad) {
                            smartRefreshLayout.finishRefresh(false);
                        } else {
                            smartRefreshLayout.finishLoadMore(false);
                        }
                        dismissDialog();
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //获取省市线路数据
    public void getCityInfo() {
        // Requests province and city lines through requestAXCY, wrapping a command object (Data,
        // Command, HeadCode) as a JSON string under dataParameter. Success requires status "Y" and
        // Code "S0000000"; otherwise Desc or msg becomes the error message.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                JSONObject pare = new JSONObject();
                try {
                    grabList.clear();
                    JSONObject jsonData = new JSONObject();
                    JSONObject js = new JSONObject();
                    js.put("Data",jsonData);
                    js.put("Command","LSP_PRE");
                    js.put("HeadCode","SJGJ");
                    pare.put("dataParameter", js.toString());
                    String params = pare.toString();
                    String names = BaseTools.ToBaseString(UserProfile.did);
                    String pwds = BaseTools.ToBaseString(UserProfile.dpw);
                    String strings = HttpDatas.post(names, pwds, "requestAXCY", params, getActivity());
                    JSONObject obj = new JSONObject(strings);
                    if (BaseTools.getJSONStringSafe(obj, "status").equals("Y")) {
                        String resData = BaseTools.getJSONStringSafe(obj, "resData");
                        JSONObject jsonObject = new JSONObject(resData);
                        if (BaseTools.getJSONStringSafe(jsonObject, "Code").equals("S0000000")) {
                            String data = BaseTools.getJSONStringSafe(jsonObject, "Data");
                            JSONObject jsonObject1 = new JSONObject(data);
                            String provices = BaseTools.getJSONStringSafe(jsonObject1, "ProvinceLines");
                            // Provinces are parsed only when ProvinceLines is non-empty and Data
                            // is not an empty object; otherwise onNext still fires with lis left
                            // as it was, so if lis is still null the next showCity call fetches
                            // again.
                            if ((!TextUtils.isEmpty(provices)) && (!data.equals("{}"))) {
                                lis = ProvincesBean.getData(provices);
                                // Appends each province's city lines so options2Items index i
                                // matches lis index i; nothing clears the list first, which is why
                                // showCity only calls getCityInfo while lis is null.
                                for (int i = 0; i < lis.size(); i++) {
                                    options2Items.add(lis.get(i).getCityLines());
                                }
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
                    subscriber.onError(new JSONException("程序异常"));
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Success reloads the order list, and that reload closes the dialog opened
                        // by showCity. The picker is not opened here, so the user taps the city
                        // field again to see it.
                        getGrabList();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the dialog closes and the message shows; lis stays null,
                        // so the next tap retries the fetch.
                        dismissDialog();
                        Toast.makeText(getActivity(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //选择出发地和终点
    public void showCity(final TextView tv, final boolean isSrc) {
        // The first call only starts the fetch and returns. Once lis is set, the two-level picker
        // opens with provinces in the first column and their city lines in the second.
        if (lis == null) {
            disPlayProgress("请稍后...");
            getCityInfo();
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 indexes lis and options2 that province's city lines; the field shows
                // the city name while sSrc or sEnd receives the city code. Both radio branches
                // store the codes the same way.
                tv.setText(lis.get(options1).getCityLines().get(options2).getCityName());
                if (radioButton1.isChecked()) {
                    if (isSrc) {
                        sSrc = lis.get(options1).getCityLines().get(options2).getCityCode();
                    } else {
                        sEnd = lis.get(options1).getCityLines().get(options2).getCityCode();
                    }
                } else {
                    if (isSrc) {
                        sSrc = lis.get(options1).getCityLines().get(options2).getCityCode();
                    } else {
                        sEnd = lis.get(options1).getCityLines().get(options2).getCityCode();
                    }
                }
            }
        })

                .setTitleText("城市选择")
                .setContentTextSize(16)
                .setDividerColor(Color.GRAY)
                .setSelectOptions(22, 0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.LTGRAY)
                .setTitleColor(Color.DKGRAY)
                .setCancelColor(getResources().getColor(R.color.phase_actionbar))
                .setSubmitColor(getResources().getColor(R.color.phase_actionbar))
                .setTextColorCenter(Color.BLACK)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setBackgroundId(0x66000000) //设置外部遮罩颜色
                .build();

        // options2Items must stay index-aligned with lis, or the second column shows another
        // province's cities.
        pvOptions.setPicker(lis, options2Items);//添加二级选择器
        pvOptions.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: any RESULT_OK reply whose extras hold needRefresh true
        // reloads the list as a refresh, whether the screen was started by detaild (3) or by
        // opration (4).
        if (resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                boolean refresh = data.getExtras().getBoolean("needRefresh");
                if (refresh) {
                    RefreshOrLoad = true;
                    disPlayProgress("请稍后...");
                    getGrabList();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Declares the same four callbacks that buttonOnClickListener implements from GrabActivity's
     * interface, each taking an int and detaild also a status string.
     */
    public interface ButtonOnClickListener {
        void onPrice(int val);

        void onBidding(int val);

        void opration(int val);

        void detaild(int val,String t);
    }
}
